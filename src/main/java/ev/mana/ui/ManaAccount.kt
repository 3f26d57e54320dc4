/*
 * Builds an account settings section of three clickable cards. Each card opens a dialog that calls
 * AccountClient. ManaAccountActions keeps the open dialog in a single state value, and every
 * dialog closes by setting it back to null. That removes the dialog from composition and drops its
 * remembered input, so reopening starts with empty fields. The email and password changes share
 * ActionDialog, which runs a suspend action and then shows either an inline error or a success
 * text. Account deletion has its own dialog because success hands control to onDeleted instead.
 */
package ev.mana.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import ev.mana.core.services.AccountClient
import kotlinx.coroutines.launch

/**
 * Konto-Aktionen: E-Mail ändern, Passwort ändern, Account löschen.
 * Fehler einer Operation werden lokal im Dialog angezeigt; ausgeführt wird in einem
 * Scope, der im Compose-Lebenszyklus lebt.
 */
@Composable
fun ManaAccountActions(
    account: AccountClient,
    onDeleted: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Null means no dialog is shown, and because one value selects the dialog, at most one can be
    // open.
    var dialog by remember { mutableStateOf<AccountDialog?>(null) }

    Column(modifier = modifier.fillMaxWidth()) {
        ActionRow("E-Mail ändern") { dialog = AccountDialog.EMAIL }
        Spacer(Modifier.height(8.dp))
        ActionRow("Passwort ändern") { dialog = AccountDialog.PASSWORD }
        Spacer(Modifier.height(8.dp))
        ActionRow("Account löschen", destructive = true) { dialog = AccountDialog.DELETE }
    }

    when (dialog) {
        AccountDialog.EMAIL -> ChangeEmailDialog(account, onDismiss = { dialog = null })
        AccountDialog.PASSWORD -> ChangePasswordDialog(account, onDismiss = { dialog = null })
        // Cancelling deletion goes through onDone, which only closes the dialog; on success the
        // state is cleared first and then the outer onDeleted runs.
        AccountDialog.DELETE -> DeleteAccountDialog(account, onDone = { dialog = null }, onDeleted = {
            dialog = null
            onDeleted()
        })
        null -> Unit
    }
}

/**
 * Destructive rows draw their text in the theme's error colour, and the whole card is the click
 * target.
 */
