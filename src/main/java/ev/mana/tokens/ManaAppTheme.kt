package ev.mana.tokens

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/** Current palette; the provider above installs one under this CompositionLocal. */
val LocalManaColors = staticCompositionLocalOf { ManaTheme.MANA.palette.light }

/**
 * The user-facing mode→isDark mapping: LIGHT and DARK are fixed,
 * SYSTEM follows the OS dark-theme setting.
 */
@Composable
fun ManaThemeMode.isDark(): Boolean = when (this) {
    // isSystemInDarkTheme is read during composition, so a change in the OS setting recomposes and
    // flips the palette without restarting.
    ManaThemeMode.SYSTEM -> isSystemInDarkTheme()
    ManaThemeMode.LIGHT -> false
    ManaThemeMode.DARK -> true
}

/**
 * Root theme composable. Provides the theme's colors under [LocalManaColors] and
 * installs its Material 3 ColorScheme so Material defaults already render Mana.
 * `dark` defaults to the OS setting.
 */
@Composable
fun ManaAppTheme(
    theme: ManaTheme,
    dark: Boolean = isSystemInDarkTheme(),
    typography: Typography = ManaTypography.material,
    content: @Composable () -> Unit,
) {
    // Only the chosen mode's colors are provided; the other mode of the palette never reaches the
    // composition.
    val palette = theme.palette
    val colors = palette.colors(dark)

    // The local and the Material scheme come from the same palette and flag, so Mana-aware and
    // Material components always agree on light or dark.
    CompositionLocalProvider(LocalManaColors provides colors) {
        MaterialTheme(
            colorScheme = palette.toColorScheme(dark),
            typography = typography,
            content = content,
        )
    }
}

/**
 * Mode-aware overload: resolves SYSTEM/LIGHT/DARK via the canonical
 * [ManaThemeMode.isDark] helper, then delegates to the dark/light overload.
 */
@Composable
fun ManaAppTheme(
    theme: ManaTheme,
    mode: ManaThemeMode,
    typography: Typography = ManaTypography.material,
    content: @Composable () -> Unit,
) = ManaAppTheme(theme, mode.isDark(), typography, content)
