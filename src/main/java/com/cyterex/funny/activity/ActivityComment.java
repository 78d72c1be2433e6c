/*
 * Shows the comment page for a story passed in the launching intent inside a WebView and watches
 * that page's cookies to pick up a sign-in token. onCreate checks the extras, builds a comment URL
 * from the story and any stored token, and loads it. After each page loads, MyWebClient calls
 * getCookie. getCookie either reloads the comment URL or passes an access_token cookie to
 * requestPostData. requestPostData sends that token to the server on a background thread and
 * stores the user info it gets back. A failed load is replaced by a local error page, and the
 * reload button goes back to the first comment URL.
 */
package com.cyterex.funny.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.Library;
import com.cyterex.funny.lib.MyInfos;
import com.cyterex.funny.lib.ViewStory;
import com.cyterex.funny.networking.Connect;

import java.net.URLEncoder;

public class ActivityComment extends Activity implements View.OnClickListener {

	/**
	 * Holds the activity itself, so requestPostData can cast it back to Activity to reach
	 * runOnUiThread from its worker thread.
	 */
	private Context context = this;
	@SuppressWarnings("unused")
	private ImageView imgv_header, imgv_reload;
	private TextView tv_header;
	private WebView myWebView;
	/**
	 * Built once in onCreate and reused by getCookie and the reload button, so a reload always
	 * returns to the first comment URL rather than the page currently shown.
	 */
	String link = "";
	private ViewStory story;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		// With no extras or no "story" entry there is nothing to show, so the activity closes
		// before any layout is set.
		if (bundle == null) {
			finish();
			return;
		}

		if (!bundle.containsKey("story")) {
			finish();
			return;
		}

		// Must run before setContentView, which comes next; Android throws if a window feature is
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fbcomment);
		story = (ViewStory) bundle.getSerializable("story");

		TextView tv_title_story = (TextView) findViewById(R.id.tv_title_story);
		tv_title_story.setText(story.getTitle());

		imgv_header = (ImageView) findViewById(R.id.imgv_header);
		tv_header = (TextView) findViewById(R.id.tv_header);
		imgv_reload = (ImageView) findViewById(R.id.imgv_right);
		imgv_header.setOnClickListener(this);
		tv_header.setOnClickListener(this);
		imgv_reload.setOnClickListener(this);

		Configuration config = new Configuration();
		context.getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		LinearLayout ll_admob = (LinearLayout) findViewById(R.id.ll_admob);
		ll_admob.addView(Library.admob(this));

		myWebView = (WebView) findViewById(R.id.wv_comment);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		myWebView.requestFocus(View.FOCUS_DOWN);
		// LAYER_TYPE_SOFTWARE and setLayerType exist only from Honeycomb, hence the version check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		myWebView.setWebViewClient(new MyWebClient());

		String access_token = Library.getKeyPerfs(context, "access_token");
		// The story's node link is URL-encoded into the _url parameter, and the stored token is
		// appended as access_token.
		link = "https://funsite.example/story/load-comment-fb?_url="
				+ URLEncoder.encode(Library.node_link(story))
				+ (access_token == "" ? "" : "&access_token=" + access_token);

		myWebView.loadUrl(link);
		// Requesting focus on each press and release lets form fields in the page take keyboard
		// input; returning false leaves the event for the WebView to handle as usual.
		myWebView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					v.requestFocusFromTouch();
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Runs after every finished page with that page's URL, and a null cookie string does nothing.
	 * If both m_user and m_pixel_ratio cookies are present, the comment URL is reloaded with form
	 * data cleared. Otherwise each cookie pair that mentions access_token triggers
	 * requestPostData.
	 */
	public void getCookie(String sUrl) {
		CookieManager cookieManager = CookieManager.getInstance();
		String mycookie = cookieManager.getCookie(sUrl);
		if (mycookie != null) {
			if (mycookie.contains("m_user") && mycookie.contains("m_pixel_ratio")) {
				myWebView.clearFormData();
				myWebView.loadUrl(link);
			} else {
				String[] cookies = mycookie.split("[;]");
				for (String cookie : cookies) {
					if (cookie.contains("access_token")) {
						// The split limit of 2 keeps any '=' inside the value; for example "
						// access_token=ab=c" yields "ab=c".
						String token = cookie.split("[=]", 2)[1].trim();
						requestPostData(token);
					}
				}
			}
		}
	}

	private class MyWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlConection) {
			myWebView.loadUrl(urlConection);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, final String url) {
			getCookie(url);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The error page is a centred heading from a string resource, loaded as inline HTML in
			// place of the failed page.
			String summary = "<html><body><h3 style='text-align:center;'>" + getString(R.string.load_webcomment_error) + "</h3></body></html>";
			myWebView.loadData(summary, "text/html; charset=UTF-8", null);
		}
	}

	private void requestPostData(final String access_token) {
		// Tokens shorter than two characters are ignored. The request runs on a new thread because
		// Android does not allow network calls on the main thread.
		if (access_token.length() >= 2) {
			new Thread(new Runnable() {
				public void run() {
					String paras = "?login=facebook&access_token=" + access_token
							+ "&_cl_rest=1&_cl_submit=1&_cl_ajax=1&_app_id=YOUR_APP_ID&_cl_platform=1"
							+ "&_cl_ts=" + System.currentTimeMillis() + "&_cl_devID="
							+ Constants.DEV_ID;

					final String respond = Connect.RequestHTTPGet(context,
							"https://funsite.example/user/oauth-mobile-token-success" + paras, "", true);
					// An empty response is treated as a failure, and the error dialog is posted
					// back to the UI thread. Any other response is stored only if it parses into a
					// MyInfos.
					if (respond.equals("")) {
						((Activity) context).runOnUiThread(new Runnable() {

							public void run() {
								Library.showDialogNetworkErr(context);
							}
						});
					} else {
						MyInfos myInfos = MyInfos.parseJson(context, respond);
						if (myInfos != null) {
							MyInfos.pushMyInfos(context, respond);
						}
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on the header image or title closes the screen. The reload icon spins once, clears
		// form data and reloads the first comment URL.
		if (v == imgv_header || v == tv_header) {
			finish();
		} else if (v == imgv_reload) {
			Animation rotateAnimation = AnimationUtils.loadAnimation(this,
					R.anim.rotation_refresh);
			imgv_reload.startAnimation(rotateAnimation);
			myWebView.clearFormData();
			myWebView.loadUrl(link);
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
}
