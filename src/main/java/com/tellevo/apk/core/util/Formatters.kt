/*
 * Turns raw numbers, timestamps, month keys and names into display strings. The date and time
 * functions all go through parseInstant and show results in the device's default zone. Null or
 * unparseable input gives a placeholder: "—" for dates and months, and "" for times and relative
 * ages. Amounts choose between the two shared DecimalFormat patterns depending on whether the
 * value is whole.
 */
package com.tellevo.apk.core.util

import java.text.DecimalFormat
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Always shows two decimals, so 1234.5 becomes "1,234.50".
 */
private val etbFormat = DecimalFormat("#,##0.00")
/**
 * Shows up to two decimals and drops trailing zeros, so 1234.5 becomes "1,234.5" and 1500.0
 * becomes "1,500".
 */
private val etbWhole = DecimalFormat("#,##0.##")
private val isoIn: DateTimeFormatter = DateTimeFormatter.ISO_DATE_TIME
private val isoInLenient: DateTimeFormatter = DateTimeFormatter.ISO_INSTANT
private val dayFmt: DateTimeFormatter = DateTimeFormatter.ofPattern("MMM d, yyyy")
    private val timeFmt: DateTimeFormatter = DateTimeFormatter.ofPattern("h:mm a")
    private val monthFmt: DateTimeFormatter = DateTimeFormatter.ofPattern("MMM yyyy")

/** Amount with the "ETB " prefix; whole amounts drop the decimals. */
fun formatEtb(value: Double?): String {
    val v = value ?: 0.0
    // A null value counts as 0, giving "ETB 0", while 1500.25 gives "ETB 1,500.25".
    val s = if (v == v.toLong().toDouble()) etbWhole.format(v) else etbFormat.format(v)
    return "ETB $s"
}

/** Number only, no currency prefix. */
fun etbValue(value: Double?): String {
    val v = value ?: 0.0
    return (if (v == v.toLong().toDouble()) etbWhole else etbFormat).format(v)
}

/** Compact ETB, e.g. 1.2M, 54K, 900. */
fun formatCompact(value: Double?): String {
    val v = value ?: 0.0
    return when {
        // 1_250_000 becomes "1.25M", and 1_999_999 rounds to "2M". Negative values fall through to
        // the plain format.
        v >= 1_000_000 -> "${trim(v / 1_000_000)}M"
        v >= 1_000 -> "${trim(v / 1_000)}K"
        else -> etbWhole.format(v)
    }
}

private fun trim(d: Double): String {
    val s = etbWhole.format(d)
    return if (s.endsWith(".0")) s.dropLast(2) else s
}

/**
 * Tries the strict Instant form first, then any ISO date-time. A blank or null string returns
 * null.
 */
fun parseInstant(raw: String?): Instant? {
    if (raw.isNullOrBlank()) return null
    return try {
        Instant.parse(raw)
    } catch (e: Exception) {
        try {
            // An offset in the text is kept; only a zoneless date-time takes the device's zone.
            isoIn.parseBest(raw, Instant::from, LocalDateTime::from).let { it as? Instant ?: (it as LocalDateTime).atZone(ZoneId.systemDefault()).toInstant() }
        } catch (e: Exception) {
            try { Instant.parse(raw) } catch (e: Exception) { null }
        }
    } ?: try { Instant.parse(raw) } catch (e: Exception) { null }
}

fun formatDate(raw: String?): String =
    parseInstant(raw)?.atZone(ZoneId.systemDefault())?.format(dayFmt) ?: "—"

fun formatTime(raw: String?): String =
    parseInstant(raw)?.atZone(ZoneId.systemDefault())?.format(timeFmt) ?: ""

fun formatDateTime(raw: String?): String {
    val d = formatDate(raw); val t = formatTime(raw)
    // When the text cannot be parsed, the time is empty, so only the "—" date is shown.
    return if (t.isBlank()) d else "$d · $t"
}

fun formatMonth(raw: String?): String {
    if (raw.isNullOrBlank()) return "—"
    return runCatching {
        // Only "yyyy-MM" is accepted; any other text is returned as it is.
        YearMonth.parse(raw, DateTimeFormatter.ofPattern("yyyy-MM"))
    }.getOrNull()?.format(monthFmt) ?: raw
}

fun formatMonthShort(raw: String?): String {
    if (raw.isNullOrBlank()) return "—"
    return runCatching {
        val d = YearMonth.parse(raw, DateTimeFormatter.ofPattern("yyyy-MM"))
        DateTimeFormatter.ofPattern("MMM").format(d)
    }.getOrNull() ?: raw.take(7)
}

fun relativeTime(raw: String?): String {
    val i = parseInstant(raw) ?: return ""
    val now = Instant.now()
    // Seconds are truncated, so 90 gives "1m ago" and 7200 gives "2h ago". A timestamp in the
    // future gives "now", and anything older than a week shows the date.
    val sec = Duration.between(i, now).seconds
    return when {
        sec < 0 -> "now"
        sec < 60 -> "just now"
        sec < 3_600 -> "${sec / 60}m ago"
        sec < 86_400 -> "${sec / 3_600}h ago"
        sec < 604_800 -> "${sec / 86_400}d ago"
        else -> formatDate(raw)
    }
}

/**
 * Words are split on single spaces and blanks are dropped. Short joining words are lowercased, and
 * only the first letter of other words is raised, so "head OF sales" becomes "Head of Sales".
 */
fun titleCase(s: String): String = s.split(" ").filter { it.isNotBlank() }.joinToString(" ") { w ->
    if (w.length <= 2 && w.lowercase() in setOf("of", "in", "on", "at", "or", "to")) w.lowercase()
    else w.replaceFirstChar { it.uppercase() }
}

fun initials(name: String): String {
    // Only the first two words count, so "ada king byron" gives "AK", and a blank name gives "E".
    val parts = name.trim().split(Regex("\\s+")).filter { it.isNotBlank() }.take(2)
    return parts.map { it.firstOrNull()?.uppercase()?.toString() ?: "" }.joinToString("").ifBlank { "E" }
}

/**
 * coerceIn throws IllegalArgumentException when min is greater than max.
 */
fun clamp(value: Double, min: Double, max: Double): Double = value.coerceIn(min, max)
