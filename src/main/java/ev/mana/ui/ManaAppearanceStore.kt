/*
 * Saves the chosen theme mode as its enum name in a Preferences DataStore and reads it back as a
 * flow of modes. setMode writes the name, and mode parses it again. A missing name, or one that no
 * longer matches any entry, becomes SYSTEM instead of throwing.
 */
package ev.mana.ui

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import ev.mana.tokens.ManaThemeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Persistiert den Theme-Mode über DataStore-Preferences (überlebt App-Neustarts).
 *
 * ```
 * val mode by appearance.mode.collectAsState(initial = ManaThemeMode.SYSTEM)
 * ```
 */
class ManaAppearanceStore(
    private val context: Context,
    private val storeName: String = "mana-appearance",
    key: String = "theme_mode",
) {
    /**
     * This getter calls ManaPrefs every time it runs, while mode calls it only once, at
     * construction.
     */
    private val store: DataStore<Preferences> get() = ManaPrefs.store(context, storeName)
    private val modeKey = stringPreferencesKey(key)

    // Unbekannte oder fehlende Werte fallen auf SYSTEM zurück.
    val mode: Flow<ManaThemeMode> = store.data.map { prefs ->
        runCatching { ManaThemeMode.valueOf(prefs[modeKey] ?: "SYSTEM") }
            .getOrDefault(ManaThemeMode.SYSTEM)
    }

    suspend fun setMode(value: ManaThemeMode) {
        store.edit { it[modeKey] = value.name }
    }
}
