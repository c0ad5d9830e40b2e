/*
 * Keeps two process-wide flags, marked @Volatile so a write on one thread is visible to reads on
 * other threads.
 */
package com.tellevo.apk.core.data

object AppRuntime {
    @Volatile var lastSync: Long = 0
    @Volatile var wsConnected: Boolean = false
}
