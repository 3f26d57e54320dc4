/*
 * Holds constant composable content as object-level lambdas, so each is created once and shared;
 * the two image lambdas match Coil's subcompose loading and error slot types and ignore the
 * painter state they receive.
 */
package ev.mana.comicello.android.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

internal object ComposableSingletonsStoryDetailScreen {
    /**
     * The string is the icon's content description for accessibility services.
     */
    internal val backIcon: @Composable () -> Unit =
        { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Zurück") }

    /**
     * The receiver lets it be passed straight as a lazy list item's content.
     */
    internal val bottomSpacer: @Composable LazyItemScope.() -> Unit =
        { Spacer(Modifier.height(32.dp)) }

    internal val imageLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        { _ -> CircularProgressIndicator() }

    /**
     * Shows the same headline-styled glyph for every error.
     */
    internal val imageError: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
        { _ -> Text("\uD83D\uDDBC\uFE0F", style = MaterialTheme.typography.headlineLarge) }
}
