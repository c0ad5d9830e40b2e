/*
 * Decodes a JSON body holding a single order under the key "order", using a default OrderDto when
 * that key is missing.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class OrderResponse(
    val order: OrderDto = OrderDto(),
)
