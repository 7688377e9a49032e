/*
 * Registers and removes one AlarmManager broadcast per reminder, each aimed at ReminderReceiver
 * with a fixed action and package. Both paths build their PendingIntent from the same component,
 * action, package and request code, so a cancel finds the alarm that a schedule created.
 */
package app.alarms

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.reminder.Reminder
import com.meldaro.erby.reminders.ReminderReceiver
import java.util.Calendar

class ReminderAlarmScheduler {
    /**
     * Request codes are requestCodeBase plus notificationId modulo 1000, so id 2345 gives 1000 +
     * 345 = 1345, and ids that are equal modulo 1000 share one code.
     */
    private val requestCodeBase = 1000

    fun cancelReminders(context: Context, reminders: List<Reminder>) {
        reminders.forEach { reminder ->
            cancelReminder(context, reminder)
        }
    }

    fun scheduleReminders(context: Context, reminders: List<Reminder>) {
        reminders.forEach { reminder ->
            scheduleReminder(context, reminder)
        }
    }


    private fun cancelReminder(context: Context, reminder: Reminder) {
        val intent = Intent(context, ReminderReceiver::class.java)
        intent.action = "com.meldaro.erby.notify"
        intent.setPackage("com.dematolimited.breastfeeding")
        intent.putExtra("reminder", reminder)
        // The extras differ from the scheduled intent, but PendingIntent matching ignores extras,
        // so this still matches the scheduled alarm.
        val pi = PendingIntent.getBroadcast(context, requestCodeBase + reminder.notificationId % requestCodeBase, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.cancel(pi)
    }

    private fun scheduleReminder(context: Context, reminder: Reminder) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, ReminderReceiver::class.java)
        intent.action = "com.meldaro.erby.notify"
        intent.setPackage("com.dematolimited.breastfeeding")
        // The reminder travels as a JSON string, which the receiver must parse back.
        intent.putExtra("reminder", Reminder.toJson(reminder).toString())
        val pi = PendingIntent.getBroadcast(context, requestCodeBase + reminder.notificationId % requestCodeBase, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val calendar = Calendar.getInstance()
        // Throws if the reminder has no date.
        calendar.time = reminder.date!!
        // Without exact-alarm permission the alarm still fires, but the system may delay it.
        if (canScheduleExact(am)) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.time.time, pi)
        } else {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.time.time, pi)
        }
    }

    // Exact alarms need an explicit permission from Android 12 on.
    private fun canScheduleExact(am: AlarmManager): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            am.canScheduleExactAlarms()
        } else true
    }
}
