/*
 * Maps each theme entry to a stable persisted id and, through exhaustive when getters, to its
 * palette, German label, tone text, unlocking app, app name and homepage. Unlocking is a plain
 * membership test: a theme counts as unlocked when its signatureApp string is in the caller's
 * tried-apps set, so an empty set unlocks nothing, not even MANA. Stored ids come back to entries
 * through fromId, which yields null for anything that matches no id. Nothing here holds mutable
 * state; every getter recomputes its value from the entry each time it is read.
 */
package ev.mana.tokens

/**
 * 24 curated themes. Each theme is unlocked once its signature app is part of
 * the user's tried apps (see [isUnlocked]).
 */
enum class ManaTheme(val id: String) {
    /**
     * The id is the persisted form that fromId matches exactly, so ids must stay unique and
     * unchanged; renaming one makes previously stored values parse to null. Ids use ASCII
     * spellings, e.g. "buehne" for a label shown as "Bühne".
     */
    MANA("mana"),
    PAPER("paper"),
    KOLLEKTA("kollekta"),
    LUME("lume"),
    TWILIGHT("twilight"),
    SKYLIGHT("skylight"),
    BODENSEE("bodensee"),
    PINNWAND("pinnwand"),
    BUCHSEITE("buchseite"),
    HERBAR("herbar"),
    FRISCHGRUEN("frischgruen"),
    WEGSPUR("wegspur"),
    WALDLICHTUNG("waldlichtung"),
    PANEL("panel"),
    BUEHNE("buehne"),
    KREISEL("kreisel"),
    GARDEROBE("garderobe"),
    WOLKE("wolke"),
    HOERWEG("hoerweg"),
    SPEKTRUM("spektrum"),
    SCHAENKE("schaenke"),
    STETIG("stetig"),
    STIMMIG("stimmig"),
    LEINWAND("leinwand");

    /** Resolved palette for this theme. */
    val palette: ManaPalette
        get() = when (this) {
            // Every when below is exhaustive over the enum with no else branch, so adding an entry
            // fails to compile until each getter gets a branch for it. This getter hands back
            // whatever GeneratedThemes holds for the entry on every read.
            MANA -> GeneratedThemes.mana
            PAPER -> GeneratedThemes.paper
            KOLLEKTA -> GeneratedThemes.kollekta
            LUME -> GeneratedThemes.lume
            TWILIGHT -> GeneratedThemes.twilight
            SKYLIGHT -> GeneratedThemes.skylight
            BODENSEE -> GeneratedThemes.bodensee
            PINNWAND -> GeneratedThemes.pinnwand
            BUCHSEITE -> GeneratedThemes.buchseite
            HERBAR -> GeneratedThemes.herbar
            FRISCHGRUEN -> GeneratedThemes.frischgruen
            WEGSPUR -> GeneratedThemes.wegspur
            WALDLICHTUNG -> GeneratedThemes.waldlichtung
            PANEL -> GeneratedThemes.panel
            BUEHNE -> GeneratedThemes.buehne
            KREISEL -> GeneratedThemes.kreisel
            GARDEROBE -> GeneratedThemes.garderobe
            WOLKE -> GeneratedThemes.wolke
            HOERWEG -> GeneratedThemes.hoerweg
            SPEKTRUM -> GeneratedThemes.spektrum
            SCHAENKE -> GeneratedThemes.schaenke
            STETIG -> GeneratedThemes.stetig
            STIMMIG -> GeneratedThemes.stimmig
            LEINWAND -> GeneratedThemes.leinwand
        }

    /** Short German display label. */
    val displayName: String
        get() = when (this) {
            // Labels are for display only and are never parsed back; they carry umlauts and
            // capitals where the ids do not, and only MANA keeps the same lowercase text as its
            // id.
            MANA -> "mana"
            PAPER -> "Papier"
            KOLLEKTA -> "Kollekta"
            LUME -> "Lume"
            TWILIGHT -> "Dämmerung"
            SKYLIGHT -> "Himmel"
            BODENSEE -> "Bodensee"
            PINNWAND -> "Pinnwand"
            BUCHSEITE -> "Buchseite"
            HERBAR -> "Herbar"
            FRISCHGRUEN -> "Frischgrün"
            WEGSPUR -> "Wegspur"
            WALDLICHTUNG -> "Waldlichtung"
            PANEL -> "Panel"
            BUEHNE -> "Bühne"
            KREISEL -> "Kreisel"
            GARDEROBE -> "Garderobe"
            WOLKE -> "Wolke"
            HOERWEG -> "Hörweg"
            SPEKTRUM -> "Spektrum"
            SCHAENKE -> "Schänke"
            STETIG -> "Stetig"
            STIMMIG -> "Stimmig"
            LEINWAND -> "Leinwand"
        }

