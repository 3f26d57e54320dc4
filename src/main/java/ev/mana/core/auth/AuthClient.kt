/*
 * Signs users in, registers them and resets passwords by posting JSON to an auth service under the
 * base URL, saving returned tokens through TokenStore and publishing the outcome on the status
 * StateFlow. bootstrap sets the first status from stored tokens without a network call. signIn may
 * stop at a TwoFactorRequired status, which verifyTwoFactor then reads, so those two calls must
 * run in that order. freshAccessToken checks the token's expiry against the leeway and otherwise
 * goes to refreshAccessToken, where one leader performs the refresh and concurrent callers await
 * the same deferred result. Sign-in style calls report failure by publishing and returning Failed,
 * while refresh and password-reset calls throw the classified AuthError.
 */
package ev.mana.core.auth

import ev.mana.core.net.manaJson
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import java.util.UUID
import kotlin.time.Duration.Companion.seconds

/** Drives the observable [AuthStatus], persists tokens via [TokenStore], and refreshes the
 * access token before it runs into the configured leeway. */
public class AuthClient(
    private val http: HttpClient,
    authBaseUrl: String,
    private val tokens: TokenStore,
    private val clock: Clock = Clock.System,
    private val refreshLeewaySeconds: Long = 300,
) {
    private val base = authBaseUrl.trimEnd('/')
    /**
     * Guards only the reads and writes of inFlight; the refresh request itself runs outside the
     * lock.
     */
    private val refreshMutex = Mutex()
    /**
     * Non-null while a refresh is running; volatile so the lock-free fast path in
     * refreshAccessToken sees the latest value.
     */
    @Volatile private var inFlight: CompletableDeferred<String>? = null

    /**
     * Stays SignedOut until bootstrap or a sign-in call changes it.
     */
    private val _status = MutableStateFlow<AuthStatus>(AuthStatus.SignedOut)
    public val status: StateFlow<AuthStatus> = _status.asStateFlow()

    /** Resolve the startup state from stored tokens (no network). Call once at boot. */
    public suspend fun bootstrap() {
        val email = tokens.email()
        // SignedIn needs both an access token and an email; the token's expiry is not checked
        // here.
        if (tokens.accessToken() != null && email != null) {
            _status.value = AuthStatus.SignedIn(email)
        } else if (tokens.guestId() != null) {
            _status.value = AuthStatus.Guest(tokens.guestId()!!)
        } else {
            _status.value = AuthStatus.SignedOut
        }
    }

    public suspend fun signIn(email: String, password: String): AuthStatus {
        val e = email.trim()
        if (e.isEmpty() || password.isEmpty()) {
            // A blank trimmed email or an empty password fails before any request; the password
            // itself is not trimmed.
            return fail(AuthError.Validation("Email und Passwort sind erforderlich"))
        }
        // SigningIn is published only after validation passes.
        _status.value = AuthStatus.SigningIn
        val response: HttpResponse = try {
            http.post("$base/api/v1/auth/login") {
                contentType(ContentType.Application.Json)
                setBody(LoginRequest(e, password))
            }
        } catch (t: Exception) {
            // Only transport exceptions land here; a non-200 reply is handled by classify below.
            return fail(AuthError.Network(t.message ?: "Netzwerk-Fehler"))
        }
        // Only exactly 200 counts as success, so any other status, 201 included, goes through
        // classify.
        if (response.status.value != 200) {
            return fail(AuthError.classify(response.status.value, response.bodyAsText(), response.retryAfter()))
        }
        val json = response.body<JsonObject>()
        // The login response overloads a 200 for the 2FA challenge.
        if (json["twoFactorRequired"]?.jsonPrimitive?.booleanOrNull == true) {
            val twoFactor = json["twoFactorToken"]?.jsonPrimitive?.contentOrNull
            // If the flag is set but no challenge token is sent, the body falls through and is
            // decoded as a normal token response.
            if (twoFactor != null) {
                // When the methods array is absent the challenge offers "totp" only.
                val methods = json["twoFactorMethods"]?.jsonArray
                    ?.mapNotNull { it.jsonPrimitive.contentOrNull }
                    ?: listOf("totp")
                // The challenge keeps the token and the trimmed email so verifyTwoFactor can
                // finish the login.
                _status.value = AuthStatus.TwoFactorRequired(twoFactor, methods, e)
                return _status.value
            }
        }
        val token = manaJson.decodeFromJsonElement<TokenResponse>(json)
        tokens.setAccessToken(token.accessToken)
        // An empty or absent refresh token leaves the stored one in place.
        if (!token.refreshToken.isNullOrEmpty()) tokens.setRefreshToken(token.refreshToken)
        tokens.setEmail(e)
        _status.value = AuthStatus.SignedIn(e)
        return _status.value
    }

    /** Access token guaranteed to be outside the refresh leeway (refreshes if needed). */
    public suspend fun freshAccessToken(): String {
        // With no stored access token this throws without a request and without changing status.
        val access = tokens.accessToken() ?: throw AuthError.NotSignedIn
        val expiry = Jwt.expiry(access)
        // With the 300 s leeway, a token expiring in 600 s is returned as is; one expiring in 240
        // s, already expired, or with no readable expiry is refreshed.
        if (expiry != null && expiry - clock.now() > refreshLeewaySeconds.seconds) return access
        return refreshAccessToken()
    }

    /** Rotate the pair. Concurrent callers coalesce onto the single in-flight request. */
    public suspend fun refreshAccessToken(): String {
        // Fast path: join a running refresh without taking the lock.
        inFlight?.let { return it.await() }
        val (deferred, leader) = refreshMutex.withLock {
            // Under the lock the caller either joins an existing refresh or creates the deferred
            // and becomes the leader.
            inFlight?.let { it to false } ?: run {
                val fresh = CompletableDeferred<String>()
                inFlight = fresh
                fresh to true
            }
        }
        // Followers get the leader's token or rethrow its exception.
        if (!leader) return deferred.await()
        try {
            val access = performRefresh()
            deferred.complete(access)
            return access
        } catch (t: Throwable) {
            // Completing exceptionally passes the same error to every waiting follower.
            deferred.completeExceptionally(t)
            throw t
        } finally {
            // Cleared after completion so the next call starts a new refresh.
            refreshMutex.withLock { inFlight = null }
        }
    }

    private suspend fun performRefresh(): String {
        // No refresh token means NotSignedIn, thrown before any request.
        val refresh = tokens.refreshToken() ?: throw AuthError.NotSignedIn
        val response: HttpResponse = try {
            http.post("$base/api/v1/auth/refresh") {
                contentType(ContentType.Application.Json)
                setBody(RefreshRequest(refresh))
            }
        } catch (t: Exception) {
            throw AuthError.Network(t.message ?: "Netzwerk-Fehler")
        }
        if (response.status.value != 200) {
            val err = AuthError.classify(response.status.value, response.bodyAsText(), response.retryAfter())
            // Only an error that invalidates the session signs the user out; others keep the tokens.
            if (err.invalidatesSession) {
                tokens.setAccessToken(null)
                tokens.setRefreshToken(null)
                _status.value = AuthStatus.SignedOut
            }
            throw err
        }
        val token = response.body<TokenResponse>()
        tokens.setAccessToken(token.accessToken)
        // The returned refresh token replaces the stored one only when non-empty.
        if (!token.refreshToken.isNullOrEmpty()) tokens.setRefreshToken(token.refreshToken)
        return token.accessToken
    }

    /** End the session. Best-effort server logout, local wipe, then [keepGuestMode] matters. */
    public suspend fun signOut(keepGuestMode: Boolean = false) {
        // The server logout is attempted only when an access token exists.
        val access = tokens.accessToken()
        if (access != null) {
            // Any exception from the logout request is discarded.
            runCatching {
                http.post("$base/api/v1/auth/logout") {
                    header(HttpHeaders.Authorization, "Bearer $access")
                }
            } // best effort — local sign-out must succeed regardless of network
        }
        tokens.wipe()
        if (keepGuestMode) {
            // The guest id is read after wipe, so an existing one is reused only if wipe leaves
            // it; otherwise a new one is created and stored.
            val guest = tokens.guestId() ?: newGuestId().also { tokens.setGuestId(it) }
            _status.value = AuthStatus.Guest(guest)
        } else {
            // A full sign-out also drops the guest id.
            tokens.setGuestId(null)
            _status.value = AuthStatus.SignedOut
        }
    }

    // -- registration (self-signup) ----------------------------------------

    /** Create a new account. On success the backend either signs straight in
     * (tokens present → [RegisterOutcome.SignedIn]) or returns no access token
     * ([RegisterOutcome.AwaitingVerification]). */
    public suspend fun register(
        email: String,
        password: String,
        name: String? = null,
        sourceAppUrl: String? = null,
    ): RegisterOutcome {
        val e = email.trim()
        if (e.isEmpty() || password.isEmpty()) {
            // Unlike signIn, a failed registration returns Failed without touching the status
            // flow.
            return RegisterOutcome.Failed(AuthError.Validation("Email und Passwort sind erforderlich"))
        }
        val response: HttpResponse = try {
            http.post("$base/api/v1/auth/register") {
                contentType(ContentType.Application.Json)
                setBody(RegisterRequest(e, password, name, sourceAppUrl))
            }
        } catch (t: Exception) {
            return RegisterOutcome.Failed(AuthError.Network(t.message ?: "Netzwerk-Fehler"))
        }
        // Both 200 and 201 are treated as success here.
        if (response.status.value != 200 && response.status.value != 201) {
            return RegisterOutcome.Failed(
                AuthError.classify(response.status.value, response.bodyAsText(), response.retryAfter())
            )
        }
        val json = response.body<JsonObject>()
        val access = json["accessToken"]?.jsonPrimitive?.contentOrNull
        // With no access token nothing is stored and the status stays unchanged.
        if (access.isNullOrEmpty()) return RegisterOutcome.AwaitingVerification(e)
        tokens.setAccessToken(access)
        val refresh = json["refreshToken"]?.jsonPrimitive?.contentOrNull
        if (!refresh.isNullOrEmpty()) tokens.setRefreshToken(refresh)
        tokens.setEmail(e)
        _status.value = AuthStatus.SignedIn(e)
        return RegisterOutcome.SignedIn(e)
    }

    // -- password reset / forgot -------------------------------------------

    /** Request a password-reset email. A non-200 response is thrown as a classified [AuthError]
     * so the UI can show "couldn't send" rather than a false "check your inbox". [redirectTo] is
     * the page the reset link should open. */
    public suspend fun requestPasswordReset(email: String, redirectTo: String) {
        // The email is trimmed but not checked for emptiness before the request.
        val response: HttpResponse = try {
            http.post("$base/api/v1/auth/forgot-password") {
                contentType(ContentType.Application.Json)
                setBody(ForgotPasswordRequest(email.trim(), redirectTo))
            }
        } catch (t: Exception) {
            throw AuthError.Network(t.message ?: "Netzwerk-Fehler")
        }
        if (response.status.value != 200) {
            throw AuthError.classify(response.status.value, response.bodyAsText(), response.retryAfter())
        }
    }

    /** Complete a password reset with the emailed [token] and the new [newPassword]. Throws a
     * classified [AuthError] when the request fails. */
    public suspend fun confirmPasswordReset(token: String, newPassword: String) {
        // Neither value is trimmed before this check.
        if (token.isEmpty() || newPassword.isEmpty()) {
            throw AuthError.Validation("Token und neues Passwort sind erforderlich")
        }
        val response: HttpResponse = try {
            http.post("$base/api/v1/auth/reset-password") {
                contentType(ContentType.Application.Json)
                setBody(ResetPasswordRequest(token, newPassword))
            }
        } catch (t: Exception) {
            throw AuthError.Network(t.message ?: "Netzwerk-Fehler")
        }
        if (response.status.value != 200) {
            throw AuthError.classify(response.status.value, response.bodyAsText(), response.retryAfter())
        }
    }

    /** Complete the login after a 2FA challenge held in [AuthStatus.TwoFactorRequired]. */
    public suspend fun verifyTwoFactor(
        code: String,
        method: TwoFactorMethod = TwoFactorMethod.Totp,
        trustDevice: Boolean = false,
    ): AuthStatus {
        // Works only while the status is TwoFactorRequired; a failed attempt publishes Failed, so
        // a later call finds no pending challenge until signIn runs again.
        val pending = _status.value as? AuthStatus.TwoFactorRequired
            ?: return fail(AuthError.Validation("Keine 2FA-Anforderung aktiv"))
        // Any method other than Totp uses the backup-code endpoint.
        val path = if (method == TwoFactorMethod.Totp) "two-factor/verify-totp" else "two-factor/verify-backup-code"
        val response: HttpResponse = try {
            http.post("$base/api/v1/auth/$path") {
                contentType(ContentType.Application.Json)
                setBody(TwoFactorVerifyRequest(code, pending.token, trustDevice))
            }
        } catch (t: Exception) {
            return fail(AuthError.Network(t.message ?: "Netzwerk-Fehler"))
        }
        if (response.status.value != 200) {
            return fail(AuthError.classify(response.status.value, response.bodyAsText(), response.retryAfter()))
        }
        val body = response.body<TwoFactorVerifyResponse>()
        val access = body.accessToken
        // A 200 without an access token returns the pending challenge and leaves the status
        // unchanged.
        if (access.isNullOrEmpty()) return pending
        tokens.setAccessToken(access)
        if (!body.refreshToken.isNullOrEmpty()) tokens.setRefreshToken(body.refreshToken)
        tokens.setEmail(pending.email)
        _status.value = AuthStatus.SignedIn(pending.email)
        return _status.value
    }

    // -- identity -----------------------------------------------------------

    public suspend fun currentAccessToken(): String? = tokens.accessToken()

    /** The account `sub` from the current token, or null. */
    public suspend fun currentSubject(): String? = tokens.accessToken()?.let { Jwt.subject(it) }

    public suspend fun currentGuestId(): String? = tokens.guestId()

    /** Return the stored guest id, generating + persisting one if absent. */
    public suspend fun ensureGuestId(): String =
        tokens.guestId() ?: newGuestId().also { tokens.setGuestId(it) }

    // -- helpers -----------------------------------------------------------

    private fun fail(error: AuthError): AuthStatus {
        // Publishes the failure and returns that same status, so callers can return it directly.
        _status.value = AuthStatus.Failed(error)
        return _status.value
    }

    /**
     * The "guest-" prefix followed by a random UUID.
     */
    private fun newGuestId(): String = "guest-${UUID.randomUUID()}"

    /**
     * Only an integer number of seconds is parsed; a date-form or missing header yields null.
     */
    private fun HttpResponse.retryAfter(): Long? = headers[HttpHeaders.RetryAfter]?.toLongOrNull()
}
