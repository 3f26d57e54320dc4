/*
 * Stores the access token, refresh token, email and guest id as strings in one Preferences
 * DataStore behind the TokenStore interface. Each getter reads the current snapshot once, and each
 * setter runs its own edit transaction.
 */
package ev.mana.comicello.android.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import ev.mana.core.auth.TokenStore
import kotlinx.coroutines.flow.first

/**
 * Declared at top level so the delegate gives one DataStore that every DataStoreTokenStore shares,
 * since DataStore allows only one active instance per file.
 */
private val Context.tokenDataStore by preferencesDataStore(name = "mana-auth-tokens")

class DataStoreTokenStore(private val context: Context) : TokenStore {
    private val ACCESS = stringPreferencesKey("access_token")
    private val REFRESH = stringPreferencesKey("refresh_token")
    private val EMAIL = stringPreferencesKey("email")
    private val GUEST = stringPreferencesKey("guest_id")

    // first() takes the latest snapshot and stops collecting, so each call is a one-shot read. A
    // key that is absent reads as null.
    private suspend fun get(key: Preferences.Key<String>): String? =
        context.tokenDataStore.data.first()[key]

    // A null value removes the key instead of storing it.
    private suspend fun set(
        key: Preferences.Key<String>,
        value: String?,
    ) {
        context.tokenDataStore.edit { prefs ->
            if (value == null) prefs.remove(key) else prefs[key] = value
        }
    }

    override suspend fun accessToken(): String? = get(ACCESS)
    override suspend fun refreshToken(): String? = get(REFRESH)
    override suspend fun email(): String? = get(EMAIL)
    override suspend fun guestId(): String? = get(GUEST)
    override suspend fun setAccessToken(value: String?) = set(ACCESS, value)
    override suspend fun setRefreshToken(value: String?) = set(REFRESH, value)
    override suspend fun setEmail(value: String?) = set(EMAIL, value)
    override suspend fun setGuestId(value: String?) = set(GUEST, value)

    // The guest id is kept.
    override suspend fun wipe() {
        // One edit removes all three keys in a single transaction, so a reader never sees the
        // tokens half-cleared.
        context.tokenDataStore.edit { prefs ->
            prefs.remove(ACCESS)
            prefs.remove(REFRESH)
            prefs.remove(EMAIL)
        }
    }
}
