/*
 * Shows the signed-in user's transactions under a back header and loads them once, when the screen
 * enters composition. content carries the loading or error state that PageScreen renders, and list
 * carries the rows. fetchInto fills both from the transactions request on scope. An empty list
 * gives an EmptyState. Otherwise each row shows the description (or the type when the description
 * is blank), then type, status and time, and the amount in ETB.
 */
package com.tellevo.apk.ui.wallet

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.TransactionDto
import com.tellevo.apk.core.util.formatDateTime
import com.tellevo.apk.core.util.formatEtb
import com.tellevo.apk.ui.components.ContentState
import com.tellevo.apk.ui.components.EmptyState
import com.tellevo.apk.ui.components.PageScreen
import com.tellevo.apk.ui.misc.BackHeader
import com.tellevo.apk.ui.misc.fetchInto
import com.tellevo.apk.ui.theme.Rust

/** The user's transactions: escrow held, payments released and refunds. */
@Composable
fun WalletScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Starts as Loading, so PageScreen shows its loading state until fetchInto changes it.
    val content = remember { mutableStateOf<ContentState>(ContentState.Loading) }
    val list = remember { mutableStateOf<List<TransactionDto>>(emptyList()) }
    // Keyed on Unit, so recompositions do not fetch again.
    LaunchedEffect(Unit) { fetchInto(scope, content, list) { ServiceLocator.network.api.transactions().transactions } }
    Column(Modifier.fillMaxSize()) {
        BackHeader("Wallet", onBack)
        PageScreen(content.value, Modifier.weight(1f)) {
            if (list.value.isEmpty()) EmptyState("No transactions", "Payments for your jobs show here")
            else LazyColumn {
                // Rows with a blank description fall back to their type as the headline.
                items(list.value) { t ->
                    ListItem(
                        headlineContent = { Text(t.description.ifBlank { t.type }) },
                        supportingContent = { Text("${t.type} · ${t.status} · ${formatDateTime(t.createdAt)}") },
                        trailingContent = { Text(formatEtb(t.amount), color = Rust, fontWeight = FontWeight.Bold) },
                    )
                }
            }
        }
    }
}
