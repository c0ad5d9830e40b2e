package com.tellevo.apk.ui.components

/**
 * One of three states for a screen's content: loading, ready, or failed with a message
 * and an optional retry action.
 */
sealed interface ContentState {
    data object Loading : ContentState
    /**
     * onRetry stays null when the failure offers no retry action.
     */
    data class Error(val message: String, val onRetry: (() -> Unit)? = null) : ContentState
    data object Ready : ContentState
}
