/*
 * Serializable response body holding a list of ComicCharacter values; if the characters field is
 * absent, it decodes to an empty list.
 */
package ev.mana.comicello.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ComicCharactersListResponse(
    val characters: List<ComicCharacter> = emptyList(),
)
