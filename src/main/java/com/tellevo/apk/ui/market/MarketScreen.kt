/*
 * Shows a merchandise store as one screen that switches between three views: a two-column product
 * grid, an order page for one product, and a cover customizer for the notebook. MarketScreen owns
 * the navigation state, which is a selected product and a customizing flag. The child views change
 * that state only through the onBack and onCustomize callbacks they receive. The order and
 * customizer views keep the user's choices in their own local state and hand off ordering by
 * opening the phone dialer with a fixed number. NotebookMockup draws the live cover preview from
 * the customizer's text and paper choice.
 */
package com.tellevo.apk.ui.market

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellevo.apk.ui.components.SolidBtn
import com.tellevo.apk.ui.theme.Charcoal
import com.tellevo.apk.ui.theme.Ink
import com.tellevo.apk.ui.theme.Muted
import com.tellevo.apk.ui.theme.Rust

/**
 * Dial URIs passed to Intent.ACTION_DIAL; the tel: scheme is what lets the dialer read them as
 * phone numbers.
 */
const val ERQ_MERCH_PHONE_1 = "tel:+251900000101"
const val ERQ_MERCH_PHONE_2 = "tel:+251900000202"

/**
 * Static catalogue, shown in the grid in list order. The detail view compares each entry's id, and
 * only the "notebook" id unlocks the customizer. Each entry's sizes list supplies the variant
 * chips, and the first size is preselected.
 */
val MerchProducts = listOf(
    MerchProduct("notebook", "Erq Spiral Notebook", 350.0, "", listOf("A5", "A4"), "Bestseller"),
    MerchProduct("tshirt", "Erq Logo T-Shirt", 450.0, "", listOf("S", "M", "L", "XL")),
    MerchProduct("mug", "Erq Coffee Mug", 300.0, "", listOf("11oz", "15oz")),
    MerchProduct("sticker", "Erq Sticker Pack", 150.0, "", listOf("3pk")),
    MerchProduct("hoodie", "Erq Hoodie", 1200.0, "", listOf("S", "M", "L", "XL"), "New"),
    MerchProduct("tote", "Erq Tote Bag", 280.0, "", listOf("Standard")),
)

/**
 * Picks the view from two state values. No selection shows the grid; a selection with customizing
 * false shows the order view; with customizing true it shows the customizer. The views replace
 * each other rather than stack, so their remembered fields are dropped when they leave
 * composition. Returning from the customizer therefore shows the order view with its default size,
 * quantity and note.
 */
@Composable
fun MarketScreen(onBack: () -> Unit) {
    // Null means the grid is shown; tapping a tile sets this to that product and opens its order
    // view.
    var selected by remember { mutableStateOf<MerchProduct?>(null) }
    // Read only while a product is selected. Back from the customizer clears only this flag, so
    // the same product's order view comes back.
    var customizing by remember { mutableStateOf(false) }
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // Copied into a local val because a delegated var cannot be smart-cast; this lets the
        // branches below pass it as a non-null MerchProduct.
        val sel = selected
        if (sel == null) {
            Column(Modifier.fillMaxSize()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                    Text("Erq Store", style = MaterialTheme.typography.headlineSmall)
                }
                // Header band whose gradient runs from Charcoal into the screen background, so it
                // blends into the grid below it.
                Box(
                    Modifier.fillMaxWidth().background(Brush.verticalGradient(listOf(Charcoal, MaterialTheme.colorScheme.background))).padding(18.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column {
                        Text("The Erq Store", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
                        Text("Official Erq merch — order by phone or message.", color = Color(0xFFB9B4AA), style = MaterialTheme.typography.bodySmall)
                        Spacer(Modifier.height(8.dp))
                        // Display text only. The dial actions use the constants above, so a number
                        // change has to be made in both places.
                        Text("09 00 00 01 01 · 09 00 00 02 02", color = Rust, style = MaterialTheme.typography.labelLarge)
                        Text("We ship across Ethiopia.", color = Color(0xFFB9B4AA), style = MaterialTheme.typography.labelSmall)
                    }
                }
                // weight(1f) gives the grid whatever height is left under the header, so the grid
                // scrolls on its own while the header stays put. With six products and two fixed
                // columns it lays out three rows.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2), modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) { items(MerchProducts) { p -> ProductTile(p) { selected = p } } }
            }
        } else if (!customizing) {
            ProductDetailScreen(sel, onBack = { selected = null }, onCustomize = { customizing = true })
        } else {
            CustomizerScreen(sel, onBack = { customizing = false })
        }
    }
}

