package ev.mana.ui

import ev.mana.core.auth.AuthClient
import ev.mana.core.auth.AuthError
import ev.mana.core.auth.AuthStatus
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * In-memory store for the signed-in user's avatar thumbnail URL.
 *
 * Resolves "which image is this account's avatar?" by calling
 * `GET /api/v1/me/images/primary/avatar`, which returns the mediaId
 * of the primary avatar if any. Caches per-email and exposes the thumb
 * URL `${mediaBaseUrl}/api/v1/media/<mediaId>/file/thumb`.
 */
class ManaAvatarImageStore(
    private val http: HttpClient,
    private val auth: AuthClient,
    private val meBaseUrl: String = DEFAULT_ME_BASE_URL,
    private val mediaBaseUrl: String = DEFAULT_MEDIA_BASE_URL,
) {
    private val json = Json { ignoreUnknownKeys = true }
    private val mutex = Mutex()
    private val cache = mutableMapOf<String, String?>()

    /** Returns the thumb URL for the current user's primary avatar, or null
     *  when signed out / no avatar / resolution failed. Cached per-email;
     *  signing out clears the cache. */
    suspend fun thumbUrl(): String? {
        val email = (auth.status.value as? AuthStatus.SignedIn)?.email
        if (email == null) {
            mutex.withLock { cache.clear() }
            return null
        }
        // A cached null counts as a hit, so a user with no avatar is not re-queried until
        // invalidate() or sign-out clears the map.
        mutex.withLock { if (cache.containsKey(email)) return cache[email] }
        // The lock is released during the network call, so two concurrent callers for the same
        // email may both resolve; the later write wins. A failed lookup returns null uncached, so
        // the next call tries again; cancellation propagates.
        val url = try { resolve() } catch (e: CancellationException) { throw e } catch (_: Throwable) { return null }
        mutex.withLock { cache[email] = url }
        return url
    }

    suspend fun invalidate() {
        mutex.withLock { cache.clear() }
    }

    private suspend fun resolve(): String? {
        // No stored session is treated like "no avatar"; a failed refresh or request throws to
        // thumbUrl(), which does not cache it.
        val token = try { auth.freshAccessToken() } catch (_: AuthError.NotSignedIn) { null } ?: return null
        return try {
            val response = http.request(
                "$meBaseUrl/api/v1/me/images/primary/avatar"
            ) {
                header(HttpHeaders.Authorization, "Bearer $token")
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Get
            }
            // Any non-200 status, including redirects and 204, yields null rather than an error.
            if (response.status.value != 200) return null
            val body = response.bodyAsText()
            val parsed = json.parseToJsonElement(body).jsonObject
            val mediaId = parsed["mediaId"]?.jsonPrimitive?.contentOrNull
            // A missing, JSON-null or blank mediaId means no primary avatar.
            if (mediaId.isNullOrBlank()) null
            else "$mediaBaseUrl/api/v1/media/$mediaId/file/thumb"
        } catch (_: IllegalArgumentException) { null } // a body that is no JSON object
    }

    companion object {
        const val DEFAULT_ME_BASE_URL = "https://me.example-app.example"
        const val DEFAULT_MEDIA_BASE_URL = "https://media.example-app.example"
    }
}
