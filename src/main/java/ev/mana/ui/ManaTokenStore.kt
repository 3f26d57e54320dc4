package ev.mana.ui

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Jetpack DataStore (`Preferences`) that persists the mana auth tokens on Android.
 */
private val Context.manaTokenDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "mana-auth-tokens",
)
