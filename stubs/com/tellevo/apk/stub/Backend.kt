/*
 * Stand-in for Erq's backend (the real one can't be reached here): an in-process HTTP + WebSocket
 * server on 127.0.0.1, built on mockwebserver3. It keeps users, tokens, gigs, jobs, bids, orders,
 * saved gigs, messages, notifications, transactions and call sessions in memory and computes every
 * answer from them. Only the routes the app calls are served. Plans are a purchase: this stand-in is
 * the billing side and answers every subscription unpaid. A user is admin only when the system
 * property erq.stub.admin names their email.
 */
package com.tellevo.apk.stub

import com.tellevo.apk.core.network.AdminStats
import com.tellevo.apk.core.network.BidDto
import com.tellevo.apk.core.network.CallPeerDto
import com.tellevo.apk.core.network.CallSessionDto
import com.tellevo.apk.core.network.CategoryDto
import com.tellevo.apk.core.network.ConversationDto
import com.tellevo.apk.core.network.DashboardStats
import com.tellevo.apk.core.network.DeliveryDto
import com.tellevo.apk.core.network.FinancialAnalytics
import com.tellevo.apk.core.network.FreelancerCardDto
import com.tellevo.apk.core.network.GigDto
import com.tellevo.apk.core.network.JobDto
import com.tellevo.apk.core.network.MessageDto
import com.tellevo.apk.core.network.MonthRevenue
import com.tellevo.apk.core.network.NotificationDto
import com.tellevo.apk.core.network.OhlcPoint
import com.tellevo.apk.core.network.OrderDto
import com.tellevo.apk.core.network.PackageDto
import com.tellevo.apk.core.network.TransactionDto
import com.tellevo.apk.core.network.UserDto
import com.tellevo.apk.core.util.formatEtb
import java.net.InetAddress
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneOffset
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** Thrown by a route to answer with an HTTP error; the reason also stands in the status line. */
class Refusal(val code: Int, override val message: String) : Exception(message)

class Backend : Dispatcher() {
    private val json = Json { encodeDefaults = true; ignoreUnknownKeys = true }
    private val server = MockWebServer()
    val port get() = server.port
    val baseUrl get() = "http://127.0.0.1:$port/api"
    val wsUrl get() = "ws://127.0.0.1:$port/socket.io/"

    private val users = LinkedHashMap<String, UserDto>()
    private val passwords = HashMap<String, String>()           // email -> password
    private val tokens = HashMap<String, String>()              // token -> user id
    private val categories = listOf("Design", "Development", "Writing", "Marketing", "Music", "Video", "Translation", "Data", "Other")
        .mapIndexed { i, n -> CategoryDto(id = "cat-$i", name = n, sortOrder = i) }
    private val packages = listOf(
        PackageDto("pkg-basic", "Basic", 199.0, "For occasional sellers", listOf("5 active gigs")),
        PackageDto("pkg-pro", "Pro", 499.0, "For busy freelancers", listOf("Unlimited gigs", "Pro badge")),
    )
    private val gigs = LinkedHashMap<String, GigDto>()
    private val saved = HashSet<Pair<String, String>>()         // (user id, gig id)
    private val orders = ArrayList<OrderDto>()
    private val jobs = LinkedHashMap<String, JobDto>()
    private val bids = ArrayList<BidDto>()
    private val deliveries = ArrayList<DeliveryDto>()
    private class Tx(val dto: TransactionDto, val from: String, val to: String)
    private val txs = ArrayList<Tx>()
    private val messages = ArrayList<MessageDto>()
    private val notifications = ArrayList<Pair<String, NotificationDto>>()
    private val calls = LinkedHashMap<String, CallSessionDto>()
    private val sockets = HashMap<String, WebSocket>()          // user id -> chat socket

