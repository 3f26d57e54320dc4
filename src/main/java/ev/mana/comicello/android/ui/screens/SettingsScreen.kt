/*
 * Four composable screens for the settings area, each of which pulls the app-wide container from
 * the application context and reads the auth status flow as Compose state, so a sign-in or
 * sign-out recomposes whichever screen is showing. SettingsScreen wraps the shared account screen
 * and adds navigation rows whose click handlers come from the caller. AccountManageScreen keeps
 * the e-mail, password, busy flag and result message in remembered state and runs sign-in,
 * sign-out and deletion follow-up in a composition-bound coroutine scope. FeedbackScreen and
 * AboutScreen wrap shared components under a top bar.
 */
package ev.mana.comicello.android.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import ev.mana.comicello.android.ComicelloApp
import ev.mana.core.auth.AuthStatus
import ev.mana.ui.ManaAccountActions
import ev.mana.ui.ManaAccountScreen
import ev.mana.ui.ManaFeedbackForm
import ev.mana.ui.ManaSettingsNavRow
import ev.mana.ui.ManaSettingsRowDivider
import ev.mana.ui.ManaSettingsSection
import ev.mana.ui.ManaSettingsSectionSpacer
import ev.mana.ui.ManaTopBar
import ev.mana.comicello.android.mana.ManaTransparencySection

import kotlinx.coroutines.launch

/**
 * Settings root: the shared account screen via [ManaAccountScreen], followed
 * by the settings-nav list as a `ManaSettingsSection`.
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onManage: () -> Unit = {},
    onTheme: () -> Unit = {},
    onFeedback: () -> Unit = {},
    onAbout: () -> Unit = {},
) {
    val context = LocalContext.current
    // remember keeps the same container across recompositions. The cast throws ClassCastException
    // if the application object is not a ComicelloApp.
    val container = remember { (context.applicationContext as ComicelloApp).container }
    // Only AuthStatus.SignedIn counts as signed in. Every other status, including a pending
    // two-factor step or a failure, gets the sign-in subtitle on the Konto row.
    val signedIn = container.auth.status.collectAsState().value is AuthStatus.SignedIn
    ManaAccountScreen(
        auth = container.auth,
        avatarStore = container.avatarStore,
        onBack = onBack,
        onManage = onManage,
    ) {
        ManaSettingsSectionSpacer()
        ManaSettingsSection(Icons.Filled.Person, "Einstellungen") {
            // The Konto row calls the same onManage callback that is passed to ManaAccountScreen
            // above, so both entry points lead to the same place.
            ManaSettingsNavRow(
                Icons.Filled.Person,
                "Konto",
                onClick = onManage,
                sub = if (signedIn) "Abmelden" else "Anmelden für eigene Charaktere & Geschichten",
            )
            ManaSettingsRowDivider()
            ManaSettingsNavRow(
                Icons.Filled.Palette,
                "Aussehen",
                onClick = onTheme,
                sub = "Modus & Farbwelt",
            )
            ManaSettingsRowDivider()
            ManaSettingsNavRow(
                Icons.Filled.Feedback,
                "Feedback",
                onClick = onFeedback,
                sub = "Wünsch dir was oder melde einen Fehler",
            )
            ManaSettingsRowDivider()
            // This row passes no sub, so it is the only one of the four without a subtitle.
            ManaSettingsNavRow(
                Icons.Filled.Info,
                "Über comicello",
                onClick = onAbout,
            )
        }
    }
}

/** Konto: e-mail/password sign-in, or sign-out when already signed in. */
@Composable
fun AccountManageScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val container = remember { (context.applicationContext as ComicelloApp).container }
    val auth = container.auth
    // The scope is cancelled when this screen leaves composition, which also cancels any sign-in
    // or sign-out coroutine still running.
    val scope = rememberCoroutineScope()

    val status by auth.status.collectAsState()
    // These fields use plain remember, not rememberSaveable, so the typed e-mail, password and
    // message are lost if the activity is recreated.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxSize()) {
        ManaTopBar(title = "Konto", onBack = onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp)) {
            // status is a delegated property and cannot be smart-cast, so the branch below casts
            // it explicitly to read the e-mail.
            if (status is AuthStatus.SignedIn) {
                Text(
                    "Angemeldet als ${(status as AuthStatus.SignedIn).email}",
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.height(16.dp))
                // The message is set after signOut returns. The status flow then switches this
                // column to the sign-in branch, and the message still shows underneath because it
                // sits outside both branches.
                OutlinedButton(onClick = { scope.launch { auth.signOut(true); message = "Abgemeldet." } }) {
                    Text("Abmelden")
                }
                Spacer(Modifier.height(24.dp))
                // After account deletion, signOut is called with its default argument, unlike the
                // explicit true passed by the Abmelden button.
                ManaAccountActions(account = container.account, onDeleted = { scope.launch { auth.signOut(); message = "Konto gelöscht." } })
            } else {
                Text(
                    "Anmelden zeigt deine eigenen Charaktere und Geschichten. Der Marktplatz ist auch ohne Login offen.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(16.dp))
                OutlinedTextField(email, { email = it }, label = { Text("E-Mail") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(password, { password = it }, label = { Text("Passwort") }, singleLine = true, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(12.dp))
                Button(
                    onClick = {
                        scope.launch {
                            // Setting busy disables the button and shows an ellipsis, so a second
                            // tap cannot start a parallel signIn. Clearing message drops the
                            // previous result.
                            busy = true; message = null
                            // The message comes from the value signIn returns, while the layout
                            // follows the status flow. Any result outside the three handled cases
                            // leaves message null. The fields are sent exactly as typed, including
                            // when they are empty.
                            when (val result = auth.signIn(email, password)) {
                                is AuthStatus.SignedIn -> message = "Angemeldet."
                                is AuthStatus.Failed -> message = "Fehlgeschlagen: ${result.error.message}"
                                is AuthStatus.TwoFactorRequired -> message = "2FA nötig (noch nicht unterstützt)"
                                else -> {}
                            }
                            busy = false
                        }
                    },
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(if (busy) "…" else "Anmelden") }
            }
            // The message is rendered after whichever branch is active, so it survives the switch
            // between the signed-in and signed-out layouts.
            message?.let {
                Spacer(Modifier.height(16.dp))
                Text(
                    it,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/** Feedback form; returns via [onBack] once sent. */
@Composable
fun FeedbackScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val container = remember { (context.applicationContext as ComicelloApp).container }
    // The form only receives a yes/no signed-in flag derived from this status.
    val status by container.auth.status.collectAsState()
    Column(Modifier.fillMaxSize()) {
        ManaTopBar(title = "Feedback", onBack = onBack)
        // onSent is wired to onBack, so a successful submission leaves the screen just as the back
        // arrow does.
        ManaFeedbackForm(
            submitter = container.feedback,
            signedIn = status is AuthStatus.SignedIn,
            onSent = onBack,
        )
    }
}

/**
 * A scrollable column under the top bar holds the transparency section, followed by a 24 dp spacer
 * that leaves a gap after the last item when it is scrolled to the end.
 */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        ManaTopBar(title = "Über comicello", onBack = onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp)) {
            ManaTransparencySection()
            Spacer(Modifier.height(24.dp))
        }
    }
}
