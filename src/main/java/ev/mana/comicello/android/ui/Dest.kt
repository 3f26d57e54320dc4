/*
 * Lists the three top-level destinations, pairing each route string with its German label from
 * ComicelloStrings and a filled Material icon.
 */
package ev.mana.comicello.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoStories
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.ui.graphics.vector.ImageVector
import ev.mana.comicello.android.i18n.ComicelloStrings

enum class Dest(
    val route: String,
    val label: String,
    val icon: ImageVector,
) {
    /**
     * Labels are copied from ComicelloStrings when the enum is initialised, so each entry keeps
     * that fixed text.
     */
    MARKET("market", ComicelloStrings.tabMarket, Icons.Filled.Storefront),
    CHARACTERS("characters", ComicelloStrings.tabCharacters, Icons.Filled.Face),
    STORIES("stories", ComicelloStrings.tabStories, Icons.Filled.AutoStories),
}