@Composable
private fun ProductTile(p: MerchProduct, onClick: () -> Unit) {
    // The whole card is clickable; MarketScreen's onClick stores this product as the selection.
    Surface(Modifier.fillMaxWidth().clickable(onClick = onClick), shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surface, border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)) {
        Column(Modifier.padding(10.dp)) {
            Box(Modifier.fillMaxWidth().height(110.dp).background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(12.dp)), contentAlignment = Alignment.Center) {
                // The badge is drawn only for a non-blank tag, for example "Bestseller" on the
                // notebook, and is pinned to the top-left corner over the artwork text.
                if (p.tag.isNotBlank()) Surface(Modifier.align(Alignment.TopStart).padding(6.dp), shape = RoundedCornerShape(6.dp), color = Rust) {
                    Text(p.tag, color = Color.White, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))
                }
                // Placeholder artwork: first three words of the product name
                Text((p.name.ifBlank { "Erq" }).split(" ").take(3).joinToString(" ").uppercase(), color = Muted, fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif, textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(8.dp))
            // One line with an ellipsis, so a long name cannot push the price down within the
            // card.
            Text(p.name, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // toInt truncates toward zero, so 350.0 shows as "ETB 350" and any fractional part of
            // a price is dropped from the label.
            Text("ETB ${p.price.toInt()}", style = MaterialTheme.typography.labelLarge, color = Rust, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Order page for one product. Size, quantity and note live only here and are reset whenever this
 * view leaves composition.
 */
@Composable
private fun ProductDetailScreen(p: MerchProduct, onBack: () -> Unit, onCustomize: () -> Unit) {
    // Preselects the first variant, so the notebook opens on A5. A product with an empty sizes
    // list gets no chips, and none is highlighted.
    var size by remember { mutableStateOf(p.sizes.firstOrNull() ?: "") }
    var qty by remember { mutableStateOf(1) }
    var note by remember { mutableStateOf("") }
    val app = LocalContext.current
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }; Text("Order", style = MaterialTheme.typography.headlineSmall) }
        Box(Modifier.fillMaxWidth().height(200.dp).background(MaterialTheme.colorScheme.surfaceVariant, MaterialTheme.shapes.large), contentAlignment = Alignment.Center) {
            Text(p.name.uppercase(), color = Muted, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        }
        Spacer(Modifier.height(12.dp))
        Text(p.name, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        // The total is added only when qty is above 1. For price 450 and qty 3 it reads "ETB 450 ×
        // 3 = 1350 ETB". The multiplication happens in Double before toInt, so truncation is
        // applied once, to the total.
        Text("ETB ${p.price.toInt()}" + if (qty > 1) " × $qty = ${(p.price * qty).toInt()} ETB" else "", style = MaterialTheme.typography.titleMedium, color = Rust, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        Text("Size / variant", style = MaterialTheme.typography.labelLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            p.sizes.forEach { s ->
                val sel = size == s
                // The chip whose label equals size is filled with Rust and gets white text;
                // tapping any chip makes it the selected one.
                Surface(onClick = { size = s }, shape = MaterialTheme.shapes.small, color = if (sel) Rust else MaterialTheme.colorScheme.surface, border = BorderStroke(1.dp, if (sel) Rust else MaterialTheme.colorScheme.outline)) {
                    Text(s, style = MaterialTheme.typography.labelMedium, color = if (sel) Color.White else MaterialTheme.colorScheme.onSurface, modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp))
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Qty", style = MaterialTheme.typography.labelLarge); Spacer(Modifier.width(12.dp))
            // The guard keeps quantity at 1 or more; the plus button has no upper limit.
            SolidBtn("−", { if (qty > 1) qty -= 1 }, Modifier.width(40.dp))
            Text(" $qty ", style = MaterialTheme.typography.titleMedium)
            SolidBtn("+", { qty += 1 }, Modifier.width(40.dp))
        }
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(note, { note = it }, label = { Text("Note (e.g. delivery area, name on item) — optional") }, minLines = 2, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(16.dp))
        // Shown only for the product whose id is "notebook". onCustomize sets the parent's
        // customizing flag, which swaps this view out for the customizer.
        if (p.id == "notebook") { SolidBtn("Customize my notebook", onCustomize, Modifier.fillMaxWidth()); Spacer(Modifier.height(8.dp)) }
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
        // runCatching swallows the exception thrown when no app can handle the intent, so the tap
        // then does nothing.
        SolidBtn("Order on phone — 09 00 00 01 01", { runCatching { app.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(ERQ_MERCH_PHONE_1))) } }, Modifier.fillMaxWidth())
    }
}

/**
 * Cover editor for the notebook. Its text and paper state feed NotebookMockup on every
 * recomposition, so the preview follows each keystroke.
 */
@Composable
private fun CustomizerScreen(p: MerchProduct, onBack: () -> Unit) {
    var line1 by remember { mutableStateOf("") }
    var line2 by remember { mutableStateOf("") }
    var doubleLine by remember { mutableStateOf(true) }
    // Starts on "White", which is one of the chip labels below; NotebookMockup tests for these
    // exact strings.
    var paper by remember { mutableStateOf("White") }
    val app = LocalContext.current
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }; Text("Custom notebook", style = MaterialTheme.typography.headlineSmall) }
        NotebookMockup(line1, line2, paper)
        Spacer(Modifier.height(14.dp))
        Text("The cover text prints on our spiral notebook.", color = Muted, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(line1, { line1 = it }, label = { Text("Line 1 (e.g. your name)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(line2, { line2 = it }, label = { Text("Line 2 (optional)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // These labels are the values NotebookMockup matches in its when and if, so renaming
            // one here changes which colours the preview uses.
            listOf("White", "Burgundy", "Black").forEach { s ->
                val sel = paper == s
                Surface(onClick = { paper = s }, shape = MaterialTheme.shapes.small, color = if (sel) Rust else MaterialTheme.colorScheme.surface, border = BorderStroke(1.dp, if (sel) Rust else MaterialTheme.colorScheme.outline)) {
                    Text(s, style = MaterialTheme.typography.labelMedium, color = if (sel) Color.White else MaterialTheme.colorScheme.onSurface, modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp))
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        // Opens the same dialer action as the order view, with the same handling when no dialer
        // app is present.
        SolidBtn("Order this design — 09 00 00 01 01", { runCatching { app.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(ERQ_MERCH_PHONE_1))) } }, Modifier.fillMaxWidth())
    }
}

/**
 * Cover preview. The paper name picks the background and ink colours, and the text is shortened so
 * it stays on one line per row.
 */
@Composable
fun NotebookMockup(line1: String, line2: String, paper: String) {
    // "Black" maps to Charcoal and "Burgundy" to a dark red. Every other string, "White" included,
    // gets the light cream colour.
    val bg = when (paper) { "Black" -> Charcoal; "Burgundy" -> Color(0xFF6E2D22); else -> Color(0xFFF6F1E7) }
    // Dark Ink is used only on "White"; both dark papers get a near-white ink.
    val ink = if (paper == "White") Ink else Color(0xFFFAF6EE)
    Box(
        modifier = Modifier.fillMaxWidth().height(190.dp).background(bg, MaterialTheme.shapes.large),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Blank input shows a fixed sample name so the cover is never empty. take(16) cuts a
            // 20-character name to its first 16 characters, and the ellipsis catches anything
            // still too wide.
            Text(line1.ifBlank { "Lena T" }.take(16), color = ink, fontSize = 26.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The second line appears only when non-blank. It is cut to 20 characters, framed with
            // dashes, and drawn at 75% ink opacity so it sits below the first line.
            if (line2.isNotBlank()) Text("— " + line2.take(20) + " —", color = ink.copy(.75f), fontSize = 13.sp, fontFamily = FontFamily.Serif, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(6.dp))
            // The fixed mark is drawn at 55% opacity with wide letter spacing, so it stays fainter
            // than both user lines.
            Text("ERQ", color = ink.copy(.55f), fontSize = 11.sp, fontFamily = FontFamily.Serif, letterSpacing = 4.sp)
        }
    }
}
