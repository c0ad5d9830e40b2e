/*
 * Holds the app's version string as a compile-time constant.
 */
package com.tellevo.apk.core

object BuildInfo {
    const val VERSION = "1.0.0"
}
