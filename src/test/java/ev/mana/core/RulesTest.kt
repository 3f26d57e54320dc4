/*
 * Checks pure rules with no backend. It covers the German date, time and duration texts from
 * ManaDate, grouping by manaDateSections, status classification by AuthError.classify, JWT claim
 * reading and the bytes ManaMultipart.build produces. Expectations for relative times are computed
 * from Clock.System.now() in UTC, so they hold whenever the test runs.
 */
package ev.mana.core

import ev.mana.core.auth.AuthError
import ev.mana.core.auth.Jwt
import ev.mana.core.model.Tier
import ev.mana.core.net.ManaMultipart
import ev.mana.core.time.ManaDate
import ev.mana.core.time.manaDateSections
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Base64
import kotlin.time.Duration.Companion.hours

/** Plain rules of the library: dates, auth errors, JWT claims, multipart bodies. */
class RulesTest {
    private val utc = TimeZone.UTC

    @Test fun dateAndTimeTexts() {
        // 6 July 2026 is a Monday.
        assertEquals("Montag, 6. Juli", ManaDate.weekdayDate(LocalDate(2026, 7, 6)))
        assertEquals("24. Dezember 2025", ManaDate.longDate(LocalDate(2025, 12, 24)))
        assertEquals("08:05", ManaDate.time(LocalDateTime(2026, 7, 6, 8, 5)))
        val now = Clock.System.now()
        val hhmm = { i: Instant -> ManaDate.time(i.toLocalDateTime(utc)) }
        // relativeTimestamp parses an ISO-8601 instant. Today gives "Heute, HH:MM" and 24 hours
        // earlier gives "Gestern". Older dates get day, month, year and time, and unparsable text
        // gives an empty string.
        assertEquals("Heute, ${hhmm(now)}", ManaDate.relativeTimestamp(now.toString(), utc))
        val yesterday = now - 24.hours
        assertEquals("Gestern, ${hhmm(yesterday)}", ManaDate.relativeTimestamp(yesterday.toString(), utc))
        assertEquals("6. Juli 2025, 09:41", ManaDate.relativeTimestamp("2025-07-06T09:41:00Z", utc))
        assertEquals("", ManaDate.relativeTimestamp("gestern", utc))
        // footerTime shows only the time with "Uhr" for today and yesterday. Older dates add day
        // and month but no year, and empty input gives an empty string.
        assertEquals("${hhmm(now)} Uhr", ManaDate.footerTime(now.toString(), utc))
        assertEquals("${hhmm(yesterday)} Uhr", ManaDate.footerTime(yesterday.toString(), utc))
        assertEquals("6. Juli, 16:19 Uhr", ManaDate.footerTime("2025-07-06T16:19:00Z", utc))
        assertEquals("", ManaDate.footerTime("", utc))
        // Durations under 60 s are given in seconds. 252 s is 4·60+12, so "4:12 Minuten", and 3852
        // s is 3600+4·60+12, so "1:04:12 Stunden".
        assertEquals("42 Sekunden", ManaDate.duration(42))
        assertEquals("1:00 Minuten", ManaDate.duration(60))
        assertEquals("4:12 Minuten", ManaDate.duration(252))
        assertEquals("1:04:12 Stunden", ManaDate.duration(3852))
    }

    @Test fun dateSectionsBucketInOrderOfFirstAppearance() {
        val wednesday = LocalDate(2026, 7, 8)
        val items = listOf(
            "juni-a" to LocalDate(2026, 6, 15), "heute" to wednesday, "dez" to LocalDate(2025, 12, 24),
            "gestern" to LocalDate(2026, 7, 7), "montag" to LocalDate(2026, 7, 6), "monat" to LocalDate(2026, 7, 2),
            "ohne" to null, "morgen" to LocalDate(2026, 7, 9), "juni-b" to LocalDate(2026, 6, 1),
        )
        // Sections are ordered by the position of their first item, so "Juni 2026" comes first and
        // juni-b joins it later. A null date and the future date 9 July both fall under Heute. 6
        // July is earlier in the week of Wednesday 8 July, and 2 July is earlier in the month. A
        // date from another month gets a month-and-year label.
        val sections = manaDateSections(items, today = wednesday) { it.second }
        assertEquals(
            listOf(
                "Juni 2026" to listOf("juni-a", "juni-b"), "Heute" to listOf("heute", "ohne", "morgen"),
                "Dezember 2025" to listOf("dez"), "Gestern" to listOf("gestern"),
                "Diese Woche" to listOf("montag"), "Diesen Monat" to listOf("monat"),
            ),
            sections.map { s -> s.label to s.items.map { it.first } },
        )
        // On a Tuesday, Monday is yesterday and the Sunday before belongs to the month.
        val tuesday = manaDateSections(listOf(LocalDate(2026, 7, 6), LocalDate(2026, 7, 5)), today = LocalDate(2026, 7, 7)) { it }
        // The week therefore starts on Monday, and no "Diese Woche" section appears.
        assertEquals(listOf("Gestern", "Diesen Monat"), tuesday.map { it.label })
    }

