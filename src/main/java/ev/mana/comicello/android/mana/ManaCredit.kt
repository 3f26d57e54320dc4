package ev.mana.comicello.android.mana

/**
 * One acknowledged source behind the app.
 */
data class ManaCredit(
    val category: String,
    val name: String,
    val description: String? = null,
    val license: String? = null,
    val url: String? = null,
    val why: String? = null,
)
