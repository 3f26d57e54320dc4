/*
 * Checks that every ManaTheme palette gives its foreground a contrast of at least 4.5 against both
 * background and surface, in light and dark mode. It also checks that the light background is
 * brighter than the dark one.
 */
package ev.mana.tokens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import org.junit.Assert.assertTrue
import org.junit.Test

class GeneratedThemesTest {
    /**
     * WCAG contrast ratio with the lighter luminance on top; white on black gives 1.05/0.05 = 21.
     */
    private fun contrast(a: Color, b: Color): Float {
        val (hi, lo) = listOf(a.luminance(), b.luminance()).sortedDescending()
        return (hi + 0.05f) / (lo + 0.05f)
    }

    @Test
    fun everyThemeHasReadableTextInBothModes() {
        for (theme in ManaTheme.entries) {
            val p = theme.palette
            for ((mode, c) in listOf("light" to p.light, "dark" to p.dark)) {
                for ((name, bg) in listOf("background" to c.background, "surface" to c.surface)) {
                    val ratio = contrast(c.foreground, bg)
                    assertTrue("$theme $mode foreground on $name: $ratio", ratio >= 4.5f)
                }
            }
            assertTrue("$theme light background not lighter than dark",
                p.light.background.luminance() > p.dark.background.luminance())
        }
    }
}
