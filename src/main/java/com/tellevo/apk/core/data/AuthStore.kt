/*
 * Stores the session token, the user as JSON and a push token in a Preferences DataStore, and
 * mirrors the user in a StateFlow. The flow is seeded from disk when the store is built, then set
 * after each user write or clear finishes.
 */
package com.tellevo.apk.core.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.tellevo.apk.core.network.UserDto
import com.tellevo.apk.core.network.JsonConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The delegate gives one DataStore per process for the file "auth"; the library rejects a second
 * instance on the same file.
 */
private val Context.dataStore by preferencesDataStore(name = "auth")

/** Auth/session storage backed by Preferences DataStore. */
class AuthStore(private val context: Context) {
    private val keyToken = stringPreferencesKey("token")
    private val keyUser = stringPreferencesKey("user_json")
    private val keyFcm = stringPreferencesKey("push_token")

    private val _user = MutableStateFlow<UserDto?>(null)
    val user: StateFlow<UserDto?> = _user

    init {
        // Seed synchronously from the cached user so currentUser() is valid right away.
        _user.value = runBlocking { readCachedUser() }
    }

    // Returns null both when no user was saved and when the stored JSON fails to decode, so a
    // corrupt entry reads as logged out.
    private suspend fun readCachedUser(): UserDto? {
        val prefs = context.dataStore.data.first()
        val raw = prefs[keyUser] ?: return null
        return try {
            JsonConfig.decodeFromString<UserDto>(raw)
        } catch (e: Exception) {
            null
        }
    }

    // Reads the stored value again on every call instead of caching it, and returns null when no
    // token is saved.
    suspend fun token(): String? = context.dataStore.data.first()[keyToken]

    fun currentUser(): UserDto? = _user.value

    suspend fun save(token: String, user: UserDto) {
        // Token and user are written in one edit, so they are saved together or not at all.
        context.dataStore.edit {
            it[keyToken] = token
            it[keyUser] = JsonConfig.encodeToString(UserDto.serializer(), user)
        }
        _user.value = user
    }

    suspend fun updateUser(user: UserDto) {
        // Replaces only the user JSON and leaves the token unchanged.
        context.dataStore.edit { it[keyUser] = JsonConfig.encodeToString(UserDto.serializer(), user) }
        _user.value = user
    }

    suspend fun savePushToken(token: String) {
        context.dataStore.edit { it[keyFcm] = token }
    }

    suspend fun clear() {
        // Removes every key, including the push token.
        context.dataStore.edit { it.clear() }
        _user.value = null
    }
}
