/*
 * Shows one image of a story full screen with pinch zoom. onCreate reads the serialized story and
 * an optional index string from the intent extras, picks that image, and loads it at screen width
 * from either the HD or the normal-size path depending on Constants.SETTING_VIEW_HD. The loaded
 * bitmap's height chooses the display route: ordinary images are rescaled to the screen width and
 * the story's stored ratio, while very tall ones are loaded again unscaled straight into the
 * PhotoView. A banner ad is added below, and the header image or title closes the activity.
 */
package com.cyterex.funny.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.ImageStory;
import com.cyterex.funny.lib.Library;
import com.cyterex.funny.lib.ViewStory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

public class ActivityViewPhoto extends Activity implements View.OnClickListener{
	private ViewStory story;
	private ImageView imgv_header;
	private TextView tv_header;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view_photo);

		// Get intent value:
		Bundle extras = getIntent().getExtras();

		// Without extras there is no story to show, so the activity closes before any view is
		// touched.
		if (extras == null) {
			finish();
			return;
		}

		// Get param:
		story = (ViewStory) extras.getSerializable("story");
		
		// The index arrives as a String rather than an int; when it is missing the first image is
		// used.
		String indexStr = extras.getString("index");
		int index = 0;
		if(indexStr != null){
			index = Integer.parseInt(indexStr);
			}
		// get(index) throws if the index is past the end of the story's image list.
		final ImageStory img = story.getListImg().get(index);
		
		imgv_header = (ImageView) findViewById(R.id.imgv_header);
		tv_header = (TextView) findViewById(R.id.tv_header);
		imgv_header.setOnClickListener(this);
		tv_header.setOnClickListener(this);

		TextView tv_title_story = (TextView) findViewById(R.id.tv_title_story);
		tv_title_story.setText(story.getTitle());

		Display display = getWindowManager().getDefaultDisplay();
		// Screen width in pixels; it is the target width on both display routes below.
		final int widthScreen = display.getWidth();
		
		final PhotoView mImageView = (PhotoView) findViewById(R.id.iv_photo);
		// A minimum scale of 0.5 lets the user zoom out to half size; the maximum comes from
		// settings further down.
		mImageView.setMinimumScale(0.5f);
		mImageView.setBackgroundResource(android.R.color.transparent);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mImageView.setLayoutParams(params);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mImageView.setAutoScale(true);
		
		
		String url = img.getUrl();
		// The image path is appended to a size folder, and the HD setting picks the larger
		// variant.
		final String linkImg = (Constants.SETTING_VIEW_HD?"http://s.storyhub.example/1000/":"http://s.storyhub.example/500/") + url;
		
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageOnFail(R.drawable.no_photo)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
		
		// Used for very tall images, which are displayed without scaling
		final DisplayImageOptions options_bigimage = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.NONE_SAFE)
		.showImageOnFail(R.drawable.no_photo)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		
		// getScale is taken as height over width: a 720-pixel screen and a scale of 1.5 give a 720
		// x 1080 target.
		int h = (int) (widthScreen * img.getScale());
		final ImageSize targetSize = new ImageSize(widthScreen, h);
		
		// loadImage only decodes and is not bound to mImageView, so nothing appears until one of
		// the listener branches sets the image.
		ImageLoader.getInstance().loadImage(linkImg, targetSize, options, new SimpleImageLoadingListener(){
		    @Override
		    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		    	// The placeholder is set here by hand because the load is not tied to the view.
		    	mImageView.setImageResource(R.drawable.no_photo);
		    	
		    }
		    @Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    	// Bitmaps taller than this limit skip rescaling and are fetched again with
		    	// displayImage and the unscaled options, which puts the result into mImageView
		    	// itself.
		    	if (loadedImage.getHeight() > 3379) {
		    		Log.e("error","Load error");
		    		// The overrides are empty because displayImage updates the view on its own.
		    		ImageLoader.getInstance().displayImage(linkImg, mImageView, options_bigimage, new SimpleImageLoadingListener(){
		    			@Override
		    		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
		    		    }
		    			@Override
		    			public void onLoadingStarted(String imageUri, View view) {
		    			}
		    			@Override
		    			public void onLoadingCancelled(String imageUri, View view) {
		    			}
		    			@Override
		    		    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		    			}
		    		});
		    	}else {
		    		// Recomputes the same height as targetSize; filter false means no bilinear
		    		// smoothing while scaling.
		    		Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, widthScreen, (int)(widthScreen * img.getScale()), false);
		        	mImageView.setImageBitmap(bitmap);
				}
		    }
		},new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current,
					int total) {
			}
		});
		// The zoom ceiling comes from the user setting read at startup.
		mImageView.setMaxScale(Constants.SETTING_ZOOM_MAX);

		LinearLayout ll_admob = (LinearLayout) findViewById(R.id.ll_admob);
		// Library.admob builds the ad view, which is appended to the ll_admob container.
		ll_admob.addView(Library.admob(this));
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
