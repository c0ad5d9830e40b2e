/*
 * Serializable upload result; absent fields decode to empty strings or zero size.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class UploadResponse(
    val url: String = "",
    val name: String = "",
    val size: Long = 0,
    val mimetype: String = ""
)
