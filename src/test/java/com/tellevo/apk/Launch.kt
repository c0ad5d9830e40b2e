package com.tellevo.apk

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.tellevo.apk.core.network.Config
import com.tellevo.apk.stub.Backend
import com.tellevo.apk.ui.MainActivity
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config as RoboConfig
import org.robolectric.annotation.GraphicsMode

/**
 * The start: `mvn test -Dtest=Launch`. Starts the backend stand-in on 127.0.0.1, points the app at
 * it, launches the real MainActivity (with ErqApp) under Robolectric and writes the first screen to
 * target/launch.png. Surefire's default includes leave it out of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RoboConfig(qualifiers = "w360dp-h640dp-xhdpi")
class Launch {
    companion object {
        private lateinit var backend: Backend

        @JvmStatic @BeforeClass fun startBackend() {
            backend = Backend().start()
            Config.baseUrl = backend.baseUrl
            Config.wsUrl = backend.wsUrl
        }

        @JvmStatic @AfterClass fun stopBackend() = backend.stop()
    }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun run() {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Sign in")).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        // onRoot().captureToImage() times out under Robolectric's paused looper: draw the window instead.
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/launch.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Launch: backend stand-in at ${Config.baseUrl}, first screen -> ${file.absolutePath}")
    }
}
