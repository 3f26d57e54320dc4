package ev.mana.comicello.android.data

import kotlinx.serialization.Serializable

/**
 * One of the signed-in user's own stories.
 */
@Serializable
data class ComicStory(
    val id: String,
    val title: String,
    val style: ComicStyle = ComicStyle.COMIC,
    val description: String? = null,
    val createdAt: String? = null,
)
