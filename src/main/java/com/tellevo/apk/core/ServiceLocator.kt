/*
 * Builds the app's shared services once from the Application, passing the auth store into the
 * network, repositories and chat socket. Each field can be assigned only by init.
 */
package com.tellevo.apk.core

import android.app.Application
import com.tellevo.apk.core.data.AuthStore
import com.tellevo.apk.core.data.Repos
import com.tellevo.apk.core.network.Network
import com.tellevo.apk.core.realtime.ChatSocket

object ServiceLocator {
    lateinit var app: Application
        private set
    lateinit var auth: AuthStore
        private set
    lateinit var network: Network
        private set
    lateinit var repos: Repos
        private set
    lateinit var chat: ChatSocket
        private set

    /**
     * Order matters because Repos needs network.api, so the network must be built first. Reading
     * any field before init runs throws.
     */
    fun init(app: Application) {
        this.app = app
        auth = AuthStore(app)
        network = Network(app, auth)
        repos = Repos(network.api, auth)
        chat = ChatSocket(auth)
    }
}
