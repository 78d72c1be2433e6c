/*
 * Shows a list of suggested apps fetched from the server and opens a tapped app's link through a
 * browsable VIEW intent. onCreate wires the back button, adapter and listeners, then calls
 * reloadData, which fetches and parses on a background thread and appends the results to listData
 * on the UI thread. The scroll listener records whether the first visible row moved forward, and
 * the touch listener reads that flag to hide or show ActivityMain's action bar. The progress HUD
 * is created in onCreate and dismissed in finish.
 */
package com.cyterex.funny.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyterex.funny.adapter.SuggestAppAdapter;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.ManagerSuggestApp;
import com.cyterex.funny.lib.SuggestApp;
import com.cyterex.funny.networking.Connect;
import com.cyterex.funny.view.extend.ProgessHUB.ProgressHUD;

import java.util.ArrayList;

public class ActivitySuggestApps extends Activity {

	private Context context;
	/**
	 * The adapter and the item click listener share this one list, so rows appended in reloadData
	 * appear after notifyDataSetChanged and positions map straight to elements.
	 */
	private ArrayList<SuggestApp> listData = new ArrayList<SuggestApp>();
	private ListView lv_content;
	private SuggestAppAdapter mAdapter;
	private ProgressHUD pgHUb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = this;
		// The HUD must exist before reloadData runs, because reloadData calls pgHUb.show() at
		// once.
		pgHUb = ProgressHUD.show(context, "", "", true, null);

		setContentView(R.layout.fragment_suggest_app);

		ImageView btnBack = (ImageView) findViewById(R.id.imgv_header);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

		mAdapter = new SuggestAppAdapter(context, listData);

		lv_content = (ListView) findViewById(R.id.lv_contain_app);
		lv_content.setAdapter(mAdapter);
		lv_content.setOnTouchListener(touchListener);
		lv_content.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				final int currentFirstVisibleItem = lv_content
						.getFirstVisiblePosition();

				// The flag is set only when the first visible position grows. For example, 3 to 5
				// sets it true, while 5 to 5 or 5 to 2 sets it false.
				if (currentFirstVisibleItem > mLastFirstVisibleItem) {
					scrollDown = true;
				} else {
					scrollDown = false;
				}
				mLastFirstVisibleItem = currentFirstVisibleItem;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
		lv_content.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				// The component and selector are cleared so that only the action, category and
				// data decide which activity opens the link.
				i.setComponent(null);
				i.setSelector(null);
				i.setData(Uri.parse(listData.get(position).getLink()));
				startActivity(i);
			}
		});

		reloadData();

	}

	@Override
	public void finish() {
		pgHUb.dismiss();
		super.finish();
	}

	/**
	 * A value of -1 means no start point has been recorded yet.
	 */
	private float previousY = -1;
	private boolean scrollDown = false;
	private int mLastFirstVisibleItem = 0;

	// Hides the main action bar on a long downward swipe and shows it on an upward one
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// A start point is taken only when none is pending, so it survives across touches
				// until a swipe passes the threshold and resets it.
				if (previousY == -1)
					previousY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (scrollDown) {
					float currentY = event.getY();
					// If the start was at y 600 and the finger is now at 400, delY is 200, which
					// is above 150 and positive, so the bar is hidden. If the finger is at 800
					// instead, delY is -200 and the bar is shown.
					float delY = previousY - currentY;
					if (Math.abs(delY) > 150) {
						if (delY > 0)
							ActivityMain.actionbar.hide();
						else
							ActivityMain.actionbar.show();
						previousY = -1;
					}
					// The flag is cleared after one move event, so each scroll-state change allows
					// at most one check.
					scrollDown = false;
				}
			default:
				break;
			}
			// Returning false lets the ListView still receive the touch and scroll normally.
			return false;
		}
	};

	public void reloadData() {
		pgHUb.show();
		new Thread(new Runnable() {

			@Override
			public void run() {

				String url = "http://stories.example/site/good-app?_cl_ts="
						+ System.currentTimeMillis()
						+ "&_cl_rest=1&_cl_submit=1&_cl_ajax=1"
						+ "&_app_id=YOUR_APP_ID"
						+ "&_cl_platform=1" + "&_cl_devID=" + Constants.DEV_ID;
				String cookie = "";

				String respon = Connect.RequestHTTPGet(context, url,
						cookie, false);
				final ArrayList<SuggestApp> listDataSuggestApp = ManagerSuggestApp
						.parseJsonSuggesstApp(respon);

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Results are appended, not swapped in, so another call to reloadData adds
						// its rows after the existing ones.
						if (listDataSuggestApp.size() != 0) {
							for (int i = 0; i < listDataSuggestApp.size(); i++) {
								listData.add(listDataSuggestApp.get(i));
							}
							mAdapter.notifyDataSetChanged();
							lv_content.invalidate();
						}
						// The HUD is hidden whether or not any rows arrived.
						pgHUb.hide();
					}
				});

			}
		}).start();
	}

}
