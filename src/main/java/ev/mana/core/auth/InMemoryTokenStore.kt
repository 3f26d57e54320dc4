/*
 * Keeps access token, refresh token, email and guest id in memory, reading and writing each
 * through suspend calls guarded by one coroutine mutex.
 */
package ev.mana.core.auth

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class InMemoryTokenStore : TokenStore {
    /**
     * Guards all four fields, so a value set from one coroutine is seen by later reads from
     * others.
     */
    private val lock = Mutex()
    private var access: String? = null
    private var refresh: String? = null
    private var mail: String? = null
    private var guest: String? = null

    /**
     * Each call locks for one field only, so two successive getters may see a change made between
     * them.
     */
    override suspend fun accessToken(): String? = lock.withLock { access }
    override suspend fun refreshToken(): String? = lock.withLock { refresh }
    override suspend fun email(): String? = lock.withLock { mail }
    override suspend fun guestId(): String? = lock.withLock { guest }
    override suspend fun setAccessToken(value: String?) { lock.withLock { access = value } }
    override suspend fun setRefreshToken(value: String?) { lock.withLock { refresh = value } }
    override suspend fun setEmail(value: String?) { lock.withLock { mail = value } }
    override suspend fun setGuestId(value: String?) { lock.withLock { guest = value } }

    // The guest id is kept across a wipe.
    override suspend fun wipe() { lock.withLock { access = null; refresh = null; mail = null } }
}
