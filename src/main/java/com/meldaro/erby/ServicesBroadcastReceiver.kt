/*
 * Handles broadcasts with action "com.meldaro.erby.services_plugin" and dispatches on the
 * "command" extra. "startTimerService" passes a serialized list to TimeService, or stops that
 * service when the list is empty. "scheduleReminders" and "cancelReminders" turn a list of maps
 * into Reminder objects and pass them to ReminderAlarmScheduler. Unknown or missing commands, and
 * other actions, do nothing.
 */
package com.meldaro.erby

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.meldaro.erby.service.TimeService
import app.reminder.Reminder
import app.alarms.ReminderAlarmScheduler
import app.util.NotificationChannels
import org.json.JSONObject

class ServicesBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "com.meldaro.erby.services_plugin") {
            // A null or unknown command matches no branch, so the broadcast is ignored.
            when (intent.getStringExtra("command")) {
                "startTimerService" -> {
                    // If the extra is missing the result is null and the command is skipped; a
                    // Serializable of another type throws ClassCastException.
                    val serviceData =
                        intent.getSerializableExtra("service_data") as ArrayList<*>?
                    if (serviceData != null) {
                        // The stop flag is false here; an empty list still stops the service
                        // through the else branch.
                        startOrStopTimerService(context, serviceData, false)
                    }
                }
                "scheduleReminders" -> {
                    val reminders =
                        intent.getSerializableExtra("reminders") as ArrayList<*>?
                    if (reminders != null) {
                        // Each element has to be a Map; it is wrapped in a JSONObject and parsed.
                        // Reminders with an empty cloudId are dropped, so three maps with one
                        // empty cloudId schedule two.
                        val r = reminders.map { Reminder.fromJson(JSONObject(it as Map<String, Any>)) }
                            .filter { it.cloudId != "" }
                        // A new scheduler is created for each broadcast.
                        ReminderAlarmScheduler().scheduleReminders(context, r)
                    }
                }

                "cancelReminders" -> {
                    val reminders =
                        intent.getSerializableExtra("reminders") as ArrayList<*>?
                    if (reminders != null) {
                        // The parsing and filtering here match the schedule branch, so cancelling
                        // targets the same reminders that scheduling would.
                        val r = reminders.map { Reminder.fromJson(JSONObject(it as Map<String, Any>)) }
                            .filter { it.cloudId != "" }
                        ReminderAlarmScheduler().cancelReminders(context, r)
                    }
                }

            }
        }
    }

    private fun startOrStopTimerService(
        context: Context,
        serviceData: ArrayList<*>,
        stop: Boolean
    ) {
        // With one or more entries, the service is started with the list; with zero entries, it is
        // stopped.
        if (serviceData.isNotEmpty()) {
            val intent = createServiceIntent(context).apply {
                putExtra("service_data_list", serviceData)
                putExtra("service_data_stopped", stop)
            }
            // On devices that support notification channels the service is started in the
            // foreground; an exception is only logged, so the service does not start.
            if (NotificationChannels.supportsNotificationChannels()) {
                try {
                    context.startForegroundService(intent)
                } catch (e: Exception) {
                    Log.e("Erby ServicePlugin", "Failed to startForegroundService ${e}")
                }
            } else {
                context.startService(intent)
            }
        } else {
            // stopService only matches the component, so an intent without extras is enough.
            context.stopService(createServiceIntent(context))
        }
    }

    private fun createServiceIntent(context: Context): Intent {
        return Intent(context, TimeService::class.java)
    }
}
