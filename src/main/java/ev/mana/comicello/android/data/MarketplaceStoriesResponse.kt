package ev.mana.comicello.android.data

import kotlinx.serialization.Serializable

/**
 * `{ "stories": [ {...}, ... ] }` response body.
 */
@Serializable
data class MarketplaceStoriesResponse(
    val stories: List<MarketplaceStorySummary> = emptyList(),
)
