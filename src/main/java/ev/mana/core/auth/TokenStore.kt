package ev.mana.core.auth

/**
 * On-device persistence of the signed-in session: tokens and identity only.
 */
interface TokenStore {
    /**
     * Each getter returns null when that field has not been stored or after wipe.
     */
    suspend fun accessToken(): String?
    suspend fun refreshToken(): String?
    suspend fun email(): String?
    suspend fun guestId(): String?

    /**
     * Setters take null to clear a single field.
     */
    suspend fun setAccessToken(value: String?)
    suspend fun setRefreshToken(value: String?)
    suspend fun setEmail(value: String?)
    suspend fun setGuestId(value: String?)

    /**
     * Forget every field.
     */
    suspend fun wipe()
}
