/*
 * Shows one story in detail. The screen loads the story and its panels by id and puts the title in
 * a top bar next to a back button. The panels are then listed as cards, sorted by panelIndex. Each
 * PanelCard draws the panel's image when it has a media id, followed by its caption and its
 * dialogue in quotes. Both the loaded data and the error are remembered per id, so opening a
 * different id starts again from the spinner and reloads.
 */
package ev.mana.comicello.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import ev.mana.comicello.android.ComicelloApp
import ev.mana.comicello.android.data.ComicPanel
import ev.mana.comicello.android.data.ComicStoryDetailResponse
import ev.mana.comicello.android.data.MediaUrl

/** One of the user's stories: its panels in order, each with image, caption and dialogue. */
@Composable
fun StoryDetailScreen(id: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val container = remember { (context.applicationContext as ComicelloApp).container }
    val client = container.client

    // Keyed on id: switching to another story resets detail to null, instead of showing the
    // previous story while the new one loads.
    var detail by remember(id) { mutableStateOf<ComicStoryDetailResponse?>(null) }
    var error by remember(id) { mutableStateOf<String?>(null) }

    // Reruns whenever id changes and is cancelled when the screen leaves composition. On success
    // it also clears any earlier error.
    LaunchedEffect(id) {
        // Any exception becomes the error text; an exception without a message falls back to
        // "Laden fehlgeschlagen".
        runCatching { client.storyDetail(id) }
            .onSuccess { detail = it; error = null }
            .onFailure { error = it.message ?: "Laden fehlgeschlagen" }
    }

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack, content = ComposableSingletonsStoryDetailScreen.backIcon)
            // The title is blank while loading or after an error, because orEmpty turns the
            // missing title into an empty string.
            Text(
                detail?.story?.title.orEmpty(),
                style = MaterialTheme.typography.titleLarge,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }

        // Copied into a local val so that the else branch can use it as non-null.
        val d = detail
        when {
            // The error branch comes first; otherwise a failed load would leave detail null and
            // keep the spinner showing.
            error != null -> Text(error!!, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp))
            d == null -> Box(Modifier.fillMaxSize()) { CircularProgressIndicator(Modifier.align(Alignment.Center)) }
            else -> LazyColumn(
                Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Panels are sorted on the client, so they appear in panelIndex order whatever
                // order the response lists them in. sortedBy is stable, so panels with equal
                // indices keep their response order. Each panel's id serves as its list key.
                items(d.panels.sortedBy { it.panelIndex }, key = { it.id }) { PanelCard(it) }
                // Adds one trailing item after the last panel.
                item(content = ComposableSingletonsStoryDetailScreen.bottomSpacer)
            }
        }
    }
}

@Composable
private fun PanelCard(panel: ComicPanel) {
    // The optional image sits above the text column at full card width. FillWidth scales it to
    // that width and lets the height follow the image's aspect ratio.
    Card(Modifier.fillMaxWidth()) {
        // Unrendered panels show only their text.
        panel.mediaId?.let { mediaId ->
            SubcomposeAsyncImage(
                model = MediaUrl.full(mediaId),
                contentDescription = panel.caption,
                modifier = Modifier.fillMaxWidth(),
                loading = ComposableSingletonsStoryDetailScreen.imageLoading,
                error = ComposableSingletonsStoryDetailScreen.imageError,
                contentScale = ContentScale.FillWidth,
            )
        }
        Column(Modifier.padding(14.dp)) {
            // A null or blank caption is skipped.
            panel.caption?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodyMedium)
            }
            // Dialogue gets a 4 dp gap, German quotation marks, italics and the muted colour. The
            // gap is added even when no caption is shown above it.
            panel.dialogue?.takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(4.dp))
                Text(
                    "„$it“",
                    style = MaterialTheme.typography.bodyMedium,
                    fontStyle = FontStyle.Italic,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
