package ev.mana.ui

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * "Has the first-run onboarding been completed" flag, persisted via the shared
 * [ManaPrefs] DataStore. Exposed as a cold [seen] flow so the host reads it reactively.
 *
 * [storeName] / [key] have defaults; a host with an existing onboarding flag can pass its own.
 */
class ManaOnboardingStore(
    private val context: Context,
    private val storeName: String = "mana-onboarding",
    key: String = "onboarding_seen",
) {
    /**
     * Boolean key named by the constructor argument, so a host passing its existing key name reads
     * and writes that same stored flag.
     */
    internal val seenKey = booleanPreferencesKey(key)
    private val store: DataStore<Preferences>
        get() = ManaPrefs.store(context, storeName)

    /**
     * A missing key reads as false, so a fresh install shows onboarding; the flow emits again
     * after markSeen writes true.
     */
    val seen: Flow<Boolean> = store.data.map { it[seenKey] ?: false }

    suspend fun markSeen() {
        store.edit { it[seenKey] = true }
    }
}
