/*
 * Builds the app's navigation graph in Compose and picks its start route from the signed-in user.
 * The auth service's user flow is collected as state. A LaunchedEffect keyed on that user turns it
 * into the start route, and the host is drawn only once the route is set. Screens get lambdas that
 * call navigate, using Routes helpers or literal paths, and back actions pop the stack. The edit
 * route loads its gig into local state first and passes it to the publish form.
 */
package com.tellevo.apk.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.GigDto
import com.tellevo.apk.ui.auth.AuthFlow
import com.tellevo.apk.ui.calls.CallScreen
import com.tellevo.apk.ui.components.ContentState
import com.tellevo.apk.ui.components.PageScreen
import com.tellevo.apk.ui.gigs.GigDetailScreen
import com.tellevo.apk.ui.gigs.GigPublishScreen
import com.tellevo.apk.ui.jobs.JobDetailScreen
import com.tellevo.apk.ui.jobs.JobPublishScreen
import com.tellevo.apk.ui.market.MarketScreen
import com.tellevo.apk.ui.messages.ChatScreen
import com.tellevo.apk.ui.misc.fetchInto
import com.tellevo.apk.ui.people.ProfileScreen
import com.tellevo.apk.ui.shell.MainCallbacks
import com.tellevo.apk.ui.shell.MainShell

@Composable
fun AppNav() {
    val nav = rememberNavController()
    val auth = ServiceLocator.auth
    // Collecting as state means each new value of auth.user recomposes this function and restarts
    // the effect keyed on it.
    val user by auth.user.collectAsState()

    // Start: signed out → auth, signed in → main
    var start by remember { mutableStateOf<String?>(null) }
    // Before this effect first runs, start is null. Because the effect is keyed on user, a later
    // sign-in or sign-out rewrites start again.
    LaunchedEffect(user) { start = if (user != null) "main" else "auth" }

    // Nothing is shown until the start destination has been decided
    start?.let { s ->
        NavHost(nav, s, Modifier) {
            composable("auth") {
                // The inclusive popUpTo removes the auth entry as well, so pressing back from main
                // does not return to the sign-in flow.
                AuthFlow(onAuthed = {
                    nav.navigate("main") { popUpTo("auth") { inclusive = true } }
                })
            }
            composable("main") {
                MainShell(
                    MainCallbacks(
                        onOpenGig = { nav.navigate(Routes.gigDetail(it)) },
                        onOpenJob = { nav.navigate(Routes.jobDetail(it)) },
                        onOpenChat = { uid, name -> nav.navigate(Routes.chat(uid, name)) },
                        onOpenProfile = { u -> nav.navigate(Routes.profile(u)) },
                        onOpenMarket = { nav.navigate("market") },
                        onOpenGigPublish = { nav.navigate("gig/publish") },
                        onOpenJobPublish = { nav.navigate("job/publish") },
                        onOpenCall = { sid -> nav.navigate(Routes.call(sid)) },
                    )
                )
            }
            // A missing gigId argument becomes an empty string through orEmpty, so the screen
            // always receives a non-null id.
            composable("gig/{gigId}") { e ->
                val id = e.arguments?.getString("gigId").orEmpty()
                GigDetailScreen(
                    gigId = id,
                    onBack = { nav.popBackStack() },
                    onOpenChat = { uid, name -> nav.navigate(Routes.chat(uid, name)) },
                    onOpenProfile = { u -> nav.navigate(Routes.profile(u)) },
                    onEdit = { nav.navigate("gig/edit/$id") },
                    onPurchase = { nav.popBackStack() },
                )
            }
            composable("gig/publish") {
                // Passing null for both id and initial opens the form for a new gig rather than an
                // edit.
                GigPublishScreen(gigId = null, initial = null, onBack = { nav.popBackStack() })
            }
            composable("gig/edit/{gigId}") { e ->
                val id = e.arguments?.getString("gigId").orEmpty()
                // The gig is fetched before the form shows, since GigPublishScreen reads initial only
                // on its first composition.
                val scope = rememberCoroutineScope()
                // Both holders are remembered inside this destination's composable, so they keep
                // their values across recompositions of this screen.
                val state = remember { mutableStateOf<ContentState>(ContentState.Loading) }
                val gig = remember { mutableStateOf<GigDto?>(null) }
                // fetchInto receives the scope, both holders and a loader that reads the gig field
                // of the api response. Keying on id means a different id starts a new fetch.
                LaunchedEffect(id) { fetchInto(scope, state, gig) { ServiceLocator.network.api.gig(id).gig } }
                // PageScreen receives the current content state, and the form inside it reads
                // whatever gig.value holds when it composes.
                PageScreen(state.value) { GigPublishScreen(gigId = id, initial = gig.value, onBack = { nav.popBackStack() }) }
            }
            composable("job/{jobId}") { e ->
                val id = e.arguments?.getString("jobId").orEmpty()
                JobDetailScreen(
                    jobId = id, onBack = { nav.popBackStack() },
                    onOpenChat = { uid, name -> nav.navigate(Routes.chat(uid, name)) },
                    onOpenProfile = { u -> nav.navigate(Routes.profile(u)) },
                )
            }
            composable("job/publish") {
                JobPublishScreen(jobId = null, initial = null, onBack = { nav.popBackStack() })
            }
            composable("market") { MarketScreen(onBack = { nav.popBackStack() }) }
            // The name is a query argument, so a route without it still matches, and orEmpty then
            // passes an empty peer name.
            composable("chat/{userId}?name={name}") { e ->
                val uid = e.arguments?.getString("userId").orEmpty()
                val un = e.arguments?.getString("name").orEmpty()
                ChatScreen(peerId = uid, peerName = un, onBack = { nav.popBackStack() },
                    onOpenCall = { sid -> nav.navigate(Routes.call(sid)) })
            }
            composable("call/{sessionId}") { e ->
                val sid = e.arguments?.getString("sessionId").orEmpty()
                // Closing the call pops only the call entry, returning to the screen that opened
                // it, either main or chat.
                CallScreen(sessionId = sid, onClose = { nav.popBackStack() })
            }
            composable("profile/{username}") { e ->
                val u = e.arguments?.getString("username").orEmpty()
                // The chat callback uses the same Routes.chat builder as main and the detail
                // screens, so every route into chat has the same format.
                ProfileScreen.User(username = u, onBack = { nav.popBackStack() },
                    onChat = { uid, name -> nav.navigate(Routes.chat(uid, name)) })
            }
        }
    }
}
