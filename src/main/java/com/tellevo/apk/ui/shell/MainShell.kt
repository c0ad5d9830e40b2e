/*
 * Builds the signed-in screen: a Scaffold whose bottom bar switches among the MainTab entries, a
 * top-bar button that lays the sellers list over whichever tab is chosen, and a banner for a
 * ringing call. The tab and sellers flags are saved across recreation. The ringing call lives only
 * in memory and is refilled by a polling effect. Each page gets the same weighted modifier, so it
 * fills whatever height the banner leaves. Answering clears the banner and hands the call id to
 * cbs.onOpenCall.
 */
package com.tellevo.apk.ui.shell

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.CallSessionDto
import com.tellevo.apk.ui.components.SolidBtn
import com.tellevo.apk.ui.gigs.GigsScreen
import com.tellevo.apk.ui.home.HomeScreen
import com.tellevo.apk.ui.jobs.JobsScreen
import com.tellevo.apk.ui.messages.ConversationsScreen
import com.tellevo.apk.ui.people.PeopleScreen
import com.tellevo.apk.ui.people.ProfileScreen
import com.tellevo.apk.ui.theme.Charcoal
import com.tellevo.apk.ui.theme.Rust
import kotlinx.coroutines.delay

/**
 * The signed-in app: a tab bar over MainTab, a Sellers button over every tab, and a banner for a
 * call ringing for this user (looked up whenever the tab changes, and every two seconds).
 */
@Composable
fun MainShell(cbs: MainCallbacks) {
    // rememberSaveable brings the chosen tab back after the activity is recreated.
    var tab by rememberSaveable { mutableStateOf(MainTab.Home) }
    // While true, PeopleScreen replaces the tab's page and no bar item shows as selected; tab
    // keeps its value underneath, and tapping any bar item sets this back to false.
    var sellers by rememberSaveable { mutableStateOf(false) }
    // Plain remember, so after recreation this starts null and the banner waits for the next poll.
    var incoming by remember { mutableStateOf<CallSessionDto?>(null) }
    // Asked again every two seconds, as CallScreen does for its own session, so a call shows (and
    // goes once it stops ringing) while the user stays on one tab.
    LaunchedEffect(tab, sellers) {
        // The effect is keyed on tab and sellers, so each change cancels this loop and starts a
        // new one; the lookup then runs at once rather than after the rest of the delay. The loop
        // ends only through that cancellation or by leaving composition.
        while (true) {
            // Each pass overwrites incoming, so a pass that yields null through getOrNull removes
            // the banner.
            incoming = ServiceLocator.repos.run { ServiceLocator.network.api.incomingCall().call }.getOrNull()
            delay(2_000)
        }
    }

    Scaffold(
        topBar = {
            Row(Modifier.fillMaxWidth().padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Erq", Modifier.weight(1f), color = Rust, style = MaterialTheme.typography.headlineSmall)
                // Opening the sellers list leaves tab as it was, so the same bar item is selected
                // again once a tab is tapped.
                TextButton(onClick = { sellers = true }) {
                    Icon(Icons.Filled.People, null, tint = Rust); Text("Sellers", Modifier.padding(start = 4.dp), color = Rust)
                }
            }
        },
        bottomBar = {
            NavigationBar {
                MainTab.entries.forEach { t ->
                    NavigationBarItem(
                        selected = tab == t && !sellers,
                        onClick = { tab = t; sellers = false },
                        icon = { Icon(iconOf(t), null) },
                        label = { Text(t.label) },
                    )
                }
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            incoming?.let { call ->
                Surface(color = Charcoal) {
                    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("Incoming call from ${call.caller.name}", Modifier.weight(1f), color = Color.White)
                        // Clearing incoming hides the banner at once; if the call is still
                        // ringing, the next poll can show it again.
                        SolidBtn("Answer", { incoming = null; cbs.onOpenCall(call.id) })
                    }
                }
            }
            val page = Modifier.weight(1f)
            // sellers takes precedence over tab, so the Sellers page shows whatever tab is set.
            if (sellers) PeopleScreen(cbs, page) else when (tab) {
                MainTab.Home -> HomeScreen(cbs, page)
                MainTab.Gigs -> GigsScreen(cbs, page)
                MainTab.Jobs -> JobsScreen(cbs, page)
                MainTab.Messages -> ConversationsScreen(cbs, page)
                MainTab.Profile -> ProfileScreen.Self(cbs, page)
            }
        }
    }
}

/**
 * The when is exhaustive over the enum, so a new MainTab entry needs an icon here before the code
 * compiles.
 */
private fun iconOf(tab: MainTab) = when (tab) {
    MainTab.Home -> Icons.Filled.Home
    MainTab.Gigs -> Icons.Filled.Storefront
    MainTab.Jobs -> Icons.Filled.Work
    MainTab.Messages -> Icons.Filled.Chat
    MainTab.Profile -> Icons.Filled.Person
}
