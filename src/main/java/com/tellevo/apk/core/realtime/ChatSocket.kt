package com.tellevo.apk.core.realtime

import com.tellevo.apk.core.data.AuthStore
import com.tellevo.apk.core.network.Config
import com.tellevo.apk.core.network.MessageDto
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.logging.HttpLoggingInterceptor

/** Chat WebSocket client; incoming messages, read receipts and typing updates are published on [events]. */
class ChatSocket(private val auth: AuthStore) {
    private val json = Json { ignoreUnknownKeys = true }
    private val client = OkHttpClient.Builder()
        .pingInterval(20, TimeUnit.SECONDS)
        .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
        .build()

    /**
     * No replay, so late collectors miss earlier events; when the 64-slot buffer is full, tryEmit
     * drops the event.
     */
    private val _events = MutableSharedFlow<WsEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<WsEvent> = _events.asSharedFlow()

    private var socket: WebSocket? = null

    fun connect() {
        if (socket != null) return
        val req = Request.Builder().url(Config.wsUrl).build()
        socket = client.newWebSocket(req, listener())
        register()
    }

    fun disconnect() {
        socket?.close(1000, "bye")
        socket = null
    }

    fun register() {
        val userId = auth.currentUser()?.id ?: return
        send(mapOf("type" to "register", "userId" to userId))
    }

    fun sendChat(receiverId: String, message: String, jobId: String? = null) {
        val payload = mapOf("type" to "message:send", "receiverId" to receiverId, "message" to message) +
            listOfNotNull(jobId?.let { "jobId" to it })
        send(payload)
    }

    fun typing(receiverId: String, typing: Boolean) {
        val type = if (typing) "typing:start" else "typing:stop"
        send(mapOf("type" to type, "receiverId" to receiverId))
    }

    fun markRead(otherUserId: String) {
        send(mapOf("type" to "messages:read", "otherUserId" to otherUserId))
    }

    private fun send(payload: Map<String, String>) {
        // A socket that dropped is reopened first, so the frame follows the register frame.
        val s = socket ?: run { connect(); socket } ?: return
        // Every value goes out as a JSON string, e.g. {"type":"typing:start","receiverId":"42"}.
        val obj = JsonObject(payload.mapValues { JsonPrimitive(it.value) })
        val text = json.encodeToString(JsonObject.serializer(), obj)
        // A failed send means the socket is no longer usable; reopen it
        if (!s.send(text)) connectAndRetry()
    }

    private fun connectAndRetry() {
        // Clearing the socket first is required, because connect returns early while one is set.
        disconnect()
        connect()
    }

    private fun listener() = object : WebSocketListener() {
        // Registering is not done here: connect() queues the register frame ahead of any other, and
        // OkHttp writes queued frames as soon as the socket opens, so each reconnect registers first.
        override fun onOpen(webSocket: WebSocket, response: Response) {}
        // A socket the server closes or the network drops is forgotten, so connect() opens a new one.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { if (socket === webSocket) socket = null }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { if (socket === webSocket) socket = null }
        override fun onMessage(webSocket: WebSocket, text: String) {
            // Frames that are not a JSON object, or have an unknown type, are ignored.
            val obj = runCatching { json.parseToJsonElement(text).jsonObject }.getOrNull() ?: return
            when (obj["type"]?.jsonPrimitive?.content) {
                "message:sent" -> {
                    val msg = runCatching {
                        // getValue throws when "message" is absent; runCatching turns that into a
                        // dropped frame.
                        json.decodeFromJsonElement(MessageDto.serializer(), obj.getValue("message"))
                    }.getOrNull() ?: return
                    _events.tryEmit(WsEvent.Message(msg))
                }
                "messages:read-confirm" -> {
                    val from = obj["data"]?.jsonObject?.get("fromUser")?.jsonPrimitive?.content ?: return
                    _events.tryEmit(WsEvent.Read(from))
                }
                "typing:update" -> {
                    val data = obj["data"]?.jsonObject ?: return
                    val userId = data["userId"]?.jsonPrimitive?.content ?: return
                    // Only a value whose content is "true" (string or boolean) counts as typing;
                    // anything else or absent means false.
                    val isTyping = data["isTyping"]?.jsonPrimitive?.content == "true"
                    _events.tryEmit(WsEvent.Typing(userId, isTyping))
                }
            }
        }
    }
}
