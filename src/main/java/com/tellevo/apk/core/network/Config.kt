/*
 * Holds the network endpoints; baseUrl and wsUrl start at the production values and can be
 * reassigned at runtime.
 */
package com.tellevo.apk.core.network

/** Runtime network configuration. */
object Config {
    const val PROD_API = "https://api-host.example/api"
    const val PROD_WS = "wss://api-host.example/socket.io/"

    const val DEFAULT_RANGE = "30d"

    @Volatile var baseUrl: String = PROD_API
    @Volatile var wsUrl: String = PROD_WS
}
