/*
 * Holds German interface text as fixed properties of one object, read directly by callers such as
 * Dest. Only selectCount builds its text at run time, from the count passed in.
 */
package ev.mana.comicello.android.i18n

/**
 * German user-facing strings.
 */
object ComicelloStrings {
    // navigation / nav items
    val tabMarket = "Marktplatz"
    /**
     * These tab labels, with tabMarket above, supply the label of each Dest entry.
     */
    val tabCharacters = "Charaktere"
    val tabStories = "Geschichten"

    val navToday = "Heute"
    val navDiscover = "Entdecken"
    val navMap = "Karte"
    val navPlaces = "Orte"

    // shared affordances
    val actionSearch = "Suchen"
    val searchClose = "Suche schließen"
    val actionOk = "OK"
    val actionSave = "Speichern"
    val actionCancel = "Abbrechen"
    val actionDone = "Fertig"
    val actionCopy = "Kopieren"
    val actionCopyLink = "Link kopieren"
    val actionAdd = "Hinzufügen"
    val actionFavorite = "Favorit"
    val actionFavoriteRemove = "Favorit entfernen"
    val actionArchive = "Archivieren"
    val actionDelete = "Löschen"
    val actionRestore = "Wiederherstellen"
    val actionSelect = "Auswählen"
    val actionDeselect = "Abwählen"
    val actionNone = "Keine"
    /**
     * Differs from actionShareShort only by the trailing ellipsis.
     */
    val actionShare = "Teilen …"
    val actionShareShort = "Teilen"
    val actionOpenOriginal = "Original öffnen"
    val actionOpenInBrowser = "Im Browser öffnen"
    val actionRefresh = "Aktualisieren"
    val actionBack = "Zurück"

    /**
     * Inserts the number unchanged with no plural form, so selectCount(3) gives "3 ausgewählt" and
     * selectCount(0) gives "0 ausgewählt".
     */
    fun selectCount(count: Int) = "$count ausgewählt"

    val stateLoading = "Wird geladen"
    val stateActionFailed = "Aktion fehlgeschlagen"
}
