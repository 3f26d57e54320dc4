/*
 * Builds the app's root screen: it takes the dependency container from the application object,
 * then shows onboarding until a stored flag says it was seen, or else a scaffold with the
 * navigation host. The current back-stack route decides whether the bottom bar and account avatar
 * appear, so both show only on top-level destinations. Finishing onboarding writes the flag in a
 * coroutine, and the flow's new value recomposes into the main UI.
 */
package ev.mana.comicello.android.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ev.mana.comicello.android.ComicelloApp
import ev.mana.comicello.android.ui.screens.ComicelloOnboarding
import ev.mana.core.auth.AuthClient
import ev.mana.ui.ManaAccountAvatarButton
import ev.mana.ui.ManaNavHost
import kotlinx.coroutines.launch

/**
 * Root composable for Comicello.
 *
 * Provides:
 *   - NavigationBar for the top-level [Dest] routes
 *   - NavController + NavHost
 *   - Onboarding gate: shows [ComicelloOnboarding] if not yet seen
 *   - [ManaAccountAvatarButton] overlaid at the top-end of the content area
 */
@Composable
fun ComicelloRoot() {
    val nav = rememberNavController()
    val context = LocalContext.current
    // remember keeps the lookup from repeating on every recomposition; the cast throws if the
    // application class is not ComicelloApp.
    val container = remember { (context.applicationContext as ComicelloApp).container }
    // With initial = true the first frame shows the main UI, and onboarding takes over only once
    // the flow emits false.
    val onboardingSeen by container.onboarding.seen.collectAsState(initial = true)

    // ── Onboarding gate ──────────────────────────────────────────────────────
    if (!onboardingSeen) {
        // This scope is tied to the composition, so a pending markSeen launch is cancelled if
        // onboarding leaves the screen.
        val scope = rememberCoroutineScope()
        ComicelloOnboarding(onDone = {
            scope.launch { container.onboarding.markSeen() }
        })
        // Returning here skips the scaffold and nav graph entirely while onboarding is visible.
        return
    }

    val auth: AuthClient = container.auth
    val backStackEntry by nav.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    // For routes such as "settings" or "story/{id}" no Dest entry matches, so this is false and
    // the bar and avatar hide.
    val isTopLevel = Dest.entries.any { it.route == currentRoute }

    // ── Scaffold with bottom navigation bar ──────────────────────────────────
    Scaffold(
        bottomBar = {
            if (isTopLevel) {
                NavigationBar {
                    ComicelloNavigationBarItems(currentRoute = currentRoute, nav = nav)
                }
            }
        },
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart,
        ) {
            // ── Navigation host ───────────────────────────────────────────────
            ManaNavHost(
                navController = nav,
                startDestination = Dest.MARKET.route,
            ) {
                // These two routes reuse prebuilt composable lambdas instead of building one here.
                composable(Dest.MARKET.route, content = ComposableSingletons.marketplaceRoute)
                composable(Dest.CHARACTERS.route, content = ComposableSingletons.charactersRoute)
                composable(Dest.STORIES.route) { StoriesDestination(nav) }

                composable("settings") { SettingsDestination(nav) }
                composable("account-manage") { AccountManageDestination(nav) }
                composable("aussehen") {
                    AussehenDestination(
                        appearance = container.themeStore,
                        nav = nav,
                    )
                }
                composable("feedback") { FeedbackDestination(nav) }
                // AboutDestination(nav) yields a lambda that is invoked at once with the
                // AnimatedContentScope and the back-stack entry.
                composable("about") { AboutDestination(nav)(this, it) }
                // "{id}" makes that path segment a navigation argument held by the entry passed
                // in.
                composable("story/{id}") { StoryDetailDestination(nav)(this, it) }
            }

            // ── Account avatar overlay — top-end corner ───────────────────────
            // Shows on top-level routes only.
            if (isTopLevel) {
                // Placed after the nav host in the Box, so it draws above screen content; tapping
                // it opens the settings route.
                ManaAccountAvatarButton(
                    auth = auth,
                    avatarStore = container.avatarStore,
                    onClick = { nav.navigate("settings") },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 8.dp, end = 12.dp),
                    size = 44.dp,
                )
            }
        }
    }
}
