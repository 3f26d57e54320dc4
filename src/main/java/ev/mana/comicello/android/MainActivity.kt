/*
 * Starts the Compose UI by reading the container that ComicelloApp created in its onCreate and
 * rendering ComicelloRoot inside ManaThemedApp, which gets the container's theme store.
 */
package ev.mana.comicello.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import ev.mana.comicello.android.ui.ComicelloRoot
import ev.mana.ui.ManaThemedApp

/** Launcher activity: the whole app in the chosen Mana theme. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = (application as ComicelloApp).container
        setContent { ManaThemedApp(container.themeStore) { ComicelloRoot() } }
    }
}