    @Test fun authErrorsAreClassifiedByStatus() {
        // The third argument is the retry delay that RateLimited carries. 401 and 403 are treated
        // as unauthorized and invalidate the session.
        assertEquals(AuthError.Unauthorized(401), AuthError.classify(401, "x", null))
        assertTrue(AuthError.classify(403, "", null).invalidatesSession)
        // A blank body on 400 gets a default German message instead of being passed through.
        assertEquals(AuthError.Validation("Ungültige Eingabe"), AuthError.classify(400, "  ", null))
        // A 300-character body is cut to 256 characters.
        assertEquals(256, (AuthError.classify(422, "a".repeat(300), null) as AuthError.Validation).detail.length)
        assertEquals(AuthError.RateLimited(30), AuthError.classify(429, "", 30))
        assertEquals(AuthError.ServerError(500), AuthError.classify(500, "", null))
        // Every status from 500 to 599 is a transient ServerError; other statuses such as 404 or
        // 302 become Unexpected and keep the body, and 409 is not transient.
        assertEquals(AuthError.ServerError(599), AuthError.classify(599, "", null))
        assertEquals(AuthError.Unexpected(404, "weg"), AuthError.classify(404, "weg", null))
        assertEquals(AuthError.Unexpected(302, ""), AuthError.classify(302, "", null))
        assertTrue(AuthError.classify(503, "", null).isTransient)
        assertFalse(AuthError.classify(409, "", null).isTransient)
        assertFalse(AuthError.classify(422, "", null).invalidatesSession)
    }

    @Test fun jwtClaimsExpirySubjectAndTier() {
        fun jwt(payload: String) =
            "eyJhbGciOiJIUzI1NiJ9." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toByteArray()) + ".sig"
        // 44 payload bytes: the unpadded segment needs padding to decode.
        val token = jwt("""{"sub":"u-1","exp":1800000000,"tier":"plus"}""")
        // sub comes back as a JSON primitive whose toString includes quotes, hence the trim.
        assertEquals("u-1", Jwt.claims(token)!!["sub"].toString().trim('"'))
        // exp is read as epoch seconds.
        assertEquals(Instant.fromEpochSeconds(1800000000), Jwt.expiry(token))
        assertEquals("u-1", Jwt.subject(token))
        assertEquals(Tier.PLUS, Jwt.tier(token))
        // A missing tier or an unknown one such as "gold" falls back to FREE.
        assertEquals(Tier.FREE, Jwt.tier(jwt("""{"sub":"u-2"}""")))
        assertEquals(Tier.FREE, Jwt.tier(jwt("""{"tier":"gold"}""")))
        // A non-numeric exp gives no expiry.
        assertNull(Jwt.expiry(jwt("""{"exp":"bald"}""")))
        // The three inputs have no dot separators, a middle segment that is not base64url, and a
        // payload that decodes to a JSON array rather than an object. Each gives null claims and
        // the FREE tier.
        for (bad in listOf("kein-jwt", "a.%%%.c", "a.${Base64.getUrlEncoder().encodeToString("[1]".toByteArray())}.c")) {
            assertNull(Jwt.claims(bad))
            assertNull(Jwt.expiry(bad))
            assertNull(Jwt.subject(bad))
            assertEquals(Tier.FREE, Jwt.tier(bad))
        }
    }

    @Test fun multipartKeepsFileBytesAndEndsWithTheClosingBoundary() {
        // The file holds all 256 byte values plus a trailing CRLF, so any re-encoding or
        // line-ending change would alter the body.
        val file = ByteArray(256) { it.toByte() } + "\r\n".toByteArray()
        val body = ManaMultipart.build(
            boundary = "XyZ", fileName = "bild.png", fileContentType = "image/png", fileBytes = file,
            fields = linkedMapOf("title" to "Grüße", "kind" to "avatar"),
        )
        // ISO-8859-1 turns each byte into exactly one char, so the string comparison checks the
        // body byte for byte.
        val iso = Charsets.ISO_8859_1
        // The file part comes first with its filename and content type, then the fields in
        // linkedMapOf insertion order. Each part ends with CRLF, and the body ends with the
        // closing "--XyZ--" line.
        val expected = "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"bild.png\"\r\n" +
            "Content-Type: image/png\r\n\r\n" + String(file, iso) + "\r\n" +
            "--XyZ\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nGrüße\r\n" +
            "--XyZ\r\nContent-Disposition: form-data; name=\"kind\"\r\n\r\navatar\r\n" +
            "--XyZ--\r\n"
        assertEquals(expected, String(body, iso))
    }
}
