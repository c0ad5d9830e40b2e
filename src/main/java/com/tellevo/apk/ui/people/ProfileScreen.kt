/*
 * Shows the signed-in user's own profile, with a translucent menu that swaps in the wallet, saved,
 * notifications, packages or admin screens, and shows any user's public profile fetched from the
 * network. Self reads the current user from ServiceLocator.auth. When tab names no sub-screen,
 * Self draws PublicProfile for that user and lays a row of MenuIcon buttons over its top end
 * corner. Each sub-screen gets a back callback that sets tab to "profile" again. PublicProfile
 * keeps the fetched response and a ContentState in remembered state and reloads whenever username
 * changes. Once the data is ready it stacks the private sections below in a LazyColumn.
 */
package com.tellevo.apk.ui.people

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Wallet
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.GigDto
import com.tellevo.apk.core.network.PublicUserResponse
import com.tellevo.apk.core.network.ReviewDto
import com.tellevo.apk.core.network.UserDto
import com.tellevo.apk.core.util.formatEtb
import com.tellevo.apk.ui.admin.AdminScreen
import com.tellevo.apk.ui.components.ContentState
import com.tellevo.apk.ui.components.PageScreen
import com.tellevo.apk.ui.components.ProfileAvatar
import com.tellevo.apk.ui.components.RatingStars
import com.tellevo.apk.ui.components.SolidBtn
import com.tellevo.apk.ui.components.TagChip
import com.tellevo.apk.ui.misc.BackHeader
import com.tellevo.apk.ui.misc.NotificationsScreen
import com.tellevo.apk.ui.misc.PackagesScreen
import com.tellevo.apk.ui.misc.SavedScreen
import com.tellevo.apk.ui.shell.MainCallbacks
import com.tellevo.apk.ui.theme.Muted
import com.tellevo.apk.ui.theme.Rust
import com.tellevo.apk.ui.theme.SageGreen
import com.tellevo.apk.ui.wallet.WalletScreen
import kotlinx.coroutines.launch

/** Own profile: the public profile plus a menu row that opens
 *  Wallet / Saved / Alerts / Plans / Admin / Logout. The menu's sub-screens
 *  are switched internally. */
object ProfileScreen {
    /**
     * tab lives on the object rather than in remember, so the chosen sub-screen outlasts Self
     * leaving composition and is shared by every call of Self. Any value other than the five named
     * tabs shows the profile, and being snapshot state, each write recomposes Self.
     */
    private var tab by mutableStateOf("profile")
    /**
     * On the JVM the delegated property tab already has a setter named setTab(String), so this
     * function needs a different JVM name to avoid a clash. Kotlin callers still call setTab.
     */
    @JvmName("switchTab")
    private fun setTab(t: String) { tab = t }

