/*
 * Describes one marketplace story listing for kotlinx serialization; only id, slug and title lack
 * defaults, so the other keys may be absent when decoding.
 */
package ev.mana.comicello.android.data

import kotlinx.serialization.Serializable

@Serializable
data class MarketplaceStorySummary(
    val id: String,
    val slug: String,
    val title: String,
    val description: String? = null,
    val style: ComicStyle = ComicStyle.COMIC,
    val tags: List<String> = emptyList(),
    val license: String? = null,
    val priceCredits: Int = 0,
    val isFeatured: Boolean = false,
    val publishedAt: String? = null,
    val coverMediaId: String? = null,
    val ownerUserId: String? = null,
    val starCount: Int = 0,
)
