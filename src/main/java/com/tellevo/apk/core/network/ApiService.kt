/*
 * Declares the app's HTTP API as a Retrofit interface. Each suspend method maps one verb and
 * relative path to a call. Retrofit builds the URL from @Path and @Query arguments, encodes any
 * @Body object with the converter the Retrofit instance was built with, and decodes the response
 * into the declared return type. Calls suspend until the response arrives. A non-2xx status
 * surfaces as an exception rather than a return value, so callers must catch it.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.json.JsonObject
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** All Retrofit endpoints. */
interface ApiService {

    // ---------- auth & profile ----------
    @POST("auth/signup") suspend fun signup(@Body body: SignupBody): AuthResponse
    /**
     * Paths have no leading slash, so Retrofit resolves them against the base URL's path, and it
     * requires that base URL to end in '/'.
     */
    @POST("auth/login") suspend fun login(@Body body: LoginBody): AuthResponse
    /**
     * Both sync calls share SocialSyncBody and AuthResponse, so a change to either type affects
     * the Supabase and Kinde flows alike.
     */
    @POST("auth/supabase/sync") suspend fun supabaseSync(@Body body: SocialSyncBody): AuthResponse
    @POST("auth/kinde/sync") suspend fun kindeSync(@Body body: SocialSyncBody): AuthResponse
    @GET("auth/me") suspend fun me(): UserResponse
    /**
     * The body is a raw JsonObject, so exactly the keys the caller puts in it are sent; no request
     * class fixes or checks the fields.
     */
    @PUT("auth/profile") suspend fun updateProfile(@Body body: JsonObject): UserResponse
    /**
     * Map bodies go out as a flat JSON object of the given string pairs, so the caller picks the
     * key names and they must match what the server reads.
     */
    @PUT("auth/role") suspend fun updateRole(@Body body: Map<String, String>): UserResponse
    @POST("auth/forgot-password") suspend fun forgotPassword(@Body body: Map<String, String>): SimpleResponse
    @POST("auth/reset-password") suspend fun resetPassword(@Body body: ResetBody): SimpleResponse

    @GET("users/public/{username}") suspend fun publicProfile(@Path("username") username: String): PublicUserResponse
    @GET("users/username/check/{username}") suspend fun usernameCheck(@Path("username") username: String): UsernameCheck
    @GET("users/{userId}") suspend fun userById(@Path("userId") userId: String): PublicUserResponse
    @GET("users/top-freelancers") suspend fun topFreelancers(@Query("sort_by") sortBy: String?): FreelancersResponse
    /**
     * These keys are snake_case (min_price, max_price) while gigs() uses minPrice/maxPrice, and
     * each key is sent literally. Unlike gigs() and jobs(), there are no defaults here, so every
     * argument must be passed, even as null.
     */
    @GET("users/freelancers") suspend fun freelancers(
        @Query("category") category: String?, @Query("search") search: String?,
        @Query("min_price") minPrice: Double?, @Query("max_price") maxPrice: Double?,
        @Query("sort") sort: String?,
    ): FreelancersResponse
    /**
     * userIds is one string, not a list, so the caller must join the ids into whatever form the
     * server parses; null omits the parameter.
     */
    @GET("users/online-status") suspend fun onlineStatus(@Query("userIds") userIds: String?): OnlineResponse

    // ---------- categories & gigs ----------
    @GET("categories") suspend fun categories(): CategoriesResponse
    /**
     * Every filter defaults to null, so callers can name only the ones they need. For example,
     * gigs(freelancerId = "a1") requests gigs?freelancerId=a1 with all other keys absent. Doubles
     * are written with toString, so 50.0 is sent as "50.0".
     */
    @GET("gigs") suspend fun gigs(
        @Query("category") category: String? = null,
        @Query("search") search: String? = null,
        @Query("minPrice") minPrice: Double? = null,
        @Query("maxPrice") maxPrice: Double? = null,
        @Query("sort") sort: String? = null,
        @Query("freelancerId") freelancerId: String? = null,
    ): GigsResponse
    @GET("gigs/trending") suspend fun trendingGigs(): GigsResponse
    @GET("gigs/popular") suspend fun popularGigs(): GigsResponse
    /**
     * Read, update and delete all use the same gigs/{gigId} path, and only the HTTP verb
     * distinguishes them.
     */
    @GET("gigs/{gigId}") suspend fun gig(@Path("gigId") gigId: String): GigResponse
    @POST("gigs") suspend fun createGig(@Body body: GigCreateRequest): GigResponse
    @PUT("gigs/{gigId}") suspend fun updateGig(@Path("gigId") gigId: String, @Body body: GigUpdateRequest): GigResponse
    @DELETE("gigs/{gigId}") suspend fun deleteGig(@Path("gigId") gigId: String): SimpleResponse

