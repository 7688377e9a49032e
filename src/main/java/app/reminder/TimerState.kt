/*
 * Two timer states, matched by exact lowercase name in Timer.fromJson.
 */
package app.reminder

enum class TimerState { active, pause }
