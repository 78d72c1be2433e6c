package com.cyterex.funny.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Opens the URL passed in the "url" extra in a WebView with JavaScript enabled and a minimal
 * browser user agent. Link taps inside the page are swallowed, so the view stays on the first
 * page, and the header image or title closes the activity.
 */
public class ActivityWeb extends Activity implements View.OnClickListener{
	private ImageView imgv_header;
	private TextView tv_header;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();

		// No extras means no URL, so the activity closes before a layout is set.
		if (extras == null) {
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		final String url = extras.getString("url");
		
		setContentView(R.layout.activity_web);
		imgv_header = (ImageView) findViewById(R.id.imgv_header);
		tv_header = (TextView) findViewById(R.id.tv_header);
		imgv_header.setOnClickListener(this);
		tv_header.setOnClickListener(this);
		
		WebViewClient client = new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        return true;
		    }
		};
		WebView myWebView = (WebView) findViewById(R.id.wv_web);
		myWebView.setWebViewClient(client);
		myWebView.setVerticalScrollBarEnabled(false);
		// Enable Javascript
		myWebView.getSettings().setJavaScriptEnabled(true);
		// Replaces the WebView's default user agent string sent with each request.
		myWebView.getSettings().setUserAgentString("Mozilla/5.0");
		// Set WebChromeClient
		myWebView.setWebChromeClient(new WebChromeClient() {
		});
		// Load URL
		myWebView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if(v == imgv_header || v == tv_header){
			finish();
		}
		
	}
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
