package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * A reply without a packages key decodes to an empty list.
 */
@Serializable
data class PackagesResponse(val packages: List<PackageDto> = emptyList())
