/*
 * Lists comic art styles that kotlinx.serialization reads and writes by their lowercase serial
 * names, each with a display label.
 */
package ev.mana.comicello.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ComicStyle {
    @SerialName("comic") COMIC,
    @SerialName("manga") MANGA,
    @SerialName("cartoon") CARTOON,
    @SerialName("graphic-novel") GRAPHIC_NOVEL,
    @SerialName("webtoon") WEBTOON;

    /**
     * Display text lives apart from the serial names, so labels can change without altering
     * serialized values.
     */
    val label: String
        get() = when (this) {
            COMIC -> "US Comic"
            MANGA -> "Manga"
            CARTOON -> "Cartoon"
            GRAPHIC_NOVEL -> "Graphic Novel"
            WEBTOON -> "Webtoon"
        }
}
