/*
 * Lets the user search YouTube for a video, pick one, and post it with a title and description as
 * a new story. Pressing the search key runs requestSearch, which fetches the YouTube JSON feed on
 * a background thread and refills adapterYoutube on the UI thread. Tapping a result stores its id
 * in ytidSelect, copies its title into edt_title, and tags tv_show_url with the item so a later
 * tap opens ActivityPlayerView. The post button sends the encoded title, content and selected id
 * with the user's session cookie, then finishes on success. One HUD is shown and hidden around
 * both network calls and is dismissed in onDestroy.
 */
package com.cyterex.funny.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.cyterex.funny.adapter.YoutubeAdapter;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.Library;
import com.cyterex.funny.lib.ManagerYoutube;
import com.cyterex.funny.lib.MyInfos;
import com.cyterex.funny.lib.Result;
import com.cyterex.funny.lib.Youtube;
import com.cyterex.funny.networking.Connect;
import com.cyterex.funny.view.extend.ProgessHUB.ProgressHUD;

import java.net.URLEncoder;
import java.util.ArrayList;

public class ActivityUpVideo extends Activity implements OnClickListener,
		OnEditorActionListener {

	private Context context = this;
	private ImageView imgv_header;
	private TextView tv_header, btn_post;
	private EditText edt_title, edt_content, edt_url;
	private TextView tv_show_url;
	private ListView lv_search_youtube;
	private YoutubeAdapter adapterYoutube;
	private ProgressHUD pgHUb;
	/**
	 * Stays empty until a search result is tapped, and posting does nothing while it is empty.
	 */
	private String ytidSelect = "";
	private LinearLayout ll_admob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_upload_video);
		imgv_header = (ImageView) findViewById(R.id.imgv_header);
		tv_header = (TextView) findViewById(R.id.tv_header);
		btn_post = (TextView) findViewById(R.id.btn_post);
		edt_title = (EditText) findViewById(R.id.edt_title);
		edt_content = (EditText) findViewById(R.id.edt_content);
		edt_url = (EditText) findViewById(R.id.edt_url);
		tv_show_url = (TextView) findViewById(R.id.tv_show_url);
		lv_search_youtube = (ListView) findViewById(R.id.lv_search_youtube);

		ll_admob = (LinearLayout) findViewById(R.id.ll_admob);
		ll_admob.addView(Library.admob(this));

		imgv_header.setOnClickListener(this);
		tv_header.setOnClickListener(this);
		btn_post.setOnClickListener(this);
		tv_show_url.setOnClickListener(this);

		edt_url.setOnEditorActionListener(ActivityUpVideo.this);
		adapterYoutube = new YoutubeAdapter(context,
				new ArrayList<Youtube>());
		lv_search_youtube.setAdapter(adapterYoutube);
		lv_search_youtube.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				tv_show_url
						.setText(getString(R.string.click_here_to_view)
								+ adapterYoutube.getItem(position).getTitle());

				ytidSelect = adapterYoutube.getItem(position).getId();
				// The whole Youtube item is kept as the tag so that onClick can read both its id
				// and its title.
				tv_show_url.setTag(adapterYoutube.getItem(position));
				edt_title.setText(adapterYoutube.getItem(position).getTitle());
			}
		});

		// The HUD is created once here and reused through show and hide by the search and the
		// post.
		pgHUb = ProgressHUD.show(context, "", "", false, null);

	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

		// A search runs only for the search action with at least 3 characters. For example, "ab"
		// starts no search, but the keyboard is still hidden.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				&& edt_url.getText().toString().length() > 2) {

			requestSearch();
		}

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		// Returning false leaves the default editor handling in place.
		return false;
	}

	private void requestSearch() {

		pgHUb.show();

		new Thread(new Runnable() {

			@Override
			public void run() {

				// The query text is URL-encoded and asks for the 10 newest matches from index 1.
				String respond = Connect
						.RequestHTTPGet(
								context,
								String.format(
										"https://gdata.youtube.com/feeds/api/videos?q=%1$s&orderby=published&start-index=1&max-results=10&v=2&alt=json",
										URLEncoder.encode(edt_url.getText()
												.toString())), "", false);

				// An empty response is treated as a network failure: the HUD is hidden and the
				// error dialog is shown.
				if (respond.equals("")) {

					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {

							pgHUb.hide();
							Library.showDialogNetworkErr(context);

						}
					});
				} else {

					final ArrayList<Youtube> datas = ManagerYoutube
							.parseJsonYoutube(respond);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							pgHUb.hide();
							// Old results and the old result text are cleared before the new
							// results are added, and the title field is emptied as well.
							adapterYoutube.clear();
							tv_show_url.setText("");

							if (datas.size() > 0) {
								for (int i = 0; i < datas.size(); i++) {
									adapterYoutube.add(datas.get(i));
								}
							} else {
								tv_show_url.setText(getString(R.string.no_result));
							}
							edt_title.setText("");

							adapterYoutube.notifyDataSetChanged();
							lv_search_youtube.invalidate();

						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {

		if (v == imgv_header || v == tv_header) {
			finish();
		}

		if (v == btn_post) {

			// Posting is allowed only after a video has been chosen from the results.
			if (ytidSelect.trim() == "") {
				return;
			}

			pgHUb.show();

			new Thread(new Runnable() {

				@Override
				public void run() {
					MyInfos myinfor = MyInfos
							.getMyInfos(ActivityUpVideo.this.context);
					String Title = URLEncoder.encode(edt_title.getText()
							.toString());
					String Content = URLEncoder.encode(edt_content.getText()
							.toString());

					// The selected id is sent twice, once as the ytid parameter and once inside a
					// watch URL. The title and content are URL-encoded first.
					String url = "https://stories.example/story/new?type=3&name="
							+ Title + "&content=" + Content
							+ "&_cl_step=video&ytid=" + ytidSelect + "&url="
							+ "https://www.youtube.com/watch?v=" + ytidSelect
							+ "&_cl_rest=1&_cl_submit=1&_cl_ajax=1"
							+ "&_app_id=YOUR_APP_ID"
							+ "&_cl_platform=1" + "&_cl_devID="
							+ Constants.DEV_ID;

					// The cookie carries the session id and the logged-in user's id, name, hash
					// and uiid from MyInfos.
					String cookie = "PHPSESSID=" + Constants.SESSION
							+ "; _cl_uid=" + myinfor.getId() + "; _cl_uname="
							+ myinfor.getName() + "; _cl_uhash="
							+ myinfor.getUhash() + "; _cl_uiid="
							+ myinfor.getUiid() + ";";

					final String respond = Connect.RequestHTTPGet(context, url,
							cookie, false);

					if (respond.equals("")) {

						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {

								pgHUb.hide();
								Library.showDialogNetworkErr(context);

							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// Result.parseJson decides success. On failure the HUD is only
								// hidden so the user can try again. On success it is dismissed
								// before the activity finishes.
								boolean result = Result.parseJson(context,
										respond);
								if (!result) {
									Toast.makeText(context,
											getText(R.string.post_faild), Toast.LENGTH_LONG)
											.show();
									pgHUb.hide();
								} else {
									Toast.makeText(context,
											getText(R.string.post_success), Toast.LENGTH_LONG)
											.show();
									pgHUb.dismiss();
									finish();
								}

							}
						});
					}
				}
			}).start();

		}

		if (v == tv_show_url) {

			// The tag is null until a result has been tapped, and then the tap does nothing.
			Youtube yt = (Youtube) v.getTag();
			if (yt == null) {
				return;
			}
			Intent intent = new Intent(context, ActivityPlayerView.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ytid", yt.getId());
			bundle.putSerializable("title", yt.getTitle());

			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Analytics tracking starts here and stops in onStop, matching the activity's visible
		// lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Dismissing here keeps the HUD from outliving the activity's window.
		if (pgHUb != null) {
			pgHUb.dismiss();
		}

	}
}
