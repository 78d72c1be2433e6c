/*
 * Polls the server for a count of new stories while the service is alive and posts a notification
 * when there are any. Each onStartCommand starts checkNewStories on a new thread; it calls
 * postData and then, through the main-thread handler, queues again, which starts another thread
 * five minutes later, so checks repeat until onDestroy removes the pending callbacks. postData
 * adds any positive count to the shared total_new value and shows that running total in one
 * notification that replaces the previous one.
 */
package com.cyterex.funny.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.Library;
import com.cyterex.funny.networking.Connect;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ServicesRequest extends Service {

	private Timer timer = new Timer();
	private Context context;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// context is set before the first check starts, since postData reads it.
		context = getBaseContext();
		new Thread(checkNewStories).start();
		// START_NOT_STICKY: if the process is killed, the system does not restart the service by
		// itself.
		return Service.START_NOT_STICKY;
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void runServices() {
		context = getBaseContext();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				postData();
			}
		}, 300000L);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Built during instance initialisation on the main thread, so everything posted to it runs
	 * there.
	 */
	final Handler handler = new Handler();
	// Checks for new stories, then repeats every 5 minutes, each time on a thread of its own
	final Runnable checkNewStories = new Runnable() {
	     public void run() {
	    	 postData();
	         // Although this runs on a worker thread, again is queued on the handler's main-thread
	         // looper.
	         handler.postDelayed(again, 300000L);
	     }
	};
	final Runnable again = new Runnable() {
	     public void run() {
	         // Each round gets a fresh thread, so the network call stays off the main thread.
	         new Thread(checkNewStories).start();
	     }
	};
	private void postData(){
		long timeStamp = System.currentTimeMillis() / 1000L ;
		
		String url = "http://storyhub.example/story/counter-new-story?&_cl_rest=1&_cl_submit=1&_cl_ajax=1&_app_id=YOUR_APP_ID&_cl_platform=1"
		+"&_cl_ts="+timeStamp+"&_cl_deviceID="+Constants.DEV_ID;
		String respond = Connect.RequestHTTPGet(context, url,"",false);
		if(!respond.equals("")){
			int result = parseJson(context, respond);
			if(result > 0){
				// Counts build up across polls until total_new is reset elsewhere: 3 new and then
				// 2 new show 5.
				int value = Library.getIntShare(context,"total_new",0) + result;
				Library.putVariableShare(context,"total_new",value);
				NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

				Notification note = new Notification(R.drawable.ic_launcher,getString(R.string.app_name),
						System.currentTimeMillis());
				Intent i = new Intent(context, ActivityMain.class);

				PendingIntent pi = PendingIntent.getActivity(context, 0,
						i, 0);
				note.setLatestEventInfo(context, getString(R.string.app_name),
						String.format(getString(R.string.have_nr_new_story), Integer.valueOf(value)), pi);
				note.flags|=Notification.FLAG_AUTO_CANCEL;

				// The fixed id 1337 makes each new notification replace the last one.
				mgr.notify(1337, note);
			}
		}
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
				// A missing count or any parse error leaves 0, which postData treats as nothing
				// new.
				result = result_obj.getInt("count");
			}
		} catch (Exception e) {
			// Invalid JSON: report no new stories
		}
		return result;
	}
}
