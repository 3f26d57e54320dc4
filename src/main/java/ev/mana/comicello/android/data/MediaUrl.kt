/*
 * Builds full-size and thumbnail file URLs for a media id under one fixed base address.
 */
package ev.mana.comicello.android.data

object MediaUrl {
    const val BASE = "https://media.app.example"

    fun full(mediaId: String): String = "$BASE/api/v1/media/$mediaId/file"
    fun thumb(mediaId: String): String = "$BASE/api/v1/media/$mediaId/file/thumb"
}