    // ---------- jobs / bids ----------
    @GET("jobs") suspend fun jobs(
        @Query("category") category: String? = null, @Query("search") search: String? = null,
        @Query("minBudget") minBudget: Double? = null, @Query("maxBudget") maxBudget: Double? = null,
        @Query("sort") sort: String? = null, @Query("status") status: String? = null,
        @Query("clientId") clientId: String? = null, @Query("freelancerId") freelancerId: String? = null,
    ): JobsResponse
    @GET("jobs/{jobId}") suspend fun job(@Path("jobId") jobId: String): JobResponse
    @POST("jobs") suspend fun createJob(@Body body: JobCreateRequest): JobResponse
    /**
     * The job is identified by the path segment, and the bid details travel in BidCreateRequest.
     */
    @POST("jobs/{jobId}/bid") suspend fun placeBid(@Path("jobId") jobId: String, @Body body: BidCreateRequest): BidResponse
    @PUT("jobs/{jobId}/award") suspend fun awardJob(@Path("jobId") jobId: String, @Body body: AwardRequest): AwardResponse
    /**
     * DeliverRequest is shared with deliverOrder, so changing its fields changes both delivery
     * calls.
     */
    @PUT("jobs/{jobId}/deliver") suspend fun deliverJob(@Path("jobId") jobId: String, @Body body: DeliverRequest): SimpleResponse
    @PUT("jobs/{jobId}/status") suspend fun jobStatus(@Path("jobId") jobId: String, @Body body: StatusRequest): SimpleResponse
    /**
     * Unlike the PUT sub-routes above, cancelling is a DELETE on the job itself with no body.
     */
    @DELETE("jobs/{jobId}") suspend fun cancelJob(@Path("jobId") jobId: String): SimpleResponse

    // ---------- orders ----------
    @GET("orders") suspend fun orders(@Query("status") status: String?): OrdersResponse
    @GET("orders/{orderId}") suspend fun order(@Path("orderId") orderId: String): OrderResponse
    @POST("orders") suspend fun createOrder(@Body body: OrderCreateRequest): OrderResponse
    /**
     * Accept, complete, cancel and dispute send no body; the order id in the path is the only
     * input.
     */
    @PUT("orders/{orderId}/accept") suspend fun acceptOrder(@Path("orderId") orderId: String): OrderResponse
    @PUT("orders/{orderId}/deliver") suspend fun deliverOrder(@Path("orderId") orderId: String, @Body body: DeliverRequest): SimpleResponse
    @PUT("orders/{orderId}/complete") suspend fun completeOrder(@Path("orderId") orderId: String): SimpleResponse
    @PUT("orders/{orderId}/cancel") suspend fun cancelOrder(@Path("orderId") orderId: String): SimpleResponse
    @PUT("orders/{orderId}/dispute") suspend fun disputeOrder(@Path("orderId") orderId: String): SimpleResponse

    // ---------- reviews ----------
    @GET("reviews/user/{userId}") suspend fun userReviews(@Path("userId") userId: String): ReviewsResponse
    @POST("reviews") suspend fun createReview(@Body body: ReviewCreateRequest): ReviewResponse

    // ---------- payments ----------
    @GET("payments/transactions") suspend fun transactions(): TransactionsResponse
    /**
     * initiatePayment, paymentDispute and releasePayment post the same PaymentIdRequest type, so
     * the path alone selects the action.
     */
    @POST("payments/initiate") suspend fun initiatePayment(@Body body: PaymentIdRequest): TelebirrInitResponse
    @POST("payments/confirm") suspend fun confirmPayment(@Body body: ConfirmBody): SimpleResponse
    @POST("payments/direct") suspend fun directPayment(@Body body: DirectPaymentRequest): DirectPaymentResponse
    /**
     * The transaction id travels only in the path; this call sends no body.
     */
    @POST("payments/direct/{transactionId}/confirm") suspend fun confirmDirect(@Path("transactionId") transactionId: String): SimpleResponse
    @POST("payments/verify-receipt") suspend fun verifyReceipt(@Body body: ReceiptVerifyRequest): ReceiptResponse
    @POST("payments/confirm-biometric") suspend fun confirmBiometric(@Body body: BiometricConfirmRequest): SimpleResponse
    @POST("payments/dispute") suspend fun paymentDispute(@Body body: PaymentIdRequest): SimpleResponse
    @POST("payments/release") suspend fun releasePayment(@Body body: PaymentIdRequest): SimpleResponse

    // ---------- messages ----------
    @GET("messages/unread/count") suspend fun unreadCount(): UnreadResponse
    @GET("messages/conversations") suspend fun conversations(): ConversationsResponse
    @GET("messages/{otherUserId}") suspend fun messageHistory(
        @Path("otherUserId") otherUserId: String): MessagesResponse
    @POST("messages") suspend fun sendMessage(@Body body: MessageSendRequest): MessageResponse
    @Multipart @POST("messages/upload")
    suspend fun uploadMessageFile(@Part file: MultipartBody.Part): UploadResponse

