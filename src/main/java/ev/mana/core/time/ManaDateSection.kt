package ev.mana.core.time

/**
 * Keys start with a digit prefix, so text order follows section recency.
 */
data class ManaDateSection<T>(
    /** Stabiler Sortier-/Identitäts-Schlüssel ("0-heute", "4-2026-05", …). */
    val key: String,
    /** Anzeige-Titel ("Heute", "Gestern", "Diese Woche", "Diesen Monat", "Mai 2026"). */
    val label: String,
    val items: List<T>,
)