    /** Short tone description. */
    val characterDescription: String
        get() = when (this) {
            // Fixed German text with no localisation lookup, shown alongside the label.
            MANA -> "Vereins-Orange, lebendig"
            PAPER -> "Sepia, warm, lesefokussiert"
            KOLLEKTA -> "Lila-Akzent, sammlerisch"
            LUME -> "Gold-Akzent, dunkel-elegant"
            TWILIGHT -> "Indigo bis Violett, abendlich"
            SKYLIGHT -> "Klares Hellblau"
            BODENSEE -> "Nacht am Wasser, Cyan + Bernstein"
            PINNWAND -> "Beige + Orange, einladend"
            BUCHSEITE -> "Pergament + Burgund, literarisch"
            HERBAR -> "Tiefes Kräutergrün"
            FRISCHGRUEN -> "Helles, frisches Grün"
            WEGSPUR -> "Erdiges Outdoor-Grün"
            WALDLICHTUNG -> "Luftiges Lichtungsgrün"
            PANEL -> "Sattes Comic-Kobaltblau"
            BUEHNE -> "Dunkel mit Neon-Magenta"
            KREISEL -> "Verspieltes Violett"
            GARDEROBE -> "Gedämpftes Mauve, Mode"
            WOLKE -> "Kühl-helles Wolkenblau"
            HOERWEG -> "Warmer Amber, erzählerisch"
            SPEKTRUM -> "Lautes Magenta, Internet"
            SCHAENKE -> "Kerzenlicht-Schänke, Terrakotta-Rot"
            STETIG -> "Tiefes Jadegrün, beständig"
            STIMMIG -> "Warmes Himbeer-Rosé, klangvoll"
            LEINWAND -> "Kinematisches Türkis, Abendlicht"
        }

    /** Id of the app whose use unlocks this theme. */
    val signatureApp: String
        get() = when (this) {
            // isUnlocked compares this string to triedApps by exact, case-sensitive equality. All
            // 24 strings are distinct, so each app id unlocks exactly one theme. Some equal the
            // theme id (KOLLEKTA, KREISEL, STIMMIG) while most differ (PAPER maps to "pageta"), so
            // the theme id cannot stand in for this value.
            MANA -> "hub"
            PAPER -> "pageta"
            KOLLEKTA -> "kollekta"
            LUME -> "memoro"
            TWILIGHT -> "moodlit"
            SKYLIGHT -> "wordeck"
            BODENSEE -> "seepuls"
            PINNWAND -> "wunsch"
            BUCHSEITE -> "zitare"
            HERBAR -> "herbatrium"
            FRISCHGRUEN -> "nutriphi"
            WEGSPUR -> "viadocu"
            WALDLICHTUNG -> "manawald"
            PANEL -> "comicello"
            BUEHNE -> "mukke"
            KREISEL -> "kreisel"
            GARDEROBE -> "werdrobe"
            WOLKE -> "uload"
            HOERWEG -> "audioguide"
            SPEKTRUM -> "manameme"
            SCHAENKE -> "who"
            STETIG -> "stetick"
            STIMMIG -> "stimmig"
            LEINWAND -> "lumetour"
        }

    /** Markenname der Signatur-App. */
    val signatureAppName: String
        get() = when (this) {
            // Brand names for display; casing and wording differ from signatureApp (PINNWAND's
            // name is a question, not its app id), so this value must not be used for the
            // tried-apps check.
            MANA -> "Hub"
            PAPER -> "Pageta"
            KOLLEKTA -> "Kollekta"
            LUME -> "Memoro"
            TWILIGHT -> "Moodlit"
            SKYLIGHT -> "Wordeck"
            BODENSEE -> "Seepuls"
            PINNWAND -> "Was fehlt?"
            BUCHSEITE -> "Zitare"
            HERBAR -> "Herbatrium"
            FRISCHGRUEN -> "Nutriphi"
            WEGSPUR -> "Viadocu"
            WALDLICHTUNG -> "Manawald"
            PANEL -> "Comicello"
            BUEHNE -> "Mukke"
            KREISEL -> "Kreisel"
            GARDEROBE -> "Werdrobe"
            WOLKE -> "uLoad"
            HOERWEG -> "Audioguide"
            SPEKTRUM -> "ManaMeme"
            SCHAENKE -> "Who"
            STETIG -> "Stetick"
            STIMMIG -> "Stimmig"
            LEINWAND -> "LumeTour"
        }

    /** Homepage der Signatur-App. */
    val signatureAppHomepage: String
        get() = when (this) {
            // One constant homepage string per entry; nothing here validates or opens it.
            MANA -> "https://signature-app-01.example"
            PAPER -> "https://signature-app-02.example"
            KOLLEKTA -> "https://signature-app-03.example"
            LUME -> "https://signature-app-04.example"
            TWILIGHT -> "https://signature-app-05.example"
            SKYLIGHT -> "https://signature-app-06.example"
            BODENSEE -> "https://signature-app-07.example"
            PINNWAND -> "https://signature-app-08.example"
            BUCHSEITE -> "https://signature-app-09.example"
            HERBAR -> "https://signature-app-10.example"
            FRISCHGRUEN -> "https://signature-app-11.example"
            WEGSPUR -> "https://signature-app-12.example"
            WALDLICHTUNG -> "https://signature-app-13.example"
            PANEL -> "https://signature-app-14.example"
            BUEHNE -> "https://signature-app-15.example"
            KREISEL -> "https://signature-app-16.example"
            GARDEROBE -> "https://signature-app-17.example"
            WOLKE -> "https://signature-app-18.example"
            HOERWEG -> "https://signature-app-19.example"
            SPEKTRUM -> "https://signature-app-20.example"
            SCHAENKE -> "https://signature-app-21.example"
            STETIG -> "https://signature-app-22.example"
            STIMMIG -> "https://signature-app-23.example"
            LEINWAND -> "https://signature-app-24.example"
        }

    /** Whether this theme is unlocked for the given tried-apps set. */
    fun isUnlocked(triedApps: Set<String>): Boolean =
        signatureApp in triedApps

    /**
     * fromId scans entries in declaration order and returns the first whose id equals the input
     * exactly, so "paper" yields PAPER while "Paper", an empty string or an unknown id yield null
     * and the caller must choose a fallback.
     */
    companion object {
        /** Parse a persisted theme id; falls back to null for unknown ids. */
        fun fromId(id: String): ManaTheme? = entries.firstOrNull { it.id == id }
    }
}
