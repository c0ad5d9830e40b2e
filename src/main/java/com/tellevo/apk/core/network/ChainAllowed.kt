package com.tellevo.apk.core.network

/** Auth routes that are exempt from the check, matched by path suffix. */
internal object ChainAllowed {
    private val bypassPaths = listOf(
        "/auth/login",
        "/auth/signup",
        "/auth/kinde/sync",
        "/auth/supabase/sync",
        "/auth/forgot-password",
        "/auth/reset-password",
    )

    fun getBypassPaths(): List<String> = bypassPaths

    /**
     * Matching by suffix exempts these routes under any host or base-path prefix.
     */
    fun bypass(path: String): Boolean =
        bypassPaths.any { path.endsWith(it) }
}
