package ev.mana.core.me

import ev.mana.core.net.AuthenticatedApi
import ev.mana.core.net.manaJson
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.decodeFromString

/**
 * Client for `/api/v1/me` profile-photo lookups. The primary avatar reference
 * is read from the me service, while the image itself is served by the media
 * service. Failures (no photo uploaded, network) degrade to a null URL instead
 * of throwing.
 */
class ManaMeClient(
    private val api: AuthenticatedApi,
    private val meBaseUrl: String = DEFAULT_ME_BASE_URL,
    private val mediaBaseUrl: String = DEFAULT_MEDIA_BASE_URL,
    private val json: Json = manaJson,
) {
    /**
     * Resolves the caller's primary avatar to a media thumbnail URL, or
     * `null` when nothing is uploaded or the lookup failed.
     */
    suspend fun avatarThumbUrl(): String? =
        try {
            // Both calls suspend and may throw; only cancellation escapes this method.
            val response = api.get("$meBaseUrl/api/v1/me/images/primary/avatar")
            // Any status other than 200, including 204 or a redirect, counts as no avatar; the
            // body is not read.
            if (response.status != HttpStatusCode.OK) {
                null
            } else {
                // Throws on malformed JSON, which the catch below turns into null; the field
                // defaults to null when absent.
                val ref = json.decodeFromString<PrimaryRef>(response.bodyAsText())
                // A null, empty or blank mediaId yields null, so a placeholder record never
                // becomes a URL like ".../media//file/thumb". The id is inserted unencoded.
                ref.mediaId?.takeIf { it.isNotBlank() }?.let { "$mediaBaseUrl/api/v1/media/$it/file/thumb" }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any lookup failure yields null rather than propagating.
            null
        }

    @Serializable
    private data class PrimaryRef(val mediaId: String? = null)

    companion object {
        const val DEFAULT_ME_BASE_URL = "https://me.service.example"
        const val DEFAULT_MEDIA_BASE_URL = "https://media.service.example"
    }
}
