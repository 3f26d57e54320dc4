package ev.mana.core.auth

import ev.mana.core.model.Tier
import ev.mana.core.net.manaJson
import java.util.Base64
import kotlinx.datetime.Instant
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Reads claims without checking the signature, so results suit display and expiry hints only,
 * never authorization.
 */
object Jwt {

    /** Decode the payload claims object, or null when it isn't a JWT. */
    fun claims(token: String): JsonObject? {
        val parts = token.split('.')
        // A JWT needs at least header and payload; the payload is always the second dot-separated
        // segment.
        if (parts.size < 2) return null
        return try {
            val payload = base64UrlDecode(parts[1])
            manaJson.parseToJsonElement(payload).jsonObject
        } catch (e: Exception) {
            null
        }
    }

    /** Expiry instant from the `exp` claim, or null. */
    fun expiry(token: String): Instant? =
        claims(token)?.get("exp")?.jsonPrimitive?.longOrNull?.let { Instant.fromEpochSeconds(it) }

    /** Subject from the `sub` claim, or null. */
    fun subject(token: String): String? =
        claims(token)?.get("sub")?.jsonPrimitive?.contentOrNull

    /** Tier from the custom `tier` claim. */
    fun tier(token: String): Tier =
        Tier.fromClaim(claims(token)?.get("tier")?.jsonPrimitive?.contentOrNull)

    private fun base64UrlDecode(segment: String): String {
        // JWTs strip Base64 padding; rounds up to a multiple of four, e.g. length 10 pads to 12
        // with two '='.
        val padded = segment.padEnd((segment.length + 3) / 4 * 4, '=')
        return String(Base64.getUrlDecoder().decode(padded), Charsets.UTF_8)
    }
}
