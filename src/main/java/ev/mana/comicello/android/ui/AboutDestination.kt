package ev.mana.comicello.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import ev.mana.comicello.android.ui.screens.AboutScreen

/** Thin route wrapper for the About screen; back pops the nav stack. */
class AboutDestination(private val nav: NavHostController) {
    /**
     * The scope and entry parameters go unused; only the controller is needed to pop back.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        AboutScreen(onBack = { nav.popBackStack() })
    }
}
