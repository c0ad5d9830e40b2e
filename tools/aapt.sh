#!/usr/bin/env bash
# Compile the app's + the AARs' resources with Debian's aapt (v1) into target/resources.ap_,
# generate R classes for the library packages, and tell Robolectric where it all is.
# Run by maven-antrun-plugin in generate-sources, after tools/Unaar.java unpacked the AARs into target/aar/{main,test}/.
set -euo pipefail
cd "$(dirname "$0")/.."
BASE=$PWD
T=$BASE/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.tellevo.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/aapt" "$T/generated-sources/r"
mkdir -p "$T/aapt/res" "$T/generated-sources/r" "$T/aapt/assets"

res_args=(-S "$BASE/src/main/res")
aars=()
for d in "$T"/aar/main/*/ "$T"/aar/test/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  aars+=("$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    name=$(basename "$d")
    [ -e "$T/aapt/res/$name" ] && continue
    cp -r "$d/res" "$T/aapt/res/$name"
    res_args+=(-S "$T/aapt/res/$name")
  fi
done

# Translate what aapt2-era libraries write into what aapt (v1) reads:
#  - <id name="x"/> (aapt2 shorthand) -> <item type="id" name="x"/>
#  - framework attrs newer than Debian's framework-res (API 29), e.g. android:lStar (API 31): drop the references
NEWER_ATTRS='lStar'
grep -rlE "<id |android:($NEWER_ATTRS)\b" "$T/aapt/res" | while read -r f; do
  sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e "/<attr name=\"android:($NEWER_ATTRS)\"[[:space:]]*\/>/d" \
            -e "s/[[:space:]]+android:($NEWER_ATTRS)=\"[^\"]*\"//g" "$f"
done

aapt package -f --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  -A "$T/aapt/assets" \
  --min-sdk-version 24 --target-sdk-version 34 \
  --output-text-symbols "$T/aapt" \
  -m -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

# The app keeps its hand-written R (src/main/java/com/tellevo/apk/R.java): check that every id in it
# matches what aapt assigned (pinned by res/values/public.xml), then drop aapt's copy to avoid a duplicate class.
GEN="$T/generated-sources/r/${APP_PKG//.//}/R.java"
HAND="$BASE/src/main/java/${APP_PKG//.//}/R.java"
ids() { awk '/static final class/{c=$5} match($0,/int [A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+/){s=substr($0,RSTART+4,RLENGTH-4); gsub(/ /,"",s); print c"."tolower(s)}' "$1" | sort; }
if [ -f "$HAND" ]; then
  missing=$(comm -23 <(ids "$HAND") <(ids "$GEN"))
  if [ -n "$missing" ]; then echo "hand-written R ids differ from aapt's:" >&2; echo "$missing" >&2; exit 1; fi
  rm "$GEN"
fi

# Library R classes: only each AAR's own symbols (its R.txt), valued from aapt's final R.txt.
# (aapt --extra-packages would also work, but its styleables lose the framework attrs stripped above.)
java "$BASE/tools/RGen.java" "$T/aapt/R.txt" "$T/generated-sources/r" "${aars[@]}"

# Robolectric (binary resources mode) reads this from the test class path.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$T/aapt/res
android_merged_assets=$T/aapt/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "aapt: $((${#res_args[@]}/2)) res dirs -> $T/resources.ap_"
