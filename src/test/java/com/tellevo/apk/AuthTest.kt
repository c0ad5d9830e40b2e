/*
 * Checks sign-up, sign-in, form refusals and logout from the signed-out start the shared harness
 * gives each test. Each test asserts both the visible screen and the session that
 * ServiceLocator.auth stores.
 */
package com.tellevo.apk

import androidx.compose.ui.test.onNodeWithText
import com.tellevo.apk.core.ServiceLocator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Sign up, sign in, the refusals that keep the form, and log out. */
class AuthTest : AppTest() {
    @Test fun signUpLandsInShellWithStoredTokenSentAsBearer() {
        launch()
        // With no stored session the app opens on sign-in, so sign-up is reached through this
        // link.
        press("New to Erq? Create an account")
        type("Full name", "Sara Tesfaye")
        type("Email", "sara@erq.test")
        type("Password", "secret1")
        press("I'm a freelancer")
        press("Create account")
        waitFor("Ayde siyeh?\nWelcome to Erq.")
        // The role picked with the freelancer button is the one stored for the session.
        assertEquals("freelancer", ServiceLocator.auth.currentUser()?.role)
        assertTrue(runBlocking { ServiceLocator.auth.token() }!!.isNotBlank())
        // The dashboard answers only a Bearer token: its figures show only if the interceptor sent it.
        waitFor("Active gigs")
    }

    @Test fun signInWithEmailAndPassword() {
        val abel = signUp("Abel Girma", email = "abel@erq.test")
        launch()
        type("Email", "abel@erq.test")
        type("Password", "pw123456")
        press("Sign in")
        waitFor("Abel Girma")
        assertEquals(abel.user.id, ServiceLocator.auth.currentUser()?.id)
    }

    @Test fun wrongPasswordAndEmptyFieldShowAMessageAndStay() {
        signUp("Hana Alemu", email = "hana@erq.test")
        launch()
        type("Email", "hana@erq.test")
        // Pressing with the password empty triggers the form's own message before any
        // wrong-password attempt.
        press("Sign in")
        waitFor("Fill in every field")
        type("Password", "wrong")
        press("Sign in")
        // substring, as the refusal may carry more text than this phrase.
        waitFor("Wrong email or password", substring = true)
        // The sign-in form is still shown after both refusals.
        compose.onNodeWithText("New to Erq? Create an account").assertExists()
        assertNull(ServiceLocator.auth.currentUser())
    }

    @Test fun logoutClearsSessionAndShowsSignIn() {
        signIn(signUp("Lulit Haile"))
        launch()
        press("Profile")
        press("Logout")
        waitFor("New to Erq? Create an account")
        assertNull(runBlocking { ServiceLocator.auth.token() })
        // A new start afterwards opens on sign-in too.
        launch()
        waitFor("New to Erq? Create an account")
    }
}
