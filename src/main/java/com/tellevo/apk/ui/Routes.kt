/*
 * Route templates whose {…} placeholders match the builder functions below.
 */
package com.tellevo.apk.ui

import android.net.Uri

object Routes {
    const val AUTH = "auth"
    const val MAIN = "main"
    const val MARKET = "market"
    const val JOB_DETAIL = "job/{jobId}"
    const val GIG_DETAIL = "gig/{gigId}"
    const val JOB_PUBLISH = "job/publish"
    const val GIG_PUBLISH = "gig/publish"
    const val JOB_EDIT = "job/edit/{jobId}"
    const val GIG_EDIT = "gig/edit/{gigId}"
    const val CHAT = "chat/{userId}?name={name}"
    const val CALL = "call/{sessionId}"
    const val PROFILE = "profile/{username}"

    fun jobDetail(id: String) = "job/$id"
    fun gigDetail(id: String) = "gig/$id"
    /**
     * Only the name is URL-encoded; ids and usernames are inserted into the path as they are, so
     * any slash in them would change the route.
     */
    fun chat(userId: String, name: String = "") =
        "chat/$userId?name=${Uri.encode(name)}"
    fun call(sessionId: String) = "call/$sessionId"
    fun profile(username: String) = "profile/$username"
}
