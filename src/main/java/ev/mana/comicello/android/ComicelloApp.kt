package ev.mana.comicello.android

import android.app.Application
import ev.mana.comicello.android.di.AppContainer
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** Holds the [AppContainer] for every screen (`context.applicationContext as ComicelloApp`). */
class ComicelloApp : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // Set here because Application.onCreate runs before any activity, so screens can read the
        // container without a null check.
        container = AppContainer(this)
        // Restores the stored session, so a signed-in user stays signed in after a restart.
        MainScope().launch { container.auth.bootstrap() }
    }
}
