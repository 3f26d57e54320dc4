/*
 * Serializable payload carrying a token and a new password, both required.
 */
package ev.mana.core.auth

import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordRequest(
    val token: String,
    val newPassword: String,
)
