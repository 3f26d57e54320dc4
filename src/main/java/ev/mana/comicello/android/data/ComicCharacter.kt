package ev.mana.comicello.android.data

import kotlinx.serialization.Serializable

/**
 * One of the signed-in user's own characters; coverVariantId is null until a cover was rendered.
 */
@Serializable
data class ComicCharacter(
    val id: String,
    val name: String,
    val style: ComicStyle = ComicStyle.COMIC,
    val description: String? = null,
    val coverVariantId: String? = null,
)
