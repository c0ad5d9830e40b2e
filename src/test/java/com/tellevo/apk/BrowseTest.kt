/*
 * Tests the browse screens end to end: data is seeded over HTTP, then steered through the UI and
 * checked by visible text. Two tests change the network under the app. One stops the backend to
 * reach the error state. Another puts a MockWebServer proxy in front of the backend that delays
 * one category, to race two list requests. absent is an instant check, so tests wrap it in
 * waitUntil when waiting for a row to go.
 */
package com.tellevo.apk

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.hasSetTextAction
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.Config
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

/** Home, the gigs, jobs and sellers lists, conversations and the merch market. */
class BrowseTest : AppTest() {
    private fun absent(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()

    @Test fun homeShowsFiguresTrendingAndOpenJobsAndItsTilesOpenScreens() {
        val seller = signUp("Mekdes Ayele", "freelancer")
        val trending = gig(seller, "Logo design for cafes")
        repeat(3) { call(null, "GET", "gigs/$trending") } // the most viewed gig leads the trending row
        val client = signUp("Yonas Kebede")
        job(client, "Build a booking site")
        signIn(client)
        val app = launch()
        waitFor("Logo design for cafes")
        waitFor("Build a booking site")
        waitFor("Active orders")
        // onFirst because the figure 1 may show in more than one place.
        compose.onAllNodes(hasText("1")).onFirst().assertExists() // the client's one open job
        // Home loads again on return; its rows move until the last list arrives, so each press waits for it.
        fun home() { back(app); waitFor("Build a booking site") }
        // Each tile opens its screen; home then goes back and waits for Home's reload.
        press("Market"); waitFor("The Erq Store"); home()
        press("Sell a gig"); waitFor("Publish a gig"); home()
        press("Post a job"); waitFor("Budget min"); home()
        press("Logo design for cafes"); waitFor("About this gig"); home()
        press("Build a booking site"); waitFor("Client: Yonas Kebede")
    }

    @Test fun gigsFilterByChipAndSearchAndOpenDetail() {
        val seller = signUp("Selam Tadesse", "freelancer")
        gig(seller, "Amharic translation", category = "Translation")
        gig(seller, "Wedding video edit", category = "Video")
        signIn(signUp("Dawit Mulu"))
        launch()
        press("Gigs")
        waitFor("Wedding video edit")
        press("Translation")
        waitFor("Amharic translation")
        // Waiting for the other row to vanish shows the chip filtered the list, not only that the
        // matching row is present.
        compose.waitUntil(5_000) { absent("Wedding video edit") }
        press("Video")
        waitFor("Wedding video edit")
        // onNode expects a single text field on screen; type fills it by its label, and the IME
        // action then submits the search.
        compose.onNode(hasSetTextAction()).also { type("Search gigs", "wedding") }.performImeAction()
        waitFor("Wedding video edit")
        press("Wedding video edit")
        waitFor("About this gig")
    }

    @Test fun failedGigsLoadShowsErrorAndRetry() {
        signIn(signUp("Ruth Bekele"))
        launch()
        // Stopped after launch, so Home has loaded and only the Gigs request fails.
        backend.stop()
        try {
            press("Gigs")
            waitFor("Failed to connect", substring = true)
            press("Retry")
            // The backend is still down, so the retried load fails and the Retry button comes
            // back.
            waitFor("Retry")
        } finally {
            startBackend() // the next tests' apps start on a fresh stand-in
        }
    }

    @Test fun jobsFilterByChipAndSearchAndOpenDetail() {
        val client = signUp("Tigist Alemu")
        job(client, "Translate a menu", category = "Translation")
        job(client, "Write blog posts", category = "Writing")
        signIn(signUp("Kaleb Desta", "freelancer"))
        launch()
        press("Jobs")
        waitFor("Write blog posts")
        press("Translation")
        waitFor("Translate a menu")
        compose.waitUntil(5_000) { absent("Write blog posts") }
        // Pressing the chosen chip again drops the filter, bringing the other job back.
        press("Translation")
        waitFor("Write blog posts")
        compose.onNode(hasSetTextAction()).also { type("Search jobs", "blog") }.performImeAction()
        // The blog search leaves out the translation job.
        compose.waitUntil(5_000) { absent("Translate a menu") }
        press("Write blog posts")
        waitFor("Client: Tigist Alemu")
    }

    @Test fun aChipTappedBeforeTheLastOnesListArrivesLeavesTheNewerList() {
        val translator = signUp("Hirut Wolde", "freelancer"); gig(translator, "Amharic translation", category = "Translation")
        val editor = signUp("Fitsum Bekele", "freelancer"); gig(editor, "Wedding video edit", category = "Video")
        val client = signUp("Tigist Alemu")
        job(client, "Translate a menu", category = "Translation"); job(client, "Edit a wedding video", category = "Video")
        // A proxy in front of the stand-in answers Translation lists two seconds late.
        val slowAnswered = LinkedBlockingQueue<String>()
        val proxy = MockWebServer()
        proxy.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Only Translation lists are held; Video lists pass straight through.
                val slow = request.url.queryParameter("category") == "Translation"
                if (slow) Thread.sleep(2_000)
                // Keeps the same path and query, sends them on to the backend's port, and copies
                // the caller's Authorization header.
                val forward = Request.Builder().url(request.url.newBuilder().port(backend.port).build())
                request.headers["Authorization"]?.let { forward.header("Authorization", it) }
                // The path is queued after the late response is built but before the server writes
                // it, so the poll below returns just ahead of that answer reaching the app.
                return http.newCall(forward.build()).execute().use { MockResponse.Builder().code(it.code).body(it.body.string()).build() }
                    .also { if (slow) slowAnswered += request.url.encodedPath }
            }
        }
        // Port 0 lets the system pick a free port.
        proxy.start(InetAddress.getByName("127.0.0.1"), 0)
        Config.baseUrl = "http://127.0.0.1:${proxy.port}/api"
        ServiceLocator.init(ServiceLocator.app) // the app was made before this test pointed it at the proxy
        try {
            // signUp talks to the backend directly, so only the app's requests pass through the
            // proxy.
            signIn(signUp("Dawit Mulu", "freelancer"))
            launch()
            listOf(Triple("Gigs", "Wedding video edit", "Amharic translation"), Triple("Jobs", "Edit a wedding video", "Translate a menu"),
                Triple("Sellers", "Fitsum Bekele", "Hirut Wolde")).forEach { (tab, video, translation) ->
                press(tab); waitFor(translation)
                // Video is chosen while the Translation request is still held, so the Video answer
                // lands first.
                press("Translation"); press("Video")
                compose.waitUntil(10_000) { absent(translation) && !absent(video) }
                // Waits up to five seconds for the held Translation answer; the result is not
                // checked.
                slowAnswered.poll(5, TimeUnit.SECONDS)
                // waitUntil failing across two seconds means the late Translation answer did not
                // replace the Video list in that time; the tab name labels the failure.
                assertTrue(tab, runCatching { compose.waitUntil(2_000) { !absent(translation) } }.isFailure)
            }
        } finally {
            // Points the app back at the backend's own URL before the proxy closes.
            Config.baseUrl = backend.baseUrl
            proxy.close()
        }
    }

    @Test fun sellersListFiltersByChipAndOpensProfile() {
        val a = signUp("Liya Girma", "freelancer"); gig(a, "Brand kit", category = "Design")
        val b = signUp("Natnael Fikru", "freelancer"); gig(b, "Beat production", category = "Music")
        signIn(signUp("Eden Haile"))
        launch()
        press("Sellers")
        waitFor("Natnael Fikru")
        // Both sellers have one gig, so this text shows twice and onFirst picks one.
        compose.onAllNodes(hasText("Ethiopia · 1 gigs")).onFirst().assertExists()
        assertEquals(2, compose.onAllNodes(hasText("Music")).fetchSemanticsNodes().size) // the chip and a seller's skills
        // Neither seller has reviews, so both show a zero rating and count.
        compose.onAllNodes(hasText("0.0 (0)")).onFirst().assertExists() // rating and review count
        press("Design")
        compose.waitUntil(5_000) { absent("Natnael Fikru") }
        press("Liya Girma")
        waitFor("Brand kit")
        compose.onNodeWithText("Freelancer").assertExists()
    }

    @Test fun conversationsListLastMessageAndUnreadAndOpenChat() {
        val me = signUp("Abebe Worku")
        val peer = signUp("Marta Lemma")
        val (ws, frames) = socketAs(peer)
        ws.send("""{"type":"message:send","receiverId":"${me.user.id}","message":"Is the logo ready?"}""")
        // Waits up to five seconds for the peer's socket to receive a frame, giving the backend
        // time to store the message before the app loads conversations.
        frames.poll(5, TimeUnit.SECONDS)
        signIn(me)
        launch()
        press("Messages")
        waitFor("Marta Lemma")
        compose.onNodeWithText("Is the logo ready?").assertExists()
        // The one unread message from the peer.
        compose.onNodeWithText("1").assertExists()
        press("Marta Lemma")
        waitFor("Is the logo ready?")
        compose.onNodeWithText("Message").assertDoesNotExist()
        // 1000 is the WebSocket normal-closure code.
        ws.close(1000, null)
    }

    @Test fun merchDetailTotalsDialsAndCustomizerRedraws() {
        signIn(signUp("Hiwot Tesfaye"))
        launch()
        press("Market")
        press("Erq Spiral Notebook")
        press("+"); press("+")
        // Two presses take the quantity from 1 to 3, so the line reads 350 × 3 = 1050.
        waitFor("ETB 350 × 3 = 1050 ETB")
        press("Order on phone — 09 00 00 01 01")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // nextStartedActivity removes the intent it returns, so the check at the end sees the
        // design order's dial intent.
        app.nextStartedActivity.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:+251900000101", it.dataString) }
        press("Customize my notebook")
        waitFor("Lena T")
        type("Line 1 (e.g. your name)", "Abeba")
        press("Black")
        waitFor("Abeba")
        press("Order this design — 09 00 00 01 01")
        assertEquals(Intent.ACTION_DIAL, app.nextStartedActivity.action)
    }
}
