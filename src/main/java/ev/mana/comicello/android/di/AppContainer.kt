package ev.mana.comicello.android.di

import android.content.Context
import ev.mana.comicello.android.data.ComicelloClient
import ev.mana.core.auth.AuthClient
import ev.mana.core.net.manaHttpClient
import ev.mana.core.services.FeedbackClient
import ev.mana.tokens.ManaTheme
import ev.mana.ui.ManaAvatarImageStore
import ev.mana.ui.ManaOnboardingStore
import ev.mana.ui.ManaThemeStore
import ev.mana.ui.ManaTokenStore
import ev.mana.ui.ThemePassClient
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Manual dependency container holding the app's shared clients and stores.
 */
class AppContainer(context: Context) {
    /**
     * Application context avoids keeping a passed-in Activity alive for the container's lifetime.
     */
    private val appContext = context.applicationContext

    /**
     * One HttpClient is shared by every client below.
     */
    private val http: HttpClient = manaHttpClient(OkHttp.create())
    val auth: AuthClient = AuthClient(http, authUrl = AUTH_URL, tokenStore = ManaTokenStore(appContext))
    val client: ComicelloClient = ComicelloClient(apiBase = API_URL, http = http, auth = auth)
    val avatarStore: ManaAvatarImageStore = ManaAvatarImageStore(http, auth)
    /**
     * A failed version lookup yields a null version instead of failing construction.
     */
    val feedback: FeedbackClient = FeedbackClient(
        http,
        auth,
        "comicello",
        runCatching { appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName }.getOrNull(),
    )
    val onboarding: ManaOnboardingStore = ManaOnboardingStore(appContext, prefsName = "comicello-onboarding")

    // Theme selection; synced with the theme pass on startup.
    val themeStore: ManaThemeStore = ManaThemeStore(appContext, "comicello", ManaTheme.PANEL.id)
    val themePass: ThemePassClient = ThemePassClient(http, auth)

    /**
     * Must stay below themeStore and themePass, since initializers run top to bottom; the sync is
     * fire-and-forget, so construction returns before it finishes.
     */
    init {
        MainScope().launch { themeStore.syncThemePass(themePass) }
    }

    companion object {
        const val API_URL = "https://api.studio.example"
        const val AUTH_URL = "https://auth.studio.example"
    }
}
