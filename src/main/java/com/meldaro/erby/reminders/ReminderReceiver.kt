/*
 * Turns a broadcast that carries one reminder into a tapped-to-open notification. onReceive checks
 * the action and sets up the notification channels. It then rebuilds the Reminder from the JSON
 * extra, wraps an intent that opens MainActivity for the reminder's profile, and posts the
 * notification under the reminder's notificationId.
 */
package com.meldaro.erby.reminders

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.meldaro.erby.BuildConfig
import com.meldaro.erby.MainActivity
import com.meldaro.erby.R
import app.reminder.Reminder
import org.json.JSONObject
import app.util.NotificationChannels

class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Only the "com.meldaro.erby.notify" action is handled. A null context or intent is
        // ignored and nothing is posted.
        if (context != null && intent != null && intent.action == "com.meldaro.erby.notify") {
            // The channels are set up before any builder below is created on one of them.
            NotificationChannels.createNotificationChannels(context)

            val reminderJsonString: String? = intent.getStringExtra("reminder")
            val reminderJson = JSONObject(reminderJsonString)
            // The "reminder" extra holds the reminder as a JSON string in the format
            // Reminder.fromJson reads.
            val reminder: Reminder = Reminder.fromJson(reminderJson)

            // Tapping reopens MainActivity: CLEAR_TOP plus SINGLE_TOP lets an existing instance
            // receive the intent instead of a new one being stacked, and the "profile_cloud_id"
            // extra tells it which profile to show.
            val clickIntent = Intent(context, MainActivity::class.java).apply {
                flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                action = "notification_click"
                setPackage(BuildConfig.APPLICATION_ID)
                putExtra("profile_cloud_id", reminder.profileId)
            }
            // The request code is the reminder's notification id, so each notification keeps its
            // own profile id. FLAG_ONE_SHOT means this intent can be sent only once.
            val pendingIntent = PendingIntent.getActivity(
                context,
                reminder.notificationId,
                clickIntent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )

            val notificationChannel = "notification_channel_with_notification_sound"

            // The title and text appear twice, once for the collapsed view and again in
            // BigTextStyle, so long push messages can be expanded. AutoCancel dismisses the
            // notification when it is tapped.
            val builder =
                NotificationCompat.Builder(context, notificationChannel)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .setContentTitle("${reminder.subjectText}")
                    .setContentText("${reminder.pushMessage}")
                    .setSubText("${reminder.profileName}")
                    .setSmallIcon(R.drawable.ic_push)
                    .setColor(ContextCompat.getColor(context, R.color.notificationIconColor))
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .setBigContentTitle("${reminder.subjectText}")
                            .bigText("${reminder.pushMessage}")
                    )
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

            val nm =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Posting under the reminder's notificationId means a later reminder with the same id
            // replaces this notification.
            nm.notify(
                reminder.notificationId,
                builder.build()
            )
        }
    }
}
