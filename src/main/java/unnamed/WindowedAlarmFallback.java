package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;

import com.welsavel.igniteui.controller.gate.NotificationUIGate;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The fallback NotificationUIGate gives AlarmUtils when exact alarms may not be scheduled: it sets
 * a windowed alarm for the same trigger time and PendingIntent.
 */
public final class WindowedAlarmFallback implements Function1<AlarmManager, Unit> {

    private final int actionCode;
    private final AlarmManager alarmManager;
    private final long triggerAtMillis;
    private final PendingIntent pendingIntent;

    public WindowedAlarmFallback(int actionCode, AlarmManager alarmManager, long triggerAtMillis,
                                 PendingIntent pendingIntent) {
        this.actionCode = actionCode;
        this.alarmManager = alarmManager;
        this.triggerAtMillis = triggerAtMillis;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public Unit invoke(AlarmManager callbackManager) {
        NotificationUIGate.runWindowedAlarm(actionCode, alarmManager, triggerAtMillis, pendingIntent, callbackManager);
        return Unit.INSTANCE;
    }
}
