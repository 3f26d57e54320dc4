/*
 * Lists the open-source libraries the app uses and renders them as a credits section.
 * comicelloCredits is a fixed list of ManaCredit entries, each with a category, name, description,
 * licence, link and reason. ManaTransparencySection reads that list, groups it by category and
 * draws one block of texts per entry. The list's order decides both the order of the category
 * headers and the order of the entries under each header. Nothing is loaded or stored, and the
 * composable keeps no state of its own.
 */
package ev.mana.comicello.android.mana

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The libraries the app is built on, in display order. */
val comicelloCredits: List<ManaCredit> = listOf(
    ManaCredit(
        category = "Sprache & Laufzeit",
        name = "Kotlin",
        description = "Programmiersprache und Standardbibliothek der App.",
        license = "Apache-2.0",
        url = "https://kotlinlang.org",
        why = "Die ganze App ist in Kotlin geschrieben.",
    ),
    ManaCredit(
        category = "Sprache & Laufzeit",
        name = "kotlinx.coroutines",
        description = "Nebenläufigkeit mit Coroutinen und Flows.",
        license = "Apache-2.0",
        url = "https://github.com/Kotlin/kotlinx.coroutines",
        why = "Netzwerkaufrufe und gespeicherte Einstellungen laufen asynchron, ohne die Oberfläche zu blockieren.",
    ),
    ManaCredit(
        category = "Sprache & Laufzeit",
        name = "kotlinx.serialization",
        description = "Umwandlung zwischen JSON und Kotlin-Klassen.",
        license = "Apache-2.0",
        url = "https://github.com/Kotlin/kotlinx.serialization",
        why = "Liest die Antworten der Comicello-API.",
    ),
    ManaCredit(
        category = "Sprache & Laufzeit",
        name = "kotlinx-datetime",
        description = "Datum und Uhrzeit plattformübergreifend.",
        license = "Apache-2.0",
        url = "https://github.com/Kotlin/kotlinx-datetime",
        why = "Prüft, wann das Anmelde-Token abläuft.",
    ),
    ManaCredit(
        category = "Oberfläche",
        name = "Jetpack Compose",
        description = "Deklaratives UI-Toolkit für Android.",
        license = "Apache-2.0",
        url = "https://developer.android.com/jetpack/compose",
        why = "Alle Bildschirme der App sind mit Compose gebaut.",
    ),
    ManaCredit(
        category = "Oberfläche",
        name = "Material 3 für Compose",
        description = "Komponenten und Farbsystem nach Material Design 3.",
        license = "Apache-2.0",
        url = "https://developer.android.com/jetpack/androidx/releases/compose-material3",
        why = "Karten, Knöpfe, Navigationsleiste und Farbwelten.",
    ),
    ManaCredit(
        category = "Oberfläche",
        name = "AndroidX Navigation",
        description = "Navigation zwischen Bildschirmen.",
        license = "Apache-2.0",
        url = "https://developer.android.com/guide/navigation",
        why = "Tabs, Einstellungen und Detailseiten der App.",
    ),
    ManaCredit(
        category = "Oberfläche",
        name = "AndroidX Activity",
        description = "Einstiegspunkt der App und Brücke zu Compose.",
        license = "Apache-2.0",
        url = "https://developer.android.com/jetpack/androidx/releases/activity",
        why = "Startet die Compose-Oberfläche.",
    ),
    ManaCredit(
        category = "Netzwerk & Daten",
        name = "Ktor",
        description = "HTTP-Client für Kotlin.",
        license = "Apache-2.0",
        url = "https://ktor.io",
        why = "Spricht mit der Comicello-API und dem Konto-Dienst.",
    ),
    ManaCredit(
        category = "Netzwerk & Daten",
        name = "OkHttp",
        description = "HTTP-Engine für Android und die JVM.",
        license = "Apache-2.0",
        url = "https://square.github.io/okhttp/",
        why = "Transportschicht unter Ktor.",
    ),
    ManaCredit(
        category = "Netzwerk & Daten",
        name = "AndroidX DataStore",
        description = "Speicher für kleine Schlüssel-Wert-Daten.",
        license = "Apache-2.0",
        url = "https://developer.android.com/topic/libraries/architecture/datastore",
        why = "Hält Anmeldung, Aussehen und Onboarding-Status auf dem Gerät.",
    ),
    ManaCredit(
        category = "Bilder & Icons",
        name = "Coil",
        description = "Bilder laden für Compose.",
        license = "Apache-2.0",
        url = "https://coil-kt.github.io/coil/",
        why = "Zeigt Comic-Panels und Charakterbilder.",
    ),
    ManaCredit(
        category = "Bilder & Icons",
        name = "Material Symbols & Icons",
        description = "Icon-Satz von Material Design.",
        license = "Apache-2.0",
        url = "https://fonts.google.com/icons",
        why = "Icons in Navigation und Einstellungen.",
    ),
)

/** Intro line, then [comicelloCredits] grouped under one header per category. */
@Composable
fun ManaTransparencySection() {
    // This is a plain, non-lazy Column, so all thirteen entries are composed at once.
    Column {
        Text(
            "Comicello steht auf den Schultern dieser Projekte:",
            style = MaterialTheme.typography.bodyMedium,
        )
        // groupBy keeps first-occurrence order. The headers therefore come out as Sprache &
        // Laufzeit (4 entries), Oberfläche (4), Netzwerk & Daten (3) and Bilder & Icons (2), and
        // entries keep their list order. A category spelled slightly differently in one entry
        // would start a separate group with its own header.
        comicelloCredits.groupBy { it.category }.forEach { (category, credits) ->
            Spacer(Modifier.height(20.dp))
            // The category header uses the primary colour and sits below a 20 dp spacer, so groups
            // stand apart more than single entries do.
            Text(
                category,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
            // Each entry is preceded by a 12 dp gap, which keeps entries closer together than
            // categories.
            credits.forEach { credit ->
                Spacer(Modifier.height(12.dp))
                // The name is the only field that is always shown.
                Text(credit.name, style = MaterialTheme.typography.titleMedium)
                // A null description is skipped entirely, leaving neither a gap nor a placeholder
                // line.
                credit.description?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                // Licence and reason each get a German prefix ("Lizenz:", "Warum:") and the muted
                // on-surface colour, so they read as secondary details under the name.
                credit.license?.let {
                    Text(
                        "Lizenz: $it",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                credit.why?.let {
                    Text(
                        "Warum: $it",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The link is shown as primary-coloured text only; nothing here makes it clickable
                // or opens it.
                credit.url?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
                }
            }
        }
    }
}
