/*
 * Shows the signed-in user's comic stories as a list of tappable cards, passing the tapped story's
 * id to onOpenStory. The auth status from the app container is collected as Compose state, and its
 * signed-in flag keys an effect that loads stories through the container's client. The loaded list
 * and any error message live in remembered state that the effect writes and the layout reads. The
 * layout picks one view: a login hint, the error, a spinner, an empty message or the list.
 */
package ev.mana.comicello.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ev.mana.comicello.android.ComicelloApp
import ev.mana.comicello.android.data.ComicStory
import ev.mana.core.auth.AuthStatus
import kotlinx.coroutines.CancellationException

@Composable
fun StoriesScreen(onOpenStory: (String) -> Unit) {
    val context = LocalContext.current
    // The container is remembered, so the cast and lookup run once rather than on every
    // recomposition. The application context must be a ComicelloApp or the cast throws.
    val container = remember { (context.applicationContext as ComicelloApp).container }
    val auth = container.auth
    val client = container.client

    // collectAsState recomposes the screen whenever the status changes. Only the signed-in flag is
    // derived from it, so other status changes do not restart the load.
    val status by auth.status.collectAsState()
    val signedIn = status is AuthStatus.SignedIn

    var stories by remember { mutableStateOf<List<ComicStory>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on signedIn, the effect restarts whenever the flag flips, which cancels any running
    // load. Signing in again triggers a fresh fetch.
    LaunchedEffect(signedIn) {
        if (!signedIn) {
            // Resetting to null means the spinner shows during the next sign-in's load instead of
            // a stale list.
            stories = null
            return@LaunchedEffect
        }
        // A failure keeps any earlier list but sets error, and the error branch wins in the when
        // below. Success clears error, so a later successful load replaces the message.
        // Cancellation is rethrown, so a load cut short by signing out sets no error.
        runCatching { client.listStories() }
            .onSuccess { stories = it; error = null }
            .onFailure { if (it is CancellationException) throw it; error = it.message ?: "Laden fehlgeschlagen" }
    }

    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
    ) {
        Spacer(Modifier.height(12.dp))
        Text("Geschichten", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(8.dp))

        // Branch order matters: the sign-in check hides everything else, an error hides even a
        // loaded list, and a null list means still loading.
        when {
            !signedIn -> LoginHint("Melde dich unter Einstellungen an, um deine Geschichten zu sehen.")
            // The !! is needed because delegated state properties cannot be smart-cast after the
            // null check.
            error != null -> Text(error!!, color = MaterialTheme.colorScheme.error)
            stories == null -> Box(Modifier.fillMaxSize()) { CircularProgressIndicator(Modifier.align(Alignment.Center)) }
            stories!!.isEmpty() -> Text("Noch keine Geschichten.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keys let items keep their state when the list is replaced. LazyColumn rejects
                // duplicate keys, so story ids must be unique.
                items(stories!!, key = { it.id }) { s ->
                    Card(Modifier.fillMaxWidth().clickable { onOpenStory(s.id) }) {
                        Column(Modifier.padding(14.dp)) {
                            Text(
                                s.title,
                                style = MaterialTheme.typography.titleMedium,
                                maxLines = 2, overflow = TextOverflow.Ellipsis,
                            )
                            Spacer(Modifier.height(4.dp))
                            // With label "Manga" and description "Ein Abenteuer" this gives "Manga
                            // · Ein Abenteuer". A blank or null description drops out, leaving
                            // just "Manga".
                            val meta = listOfNotNull(s.style.label, s.description?.takeIf { it.isNotBlank() }).joinToString(" · ")
                            Text(
                                meta,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 2, overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
                // Trailing space below the last card
                item { Spacer(Modifier.height(16.dp)) }
            }
        }
    }
}
