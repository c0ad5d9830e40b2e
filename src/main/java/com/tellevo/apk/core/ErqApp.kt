package com.tellevo.apk.core

import android.app.Application

/** App-wide singletons backed by a plain service locator. */
class ErqApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Runs before any activity or service is created, so the locator is filled first.
        ServiceLocator.init(this)
    }
}