    fun start(): Backend = apply {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    /** Open chat sockets are cut first: the server waits for every connection before it closes. */
    fun stop() {
        synchronized(this) { sockets.values.toList() }.forEach { it.close(1001, "stand-in stopping") }
        server.close()
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.url.encodedPath
        if (path == "/socket.io/") return MockResponse.Builder().webSocketUpgrade(ChatHub()).build()
        return try {
            val body = synchronized(this) { route(request, path.removePrefix("/api/").trimEnd('/').split('/')) }
            MockResponse.Builder().code(200).addHeader("Content-Type", "application/json").body(body.toString()).build()
        } catch (e: Refusal) {
            MockResponse.Builder().status("HTTP/1.1 ${e.code} ${e.message}").addHeader("Content-Type", "application/json")
                .body(buildJsonObject { put("error", e.message) }.toString()).build()
        }
    }

    // ── helpers ──────────────────────────────────────────────────────────
    private fun now() = Instant.now().toString()
    private fun newId() = UUID.randomUUID().toString()
    private fun <T> enc(s: KSerializer<T>, v: T): JsonElement = json.encodeToJsonElement(s, v)
    private fun <T> list(s: KSerializer<T>, v: List<T>): JsonElement = json.encodeToJsonElement(ListSerializer(s), v)
    private fun obj(vararg pairs: Pair<String, JsonElement>) = JsonObject(mapOf(*pairs))
    private fun ok(message: String) = obj("success" to JsonPrimitive(true), "message" to JsonPrimitive(message))

    private fun bodyOf(r: RecordedRequest): JsonObject =
        r.body?.utf8()?.takeIf { it.isNotBlank() }?.let { json.parseToJsonElement(it).jsonObject } ?: JsonObject(emptyMap())
    private fun JsonObject.str(key: String) = this[key]?.takeIf { it !is JsonNull }?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
    private fun JsonObject.num(key: String) = this[key]?.jsonPrimitive?.doubleOrNull ?: 0.0

    private fun me(r: RecordedRequest): UserDto {
        val token = r.headers["Authorization"]?.removePrefix("Bearer ")
        return tokens[token]?.let { users[it] } ?: throw Refusal(401, "Sign in first")
    }
    private fun user(id: String) = users[id] ?: throw Refusal(404, "No such user")
    private fun gig(id: String) = gigs[id] ?: throw Refusal(404, "No such gig")
    private fun job(id: String) = jobs[id] ?: throw Refusal(404, "No such job")
    private fun call(id: String) = calls[id] ?: throw Refusal(404, "No such call")

    private fun notify(userId: String, title: String, message: String) {
        notifications += userId to NotificationDto(newId(), title, message, 0, now())
    }

    /** A gig as the app reads it: with its seller's name, picture, username, rating and badge. */
    private fun gigView(g: GigDto): GigDto {
        val u = users[g.freelancerId] ?: UserDto()
        return g.copy(freelancerName = u.fullName, freelancerPicture = u.profilePicture, freelancerUsername = u.username,
            freelancerRating = u.rating, freelancerVerified = u.verified)
    }

    private fun userView(u: UserDto) = u.copy(gigCount = gigs.values.count { it.freelancerId == u.id })

    private fun jobView(j: JobDto): JobDto {
        val c = users[j.clientId] ?: UserDto()
        return j.copy(clientName = c.fullName, clientPicture = c.profilePicture, bidCount = bids.count { it.jobId == j.id })
    }

    private fun bidView(b: BidDto): BidDto {
        val f = users[b.freelancerId] ?: UserDto()
        return b.copy(freelancerName = f.fullName, freelancerPicture = f.profilePicture, freelancerRating = f.rating,
            freelancerVerified = f.verified, freelancerCity = f.city)
    }

    private fun peer(u: UserDto) = CallPeerDto(u.id, u.fullName, u.username, u.profilePicture, u.verified)

    private fun gigsJson(list: List<GigDto>) = obj("gigs" to list(GigDto.serializer(), list.map(::gigView)))
    private fun profileJson(u: UserDto) = obj(
        "user" to enc(UserDto.serializer(), userView(u)),
        "gigs" to list(GigDto.serializer(), gigs.values.filter { it.freelancerId == u.id }.map(::gigView)),
        "reviews" to JsonArray(emptyList()),
    )

    private fun readGig(b: JsonObject, base: GigDto): GigDto {
        val title = b.str("title"); val description = b.str("description")
        if (title.isBlank() || description.isBlank()) throw Refusal(400, "Title and description are required")
        return base.copy(title = title, description = description, price = b.num("price"), category = b.str("category"),
            deliveryTime = b.num("deliveryTime").toInt(), packages = b["packages"]?.toString() ?: "[]",
            portfolioImages = b["portfolioImages"]?.toString() ?: "[]")
    }

    private fun newUsername(email: String): String {
        val base = email.substringBefore('@').filter { it.isLetterOrDigit() }.lowercase().ifBlank { "user" }
        return generateSequence(1) { it + 1 }.map { if (it == 1) base else "$base$it" }.first { n -> users.values.none { it.username == n } }
    }

    // ── routes ───────────────────────────────────────────────────────────
    private fun route(r: RecordedRequest, p: List<String>): JsonElement {
        val m = r.method
        val q = { name: String -> r.url.queryParameter(name)?.ifBlank { null } }
        return when {
            // auth
            m == "POST" && p == listOf("auth", "signup") -> {
                val b = bodyOf(r)
                val email = b.str("email").lowercase(); val password = b.str("password"); val name = b.str("full_name")
                if (email.isBlank() || password.isBlank() || name.isBlank()) throw Refusal(400, "Name, email and password are required")
                if (email in passwords) throw Refusal(409, "That email already has an account")
                val role = if (email == System.getProperty("erq.stub.admin")?.lowercase()) "admin"
                    else if (b.str("role") == "freelancer") "freelancer" else "client"
                val u = UserDto(id = newId(), email = email, fullName = name, username = newUsername(email), role = role, createdAt = now())
                users[u.id] = u; passwords[email] = password
                session(u)
            }
            m == "POST" && p == listOf("auth", "login") -> {
                val b = bodyOf(r)
                val email = b.str("email").lowercase()
                if (passwords[email] != b.str("password")) throw Refusal(401, "Wrong email or password")
                session(users.values.first { it.email == email })
            }
            // categories and gigs
            m == "GET" && p == listOf("categories") -> obj("categories" to list(CategoryDto.serializer(), categories))
            m == "GET" && p == listOf("gigs") -> gigsJson(gigs.values.filter { g ->
                (q("category") == null || g.category.equals(q("category"), true)) &&
                    (q("freelancerId") == null || g.freelancerId == q("freelancerId")) &&
                    (q("search") == null || "${g.title} ${g.description}".contains(q("search")!!, true))
            }.reversed())
            m == "GET" && p == listOf("gigs", "trending") -> gigsJson(gigs.values.sortedByDescending { it.viewCount }.take(10))
            m == "GET" && p.size == 2 && p[0] == "gigs" -> {
                val g = gig(p[1]).let { it.copy(viewCount = it.viewCount + 1) }
                gigs[g.id] = g
                obj("gig" to enc(GigDto.serializer(), gigView(g)))
            }
            m == "POST" && p == listOf("gigs") -> {
                val u = me(r)
                val g = readGig(bodyOf(r), GigDto(id = newId(), freelancerId = u.id, createdAt = now()))
                gigs[g.id] = g
                obj("gig" to enc(GigDto.serializer(), gigView(g)))
            }
            m == "PUT" && p.size == 2 && p[0] == "gigs" -> {
                val u = me(r); val old = gig(p[1])
                if (old.freelancerId != u.id) throw Refusal(403, "Only the seller can edit this gig")
                val g = readGig(bodyOf(r), old)
                gigs[g.id] = g
                obj("gig" to enc(GigDto.serializer(), gigView(g)))
            }
            // saved gigs
            m == "GET" && p == listOf("features", "saved-gigs") -> {
                val u = me(r)
                gigsJson(saved.filter { it.first == u.id }.mapNotNull { gigs[it.second] })
            }
            m == "GET" && p.size == 4 && p.take(3) == listOf("features", "saved-gigs", "check") ->
                obj("saved" to JsonPrimitive((me(r).id to gig(p[3]).id) in saved))
            m == "POST" && p.size == 3 && p.take(2) == listOf("features", "saved-gigs") -> {
                val key = me(r).id to gig(p[2]).id
                val now = if (key in saved) { saved -= key; false } else { saved += key; true }
                obj("saved" to JsonPrimitive(now))
            }
            // orders
            m == "POST" && p == listOf("orders") -> {
                val u = me(r); val b = bodyOf(r); val g = gig(b.str("gigId"))
                if (g.freelancerId == u.id) throw Refusal(400, "You can't order your own gig")
                val pkg = b.str("packageName").ifBlank { null }?.let { n -> g.packageList.firstOrNull { it.name == n } ?: throw Refusal(400, "No such package") }
                val o = OrderDto(id = newId(), gigId = g.id, clientId = u.id, freelancerId = g.freelancerId, title = g.title,
                    price = pkg?.price ?: g.price, requirements = b.str("requirements"), createdAt = now(), gigTitle = g.title,
                    description = pkg?.name ?: "")
                orders += o
                notify(g.freelancerId, "New order", "${u.fullName} ordered ${g.title}${pkg?.let { " (${it.name})" } ?: ""}")
                obj("order" to enc(OrderDto.serializer(), o))
            }
            // jobs
            m == "GET" && p == listOf("jobs") -> obj("jobs" to list(JobDto.serializer(), jobs.values.filter { j ->
                (q("category") == null || j.category.equals(q("category"), true)) &&
                    (q("status") == null || j.status == q("status")) &&
                    (q("clientId") == null || j.clientId == q("clientId")) &&
                    (q("freelancerId") == null || j.freelancerId == q("freelancerId")) &&
                    (q("search") == null || "${j.title} ${j.description}".contains(q("search")!!, true))
            }.reversed().map(::jobView)))
            m == "GET" && p.size == 2 && p[0] == "jobs" -> {
                val j = job(p[1])
                obj("job" to enc(JobDto.serializer(), jobView(j)),
                    "bids" to list(BidDto.serializer(), bids.filter { it.jobId == j.id }.map(::bidView)),
                    "transactions" to list(TransactionDto.serializer(), txs.filter { it.dto.jobId == j.id }.map { it.dto }),
                    "deliveries" to list(DeliveryDto.serializer(), deliveries.filter { it.jobId == j.id }))
            }
            m == "POST" && p == listOf("jobs") -> {
                val u = me(r); val b = bodyOf(r)
                if (b.str("title").isBlank() || b.str("description").isBlank()) throw Refusal(400, "Title and description are required")
                val j = JobDto(id = newId(), clientId = u.id, title = b.str("title"), description = b.str("description"),
                    category = b.str("category"), budgetMin = b.num("budgetMin"), budgetMax = b.num("budgetMax"),
                    deadline = b.str("deadline").ifBlank { null }, media = b["media"]?.toString(), createdAt = now())
                jobs[j.id] = j
                obj("job" to enc(JobDto.serializer(), jobView(j)))
            }
            m == "POST" && p.size == 3 && p[0] == "jobs" && p[2] == "bid" -> {
                val u = me(r); val j = job(p[1]); val b = bodyOf(r)
                if (j.clientId == u.id) throw Refusal(400, "You can't bid on your own job")
                if (j.status != "open") throw Refusal(400, "This job takes no more bids")
                if (b.num("amount") <= 0) throw Refusal(400, "Enter a bid amount")
                val bid = BidDto(id = newId(), jobId = j.id, freelancerId = u.id, amount = b.num("amount"), proposal = b.str("proposal"), createdAt = now())
                bids += bid
                notify(j.clientId, "New bid", "${u.fullName} bid on ${j.title}")
                obj("bid" to enc(BidDto.serializer(), bidView(bid)))
            }
            m == "PUT" && p.size == 3 && p[0] == "jobs" && p[2] == "award" -> {
                val u = me(r); val j = job(p[1])
                if (j.clientId != u.id) throw Refusal(403, "Only the client can award this job")
                if (j.status != "open") throw Refusal(400, "This job was already awarded")
                val bid = bids.firstOrNull { it.jobId == j.id && it.freelancerId == bodyOf(r).str("freelancerId") } ?: throw Refusal(400, "No bid from that freelancer")
                bids.replaceAll { if (it.jobId == j.id) it.copy(status = if (it.id == bid.id) "accepted" else "rejected") else it }
                jobs[j.id] = j.copy(status = "in_progress", freelancerId = bid.freelancerId)
                val tx = TransactionDto(newId(), j.id, "escrow", bid.amount, "held", "Escrow for ${j.title}", now())
                txs += Tx(tx, u.id, bid.freelancerId)
                notify(bid.freelancerId, "Bid accepted", "You were awarded ${j.title}")
                obj("message" to JsonPrimitive("Job awarded"), "transactionId" to JsonPrimitive(tx.id))
            }
            m == "PUT" && p.size == 3 && p[0] == "jobs" && p[2] == "deliver" -> {
                val u = me(r); val j = job(p[1])
                if (j.freelancerId != u.id || j.status != "in_progress") throw Refusal(403, "Only the awarded freelancer can deliver")
                val b = bodyOf(r)
                deliveries += DeliveryDto(newId(), j.id, null, u.id, b.str("message"), b["files"]?.toString(), now())
                jobs[j.id] = j.copy(status = "delivered")
                notify(j.clientId, "Work delivered", "${u.fullName} delivered ${j.title}")
                ok("Delivered")
            }
            m == "PUT" && p.size == 3 && p[0] == "jobs" && p[2] == "status" -> {
                val u = me(r); val j = job(p[1])
                if (j.clientId != u.id) throw Refusal(403, "Only the client can change this job")
                jobs[j.id] = j.copy(status = bodyOf(r).str("status"))
                ok("Status updated")
            }
            // payments of the job flow
            m == "POST" && p == listOf("payments", "release") || m == "POST" && p == listOf("payments", "dispute") -> {
                val u = me(r); val b = bodyOf(r); val j = job(b.str("jobId"))
                if (j.clientId != u.id) throw Refusal(403, "Only the client can settle this job")
                if (j.status != "delivered") throw Refusal(400, "Nothing has been delivered yet")
                val escrow = txs.first { it.dto.jobId == j.id && it.dto.type == "escrow" && it.dto.status == "held" }
                txs.replaceAll { if (it === escrow) Tx(it.dto.copy(status = "settled"), it.from, it.to) else it }
                val freelancer = j.freelancerId.orEmpty()
                if (p[1] == "release") {
                    txs += Tx(TransactionDto(newId(), j.id, "release", escrow.dto.amount, "completed", "Payment for ${j.title} (${b.str("reason")})", now()), u.id, freelancer)
                    jobs[j.id] = j.copy(status = "completed")
                    notify(freelancer, "Payment released", "${formatEtb(escrow.dto.amount)} for ${j.title}")
                    ok("Payment released")
                } else {
                    txs += Tx(TransactionDto(newId(), j.id, "refund", escrow.dto.amount, "completed", "Refund for ${j.title}: ${b.str("reason")}", now()), freelancer, u.id)
                    jobs[j.id] = j.copy(status = "cancelled")
                    notify(freelancer, "Delivery rejected", "${j.title}: ${b.str("reason")}")
                    ok("Funds returned")
                }
            }
            m == "GET" && p == listOf("payments", "transactions") -> {
                val u = me(r)
                obj("transactions" to list(TransactionDto.serializer(), txs.filter { it.from == u.id || it.to == u.id }.map { it.dto }.reversed()))
            }
            // users
            m == "GET" && p == listOf("users", "freelancers") -> obj("freelancers" to list(FreelancerCardDto.serializer(),
                users.values.filter { u -> u.isFreelancer && (q("category") == null || gigs.values.any { it.freelancerId == u.id && it.category.equals(q("category"), true) }) }
                    .map { u -> FreelancerCardDto(u.id, u.fullName, u.username, u.profilePicture, u.city, u.verified, u.rating, u.reviewCount,
                        gigs.values.count { it.freelancerId == u.id }, json.encodeToString(ListSerializer(String.serializer()),
                            gigs.values.filter { it.freelancerId == u.id }.map { it.category }.filter { it.isNotBlank() }.distinct())) }))
            m == "GET" && p.size == 3 && p.take(2) == listOf("users", "public") ->
                profileJson(users.values.firstOrNull { it.username == p[2] } ?: throw Refusal(404, "No such user"))
            m == "GET" && p.size == 2 && p[0] == "users" -> profileJson(user(p[1]))
            // messages
            m == "GET" && p == listOf("messages", "conversations") -> {
                val u = me(r)
                val mine = messages.filter { it.senderId == u.id || it.receiverId == u.id }
                val convs = mine.groupBy { if (it.senderId == u.id) it.receiverId else it.senderId }.map { (other, ms) ->
                    val o = users[other] ?: UserDto(); val last = ms.last()
                    ConversationDto(other, o.fullName, o.profilePicture, o.role, last.createdAt.orEmpty(), last.message,
                        ms.count { it.receiverId == u.id && it.read == 0 })
                }.sortedByDescending { it.lastMessageTime }
                obj("conversations" to list(ConversationDto.serializer(), convs))
            }
            m == "GET" && p.size == 2 && p[0] == "messages" -> {
                val u = me(r)
                obj("messages" to list(MessageDto.serializer(), messages.filter {
                    (it.senderId == u.id && it.receiverId == p[1]) || (it.senderId == p[1] && it.receiverId == u.id) }))
            }
            // features
            m == "GET" && p == listOf("features", "dashboard") -> {
                val u = me(r)
                obj("stats" to enc(DashboardStats.serializer(), DashboardStats(
                    activeGigs = gigs.values.count { it.freelancerId == u.id && it.active == 1 },
                    openJobs = jobs.values.count { it.clientId == u.id && it.status == "open" },
                    activeOrders = orders.count { (it.clientId == u.id || it.freelancerId == u.id) && it.status == "pending" },
                    totalEarned = txs.filter { it.to == u.id && it.dto.type == "release" }.sumOf { it.dto.amount })))
            }
            m == "GET" && p == listOf("features", "notifications") -> {
                val u = me(r)
                obj("notifications" to list(NotificationDto.serializer(), notifications.filter { it.first == u.id }.map { it.second }.reversed()))
            }
            m == "PUT" && p == listOf("features", "notifications", "read-all") -> {
                val u = me(r)
                notifications.replaceAll { if (it.first == u.id) it.first to it.second.copy(read = 1) else it }
                ok("All read")
            }
            m == "PUT" && p.size == 4 && p.take(2) == listOf("features", "notifications") && p[3] == "read" -> {
                val u = me(r)
                val i = notifications.indexOfFirst { it.first == u.id && it.second.id == p[2] }
                if (i < 0) throw Refusal(404, "No such notification")
                notifications[i] = u.id to notifications[i].second.copy(read = 1)
                ok("Read")
            }
            // packages: a purchase, which this billing side never settles
            m == "GET" && p == listOf("packages") -> obj("packages" to list(PackageDto.serializer(), packages))
            m == "GET" && p == listOf("packages", "mine") -> { me(r); JsonObject(emptyMap()) }
            m == "POST" && p == listOf("packages", "subscribe") -> { me(r); throw Refusal(402, "Payment required") }
            // admin
            m == "GET" && p == listOf("admin", "stats") -> { admin(r); obj("stats" to enc(AdminStats.serializer(), adminStats())) }
            m == "GET" && p == listOf("admin", "analytics", "financial") -> { admin(r); obj("analytics" to enc(FinancialAnalytics.serializer(), financial())) }
            // calls
            m == "POST" && p == listOf("calls", "invite") -> {
                val u = me(r); val b = bodyOf(r); val other = user(b.str("receiverId"))
                if (other.id == u.id) throw Refusal(400, "You can't call yourself")
                val c = CallSessionDto(newId(), "room-" + newId().take(8), b["video"]?.jsonPrimitive?.contentOrNull == "true", "ringing", peer(u), peer(other))
                calls[c.id] = c
                obj("id" to JsonPrimitive(c.id), "roomId" to JsonPrimitive(c.roomId), "video" to JsonPrimitive(c.video), "status" to JsonPrimitive(c.status))
            }
            m == "GET" && p == listOf("calls", "incoming") -> {
                val u = me(r)
                obj("call" to (calls.values.lastOrNull { it.receiver.id == u.id && it.status == "ringing" }?.let { enc(CallSessionDto.serializer(), it) } ?: JsonNull))
            }
            p.size in 2..3 && p[0] == "calls" -> {
                val u = me(r); val c = call(p[1])
                if (u.id != c.caller.id && u.id != c.receiver.id) throw Refusal(403, "Not your call")
                val next = when (if (p.size == 3) "$m ${p[2]}" else m) {
                    "GET" -> c
                    "POST accept", "POST decline" -> {
                        if (u.id != c.receiver.id || c.status != "ringing") throw Refusal(400, "This call can't be answered")
                        c.copy(status = if (p[2] == "accept") "accepted" else "declined")
                    }
                    "POST end" -> c.copy(status = "ended")
                    else -> throw Refusal(404, "Not found")
                }
                calls[c.id] = next
                enc(CallSessionDto.serializer(), next)
            }
            else -> throw Refusal(404, "Not found")
        }
    }

    private fun session(u: UserDto): JsonElement {
        val token = newId()
        tokens[token] = u.id
        return obj("user" to enc(UserDto.serializer(), userView(u)), "token" to JsonPrimitive(token))
    }

    private fun admin(r: RecordedRequest) { if (!me(r).isAdmin) throw Refusal(403, "Admin access only") }

    private fun adminStats(): AdminStats {
        val held = txs.filter { it.dto.type == "escrow" && it.dto.status == "held" }.sumOf { it.dto.amount }
        return AdminStats(users.size, users.values.count { it.isFreelancer }, users.values.count { it.role == "client" },
            gigs.size, jobs.size, txs.size, txs.filter { it.dto.type == "release" }.sumOf { it.dto.amount }, held, 0)
    }

    /** Monthly figures from the released payments: revenue, volume and an open/high/low/close candle. */
    private fun financial(): FinancialAnalytics {
        val released = txs.map { it.dto }.filter { it.type == "release" }
        val byMonth = released.groupBy { YearMonth.from(Instant.parse(it.createdAt).atOffset(ZoneOffset.UTC)).toString() }.toSortedMap()
        val revenue = byMonth.map { (month, ts) -> MonthRevenue(month, ts.sumOf { it.amount }, ts.size, ts.size) }
        val ohlc = byMonth.map { (month, ts) -> ts.map { it.amount }.let { a -> OhlcPoint(month, a.first(), a.max(), a.min(), a.last()) } }
        val mrr = revenue.lastOrNull()?.revenue ?: 0.0
        val previous = revenue.getOrNull(revenue.size - 2)?.revenue ?: 0.0
        return FinancialAnalytics(mrr, mrr * 12, if (previous > 0) (mrr - previous) / previous * 100 else 0.0, users.size,
            adminStats().escrowBalance, released.sumOf { it.amount }, revenue, ohlc)
    }

    /** The chat WebSocket: register binds it to a user; messages, typing and read receipts go to the other side. */
    private inner class ChatHub : WebSocketListener() {
        private var userId: String? = null

        override fun onMessage(webSocket: WebSocket, text: String) {
            val frame = runCatching { json.parseToJsonElement(text).jsonObject }.getOrNull() ?: return
            val type = frame.str("type")
            synchronized(this@Backend) {
                if (type == "register") { userId = frame.str("userId").also { sockets[it] = webSocket }; return }
                val from = userId ?: return
                when (type) {
                    "message:send" -> {
                        val text2 = frame.str("message")
                        if (text2.isBlank() || users[frame.str("receiverId")] == null) return
                        val msg = MessageDto(newId(), from, frame.str("receiverId"), text2, 0, now())
                        messages += msg
                        val out = obj("type" to JsonPrimitive("message:sent"), "message" to enc(MessageDto.serializer(), msg)).toString()
                        setOf(from, msg.receiverId).forEach { sockets[it]?.send(out) }
                    }
                    "typing:start", "typing:stop" -> sockets[frame.str("receiverId")]?.send(obj("type" to JsonPrimitive("typing:update"),
                        "data" to obj("userId" to JsonPrimitive(from), "isTyping" to JsonPrimitive(type == "typing:start"))).toString())
                    "messages:read" -> {
                        val other = frame.str("otherUserId")
                        messages.replaceAll { if (it.senderId == other && it.receiverId == from) it.copy(read = 1) else it }
                        sockets[other]?.send(obj("type" to JsonPrimitive("messages:read-confirm"), "data" to obj("fromUser" to JsonPrimitive(from))).toString())
                    }
                }
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = forget(webSocket)
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = forget(webSocket)
        private fun forget(webSocket: WebSocket) = synchronized(this@Backend) { sockets.values.remove(webSocket); Unit }
    }
}
