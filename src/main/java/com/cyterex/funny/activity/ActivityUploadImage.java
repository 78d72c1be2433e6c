/*
 * Lets a logged-in user collect gallery images and camera photos, upload them, and publish them
 * together as one story. If no one is logged in, onCreate adds LoginFragment and finishes.
 * Otherwise the grid starts with only the ADD_ITEM tile, and onActivityResult appends a file path
 * for each picked or captured image. The upload button shows the HUD and runs addRunnable on a new
 * thread. That thread uploads the files with progress sent through handler, builds a JSON list of
 * the returned image ids, posts the story, and finishes after a toast. Any exception there ends in
 * the network error dialog.
 */
package com.cyterex.funny.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.cyterex.funny.adapter.ImageAdapter;
import com.cyterex.funny.fragment.LoginFragment;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.ImageUpload;
import com.cyterex.funny.lib.Library;
import com.cyterex.funny.lib.MyInfos;
import com.cyterex.funny.lib.Result;
import com.cyterex.funny.networking.Connect;
import com.cyterex.funny.view.extend.ProgessHUB.ProgressHUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ActivityUploadImage extends FragmentActivity {

	private Context context = this;
	private Button btn_upload;
	private TextView tv_header;
	private EditText edt_title_upload_images;
	private ImageView imgv_header;
	private ImageAdapter adapterImg = null;
	private String jsonImage = "";
	private ProgressHUD pgHUb;
	private LoginFragment loginFragment;
	
	/**
	 * Built while the activity is constructed on the main thread, so messages sent from the upload
	 * thread run there. Each message sets the HUD title from msg.obj and the message from arg1, so
	 * arg1 42 shows "42 %".
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			pgHUb.setTitle(msg.obj.toString());
			pgHUb.setMessage(msg.arg1 + " %");

			super.handleMessage(msg);
		}
	};
	private Runnable addRunnable = new Runnable() {

		@Override
		public void run() {

			try {
				MyInfos myinfor = MyInfos.getMyInfos(context);

				// Unlike the video post, this cookie also carries the user's token.
				String cookie = "PHPSESSID=" + Constants.SESSION
						+ "; _cl_uid=" + myinfor.getId() + "; _cl_uname="
						+ myinfor.getName() + "; _cl_uhash="
						+ myinfor.getUhash() + "; _cl_uiid="
						+ myinfor.getUiid() + "; _cl_token="
						+ myinfor.getToken();

				String linkupload = "https://stories.example/story/upload-image?"
						+ "&_cl_rest=1" + "&_cl_submit=1"
						+ "&_cl_ajax=1"
						+ "&_app_id=YOUR_APP_ID"
						+ "&_cl_platform=1"
						+ "&_cl_ts="
						+ System.currentTimeMillis()
						+ "&_cl_devID="
						+ Constants.DEV_ID;

				// Only real file paths are sent to the upload, so an empty grid uploads an empty
				// list.
				ArrayList<String> listFile = new ArrayList<String>();
				for (int i = 0; i < adapterImg.getCount(); i++) {
					String file = adapterImg.getItem(i);
					// the ADD_ITEM entry is the "add photo" tile, not a file
					if (!file.equals(ImageAdapter.ADD_ITEM + ""))
						listFile.add(file);
				}

				String respond = Connect.uploadFile(linkupload, listFile,
						handler, cookie);
				ArrayList<ImageUpload> listUpload = ImageUpload.parseJson(
						ActivityUploadImage.this, respond);
				// Builds the array by hand from the upload reply. Two uploads (a, jpg) and (b,
				// png) give [{"id":"a","ext":"jpg"},{"id":"b","ext":"png"}], with commas only
				// between items, and no uploads give "[]".
				String jsonImg = "[";

				for (int i = 0; i < listUpload.size(); i++) {

					jsonImg = jsonImg + "{\"id\":\""
							+ listUpload.get(i).getImgID() + "\",\"ext\":\""
							+ listUpload.get(i).getImgExt() + "\"}";

					if (i != listUpload.size() - 1) {
						jsonImg = jsonImg + ",";
					}
				}

				// The whole array is URL-encoded so it can travel as a single query value.
				jsonImg = URLEncoder.encode(jsonImg + "]");

				String title = URLEncoder.encode(edt_title_upload_images
						.getText().toString());
				// The story's content is the same encoded text as its title.
				String content = title;

				String linkPost = "https://stories.example/story/new?type=2&name="
						+ title + "&content=" + content + "&images=" + jsonImg
						+ "&_cl_rest=1&_cl_submit=1&_cl_ajax=1"
						+ "&_app_id=YOUR_APP_ID"
						+ "&_cl_platform=1"
						+ "&_cl_ts="
						+ System.currentTimeMillis()
						+ "&_cl_devID="
						+ Constants.DEV_ID;

				respond = Connect.RequestHTTPGet(context, linkPost, cookie,
						false);

				// On an empty reply the activity stays open with the error dialog, so the user can
				// retry.
				if (respond.equals("")) {

					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {

							pgHUb.hide();
							Library.showDialogNetworkErr(context);
						}
					});
				} else {

					// Parsed here on the worker thread, and the toast text depends on it. The
					// activity finishes whether the post succeeded or failed.
					final boolean status = Result.parseJson(context, respond);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							pgHUb.hide();
							Toast.makeText(
									context,
									getString(status ? R.string.upload_succes
											: R.string.upload_failed),
									Toast.LENGTH_LONG).show();

							finish();
						}
					});
				}
			} catch (Exception e) {
				// Any exception from building, uploading or parsing hides the HUD and shows the
				// network error dialog instead of finishing.
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						pgHUb.hide();
						Library.showDialogNetworkErr(context);
					}
				});
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks add nothing.
		if (resultCode == Activity.RESULT_OK) {

			// image picked from the gallery
			if (requestCode == 2390) {
				// The path comes from the DATA column of the first row returned for the picked
				// content URI.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				cursor.close();

				adapterImg.add(filePath);
				adapterImg.notifyDataSetChanged();
			// photo taken with the camera
			} else if (requestCode == 2860) {

				// The camera result carries a Bitmap under "data". It is written as a PNG named by
				// the current time in Constants.FOLDER_THUMB, and that path is added to the grid.
				Bitmap photo = (Bitmap) data.getExtras().get("data");

				try {
					File pic = new File(Constants.FOLDER_THUMB
							+ System.currentTimeMillis() + ".png");

					FileOutputStream out = new FileOutputStream(pic);
					try {
						photo.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
					} finally {
						// Closing in finally releases the stream even if compress or flush throws.
						out.close();
					}
					adapterImg.add(pic.getAbsolutePath());
					adapterImg.notifyDataSetChanged();
				} catch (IOException e) {

				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// With no login, a LoginFragment is added, reusing one found by its tag, and the activity
		// then finishes without building the upload screen.
		if(!MyInfos.isLogin(context)){
			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("LoginFragment");
			if (loginFragment == null) {
				loginFragment = new LoginFragment();
			}
			ft.add(R.id.content_frame, loginFragment, "LoginFragment");
			ft.addToBackStack(null);
			ft.show(loginFragment);
			ft.commit();

			finish();
		}else{

			setContentView(R.layout.activity_upload_image);

			ImageView btnBack = (ImageView) findViewById(R.id.imgv_header);
			btnBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					finish();

				}
			});
			// imgv_header is the same view as btnBack, so this listener replaces the one set
			// above.
			imgv_header = (ImageView) findViewById(R.id.imgv_header);
			tv_header = (TextView) findViewById(R.id.tv_header);
			tv_header.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					finish();
				}
			});
			imgv_header.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					finish();

				}
			});

			edt_title_upload_images = (EditText) findViewById(R.id.edt_title_upload_images);
			btn_upload = (Button) findViewById(R.id.btn_upload);
			btn_upload.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Uses the HUD created at the end of onCreate, which is set before any click
					// can happen.
					pgHUb.show();
					new Thread(addRunnable).start();
				}
			});

			GridView gridView = (GridView) findViewById(R.id.gridCaptureScrenn);
			ArrayList<String> list = new ArrayList<String>();
			// The grid always starts with just the add tile, which the upload skips.
			list.add(ImageAdapter.ADD_ITEM + "");

			adapterImg = new ImageAdapter(context, list);
			gridView.setAdapter(adapterImg);

			// The HUD is created only in the logged-in branch.
			pgHUb = ProgressHUD.show(context, "", "", true, null);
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

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// pgHUb is still null when onCreate took the login branch.
		if (pgHUb != null) {
			pgHUb.dismiss();
		}

	}
}
