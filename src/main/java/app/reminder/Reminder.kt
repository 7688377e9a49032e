/*
 * Models one reminder for a profile and converts it to and from JSON whose keys differ from the
 * property names, for example profileId under profile_cloud_id. toJson and fromJson must use the
 * same keys and the same DateUtils date handling for a round trip to work.
 */
package app.reminder

import app.util.DateUtils
import org.json.JSONObject
import java.io.Serializable
import java.util.Date

class Reminder(
        val cloudId : String,
        val notificationId : Int,
        val profileId : String,
        val subjectText : String?,
        val date : Date?,
        val profileName : String?,
        val pushMessage : String?
) : Serializable {

    companion object ReminderSerializer {
        fun toJson(reminder : Reminder) : JSONObject {
            val jsonObject = JSONObject()
            jsonObject.put("cloud_id", reminder.cloudId)
            jsonObject.put("notification_id", reminder.notificationId)
            jsonObject.put("profile_cloud_id", reminder.profileId)
            // JSONObject.put removes the key when the value is null, so null text fields are left
            // out rather than written as JSON null.
            jsonObject.put("subject_text", reminder.subjectText)
            jsonObject.put("date_time", DateUtils.formatDate(reminder.date))
            jsonObject.put("profile_name", reminder.profileName)
            jsonObject.put("push_notification_message", reminder.pushMessage)
            return jsonObject
        }

        fun fromJson(json : JSONObject) : Reminder {
            val cloudId = json.optString("cloud_id", "")
            val notificationId = json.optInt("notification_id")
            val profileId = json.optString("profile_cloud_id", "")
            // A missing key reads back as an empty string rather than null, and a missing
            // notification_id reads back as 0.
            val subjectText = json.optString("subject_text")
            val dateTime = DateUtils.parseDate(json.optString("date_time"))
            val profileName = json.optString("profile_name")
            val pushMessage = json.optString("push_notification_message")

            return Reminder(cloudId, notificationId, profileId, subjectText, dateTime, profileName, pushMessage)
        }
    }
}
