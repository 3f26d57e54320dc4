/*
 * Shows the signed-in user's comic characters in a two-column grid and loads them from the app
 * container's API client whenever the auth status turns signed in. CharactersScreen takes the auth
 * and client objects from the application, collects the auth status as Compose state, and keeps
 * the loaded list and an error message in remembered state. A LaunchedEffect keyed on the
 * signed-in flag fills that state. The body then picks one branch in a fixed order: sign-in hint,
 * error, spinner, empty notice, or a grid of CharacterCard items.
 */
package ev.mana.comicello.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import ev.mana.comicello.android.ComicelloApp
import ev.mana.comicello.android.data.ComicCharacter
import ev.mana.comicello.android.data.MediaUrl
import ev.mana.core.auth.AuthStatus
import kotlinx.coroutines.CancellationException

@Composable
fun CharactersScreen() {
    val context = LocalContext.current
    // Remembered so the container lookup runs once per composition instance; the cast requires the
    // application class to be ComicelloApp, otherwise it throws ClassCastException.
    val container = remember { (context.applicationContext as ComicelloApp).container }
    val auth = container.auth
    val apiClient = container.client
    val authState by auth.status.collectAsState()

    // Null means not loaded yet or signed out and shows the spinner, while an empty list means
    // loaded with no characters and shows the empty notice.
    var characters by remember { mutableStateOf<List<ComicCharacter>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    val signedIn = authState is AuthStatus.SignedIn

    // Keyed on the Boolean rather than authState, so a change from one SignedIn value to another
    // does not reload; only a flip between signed in and signed out restarts the effect.
    LaunchedEffect(signedIn) {
        if (!signedIn) {
            // Clearing the list makes the next sign-in show the spinner instead of the previous
            // list, but error is left as it is, so an earlier message stays visible until a load
            // succeeds.
            characters = null
            return@LaunchedEffect
        }
        // Cancellation is rethrown when the effect restarts mid-request, so a cancelled load sets
        // no error message. A failure keeps any earlier list but the error branch hides it.
        runCatching { apiClient.listCharacters() }
            .onSuccess { characters = it; error = null }
            .onFailure { if (it is CancellationException) throw it; error = it.message ?: "Laden fehlgeschlagen" }
    }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Spacer(modifier = Modifier.height(12.dp))
        Text("Charaktere", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary)
        Spacer(modifier = Modifier.height(8.dp))

        // Branch order matters: error is tested before characters, so a failure hides any earlier
        // list, and the null check comes before both characters!! uses, so they cannot throw.
        when {
            !signedIn -> LoginHint("Melde dich unter Einstellungen an, um deine eigenen Charaktere zu sehen.")

            // The !! is needed because a delegated var is not smart-cast after the null check
            // above.
            error != null -> Text(error!!, color = MaterialTheme.colorScheme.error)

            characters == null -> Box(modifier = Modifier.fillMaxSize()) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }

            characters!!.isEmpty() -> Text(
                "Noch keine Charaktere. In der App (iOS/Web) baust du aus einem Foto deinen wiederverwendbaren Charakter.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )

            else -> {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keying by id keeps item positions and state stable when the list is
                    // replaced; the lazy grid throws if two characters share an id.
                    items(characters!!, key = { it.id }) {
                        CharacterCard(it)
                    }
                }
            }
        }
    }
}

@Composable
private fun CharacterCard(character: ComicCharacter) {
    Card {
        Column {
            // A square box clipped to the card's top corners, whose surfaceVariant background
            // fills the space behind the placeholder and while the image loads.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center
            ) {
                val coverVariantId = character.coverVariantId
                if (coverVariantId != null) {
                    // Requests the thumbnail URL built from the cover variant id, shows a spinner
                    // while it loads, and falls back to the same placeholder text used when there
                    // is no cover.
                    SubcomposeAsyncImage(
                        model = MediaUrl.thumb(coverVariantId),
                        contentDescription = character.name,
                        modifier = Modifier.fillMaxSize(),
                        loading = { CircularProgressIndicator() },
                        error = { Text("\uD83E\uDDB8") },
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // With no cover id, no image request is made and only the placeholder text is
                    // drawn.
                    Text("\uD83E\uDDB8", style = MaterialTheme.typography.headlineMedium)
                }
            }
            Column(modifier = Modifier.padding(10.dp)) {
                // Limited to one ellipsized line so a long name cannot make one card taller than
                // its neighbour in the row.
                Text(
                    character.name,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    character.style.label,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/** Shown while not signed in. */
@Composable
fun LoginHint(text: String) {
    // The top padding keeps the hint apart from the heading above it.
    Text(
        text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier.padding(top = 24.dp)
    )
}
