package ev.mana.tokens

import androidx.compose.ui.graphics.Color

/** Semantic color roles for one mode. */
data class ManaColors(
    val background: Color,
    val foreground: Color,
    val surface: Color,
    val surfaceHover: Color,
    val muted: Color,
    val mutedForeground: Color,
    val border: Color,
    val primary: Color,
    val primaryForeground: Color,
    val error: Color,
    val success: Color,
    val warning: Color,
)
