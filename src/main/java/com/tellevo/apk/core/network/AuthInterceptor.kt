/*
 * Adds a bearer Authorization header and an X-Requested-With header to each request unless
 * ChainAllowed.bypass accepts its path. runBlocking reads the token synchronously on the OkHttp
 * calling thread.
 */
package com.tellevo.apk.core.network

import com.tellevo.apk.core.data.AuthStore
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(private val auth: AuthStore) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        val path = req.url.encodedPath
        if (ChainAllowed.bypass(path)) return chain.proceed(req)
        // Any failure while reading the token yields null. A null or blank token sends the request
        // with neither header.
        val token = try { runBlocking { auth.token() } } catch (e: Exception) { null }
        val newReq = if (!token.isNullOrBlank())
            req.newBuilder().header("Authorization", "Bearer $token")
                .header("X-Requested-With", "com.tellevo.apk")
                .build()
        else req
        return chain.proceed(newReq)
    }
}
