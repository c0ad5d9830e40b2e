/*
 * Shows an admin dashboard that fetches platform totals and financial analytics, then renders them
 * as stat grids, a candlestick chart and a row of monthly revenue figures. AdminScreen keeps the
 * two responses and a ContentState in remembered state. load() resets the state to Loading, runs
 * both API calls in one coroutine and sets Ready or Error from the outcome. The content passed to
 * PageScreen draws each section only while its response is non-null. CandlestickChart scales every
 * OHLC point against the largest high and draws one wick and one body per point in equal-width
 * slots.
 */
package com.tellevo.apk.ui.admin

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.AdminStats
import com.tellevo.apk.core.network.Config
import com.tellevo.apk.core.network.FinancialAnalytics
import com.tellevo.apk.core.network.OhlcPoint
import com.tellevo.apk.core.util.formatCompact
import com.tellevo.apk.core.util.formatEtb
import com.tellevo.apk.ui.components.ContentState
import com.tellevo.apk.ui.components.PageScreen
import com.tellevo.apk.ui.components.StatsGrid
import com.tellevo.apk.ui.theme.Muted
import com.tellevo.apk.ui.theme.Rust
import com.tellevo.apk.ui.theme.SageGreen
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.launch
import kotlin.math.abs

@Composable
fun AdminScreen(onBack: () -> Unit) {
    // Both responses start null, and each section below is skipped while its value is null;
    // remember keeps them across recompositions.
    var stats by remember { mutableStateOf<AdminStats?>(null) }
    var financial by remember { mutableStateOf<FinancialAnalytics?>(null) }
    // Starts as Loading, so the first frame shows the same state that load() sets.
    var ui by remember { mutableStateOf<ContentState>(ContentState.Loading) }
    val scope = rememberCoroutineScope()

    // Declared as a local function so ::load can be handed to the Error state as its retry action,
    // which reruns the whole sequence.
    fun load() {
        ui = ContentState.Loading
        scope.launch {
            // The two calls run in order inside one block. If adminFinancial fails after
            // adminStats succeeded, stats keeps its new value but ui becomes Error. The outcome of
            // repos.run picks the branch, and a failure with no message falls back to the access
            // text.
            ServiceLocator.repos.run {
                stats = ServiceLocator.network.api.adminStats().stats
                financial = ServiceLocator.network.api.adminFinancial(Config.DEFAULT_RANGE).analytics
            }.onSuccess { ui = ContentState.Ready }
                .onFailure { ui = ContentState.Error(it.message ?: "Admin access only", ::load) }
        }
    }
    // Key Unit runs load() once when the screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) { load() }

    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, null) }
            Text("Admin", style = MaterialTheme.typography.headlineSmall)
        }
        // weight(1f) gives the content the height left under the header row.
        PageScreen(ui, modifier = Modifier.weight(1f)) {
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                stats?.let { s ->
                    Text("Platform", Modifier.padding(16.dp, 6.dp), style = MaterialTheme.typography.titleMedium)
                    StatsGrid(listOf(
                        "Users" to s.totalUsers.toString(),
                        "Freelancers" to s.totalFreelancers.toString(),
                        "Clients" to s.totalClients.toString(),
                        "Gigs" to s.totalGigs.toString(),
                        "Jobs" to s.totalJobs.toString(),
                        "Transactions" to s.totalTransactions.toString(),
                        "Escrow" to formatEtb(s.escrowBalance),
                        "Revenue" to "ETB ${formatCompact(s.totalRevenue)}",
                    ))
                }
                financial?.let { f ->
                    Spacer(Modifier.height(14.dp))
                    Text("Financials", Modifier.padding(16.dp, 6.dp), style = MaterialTheme.typography.titleMedium)
                    StatsGrid(listOf(
                        "MRR" to "ETB ${formatCompact(f.mrr)}",
                        "ARR" to "ETB ${formatCompact(f.arr)}",
                        "Growth" to "${BigDecimal(f.growthRate).setScale(1, RoundingMode.HALF_UP)}%",
                        "Active users" to f.activeUsers.toString(),
                    ))
                    Spacer(Modifier.height(14.dp))
                    CandlestickChart(f.monthlyOhlc)
                    Spacer(Modifier.height(10.dp))
                    Text("Monthly revenue (ETB)", Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.labelMedium)
                    Row(
                        Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Each month takes an equal share of the row through weight(1f), so more
                        // months mean narrower columns. The row has no horizontal scroll.
                        f.monthlyRevenue.forEach { m ->
                            Column(Modifier.fillMaxWidth().weight(1f)) {
                                Text(m.month, color = Muted, style = MaterialTheme.typography.labelSmall)
                                Text("ETB ${formatCompact(m.revenue)}", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(28.dp))
            }
        }
    }
}

/** Simple candlestick chart drawn with Canvas. */
@Composable
fun CandlestickChart(points: List<OhlcPoint>, modifier: Modifier = Modifier) {
    Surface(modifier.fillMaxWidth().padding(horizontal = 16.dp).height(180.dp), shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surface) {
        // The largest high sets the top of the scale. An empty list, or highs below 1, fall back
        // to 1.0, which keeps the division in y() finite.
        val maxV = (points.maxOfOrNull { it.high } ?: 1.0).coerceAtLeast(1.0)
        // This value is in pixels, not dp. y() subtracts it twice, so maxV lands 2 * 14 = 28
        // pixels below the top and 0 lands on the bottom edge.
        val pad = 14f
        Canvas(Modifier.fillMaxSize().padding(top = 12.dp, bottom = 12.dp)) {
            // Slots and heights follow the Canvas's own size in pixels.
            val heightPx = size.height
            val widthPx = size.width
            // Kept at least 1 so an empty list never divides the width by zero; with no points,
            // the loop draws nothing.
            val n = points.size.coerceAtLeast(1)
            // Each point gets an equal slot with its candle centred in it. With 300 pixels and 6
            // points, slot is 50 and point 2 sits at x = 125.
            val slot = widthPx / n
            points.forEachIndexed { i, p ->
                val x = slot * i + slot / 2
                // A close equal to the open counts as up and is drawn in SageGreen.
                val up = p.close >= p.open
                val color = if (up) SageGreen else Rust
                // Maps 0 to heightPx and maxV to pad, so y grows downward. With maxV 100 and a
                // 180-pixel Canvas, a value of 50 gives 180 - 0.5 * 152 = 104.
                fun y(v: Double) = (heightPx - (v / maxV) * (heightPx - pad * 2)).toFloat()
                // wick
                drawLine(color, Offset(x, y(p.high)), Offset(x, y(p.low)), strokeWidth = 2f)
                // body
                val top = minOf(y(p.open), y(p.close))
                // Larger values map to smaller y, so the smaller y of open and close is the body's
                // top. The 4-pixel minimum keeps a candle visible when open equals close.
                val bodyH = abs(y(p.close) - y(p.open)).coerceAtLeast(4f)
                // The body spans 0.44 of the slot, centred on x. A 50-pixel slot at x = 125 gives
                // a 22-pixel body from 114 to 136.
                drawRect(color, Offset(x - slot * 0.22f, top), Size(slot * 0.44f, bodyH))
            }
        }
    }
}
