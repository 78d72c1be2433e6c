/*
 * Plays one YouTube video through its embed page in a WebView, on a screen with no title bar. A
 * serialized story, when sent, gives the video id and title in place of the separate extras; the
 * title goes in the header, and a tap on the header image or text closes the screen.
 */
package com.cyterex.funny.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.funny.lib.ViewStory;

/**
 * Plays a YouTube video on its embed page. The video comes as a "story" (ViewStory) or as
 * "ytid" and "title".
 */
public class ActivityPlayerView extends Activity implements View.OnClickListener {
	private ImageView imgv_header;
	private TextView tv_header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Without extras there is no video, so the screen closes before any layout is set.
		if (extras == null) {
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_player_view);

		String ytid = extras.getString("ytid");
		String title = extras.getString("title");
		ViewStory story = (ViewStory) extras.getSerializable("story");
		// A story takes precedence over "ytid" and "title".
		if (story != null) {
			ytid = story.getYtid();
			title = story.getTitle();
		}
		imgv_header = (ImageView) findViewById(R.id.imgv_header);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(title);
		imgv_header.setOnClickListener(this);
		tv_header.setOnClickListener(this);

		WebView player = (WebView) findViewById(R.id.wv_player);
		// The embed player needs JavaScript; the WebChromeClient lets the page run its media
		// player.
		player.getSettings().setJavaScriptEnabled(true);
		player.setWebChromeClient(new WebChromeClient());
		// autoplay=1 starts playback as soon as the page loads.
		player.loadUrl("https://www.youtube.com/embed/" + ytid + "?autoplay=1");
	}

	@Override
	public void onClick(View v) {
		if (v == imgv_header || v == tv_header) {
			finish();
		}
	}
}
