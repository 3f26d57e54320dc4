/*
 * Carries email and password strings; kotlinx serialization uses these property names unchanged as
 * keys.
 */
package ev.mana.core.auth

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
)
