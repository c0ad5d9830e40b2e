/*
 * Shared Compose building blocks for the screens. PageScreen switches by ContentState between a
 * spinner, an error with an optional retry, and the content. The other functions are small display
 * pieces: avatar, buttons, chips, badges, stars and a two-column stat grid. None of them keeps
 * state of its own; every value comes in as a parameter, and taps go back through the callbacks
 * they are given.
 */
package com.tellevo.apk.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellevo.apk.core.util.initials
import com.tellevo.apk.ui.theme.Charcoal
import com.tellevo.apk.ui.theme.Muted
import com.tellevo.apk.ui.theme.Rust
import com.tellevo.apk.ui.theme.SageGreen

/** Shows [content] when Ready, a spinner while Loading, and the message with a Retry on Error. */
@Composable
fun PageScreen(state: ContentState, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The spinner and the error sit centred, while Ready gets a box that fills the whole area, so
    // content lays out from its top-left corner.
    Box(modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        when (state) {
            ContentState.Loading -> CircularProgressIndicator(color = Rust)
            is ContentState.Error -> Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(state.message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
                // The Retry button appears only when the error carries an onRetry; otherwise the
                // message stands alone.
                state.onRetry?.let { retry -> Spacer(Modifier.height(12.dp)); OutlineBtn("Retry", retry) }
            }
            ContentState.Ready -> Box(Modifier.fillMaxSize()) { content() }
        }
    }
}

/**
 * A centred title with a muted subtitle, shown by list screens when a loaded list has no rows.
 */
@Composable
fun EmptyState(title: String, subtitle: String) {
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(4.dp))
        Text(subtitle, color = Muted, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
    }
}

/** A charcoal disc with the name's initials (pictures are not fetched); a green tick when verified. */
@Composable
fun ProfileAvatar(name: String, picture: String?, verified: Boolean = false, size: Int = 40) {
    Box(Modifier.size(size.dp)) {
        Box(Modifier.size(size.dp).background(Charcoal, CircleShape), contentAlignment = Alignment.Center) {
            // The font size scales with the disc: size 40 gives 15.2 sp initials, and size 96
            // gives about 36.5 sp.
            Text(initials(name), color = Color.White, fontWeight = FontWeight.Bold, fontSize = (size * 0.38f).sp)
        }
        // The tick is a third of the disc, using integer division, so size 40 gives a 13 dp icon
        // at the bottom-right corner.
        if (verified) Icon(Icons.Filled.Verified, "Verified", Modifier.size((size / 3).dp).align(Alignment.BottomEnd), tint = SageGreen)
    }
}

/** Filled button; while [busy] it shows a spinner and takes no taps. */
@Composable
fun SolidBtn(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, busy: Boolean = false, enabled: Boolean = true) {
    // busy also disables the button, so the flag that shows the spinner also blocks repeat taps;
    // enabled set to false disables it without a spinner.
    Button(onClick, modifier, enabled = enabled && !busy, contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)) {
        if (busy) { CircularProgressIndicator(Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp); Spacer(Modifier.width(8.dp)) }
        Text(text, maxLines = 1)
    }
}

/**
 * The outlined counterpart of SolidBtn, with a one-dp rust border and rust text; it has no busy or
 * enabled parameter.
 */
@Composable
fun OutlineBtn(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    OutlinedButton(onClick, modifier, border = BorderStroke(1.dp, Rust)) { Text(text, color = Rust, maxLines = 1) }
}

/**
 * A small rounded label on the theme's secondary container colour.
 */
@Composable
fun TagChip(text: String) {
    Surface(shape = MaterialTheme.shapes.extraSmall, color = MaterialTheme.colorScheme.secondaryContainer) {
        Text(text, Modifier.padding(horizontal = 8.dp, vertical = 3.dp), style = MaterialTheme.typography.labelSmall)
    }
}

/** The text cut to [maxChars], with an ellipsis when it was longer. */
@Composable
fun Excerpt(text: String, maxChars: Int) {
    // With maxChars 10, "Hello wonderful" becomes "Hello wond…". Trailing spaces before the cut
    // are dropped, so "Hello world" cut at 6 gives "Hello…". Text of exactly maxChars is kept
    // whole.
    Text(if (text.length > maxChars) text.take(maxChars).trimEnd() + "…" else text, style = MaterialTheme.typography.bodyMedium)
}

/** Job or order status in a coloured pill: green when done, rust while open, charcoal otherwise. */
@Composable
fun StatusBadge(status: String) {
    // Exact match on the raw string, so any other value, including a capitalised one, gets
    // charcoal.
    val color = when (status) { "completed" -> SageGreen; "open" -> Rust; else -> Charcoal }
    Surface(shape = MaterialTheme.shapes.extraSmall, color = color) {
        // Underscores become spaces for display, so in_progress reads "in progress".
        Text(status.replace('_', ' '), Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = Color.White, style = MaterialTheme.typography.labelSmall)
    }
}

/** A star with the rating to one decimal, and the review count when given. */
@Composable
fun RatingStars(rating: Double, reviewCount: Int?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.Star, null, Modifier.size(14.dp), tint = MaterialTheme.colorScheme.tertiary)
        Spacer(Modifier.width(3.dp))
        // format uses the default locale, so 4.56 shows as 4.6, or 4,6 where the comma is the
        // decimal sign. A null reviewCount leaves out the bracket, while 0 shows (0).
        Text("%.1f".format(rating) + (reviewCount?.let { " ($it)" } ?: ""), style = MaterialTheme.typography.labelSmall)
    }
}

/** Label/value tiles, two to a row. */
@Composable
fun StatsGrid(items: List<Pair<String, String>>) {
    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // chunked(2) pairs the items in order, so five items make three rows, and the last row
        // holds one tile.
        items.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { (label, value) ->
                    Surface(Modifier.weight(1f), shape = MaterialTheme.shapes.small, color = MaterialTheme.colorScheme.surface) {
                        Column(Modifier.padding(12.dp)) {
                            Text(label, color = Muted, style = MaterialTheme.typography.labelSmall)
                            Text(value, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        }
                    }
                }
                // Fills the empty half of an odd last row, so the single tile keeps half the width
                // instead of stretching across.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}
