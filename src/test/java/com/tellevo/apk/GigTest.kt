/*
 * Exercises the gig screens through the Compose UI, checks what the backend stored through the
 * call helper, and ends with GigDto's parsing of package and gallery text. Accounts and gigs are
 * created through signUp and gig before launch, so each screen opens on data already on the
 * server. Packages and gallery travel as JSON text inside the gig, which is why stored values are
 * compared as strings.
 */
package com.tellevo.apk

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.tellevo.apk.core.network.GigDto
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The gig detail (save, order, message, own gig) and publishing and editing a gig. */
class GigTest : AppTest() {
    /**
     * Basic at 400 and Premium at 900, as the JSON text a gig keeps; both names and the 900 appear
     * in the checks below.
     */
    private val twoPackages = """[{"name":"Basic","price":400,"deliveryTime":3,"revisions":1},{"name":"Premium","price":900,"deliveryTime":5,"revisions":3}]"""

    /**
     * Returns the backend's saved flag for this gig and account as the text true or false.
     */
    private fun saved(who: Account, gigId: String) = call(who, "GET", "features/saved-gigs/check/$gigId").getValue("saved").jsonPrimitive.content

    @Test fun detailSavesOrdersAPackageAndOpensChat() {
        val seller = signUp("Bethel Kassa", "freelancer")
        val gigId = gig(seller, "Menu photography", packages = twoPackages)
        val buyer = signUp("Samuel Girma")
        signIn(buyer)
        launch()
        press("Gigs"); press("Menu photography")
        waitFor("Premium")
        compose.onNodeWithText("@${seller.user.username}").assertExists()
        // The shown 500 is neither package's price.
        compose.onNodeWithText("ETB 500").assertExists()
        compose.onNodeWithContentDescription("Save").performClick()
        // Each tap is checked at the backend first, then on screen, where the icon's description
        // turns from Save to Saved; the second tap undoes the save.
        compose.waitUntil(5_000) { saved(buyer, gigId) == "true" }
        compose.waitUntil(5_000) { compose.onAllNodes(hasContentDescription("Saved")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Saved").performClick()
        compose.waitUntil(5_000) { saved(buyer, gigId) == "false" }
        press("Premium")
        type("Message to seller (optional)", "Ten dishes, please")
        // The order button names the selected package's price, 900 for Premium.
        press("Order — ETB 900")
        waitFor("Order placed. The seller has been notified.")
        // single() fails unless the seller has exactly one notification, the one this order made.
        val alert = call(seller, "GET", "features/notifications").getValue("notifications").jsonArray.single().jsonObject
        assertEquals("Samuel Girma ordered Menu photography (Premium)", alert.getValue("message").jsonPrimitive.content)
        press("Message")
        waitFor("Bethel Kassa")
        compose.onNode(hasSetTextAction()).assertExists()
    }

    @Test fun ownGigShowsThisIsYourGigAndNoOrderForm() {
        val seller = signUp("Rahel Yilma", "freelancer")
        gig(seller, "Resume writing")
        signIn(seller)
        launch()
        press("Gigs"); press("Resume writing")
        waitFor("This is your gig")
        compose.onNodeWithText("Message").assertDoesNotExist()
        compose.onAllNodes(hasText("Message to seller (optional)")).fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }
    }

    @Test fun publishCreatesGigWithPackagesAndGallery() {
        val seller = signUp("Kidist Amare", "freelancer")
        signIn(seller)
        val app = launch()
        press("Sell a gig")
        waitFor("Publish a gig")
        // With the form empty the publish button starts disabled.
        compose.onNode(hasText("Publish gig") and hasClickAction()).assertIsNotEnabled()
        type("Title", "Wedding invitations")
        type("Description", "Printed and digital")
        type("Category", "Design")
        type("Gallery image URLs (one per line)", "https://img.test/a.png\nhttps://img.test/b.png")
        val price = hasSetTextAction() and hasText("Price (ETB)")
        compose.onNode(price).performTextReplacement("about 750")
        compose.onNode(hasText("Publish gig") and hasClickAction()).assertIsNotEnabled() // a price that is no number
        compose.onNode(price).performTextReplacement("750")
        type("Package name", "Gold"); type("Price", "1200"); type("Days", "4")
        press("Add package")
        // The added package is listed with a 1-based number and its price as a decimal, 1200 shown
        // as 1200.0.
        waitFor("1. Gold — 1200.0 ETB (4d)")
        press("Publish gig")
        waitFor("Saved!")
        // Read without an account; the search must find exactly one gig.
        val gig = call(null, "GET", "gigs?search=Wedding").getValue("gigs").jsonArray.single().jsonObject
        // The gallery's two lines are stored as one JSON array text in their order, and the 750
        // typed into the price lands as the number 750.0.
        assertEquals("""["https://img.test/a.png","https://img.test/b.png"]""", gig.getValue("portfolio_images").jsonPrimitive.content)
        assertTrue(gig.getValue("packages").jsonPrimitive.content.contains("\"name\":\"Gold\""))
        assertEquals(750.0, gig.getValue("price").jsonPrimitive.double, 0.0)
        back(app)
        press("Gigs")
        waitFor("Wedding invitations")
    }

    @Test fun ownerEditsGigFromItsDetailAndKeepsPackagesAndGallery() {
        val seller = signUp("Meron Abebe", "freelancer")
        val gigId = gig(seller, "Old title", packages = twoPackages, gallery = """["https://img.test/a.png"]""")
        signIn(seller)
        val app = launch()
        press("Gigs"); press("Old title")
        press("Edit gig")
        waitFor("https://img.test/a.png")
        compose.onNodeWithText("1. Basic — 400.0 ETB (3d)").assertExists()
        compose.onNode(hasSetTextAction() and hasText("Title")).performTextReplacement("Fresh title")
        compose.onNode(hasSetTextAction() and hasText("Price (ETB)")).performTextReplacement("650")
        press("Save changes")
        waitFor("Saved!")
        back(app)
        waitFor("ETB 650")
        compose.onNodeWithText("Fresh title").assertExists()
        compose.onNodeWithText("Premium").assertExists()
        val gig = call(null, "GET", "gigs/$gigId").getValue("gig").jsonObject
        // Fields the edit left alone keep their stored values: the gallery text and the category
        // come back unchanged.
        assertEquals("""["https://img.test/a.png"]""", gig.getValue("portfolio_images").jsonPrimitive.content)
        assertEquals("Design", gig.getValue("category").jsonPrimitive.content)
    }

    /**
     * Malformed or null package text gives an empty list, not an error; gallery entries may be
     * plain strings, objects with url or nested arrays, flattened in order.
     */
    @Test fun packageAndGalleryListsParseEveryShapeTheBackendSends() {
        assertEquals(listOf("Basic", "Premium"), GigDto(packages = twoPackages).packageList.map { it.name })
        assertEquals(emptyList<Any>(), GigDto(packages = "{not json").packageList)
        assertEquals(emptyList<Any>(), GigDto(packages = null).packageList)
        assertEquals(listOf("a.png", "b.png", "c.png"), GigDto(portfolioImages = """["a.png",{"url":"b.png"},["c.png"]]""").portfolioList)
    }
}