    // ---------- notifications ----------
    @GET("features/notifications") suspend fun notifications(): NotificationsResponse
    @PUT("features/notifications/{notifId}/read") suspend fun markNotifRead(@Path("notifId") notifId: String): SimpleResponse
    /**
     * Takes no id, unlike markNotifRead, and sends no body.
     */
    @PUT("features/notifications/read-all") suspend fun markAllRead(): SimpleResponse

    // ---------- saved gigs ----------
    @GET("features/saved-gigs") suspend fun savedGigs(): GigsResponse
    @GET("features/saved-gigs/check/{gigId}") suspend fun savedCheck(@Path("gigId") gigId: String): SavedResponse
    /**
     * savedCheck reads with GET and this call POSTs to the same gig id; both decode into
     * SavedResponse.
     */
    @POST("features/saved-gigs/{gigId}") suspend fun toggleSaved(@Path("gigId") gigId: String): SavedResponse

    // ---------- tips ----------
    @GET("features/tips/{userId}") suspend fun tips(@Path("userId") userId: String): TipListResponse
    /**
     * sendTip decodes into TipListResponse, the same type tips() returns.
     */
    @POST("features/tips") suspend fun sendTip(@Body body: TipRequest): TipListResponse

    // ---------- portfolio / features ----------
    @GET("features/portfolio/{userId}") suspend fun portfolio(@Path("userId") userId: String): PortfolioResponse
    @GET("features/dashboard") suspend fun dashboard(): DashboardResponse
    /**
     * proStatus, skillBadges, businessOverview and businessCustomers all decode into
     * SimpleAnalyticsResponse, so changing that type affects all four.
     */
    @GET("features/pro") suspend fun proStatus(): SimpleAnalyticsResponse
    @GET("features/skill-badges/{userId}") suspend fun skillBadges(@Path("userId") userId: String): SimpleAnalyticsResponse
    @GET("features/promo/ethiopian-new-year") suspend fun promo(): PromoResponse

    // ---------- packages ----------
    @GET("packages") suspend fun packages(): PackagesResponse
    @GET("packages/mine") suspend fun myPackage(): MyPackage
    @POST("packages/subscribe") suspend fun subscribePackage(@Body body: SubscribeRequest): SimpleResponse

    // ---------- calls ----------
    @POST("calls/invite") suspend fun callInvite(@Body body: CallInviteRequest): CallInviteResponse
    /**
     * Both query values may be null, and Retrofit then omits them. expireInSeconds is written as a
     * plain decimal string, e.g. 3600.
     */
    @GET("calls/token") suspend fun callToken(
        @Query("room_id") roomId: String?, @Query("expire_in_seconds") expireInSeconds: Int?): CallTokenDto
    @GET("calls/login-token") suspend fun callLoginToken(): CallLoginToken
    @GET("calls/incoming") suspend fun incomingCall(): IncomingCallResponse
    /**
     * Accept, decline and end POST with no body and each decodes a CallSessionDto, the same type
     * callSession reads.
     */
    @POST("calls/{sessionId}/accept") suspend fun acceptCall(@Path("sessionId") sessionId: String): CallSessionDto
    @POST("calls/{sessionId}/decline") suspend fun declineCall(@Path("sessionId") sessionId: String): CallSessionDto
    @POST("calls/{sessionId}/end") suspend fun endCall(@Path("sessionId") sessionId: String): CallSessionDto
    @GET("calls/{sessionId}") suspend fun callSession(@Path("sessionId") sessionId: String): CallSessionDto

    // ---------- ads / businesses ----------
    @GET("ad-listings") suspend fun adListings(
        @Query("search") search: String?, @Query("category") category: String?,
        @Query("limit") limit: Int?): AdListingsResponse
    @GET("ad-listings/{adId}") suspend fun adListing(@Path("adId") adId: String): AdListingResponse
    /**
     * Null search, category or limit values are left out of the URL, as in adListings.
     */
    @GET("business-listings") suspend fun businessListings(
        @Query("search") search: String?, @Query("category") category: String?,
        @Query("limit") limit: Int?): BusinessListingsResponse
    @GET("business-listings/{listingId}") suspend fun businessListing(
        @Path("listingId") listingId: String): BusinessListingResponse
    /**
     * The literal path business-listings/mine is a separate method. Passing "mine" as listingId to
     * businessListing would build the same URL.
     */
    @GET("business-listings/mine") suspend fun myBusinessListings(): BusinessListingsResponse

    // ---------- analytics ----------
    @GET("business/overview") suspend fun businessOverview(): SimpleAnalyticsResponse
    @GET("business/customers") suspend fun businessCustomers(): SimpleAnalyticsResponse
    /**
     * range is sent as given, or omitted when null; these two methods declare different response
     * types for the same parameter.
     */
    @GET("user/analytics/overview") suspend fun userAnalyticsOverview(@Query("range") range: String?): OverviewResponse
    @GET("admin/analytics/financial") suspend fun adminFinancial(@Query("range") range: String?): FinancialResponse
    @GET("admin/stats") suspend fun adminStats(): AdminStatsResponse
}
