/*
 * Serializable token result; refreshToken may be absent and then decodes as null.
 */
package ev.mana.core.auth

import kotlinx.serialization.Serializable

@Serializable
data class TokenResponse(
    val accessToken: String,
    val refreshToken: String? = null,
)
