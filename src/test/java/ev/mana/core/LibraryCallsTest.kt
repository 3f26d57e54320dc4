/*
 * Calls the core library clients directly against StubBackend, covering credits, registration,
 * password reset, two-factor sign-in, guest ids, avatar URLs and token refresh. One OkHttp-backed
 * client and one InMemoryTokenStore are shared by AuthClient and AuthenticatedApi. A sign-in
 * through auth therefore writes the tokens that later calls through api send. StubBackend.reset
 * runs before each test, so a changed setting such as accessTtlSeconds does not carry over into
 * the next one.
 */
package ev.mana.core

import android.app.Application
import ev.mana.comicello.android.di.AppContainer
import ev.mana.core.auth.AuthClient
import ev.mana.core.auth.AuthError
import ev.mana.core.auth.AuthStatus
import ev.mana.core.auth.InMemoryTokenStore
import ev.mana.core.auth.RegisterOutcome
import ev.mana.core.auth.TwoFactorMethod
import ev.mana.core.me.ManaMeClient
import ev.mana.core.net.AuthenticatedApi
import ev.mana.core.net.manaHttpClient
import ev.mana.core.services.CreditsClient
import ev.mana.core.services.ManaBalance
import ev.mana.core.services.ManaHttpException
import ev.mana.stubs.StubBackend
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Base64

