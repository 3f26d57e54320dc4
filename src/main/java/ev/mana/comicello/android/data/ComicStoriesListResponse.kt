/*
 * Serializable list of stories; if the stories field is missing, it decodes as an empty list.
 */
package ev.mana.comicello.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ComicStoriesListResponse(val stories: List<ComicStory> = emptyList())
