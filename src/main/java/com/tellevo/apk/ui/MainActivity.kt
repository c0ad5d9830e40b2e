/*
 * Reads ServiceLocator.auth and then sets ErqRoot as the whole Compose content.
 */
package com.tellevo.apk.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.tellevo.apk.core.ServiceLocator

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ServiceLocator.auth // init
        setContent { ErqRoot() }
    }
}
