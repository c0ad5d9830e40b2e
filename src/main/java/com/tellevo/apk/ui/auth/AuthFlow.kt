/*
 * Renders one form for both signing in and signing up; the signUp flag decides which fields show
 * and which endpoint submit calls. The fields, the role, busy and error are held in
 * rememberSaveable state, so they survive a configuration change. submit first checks the fields
 * on the device, then launches the request in the composition's scope through repos.run, which
 * returns a Result. On success, the token and user are saved before onAuthed runs; on failure, the
 * mapped message is shown.
 */
package com.tellevo.apk.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.tellevo.apk.R
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.LoginBody
import com.tellevo.apk.core.network.SignupBody
import com.tellevo.apk.ui.components.SolidBtn
import com.tellevo.apk.ui.theme.Muted
import com.tellevo.apk.ui.theme.Rust
import kotlinx.coroutines.launch

/**
 * Sign in with email and password, or create an account as a client or a freelancer. The token and
 * user go to AuthStore, then [onAuthed] runs; a refusal or an empty field shows a message and the
 * form stays.
 */
@Composable
fun AuthFlow(onAuthed: () -> Unit) {
    // This scope is tied to the composable, so leaving the screen cancels a request that is still
    // running.
    val scope = rememberCoroutineScope()
    var signUp by rememberSaveable { mutableStateOf(false) }
    var name by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // Sent as SignupBody.role; only the two chips below change it, so it stays "client" or
    // "freelancer".
    var role by rememberSaveable { mutableStateOf("client") }
    // SolidBtn shows a spinner and turns itself off while this is true, so a second tap cannot
    // send a second request.
    var busy by rememberSaveable { mutableStateOf(false) }
    var error by rememberSaveable { mutableStateOf<String?>(null) }

    fun submit() {
        // Name is checked only when signing up. isBlank means a password made only of spaces
        // counts as empty.
        if (email.isBlank() || password.isBlank() || (signUp && name.isBlank())) {
            error = "Fill in every field"
            return
        }
        busy = true
        error = null
        scope.launch {
            val repos = ServiceLocator.repos
            repos.run {
                // Name and email are trimmed but the password is sent exactly as typed, so its
                // spaces stay part of it.
                if (signUp) repos.api.signup(SignupBody(name.trim(), email.trim(), password, role))
                else repos.api.login(LoginBody(email.trim(), password))
            }.onSuccess { ServiceLocator.auth.save(it.token, it.user); onAuthed() }
                .onFailure { error = repos.messageOf(it) }
            // Runs after the Result is handled on both paths; on success, onAuthed has already
            // been called by then.
            busy = false
        }
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.app_name), color = Rust, style = MaterialTheme.typography.displayLarge)
        Text(stringResource(R.string.tagline), color = Muted)
        Text(if (signUp) "Create your account" else "Sign in", style = MaterialTheme.typography.headlineSmall)
        if (signUp) OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Full name") }, singleLine = true)
        OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true)
        OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), label = { Text("Password") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation())
        // Role chips appear only in sign-up mode, because LoginBody carries no role.
        if (signUp) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(role == "client", { role = "client" }, { Text("I'm hiring") })
            FilterChip(role == "freelancer", { role = "freelancer" }, { Text("I'm a freelancer") })
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        SolidBtn(if (signUp) "Create account" else "Sign in", ::submit, Modifier.fillMaxWidth(), busy = busy)
        // Switching modes clears the error but keeps the typed email and password, so they carry
        // over between the two forms.
        TextButton(onClick = { signUp = !signUp; error = null }) {
            Text(if (signUp) "Have an account? Sign in" else "New to Erq? Create an account", color = Rust)
        }
    }
}
