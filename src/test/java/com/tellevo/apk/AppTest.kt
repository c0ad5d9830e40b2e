package com.tellevo.apk

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.Config
import com.tellevo.apk.core.network.UserDto
import com.tellevo.apk.stub.Backend
import com.tellevo.apk.ui.MainActivity
import com.tellevo.apk.ui.people.ProfileScreen
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config as RoboConfig
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

/** A user of the stand-in, signed up over HTTP; the tests act as them through [AppTest.call]. */
data class Account(val token: String, val user: UserDto)

/**
 * Shared harness: the backend stand-in on 127.0.0.1 for each test class, the app pointed at it
 * before ErqApp starts, no session at the start of a test, and helpers to act as other users.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RoboConfig(qualifiers = "w1280dp-h1400dp")  // room for every chip and list row without scrolling
@OptIn(ExperimentalTestApi::class, ExperimentalCoroutinesApi::class)
abstract class AppTest {
    companion object {
        lateinit var backend: Backend
        private val seq = AtomicInteger()
        val http = OkHttpClient()
        private val json = Json { ignoreUnknownKeys = true }

        @JvmStatic @BeforeClass fun startBackend() {
            backend = Backend().start()
            Config.baseUrl = backend.baseUrl
            Config.wsUrl = backend.wsUrl
        }

        @JvmStatic @AfterClass fun stopBackend() = backend.stop()
    }

    // A standard test dispatcher runs the screens' coroutines on the main thread, as the app's own
    // dispatcher does; an unconfined one would resume them on the I/O thread that finished a request.
    @get:Rule val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    // The auth DataStore outlives a test inside Robolectric's sandbox, so each test starts signed out.
    // So do the chosen Profile sub-screen, which ProfileScreen keeps for the whole process.
    @Before fun signedOut() {
        runBlocking { ServiceLocator.auth.clear() }
        @Suppress("UNCHECKED_CAST")
        (ProfileScreen::class.java.getDeclaredField("tab\$delegate").apply { isAccessible = true }.get(ProfileScreen) as MutableState<String>).value = "profile"
    }

    private val scenarios = ArrayList<ActivityScenario<MainActivity>>()

    // Loads still in flight land first; an activity left open would keep its coroutines waiting on
    // this test's clock into the next test, which then never gets idle.
    @After fun closeActivities() {
        compose.waitForIdle()
        scenarios.forEach { it.close() }
        compose.waitForIdle()
    }

    /** Starts MainActivity and waits until AppNav has chosen its first screen and Home's spinner (its rows move) is gone. */
    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also {
        scenarios += it
        compose.waitUntil(10_000) { compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.waitUntil(10_000) { compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() }
    }

    /** Closes the app and starts it again signed in as [who], as a second phone would show them. */
    fun switchTo(who: Account): ActivityScenario<MainActivity> {
        scenarios.forEach { it.close() }
        scenarios.clear()
        signIn(who)
        return launch()
    }

    /** Calls the stand-in as [who] (or nobody); answers the JSON body, or throws with the status line. */
    fun call(who: Account?, method: String, path: String, body: String? = null): JsonObject {
        val req = Request.Builder().url(backend.baseUrl + "/" + path)
            .method(method, body?.toRequestBody("application/json".toMediaType()) ?: if (method == "GET") null else "".toRequestBody())
        who?.let { req.header("Authorization", "Bearer ${it.token}") }
        http.newCall(req.build()).execute().use { r ->
            check(r.isSuccessful) { "${r.code} ${r.message}" }
            return json.parseToJsonElement(r.body.string()).jsonObject
        }
    }

    fun signUp(name: String, role: String = "client", email: String = "u${seq.incrementAndGet()}.${System.nanoTime()}@erq.test"): Account {
        val r = call(null, "POST", "auth/signup", """{"full_name":"$name","email":"$email","password":"pw123456","role":"$role"}""")
        return Account(r.getValue("token").jsonPrimitive.content, json.decodeFromJsonElement(UserDto.serializer(), r.getValue("user")))
    }

    /** Stores [who]'s session as the app's own sign-in would, before the activity starts. */
    fun signIn(who: Account) = runBlocking { ServiceLocator.auth.save(who.token, who.user) }

    fun gig(seller: Account, title: String, category: String = "Design", price: Double = 500.0, packages: String = "[]", gallery: String = "[]"): String =
        call(seller, "POST", "gigs", """{"title":"$title","description":"$title, done well","price":$price,"category":"$category","deliveryTime":3,"packages":$packages,"portfolioImages":$gallery}""")
            .getValue("gig").jsonObject.getValue("id").jsonPrimitive.content

    fun job(client: Account, title: String, category: String = "Development"): String =
        call(client, "POST", "jobs", """{"title":"$title","description":"Need $title","budgetMin":1000,"budgetMax":3000,"category":"$category"}""")
            .getValue("job").jsonObject.getValue("id").jsonPrimitive.content

    fun type(label: String, text: String) {
        val field = hasSetTextAction() and hasText(label)
        compose.waitUntil(10_000) { compose.onAllNodes(field).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(field).onFirst().performTextInput(text)
    }
    fun press(text: String) {
        val node = hasText(text) and hasClickAction()
        compose.waitUntil(10_000) { compose.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(node).onFirst().performClick() // a chip comes before a card that shows the same word
    }
    fun back(scenario: ActivityScenario<MainActivity>) = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /** A chat socket of [who]'s own, registered; the frames it receives land in [frames]. */
    fun socketAs(who: Account, frames: LinkedBlockingQueue<String> = LinkedBlockingQueue()): Pair<WebSocket, LinkedBlockingQueue<String>> {
        val ws = http.newWebSocket(Request.Builder().url(backend.wsUrl).build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) { frames += text }
        })
        ws.send("""{"type":"register","userId":"${who.user.id}"}""")
        return ws to frames
    }

    fun waitFor(text: String, substring: Boolean = false) = try {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: ComposeTimeoutException) {
        throw AssertionError("'$text' never showed; the screen:\n" + compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE), e)
    }
}
