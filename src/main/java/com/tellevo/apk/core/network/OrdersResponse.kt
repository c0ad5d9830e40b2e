/*
 * Decodes a JSON body listing orders under the key "orders"; a missing key yields an empty list.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class OrdersResponse(
    val orders: List<OrderDto> = emptyList(),
)
