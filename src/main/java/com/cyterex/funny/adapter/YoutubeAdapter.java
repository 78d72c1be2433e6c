/*
 * Binds Youtube items to list rows. Each getView call inflates a new row and fills in the title,
 * upload date and duration of the item at that position. It then starts an asynchronous thumbnail
 * load through the shared ImageLoader, and shows a no_photo background if that load fails.
 */
package com.cyterex.funny.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.funny.activity.R;
import com.cyterex.funny.lib.Youtube;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class YoutubeAdapter extends ArrayAdapter<Youtube> {

	private Context context;
	/**
	 * Holds the same list reference handed to the superclass, so getView reads items at the
	 * positions the adapter counts.
	 */
	private final ArrayList<Youtube> listDatas;

	public YoutubeAdapter(Context context, ArrayList<Youtube> objects) {
		super(context, R.layout.item_view_content_story_vertical, objects);
		this.context = context;
		this.listDatas = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not reused, so every call inflates a new row; attachToRoot false leaves
		// the ListView to add it.
		View gridView = inflater.inflate(R.layout.item_view_content_youtube, parent, false);
		Youtube data = listDatas.get(position);
		TextView tv_title = (TextView) gridView.findViewById(R.id.tv_title);
		TextView tv_uploaded = (TextView) gridView.findViewById(R.id.tv_uploaded);
		TextView tv_duration = (TextView) gridView.findViewById(R.id.tv_duration);
		ImageView imgv_cover = (ImageView) gridView.findViewById(R.id.imgv_cover);
		tv_title.setText(data.getTitle());
		tv_uploaded.setText(data.getDate_create());
		// Concatenating with an empty string hands setText a String, whatever type getDuration
		// returns.
		tv_duration.setText("" + data.getDuration());
		ImageLoader.getInstance().displayImage(String.format("http://img.youtube.com/vi/%1$s/0.jpg", data.getId()), imgv_cover, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// On failure a placeholder is set as the background behind the image view.
				view.setBackgroundResource(R.drawable.no_photo);

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});

		gridView.setPadding(5, 5, 5, 5);
		return gridView;
	}

}
