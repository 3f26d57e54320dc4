package ev.mana.comicello.android.data

import kotlinx.serialization.Serializable

/**
 * `{ "characters": [ {...}, ... ] }` response body.
 */
@Serializable
data class MarketplaceCharactersResponse(
    val characters: List<MarketplaceCharacterSummary> = emptyList(),
)
