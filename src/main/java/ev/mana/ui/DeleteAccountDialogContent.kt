/*
 * Renders the destructive account-deletion button, enabled only while not busy and while a
 * non-blank password sits in caller-owned state. A click sets busy, clears error and calls
 * deleteAccount with the current password in the given scope. Success hands control to onDeleted,
 * and failure stores a message in error.
 */
package ev.mana.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ev.mana.core.services.AccountClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Extracted from [DeleteAccountDialog] — destructive confirm button with password-gated state. */
internal class DeleteAccountDialogContent(
    private val scope: CoroutineScope,
    private val account: AccountClient,
    private val onDeleted: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val password: MutableState<String>,
    private val error: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            enabled = !busy.value && password.value.isNotBlank(),
            onClick = {
                busy.value = true
                error.value = null
                scope.launch {
                    // password.value is read when the coroutine runs, taking whatever the field
                    // holds at that moment.
                    runCatching { account.deleteAccount(password.value) }
                        .onSuccess { onDeleted() }
                        .onFailure { error.value = "Fehlgeschlagen — Passwort prüfen." }
                    // This runs after success or failure alike, because runCatching keeps
                    // exceptions from skipping it.
                    busy.value = false
                }
            },
        ) { Text(if (busy.value) "…" else "Endgültig löschen", color = MaterialTheme.colorScheme.error) }
    }
}
