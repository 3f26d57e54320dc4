package ev.mana.core.auth

import kotlinx.serialization.Serializable

/**
 * Two-factor verification response; the tokens are absent when no session
 * was issued.
 */
@Serializable
data class TwoFactorVerifyResponse(
    val success: Boolean = false,
    val accessToken: String? = null,
    val refreshToken: String? = null,
)
