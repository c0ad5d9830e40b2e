/*
 * A Compose form that creates a new gig, or edits one when gigId is set, with the fields prefilled
 * from initial when it is given. Each field lives in remembered state local to this composable,
 * and numeric fields stay text until the add-package or submit handler parses them with fallbacks.
 * Packages build up in an in-memory list fed by a small sub-form, and each can be removed by its
 * position. Submitting turns the current state into a GigCreateRequest and passes it, with the
 * busy and result holders, to saveGig in a coroutine tied to this screen.
 */
package com.tellevo.apk.ui.gigs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tellevo.apk.core.network.GigCreateRequest
import com.tellevo.apk.core.network.GigDto
import com.tellevo.apk.core.network.GigPackageDto
import com.tellevo.apk.ui.components.SolidBtn
import kotlinx.coroutines.launch

/**
 * A non-null gigId only switches the heading and button wording here and is passed on to saveGig.
 * The fields read initial once, on first composition, because remember has no key, so a different
 * initial arriving later does not reset them.
 */
@Composable
fun GigPublishScreen(
    gigId: String?,
    initial: GigDto?,
    onBack: () -> Unit,
) {
    var title by remember { mutableStateOf(initial?.title ?: "") }
    var desc by remember { mutableStateOf(initial?.description ?: "") }
    var category by remember { mutableStateOf(initial?.category ?: "") }
    // Numbers are kept as text so the field can hold partial or invalid input. They are parsed
    // when the gig is submitted, and the button waits for a numeric price.
    var price by remember { mutableStateOf(initial?.price?.toString() ?: "500") }
    var days by remember { mutableStateOf(initial?.deliveryTime?.toString() ?: "7") }
    // The gallery list is edited as one text with one URL per line. On submit it is split by
    // lines, trimmed and stripped of blank lines, so "a\n\n b " becomes ["a", "b"].
    var imageUrls by remember {
        mutableStateOf(initial?.portfolioList?.joinToString("\n") ?: "")
    }
    // The list is replaced, never changed in place, on each add or remove, so the new value is
    // what triggers recomposition.
    var packages by remember { mutableStateOf(initial?.packageList ?: emptyList<GigPackageDto>()) }
    // These sub-form fields are used only by "Add package" and are cleared after a successful add.
    var pkgName by remember { mutableStateOf("") }
    var pkgPrice by remember { mutableStateOf("") }
    var pkgDays by remember { mutableStateOf("") }
    var pkgRevisions by remember { mutableStateOf("") }
    var pkgDescription by remember { mutableStateOf("") }

    // The holder object is kept so it can be handed to saveGig, which clears it. busy below reads
    // and writes the same state.
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    // An empty result means nothing to show. ifBlank turns it into a null message, so the block
    // below is skipped.
    val result = remember { mutableStateOf("") }
    val message = result.value.ifBlank { null }
    // This scope is cancelled when the screen leaves composition, and a save still in flight is
    // cancelled with it.
    val scope = rememberCoroutineScope()

    // imePadding sits before verticalScroll, so the scrolling area shrinks above the keyboard and
    // lower fields can still be scrolled into view.
    Column(
        Modifier
            .fillMaxSize()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
            Text(if (gigId != null) "Edit gig" else "Publish a gig", style = MaterialTheme.typography.headlineSmall)
        }
        OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = { Text("Title") }, singleLine = true)
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(desc, { desc = it }, Modifier.fillMaxWidth(), label = { Text("Description") }, minLines = 4)
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(category, { category = it }, Modifier.fillMaxWidth(), label = { Text("Category") }, singleLine = true)
        Spacer(Modifier.height(10.dp))
        // An empty or non-numeric price is marked as an error. The same check keeps the submit
        // button disabled.
        OutlinedTextField(price, { price = it }, Modifier.fillMaxWidth(), label = { Text("Price (ETB)") }, singleLine = true,
            isError = price.toDoubleOrNull() == null)
        Spacer(Modifier.height(10.dp))
        // Delivery days is not validated while typing. Text that is not an integer becomes 7 when
        // the gig is submitted.
        OutlinedTextField(days, { days = it }, Modifier.fillMaxWidth(), label = { Text("Delivery (days)") }, singleLine = true)
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(
            value = imageUrls,
            onValueChange = { imageUrls = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Gallery image URLs (one per line)") },
            minLines = 2,
        )
        Spacer(Modifier.height(16.dp))
        Text("Packages", style = MaterialTheme.typography.titleMedium)
        packages.forEachIndexed { index, packageDto ->
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Each row shows its 1-based position, with delivery days suffixed "d", for
                // example "1. Basic — 300.0 ETB (7d)".
                Text(
                    "${index + 1}. ${packageDto.name} — ${packageDto.price} ETB (${packageDto.deliveryTime}d)",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                )
                // The row drops the entry at the index it captured while composing. Every change
                // replaces the list and recomposes the rows, so that index matches the current
                // list.
                TextButton(onClick = { packages = packages.filterIndexed { i, _ -> i != index } }) { Text("x") }
            }
        }
        Spacer(Modifier.height(6.dp))
        OutlinedTextField(pkgName, { pkgName = it }, Modifier.fillMaxWidth(), label = { Text("Package name") }, singleLine = true)
        Spacer(Modifier.height(8.dp))
        Row {
            OutlinedTextField(pkgPrice, { pkgPrice = it }, Modifier.weight(1f).padding(end = 6.dp), label = { Text("Price") }, singleLine = true)
            OutlinedTextField(pkgDays, { pkgDays = it }, Modifier.weight(1f).padding(start = 6.dp), label = { Text("Days") }, singleLine = true)
        }
        Spacer(Modifier.height(8.dp))
        Row {
            OutlinedTextField(pkgRevisions, { pkgRevisions = it }, Modifier.weight(1f).padding(end = 6.dp), label = { Text("Revisions") }, singleLine = true)
            OutlinedTextField(pkgDescription, { pkgDescription = it }, Modifier.weight(1f).padding(start = 6.dp), label = { Text("Description") }, singleLine = true)
        }
        Spacer(Modifier.height(8.dp))
        // A package is added only with a non-blank name and a numeric price. Otherwise nothing
        // happens and the typed values stay. For example, name " Basic ", price "300", days "" and
        // revisions "x" give Basic, 300.0, 7 days and 0 revisions.
        SolidBtn(
            text = "Add package",
            onClick = {
                val name = pkgName.trim()
                val pkgPriceValue = pkgPrice.toDoubleOrNull()
                val pkgDaysValue = pkgDays.toIntOrNull()
                val pkgRevisionValue = pkgRevisions.toIntOrNull() ?: 0
                if (name.isNotBlank() && pkgPriceValue != null) {
                    packages = packages + GigPackageDto(
                        name = name,
                        price = pkgPriceValue,
                        deliveryTime = pkgDaysValue ?: 7,
                        revisions = pkgRevisionValue,
                        description = pkgDescription.trim(),
                    )
                    // The inputs are cleared only after the append, so an entry that was rejected
                    // stays editable.
                    pkgName = ""
                    pkgPrice = ""
                    pkgDays = ""
                    pkgRevisions = ""
                    pkgDescription = ""
                }
            },
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(20.dp))
        // Shows the outcome of the last save: "Saved!" or the failure's message.
        message?.let {
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(8.dp))
        }
        // The button stays disabled while a save runs, which stops a second submit. Title,
        // description and a numeric price are required, but category, days, images and packages
        // are not.
        SolidBtn(
            text = if (gigId != null) "Save changes" else "Publish gig",
            onClick = {
                busy = true
                val req = GigCreateRequest(
                    title = title.trim(),
                    description = desc.trim(),
                    price = price.toDoubleOrNull() ?: 0.0,
                    category = category.trim(),
                    deliveryTime = days.toIntOrNull() ?: 7,
                    packages = packages,
                    portfolioImages = imageUrls.lines().map { it.trim() }.filter { it.isNotBlank() },
                )
                // saveGig creates the gig, or updates it when gigId is set, reports the outcome in
                // result and clears busy, so the button is enabled again.
                scope.launch { saveGig(gigId, req, busyState, result) }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy && title.isNotBlank() && desc.isNotBlank() && price.toDoubleOrNull() != null,
        )
        Spacer(Modifier.height(24.dp))
    }
}
