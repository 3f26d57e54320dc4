/*
 * Renders the story detail route by reading the story id from the back-stack entry and making back
 * pop the nav stack.
 */
package ev.mana.comicello.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import ev.mana.comicello.android.ui.screens.StoryDetailScreen

class StoryDetailDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing arguments bundle or "id" key gives an empty string, so the screen never
        // receives null.
        val id = entry.arguments?.getString("id").orEmpty()
        StoryDetailScreen(id = id, onBack = { nav.popBackStack() })
    }
}
