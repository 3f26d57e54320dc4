package ev.mana.core.services

import ev.mana.core.auth.AuthClient
import ev.mana.core.net.manaJson
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.content.TextContent
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Posts in-app feedback to the feedback backend.
 *
 * - **POST only.** There is no list/delete on this endpoint.
 * - **Auth is optional, read defensively.** When [auth] is present its access token is
 *   sent as a Bearer; signed-out submissions go out without one. A token fetch failure
 *   never blocks the request; whatever `freshAccessToken()` hands back is sent as is.
 * - **Honeypot always present.** `_hp` is always sent empty.
 */
class FeedbackClient internal constructor(
    private val http: HttpClient,
    private val auth: AuthClient?,
    private val appId: String,
    private val appVersion: String? = null,
    private val endpoint: String = DEFAULT_ENDPOINT,
) {
    /** POST one submission. Returns the backend response (or a fallback carrying only
     *  the kind) when [ensureOk] accepts the response; fails otherwise. */
    suspend fun submit(
        submission: FeedbackSubmission,
        context: Map<String, String> = emptyMap(),
    ): FeedbackResult {
        // Optional auth: a token failure never blocks the request.
        val token = auth?.let { client -> runCatching { client.freshAccessToken() }.getOrNull() }

        val body = buildJsonObject {
            put("kind", submission.kind.wire)
            put("appId", appId)
            // Title is trimmed but always sent, even when it ends up empty; the optional text
            // fields below are dropped instead.
            put("title", submission.title.trim())
            submission.description.trim().takeIf { it.isNotEmpty() }?.let { put("description", it) }
            put("platform", "android")
            appVersion?.takeIf { it.isNotBlank() }?.let { put("appVersion", it) }
            // An empty map omits "context" entirely rather than sending an empty object.
            if (context.isNotEmpty()) {
                putJsonObject("context") {
                    context.forEach { (k, v) -> put(k, v) }
                }
            }
            // Blank or whitespace-only contact and guest name count as absent and are left out.
            submission.contactEmail?.trim()?.takeIf { it.isNotEmpty() }?.let { put("contactEmail", it) }
            submission.guestName?.trim()?.takeIf { it.isNotEmpty() }?.let { put("guestName", it) }
            if (submission.images.isNotEmpty()) {
                putJsonArray("images") {
                    // Images go out exactly as given; nothing here checks size or mime.
                    submission.images.forEach { img ->
                        addJsonObject {
                            put("mime", img.mime)
                            put("b64", img.b64)
                        }
                    }
                }
            }
            // Honeypot field, always sent empty.
            put("_hp", "")
        }.toString()

        val resp = http.preparePost(endpoint) {
            // With no token, whether signed out or the fetch failed, no Authorization header is
            // sent.
            token?.let { header(HttpHeaders.Authorization, "Bearer $it") }
            // The body is already a JSON string, so TextContent sends it as is with the JSON
            // content type.
            setBody(TextContent(body, ContentType.Application.Json))
        }.execute()
        // Runs before the body is read, so the fallback below only covers accepted responses.
        ensureOk(resp)
        // If the body can't be decoded, fall back to a result carrying only the kind.
        return runCatching {
            manaJson.decodeFromString(FeedbackResult.serializer(), resp.bodyAsText())
        }.getOrElse { FeedbackResult(kind = submission.kind.wire) }
    }

    companion object {
        const val DEFAULT_ENDPOINT = "https://feedback.example/api/feedback"
    }
}
