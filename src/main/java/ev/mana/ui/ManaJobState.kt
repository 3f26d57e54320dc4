package ev.mana.ui

/** Lifecycle states of a job. */
enum class ManaJobState { QUEUED, RUNNING, DONE, FAILED }
