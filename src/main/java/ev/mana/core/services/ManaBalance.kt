package ev.mana.core.services

import kotlinx.serialization.Serializable

/**
 * Snapshot of the backend's mana accounting: current balance plus
 * totals earned and spent.
 */
@Serializable
data class ManaBalance(
    val balance: Int = 0,
    val totalEarned: Int = 0,
    val totalSpent: Int = 0,
)
