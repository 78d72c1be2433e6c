/*
 * Shows the signed-in user's stored profile details and avatar, and closes when the header is
 * tapped. If no user is signed in, it instead queues a login fragment transaction and finishes at
 * once without setting a layout. Profile fields come from MyInfos, and the avatar is fetched
 * through the shared ImageLoader.
 */
package com.cyterex.funny.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.cyterex.funny.fragment.LoginFragment;
import com.cyterex.funny.lib.MyInfos;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ActivityMyAcount extends FragmentActivity implements
		View.OnClickListener {

	private Context context = this;

	private ImageView imgv_header;
	private TextView tv_header;

	@SuppressWarnings("unused")
	private TextView tv_name;
	@SuppressWarnings("unused")
	private ImageView img_avata;

	private LoginFragment loginFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In the signed-out branch, a LoginFragment already registered under the "LoginFragment"
		// tag is reused, and a new one is created only when none is found. The transaction is
		// committed and then this activity finishes.
		if (!MyInfos.isLogin(context)) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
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
			// The window feature has to be requested before the layout is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.activity_myacount);

			tv_name = (TextView) findViewById(R.id.tv_name);
			img_avata = (ImageView) findViewById(R.id.img_avata);

			MyInfos myinfo = MyInfos.getMyInfos(context);
			// Each profile field goes on its own labelled line in one TextView.
			tv_name.setText("Name:" + myinfo.getName() + "\n" + "Email: "
					+ myinfo.getEmail() + "\n" + "Status: " + myinfo.getStatus() + "\n"
					+ "lname: " + myinfo.getLname() + "\n" + "Points: "
					+ myinfo.getPoints() + "\n" + "Ported: " + myinfo.getPorted());
			if (myinfo.getAvatar() != "") {
				ImageLoader.getInstance().displayImage(myinfo.getAvatar(),
						img_avata);
			}
			imgv_header = (ImageView) findViewById(R.id.imgv_header);
			tv_header = (TextView) findViewById(R.id.tv_header);
			imgv_header.setOnClickListener(this);
			tv_header.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the header image and title are registered for clicks, and both close the screen.
		if (v == imgv_header || v == tv_header) {
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start here is paired with the stop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
