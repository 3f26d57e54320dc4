/*
 * States the UI can show for authentication; Failed wraps an AuthError, so its invalidatesSession
 * and isTransient flags are available to the UI.
 */
package ev.mana.core.auth

/**
 * Auth-Automat als UI-Zustand.
 */
sealed interface AuthStatus {
    data object SigningIn : AuthStatus
    data class SignedIn(val email: String) : AuthStatus

    /** Gast-Sitzung. */
    data class Guest(val id: String) : AuthStatus
    data object SignedOut : AuthStatus

    /** Zweiter Faktor erforderlich. */
    data class TwoFactorRequired(
        val token: String,
        val methods: List<String>,
        val email: String,
    ) : AuthStatus

    data class Failed(val error: AuthError) : AuthStatus
}
