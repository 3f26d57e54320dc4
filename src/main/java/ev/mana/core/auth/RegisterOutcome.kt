package ev.mana.core.auth

/** Result of [AuthClient.register]. */
sealed interface RegisterOutcome {
    /**
     * Registration produced a session right away; the user is signed in.
     */
    data class SignedIn(val email: String) : RegisterOutcome
    /** The account exists but no session was issued yet. */
    data class AwaitingVerification(val email: String) : RegisterOutcome
    data class Failed(val error: AuthError) : RegisterOutcome
}
