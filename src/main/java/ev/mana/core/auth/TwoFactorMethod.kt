package ev.mana.core.auth

/**
 * Second-factor credential type.
 */
enum class TwoFactorMethod { Totp, BackupCode }
