/*
 * Takes jobs through their states with two or three accounts, each acting after switchTo, and
 * confirms each outcome against the backend as well as on screen. Some steps go through the UI and
 * others straight through call, so a test can start the UI at any state. The helpers read the
 * job's status without an account and list an account's transaction types in the order the backend
 * returns them.
 */
package com.tellevo.apk

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

/** Posting a job, and bid → award → deliver → approve or reject, each side on its own start. */
class JobFlowTest : AppTest() {
    private fun openJob(title: String) { press("Jobs"); press(title); waitFor(title) }
    private fun status(jobId: String) = call(null, "GET", "jobs/$jobId").getValue("job").jsonObject.getValue("status").jsonPrimitive.content
    private fun types(who: Account) = call(who, "GET", "payments/transactions").getValue("transactions").jsonArray.map { it.jsonObject.getValue("type").jsonPrimitive.content }

    @Test fun postingAJobShowsPostedAndListsIt() {
        signIn(signUp("Aster Bekele"))
        val app = launch()
        press("Post a job")
        type("Title", "Logo for a juice bar")
        type("Description", "Bright and simple")
        type("Category", "Design")
        val budget = hasSetTextAction() and hasText("Budget max")
        compose.onNode(budget).performTextReplacement("")
        compose.onNode(hasText("Post job") and hasClickAction()).assertIsNotEnabled() // a budget that is no number
        compose.onNode(budget).performTextReplacement("4000")
        press("Post job")
        waitFor("Posted!")
        back(app)
        press("Jobs")
        waitFor("Logo for a juice bar")
    }

    @Test fun bidAwardDeliverApproveReleasesPayment() {
        val client = signUp("Fikirte Alemu")
        val freelancer = signUp("Henok Tadesse", "freelancer")
        val jobId = job(client, "Translate a brochure")
        switchTo(freelancer)
        openJob("Translate a brochure")
        press("Submit a bid")
        type("Proposal", "Native Amharic speaker")
        type("Bid amount (ETB)", "2500")
        press("Submit bid")
        waitFor("Bid submitted")
        switchTo(client)
        openJob("Translate a brochure")
        // The client's detail must count the one bid just made.
        waitFor("Bids (1)")
        press("Award")
        waitFor("Job awarded")
        switchTo(freelancer)
        openJob("Translate a brochure")
        type("Delivery message", "Done, see the attached file")
        press("Deliver work")
        waitFor("Work delivered")
        switchTo(client)
        openJob("Translate a brochure")
        press("Approve")
        waitFor("Approved; payment released")
        waitFor("Payment has been released to the freelancer.")
        assertEquals("completed", status(jobId))
        // The freelancer's ledger holds exactly these two types in this order; an extra or
        // reordered entry fails.
        assertEquals(listOf("release", "escrow"), types(freelancer))
    }

    @Test fun rejectingADeliveryReturnsTheFunds() {
        val client = signUp("Selamawit Haile")
        val freelancer = signUp("Biniam Worku", "freelancer")
        val jobId = job(client, "Edit a podcast")
        // Bid, award and delivery go straight through the backend, leaving the job delivered for
        // the client's screen.
        call(freelancer, "POST", "jobs/$jobId/bid", """{"amount":1800,"proposal":"Clean audio"}""")
        call(client, "PUT", "jobs/$jobId/award", """{"freelancerId":"${freelancer.user.id}"}""")
        call(freelancer, "PUT", "jobs/$jobId/deliver", """{"message":"Episode 1"}""")
        switchTo(client)
        openJob("Edit a podcast")
        press("Reject")
        waitFor("Rejected; funds returned")
        // Rejection cancels the job, and the client's transactions read refund then escrow.
        assertEquals("cancelled", status(jobId))
        assertEquals(listOf("refund", "escrow"), types(client))
    }

    @Test fun eachSideSeesOnlyItsActionsAndTheBackendRefusesTheRest() {
        val client = signUp("Tsion Girma")
        val awarded = signUp("Yared Kebede", "freelancer")
        val other = signUp("Lidya Mesfin", "freelancer")
        val jobId = job(client, "Shoot product photos")
        switchTo(client)
        openJob("Shoot product photos")
        compose.onNodeWithText("Submit a bid").assertDoesNotExist() // no bidding on one's own job
        call(awarded, "POST", "jobs/$jobId/bid", """{"amount":3000,"proposal":"Studio ready"}""")
        call(client, "PUT", "jobs/$jobId/award", """{"freelancerId":"${awarded.user.id}"}""")
        // A freelancer who was not awarded still gets the delivery field; the backend refuses and
        // the job stays in_progress.
        switchTo(other)
        openJob("Shoot product photos")
        compose.onNodeWithText("Submit a bid").assertDoesNotExist() // awarded jobs take no bids
        type("Delivery message", "Not my job")
        press("Deliver work")
        // Matched as part of a longer message.
        waitFor("Only the awarded freelancer can deliver", substring = true)
        assertEquals("in_progress", status(jobId))
    }
}
