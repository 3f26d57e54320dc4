/*
 * Builds the colour palettes for the Mana themes. Most entries call palette with a light-mode and
 * a dark-mode primary. palette derives the neutral colours by mixing fixed greys with a small
 * share of a tint, and it picks the text colour on the primary from the primary's luminance. It
 * then hands everything to colors, which fills in the remaining ManaColors fields. panel skips
 * palette and passes every colour explicitly, including its own error colour.
 */
package ev.mana.tokens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance

/**
 * One palette per [ManaTheme], read by [ManaTheme.palette]. Most themes are built from a light and
 * a dark primary plus an optional tint for the neutral colours (defaults to the mode's primary);
 * PANEL spells out the Comicello colours.
 */
object GeneratedThemes {
    /**
     * The two arguments are the light-mode primary and the dark-mode primary. With no tint given,
     * each mode's neutrals lean towards that mode's own primary.
     */
    val mana = palette(0xFFC2410C, 0xFFFB923C)
    val paper = palette(0xFF8B5A2B, 0xFFD4A373)
    val kollekta = palette(0xFF7C3AED, 0xFFA78BFA)
    val lume = palette(0xFF8A6A12, 0xFFD4AF37)
    /**
     * An explicit tint colours the neutrals of both modes, while the two primaries stay as given.
     */
    val twilight = palette(0xFF4F46E5, 0xFF818CF8, tint = 0xFF6D28D9)
    val skylight = palette(0xFF0369A1, 0xFF38BDF8)
    val bodensee = palette(0xFF0E7490, 0xFF22D3EE, tint = 0xFF1E3A5F)
    val pinnwand = palette(0xFFC05621, 0xFFFDA15B, tint = 0xFFA8875A)
    val buchseite = palette(0xFF881337, 0xFFF08CA6, tint = 0xFFB08D57)
    val herbar = palette(0xFF2F6B3A, 0xFF7FC48C)
    val frischgruen = palette(0xFF15803D, 0xFF4ADE80)
    val wegspur = palette(0xFF4D6B2F, 0xFFA3C178, tint = 0xFF6B5A3E)
    val waldlichtung = palette(0xFF277A4A, 0xFF86D9A0)
    /**
     * Built directly with explicit colours, so none of its greys come from a tint. Both modes also
     * set error themselves instead of taking the per-mode default.
     */
    val panel = ManaPalette(
        light = colors(
            dark = false,
            background = Color(0xFFF8F9FC), foreground = Color(0xFF171F30), surface = Color.White,
            muted = Color(0xFFE5E9F1), mutedForeground = Color(0xFF565F76), border = Color(0xFFD2D8E5),
            primary = Color(0xFF1750D3), primaryForeground = Color.White, error = Color(0xFFDC1818),
        ),
        dark = colors(
            dark = true,
            background = Color(0xFF10141E), foreground = Color(0xFFE9ECF2), surface = Color(0xFF191E2A),
            muted = Color(0xFF1E2533), mutedForeground = Color(0xFF949EB2), border = Color(0xFF313849),
            primary = Color(0xFF477BF5), primaryForeground = Color(0xFF0D1119), error = Color(0xFFDC1818),
        ),
    )
    val buehne = palette(0xFFC026D3, 0xFFF472E6)
    val kreisel = palette(0xFF9333EA, 0xFFC084FC)
    val garderobe = palette(0xFF8E5B7A, 0xFFD3A6C2)
    val wolke = palette(0xFF3B6EA5, 0xFF9CC3EB)
    val hoerweg = palette(0xFFB45309, 0xFFFBBF24)
    val spektrum = palette(0xFFC2185B, 0xFFFF5CA8)
    val schaenke = palette(0xFFB4472E, 0xFFE8876A, tint = 0xFF8A5A2B)
    val stetig = palette(0xFF0F6E5A, 0xFF4FC9A8)
    val stimmig = palette(0xFFBE2E5E, 0xFFF4839F)
    val leinwand = palette(0xFF0F766E, 0xFF2DD4BF, tint = 0xFF9A5B3C)
}

/**
 * Linear interpolation from base towards tint: a fraction of 0 returns base, 1 returns tint, and
 * 0.03 keeps 97 % of base.
 */
private fun mix(base: Long, tint: Color, fraction: Float): Color = lerp(Color(base), tint, fraction)

/** Neutrals are near-white/near-black with a small share of [tint]; text contrast stays above 12:1. */
private fun palette(light: Long, dark: Long, tint: Long? = null): ManaPalette {
    // Without a tint, the light neutrals are tinted by the light primary and the dark neutrals by
    // the dark primary.
    val lightTint = Color(tint ?: light)
    val darkTint = Color(tint ?: dark)
    // In light mode the surface stays pure white. The tint share rises from background (3 %) over
    // muted (9 %) to border (17 %), so each step is slightly more coloured than the last.
    return ManaPalette(
        light = colors(
            dark = false,
            background = mix(0xFFFFFFFF, lightTint, 0.03f),
            foreground = mix(0xFF161616, lightTint, 0.12f),
            surface = Color.White,
            muted = mix(0xFFFFFFFF, lightTint, 0.09f),
            mutedForeground = mix(0xFF5A5A5A, lightTint, 0.15f),
            border = mix(0xFFFFFFFF, lightTint, 0.17f),
            primary = Color(light),
            primaryForeground = onColor(Color(light)),
        ),
        dark = colors(
            dark = true,
            background = mix(0xFF0F0F0F, darkTint, 0.06f),
            foreground = mix(0xFFEDEDED, darkTint, 0.05f),
            surface = mix(0xFF181818, darkTint, 0.08f),
            muted = mix(0xFF1E1E1E, darkTint, 0.10f),
            mutedForeground = mix(0xFF9A9A9A, darkTint, 0.12f),
            border = mix(0xFF303030, darkTint, 0.14f),
            primary = Color(dark),
            primaryForeground = onColor(Color(dark)),
        ),
    )
}

/** White on dark primaries, near-black on light ones (whichever contrasts more). */
private fun onColor(primary: Color): Color =
    if (primary.luminance() > 0.18f) Color(0xFF111111) else Color.White

/**
 * Defaults error per mode. surfaceHover is derived as surface moved 6 % towards foreground, so the
 * hover shade follows each palette's own surface and text colours. success and warning are fixed
 * per mode and never taken from the arguments.
 */
private fun colors(
    dark: Boolean,
    background: Color,
    foreground: Color,
    surface: Color,
    muted: Color,
    mutedForeground: Color,
    border: Color,
    primary: Color,
    primaryForeground: Color,
    error: Color = if (dark) Color(0xFFF87171) else Color(0xFFDC2626),
) = ManaColors(
    background = background,
    foreground = foreground,
    surface = surface,
    surfaceHover = lerp(surface, foreground, 0.06f),
    muted = muted,
    mutedForeground = mutedForeground,
    border = border,
    primary = primary,
    primaryForeground = primaryForeground,
    error = error,
    success = if (dark) Color(0xFF4ADE80) else Color(0xFF15803D),
    warning = if (dark) Color(0xFFFBBF24) else Color(0xFFB45309),
)
