/*
 * Draws a round, clickable account button that follows the auth state. It collects auth.status and
 * asks avatarStore for a thumbnail URL whenever the status changes. The thumbnail is shown cropped
 * to the circle, or a person icon appears when there is no URL. The button carries the
 * accessibility label "Konto", while the image and icon have none of their own, so it is announced
 * once.
 */
package ev.mana.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ev.mana.core.auth.AuthClient

/**
 * Round account button: the signed-in user's avatar thumbnail from [avatarStore], or a person
 * icon when signed out or without avatar.
 */
@Composable
fun ManaAccountAvatarButton(
    auth: AuthClient,
    avatarStore: ManaAvatarImageStore,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
) {
    // collectAsState recomposes on every status emission, and each new status restarts the effect
    // below.
    val status by auth.status.collectAsState()
    // Starts as null, so the icon shows until the first lookup finishes.
    var thumbUrl by remember { mutableStateOf<String?>(null) }
    // Re-resolved on every status change; thumbUrl() returns null when signed out.
    LaunchedEffect(status) { thumbUrl = avatarStore.thumbUrl() }

    // The clip comes before background and clickable, so both the fill and the touch area are
    // round.
    Box(
        modifier
            .size(size)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { contentDescription = "Konto" },
        contentAlignment = Alignment.Center,
    ) {
        val url = thumbUrl
        // Any non-null URL is handed straight to the image loader.
        if (url != null) {
            AsyncImage(
                model = url,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            // The icon is 60 % of the button size, for example 24 dp for the default 40 dp.
            Icon(
                Icons.Filled.Person,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.size(size * 0.6f),
            )
        }
    }
}
