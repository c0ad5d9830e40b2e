package com.tellevo.apk

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.data.AuthStore
import org.junit.Assert.assertEquals
import org.junit.Test

/** The start opens on sign-in with no session and on the main shell with a cached one. */
class StartTest : AppTest() {
    @Test fun withoutSessionOpensSignIn() {
        launch()
        waitFor("New to Erq? Create an account")
        compose.onNode(hasText("Sign in") and hasClickAction()).assertExists()
    }

    @Test fun withCachedSessionOpensMainShell() {
        val ada = signUp("Ada Bekele")
        signIn(ada)
        // What a cold start reads: the session as stored on disk.
        assertEquals(ada.user.id, AuthStore(ServiceLocator.app).currentUser()?.id)
        launch()
        waitFor("Ayde siyeh?\nWelcome to Erq.")
        compose.onNodeWithText("Ada Bekele").assertExists()
    }
}
