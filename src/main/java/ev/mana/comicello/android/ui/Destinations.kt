/*
 * Route wrappers that turn each screen's callbacks into NavHostController calls. Forward actions
 * navigate to route strings such as "story/{id}", "account-manage", "aussehen", "feedback" and
 * "about". navigate throws when a route is not registered in the graph, so these strings must
 * match the graph's routes.
 */
package ev.mana.comicello.android.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ev.mana.comicello.android.ui.screens.AccountManageScreen
import ev.mana.comicello.android.ui.screens.FeedbackScreen
import ev.mana.comicello.android.ui.screens.SettingsScreen
import ev.mana.comicello.android.ui.screens.StoriesScreen
import ev.mana.ui.ManaAppearanceScreen
import ev.mana.ui.ManaThemeStore

// Thin route wrappers; back always pops the nav stack.

@Composable
fun StoriesDestination(nav: NavHostController) {
    // The lambda's argument is the story id, appended as the last path segment of the route.
    StoriesScreen(onOpenStory = { nav.navigate("story/$it") })
}

@Composable
fun SettingsDestination(nav: NavHostController) {
    SettingsScreen(
        onBack = { nav.popBackStack() },
        onManage = { nav.navigate("account-manage") },
        onTheme = { nav.navigate("aussehen") },
        onFeedback = { nav.navigate("feedback") },
        onAbout = { nav.navigate("about") },
    )
}

@Composable
fun AccountManageDestination(nav: NavHostController) {
    AccountManageScreen(onBack = { nav.popBackStack() })
}

@Composable
fun AussehenDestination(appearance: ManaThemeStore, nav: NavHostController) {
    ManaAppearanceScreen(store = appearance, onBack = { nav.popBackStack() })
}

@Composable
fun FeedbackDestination(nav: NavHostController) {
    FeedbackScreen(onBack = { nav.popBackStack() })
}
