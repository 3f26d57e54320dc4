package ev.mana.core.services

/**
 * Request data for a feedback submission.
 *
 * A plain data class (no @Serializable).
 */
data class FeedbackSubmission(
    val kind: FeedbackKind = FeedbackKind.FEEDBACK,
    val title: String,
    val description: String = "",
    val contactEmail: String? = null,
    val guestName: String? = null,
    val images: List<FeedbackImage> = emptyList(),
)
