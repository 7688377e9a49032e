/*
 * Sends reminder commands to the app's broadcast receiver and checks the alarms, notifications and
 * channels that follow. It uses Robolectric's shadow AlarmManager and NotificationManager. Each
 * send idles the main looper, so the receiver has run before the assertions.
 */
package com.meldaro.erby.reminders

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import app.util.DateUtils
import app.util.NotificationChannels
import com.meldaro.erby.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RemindersTest {

    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications = app.getSystemService(NotificationManager::class.java)!!
    /**
     * Dates are relative to the test's start, so the alarms lie one and two hours ahead.
     */
    private val inOneHour = Date(System.currentTimeMillis() + 3_600_000)
    private val inTwoHours = Date(System.currentTimeMillis() + 7_200_000)

    /**
     * The keys match what the receiver reads, and the date travels as DateUtils text.
     */
    private fun reminder(cloudId: String, id: Int, date: Date) = hashMapOf<String, Any>(
        "cloud_id" to cloudId, "notification_id" to id, "profile_cloud_id" to "profile-$id",
        "subject_text" to "Feeding", "date_time" to DateUtils.formatDate(date), "profile_name" to "Ada",
        "push_notification_message" to "Time for the next feed"
    )

    /**
     * The third reminder shares the first one's hour but has an empty cloud id, so only two alarms
     * are expected.
     */
    private val reminders = arrayListOf(reminder("r1", 1, inOneHour), reminder("r2", 2, inTwoHours), reminder("", 3, inOneHour))

    private fun send(command: String) {
        app.sendBroadcast(Intent("com.meldaro.erby.services_plugin").putExtra("command", command).putExtra("reminders", reminders))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun remindersWithACloudIdGetAnAlarmAtTheirDateUntilCancelled() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        send("scheduleReminders")
        // The sorted trigger times equal exactly the two dates, which shows that the reminder with
        // the empty id got no alarm.
        assertEquals(listOf(inOneHour.time, inTwoHours.time), alarms.scheduledAlarms.map { it.triggerAtMs }.sorted())
        assertTrue(alarms.scheduledAlarms.all { it.windowLengthMs == ShadowAlarmManager.WINDOW_EXACT && it.isAllowWhileIdle })
        send("cancelReminders")
        // Cancelling with the same list clears all the alarms.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun withoutExactAlarmPermissionTheAlarmIsInexact() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        send("scheduleReminders")
        // There are still two alarms, but none of them has an exact window.
        assertEquals(2, alarms.scheduledAlarms.size)
        assertTrue(alarms.scheduledAlarms.none { it.windowLengthMs == ShadowAlarmManager.WINDOW_EXACT })
    }

    @Test
    fun firedAlarmsPostReminderNotificationsThatEachOpenTheirProfile() {
        send("scheduleReminders")
        // Firing the alarms in trigger order posts one notification for each, under the reminder's
        // notification id, so ids 1 and 2 can be looked up.
        alarms.scheduledAlarms.sortedBy { it.triggerAtMs }.forEach(alarms::fireAlarm)
        shadowOf(Looper.getMainLooper()).idle()

        val notification = shadowOf(notifications).getNotification(2)
        assertEquals("notification_channel_with_notification_sound", notification.channelId)
        assertEquals("Feeding", notification.extras.getString("android.title"))
        assertEquals("Time for the next feed", notification.extras.getCharSequence("android.text").toString())
        assertEquals("Ada", notification.extras.getCharSequence("android.subText").toString())
        // The content intent reopens MainActivity with the notification_click action and the
        // reminder's profile id, the same shape MainActivityTest sends.
        val click = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, click.component!!.className)
        assertEquals("notification_click", click.action)
        assertEquals("profile-2", click.getStringExtra("profile_cloud_id"))
        assertEquals("profile-1", shadowOf(shadowOf(notifications).getNotification(1).contentIntent).savedIntent.getStringExtra("profile_cloud_id"))
    }

    @Test
    fun notificationChannelsAreCreatedOnceWithTheirSounds() {
        NotificationChannels.createNotificationChannels(app)
        // Calling twice still leaves four channels, because creating a channel with an existing id
        // doesn't add another.
        NotificationChannels.createNotificationChannels(app)
        val channels = notifications.notificationChannels.associateBy { it.id }
        assertEquals(4, notifications.notificationChannels.size)
        assertNull(channels.getValue("timer_channel").sound)
        assertNull(channels.getValue("notification_channel").sound)
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, channels.getValue("notification_channel_with_notification_sound").sound)
        // Only that the alarm channel has a sound is checked, not which sound.
        assertNotNull(channels.getValue("notification_channel_with_alarm_sound").sound)
    }
}
