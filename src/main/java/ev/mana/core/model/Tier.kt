package ev.mana.core.model

/** Account tier as carried in the access token's `tier` claim, lowest first. */
enum class Tier(val claim: String) {
    FREE("free"),
    PLUS("plus"),
    PRO("pro");

    /**
     * Matching is exact and case-sensitive, so "Pro" or "" also falls back to FREE.
     */
    companion object {
        /** A missing or unknown claim reads as the lowest tier. */
        fun fromClaim(claim: String?): Tier = entries.firstOrNull { it.claim == claim } ?: FREE
    }
}
