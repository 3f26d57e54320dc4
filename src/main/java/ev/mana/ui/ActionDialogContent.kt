/*
 * Renders a dialog's confirm button from state held in caller-owned MutableState holders. A press
 * sets busy, clears error and runs onConfirm in the given scope. Success sets done, which turns
 * the button into a dismiss button, and failure stores a message in error. Busy is cleared after
 * either outcome.
 */
package ev.mana.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Extracted from [ActionDialog] — confirm button with busy/done/error state. */
internal class ActionDialogContent(
    private val onDismiss: () -> Unit,
    private val canConfirm: Boolean,
    private val scope: CoroutineScope,
    private val onConfirm: suspend () -> Unit,
    private val done: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val confirmLabel: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (done.value) {
            // After a successful confirm, dismissal is the only remaining action.
            TextButton(onClick = onDismiss) { Text("Schließen") }
        } else {
            TextButton(
                enabled = !busy.value && canConfirm,
                onClick = {
                    busy.value = true
                    error.value = null
                    scope.launch {
                        // runCatching turns any exception from onConfirm into the onFailure
                        // branch, so the busy reset below still runs.
                        runCatching { onConfirm() }
                            .onSuccess { done.value = true }
                            .onFailure { error.value = "Fehlgeschlagen — Eingaben prüfen." }
                        busy.value = false
                    }
                },
            ) { Text(if (busy.value) "…" else confirmLabel) }
        }
    }
}
