/*
 * Wraps one deserialized review; when the review field is absent, ReviewDto() built from its own
 * defaults is used instead.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ReviewResponse(val review: ReviewDto = ReviewDto())
