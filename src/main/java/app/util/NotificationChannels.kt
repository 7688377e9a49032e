/*
 * Registers four notification channels with the system, two silent and two with sound, and picks
 * the sound each sounding channel uses. createNotificationChannels drives the sequence, calling
 * createChannel per id; createChannel skips any id that already exists, so repeated calls leave
 * existing channels untouched. For sounding channels, ids in soundChannelIds get the system
 * notification sound and the rest get an alarm or ringtone URI from getDefaultRingtoneUri, which
 * probes candidates with a MediaPlayer and returns null when none can be found or read.
 */
package app.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.database.SQLException
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import java.io.IOException

object NotificationChannels {

    private val soundChannelIds = listOf("notification_channel_with_notification_sound")

    private fun isSoundChannel(id: String) = soundChannelIds.contains(id)

    private fun createChannel(
        context: Context,
        manager: NotificationManager,
        id: String,
        name: String,
        silent: Boolean
    ) {
        // Only a missing id is created, so a channel's sound and importance are fixed at first
        // creation.
        if (manager.getNotificationChannel(id) == null) {
            val channel = NotificationChannel(
                id,
                name,
                NotificationManager.IMPORTANCE_DEFAULT
            )

            if (silent) {
                channel.setSound(null, null)
            } else {
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()

                // Listed channels use the system notification sound, the others the alarm/ringtone sound
                val defaultSound = if (isSoundChannel(id)) {
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                } else {
                    getDefaultRingtoneUri(context)
                }

                // With no URI found, setSound is skipped and the channel keeps whatever sound it
                // has by default.
                defaultSound?.let {
                    channel.setSound(it, audioAttributes)
                }
            }

            manager.createNotificationChannel(channel)
        }
    }

    fun getDefaultRingtoneUri(context: Context): Uri? = try {
        // Prefers the user's alarm sound, then the ringtone; if both are null, the !! below throws
        // and the outer catch returns null.
        var defaultSound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM)
            ?: RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)

        val mp = MediaPlayer()
        try {
            mp.setDataSource(context, defaultSound!!)
        }catch (e: IOException) {
            // An unreadable URI is replaced by the generic default alarm URI, which is returned
            // without being probed.
            defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        }catch (e: SQLException) {
            defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        } finally {
            // The player is only a probe, so it is released at once, whether or not the URI resolves.
            mp.release()
        }

        defaultSound
    } catch (e: NullPointerException) {
        Logger.logException(e)
        null
    } catch (e: SecurityException) {
        Logger.logException(e)
        null
    }

    fun isAndroid14OrLater(): Boolean {
        // True on API level 34 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
    }

    fun supportsNotificationChannels(): Boolean {
        // Always true, so createNotificationChannels never skips its body.
        return true
    }

    fun createNotificationChannels(context: Context) {
        if (supportsNotificationChannels()) {
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Timer channel is silent.
            createChannel(
                context,
                manager,
                "timer_channel",
                "Timer service",
                true
            )

            // Regular notification channel is silent.
            createChannel(
                context,
                manager,
                "notification_channel",
                "App Notifications",
                true
            )

            createChannel(
                context,
                manager,
                "notification_channel_with_alarm_sound",
                "App Alarm Notifications",
                false
            )

            createChannel(
                context,
                manager,
                "notification_channel_with_notification_sound",
                "App Notifications with Sound",
                false
            )
        }
    }
}
