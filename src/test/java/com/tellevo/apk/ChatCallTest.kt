/*
 * Drives chat and call flows through the Compose UI while a second account acts over its own
 * socket or through REST, then tests ChatSocket alone against a MockWebServer. Server frames reach
 * the test through the BlockingQueue that socketAs returns, and nextFrame consumes that queue in
 * order, so frames it skips are gone for later calls. Call state is driven and read through the
 * call helper. The last test swaps the shared Config.wsUrl and restores it in finally.
 */
package com.tellevo.apk

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.Config
import com.tellevo.apk.core.realtime.ChatSocket
import com.tellevo.apk.core.realtime.WsEvent
import java.net.InetAddress
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Chat over the WebSocket, calls both ways, and the ChatSocket frame rules. */
class ChatCallTest : AppTest() {
    // The chat header's call button: a button with neither text nor a description.
    private val callButton = SemanticsMatcher("call button") {
        // Matches a node whose Role is Button and whose Text and ContentDescription are unset or
        // empty; getOrNull gives null for an unset property, so isNullOrEmpty covers both. onNode
        // needs exactly one match, so a second unlabelled button on screen would make the click
        // fail.
        it.config.getOrNull(SemanticsProperties.Role) == Role.Button &&
            it.config.getOrNull(SemanticsProperties.Text).isNullOrEmpty() &&
            it.config.getOrNull(SemanticsProperties.ContentDescription).isNullOrEmpty()
    }

    private fun callStatus(who: Account, id: String) = call(who, "GET", "calls/$id").getValue("status").jsonPrimitive.content
    /**
     * Matches the compact text "type":"…" with no spaces, and drops every frame of another type
     * for good.
     */
    private fun nextFrame(frames: BlockingQueue<String>, type: String): String {
        while (true) {
            // The 10-second limit restarts after each frame, so a steady flow of other types can
            // keep the loop going longer than that in total.
            val f = frames.poll(10, TimeUnit.SECONDS) ?: error("no $type frame")
            if (f.contains("\"type\":\"$type\"")) return f
        }
    }

