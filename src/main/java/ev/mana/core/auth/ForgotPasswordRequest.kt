/*
 * Carries an email address and redirect target, serializable with kotlinx.serialization.
 */
package ev.mana.core.auth

import kotlinx.serialization.Serializable

@Serializable
data class ForgotPasswordRequest(
    val email: String,
    val redirectTo: String,
)
