/*
 * Tests how AuthClient handles tokens against StubBackend. It covers when freshAccessToken
 * refreshes, how concurrent refreshes share one request, and what a refused refresh or a network
 * failure does to the stored tokens and status. It also checks how sign-out treats guest mode. The
 * client and an InMemoryTokenStore are fields, so assertions read directly the tokens each sign-in
 * wrote. StubBackend.reset runs before each test, so a changed accessTtlSeconds does not carry
 * over.
 */
package ev.mana.core.auth

import ev.mana.comicello.android.di.AppContainer
import ev.mana.core.net.manaHttpClient
import ev.mana.stubs.StubBackend
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Robolectric only so that Ktor's Android check (it loads android.os.Build, which is on the test
// classpath and fails without Robolectric) passes; the app itself is not started.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AuthClientTest {
    init { StubBackend.start() }

    private val http = manaHttpClient(OkHttp.create())
    private val tokens = InMemoryTokenStore()
    /**
     * Extra clients share http and tokens and may point at another base URL; Clock.System makes
     * expiry checks use real time.
     */
    private fun client(url: String = AppContainer.AUTH_URL) = AuthClient(http, url, tokens, clock = Clock.System)
    private val auth = client()

    @Before
    fun setUp() = StubBackend.reset()

    private suspend fun signInLena() =
        assertEquals(AuthStatus.SignedIn(LENA), auth.signIn(LENA, "panel-passwort-1"))

    @Test
    fun freshAccessTokenRefreshesOnlyInsideTheLeeway() = runBlocking {
        signInLena()
        val access = tokens.accessToken()
        val refresh = tokens.refreshToken()
        // With 900 s left the token is outside the leeway, so freshAccessToken returns it
        // unchanged and no refresh happens.
        assertEquals("900 s left: reused", access, auth.freshAccessToken())
        assertEquals(refresh, tokens.refreshToken())

        // 299 s falls inside the leeway, so the next freshAccessToken refreshes; the leeway
        // therefore lies above 299 s and below 900 s.
        StubBackend.accessTtlSeconds = 299
        signInLena()
        val shortRefresh = tokens.refreshToken()
        val fresh = auth.freshAccessToken()
        assertEquals(fresh, tokens.accessToken())
        // The refresh also rotates the refresh token.
        assertNotEquals("299 s left: refreshed, pair rotated", shortRefresh, tokens.refreshToken())
        assertNotNull(tokens.refreshToken())
    }

    @Test
    fun concurrentRefreshesShareOneRequest() = runBlocking {
        signInLena()
        val before = tokens.refreshToken()
        // The stand-in takes each refresh token once: a second request with it would be refused.
        val results = List(5) { async { auth.refreshAccessToken() } }.awaitAll()
        assertEquals(1, results.toSet().size)
        assertEquals(results[0], tokens.accessToken())
        assertNotEquals(before, tokens.refreshToken())
        assertEquals(AuthStatus.SignedIn(LENA), auth.status.value)
        // The in-flight request is cleared afterwards: the next call rotates again.
        val rotated = tokens.refreshToken()
        // A later call starts its own request and rotates the token again.
        auth.refreshAccessToken()
        assertNotEquals(rotated, tokens.refreshToken())
    }

    @Test
    fun refusedRefreshEndsTheSessionButNetworkFailureKeepsIt() = runBlocking {
        signInLena()
        val access = tokens.accessToken()
        val refresh = tokens.refreshToken()
        // A .invalid host never resolves, so the refresh fails with AuthError.Network and both
        // stored tokens stay as they were.
        val offline = client("https://unreachable.invalid")
        try {
            offline.refreshAccessToken(); fail("no network error")
        } catch (e: AuthError) {
            assertTrue("$e", e is AuthError.Network)
        }
        assertEquals(access, tokens.accessToken())
        assertEquals(refresh, tokens.refreshToken())

        // StubBackend refuses this refresh token with 401. Both tokens are then cleared and the
        // status becomes SignedOut, after which freshAccessToken throws NotSignedIn.
        tokens.setRefreshToken("refused")
        try {
            auth.refreshAccessToken(); fail("refresh not refused")
        } catch (e: AuthError) {
            assertEquals(AuthError.Unauthorized(401), e)
        }
        assertNull(tokens.accessToken())
        assertNull(tokens.refreshToken())
        assertEquals(AuthStatus.SignedOut, auth.status.value)
        try {
            auth.freshAccessToken(); fail("still signed in")
        } catch (e: AuthError) {
            assertEquals(AuthError.NotSignedIn, e)
        }
    }

    @Test
    fun signOutKeepsGuestModeOnlyWhenAsked() = runBlocking {
        // The guest id taken before sign-in is the one that keepGuestMode restores; the stored
        // email is cleared too.
        val guest = auth.ensureGuestId()
        signInLena()
        auth.signOut(keepGuestMode = true)
        assertEquals(AuthStatus.Guest(guest), auth.status.value)
        assertNull(tokens.accessToken())
        assertNull(tokens.email())

        signInLena()
        // A plain signOut also clears the guest id and the refresh token, and a bootstrap after it
        // leaves the status SignedOut.
        auth.signOut()
        assertEquals(AuthStatus.SignedOut, auth.status.value)
        assertNull(tokens.guestId())
        assertNull(tokens.refreshToken())
        auth.bootstrap()
        assertEquals(AuthStatus.SignedOut, auth.status.value)
    }

    private companion object {
        const val LENA = "lena@comicello.example"
    }
}
