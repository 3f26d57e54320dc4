package ev.mana.core.auth

import kotlinx.serialization.Serializable

/**
 * Two-factor verification request body: `{ code, twoFactorToken, trustDevice? }`.
 */
@Serializable
data class TwoFactorVerifyRequest(
    val code: String,
    val twoFactorToken: String,
    val trustDevice: Boolean = false,
)
