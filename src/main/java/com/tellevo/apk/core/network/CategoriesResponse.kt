/*
 * Wraps a list of categories for serialization.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * An absent list decodes as empty.
 */
@Serializable
data class CategoriesResponse(
    val categories: List<CategoryDto> = emptyList(),
)
