/*
 * Tests DateUtils duration and date text, and the JSON conversion of Reminder and Timer. The
 * checks cover round trips, the defaults that fill missing fields, and which timer state text is
 * accepted.
 */
package app.reminder

import app.util.DateUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date

class ReminderTimerJsonTest {

    @Test
    fun durationsShowHoursOnlyWhenThereAreAny() {
        // 125_999 ms is 125 whole seconds once the remainder is dropped, which is 2 minutes 5
        // seconds, so no hour part is shown.
        assertEquals("02:05", DateUtils.formatDuration(125_999))
        // 3_725_000 ms is 3725 s, which is 1 h 2 min 5 s; the hour is not zero-padded, while
        // minutes and seconds are.
        assertEquals("1:02:05", DateUtils.formatDuration(3_725_000))
    }

    @Test
    fun datesParseWithAndWithoutMillisecondsAndBadTextGivesNull() {
        val date = Date(1_700_000_000_123)
        // The round trip keeps the 123 milliseconds, so the text from formatDate carries
        // milliseconds.
        assertEquals(date, DateUtils.parseDate(DateUtils.formatDate(date)))
        // Text without milliseconds also parses, to the same instant that a plain seconds pattern
        // gives in the default time zone.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-01 08:30:00"), DateUtils.parseDate("2024-05-01 08:30:00"))
        assertNull(DateUtils.parseDate(" "))
        // The literal text null parses to null, just like blank text and unreadable text.
        assertNull(DateUtils.parseDate("null"))
        assertNull(DateUtils.parseDate("yesterday"))
        // A null date formats to an empty string.
        assertEquals("", DateUtils.formatDate(null))
    }

    @Test
    fun reminderJsonRoundTripsAndMissingFieldsTakeDefaults() {
        val reminder = Reminder("c1", 5, "p1", "Feeding", Date(1_700_000_000_123), "Ada", "Time to feed")
        val back = Reminder.fromJson(Reminder.toJson(reminder))
        assertEquals(listOf("c1", 5, "p1", "Feeding", reminder.date, "Ada", "Time to feed"),
            listOf(back.cloudId, back.notificationId, back.profileId, back.subjectText, back.date, back.profileName, back.pushMessage))

        val empty = Reminder.fromJson(JSONObject())
        // An object with no keys gives empty strings, a notification id of 0 and a null date.
        assertEquals(listOf("", 0, "", ""), listOf(empty.cloudId, empty.notificationId, empty.profileId, empty.subjectText))
        assertNull(empty.date)
    }

    @Test
    fun timerJsonTakesDefaultsButNeedsAnExactTimerState() {
        val timer = Timer.fromJson(JSONObject(mapOf("timer_state" to "pause")))
        assertEquals(listOf("", 0, 0, ""), listOf(timer.cloudId, timer.maxDuration, timer.pauseDuration, timer.timerStateTitle))
        assertFalse(timer.playSound)
        assertNull(timer.start)
        assertEquals(TimerState.pause, timer.timerState)

        // The timer state must match an enum name exactly: Active with a capital letter throws,
        // and so does a missing state.
        assertThrows(IllegalArgumentException::class.java) { Timer.fromJson(JSONObject(mapOf("timer_state" to "Active"))) }
        assertThrows(IllegalArgumentException::class.java) { Timer.fromJson(JSONObject()) }
    }
}
