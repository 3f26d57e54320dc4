package ev.mana.comicello.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

/** One [NavigationBarItem] per [Dest]; switching tabs keeps a single copy of each tab on the stack. */
@Composable
fun RowScope.ComicelloNavigationBarItems(currentRoute: String?, nav: NavHostController) {
    // Tabs appear in Dest's declaration order. A tab is selected only when its route string equals
    // currentRoute, so any route outside Dest leaves no tab selected.
    Dest.entries.forEach { dest ->
        NavigationBarItem(
            selected = dest.route == currentRoute,
            onClick = {
                nav.navigate(dest.route) {
                    // Pops back to the start tab so tabs don't stack up; each tab's state is
                    // saved and restored on return.
                    popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                    // Tapping the tab that is already shown does not push a second copy of it.
                    launchSingleTop = true
                    restoreState = true
                }
            },
            icon = { Icon(dest.icon, contentDescription = dest.label) },
            label = { Text(dest.label) },
        )
    }
}
