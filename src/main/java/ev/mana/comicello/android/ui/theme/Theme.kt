/*
 * Defines the app's light and dark Material 3 color schemes from fixed colors. ComicelloTheme
 * wraps its content in MaterialTheme with the scheme that darkTheme picks, and darkTheme defaults
 * to the system setting.
 */
package ev.mana.comicello.android.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Colors not set here fall back to the Material 3 defaults.

private val BgLight = Color(0xFFF8F9FC)
/**
 * Each value is 0xAARRGGBB with alpha FF, so the color is fully opaque. FgLight serves as both
 * onBackground and onSurface.
 */
private val FgLight = Color(0xFF171F30)
private val SurfaceLight = Color(0xFFFFFFFF)
private val MutedLight = Color(0xFFE5E9F1)
private val MutedFgLight = Color(0xFF565F76)
private val BorderLight = Color(0xFFD2D8E5)
private val PrimaryLight = Color(0xFF1750D3)

/**
 * These are the dark counterparts, mapped to the same scheme roles as the light ones.
 */
private val BgDark = Color(0xFF10141E)
private val FgDark = Color(0xFFE9ECF2)
private val SurfaceDark = Color(0xFF191E2A)
private val MutedDark = Color(0xFF1E2533)
private val MutedFgDark = Color(0xFF949EB2)
private val BorderDark = Color(0xFF313849)
private val PrimaryDark = Color(0xFF477BF5)

/**
 * Both schemes share this color and pair it with white onError.
 */
private val ErrorColor = Color(0xFFDC1818)

private val LightColors = lightColorScheme(
    primary = PrimaryLight,
    onPrimary = Color.White,
    background = BgLight,
    onBackground = FgLight,
    surface = SurfaceLight,
    onSurface = FgLight,
    surfaceVariant = MutedLight,
    onSurfaceVariant = MutedFgLight,
    error = ErrorColor,
    onError = Color.White,
    outline = BorderLight,
)

/**
 * Unlike the light scheme, onPrimary here is a dark color, not white.
 */
private val DarkColors = darkColorScheme(
    primary = PrimaryDark,
    onPrimary = Color(0xFF0D1119),
    background = BgDark,
    onBackground = FgDark,
    surface = SurfaceDark,
    onSurface = FgDark,
    surfaceVariant = MutedDark,
    onSurfaceVariant = MutedFgDark,
    error = ErrorColor,
    onError = Color.White,
    outline = BorderDark,
)

@Composable
fun ComicelloTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Only colorScheme is passed, so typography and shapes keep the MaterialTheme defaults.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content,
    )
}
