package ev.mana.core.services

import ev.mana.core.net.AuthenticatedApi
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.content.TextContent
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Client for the auth service's account endpoints consumed by the Account
 * screen: email change, password change, account deletion. All three are
 * authenticated — the bearer token carries the subject — and send a small
 * JSON body.
 *
 * Auth lives on a separate host from the credits service, so this client
 * has its own base URL.
 */
public class AccountClient(
    private val api: AuthenticatedApi,
    private val authBaseUrl: String = DEFAULT_AUTH_BASE_URL,
) {
    public suspend fun changeEmail(newEmail: String) {
        // Only the new address is trimmed; surrounding whitespace would otherwise reach the server
        // as part of the email.
        val body = buildJsonObject { put("newEmail", newEmail.trim()) }.toString()
        // ensureOk checks the status only; a success response body is never read, so callers get
        // Unit or an exception.
        ensureOk(
            api.post("$authBaseUrl/api/v1/auth/change-email") {
                setBody(TextContent(body, ContentType.Application.Json))
            },
        )
    }

    public suspend fun changePassword(currentPassword: String, newPassword: String) {
        val body = buildJsonObject {
            // Passwords go untrimmed, since leading or trailing spaces may be part of the secret.
            put("currentPassword", currentPassword)
            put("newPassword", newPassword)
        }.toString()
        ensureOk(
            api.post("$authBaseUrl/api/v1/auth/change-password") {
                setBody(TextContent(body, ContentType.Application.Json))
            },
        )
    }

    public suspend fun deleteAccount(password: String) {
        val body = buildJsonObject { put("password", password) }.toString()
        ensureOk(
            api.delete("$authBaseUrl/api/v1/auth/account") {
                setBody(TextContent(body, ContentType.Application.Json))
            },
        )
    }

    public companion object {
        public const val DEFAULT_AUTH_BASE_URL: String = "https://auth.service.example"
    }
}
