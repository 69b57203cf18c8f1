package com.welsavel.ignite.alarm

import android.app.AlarmManager
import android.os.Build

object AlarmUtils {
    /**
     * Runs exact with the alarm manager when the app may set exact alarms (always before Android
     * 12; on 12 and later only with the user's permission), otherwise runs fallback, which should
     * set an inexact or windowed alarm.
     */
    fun canScheduleExactAlarmForAlarmManager(
        alarmManager: AlarmManager,
        exact: (AlarmManager) -> Unit,
        fallback: (AlarmManager) -> Unit,
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            exact(alarmManager)
        } else {
            fallback(alarmManager)
        }
    }
}
