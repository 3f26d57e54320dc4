/*
 * Serializable record of one numbered panel in a story, with optional text and media.
 */
package ev.mana.comicello.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ComicPanel(
    val id: String,
    val storyId: String,
    val panelIndex: Int,
    // null until the panel has been rendered
    val mediaId: String? = null,
    val caption: String? = null,
    val dialogue: String? = null,
    val prompt: String = "",
) {
    /**
     * Depends only on mediaId; caption, dialogue and prompt do not affect it.
     */
    val isRendered: Boolean get() = mediaId != null
}
