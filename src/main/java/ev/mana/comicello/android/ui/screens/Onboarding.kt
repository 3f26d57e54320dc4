package ev.mana.comicello.android.ui.screens

import androidx.compose.runtime.Composable

import ev.mana.ui.ManaOnboarding

/** Starte Intro der App. [onDone] wird am Ende aufgerufen. */
@Composable
fun ComicelloOnboarding(onDone: () -> Unit) {
    // onDone is passed through unchanged, so when the intro ends is decided entirely by
    // ManaOnboarding.
    ManaOnboarding(
        brand = ComicelloOnboardingBrand,
        pages = ComicelloOnboardingPages,
        onDone = onDone,
    )
}
