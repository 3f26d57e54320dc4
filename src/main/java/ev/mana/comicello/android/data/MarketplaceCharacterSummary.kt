/*
 * Holds one marketplace character listing as a plain serializable value, with style, tags, price,
 * feature and star fields beside its identity.
 */
package ev.mana.comicello.android.data

import kotlinx.serialization.Serializable

/**
 * Only id, slug and name are required; every other property has a default, which
 * kotlinx.serialization uses when the input omits that key.
 */
@Serializable
data class MarketplaceCharacterSummary(
    val id: String,
    val slug: String,
    val name: String,
    val description: String? = null,
    val style: ComicStyle = ComicStyle.COMIC,
    val tags: List<String> = emptyList(),
    val license: String? = null,
    val priceCredits: Int = 0,
    val isFeatured: Boolean = false,
    val publishedAt: String? = null,
    val pinnedVariantId: String? = null,
    // The publishing user's id.
    val ownerUserId: String? = null,
    val starCount: Int = 0,
)
