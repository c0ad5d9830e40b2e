/*
 * Holds one order record exchanged as snake_case JSON, mapping each key to a camelCase property
 * and nesting an optional delivery object.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing a key still decodes: absent strings become
 * empty, price becomes 0.0, status becomes pending, and the nullable fields stay null.
 */
@Serializable
data class OrderDto(
    val id: String = "",

    @SerialName("gig_id")
    val gigId: String = "",

    @SerialName("client_id")
    val clientId: String = "",

    @SerialName("freelancer_id")
    val freelancerId: String = "",

    val title: String = "",
    val description: String = "",
    val price: Double = 0.0,
    val requirements: String = "",

    val status: String = "pending",

    @SerialName("transaction_id")
    val transactionId: String? = null,

    @SerialName("created_at")
    val createdAt: String? = null,

    @SerialName("gig_title")
    val gigTitle: String = "",

    @SerialName("gig_category")
    val gigCategory: String = "",

    @SerialName("other_name")
    val otherName: String = "",

    @SerialName("other_picture")
    val otherPicture: String = "",

    val delivery: DeliveryDto? = null
)
