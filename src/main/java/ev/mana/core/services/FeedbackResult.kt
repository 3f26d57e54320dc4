package ev.mana.core.services

import kotlinx.serialization.Serializable

/**
 * Response from a feedback submission.
 */
@Serializable
data class FeedbackResult(
    val id: String? = null,
    val status: String = "ok",
    val kind: String? = null,
    val message: String? = null,
)
