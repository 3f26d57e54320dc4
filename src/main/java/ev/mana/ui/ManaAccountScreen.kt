/*
 * Shows an account screen whose header and optional Profil section follow the auth client's
 * status, with the caller's settings sections below. The status is collected as Compose state, so
 * a sign-in or sign-out recomposes the header text and shows or hides the Profil section. Only the
 * header and Profil section depend on the status; the content slot is composed either way.
 */
package ev.mana.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ev.mana.core.auth.AuthClient
import ev.mana.core.auth.AuthStatus

/**
 * Full-screen account/settings base: a top bar + scrollable column whose first item is the
 * account header (avatar + identity + "Konto verwalten" → [onManage]), followed by a "Profil"
 * section for signed-in users (opens the profile page in the hub), then the **settings content
 * via the [content] slot** — each app composes its own settings sections inside the slot.
 */
@Composable
fun ManaAccountScreen(
    auth: AuthClient,
    avatarStore: ManaAvatarImageStore,
    onBack: () -> Unit,
    onManage: () -> Unit,
    title: String = "Konto",
    signedOutTitle: String = "Nicht angemeldet",
    signedOutSubtitle: String = "Tippen zum Anmelden",
    manageLabel: String = "Konto verwalten",
    /** The per-app settings body. */
    content: @Composable ColumnScope.() -> Unit,
) {
    // The no-argument collectAsState needs auth.status to be a StateFlow, so the first frame
    // already has a current status, and each new value triggers recomposition.
    val status by auth.status.collectAsState()
    val signedIn = status is AuthStatus.SignedIn
    val email = (status as? AuthStatus.SignedIn)?.email
    // The context is read here during composition because the click lambda for the profile link
    // runs later, outside composition, and cannot read LocalContext itself.
    val context = LocalContext.current

    Column(Modifier.fillMaxSize()) {
        ManaTopBar(title = title, onBack = onBack)
        // Only this inner column scrolls, so the top bar stays fixed while the header, Profil
        // section and app content scroll together.
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        ) {
            Spacer(Modifier.height(8.dp))
            // Account header — avatar + identity → manage (the whole row is the tap target).
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onManage)
                    .padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The avatar button is also given onManage, so tapping the picture or the rest of
                // the row both lead to the manage callback.
                ManaAccountAvatarButton(auth, avatarStore, onManage, size = 64.dp)
                // The weight takes the remaining width, which keeps the arrow icon pinned to the
                // end of the row.
                Column(Modifier.weight(1f)) {
                    // For example, signed in with a null email shows "Angemeldet", and signed out
                    // shows signedOutTitle.
                    Text(
                        text = if (signedIn) email ?: "Angemeldet" else signedOutTitle,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        text = if (signedIn) manageLabel else signedOutSubtitle,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The arrow has no content description because the whole row carries the click.
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // Profil section — only for signed-in users; opens the profile page in the hub.
            if (signedIn) {
                Spacer(Modifier.height(8.dp))
                ManaSettingsSection(icon = Icons.Filled.Person, title = "Profil") {
                    // The tap launches an ACTION_VIEW intent for the hub profile link.
                    ManaSettingsNavRow(
                        icon = Icons.Filled.Person,
                        title = "Profilbild ändern",
                        sub = "Foto oder Baukasten im mana-Hub",
                        onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://hub.example/profil"))) },
                    )
                }
                // When signed out this gap is skipped, so the app content follows the header
                // directly.
                Spacer(Modifier.height(24.dp))
            }

            // The slot runs in the scrolling column's ColumnScope, so app sections stack
            // vertically and scroll with the header.
            content()
            Spacer(Modifier.height(28.dp))
        }
    }
}
