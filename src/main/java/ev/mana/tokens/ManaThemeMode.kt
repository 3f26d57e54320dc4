package ev.mana.tokens

/** Light/dark mode selection. */
enum class ManaThemeMode {
    /**
     * SYSTEM comes first, so ordinal 0 means following the device setting.
     */
    SYSTEM, LIGHT, DARK,
}
