/*
 * Places a full-screen Surface in the theme's background colour inside ErqTheme, so every screen
 * under AppNav inherits Erq's colours and type.
 */
package com.tellevo.apk.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.tellevo.apk.ui.theme.ErqTheme

/** The whole app: Erq's theme around the navigation graph. */
@Composable
fun ErqRoot() {
    ErqTheme {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) { AppNav() }
    }
}
