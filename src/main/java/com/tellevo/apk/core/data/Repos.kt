package com.tellevo.apk.core.data

import com.tellevo.apk.core.network.ApiService
import com.tellevo.apk.core.network.AwardRequest
import com.tellevo.apk.core.network.BidCreateRequest
import com.tellevo.apk.core.network.CategoryDto
import com.tellevo.apk.core.network.DashboardStats
import com.tellevo.apk.core.network.DeliverRequest
import com.tellevo.apk.core.network.FreelancerCardDto
import com.tellevo.apk.core.network.GigDto
import com.tellevo.apk.core.network.JobDto
import com.tellevo.apk.core.network.PaymentIdRequest
import com.tellevo.apk.core.network.UserResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class Repos(val api: ApiService, val auth: AuthStore) {

    /** Run a suspend network call, returning Result<T>. Network work stays off the main thread. */
    suspend fun <T> run(block: suspend () -> T): Result<T> =
        withContext(Dispatchers.IO) { runCatching { block() } }

    /**
     * Same as run: IO dispatcher, exceptions returned as failure.
     */
    suspend fun <T> call(block: suspend () -> T): Result<T> = run(block)

    fun messageOf(error: Throwable): String {
        val msg = error.message ?: "Something went wrong"
        // A blank message also falls back to the default text, so callers never show an empty
        // string.
        return msg.ifBlank { "Something went wrong" }
    }

    // ── Profile ───────────────────────────────────────────────────────────
    /** Builds a JSON patch from the non-null Boolean, Number and String fields; numbers are sent as strings. */
    fun profilePatch(fields: Map<String, Any?>): JsonObject = buildJsonObject {
        fields.forEach { (key, value) ->
            when (value) {
                // Null values are dropped rather than sent as JSON null, so a patch can't clear a
                // field; values of any other type are skipped too. Numbers arrive as strings, e.g.
                // 3 becomes "3".
                null -> Unit
                is Boolean -> put(key, JsonPrimitive(value))
                is Number -> put(key, JsonPrimitive(value.toString()))
                is String -> put(key, JsonPrimitive(value))
            }
        }
    }

    /**
     * The patch is built inside call, so errors while building it also become a failed Result.
     */
    suspend fun updateProfile(fields: Map<String, Any?>): Result<UserResponse> =
        call { api.updateProfile(profilePatch(fields)) }

    suspend fun updateRole(role: String): Result<UserResponse> =
        call { api.updateRole(mapOf("role" to role)) }

    // ── Home and browsing ─────────────────────────────────────────────────
    suspend fun dashboard(): DashboardStats = api.dashboard().stats

    suspend fun featuredGigs(): List<GigDto> = api.trendingGigs().gigs

    suspend fun openJobs(): List<JobDto> = api.jobs(status = "open").jobs

    suspend fun categories(): List<CategoryDto> = api.categories().categories

    /** A blank query is sent as no search at all. */
    suspend fun gigs(category: String?, query: String?): List<GigDto> =
        api.gigs(category = category, search = query?.ifBlank { null }).gigs

    suspend fun freelancers(category: String? = null): List<FreelancerCardDto> =
        api.freelancers(category, null, null, null, null).freelancers

    // ── Job flow ──────────────────────────────────────────────────────────
    suspend fun placeBid(jobId: String, proposal: String, amount: Double) =
        api.placeBid(jobId, BidCreateRequest(amount, proposal))

    suspend fun awardJob(jobId: String, freelancerId: String) = api.awardJob(jobId, AwardRequest(freelancerId))

    suspend fun deliverJob(jobId: String, message: String) = api.deliverJob(jobId, DeliverRequest(message))

    /** Releases the escrow to the freelancer; the reference is the client's payment reference. */
    suspend fun approveJob(jobId: String, reference: String) = api.releasePayment(PaymentIdRequest(jobId, reference))

    /** Disputes the delivery, which returns the escrow to the client. */
    suspend fun rejectJob(jobId: String, reason: String) = api.paymentDispute(PaymentIdRequest(jobId, reason))
}
