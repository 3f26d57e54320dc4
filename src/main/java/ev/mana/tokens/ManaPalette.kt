package ev.mana.tokens

/** Both modes of a theme. */
data class ManaPalette(val light: ManaColors, val dark: ManaColors) {
    /**
     * Returns the stored instance as is; true picks dark, false picks light.
     */
    fun colors(dark: Boolean): ManaColors = if (dark) this.dark else light
}
