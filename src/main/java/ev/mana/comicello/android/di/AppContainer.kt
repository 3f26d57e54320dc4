/*
 * Builds the app's shared network clients and local stores in one place. One HttpClient backs
 * every network client, and the AuthClient, which keeps tokens in a DataStore token store, is
 * handed to the API, avatar, account, feedback and theme pass clients. Construction ends by
 * starting a theme pass sync.
 */
package ev.mana.comicello.android.di

import android.content.Context
import ev.mana.comicello.android.data.ComicelloClient
import ev.mana.comicello.android.data.DataStoreTokenStore
import ev.mana.core.auth.AuthClient
import ev.mana.core.net.AuthenticatedApi
import ev.mana.core.net.manaHttpClient
import ev.mana.core.services.AccountClient
import ev.mana.core.services.FeedbackClient
import ev.mana.tokens.ManaTheme
import ev.mana.ui.ManaAvatarImageStore
import ev.mana.ui.ManaOnboardingStore
import ev.mana.ui.ManaThemeStore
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
     * The application context keeps stores from holding an Activity context beyond its lifetime.
     */
    private val appContext = context.applicationContext

    private val http: HttpClient = manaHttpClient(OkHttp.create())
    /**
     * Property initializers run top to bottom, so http must come before auth and auth before every
     * client that takes it.
     */
    val auth: AuthClient = AuthClient(http, authBaseUrl = AUTH_URL, tokens = DataStoreTokenStore(appContext))
    val client: ComicelloClient = ComicelloClient(apiBaseUrl = API_URL, http = http, auth = auth)
    val avatarStore: ManaAvatarImageStore = ManaAvatarImageStore(http, auth)
    val account: AccountClient = AccountClient(AuthenticatedApi(http, auth), AUTH_URL)
    val feedback: FeedbackClient = FeedbackClient(
        http,
        auth,
        "comicello",
        runCatching { appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName }.getOrNull(),
    )
    val onboarding: ManaOnboardingStore = ManaOnboardingStore(appContext, storeName = "comicello-onboarding")

    // Theme selection; synced with the theme pass on startup.
    val themeStore: ManaThemeStore = ManaThemeStore(appContext, "comicello", ManaTheme.PANEL.id)
    val themePass: ThemePassClient = ThemePassClient(http, auth)

    init {
        // The sync runs in a coroutine after construction returns, so the store may briefly report
        // the PANEL default.
        MainScope().launch { themeStore.syncThemePass(themePass) }
    }

    companion object {
        const val API_URL = "https://api.studio.example"
        const val AUTH_URL = "https://auth.studio.example"
    }
}