    /**
     * Waiting for a text-input node is how the test knows the chat screen is open and not only the
     * conversation list.
     */
    private fun openChatWith(name: String) {
        press("Messages"); press(name)
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() } // the chat's input
    }

    @Test fun historyLoadsSendingShowsPeerBurstsArriveLiveAndTheNextAccountSendsAsItself() {
        val me = signUp("Abel Tesfaye")
        val next = signUp("Tigist Worku", email = "tigist@erq.test")
        val peer = signUp("Marta Lemma")
        val (ws, frames) = socketAs(peer)
        // Marta writes to both accounts so each has a conversation with her; the two message:sent
        // frames confirm both sends before the app starts.
        listOf(me, next).forEach { ws.send("""{"type":"message:send","receiverId":"${it.user.id}","message":"Hello from Marta"}""") }
        nextFrame(frames, "message:sent"); nextFrame(frames, "message:sent")
        signIn(me)
        val app = launch()
        openChatWith("Marta Lemma")
        waitFor("Hello from Marta")
        compose.onNode(hasSetTextAction()).performTextInput("Hi Marta")
        compose.onNodeWithContentDescription("Send").performClick()
        waitFor("Hi Marta")
        // The peer's socket must also get the message, so the send reached the backend and not
        // only the screen.
        assertTrue(nextFrame(frames, "message:sent").contains("Hi Marta"))
        listOf("Live one", "Live two", "Live three").forEach { ws.send("""{"type":"message:send","receiverId":"${me.user.id}","message":"$it"}""") }
        listOf("Live one", "Live two", "Live three").forEach { waitFor(it) }
        // Reading the live messages in the open chat sends Marta a read-confirm frame naming the
        // reader's id.
        assertTrue(nextFrame(frames, "messages:read-confirm").contains(me.user.id))
        // Log out and sign in as another account in the same app: its messages go out under its own id.
        back(app)
        press("Profile"); press("Logout")
        type("Email", "tigist@erq.test"); type("Password", "pw123456"); press("Sign in")
        openChatWith("Marta Lemma")
        compose.onNode(hasSetTextAction()).performTextInput("thank you")
        compose.onNodeWithContentDescription("Send").performClick()
        // Older message:sent frames may still be queued, so frames are skipped until the one with
        // this text.
        val sent = generateSequence { nextFrame(frames, "message:sent") }.first { it.contains("thank you") }
        // The sender_id must be the second account's id; a send that kept the first account's
        // identity fails here, with the frame as the failure text.
        assertTrue(sent, sent.contains("\"sender_id\":\"${next.user.id}\""))
        ws.close(1000, null)
    }

    @Test fun callerInvitesAndEndsTheCall() {
        val me = signUp("Dagim Alemu")
        val peer = signUp("Sara Bekele")
        val (ws, frames) = socketAs(peer)
        ws.send("""{"type":"message:send","receiverId":"${me.user.id}","message":"Call me"}""")
        nextFrame(frames, "message:sent")
        signIn(me)
        launch()
        openChatWith("Sara Bekele")
        // The call starts from the chat header, and Ringing… shows until the peer answers.
        compose.onNode(callButton).performClick()
        waitFor("Ringing…")
        val incoming = call(peer, "GET", "calls/incoming").getValue("call").jsonObject
        val id = incoming.getValue("id").jsonPrimitive.content
        call(peer, "POST", "calls/$id/accept")
        waitFor("In call")
        press("End call")
        // Ending the call returns to the chat, where Sara's message shows again, and the backend
        // reports ended.
        waitFor("Call me")
        assertEquals("ended", callStatus(peer, id))
        ws.close(1000, null)
    }

    @Test fun receiverAnswersFromTheShellAcceptsAndTheCallerEndsIt() {
        val me = signUp("Hana Girma")
        val caller = signUp("Yonas Haile")
        signIn(me)
        launch()
        // The receiver stays on Home: the banner comes with the invite and goes when the caller gives up.
        val banner = hasText("Incoming call from Yonas Haile")
        // The caller ends this first invite before any answer, so the banner must go away with no
        // action from the receiver.
        val first = call(caller, "POST", "calls/invite", """{"receiverId":"${me.user.id}"}""").getValue("id").jsonPrimitive.content
        waitFor("Incoming call from Yonas Haile")
        call(caller, "POST", "calls/$first/end")
        compose.waitUntil(10_000) { compose.onAllNodes(banner).fetchSemanticsNodes().isEmpty() }
        val id = call(caller, "POST", "calls/invite", """{"receiverId":"${me.user.id}"}""").getValue("id").jsonPrimitive.content
        waitFor("Incoming call from Yonas Haile")
        press("Answer")
        waitFor("Incoming call")
        press("Accept")
        waitFor("In call")
        assertEquals("accepted", callStatus(caller, id))
        call(caller, "POST", "calls/$id/end")
        // When the caller ends the call, the receiver's call screen closes without a tap and Home
        // shows again.
        waitFor("Ayde siyeh?\nWelcome to Erq.") // the call screen closed on its own
    }

    @Test fun receiverDeclines() {
        val me = signUp("Eden Tadesse")
        val caller = signUp("Kaleb Mulu")
        // The invite exists before the app starts, so the banner must come from a call already
        // pending at launch.
        val id = call(caller, "POST", "calls/invite", """{"receiverId":"${me.user.id}"}""").getValue("id").jsonPrimitive.content
        signIn(me)
        launch()
        press("Answer")
        press("Decline")
        waitFor("Ayde siyeh?\nWelcome to Erq.")
        assertEquals("declined", callStatus(caller, id))
        compose.onNodeWithText("Incoming call from Kaleb Mulu").assertDoesNotExist()
    }

    /**
     * Of the eight frames sent on open, four must become events in order: the full message:sent,
     * the boolean typing update, the one whose isTyping is the string no, read as false, and the
     * read confirm. Non-JSON, an unknown type, a message:sent without message and a typing update
     * without userId give none.
     */
    @Test fun chatSocketRegistersSendsJobIdsReopensAfterADropAndTurnsOnlyWellFormedFramesIntoEvents() {
        val received = LinkedBlockingQueue<String>()
        val opened = LinkedBlockingQueue<WebSocket>()
        val frames = listOf(
            "not json",
            """{"type":"something:else"}""",
            """{"type":"message:sent"}""",
            """{"type":"message:sent","message":{"id":"m1","sender_id":"a","receiver_id":"b","message":"hi"}}""",
            """{"type":"typing:update","data":{"userId":"a","isTyping":true}}""",
            """{"type":"typing:update","data":{"userId":"a","isTyping":"no"}}""",
            """{"type":"typing:update","data":{"isTyping":true}}""",
            """{"type":"messages:read-confirm","data":{"fromUser":"b"}}""",
        )
        val server = MockWebServer()
        server.dispatcher = object : mockwebserver3.Dispatcher() {
            // Each request is upgraded to a WebSocket; on open the server keeps the socket and
            // pushes every frame, and each text frame from the client goes into received.
            override fun dispatch(request: mockwebserver3.RecordedRequest) = MockResponse.Builder().webSocketUpgrade(object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) { opened += webSocket; frames.forEach { webSocket.send(it) } }
                override fun onMessage(webSocket: WebSocket, text: String) { received += text }
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(code, null) }
            }).build()
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val me = signUp("Frame Tester")
        signIn(me)
        // Config.wsUrl is shared by every test, so its value is saved and put back in finally.
        val saved = Config.wsUrl
        Config.wsUrl = "ws://127.0.0.1:${server.port}/socket.io/"
        try {
            val chat = ChatSocket(ServiceLocator.auth)
            val events = runBlocking {
                // UNDISPATCHED runs the collector up to its first suspension at once, so it is
                // collecting before connect() makes the server push its frames; take(4) stops
                // after the fourth event.
                val collected = async(Dispatchers.IO, start = CoroutineStart.UNDISPATCHED) { chat.events.take(4).toList() }
                chat.connect()
                withTimeout(10_000) { collected.await() }
            }
            assertEquals("hi", (events[0] as WsEvent.Message).message.message)
            assertEquals(listOf(WsEvent.Typing("a", true), WsEvent.Typing("a", false), WsEvent.Read("b")), events.drop(1))
            val register = """{"type":"register","userId":"${me.user.id}"}"""
            // The first client frame is the register frame, compared as exact text, so key order
            // and spacing count.
            assertEquals(register, received.poll(5, TimeUnit.SECONDS))
            chat.sendChat("b", "About the job", "j1")
            assertEquals("""{"type":"message:send","receiverId":"b","message":"About the job","jobId":"j1"}""", received.poll(5, TimeUnit.SECONDS))
            // The server closes the socket: the next connect() opens and registers a new one.
            opened.poll(5, TimeUnit.SECONDS)!!.close(1001, "going away")
            // Calls connect() up to ten times, waiting one second each for a frame; the first
            // frame ends the loop, and with none the result is null and the check fails.
            val again = (1..10).firstNotNullOfOrNull { chat.connect(); received.poll(1, TimeUnit.SECONDS) }
            assertEquals(register, again)
            chat.disconnect()
        } finally {
            Config.wsUrl = saved
            server.close()
        }
    }
}
