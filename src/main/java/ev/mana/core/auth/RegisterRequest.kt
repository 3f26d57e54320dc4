/*
 * Serializable sign-up payload; name and sourceAppUrl decode as null when absent.
 */
package ev.mana.core.auth

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val email: String,
    val password: String,
    val name: String? = null,
    val sourceAppUrl: String? = null,
)
