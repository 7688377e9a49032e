/*
 * Converts Dates to and from text in two fixed timestamp patterns, and formats millisecond
 * durations as clock text.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Date

object DateUtils {
    private const val dateTimeFormat = "yyyy-MM-dd HH:mm:ss"
    private const val dateTimeMillisFormat = "yyyy-MM-dd HH:mm:ss.SSS"

    /**
     * 3,725,000 ms gives 1:02:05; 65,000 ms gives 01:05, with the hour field dropped when zero.
     */
    fun formatDuration(milliseconds: Long): String {
        val seconds = milliseconds / 1000
        val hours = seconds / 3600
        val remainingMinutes = seconds % 3600 / 60
        val remainingSeconds = seconds % 60

        return if (hours == 0L) {
            String.format("%02d:%02d", remainingMinutes, remainingSeconds)
        } else {
            String.format("%d:%02d:%02d", hours, remainingMinutes, remainingSeconds)
        }
    }

    fun parseDate(dateString: String?): Date? {
        // Since && binds before ||, blank text or the literal "null" returns null; a null argument
        // instead fails at the !! and ends as null through the catch.
        if (dateString != null && dateString.isBlank() || dateString == "null") {
            return null
        }

        return try {
            val value = dateString!!
            // A dot marks fractional seconds, selecting the pattern with .SSS.
            val dateFormat = if (value.contains(".")) {
                dateTimeMillisFormat
            } else {
                dateTimeFormat
            }

            SimpleDateFormat(dateFormat).parse(value)
        }catch (e: Exception){
            Logger.logException(e)
            null
        }
    }

    fun formatDate(date: Date?): String {
        return try {
            date?.let { SimpleDateFormat(dateTimeMillisFormat).format(it) } ?: ""
        }catch (e: Exception){
            Logger.logException(e)
            ""
        }
    }
}
