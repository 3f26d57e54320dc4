package ev.mana.tokens

/**
 * Radius scale factor per mode.
 *   - sharp: scale 0
 *   - soft: scale 1
 *   - pill: scale 2
 */
enum class RadiusMode(val scale: Float) {
    /**
     * A scale of 0 turns every radius into a square corner; for example md 8.dp stays 8.dp at SOFT
     * and becomes 16.dp at PILL.
     */
    SHARP(0f),
    SOFT(1f),
    PILL(2f),
}
