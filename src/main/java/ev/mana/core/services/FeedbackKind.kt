package ev.mana.core.services

/** Submission classification; [wire] is the value sent to the backend. */
enum class FeedbackKind(val wire: String) {
    /**
     * The wire strings are what the backend sees, so renaming a constant leaves requests
     * unchanged.
     */
    WUNSCH("wunsch"),
    BUG("bug"),
    FEEDBACK("feedback"),
}
