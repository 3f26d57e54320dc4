package ev.mana.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One page of an onboarding walkthrough.
 *
 * A page has a [title], then either a [body] paragraph or an [intro] line plus a list of [rows].
 * [icon] is optional, as is a closing [footnote].
 */
data class ManaOnboardingPage(
    val title: String,
    val body: String? = null,
    val icon: ImageVector? = null,
    val intro: String? = null,
    val rows: List<ManaOnboardingRow> = emptyList(),
    val footnote: String? = null,
)
