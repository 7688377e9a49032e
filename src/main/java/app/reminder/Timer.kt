/*
 * Models a running or paused timer for a profile, with its maximum duration, alert texts, last
 * pause start and pause duration, and builds it from a JSON object. Only reading is provided here,
 * and some keys differ from property names, such as max_duration_play_sound for playSound.
 */
package app.reminder

import app.util.DateUtils
import org.json.JSONObject
import java.io.Serializable
import java.util.Date

class Timer(
        val cloudId : String,
        val notificationId : Int,
        val recordType : String?,
        val recordTypeName : String?,
        val profileId : String,
        val profileName : String?,
        val maxDuration : Int,
        val maxDurationReachedTitle : String?,
        val maxDurationReachedSummary : String?,
        val playSound : Boolean,
        val start : Date?,
        val timerState : TimerState,
        val lastPauseStart : Date?,
        val pauseDuration : Int,
        val timerStateTitle : String
) : Serializable {

    companion object TimerSerializer {
        fun fromJson(json : JSONObject) : Timer {
            // Missing strings become empty, missing numbers 0 and a missing play-sound flag false,
            // but TimerState.valueOf throws IllegalArgumentException unless timer_state exactly
            // names a constant, so a missing or differently cased state fails the whole parse.
            return Timer(
                    json.optString("cloud_id", ""),
                    json.optInt("notification_id"),
                    json.optString("record_type"),
                    json.optString("record_type_name"),
                    json.optString("profile_cloud_id", ""),
                    json.optString("profile_name"),
                    json.optInt("max_duration"),
                    json.optString("max_duration_reached_title"),
                    json.optString("max_duration_reached_summary"),
                    json.optBoolean("max_duration_play_sound"),
                    DateUtils.parseDate(json.optString("start")),
                    TimerState.valueOf(json.optString("timer_state")),
                    DateUtils.parseDate(json.optString("last_pause_start")),
                    json.optInt("pause_duration"),
                    json.optString("timer_state_title")
            )
        }
    }
}
