/*
 * Groups handler lambdas, each defaulting to a no-op, so a caller supplies only the ones it needs
 * and the rest do nothing.
 */
package com.tellevo.apk.ui.shell

data class MainCallbacks(
    val onOpenGig: (String) -> Unit = {},
    val onOpenJob: (String) -> Unit = {},
    val onOpenChat: (String, String) -> Unit = { _, _ -> },
    val onOpenProfile: (String) -> Unit = {},
    val onOpenMarket: () -> Unit = {},
    val onOpenGigPublish: () -> Unit = {},
    val onOpenJobPublish: () -> Unit = {},
    val onOpenCall: (String) -> Unit = {},
)
