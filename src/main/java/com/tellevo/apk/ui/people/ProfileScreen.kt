package com.tellevo.apk.ui.people

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Wallet
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.ui.admin.AdminScreen
import com.tellevo.apk.ui.misc.NotificationsScreen
import com.tellevo.apk.ui.misc.PackagesScreen
import com.tellevo.apk.ui.misc.SavedScreen
import com.tellevo.apk.ui.shell.MainCallbacks
import com.tellevo.apk.ui.theme.muted
import com.tellevo.apk.ui.theme.rust
import com.tellevo.apk.ui.wallet.WalletScreen
import kotlinx.coroutines.launch

/** Own profile: the public profile plus a menu row that opens
 *  Wallet / Saved / Alerts / Plans / Admin / Logout. The menu's sub-screens
 *  are switched internally. */
object ProfileScreen {
    /**
     * Held on the object, not in a composition, so the chosen sub-screen lasts for the whole
     * process and is still showing when this screen is next composed. Any value without a branch
     * below falls back to the profile.
     */
    private var tab by mutableStateOf("profile")
    private fun setTab(t: String) { tab = t }

    @Composable
    fun Self(cbs: MainCallbacks, modifier: Modifier = Modifier) {
        val user = ServiceLocator.auth.currentUser()
        val scope = rememberCoroutineScope()
        // Every sub-screen's back action returns to "profile", so menu screens never stack on each
        // other.
        when (tab) {
            "wallet" -> WalletScreen { setTab("profile") }
            "admin" -> AdminScreen { setTab("profile") }
            "saved" -> SavedScreen({ setTab("profile") }, cbs.onOpenGig)
            "packages" -> PackagesScreen { setTab("profile") }
            "notifications" -> NotificationsScreen { setTab("profile") }
            else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // With no signed-in user this asks for an empty username. Back is a no-op because
                // the own profile is the root of this screen.
                PublicProfile(user?.username ?: "", onBack = {}, onChat = cbs.onOpenChat)
                // Menu row in the top end corner over the profile.
                Surface(modifier = Modifier.align(Alignment.TopEnd)
                    .padding(top = 56.dp, end = 12.dp),
                    shape = MaterialTheme.shapes.small,
                    color = Color(0xE6FFFFFF)) {
                    Row(verticalAlignment = Alignment.Top,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
                        MenuIcon(Icons.Default.Wallet, "Wallet") { setTab("wallet") }
                        MenuIcon(Icons.Default.Bookmark, "Saved") { setTab("saved") }
                        MenuIcon(Icons.Default.Notifications, "Alerts") { setTab("notifications") }
                        MenuIcon(Icons.Default.WorkspacePremium, "Plans") { setTab("packages") }
                        // Shown only when isAdmin is true; a null user hides it.
                        if (user?.isAdmin == true) MenuIcon(Icons.Default.AdminPanelSettings, "Admin") { setTab("admin") }
                        MenuIcon(Icons.Default.Logout, "Logout") {
                            // The scope belongs to this composition, so leaving the screen cancels
                            // the job. The profile callback runs only after clear returns.
                            scope.launch { ServiceLocator.auth.clear(); cbs.onOpenProfile("") }
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun MenuIcon(icon: ImageVector, label: String, onClick: () -> Unit) {
        Column(modifier = Modifier.clickable(onClick = onClick).padding(horizontal = 6.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // The content description is null because the Text label below names the icon.
            Icon(icon, null, tint = rust)
            Text(label, color = muted, style = MaterialTheme.typography.labelSmall)
        }
    }

    /** Someone else's public profile. */
    @Composable
    fun User(username: String, onBack: () -> Unit, onChat: (String, String) -> Unit) =
        PublicProfile(username, onBack, onChat)
}
