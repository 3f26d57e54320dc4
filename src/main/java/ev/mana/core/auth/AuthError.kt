/*
 * Models auth failures as one sealed exception type, with a factory that maps an HTTP status,
 * response body and optional retry delay to a case. Network and NotSignedIn are never returned by
 * classify and must be built directly.
 */
package ev.mana.core.auth

/**
 * Strukturierter Auth-Fehler:
 *   401/403 -> Unauthorized (tote Sitzung), 400/422 -> Validation (Nutzerfehler),
 *   429 -> RateLimited, 5xx -> ServerError, sonst Unexpected.
 */
sealed class AuthError(message: String) : Exception(message) {
    data class Unauthorized(val status: Int) : AuthError("Sitzung ungültig ($status)")
    data class Validation(val detail: String) : AuthError(detail)
    data class RateLimited(val retryAfterSeconds: Long?) : AuthError("Zu viele Anfragen")
    data class ServerError(val status: Int) : AuthError("Server-Fehler ($status)")
    data class Network(val detail: String) : AuthError(detail)
    data class Unexpected(val status: Int, val body: String) : AuthError("Unerwartet ($status)")
    data object NotSignedIn : AuthError("Nicht angemeldet")

    /** Nur 401/403 invalidiert wirklich die Sitzung. */
    val invalidatesSession: Boolean get() = this is Unauthorized

    /**
     * True for rate limits, 5xx and network errors; Validation, Unauthorized, Unexpected and
     * NotSignedIn are not transient.
     */
    val isTransient: Boolean
        get() = this is RateLimited || this is ServerError || this is Network

    companion object {
        fun classify(status: Int, body: String, retryAfterSeconds: Long?): AuthError = when {
            status == 401 || status == 403 -> Unauthorized(status)
            // The body is cut to 256 characters, and a blank body, e.g. classify(422, "  ", null),
            // yields the fallback message instead.
            status == 400 || status == 422 -> Validation(body.take(256).ifBlank { "Ungültige Eingabe" })
            status == 429 -> RateLimited(retryAfterSeconds)
            status in 500..599 -> ServerError(status)
            else -> Unexpected(status, body.take(256))
        }
    }
}