    @Composable
    fun Self(cbs: MainCallbacks, modifier: Modifier = Modifier) {
        // currentUser may be null. The Admin icon then stays hidden, and PublicProfile receives an
        // empty username.
        val user = ServiceLocator.auth.currentUser()
        val scope = rememberCoroutineScope()
        when (tab) {
            "wallet" -> WalletScreen { setTab("profile") }
            "admin" -> AdminScreen { setTab("profile") }
            "saved" -> SavedScreen({ setTab("profile") }, cbs.onOpenGig)
            "packages" -> PackagesScreen { setTab("profile") }
            "notifications" -> NotificationsScreen { setTab("profile") }
            else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // onBack does nothing because the own profile is the root of this screen. A blank
                // username makes PublicProfile fall back to the current user's id.
                PublicProfile(user?.username ?: "", onBack = {}, onChat = cbs.onOpenChat)
                // Menu row in the top end corner over the profile.
                Surface(modifier = Modifier.align(Alignment.TopEnd)
                    .padding(top = 56.dp, end = 12.dp),
                    shape = MaterialTheme.shapes.small,
                    color = Color(0xE6FFFFFF)) {
                    Row(verticalAlignment = Alignment.Top,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
                        MenuIcon(Icons.Default.Wallet, "Wallet") { setTab("wallet") }
                        MenuIcon(Icons.Default.Bookmark, "Saved") { setTab("saved") }
                        MenuIcon(Icons.Default.Notifications, "Alerts") { setTab("notifications") }
                        MenuIcon(Icons.Default.WorkspacePremium, "Plans") { setTab("packages") }
                        // The Admin tab can be reached only through this icon, which appears only
                        // when isAdmin is exactly true.
                        if (user?.isAdmin == true) MenuIcon(Icons.Default.AdminPanelSettings, "Admin") { setTab("admin") }
                        MenuIcon(Icons.Default.Logout, "Logout") {
                            // Clearing the session makes AppNav restart at the sign-in flow; the chat socket
                            // closes, so the next sign-in registers a fresh one as the new user.
                            scope.launch { ServiceLocator.chat.disconnect(); ServiceLocator.auth.clear() }
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun MenuIcon(icon: ImageVector, label: String, onClick: () -> Unit) {
        // clickable is applied before padding, so taps on the padded area around the icon and
        // label also count.
        Column(modifier = Modifier.clickable(onClick = onClick).padding(horizontal = 6.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // The contentDescription is null because the Text label beneath names the action.
            Icon(icon, null, tint = Rust)
            Text(label, color = Muted, style = MaterialTheme.typography.labelSmall)
        }
    }

    /** Someone else's public profile. */
    @Composable
    fun User(username: String, onBack: () -> Unit, onChat: (String, String) -> Unit) =
        PublicProfile(username, onBack, onChat)
}

@Composable
fun PublicProfile(
    username: String,
    onBack: () -> Unit,
    onChat: (String, String) -> Unit,
) {
    // data and state are remembered but not keyed by username. After username changes, the old
    // response stays in data until the new fetch succeeds and replaces it.
    var data by remember { mutableStateOf<PublicUserResponse?>(null) }
    var state by remember { mutableStateOf<ContentState>(ContentState.Loading) }
    val me = ServiceLocator.auth.currentUser()
    val scope = rememberCoroutineScope()

    // load is a local function so that the Error state can hold ::load as its retry, which reruns
    // the same lookup with the current username.
    fun load() {
        state = ContentState.Loading
        // For example, a blank username with a current id of "a1-b2" gives q = "a1-b2", so byId is
        // true and userById is called. Username "dev1" gives publicProfile("dev1"). With no
        // current user, q is "" and publicProfile("") is called.
        val q = username.ifBlank { me?.id ?: "" }
        // Values containing '-' are looked up as user ids, others as usernames
        val byId = q.contains("-")
        scope.launch {
            // The request's outcome is folded: success stores the response and marks the state
            // Ready, and failure becomes Error with the exception message (or a fixed fallback)
            // plus a retry.
            ServiceLocator.repos.run {
                if (byId) ServiceLocator.network.api.userById(q) else ServiceLocator.network.api.publicProfile(q)
            }.fold(
                { data = it; state = ContentState.Ready },
                { state = ContentState.Error(it.message ?: "Could not load profile", ::load) },
            )
        }
    }

    // Keyed on username, so loading runs on first composition and again whenever a different
    // username arrives.
    LaunchedEffect(username) { load() }
    // u stays null while loading or after an error, so the list below is drawn only once a
    // response has arrived.
    val u = data?.user

    Column(Modifier.fillMaxSize()) {
        BackHeader("Profile", onBack)
        // weight(1f) gives PageScreen all the height left under BackHeader.
        PageScreen(state, Modifier.weight(1f)) {
            if (u != null) LazyColumn(Modifier.fillMaxSize()) {
                // On one's own profile the header starts below ProfileScreen's menu row, which lies over it.
                if (u.id == me?.id) item { Spacer(Modifier.height(64.dp)) }
                item { ProfileHeader(u = u) }
                // The Message button is shown or hidden inside ProfileActions, so this item is
                // always present.
                item { ProfileActions(u = u, me = me, onChat = onChat) }
                if (u.bio.isNotBlank()) item { ProfileBio(u = u) }
                if (u.isFreelancer) item { ProfileFreelancerBadge(u = u) }
                val gigs = data?.gigs
                // The Gigs heading appears only when the response holds at least one gig, and the
                // same holds for reviews below.
                if (!gigs.isNullOrEmpty()) {
                    item { ProfileGigsHeader() }
                    items(gigs) { gig -> ProfileGigCard(gig) }
                }
                val revs = data?.reviews
                if (!revs.isNullOrEmpty()) {
                    item { ProfileReviewsHeader() }
                    items(revs) { review -> ReviewCard(review) }
                }
                // A bottom gap keeps the last card off the screen edge.
                item { Spacer(Modifier.height(16.dp)) }
            }
        }
    }
}

@Composable
fun ReviewCard(r: ReviewDto) {
    Surface(
        shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surface,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ProfileAvatar(name = r.reviewerName, picture = r.reviewerPicture, size = 28)
                Spacer(Modifier.width(8.dp))
                Text(r.reviewerName, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                // The Int rating becomes a Double for RatingStars. Here the count argument is
                // null, whereas the header passes the user's reviewCount.
                RatingStars(r.rating.toDouble(), null)
            }
            Spacer(Modifier.height(6.dp))
            Text(r.comment, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun ProfileHeader(u: UserDto) {
    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        // verified is an integer flag, and only the value 1 marks the avatar as verified.
        ProfileAvatar(u.fullName, u.profilePicture, u.verified == 1, 64)
        Spacer(Modifier.width(14.dp))
        Column {
            // When fullName is blank, the username is used as the title.
            Text(u.fullName.ifBlank { u.username }, style = MaterialTheme.typography.headlineSmall)
            // The "@" check drops the handle when username is empty. With username "" and city
            // "Adama", the line reads "Adama". With both set, it reads "@dev1 · Adama", and with
            // neither it is empty.
            Text(listOf("@${u.username}", u.city).filter { it.isNotBlank() && it != "@" }.joinToString(" · "),
                color = Muted, style = MaterialTheme.typography.labelMedium)
            RatingStars(u.rating, u.reviewCount)
        }
    }
}

/** Message opens the chat with this user; one's own profile has no actions. */
@Composable
private fun ProfileActions(u: UserDto, me: UserDto?, onChat: (String, String) -> Unit) {
    // If me is null, the ids differ and the button shows. The callback receives the target's id
    // and fullName.
    if (u.id != me?.id) SolidBtn("Message", { onChat(u.id, u.fullName) }, Modifier.fillMaxWidth().padding(horizontal = 16.dp))
}

@Composable
private fun ProfileBio(u: UserDto) {
    Text(u.bio, Modifier.padding(16.dp, 10.dp), style = MaterialTheme.typography.bodyMedium)
}

@Composable
private fun ProfileFreelancerBadge(u: UserDto) {
    Row(Modifier.padding(16.dp, 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Surface(shape = MaterialTheme.shapes.extraSmall, color = SageGreen) {
            Text("Freelancer", Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = Color.White,
                style = MaterialTheme.typography.labelSmall)
        }
        // At most the first four skills become chips, so a long skill list cannot overflow the
        // row.
        u.skillsList.take(4).forEach { TagChip(it) }
    }
}

@Composable
private fun ProfileGigsHeader() {
    // Padding runs start, top, end, bottom, giving a wider gap above the heading than below it.
    // The Reviews heading uses the same spacing.
    Text("Gigs", Modifier.padding(16.dp, 12.dp, 16.dp, 4.dp), style = MaterialTheme.typography.titleMedium)
}

@Composable
private fun ProfileGigCard(gig: GigDto) {
    Surface(shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surface,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(gig.title, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
            // The price is shown through formatEtb in the accent colour, at the end of the row.
            Text(formatEtb(gig.price), color = Rust, style = MaterialTheme.typography.labelLarge)
        }
    }
}

@Composable
private fun ProfileReviewsHeader() {
    Text("Reviews", Modifier.padding(16.dp, 12.dp, 16.dp, 4.dp), style = MaterialTheme.typography.titleMedium)
}
