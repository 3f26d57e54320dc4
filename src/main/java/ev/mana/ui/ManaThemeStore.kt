package ev.mana.ui

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import ev.mana.tokens.ManaThemeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Speichert die Mana-Aussehen-Auswahl (Modus und Variante) sowie die Menge
 * der erprobten Apps in einer eigenen DataStore-Datei (`mana-aussehen-<app>`).
 *
 * Die [ownApp] wird beim Laden immer in die `tried_apps`-Menge aufgenommen,
 * auch wenn sie dort noch nie gespeichert wurde.
 */
public class ManaThemeStore(
    context: Context,
    private val ownApp: String,
    public val signatureId: String,
    storeName: String = "mana-aussehen-$ownApp",
) {
    private val appContext = context.applicationContext

    /**
     * DataStore allows only one active instance per file in a process, so two stores with the same
     * storeName must not coexist.
     */
    private val store: DataStore<Preferences> = PreferenceDataStoreFactory.create(
        produceFile = { appContext.preferencesDataStoreFile(storeName) },
    )

    private val MODE = stringPreferencesKey("theme_mode")
    private val VARIANT = stringPreferencesKey("theme_variant")
    private val TRIED = stringPreferencesKey("tried_apps")

    /**
     * A missing value becomes an empty string, which valueOf rejects just like an unknown name, so
     * both yield SYSTEM.
     */
    public val themeMode: Flow<ManaThemeMode> = store.data
        .map { prefs ->
            runCatching { ManaThemeMode.valueOf(prefs[MODE].orEmpty()) }
                .getOrDefault(ManaThemeMode.SYSTEM)
        }

    /** Standard = [signatureId]. */
    public val themeVariant: Flow<String> = store.data
        .map { it[VARIANT] ?: signatureId }

    /**
     * The set is stored as one comma-joined string; blank pieces are dropped, so an empty stored
     * string gives an empty set.
     */
    public val triedApps: Flow<Set<String>> = store.data
        .map { prefs ->
            val stored = prefs[TRIED]?.split(",")?.filter { it.isNotBlank() }?.toSet().orEmpty()
            stored + ownApp // die eigene App gilt immer als erprobt
        }

    public suspend fun setThemeMode(mode: ManaThemeMode): Preferences =
        store.edit { it[MODE] = mode.name }

    public suspend fun setThemeVariant(id: String) {
        store.edit { it[VARIANT] = id }
    }

    /** Vereinigt [apps] (und [ownApp]) mit der gespeicherten Menge, statt sie zu ersetzen. */
    public suspend fun addTriedApps(apps: Collection<String>): Preferences = store.edit { prefs ->
        val current = prefs[TRIED]?.split(",")?.filter { it.isNotBlank() }?.toMutableSet()
            ?: mutableSetOf()
        // This merges rather than replaces: stored "a,b" plus ["b","c"] is written as "a,b,c".
        current.addAll(apps)
        // ownApp is also persisted on every write, not only added when reading.
        current.add(ownApp)
        prefs[TRIED] = current.joinToString(",")
    }

    /**
     * Meldet [ownApp] über `markVisited` beim [client] an; liefert das keine Apps
     * oder scheitert es, wird ersatzweise `fetchTriedApps` abgefragt. Fehler werden
     * verschluckt; gefundene Apps werden per [addTriedApps] übernommen.
     */
    public suspend fun syncThemePass(client: ThemePassClient) {
        // Failures from markVisited are swallowed, so a failure and an empty answer both lead to
        // the fetchTriedApps fallback.
        val entries = runCatching { client.markVisited(ownApp) }.getOrNull()
        val resolved = if (entries.isNullOrEmpty()) {
            runCatching { client.fetchTriedApps() }.getOrNull()
        } else {
            entries
        }
        // Nothing is written when both calls fail or return nothing, so the stored set is never
        // shrunk or touched here.
        if (resolved.isNullOrEmpty()) return // kein Server-Wissen zum Einspielen
        addTriedApps(resolved)
    }
}
