package com.cyterex.funny.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.cyterex.funny.lib.Constants;

/**
 * Fires every Constants.SETTING_TIME_NOTIFICATION hours and runs SampleSchedulingService, which
 * checks for new stories and releases the wake lock when it is done.
 */
public class SampleAlarmReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, new Intent(context, SampleSchedulingService.class));
	}

	/**
	 * Replaces the alarm with one at the chosen interval; an interval of 0 leaves none.
	 */
	public static void setAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(context, SampleAlarmReceiver.class), 0);
		alarmManager.cancel(alarmIntent);
		if (Constants.SETTING_TIME_NOTIFICATION > 0) {
			long interval = Constants.SETTING_TIME_NOTIFICATION * AlarmManager.INTERVAL_HOUR;
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + interval, interval, alarmIntent);
		}
	}
}
