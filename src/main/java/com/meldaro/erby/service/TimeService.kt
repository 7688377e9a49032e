/*
 * Keeps an ongoing notification for each running timer that the app hands over, and warns when a
 * timer passes its maximum duration. onStartCommand either replaces serviceData from the intent's
 * serialized list or removes stopped timers from it. A main-thread handler then runs every second:
 * it drops timers over their limit, posting a max-duration notification for each, and redraws the
 * ongoing notifications. The first timer's notification backs the foreground service and the
 * others are posted separately; activeNotificationsCount remembers how many were shown so surplus
 * ones can be cancelled. When the list becomes empty, the service stops itself.
 */
package com.meldaro.erby.service

import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.meldaro.erby.BuildConfig
import com.meldaro.erby.MainActivity
import com.meldaro.erby.R
import app.reminder.Timer
import app.reminder.TimerState
import org.json.JSONObject
import app.util.DateUtils
import app.util.Logger
import app.util.NotificationChannels
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

class TimeService : Service() {

    /**
     * Ongoing notifications use 2000 plus their list position. Max-duration warnings use a
     * separate block that starts at 3000.
     */
    private val ONGOING_NOTIFICATION_ID = 2000
    private val MAX_DURATION_NOTIFICATION_ID = 3000

    /**
     * Starting at -1 makes the cleanup loop in showForeground empty on its first pass, because no
     * notifications have been shown yet.
     */
    private var activeNotificationsCount = -1
    /**
     * Every entry comes through toServiceData, so each has a non-empty cloudId and a non-null
     * start, which the start!! reads below rely on.
     */
    private val serviceData = mutableListOf<Timer>()
    private val notificationManager: NotificationManagerCompat by lazy {
        NotificationManagerCompat.from(this)
    }

    private val timerHandler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself one second later after each pass, so it keeps ticking until onDestroy removes
     * it.
     */
    private val timerRunnable = object : Runnable {
        override fun run() {
            checkMaxDuration()
            showForeground()
            timerHandler.postDelayed(this, 1000)
        }
    }

    private fun checkMaxDuration() {
        // A timer is removed once its active wall-clock time reaches maxDuration plus its pauses,
        // both in seconds. For example, with maxDuration 600 and pauseDuration 120, a timer
        // started 720 s ago is removed and gets a warning. Paused timers and timers with
        // maxDuration 0 are never removed here.
        serviceData.removeAll {
            var shouldStop =
                it.maxDuration > 0 && it.timerState == TimerState.active
            shouldStop = shouldStop &&
                TimeUnit.MILLISECONDS.toSeconds(Calendar.getInstance().timeInMillis - it.start!!.time) >= it.maxDuration + it.pauseDuration

            if (shouldStop) {
                showMaxDurationNotification(it)
            }

            shouldStop
        }
    }

    private fun getNotificationColor() =
        ContextCompat.getColor(this, R.color.notificationIconColor)

    /**
     * The position is used as the PendingIntent request code; with FLAG_UPDATE_CURRENT each redraw
     * refreshes that slot's profile id.
     */
    private fun createNotification(data: Timer, position: Int): Notification {
        val contentIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            action = "notification_click"
            setPackage(BuildConfig.APPLICATION_ID)
            putExtra("profile_cloud_id", data.profileId)
        }

        val flags =
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

        val contentPendingIntent =
            PendingIntent.getActivity(
                this,
                position,
                contentIntent,
                flags
            )

