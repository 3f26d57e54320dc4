/*
 * Featured and recent marketplace characters; either list becomes empty when the JSON leaves it
 * out.
 */
package ev.mana.comicello.android.data

import kotlinx.serialization.Serializable

@Serializable
data class CharactersSection(
    val featured: List<MarketplaceCharacterSummary> = emptyList(),
    val recent: List<MarketplaceCharacterSummary> = emptyList(),
)
