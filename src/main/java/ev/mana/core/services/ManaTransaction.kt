package ev.mana.core.services

import kotlinx.serialization.Serializable

/** One entry of the credits ledger; a negative amount is a spend. */
@Serializable
data class ManaTransaction(
    val id: String = "",
    val amount: Int = 0,
    val reason: String? = null,
    val createdAt: String? = null,
)
