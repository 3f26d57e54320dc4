package ev.mana.comicello.android.data

import kotlinx.serialization.Serializable

/**
 * `{ "story": {...}, "panels": [ {...}, ... ] }` response body; the story field is required.
 */
@Serializable
data class ComicStoryDetailResponse(
    val story: ComicStory,
    val panels: List<ComicPanel> = emptyList(),
)
