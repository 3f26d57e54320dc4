/*
 * Formats kotlinx-datetime values as German text: month and weekday names, long dates, 24-hour
 * times, relative timestamps and durations. The name lookups clamp their input, so an out-of-range
 * number gives the first or last name instead of throwing. The two ISO-string helpers parse an
 * instant and convert it into the given zone. They then compare its calendar date with the current
 * date in that same zone to pick a wording. Unreadable input gives an empty string, or null from
 * the parse helper.
 */
package ev.mana.core.time

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

/**
 * Deutsche Datums-/Zeit-Formatierung: Monats- und Wochentagsnamen,
 * relative Zeitstempel (Heute/Gestern) und Laufzeiten.
 */
object ManaDate {

    val months = listOf(
        "Januar", "Februar", "März", "April", "Mai", "Juni",
        "Juli", "August", "September", "Oktober", "November", "Dezember",
    )
    val weekdays = listOf(
        "Montag", "Dienstag", "Mittwoch", "Donnerstag",
        "Freitag", "Samstag", "Sonntag",
    )

    /**
     * Clamped lookup: monthName(0) gives "Januar" and monthName(13) gives "Dezember"; weekdayName
     * expects ISO day numbers with Monday as 1.
     */
    fun monthName(monthNumber: Int): String = months[(monthNumber - 1).coerceIn(0, 11)]
    fun weekdayName(isoDayNumber: Int): String = weekdays[(isoDayNumber - 1).coerceIn(0, 6)]

    /** "Montag, 6. Juli". */
    fun weekdayDate(date: LocalDate): String =
        "${weekdayName(date.dayOfWeek.isoDayNumber)}, ${date.dayOfMonth}. ${monthName(date.monthNumber)}"

    /** "6. Juli 2026". */
    fun longDate(date: LocalDate): String =
        "${date.dayOfMonth}. ${monthName(date.monthNumber)} ${date.year}"

    /** "18:40" – immer 24h. */
    fun time(dateTime: LocalDateTime): String =
        "%02d:%02d".format(dateTime.hour, dateTime.minute)

    /**
     * Instant.parse needs a full instant with an offset or Z, so a bare date string fails here and
     * yields null.
     */
    fun parseDateOrNull(iso: String, tz: TimeZone = TimeZone.currentSystemDefault()): LocalDate? =
        runCatching { Instant.parse(iso).toLocalDateTime(tz).date }.getOrNull()

    private fun now(tz: TimeZone): LocalDateTime =
        Clock.System.now().toLocalDateTime(tz)

    /**
     * "Heute, 09:41" / "Gestern, 16:19" / "6. Juli 2026, 09:41" — immer 24h;
     * leer, wenn [iso] nicht lesbar ist.
     */
    fun relativeTimestamp(iso: String, tz: TimeZone = TimeZone.currentSystemDefault()): String {
        // Any parse failure ends the call with an empty string rather than an exception.
        val ts = runCatching { Instant.parse(iso).toLocalDateTime(tz) }.getOrNull() ?: return ""
        val now = now(tz)
        // Yesterday is a calendar day in the same zone, so "Gestern" covers that whole date rather
        // than the last 24 hours; future dates fall through to the long-date branch.
        val yesterday = now.date.minus(1, DateTimeUnit.DAY)
        val time = time(ts)
        return when (ts.date) {
            now.date -> "Heute, $time"
            yesterday -> "Gestern, $time"
            else -> "${longDate(ts.date)}, $time"
        }
    }

    /**
     * Kompakter Footer-Zeitstempel: "09:41 Uhr" (heute oder gestern) /
     * "6. Juli, 16:19 Uhr"; leer, wenn [iso] nicht lesbar ist.
     */
    fun footerTime(iso: String, tz: TimeZone = TimeZone.currentSystemDefault()): String {
        val ts = runCatching { Instant.parse(iso).toLocalDateTime(tz) }.getOrNull() ?: return ""
        val now = now(tz)
        val yesterday = now.date.minus(1, DateTimeUnit.DAY)
        val time = "${time(ts)} Uhr"
        return when (ts.date) {
            // Today and yesterday both show only the time, so the footer does not tell them apart;
            // every other date gets day and month but no year.
            now.date, yesterday -> time
            else -> "${ts.dayOfMonth}. ${monthName(ts.monthNumber)}, $time"
        }
    }

    /** Laufzeit: "42 Sekunden", "4:12 Minuten" oder ab einer Stunde "1:04:12 Stunden". */
    fun duration(seconds: Int): String {
        // Negative values also take this branch, so -5 gives "-5 Sekunden".
        if (seconds < 60) return "$seconds Sekunden"
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        val s = seconds % 60
        // For 3852 seconds, h=1, m=4, s=12 gives "1:04:12 Stunden"; for 252 seconds, h=0 gives
        // "4:12 Minuten".
        return if (h > 0) "%d:%02d:%02d Stunden".format(h, m, s) else "%d:%02d Minuten".format(m, s)
    }
}
