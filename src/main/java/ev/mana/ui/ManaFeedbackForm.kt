package ev.mana.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ev.mana.core.services.FeedbackClient
import ev.mana.core.services.FeedbackKind
import kotlinx.coroutines.launch

/**
 * Feedback form: kind, title, description, optional contact email (signed out only) and up to
 * three images from the photo picker. Sends via [submitter]; [onSent] runs after a successful
 * submit. On failure the inputs stay and an error line is shown.
 */
@Composable
fun ManaFeedbackForm(
    submitter: FeedbackClient,
    signedIn: Boolean,
    onSent: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // LocalContext can only be read during composition, so it is captured here for the send that
    // runs later inside the coroutine.
    val context = LocalContext.current
    // This scope is cancelled when the form leaves composition, so a send still in flight stops if
    // the user navigates away.
    val scope = rememberCoroutineScope()
    // FEEDBACK is preselected, so a kind is always set and the send needs no check for "none
    // chosen".
    val kind = remember { mutableStateOf(FeedbackKind.FEEDBACK) }
    // Plain remember, not rememberSaveable, so all inputs are lost when the activity is recreated.
    val title = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val contactEmail = remember { mutableStateOf("") }
    val images = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val sent = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Disables the send button while a request runs, so one tap can only start one submit.
    val busy = remember { mutableStateOf(false) }
    // A new pick replaces the previous selection; cancelling the picker keeps it.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxItems = 3)
    ) { uris -> if (uris.isNotEmpty()) images.value = uris }

    Column(
        modifier
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The chips are shown in this order; selecting one always replaces the previous kind,
            // so exactly one chip is selected.
            listOf(
                FeedbackKind.WUNSCH to "Wunsch",
                FeedbackKind.BUG to "Bug",
                FeedbackKind.FEEDBACK to "Feedback",
            ).forEach { (k, label) ->
                FilterChip(
                    selected = kind.value == k,
                    onClick = { kind.value = k },
                    label = { Text(label) },
                )
            }
        }
        OutlinedTextField(
            value = title.value,
            onValueChange = { title.value = it },
            label = { Text("Titel") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = description.value,
            onValueChange = { description.value = it },
            label = { Text("Beschreibung") },
            minLines = 4,
            modifier = Modifier.fillMaxWidth(),
        )
        // Signed-in submissions carry the account, so the contact field is only asked for signed out.
        if (!signedIn) {
            OutlinedTextField(
                value = contactEmail.value,
                onValueChange = { contactEmail.value = it },
                label = { Text("E-Mail für Rückfragen (optional)") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // The picker is limited to images and to three items by the contract above; each launch
        // replaces the previous selection.
        OutlinedButton(
            onClick = {
                picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
        ) { Text("Bilder anhängen") }
        // The count appears only after at least one image is picked, for example "2 Bild(er)
        // angehängt".
        if (images.value.isNotEmpty()) {
            Text("${images.value.size} Bild(er) angehängt", style = MaterialTheme.typography.bodySmall)
        }
        // A null error hides the line; clearing it before each send removes the old message during
        // a retry.
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Only the title is required; the description, email and images may be empty.
        Button(
            enabled = !busy.value && title.value.isNotBlank(),
            onClick = {
                busy.value = true
                error.value = null
                scope.launch {
                    // The state holders are passed, not their values, so the call writes sent,
                    // error and busy back into this form. Images are read at the moment of
                    // sending.
                    sendManaFeedback(
                        images.value, context, submitter, kind, title, description, contactEmail,
                        onSent, sent, error, busy,
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (busy.value) "…" else "Senden") }
    }
}
