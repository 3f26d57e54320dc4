/*
 * Checks the JSON body FeedbackClient posts and the error it raises on refusal, reading what
 * StubBackend recorded. StubBackend.reset runs before each test, so feedbackReceived holds only
 * that test's posts.
 */
package ev.mana.core.services

import ev.mana.core.net.manaHttpClient
import ev.mana.stubs.StubBackend
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric because ktor's logger reads android.os.Build, which the android-all jar on the
// test classpath can't load on a plain JVM.
@RunWith(RobolectricTestRunner::class)
class FeedbackClientTest {
    private val client = FeedbackClient(manaHttpClient(OkHttp.create()), null, "comicello", "1.0")

    @Before
    fun clean() = StubBackend.reset()

    @Test
    fun bodyTrimsDropsBlankOptionalsAndShapesImagesAndContext() {
        runBlocking {
            // Two submissions are sent in order and later destructured as first and second.
            client.submit(
                FeedbackSubmission(
                    kind = FeedbackKind.WUNSCH,
                    title = "  Mehr Farben  ",
                    description = "   ",
                    contactEmail = "  ",
                    guestName = " ",
                    images = listOf(FeedbackImage("image/jpeg", "AAEC")),
                ),
                mapOf("sdk" to "35"),
            )
            client.submit(FeedbackSubmission(title = "Zweites"))
        }
        val (first, second) = StubBackend.feedbackReceived()
        // The title is trimmed and the kind is sent as its lowercase wire name.
        assertEquals(JsonPrimitive("Mehr Farben"), first["title"])
        assertEquals(JsonPrimitive("wunsch"), first["kind"])
        // Optional fields made only of spaces are left out instead of being sent empty, while
        // "_hp" is sent as an empty string.
        for (k in listOf("description", "contactEmail", "guestName")) assertFalse(k, k in first)
        assertEquals(JsonPrimitive(""), first["_hp"])
        // Each image becomes an object with mime and b64 keys, and the context map is nested under
        // "context".
        val image = first["images"]!!.jsonArray.single().jsonObject
        assertEquals(JsonObject(mapOf("mime" to JsonPrimitive("image/jpeg"), "b64" to JsonPrimitive("AAEC"))), image)
        assertEquals(JsonObject(mapOf("sdk" to JsonPrimitive("35"))), first["context"])
        // Without images or a context, those keys are left out altogether.
        assertFalse("context" in second)
        assertFalse("images" in second)
    }

    @Test
    fun refusedPostThrowsWithStatus() {
        // StubBackend now answers feedback posts with 503, which submit raises as
        // ManaHttpException carrying that status.
        StubBackend.refuseFeedback(true)
        val e = assertThrows(ManaHttpException::class.java) {
            runBlocking { client.submit(FeedbackSubmission(title = "Hallo")) }
        }
        assertEquals(503, e.statusCode)
    }
}
