/*
 * Each property is a composable lambda that takes the animation scope and back-stack entry a
 * navigation destination receives. Both arguments are ignored, and each lambda draws one fixed
 * screen.
 */
package ev.mana.comicello.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ev.mana.comicello.android.ui.screens.CharactersScreen
import ev.mana.comicello.android.ui.screens.MarketplaceScreen

// Route contents for the marketplace and characters destinations.
@Suppress("ktlint", "unused")
public object ComposableSingletons {
    /**
     * Because the back-stack entry is discarded, no route arguments reach MarketplaceScreen.
     */
    internal val marketplaceRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
        { _, _ -> MarketplaceScreen() }

    internal val charactersRoute: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
        { _, _ -> CharactersScreen() }
}
