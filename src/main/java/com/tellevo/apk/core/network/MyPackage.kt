/*
 * Wraps an optional PackageDto; package_ stays null when its key is missing from the input.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class MyPackage(val package_: PackageDto? = null)
