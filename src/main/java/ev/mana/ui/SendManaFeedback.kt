/*
 * Submits feedback by first reading and preparing the captured images on the IO dispatcher, then
 * sending the trimmed form fields through the client, and writing the outcome back into the
 * caller's Compose state holders.
 */
package ev.mana.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import ev.mana.core.services.FeedbackClient
import ev.mana.core.services.FeedbackImage
import ev.mana.core.services.FeedbackKind
import ev.mana.core.services.FeedbackSubmission
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendManaFeedback(
    captured: List<Uri>,
    context: Context,
    client: FeedbackClient,
    kind: MutableState<FeedbackKind>,
    title: MutableState<String>,
    description: MutableState<String>,
    contactEmail: MutableState<String>,
    onSent: () -> Unit,
    sent: MutableState<Boolean>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    // Images that cannot be read or prepared are skipped.
    val attachments = withContext(Dispatchers.IO) {
        captured.mapNotNull { uri ->
            runCatching {
                // A null stream trips the !! inside runCatching, so that image is dropped, as it
                // is when preparation fails.
                val bytes = context.contentResolver.openInputStream(uri)!!.use { stream -> stream.readBytes() }
                FeedbackImage(
                    mime = "image/jpeg",
                    b64 = Base64.getEncoder().encodeToString(ByokImagePrep.prepareForVision(bytes, 1600, 82))
                )
            }.getOrNull()
        }
    }
    runCatching {
        // A blank contact email is sent as null rather than as an empty string.
        client.submit(
            FeedbackSubmission(
                kind = kind.value,
                title = title.value.trim(),
                description = description.value.trim(),
                contactEmail = contactEmail.value.trim().ifEmpty { null },
                images = attachments
            ),
            autoContext()
        )
    }.onSuccess {
        // sent is set before onSent runs, so the callback already sees it.
        sent.value = true
        onSent()
    }.onFailure {
        error.value = "Konnte nicht senden — später nochmal."
    }
    // busy is cleared after both success and failure.
    busy.value = false
}