@Composable
private fun ActionRow(text: String, destructive: Boolean = false, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Text(
            text,
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            color = if (destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

private enum class AccountDialog { EMAIL, PASSWORD, DELETE }

/**
 * Generic confirm dialog: the caller's enabled flag carries its input validation, and the dialog
 * adds its own busy gating on top. After action returns without throwing, the body shows
 * successMessage, the cancel button is hidden, and confirm becomes a close button that calls
 * onDismiss.
 */
@Composable
private fun ActionDialog(
    title: String,
    confirmLabel: String,
    destructive: Boolean = false,
    enabled: Boolean,
    action: suspend () -> Unit,
    onDismiss: () -> Unit,
    successMessage: String,
    content: @Composable () -> Unit,
) {
    // The scope belongs to this dialog's composition, so a running action is cancelled if the
    // dialog leaves the screen.
    val scope = rememberCoroutineScope()
    var isBusy by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Once set it stays true for the life of this dialog; only leaving composition resets it.
    var didSucceed by remember { mutableStateOf(false) }

    // Tapping outside or pressing back does nothing while an action runs, so the dialog cannot
    // close mid-request.
    AlertDialog(
        onDismissRequest = { if (!isBusy) onDismiss() },
        title = { Text(title) },
        text = {
            Column {
                if (didSucceed) {
                    Text(successMessage, color = MaterialTheme.colorScheme.onSurfaceVariant)
                } else {
                    content()
                    // The last error stays under the inputs until the next confirm press clears
                    // it.
                    errorMessage?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = MaterialTheme.colorScheme.error)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !isBusy && enabled,
                onClick = {
                    if (didSucceed) {
                        // After success the confirm button only closes the dialog and never runs
                        // the action a second time.
                        onDismiss()
                        return@TextButton
                    }
                    isBusy = true
                    errorMessage = null
                    scope.launch {
                        try {
                            action()
                            didSucceed = true
                        } catch (error: Throwable) {
                            // An exception without a message is shown as "unknown error"; the user
                            // can edit the input and confirm again.
                            errorMessage = error.message ?: "unknown error"
                        } finally {
                            // Runs after both success and failure, re-enabling both buttons.
                            isBusy = false
                        }
                    }
                },
            ) { Text(if (didSucceed) "Schließen" else confirmLabel) }
        },
        dismissButton = if (didSucceed) null else {
            { TextButton(enabled = !isBusy, onClick = onDismiss) { Text("Abbrechen") } }
        },
    )
}

@Composable
private fun ChangeEmailDialog(account: AccountClient, onDismiss: () -> Unit) {
    var email by remember { mutableStateOf("") }
    // Confirm is enabled as soon as the text contains an @, so "a@b" passes and "ab" does not. The
    // action lambda is remembered per account but reads email through its state delegate, so it
    // sends the field's value at the moment confirm is pressed.
    ActionDialog(
        title = "E-Mail ändern",
        confirmLabel = "Ändern",
        enabled = email.contains("@"),
        action = remember(account) { { account.changeEmail(email) } },
        onDismiss = onDismiss,
        successMessage = "Neue E-Mail gesetzt. Prüfe ggf. dein Postfach zur Bestätigung.",
    ) {
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Neue E-Mail") },
            singleLine = true,
        )
    }
}

@Composable
private fun ChangePasswordDialog(account: AccountClient, onDismiss: () -> Unit) {
    var oldPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    // Confirm needs a non-blank current password and a new one of at least 8 characters: a
    // 7-character new password keeps it disabled, and 8 enables it. The remembered action reads
    // both fields when it runs, not when it was created.
    ActionDialog(
        title = "Passwort ändern",
        confirmLabel = "Ändern",
        enabled = oldPassword.isNotBlank() && newPassword.length >= 8,
        action = remember(account) { { account.changePassword(oldPassword, newPassword) } },
        onDismiss = onDismiss,
        successMessage = "Passwort geändert.",
    ) {
        OutlinedTextField(
            value = oldPassword,
            onValueChange = { oldPassword = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Aktuelles Passwort") },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
        )
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = newPassword,
            onValueChange = { newPassword = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Neues Passwort (min. 8 Zeichen)") },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
        )
    }
}

/**
 * Mirrors ActionDialog's busy and error handling but has no success state: once deleteAccount
 * returns, onDeleted is called right away.
 */
@Composable
private fun DeleteAccountDialog(account: AccountClient, onDone: () -> Unit, onDeleted: () -> Unit) {
    var password by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    var isBusy by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = { if (!isBusy) onDone() },
        title = { Text("Konto löschen") },
        text = {
            Column {
                Text(
                    "Das löscht dein Konto endgültig. Zur Bestätigung dein Passwort:",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Passwort") },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                )
                errorMessage?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !isBusy && password.isNotBlank(),
                onClick = {
                    isBusy = true
                    errorMessage = null
                    scope.launch {
                        // isBusy is reset only in the failure branch; on success onDeleted closes
                        // the dialog, which removes it from composition.
                        try {
                            account.deleteAccount(password)
                            onDeleted()
                        } catch (error: Throwable) {
                            // A failed deletion keeps the entered password, so the user can
                            // correct it and retry.
                            errorMessage = error.message ?: "unknown error"
                            isBusy = false
                        }
                    }
                },
            ) { Text("Löschen") }
        },
        dismissButton = {
            TextButton(enabled = !isBusy, onClick = onDone) { Text("Abbrechen") }
        },
    )
}
