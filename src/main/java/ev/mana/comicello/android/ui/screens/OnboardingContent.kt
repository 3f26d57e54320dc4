/*
 * Holds the fixed text and icons for the app intro: a brand name and two pages, each with a title
 * and three rows of icon, heading and short body. ComicelloOnboarding in Onboarding.kt passes both
 * values straight to ManaOnboarding together with its onDone callback, so changing this list
 * changes what the intro shows without touching the screen code. The row texts are German
 * literals, not string resources.
 */
package ev.mana.comicello.android.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.Draw
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Storefront

import ev.mana.ui.ManaOnboardingPage
import ev.mana.ui.ManaOnboardingRow

/**
 * Brand name passed as the brand argument of ManaOnboarding; like the page list it is internal, so
 * only code in this module can read it.
 */
internal const val ComicelloOnboardingBrand = "Comicello"

/** Inhalt der Intro-Slides. */
internal val ComicelloOnboardingPages: List<ManaOnboardingPage> = listOf(
    ManaOnboardingPage(
        title = "Worte werden Bilder",
        rows = listOf(
            ManaOnboardingRow(
                icon = Icons.Filled.Draw,
                title = "Du erzählst",
                body = "Text rein — ein kleiner Comic raus.",
            ),
            ManaOnboardingRow(
                icon = Icons.Filled.Shield,
                title = "Deine Bilder",
                body = "Fotos nur, wenn du willst — nie auf Vorrat.",
            ),
            ManaOnboardingRow(
                icon = Icons.Filled.Favorite,
                title = "Vom Verein",
                body = "Gemeinnützig, keine Werbung.",
            ),
        ),
    ),
    ManaOnboardingPage(
        title = "So entstehen Comics",
        rows = listOf(
            ManaOnboardingRow(
                icon = Icons.Filled.GridView,
                title = "Text wird Panel",
                body = "Stil wählen, 2 bis 8 Panels.",
            ),
            ManaOnboardingRow(
                icon = Icons.Filled.AccountBox,
                title = "Eigene Figuren",
                body = "Dieselbe Figur durch alle Panels.",
            ),
            ManaOnboardingRow(
                icon = Icons.Filled.Storefront,
                title = "Marktplatz",
                body = "Stöbern oder selbst veröffentlichen.",
            ),
        ),
    ),
)
