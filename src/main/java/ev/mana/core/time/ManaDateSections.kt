/*
 * Groups items into labelled date sections relative to a reference day. The boundary days are
 * computed once, and then bucket checks each item's date from newest to oldest range. Sections
 * keep the order in which their keys first appear, and items keep their input order. The numeric
 * key prefixes are not used for sorting here.
 */
@file:JvmName("ManaDateKt")

package ev.mana.core.time

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

/**
 * Datums-Sektionen:
 * Heute | Gestern | Diese Woche | Diesen Monat | <Monat> <Jahr>.
 * Die Reihenfolge der Sektionen folgt dem ersten Auftreten in [items].
 * Die Wochenberechnung über [isoDayNumber] beginnt am Montag (Mo = 1).
 */
fun <T> manaDateSections(
    items: List<T>,
    today: LocalDate = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date,
    dateOf: (T) -> LocalDate?,
): List<ManaDateSection<T>> {
    val yesterday = today.minus(1, DateTimeUnit.DAY)
    // Steps back to Monday: on a Thursday (ISO 4) this subtracts three days, and on a Monday it
    // subtracts none.
    val startOfWeek = today.minus(today.dayOfWeek.isoDayNumber - 1, DateTimeUnit.DAY) // Montag = 1
    val startOfMonth = LocalDate(today.year, today.monthNumber, 1)

    val order = mutableListOf<String>()
    val groups = HashMap<String, MutableList<T>>()
    val labels = HashMap<String, String>()
    for (item in items) {
        // Items without a date are filed under today.
        val date = dateOf(item) ?: today
        val (key, label) = bucket(date, today, yesterday, startOfWeek, startOfMonth)
        // getOrPut returns an empty list only the first time a key is seen, so label and order are
        // recorded once per key.
        if (groups.getOrPut(key) { mutableListOf<T>() }.isEmpty()) {
            labels[key] = label
            order.add(key)
        }
        groups.getValue(key).add(item)
    }
    return order.map { ManaDateSection(key = it, label = labels.getValue(it), items = groups.getValue(it)) }
}

private fun bucket(
    date: LocalDate,
    today: LocalDate,
    yesterday: LocalDate,
    startOfWeek: LocalDate,
    startOfMonth: LocalDate,
): Pair<String, String> = when {
    // Dates after today also land in "Heute".
    date >= today -> "0-heute" to "Heute"
    date >= yesterday -> "1-gestern" to "Gestern"
    // startOfWeek < yesterday holds only from Wednesday on. On Monday and Tuesday there is no week
    // section, and earlier days go to the month or month-year sections.
    date >= startOfWeek && startOfWeek < yesterday -> "2-woche" to "Diese Woche"
    // This check runs after the week check, so a day of this week that lies in the previous month
    // still counts as "Diese Woche".
    date >= startOfMonth -> "3-monat" to "Diesen Monat"
    else -> "4-%04d-%02d".format(date.year, date.monthNumber) to "${ManaDate.monthName(date.monthNumber)} ${date.year}"
}
