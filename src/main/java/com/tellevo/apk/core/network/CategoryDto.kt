/*
 * Category record decoded with kotlinx.serialization; defaults let missing JSON keys decode, and
 * sortOrder reads the "sort_order" key.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CategoryDto(val id: String = "", val name: String = "", val icon: String = "", val description: String = "", @SerialName("sort_order") val sortOrder: Int = 0, val active: Int = 1)
