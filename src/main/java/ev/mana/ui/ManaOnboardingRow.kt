package ev.mana.ui

import androidx.compose.ui.graphics.vector.ImageVector

/** A headed line within a [ManaOnboardingPage]'s row list (see [ManaOnboardingPage.rows]). */
data class ManaOnboardingRow(
    val title: String,
    val body: String,
    val icon: ImageVector? = null,
)
