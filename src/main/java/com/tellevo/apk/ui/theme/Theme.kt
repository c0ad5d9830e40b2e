/*
 * Defines an opaque color palette, maps it onto a Material 3 light color scheme, and sets up five
 * rounded corner tiers and serif or sans-serif text styles. ErqTheme applies all three to the
 * composable content it wraps. A few MaterialTheme extension properties expose palette entries by
 * name.
 */
package com.tellevo.apk.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Each value is 0xAARRGGBB with alpha FF, so every palette color is fully opaque.
 */
val Rust = Color(0xFFB4422F)
val RustDark = Color(0xFF8E3322)
val RustSoft = Color(0xFFF3E3DE)
val Charcoal = Color(0xFF1C1E21)
val Ink = Color(0xFF241F1B)
val Linen = Color(0xFFFAF7F1)
val Sand = Color(0xFFF0EBDE)
val MutedGold = Color(0xFFC9A227)
val SageGreen = Color(0xFF2E7D5B)
val Muted = Color(0xFF7C7669)
val Line = Color(0xFFE7E0D2)
val SurfaceWhite = Color(0xFFFFFFFF)
val DangerSoft = Color(0xFFF9E5E1)

/**
 * Only a light scheme exists, and roles not passed here keep their lightColorScheme defaults.
 * Error and primary share the same color, so error states and primary accents look alike.
 */
private val Colors: ColorScheme = lightColorScheme(
    primary = Rust, onPrimary = Color.White, primaryContainer = RustSoft, onPrimaryContainer = RustDark,
    secondary = Charcoal, onSecondary = Color.White, secondaryContainer = Sand, onSecondaryContainer = Ink,
    tertiary = MutedGold,
    background = Linen, onBackground = Ink, surface = SurfaceWhite, onSurface = Ink,
    surfaceVariant = Sand, onSurfaceVariant = Muted, error = Rust, onError = Color.White,
    errorContainer = DangerSoft, onErrorContainer = RustDark, outline = Line,
)

/**
 * Corner radii grow from 8 dp to 32 dp across the tiers; a component using medium, for example,
 * gets 16 dp corners.
 */
private val ErqShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(24.dp),
    extraLarge = RoundedCornerShape(32.dp),
)

/**
 * Each listed style sets only a family and sometimes a weight, so it carries no size or line
 * height of its own. Display and headline styles are serif bold, and the rest are sans-serif.
 * Styles not listed keep the Typography defaults.
 */
private val ErqType = Typography(
    displayLarge = TextStyle(fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold),
    headlineLarge = TextStyle(fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold),
    headlineMedium = TextStyle(fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold),
    headlineSmall = TextStyle(fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold),
    titleLarge = TextStyle(fontFamily = FontFamily.SansSerif, fontWeight = FontWeight.Bold),
    titleMedium = TextStyle(fontFamily = FontFamily.SansSerif, fontWeight = FontWeight.SemiBold),
    bodyLarge = TextStyle(fontFamily = FontFamily.SansSerif),
    bodyMedium = TextStyle(fontFamily = FontFamily.SansSerif),
    labelLarge = TextStyle(fontFamily = FontFamily.SansSerif, fontWeight = FontWeight.SemiBold),
    labelMedium = TextStyle(fontFamily = FontFamily.SansSerif, fontWeight = FontWeight.Medium),
    labelSmall = TextStyle(fontFamily = FontFamily.SansSerif, fontWeight = FontWeight.Medium),
)

/**
 * Arguments go in by position, matching MaterialTheme's colorScheme, shapes, typography, content
 * order. Inside the wrapped content, reads through MaterialTheme return these values.
 */
@Composable fun ErqTheme(content: @Composable () -> Unit) = MaterialTheme(Colors, ErqShapes, ErqType, content)

/**
 * These getters return the palette constants directly rather than reading the current color
 * scheme. MaterialTheme.rust is always Rust, even under a nested theme with a different primary.
 */
val MaterialTheme.rust: Color get() = Rust
val MaterialTheme.charcoal: Color get() = Charcoal
val MaterialTheme.sage: Color get() = SageGreen
val MaterialTheme.linen: Color get() = Linen
val MaterialTheme.muted: Color get() = Muted
val MaterialTheme.lineColor: Color get() = Line
