package ev.mana.core.services

import kotlinx.serialization.Serializable

/** An attached image, base64-encoded. */
@Serializable
data class FeedbackImage(
    val mime: String,
    val b64: String,
)
