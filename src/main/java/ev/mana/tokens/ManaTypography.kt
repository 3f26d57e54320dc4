package ev.mana.tokens

import androidx.compose.material3.Typography

/** Default typography for [ManaAppTheme]: Material 3's type scale. */
object ManaTypography {
    /**
     * Plain Material 3 defaults, with no font or size overrides.
     */
    val material: Typography = Typography()
}
