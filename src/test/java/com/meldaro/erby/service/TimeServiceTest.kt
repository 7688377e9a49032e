/*
 * Starts TimeService from the app's broadcast and checks the timer notifications it posts. Timers
 * are maps whose start and pause times are set relative to now. The service shows an ongoing
 * notification per running timer, the first one as its foreground notification with id 2000, and
 * refreshes them each second. An expiry notification with id 3000 plus the notification id is
 * posted when the maximum duration passes or a timer is stopped.
 */
package com.meldaro.erby.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import app.util.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TimeServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val now = System.currentTimeMillis()

    private fun timer(
        cloudId: String, id: Int, state: String, startedAgo: Long?, maxDuration: Int = 0,
        playSound: Boolean = false, pausedAgo: Long? = null, pauseDuration: Int = 0
    ) = hashMapOf<String, Any>(
        "cloud_id" to cloudId, "notification_id" to id, "record_type_name" to "Feeding $cloudId",
        "profile_cloud_id" to "profile-$cloudId", "profile_name" to "Ada", "max_duration" to maxDuration,
        "max_duration_reached_title" to "limit", "max_duration_reached_summary" to "Stop now",
        "max_duration_play_sound" to playSound, "timer_state" to state, "pause_duration" to pauseDuration,
        "timer_state_title" to "Paused"
    ).apply {
        // start and last_pause_start are added only when given, so a timer can lack a start.
        startedAgo?.let { put("start", DateUtils.formatDate(Date(now - it))) }
        pausedAgo?.let { put("last_pause_start", DateUtils.formatDate(Date(now - it))) }
    }

    private fun sendTimers(timers: ArrayList<HashMap<String, Any>>) {
        app.sendBroadcast(Intent("com.meldaro.erby.services_plugin").putExtra("command", "startTimerService")
            .putExtra("service_data", timers))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The app's broadcast, then the host's part: run TimeService with the intent the receiver started. */
    private fun startTimers(vararg timers: HashMap<String, Any>): TimeService {
        sendTimers(arrayListOf(*timers))
        val intent = shadowOf(app).nextStartedService
        // After create, the intent is delivered as a start command with start id 1.
        return Robolectric.buildService(TimeService::class.java, intent).create().startCommand(0, 1).get()
    }

    /**
     * Advancing the looper by one second lets one refresh run.
     */
    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun assertShows(notification: Notification, title: String, elapsed: String) {
        assertEquals("timer_channel", notification.channelId)
        assertEquals(title, notification.extras.getCharSequence("android.title").toString())
        assertEquals(elapsed, notification.extras.getCharSequence("android.text").toString())
        assertEquals("Ada", notification.extras.getCharSequence("android.subText").toString())
    }

    @Test
    fun eachTimerHasAnOngoingNotificationRefreshedEverySecond() {
        // Timer a started 65.05 s ago with 5 s of pause, so it shows 01:00, which is 65 whole
        // seconds minus 5.
        val service = startTimers(
            timer("a", 1, "active", startedAgo = 65_050, pauseDuration = 5),
            timer("b", 2, "pause", startedAgo = 200_000, pausedAgo = 110_000),
            timer("", 3, "active", startedAgo = 1_000),
            timer("no-start", 4, "active", startedAgo = null)
        )
        val foreground = shadowOf(service).lastForegroundNotification
        assertEquals(2000, shadowOf(service).lastForegroundNotificationId)
        assertShows(foreground, "Feeding a", "01:00")
        val paused = notifications.getNotification(2001)
        // Timer b started 200 s ago and paused 110 s ago, so it shows the 90 s it ran, 01:30, with
        // the state title after its name.
        assertShows(paused, "Feeding b (Paused)", "01:30")
        // Neither the timer with an empty cloud id nor the one without a start gets the next
        // ongoing notification.
        assertNull(notifications.getNotification(2002))

        tick()
        // After a tick both notifications are new objects, which shows the per-second rebuild.
        assertNotSame(foreground, shadowOf(service).lastForegroundNotification)
        assertNotSame(paused, notifications.getNotification(2001))
    }

    @Test
    fun timerPastItsMaxDurationGivesTheExpiryNotificationAndIsDropped() {
        // Loud and quiet have run 120 s against a 60 s limit, while running is well within its 600
        // s.
        startTimers(
            timer("running", 1, "active", startedAgo = 10_000, maxDuration = 600),
            timer("loud", 7, "active", startedAgo = 120_000, maxDuration = 60, playSound = true),
            timer("quiet", 8, "active", startedAgo = 120_000, maxDuration = 60)
        )
        tick()
        val loud = notifications.getNotification(3007)
        // playSound picks the channel with the alarm sound; quiet, without it, gets the plain
        // notification channel.
        assertEquals("notification_channel_with_alarm_sound", loud.channelId)
        // The expiry title is the record type name, a dash and max_duration_reached_title.
        assertEquals("Feeding loud - limit", loud.extras.getString("android.title"))
        assertEquals("profile-loud", shadowOf(loud.contentIntent).savedIntent.getStringExtra("profile_cloud_id"))
        assertEquals("notification_channel", notifications.getNotification(3008).channelId)
        // The expired timers also lose their ongoing notifications.
        assertNull(notifications.getNotification(2001))
        assertNull(notifications.getNotification(2002))
    }

    @Test
    fun stoppedTimersAreNotifiedAndRemovedAndAnEmptyListStopsTheService() {
        val a = timer("a", 1, "active", startedAgo = 5_000)
        val b = timer("b", 2, "active", startedAgo = 5_000)
        val service = startTimers(a, b)
        // A start command whose list holds only b, with service_data_stopped true, stops b alone:
        // b gets the expiry notification and loses its ongoing one.
        service.onStartCommand(Intent(app, TimeService::class.java)
            .putExtra("service_data_list", arrayListOf(b)).putExtra("service_data_stopped", true), 0, 2)
        assertEquals("Feeding b - limit", notifications.getNotification(3002).extras.getString("android.title"))
        assertNull(notifications.getNotification(2001))
        // Timer a, started 5 s ago, stays as the foreground notification showing 00:05.
        assertShows(shadowOf(service).lastForegroundNotification, "Feeding a", "00:05")

        // Sending an empty timer list through the broadcast stops TimeService.
        sendTimers(arrayListOf())
        assertEquals(TimeService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
