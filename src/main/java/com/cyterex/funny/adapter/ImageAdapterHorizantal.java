/*
 * Shows a story's images as tappable cells. Each cell loads a URL built from the item's url with
 * Universal Image Loader, shows a progress bar while it loads, then rescales the bitmap to the
 * screen's shorter side and the item's height-to-width scale. Tapping a cell opens
 * ActivityViewPhoto with the whole story and the tapped index. The constructor casts the context
 * to Activity to read the display size, so an Activity must be passed.
 */
package com.cyterex.funny.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cyterex.funny.activity.ActivityViewPhoto;
import com.cyterex.funny.activity.R;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.ImageStory;
import com.cyterex.funny.lib.ViewStory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ImageAdapterHorizantal extends ArrayAdapter<ImageStory> implements OnClickListener {

	private Context context;
	private ViewStory story;
	private final ArrayList<ImageStory> objects;
	public static final int ADD_ITEM = 121344;
	/**
	 * After construction this holds the shorter screen side; 100 is only the value before the
	 * constructor runs.
	 */
	private int widthScreen = 100;
	private DisplayImageOptions options;

	public ImageAdapterHorizantal(Context context,
			ArrayList<ImageStory> objects,ViewStory story) {
		super(context, R.layout.item_gridview, objects);
		this.context = context;
		this.objects = objects;
		this.story = story;
		// Fades images in over 1000 ms, shows no_photo while loading, for an empty URI and on
		// failure, and caches in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.displayer(new FadeInBitmapDisplayer(1000))
				.showImageOnLoading(R.drawable.no_photo)
				.showImageForEmptyUri(R.drawable.no_photo)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.no_photo).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		widthScreen = display.getWidth();
		// Uses the shorter side, so both 1080x1920 and 1920x1080 give 1080.
		if (widthScreen > display.getHeight()) {
			widthScreen = display.getHeight();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridView;

		if (convertView == null) {
			gridView = inflater.inflate(R.layout.item_view_content_story_horizantol_images_adapter, null);
		} else {
			gridView = convertView;
		}
		final ImageStory imgStory = objects.get(position);
		final ImageView image_content = (ImageView) gridView.findViewById(R.id.img_photo);
		final SeekBar sb_loading = (SeekBar) gridView.findViewById(R.id.sb_loading);
		// Resets the bar because a recycled cell may still show an earlier load's state.
		sb_loading.setVisibility(View.VISIBLE);
		sb_loading.setProgress(0);
		image_content.setScrollbarFadingEnabled(true);
		image_content.setPadding(0, 0, 0, 0);
		image_content.setBackgroundResource(android.R.color.transparent);
		// The image fills its parent and is centred.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		image_content.setLayoutParams(params);
		image_content.setPadding(0, 0, 0, 0);

		// SETTING_VIEW_HD selects the larger of two size prefixes, and the item's url is appended
		// to it.
		final String linkImg = (Constants.SETTING_VIEW_HD ? "http://img.photohost.example/1000/" : "http://img.photohost.example/500/")
				+ imgStory.getUrl();
		ImageLoader.getInstance().displayImage(linkImg, image_content, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						sb_loading.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						sb_loading.setVisibility(View.INVISIBLE);
						// The height is the width times the item's scale, so 1080 with a scale of
						// 0.75 gives 1080x810 with no filtering.
						Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage,
								widthScreen,
								(int) (widthScreen * imgStory.getScale()),
								false);
						((ImageView) view).setImageBitmap(bitmap);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String arg0, View arg1,
							int cur, int total) {
						// Multiplying before dividing keeps the integer percentage correct: 512 of
						// 2048 bytes gives 25, where 512/2048*100 would give 0.
						sb_loading.setProgress(cur * 100 / total);
					}
				});
		// The position is stored as text and parsed back in onClick.
		gridView.setTag(position + "");
		gridView.setOnClickListener(this);
		return gridView;
	}

	@Override
	public void onClick(View v) {
		Integer pos=Integer.parseInt(v.getTag().toString());
		Intent intent = new Intent(context, ActivityViewPhoto.class);
		Bundle bundle = new Bundle();
		// The story goes in as a Serializable, and the index is sent as a string extra, not an
		// int.
		bundle.putSerializable("story", story);
		intent.putExtra("index", ""+pos);
	    intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
