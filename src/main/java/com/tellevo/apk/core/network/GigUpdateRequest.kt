package com.tellevo.apk.core.network

/**
 * Body of PUT gigs/{gigId}: the same fields as GigCreateRequest.
 */
typealias GigUpdateRequest = GigCreateRequest
