/*
 * Lets a logged-in user send a new story's title and text to the server. onCreate either shows the
 * login fragment and finishes, or inflates the form and wires the header and submit clicks to
 * onClick. Submitting shows the progress HUD and runs actionPostStory on a new thread, which
 * URL-encodes both fields into a GET request carrying the stored session and user cookies. The
 * response is handled back on the UI thread: an empty string means a network error, otherwise
 * Result.parseJson decides between a failure toast that keeps the form open and a success toast
 * that closes the activity.
 */
package com.cyterex.funny.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.cyterex.funny.fragment.LoginFragment;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.Library;
import com.cyterex.funny.lib.MyInfos;
import com.cyterex.funny.lib.Result;
import com.cyterex.funny.networking.Connect;
import com.cyterex.funny.view.extend.ProgessHUB.ProgressHUD;

import java.net.URLEncoder;

public class ActivityUploadStory extends FragmentActivity implements View.OnClickListener{

	/**
	 * Held so the inner runnables can use the activity as a Context and cast it back to Activity.
	 */
	private Context context = this;
	private ImageView imgv_header;
	private TextView tv_header;
	private Button bnt_sumbmit;
	private EditText edt_title, edt_content;
	private ProgressHUD pgHUb;
	private LoginFragment loginFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check login:
		if (!MyInfos.isLogin(context)) {
			// Not logged in: the login fragment is queued and the activity finishes at once, and
			// setContentView is never called, so the view fields and pgHUb stay null in this case.
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// Reuses a LoginFragment already registered under the same tag instead of always
			// creating a new one.
			loginFragment = (LoginFragment) getSupportFragmentManager()
					.findFragmentByTag("LoginFragment");
			if (loginFragment == null) {
				loginFragment = new LoginFragment();
			}
			ft.add(R.id.content_frame, loginFragment, "LoginFragment");
			ft.addToBackStack(null);
			ft.show(loginFragment);
			ft.commit();
			finish();
		} else {
			
			// requestWindowFeature has to run before setContentView, or the framework throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_upload_story);
			imgv_header = (ImageView) findViewById(R.id.imgv_header);
			tv_header = (TextView) findViewById(R.id.tv_header);
			imgv_header.setOnClickListener(this);
			tv_header.setOnClickListener(this);
			
			bnt_sumbmit = (Button) findViewById(R.id.btn_sumbmit);
			edt_title = (EditText) findViewById(R.id.edt_title);
			edt_content = (EditText) findViewById(R.id.edt_content);
			bnt_sumbmit.setOnClickListener(this);
			
			// The HUD is created once here and reused: onClick shows it, a failure hides it, and
			// success or onDestroy dismisses it.
			pgHUb = ProgressHUD.show(context, "", "", true, null);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Views are compared by identity against the stored fields; the header image and header
		// text both act as a back button.
		if(v == bnt_sumbmit){
			pgHUb.show();
			actionPostStory();
		}else if(v == imgv_header || v == tv_header){
			finish();
		}
	}
	
	private void actionPostStory() {
		 new Thread(new Runnable() {   
		        @Override
		        public void run() {
		        	MyInfos myinfor = MyInfos.getMyInfos(context);
					// Encoding keeps spaces, & and = in the user's text from breaking the query
					// string; the one-argument encode uses the platform default charset.
					String name = URLEncoder.encode(edt_title.getText().toString());
					String content = URLEncoder.encode(edt_content.getText().toString());
					String url = "https://storyhub.example/story/new?type=1&name="+name+"&content="+content+"&_cl_rest=1&_cl_submit=1&_cl_ajax=1&_app_id=YOUR_APP_ID&_cl_platform=1&_cl_ts="+System.currentTimeMillis()+"&_cl_devID="+Constants.DEV_ID;
					// The cookie string carries the saved PHP session id plus the user's id, name,
					// hash and uiid from MyInfos.
					String cookies = "PHPSESSID="+ Constants.SESSION +"; _cl_uid="+myinfor.getId()+"; _cl_uname="
							+myinfor.getName()+"; _cl_uhash="+myinfor.getUhash()+"; _cl_uiid="+ myinfor.getUiid()+";";
					// This blocking request runs on the worker thread; an empty response is
					// treated below as a network error.
					final String respond = Connect.RequestHTTPGet(context, url, cookies, false);
					
					if (respond.equals("")) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pgHUb.hide();
								Library.showDialogNetworkErr(context);
							}
						});
					} else {
						// Both branches post their UI work back to the main thread, because views
						// and toasts can't be touched from this worker.
						ActivityUploadStory.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On failure the HUD is only hidden so the user can edit and
								// retry; on success it is dismissed before the activity finishes.
								boolean result = Result.parseJson(context, respond);
								if (!result){
									Toast.makeText(context, getText(R.string.post_faild), Toast.LENGTH_LONG).show();
									pgHUb.hide();
								}else{
									Toast.makeText(context, getText(R.string.post_success), Toast.LENGTH_LONG).show();
									pgHUb.dismiss();
									finish();
								}
							}       	 
						});
					}   
				}
			}).start();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// pgHUb is null when the login branch finished the activity early, hence the check.
		if(pgHUb != null){
			pgHUb.dismiss();
		}
	}
	
}
