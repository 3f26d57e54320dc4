/*
 * Checks how manaJson decodes the marketplace and comic models. Unknown keys are ignored and
 * missing optional fields take their defaults. A missing required field or an unknown style value
 * makes decoding fail with SerializationException. The reified decode helper lets each call name
 * its target type.
 */
package ev.mana.comicello.android.data

import ev.mana.core.net.manaJson
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class DecodingTest {
    private inline fun <reified T> decode(json: String): T = manaJson.decodeFromString<T>(json)

    @Test
    fun optionalFieldsTakeDefaultsAndRequiredOnesOrUnknownStylesFail() {
        // "extra" is not a field of the model and is skipped; style, priceCredits and starCount
        // are absent and become COMIC, 0 and 0.
        val summary = decode<MarketplaceStorySummary>("""{"id":"a","slug":"a","title":"A","extra":1}""")
        assertEquals(ComicStyle.COMIC, summary.style)
        assertEquals(0, summary.priceCredits)
        assertEquals(0, summary.starCount)
        // The wire value "graphic-novel" maps to GRAPHIC_NOVEL.
        assertEquals(ComicStyle.GRAPHIC_NOVEL, decode<ComicStory>("""{"id":"s","title":"T","style":"graphic-novel"}""").style)
        assertEquals(ComicStyle.COMIC, decode<ComicCharacter>("""{"id":"c","name":"N"}""").style)

        val explore = decode<MarketplaceExploreResponse>("""{"stories":{"featured":[{"id":"a","slug":"a","title":"A"}]}}""")
        assertEquals(1, explore.stories.featured.size)
        assertTrue(explore.stories.recent.isEmpty())
        assertEquals(CharactersSection(), explore.characters)
        assertTrue(decode<ComicCharactersListResponse>("{}").characters.isEmpty())

        val detail = decode<ComicStoryDetailResponse>(
            """{"story":{"id":"s","title":"T"},"panels":[{"id":"p","storyId":"s","panelIndex":0},
               {"id":"q","storyId":"s","panelIndex":1,"mediaId":"m"}]}""")
        // The first panel has no mediaId and reads as not rendered, with an empty prompt; the
        // second has a mediaId and reads as rendered.
        assertFalse(detail.panels[0].isRendered)
        assertEquals("", detail.panels[0].prompt)
        assertTrue(detail.panels[1].isRendered)

        // "noir" is not a known style, so decoding fails rather than falling back to COMIC.
        assertThrows(SerializationException::class.java) { decode<ComicStory>("""{"id":"s","title":"T","style":"noir"}""") }
        // The story object is missing here; the next two cases lack the character's name and the
        // panel's panelIndex.
        assertThrows(SerializationException::class.java) { decode<ComicStoryDetailResponse>("""{"panels":[]}""") }
        assertThrows(SerializationException::class.java) { decode<ComicCharacterResponse>("""{"character":{"id":"c"}}""") }
        assertThrows(SerializationException::class.java) { decode<ComicPanel>("""{"id":"p","storyId":"s"}""") }
    }
}
