/*
 * Wraps one refresh token string; it serializes under the key refreshToken.
 */
package ev.mana.core.auth

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(
    val refreshToken: String,
)
