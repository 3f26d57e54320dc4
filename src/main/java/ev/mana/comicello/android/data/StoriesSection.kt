/*
 * Serializable pair of featured and recent story summary lists, each defaulting to empty.
 */
package ev.mana.comicello.android.data

import kotlinx.serialization.Serializable

@Serializable
data class StoriesSection(
    val featured: List<MarketplaceStorySummary> = emptyList(),
    val recent: List<MarketplaceStorySummary> = emptyList(),
)
