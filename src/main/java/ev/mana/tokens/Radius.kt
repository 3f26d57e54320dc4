/*
 * Fixed corner radii in dp, plus shared shapes built once from them; nothing here applies
 * RadiusMode's scale.
 */
package ev.mana.tokens

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Radius tokens. */
object Radius {
    val sharp: Dp = 0.dp
    val xs: Dp = 2.dp
    val sm: Dp = 4.dp
    val md: Dp = 8.dp
    val lg: Dp = 12.dp
    val xl: Dp = 16.dp
    /**
     * Far larger than any ordinary component, so RoundedCornerShape, which shrinks corners to fit,
     * draws fully rounded ends.
     */
    val pill: Dp = 9999.dp

    /** Pre-built shapes for the common cases. */
    val shapeSm: RoundedCornerShape = RoundedCornerShape(sm)
    val shapeMd: RoundedCornerShape = RoundedCornerShape(md)
    val shapeLg: RoundedCornerShape = RoundedCornerShape(lg)
    val shapePill: RoundedCornerShape = RoundedCornerShape(pill)
}
