package ev.mana.ui

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile

/**
 * One Preferences DataStore per file name for the whole process; DataStore allows only one active
 * instance per file.
 */
internal object ManaPrefs {
    /**
     * Guarded by synchronizing on the map itself, so any thread may call store.
     */
    private val stores = mutableMapOf<String, DataStore<Preferences>>()

    fun store(context: Context, name: String): DataStore<Preferences> = synchronized(stores) {
        // getOrPut runs inside the lock, so concurrent callers for one name get the same instance.
        // applicationContext means the cached store never holds an activity.
        stores.getOrPut(name) {
            PreferenceDataStoreFactory.create(
                produceFile = { context.applicationContext.preferencesDataStoreFile(name) },
            )
        }
    }
}
