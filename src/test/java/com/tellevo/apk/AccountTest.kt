/*
 * Drives the Profile menu and public profiles end to end. Each test creates its users and data
 * over HTTP against the local backend, stores one session with signIn, launches MainActivity, and
 * checks the screens and, where it matters, the backend's state. paidJob walks a job from bid to
 * released payment so both sides have transactions. The admin test sets a system property for its
 * duration and inspects the rendered window pixel by pixel.
 */
package com.tellevo.apk

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.graphics.toArgb
import com.tellevo.apk.ui.admin.AdminScreen
import com.tellevo.apk.ui.theme.ErqTheme
import com.tellevo.apk.ui.theme.SageGreen
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Public profiles and the Profile tab's menu (wallet, saved, alerts, plans, admin). */
class AccountTest : AppTest() {
    /**
     * Menu items sit on the Profile tab, so each visit presses the tab first.
     */
    private fun menu(item: String) { press("Profile"); press(item) }

    /** A job taken through escrow and release, so both sides have transactions. */
    private fun paidJob(client: Account, freelancer: Account, title: String) {
        // The steps run bid, award, deliver, release; call throws on any non-success status, so a
        // refused step fails the test here rather than later on a screen.
        val id = job(client, title)
        call(freelancer, "POST", "jobs/$id/bid", """{"amount":2000,"proposal":"Ready"}""")
        call(client, "PUT", "jobs/$id/award", """{"freelancerId":"${freelancer.user.id}"}""")
        call(freelancer, "PUT", "jobs/$id/deliver", """{"message":"Done"}""")
        call(client, "POST", "payments/release", """{"jobId":"$id","reason":"TB123"}""")
    }

    @Test fun publicProfileShowsHeaderBadgeGigsAndMessageOpensChat() {
        val seller = signUp("Genet Ayalew", "freelancer")
        gig(seller, "Event photography", category = "Video")
        signIn(signUp("Tomas Fikre"))
        launch()
        press("Sellers"); press("Genet Ayalew")
        waitFor("Event photography")
        compose.onNodeWithText("@${seller.user.username}").assertExists()
        compose.onNodeWithText("Freelancer").assertExists()
        compose.onNodeWithText("Gigs", useUnmergedTree = true).assertExists()
        press("Message")
        // A node that accepts text input stands for the chat's message field, showing the chat
        // opened.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        waitFor("Genet Ayalew")
    }

    @Test fun ownProfileHasNoMessageButton() {
        val me = signUp("Mimi Bekele", "freelancer")
        gig(me, "Poster design")
        signIn(me)
        launch()
        press("Profile")
        // Waiting for the gig first means the profile has loaded, so the absence check below
        // cannot pass on a half-drawn screen.
        waitFor("Poster design")
        compose.onNodeWithText("Message").assertDoesNotExist()
    }

    @Test fun walletListsTheUsersTransactions() {
        val client = signUp("Alem Worku")
        paidJob(client, signUp("Bereket Tola", "freelancer"), "Label design")
        signIn(client)
        launch()
        menu("Wallet")
        waitFor("Escrow for Label design")
        // The payment's description carries the release reason in parentheses.
        compose.onNodeWithText("Payment for Label design (TB123)").assertExists()
    }

    @Test fun savedListsSavedGigsAndOpensOne() {
        val gigId = gig(signUp("Sofia Dereje", "freelancer"), "Voice over")
        val me = signUp("Nahom Ayele")
        // The gig is saved before launch, so the first load of the Saved list already has it.
        call(me, "POST", "features/saved-gigs/$gigId")
        signIn(me)
        launch()
        menu("Saved")
        press("Voice over")
        waitFor("About this gig")
    }

    @Test fun alertsListAndMarkReadOneOrAll() {
        val seller = signUp("Saba Kidane", "freelancer")
        val a = gig(seller, "Cake toppers"); val b = gig(seller, "Party banners")
        val buyer = signUp("Ermias Lemma")
        call(buyer, "POST", "orders", """{"gigId":"$a"}""")
        call(buyer, "POST", "orders", """{"gigId":"$b"}""")
        signIn(seller)
        launch()
        menu("Alerts")
        waitFor("Ermias Lemma ordered Party banners")
        // Two orders give two unread notifications, each labelled New.
        assertEquals(2, compose.onAllNodes(hasText("New")).fetchSemanticsNodes().size)
        press("Ermias Lemma ordered Party banners")
        // Opening one alert marks it read, leaving a single New label.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("New")).fetchSemanticsNodes().size == 1 }
        press("Mark all read")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("New")).fetchSemanticsNodes().isEmpty() }
        // Read flags are compared as primitive content, so each read notification must report the
        // string 1.
        val read = call(seller, "GET", "features/notifications").getValue("notifications").jsonArray.map { it.jsonObject.getValue("read").jsonPrimitive.content }
        assertEquals(listOf("1", "1"), read)
    }

    @Test fun plansListPackagesAndSubscribingStaysUnpaid() {
        val me = signUp("Lulit Gebre")
        signIn(me)
        launch()
        menu("Plans")
        waitFor("Subscribe to Pro")
        compose.onNodeWithText("Current plan: Free").assertExists()
        press("Subscribe to Pro")
        // Lets the subscribe request settle before checking that the plan label is still Free.
        compose.waitForIdle()
        waitFor("Current plan: Free")
        // An empty JSON object from packages/mine means no package was recorded.
        assertTrue(call(me, "GET", "packages/mine").isEmpty())
    }

    @Test fun adminSeesPlatformFiguresAndChart() {
        // The property holds the same email the admin signs up with below; finally clears it so
        // later tests in this JVM start without it.
        System.setProperty("erq.stub.admin", "chief@erq.test")
        try {
            val admin = signUp("Chief Admin", email = "chief@erq.test")
            // The released 2000 is the month's revenue that the figures and chart show.
            paidJob(signUp("Rediet Alemu"), signUp("Surafel Desta", "freelancer"), "Menu design")
            signIn(admin)
            val app = launch()
            menu("Admin")
            waitFor("Financials")
            compose.onNodeWithText("Monthly revenue (ETB)").assertExists()
            compose.onAllNodes(hasText("ETB 2K")).onFirst().assertExists() // this month's released payment
            // The one month's candle (sage green, as its close is not below its open) stands mid-chart.
            compose.waitForIdle()
            app.onActivity { a ->
                val view = a.window.decorView
                val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(shot))
                val sage = SageGreen.toArgb()
                // Collects the columns holding at least one pixel exactly equal to SageGreen;
                // blended edge pixels do not match.
                val xs = (0 until shot.width).filter { x -> (0 until shot.height).any { y -> shot.getPixel(x, y) == sage } }
                // The mean of those columns must lie in the middle fifth of the width: on a shot
                // 1000 pixels wide, between 400 and 600.
                assertTrue("candle at x ${xs.firstOrNull()} of ${shot.width}", xs.isNotEmpty() && xs.average() in shot.width * 0.4..shot.width * 0.6)
            }
        } finally {
            System.clearProperty("erq.stub.admin")
        }
    }

    @Test fun anyoneElseHasNoAdminMenuAndIsRefused() {
        signIn(signUp("Plain User"))
        val app = launch()
        press("Profile")
        waitFor("Plans")
        compose.onNodeWithText("Admin").assertDoesNotExist()
        // Sets AdminScreen as the whole content, skipping the menu, so the screen's own refusal is
        // what shows.
        app.onActivity { it.setContent { ErqTheme { AdminScreen {} } } }
        waitFor("Admin access only", substring = true)
    }
}
