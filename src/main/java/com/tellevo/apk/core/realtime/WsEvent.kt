/*
 * ChatSocket publishes these on its events flow, building Message, Typing and Read from parsed
 * server frames.
 */
package com.tellevo.apk.core.realtime

import com.tellevo.apk.core.network.MessageDto

sealed interface WsEvent {
    data class Message(val message: MessageDto) : WsEvent
    data class Typing(val userId: String, val isTyping: Boolean) : WsEvent
    /**
     * userId holds the fromUser field of a messages:read-confirm frame.
     */
    data class Read(val userId: String) : WsEvent
    data class Error(val message: String) : WsEvent
}
