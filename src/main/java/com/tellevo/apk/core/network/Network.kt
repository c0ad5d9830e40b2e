package com.tellevo.apk.core.network

import android.app.Application
import com.tellevo.apk.core.data.AuthStore
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * The HTTP stack: OkHttp with AuthInterceptor, Retrofit on Config.baseUrl with JsonConfig.
 * Config.baseUrl has no trailing slash, and ApiService's relative paths need one, so it is added here.
 */
class Network(@Suppress("UNUSED_PARAMETER") app: Application, auth: AuthStore) {
    val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(AuthInterceptor(auth))
        .build()

    val api: ApiService = Retrofit.Builder()
        .baseUrl(Config.baseUrl.trimEnd('/') + "/")
        .client(client)
        .addConverterFactory(JsonConfig.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(ApiService::class.java)
}
