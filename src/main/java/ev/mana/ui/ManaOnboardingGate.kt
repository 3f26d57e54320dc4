package ev.mana.ui

import androidx.compose.runtime.Composable

/**
 * A first-run gate: shows [onboarding] or [content] depending on [seen].
 *
 * [seen] is the "has onboarding been completed" flag (see [ManaOnboardingStore]).
 *
 *  - `null` -> the flag hasn't loaded yet: render nothing, so an already-onboarded user never
 *    sees the wizard flash.
 *  - `false` -> not yet onboarded: show the wizard.
 *  - `true` -> onboarded: show the real UI.
 */
@Composable
fun ManaOnboardingGate(
    seen: Boolean?,
    onboarding: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    // Each branch renders exactly one of the two slots; the null branch draws neither.
    when (seen) {
        // Still loading: draw nothing.
        null -> Unit
        // Shown only when the flag has loaded as false, never while it is still loading.
        false -> onboarding()
        true -> content()
    }
}
