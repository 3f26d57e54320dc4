package ev.mana.comicello.android.data

import kotlinx.serialization.Serializable

/**
 * `{ "stories": { ... }, "characters": { ... } }` response body.
 */
@Serializable
data class MarketplaceExploreResponse(
    val stories: StoriesSection = StoriesSection(),
    val characters: CharactersSection = CharactersSection(),
)
