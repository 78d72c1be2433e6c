/*
 * Tests new-story notifications. postStory adds a story through a logged-in request, and a service
 * is then built from the intent the app recorded and started by hand. waitForNotification then
 * polls until the stored total_new count reaches the expected value and exactly one notification
 * is posted. The alarm tests choose the interval on the settings screen before ActivityMain
 * starts, since the schedule is read then.
 */
package com.cyterex.funny.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.cyterex.funny.AppTest;
import com.cyterex.funny.lib.Library;
import com.cyterex.funny.lib.MyInfos;
import com.cyterex.funny.networking.Connect;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

public class NotificationTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	// A story someone posts at the site, newer than the device's last check.
	private void postStory() {
		logIn(newUser());
		MyInfos me = MyInfos.getMyInfos(app);
		// The request carries the user's id and hash as cookies, and the random name keeps each
		// posted story distinct. If the reply lacks "true", the reply itself becomes the failure
		// message.
		String posted = Connect.RequestHTTPGet(app, "https://storyhub.example/story/new?type=1&name=News" + UUID.randomUUID(),
				"_cl_uid=" + me.getId() + "; _cl_uhash=" + me.getUhash(), false);
		assertTrue(posted, posted.contains("true"));
	}

	private Notification waitForNotification(int total) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification text must be have_nr_new_story formatted with the same total_new count.
		waitUntil("the notification of " + total, () -> Library.getIntShare(app, "total_new", 0) >= total
				&& shadowOf(manager).getAllNotifications().size() == 1);
		Notification note = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.have_nr_new_story, Library.getIntShare(app, "total_new", 0)),
				String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TEXT)));
		return note;
	}

	private static void chooseInterval(int item) {
		ActivitySetting settings = start(ActivitySetting.class, new Intent());
		settings.findViewById(R.id.tv_images_new).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
	}

	@Test
	public void theServiceTheApplicationStartsNotifiesAndChecksAgainEveryFiveMinutes() {
		// The Application starts ServicesRequest by itself. Its recorded intent is reused to build
		// the service once a story exists.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ServicesRequest.class.getName(), started.getComponent().getClassName());
		postStory();
		Robolectric.buildService(ServicesRequest.class, started).create().startCommand(0, 1);
		Notification note = waitForNotification(1);
		assertEquals(ActivityMain.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

		int first = Library.getIntShare(app, "total_new", 0);
		postStory();
		// Advancing the main looper five minutes must run the next check, which finds the second
		// story. The recorded requests must not include the counter request under the main label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		waitForNotification(first + 1);
		assertFalse(requests.toString(), requests.toString().contains("main http://storyhub.example/story/counter-new-story"));
	}

	@Test
	public void theAlarmRunsTheSchedulingServiceAtTheChosenInterval() throws Exception {
		// Interval item 3 gives one repeating alarm every six hours once ActivityMain starts.
		chooseInterval(3);
		start(ActivityMain.class, new Intent());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(6 * AlarmManager.INTERVAL_HOUR, scheduled.get(0).getIntervalMs());

		postStory();
		// Clearing the started services makes the next one read the service the alarm starts.
		shadowOf(app).clearStartedServices();
		// Sending the alarm's PendingIntent and idling the looper starts SampleSchedulingService
		// while a wake lock is held. The lock must be released once the notification is posted.
		scheduled.get(0).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent wakeful = shadowOf(app).getNextStartedService();
		assertEquals(SampleSchedulingService.class.getName(), wakeful.getComponent().getClassName());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		Robolectric.buildService(SampleSchedulingService.class, wakeful).create().startCommand(0, 1);
		waitForNotification(1);
		waitUntil("the wake lock released", () -> !lock.isHeld());
	}

	@Test
	public void anIntervalOfZeroSetsNoAlarm() {
		// Item 0 gives no schedule, so starting ActivityMain leaves no alarm.
		chooseInterval(0);
		start(ActivityMain.class, new Intent());
		assertFalse(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size() > 0);
	}
}
