/*
 * Maps one mode's Mana color roles onto a Material 3 ColorScheme, starting from Material's own
 * light or dark defaults; the palette overload first picks the mode's colors and then converts
 * them with the same flag.
 */
package ev.mana.tokens

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme

/** Mana colors → a Material 3 [ColorScheme], so Material components render Mana by default. */
fun ManaColors.toColorScheme(dark: Boolean): ColorScheme {
    // Roles not overridden below, such as tertiary, keep Material's default for the chosen mode.
    val base = if (dark) darkColorScheme() else lightColorScheme()
    // Secondary reuses primary, onError reuses primaryForeground, and success and warning have no
    // Material role here.
    return base.copy(
        primary = primary,
        onPrimary = primaryForeground,
        secondary = primary,
        onSecondary = primaryForeground,
        background = background,
        onBackground = foreground,
        surface = surface,
        onSurface = foreground,
        surfaceVariant = muted,
        onSurfaceVariant = mutedForeground,
        error = error,
        onError = primaryForeground,
        outline = border,
        outlineVariant = border,
        surfaceContainer = muted,
        surfaceContainerHigh = surfaceHover,
        surfaceContainerHighest = surfaceHover,
    )
}

/**
 * Passing the same dark flag twice keeps the chosen colors and the default base in the same mode.
 */
fun ManaPalette.toColorScheme(dark: Boolean): ColorScheme = colors(dark).toColorScheme(dark)