        return NotificationCompat.Builder(this, "timer_channel")
                .setContentTitle(
                    if (data.timerState == TimerState.active) {
                        data.recordTypeName
                    } else {
                        "${data.recordTypeName} (${data.timerStateTitle})"
                    }
                )
                .setSubText(data.profileName)
                .setContentText(
                    DateUtils.formatDuration(
                        (if (data.timerState == TimerState.active) {
                            Calendar.getInstance().timeInMillis
                        } else {
                            data.lastPauseStart!!.time
                        }) - data.start!!.time - data.pauseDuration * 1000
                    )
                )
                .setSmallIcon(R.drawable.ic_push)
                .setContentIntent(contentPendingIntent)
                .setColor(getNotificationColor())
                .setOngoing(true)
                .setWhen(data.start!!.time)
                .setTicker(data.recordTypeName)
                .setOnlyAlertOnce(true)
                .build()
    }

    /**
     * Returns false, after calling stopSelf, when there is nothing to show. Callers use this to
     * tell that the service is ending.
     */
    private fun showForeground(): Boolean {
        if (serviceData.isEmpty()) {
            stopSelf()
            return false
        }

        val notifications = serviceData.toList()
        for ((index, data) in notifications.withIndex()) {
            val notification = createNotification(data, index)
            // index % 2000 keeps the id in the 2000–3999 range. Index 0 gives 2000, the same id
            // that startForeground uses.
            val notId = ONGOING_NOTIFICATION_ID + index % ONGOING_NOTIFICATION_ID

            if (index == 0) {
                notification.flags = notification.flags or Notification.FLAG_FOREGROUND_SERVICE
                startForeground(ONGOING_NOTIFICATION_ID, notification)
            } else {
                notificationManager.notify(notId, notification)
            }
        }

        // Clear obsolete notifications
        for (i in notifications.size until activeNotificationsCount) {
            // If three notifications were shown last time and one is shown now, ids 2001 and 2002
            // are cancelled here.
            val notId = ONGOING_NOTIFICATION_ID + i % ONGOING_NOTIFICATION_ID
            notificationManager.cancel(notId)
        }
        // Recorded after the cancel loop so the next call compares against this pass's count.
        activeNotificationsCount = notifications.size

        return true
    }

    /**
     * showWithDefaultSound is true only on the retry from the catch below. The retry uses the
     * plain channel and skips the custom sound.
     */
    private fun showMaxDurationNotification(
        data: Timer,
        showWithDefaultSound: Boolean = false
    ) {
        val contentIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            action = "notification_click"
            setPackage(BuildConfig.APPLICATION_ID)
            putExtra("profile_cloud_id", data.profileId)
        }
        // For example, a notificationId of 7 gives id 3007.
        val notId =
            MAX_DURATION_NOTIFICATION_ID + data.notificationId % MAX_DURATION_NOTIFICATION_ID
        // The request code is this notification's id, not an ongoing notification's position, so
        // the refresh every second does not overwrite this timer's profile id.
        val contentPendingIntent = PendingIntent.getActivity(
            this,
            notId,
            contentIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val messageTitle =
            "${data.recordTypeName} - ${data.maxDurationReachedTitle}"
        val messageSummary = data.maxDurationReachedSummary

        // Only timers with playSound use the alarm-sound channel, and only on the first attempt.
        val notificationChannel =
            if (data.playSound && !showWithDefaultSound) {
                "notification_channel_with_alarm_sound"
            } else {
                "notification_channel"
            }
        val builder =
            NotificationCompat.Builder(this, notificationChannel)
                .setContentTitle(messageTitle)
                .setSubText(data.profileName)
                .setContentText(messageSummary)
                .setSmallIcon(R.drawable.ic_push)
                .setColor(getNotificationColor())
                .setContentIntent(contentPendingIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)

        // Without channel support the alarm sound must be set on the builder itself; with channels
        // the channel supplies it.
        if (data.playSound && !showWithDefaultSound &&
            !NotificationChannels.supportsNotificationChannels()
        ) {
            NotificationChannels.getDefaultRingtoneUri(applicationContext)
                ?.let(builder::setSound)
        }

        try {
            notificationManager.notify(notId, builder.build())
        } catch (e: Exception) {
            // Try to show with defaults.
            Logger.logException(e)
            // The retry passes true, so a second failure is only logged and never recurses again.
            if (!showWithDefaultSound) {
                showMaxDurationNotification(data, true)
            }
        }
    }

    /**
     * Each element must be a Map, which is wrapped in a JSONObject for Timer.fromJson. Entries
     * with an empty cloudId or no start are dropped.
     */
    private fun toServiceData(newServiceData: ArrayList<*>): List<Timer> {
        val serviceDataItems = newServiceData.map {
            it as Map<*, *>
            Timer.fromJson(JSONObject(it))
        }

        return serviceDataItems.filter { it.cloudId != "" && it.start != null }
    }

    override fun onBind(intent: Intent?): Nothing? = null

    override fun onCreate() {
        NotificationChannels.createNotificationChannels(this)

        // With channel support the service enters the foreground immediately with a blank
        // notification. showForeground replaces it with real content on the first tick. The
        // special-use type is passed only on Android 14 or later.
        if (NotificationChannels.supportsNotificationChannels()) {
            val notification = NotificationCompat.Builder(this, "timer_channel")
                .setContentTitle("")
                .setContentText("")
                .build()
            try {
                ServiceCompat.startForeground(
                    this,
                    ONGOING_NOTIFICATION_ID,
                    notification,
                    if (NotificationChannels.isAndroid14OrLater()) {
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
                    } else {
                        0
                    }
                )
            } catch (e: ForegroundServiceStartNotAllowedException) {
                Logger.logException(e)
            }
        }

        // The first tick runs one second after creation.
        timerHandler.postDelayed(timerRunnable, 1000)

        super.onCreate()
    }

    override fun onDestroy() {
        // Removing the runnable stops further redraws from reposting notifications that are about
        // to be cancelled.
        timerHandler.removeCallbacks(timerRunnable)

        // Clear all notifications
        for (i in 1..activeNotificationsCount) {
            val notId = ONGOING_NOTIFICATION_ID + i % ONGOING_NOTIFICATION_ID
            notificationManager.cancel(notId)
        }

        stopForeground(true)

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A stop message only removes the listed timers, matched by cloudId; it does not replace
        // the whole list. Each listed timer still gets a max-duration notification.
        if (intent?.getBooleanExtra("service_data_stopped", false) == true) {
            if (intent.hasExtra("service_data_list")) {
                val newServiceData =
                    intent.getSerializableExtra("service_data_list") as ArrayList<*>
                val timers = toServiceData(newServiceData)

                // Show notifications for recently stopped timers
                for (timer in timers) {
                    showMaxDurationNotification(timer)
                }

                if (timers.isNotEmpty()) {
                    // Remove timers from current service data
                    serviceData.removeAll { oldData ->
                        timers.any { newData -> newData.cloudId == oldData.cloudId }
                    }

                    // If the last timer was removed, showForeground has already stopped the
                    // service, so the system should not restart it.
                    if (!showForeground()) return START_NOT_STICKY
                }
            }
        } else if (intent?.hasExtra("service_data_list") == true) {
            // Any other list replaces serviceData entirely and redraws at once, without waiting
            // for the next tick.
            serviceData.clear()
            val newServiceData =
                intent.getSerializableExtra("service_data_list") as ArrayList<*>
            serviceData.addAll(toServiceData(newServiceData))

            showForeground()
        }

        // START_STICKY asks the system to restart the service if it is killed.
        return START_STICKY
    }
}