/**
 * The library's network calls that no screen uses, against the stand-in. Robolectric only because
 * android-all is on the test classpath: ktor then takes the JVM for Android and fails without it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryCallsTest {
    init { StubBackend.start() }

    private val http = manaHttpClient(OkHttp.create())
    private val tokens = InMemoryTokenStore()
    private val auth = AuthClient(http, AppContainer.AUTH_URL, tokens)
    /**
     * AuthenticatedApi gets its access token from auth; the last test shows that it also asks auth
     * to refresh the token once when the server refuses it.
     */
    private val api = AuthenticatedApi(http, auth)

    @Before fun cleanBackend() = StubBackend.reset()

    /**
     * Asserts that the sign-in succeeds for exactly the given email; tests use it as a
     * precondition step.
     */
    private suspend fun signIn(email: String, password: String) =
        assertEquals(AuthStatus.SignedIn(email), auth.signIn(email, password))

    @Test fun creditsBalanceAndTransactions() = runBlocking {
        signIn(LENA, LENA_PW)
        val credits = CreditsClient(api)
        // These are StubBackend's figures for LENA; 495 is 620 earned minus 125 spent.
        assertEquals(ManaBalance(balance = 495, totalEarned = 620, totalSpent = 125), credits.balance())
        assertEquals(5, credits.transactions().size)
        // Of the five transactions, limit 2 returns two, with the higher-numbered id first.
        assertEquals(listOf("t-lena-5", "t-lena-4"), credits.transactions(limit = 2).map { it.id })
    }

    @Test fun creditsThrowWhenTheTokenIsStillRefusedAfterTheRefresh() = runBlocking {
        // A negative TTL means the token from the refresh is expired as well, so the retried
        // request is refused again. That 401 reaches the caller as ManaHttpException.
        StubBackend.accessTtlSeconds = -60 // every token the stand-in issues is already expired
        signIn(LENA, LENA_PW)
        val e = runCatching { CreditsClient(api).balance() }.exceptionOrNull()
        assertEquals(401, (e as ManaHttpException).statusCode)
    }

    @Test fun registerSignsInAndRefusesTheSameEmailTwice() = runBlocking {
        // The spaces around NEW are trimmed, since the outcome reports the bare address; the new
        // account then starts with a balance of 0.
        assertEquals(RegisterOutcome.SignedIn(NEW), auth.register(" $NEW ", "neu-passwort-9", "Nora"))
        assertEquals(AuthStatus.SignedIn(NEW), auth.status.value)
        assertEquals(0, CreditsClient(api).balance().balance)
        // Registering the same address a second time returns Failed instead of throwing.
        val again = auth.register(NEW, "anderes-passwort")
        assertTrue(again is RegisterOutcome.Failed)
    }

    @Test fun passwordResetSetsTheNewPassword() = runBlocking {
        auth.requestPasswordReset(TOM, "https://comicello.example/reset")
        // Reads the token that StubBackend stored for the reset request.
        val token = StubBackend.resetTokenFor(TOM)!!
        auth.confirmPasswordReset(token, "neues-passwort-7")
        signIn(TOM, "neues-passwort-7")
        // After the reset, the old password is refused with Unauthorized.
        assertTrue((auth.signIn(TOM, TOM_PW) as AuthStatus.Failed).error is AuthError.Unauthorized)
        // The token is used up.
        assertTrue(runCatching { auth.confirmPasswordReset(token, "x-passwort") }.exceptionOrNull() is AuthError.Validation)
    }

    @Test fun twoFactorBackupCodeCompletesTheSignIn() = runBlocking {
        // While the second factor is pending, no access token is stored.
        val challenge = auth.signIn(ZWEI, "zwei-faktor-3") as AuthStatus.TwoFactorRequired
        assertNull(tokens.accessToken())
        assertEquals(listOf("totp", "backup_code"), challenge.methods)
        // The backup code completes the sign-in, and the subject is then read from the newly
        // stored token.
        assertEquals(AuthStatus.SignedIn(ZWEI), auth.verifyTwoFactor("31415926", TwoFactorMethod.BackupCode))
        assertEquals("u-zwei", auth.currentSubject())
    }

    @Test fun guestIdIsStableAndKeptForGuestMode() = runBlocking {
        val id = auth.ensureGuestId()
        assertTrue(id.startsWith("guest-"))
        // ensureGuestId returns the same id on a repeat call, and signing out with keepGuestMode
        // restores Guest with that id.
        assertEquals(id, auth.ensureGuestId())
        auth.signOut(keepGuestMode = true)
        assertEquals(AuthStatus.Guest(id), auth.status.value)
    }

    @Test fun avatarThumbUrlOnlyForAnUploadedPhoto() = runBlocking {
        val me = ManaMeClient(api)
        signIn(LENA, LENA_PW)
        val url = me.avatarThumbUrl()!!
        // The thumbnail URL is built from the media id of LENA's avatar, and the GET checks that
        // StubBackend serves it.
        assertEquals("https://media.service.example/api/v1/media/m-lena-avatar/file/thumb", url)
        assertEquals(HttpStatusCode.OK, http.get(url).status)
        signIn(TOM, TOM_PW)
        // TOM has no uploaded photo, so the result is null.
        assertNull(me.avatarThumbUrl())
        auth.signOut()
        assertNull(me.avatarThumbUrl()) // not signed in: failure reads as no photo
    }

    @Test fun refusedAccessTokenIsRefreshedOnceAndRetried() = runBlocking {
        signIn(LENA, LENA_PW)
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val exp = System.currentTimeMillis() / 1000 + 3600
        // The payload names LENA's subject and an expiry an hour ahead, so the client treats the
        // token as fresh and sends it; only the server's refusal can trigger the refresh.
        val forged = "eyJhbGciOiJIUzI1NiJ9." + b64.encodeToString("""{"sub":"u-lena","exp":$exp}""".toByteArray()) + ".AAAA"
        tokens.setAccessToken(forged)
        assertEquals(HttpStatusCode.OK, api.get("${CreditsClient.DEFAULT_BASE_URL}/api/v1/credits/balance").status)
        // The request succeeded after one refresh and retry, and a new access token replaced the
        // forged one.
        assertNotEquals(forged, tokens.accessToken())
        // A refused refresh ends the session.
        StubBackend.reset()
        val e = runCatching { api.get("${CreditsClient.DEFAULT_BASE_URL}/api/v1/credits/balance") }.exceptionOrNull()
        assertTrue(e is AuthError.Unauthorized)
        // The refused refresh surfaces as AuthError.Unauthorized, sets the status to SignedOut and
        // clears the stored refresh token.
        assertEquals(AuthStatus.SignedOut, auth.status.value)
        assertNull(tokens.refreshToken())
    }

    private companion object {
        const val LENA = "lena@comicello.example"
        const val LENA_PW = "panel-passwort-1"
        const val TOM = "tom@comicello.example"
        const val TOM_PW = "tom-passwort-2"
        const val ZWEI = "zwei@comicello.example"
        const val NEW = "nora@comicello.example"
    }
}
