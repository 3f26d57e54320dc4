/*
 * Serializable response body that holds one ComicCharacter under its character field.
 */
package ev.mana.comicello.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ComicCharacterResponse(
    val character: ComicCharacter,
)
