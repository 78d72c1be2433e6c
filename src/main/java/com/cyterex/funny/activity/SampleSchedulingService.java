package com.cyterex.funny.activity;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.Library;
import com.cyterex.funny.networking.Connect;

import org.json.JSONObject;

public class SampleSchedulingService extends IntentService {
	private Context context;

	public SampleSchedulingService() {
		super("SchedulingService");
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic. So,
	 * if this code takes a long time, it will hold up other requests to the
	 * same IntentService, but it will not hold up anything else. When all
	 * requests have been handled, the IntentService stops itself, so you should
	 * not call stopSelf().
	 * 
	 * @param intent
	 *            The value passed to {@link
	 *            android.content.Context#startService(Intent)}. This may be null
	 *            if the service is being restarted after its process has gone
	 *            away; see
	 *            {@link android.app.Service#onStartCommand}
	 *            for details.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		context = getBaseContext();
		long timeStamp = System.currentTimeMillis() / 1000L ;
		String url = "http://storyhub.example/story/counter-new-story?&_cl_rest=1&_cl_submit=1&_cl_ajax=1&_app_id=YOUR_APP_ID&_cl_platform=1"
		+"&_cl_ts="+timeStamp+"&_cl_deviceID="+Constants.DEV_ID;
		String respond = Connect.RequestHTTPGet(context, url,"",false);
		if(!respond.equals("")){
			int result = parseJson(context, respond);
			if(result > 0){
				int value = Library.getIntShare(context,"total_new",0) + result;
				Library.putVariableShare(context,"total_new",value);
				sendNotification(value);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		SampleAlarmReceiver.completeWakefulIntent(intent);
	}
	private int parseJson(Context c, String json) {
		int result = 0;
		try {
			// Trim the JSON string
			json = json.trim();

			// Start parsing JSON string
			JSONObject obj = new JSONObject(json);
			// Check request:
			JSONObject result_obj = obj.getJSONObject("result");
			if (result_obj.has("count")) {
				result = result_obj.getInt("count");
			}
		} catch (Exception e) {
			// Invalid JSON: report no new stories
		}
		return result;
	}
	// Post a notification with the number of new stories.
	private void sendNotification(int total) {
		NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		Notification note = new Notification(R.drawable.ic_notify,getString(R.string.app_name),
				System.currentTimeMillis());
		Intent i = new Intent(context, ActivityMain.class);

		PendingIntent pi = PendingIntent.getActivity(context, 0,
				i, 0);
		note.setLatestEventInfo(context, getString(R.string.app_name),String.format(getString(R.string.have_nr_new_story), String.valueOf(total))
				, pi);
		note.flags|=Notification.FLAG_AUTO_CANCEL;
		mgr.notify(1337, note);
	}
}
