/*
 * Builds the pages of a horizontal ViewPager, one page per story, and picks a layout from the
 * story's type: a text page, an image list or a single zoomable image, a video thumbnail with a
 * play button, or a placeholder for adult stories the viewer may not see. instantiateItem inflates
 * and fills each page and adds it to the pager, and destroyItem removes it again. All pages share
 * one vertical swipe tracker, previousY, which hides or shows the main activity's action bar.
 * Tapping the play button opens the player activity, and tapping the placeholder opens a login
 * fragment or asks about the adult-content setting.
 */
package com.cyterex.funny.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyterex.funny.activity.ActivityMain;
import com.cyterex.funny.activity.ActivityPlayerView;
import com.cyterex.funny.activity.R;
import com.cyterex.funny.fragment.LoginFragment;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.ImageStory;
import com.cyterex.funny.lib.Library;
import com.cyterex.funny.lib.MyInfos;
import com.cyterex.funny.lib.ViewStory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewStoryHorizantolAdapter extends PagerAdapter {
	/**
	 * The caller's list is stored as given, not copied, so the caller's changes appear once
	 * notifyDataSetChanged is called.
	 */
	protected ArrayList<ViewStory> listDatas;
	private Context context;
	/**
	 * options decodes images to fit the target size in ARGB_8888; options_bigimage decodes with
	 * NONE_SAFE in RGB_565 and is used only for images taller than 3379 px.
	 */
	private DisplayImageOptions options,options_bigimage;
	/**
	 * Holds the shorter side of the display once the constructor has run; 100 is only its starting
	 * value.
	 */
	private int widthScreen = 100;
	private LoginFragment loginFragment;

	/**
	 * The play button's tag holds the page position as a string, such as "4", and this listener
	 * parses it back to pick the story it sends to the player.
	 */
	View.OnClickListener actionPlay = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String str = v.getTag().toString();
			int pos = Integer.parseInt(str);
			Intent intent = new Intent(context, ActivityPlayerView.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("story", listDatas.get(pos));
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};

	private final FragmentManager fmLogin;
	
	/**
	 * Logged-in users only get the adult-content dialog, and only when the setting is off; users
	 * who are not logged in get the login fragment.
	 */
	View.OnClickListener actionLogin = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (MyInfos.isLogin(context)) {
				if (!Constants.SETTING_SEX_VIEW) {
					Library.showDialogViewSex(context);
				}
			} else {
				FragmentTransaction ft = fmLogin
						.beginTransaction();
				// A fragment already registered under the tag is reused with replace, otherwise a
				// new one is added; the back stack entry lets Back close it again.
				loginFragment = (LoginFragment) fmLogin
						.findFragmentByTag("LoginFragment");
				if (loginFragment == null) {
					loginFragment = new LoginFragment();
					ft.add(R.id.content_frame, loginFragment,
							"LoginFragment");
				} else {
					ft.replace(R.id.content_frame, loginFragment,
							"LoginFragment");
				}
				ft.addToBackStack(null);
				ft.show(loginFragment);
				ft.commit();
			}
		}
	};

	/**
	 * The context must be an Activity, because the cast is needed to read the display size.
	 */
	public ViewStoryHorizantolAdapter(Context context,FragmentManager fm, ArrayList<ViewStory> objects) {
		fmLogin = fm;
		this.context = context;
		this.listDatas = objects;
		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageOnFail(R.drawable.no_photo)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888) 
		.build();
		
		options_bigimage = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.NONE_SAFE)
		.showImageOnFail(R.drawable.no_photo)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build();

		// The smaller of width and height is used, so the value does not depend on rotation:
		// 1080x1920 and 1920x1080 both give 1080.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		widthScreen = display.getWidth();
		if(widthScreen>display.getHeight()){
			widthScreen = display.getHeight();
		}
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}


	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged,
		// which also re-runs the adult check after a login or a settings change.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewStory data = listDatas.get(position);
		View view = collection;

		int type = data.getType();
		// adult stories are hidden behind a placeholder unless the viewer is allowed to see them
		if(data.getIsover18()>0
				&&((!MyInfos.isLogin(context) && !Constants.SETTING_SEX_VIEW)
						||(MyInfos.isLogin(context)!=Constants.SETTING_SEX_VIEW
						&& (Constants.SETTING_SEX_VIEW || MyInfos.isLogin(context))))){
			view = inflater.inflate(R.layout.item_view_content_story_horizantol_over18, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_title.setText(data.getTitle());
			tv_title.bringToFront();
			LinearLayout rl_unsafe = (LinearLayout) view.findViewById(R.id.rl_unsafe);
			rl_unsafe.setOnClickListener(actionLogin);
		}else if(type==3) {
			// Type 3 is a video: the thumbnail is fetched by the story's ytid, and the play button
			// stays hidden until loading finishes or fails.
			view = inflater.inflate(R.layout.item_view_content_story_horizantol_video, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			final SeekBar sb_loading = (SeekBar) view.findViewById(R.id.sb_loading);
			ImageView image_content = (ImageView) view.findViewById(R.id.imgv_content_youtube);
			final ImageView image_action = (ImageView) view.findViewById(R.id.imgv_play);
			tv_title.setText(data.getTitle());
			sb_loading.setVisibility(View.VISIBLE);
			image_action.setVisibility(View.INVISIBLE);
			// Its tag carries the position that actionPlay parses.
			image_action.setTag(position+"");
			image_action.setOnClickListener(actionPlay);
			image_content.setOnTouchListener(touchListener);
			image_content.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(String.format("http://img.youtube.com/vi/%1$s/0.jpg", data.getYtid()), 
					image_content, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						
						}
						
						@Override
						public void onLoadingFailed(String arg0, View image,
								FailReason arg2) {
							image.setBackgroundResource(R.drawable.no_photo);
							image_action.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							sb_loading.setVisibility(View.INVISIBLE);
							image_action.setVisibility(View.VISIBLE);
							image_action.bringToFront();
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							
						}
					});
			tv_title.bringToFront();
			
			image_content.setOnTouchListener(touchListener);
			tv_title.setOnTouchListener(touchListener);
		} else if(type == 2){
			view = inflater.inflate(R.layout.item_view_content_story_horizantol_images, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			RelativeLayout rl_photo = (RelativeLayout) view.findViewById(R.id.rl_photo);
			final SeekBar sb_loading = (SeekBar) rl_photo.findViewById(R.id.sb_loading);
			ListView ll_photo = (ListView) rl_photo.findViewById(R.id.lv_content_photo);
			tv_title.setText(data.getTitle());
			
			// More than one image goes to a ListView adapter; otherwise the loop runs once for a
			// single image, or not at all for an empty list, which leaves the loading bar showing.
			ArrayList<ImageStory> listImg = data.getListImg();
			if(listImg.size()>1){
				sb_loading.setVisibility(View.INVISIBLE);
				ImageAdapterHorizantal imgAdapter = new ImageAdapterHorizantal(context,listImg,data);
				ll_photo.setAdapter(imgAdapter);
				ll_photo.setOnTouchListener(touchListener);
			}else{
				sb_loading.setVisibility(View.VISIBLE);
				sb_loading.bringToFront();
				// a single image is shown in a zoomable PhotoView
				for (int i = 0; i < listImg.size(); i++) {
					final ImageStory imgStory = listImg.get(i);
					final PhotoView image_content = new PhotoView(context);
					image_content.setScrollbarFadingEnabled(true);
					image_content.setScaleType(ImageView.ScaleType.CENTER);
					image_content.setMaxScale(Constants.SETTING_ZOOM_MAX);
					image_content.setMinimumScale(0.5f);
					image_content.setAllowParentInterceptOnEdge(true);
					image_content.setPadding(0, 0, 0, 0);
					image_content.setBackgroundResource(android.R.color.transparent);	
					// Swipes are checked on release only when the image is at a top or bottom edge
					// or zoomed out to near the minimum scale, so panning a zoomed image does not
					// toggle the action bar. Pressing at y=800 and releasing at y=500 gives deltaY
					// 300, which hides it. A swipe over 150 px returns false without passing the
					// release to PhotoView, and every other event is passed to it.
					image_content.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								// previousY is shared with touchListener and all pages, so a start
								// point is recorded only if none is set.
								if(previousY == -1){
									previousY = event.getY();
								}
								break;
							case MotionEvent.ACTION_UP:
								if(PhotoViewAttacher.isTopDrawable || PhotoViewAttacher.isBottomDrawable
										|| image_content.getScale()<=image_content.getMinimumScale()+0.5f){
									float deltaY = previousY - event.getY();
									if (Math.abs(deltaY) > 150) {
										if ((int) deltaY > 0) {
											ActivityMain.actionbar.hide();
										} else {
											ActivityMain.actionbar.show();
										}
										previousY = -1;
										return false;
									}
								}
								previousY = -1;
								break;
							}
							return image_content.onTouch(v, event);
						}

						
					});
					image_content.setAutoScale(false);
					// load image
					final String linkImg = (Constants.SETTING_VIEW_HD?"http://s.photos.example/1000/":"http://s.photos.example/500/")
							+ imgStory.getUrl();

					// Target height keeps the story's aspect ratio: width 1080 with scale 1.5
					// gives 1620.
					int h = (int) (widthScreen * imgStory.getScale());

					ImageSize targetSize = new ImageSize(widthScreen, h); 
					ImageLoader.getInstance().loadImage(linkImg,targetSize, options,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
									sb_loading.setVisibility(View.INVISIBLE);
									image_content.setImageResource(R.drawable.no_photo);
								}

								@Override
								public void onLoadingComplete(String imageUri,View view , final Bitmap loadedImage){
									sb_loading.setVisibility(View.INVISIBLE);
									// Bitmaps taller than 3379 px are loaded again with
									// options_bigimage straight into the view, and not set from
									// this bitmap.
									if(loadedImage.getHeight()>3379){
										ImageLoader.getInstance().displayImage(linkImg, image_content, options_bigimage, new SimpleImageLoadingListener() {
											@Override
											public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
												sb_loading.setVisibility(View.INVISIBLE);
											}

											@Override
											public void onLoadingComplete(String imageUri,View view, Bitmap loadedBigImage) {
												sb_loading.setVisibility(View.INVISIBLE);
											}
										});									
									}else{
										image_content.setImageBitmap(loadedImage);
									}

									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,RelativeLayout.LayoutParams.MATCH_PARENT );
									params.addRule(RelativeLayout.CENTER_IN_PARENT);
									image_content.setLayoutParams(params);
								}
							}, new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total) {
									// Gives percent done, such as 512 of 2048 bytes giving 25.
									sb_loading.setProgress(current * 100 / total);
								}
							});
					rl_photo.addView(image_content);
				}
			}
			tv_title.setOnTouchListener(touchListener);
			tv_title.bringToFront();
		}else if(type==1 || type==4){
			// Types 1 and 4 render the story content as HTML text.
			view = inflater.inflate(R.layout.item_view_content_story_horizantol_story, null);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(Html.fromHtml(data.getContent_story()));
			tv_content.bringToFront();
			tv_title.setText(data.getTitle());
			tv_title.bringToFront();
			
			tv_content.setOnTouchListener(touchListener);
			tv_title.setOnTouchListener(touchListener);
		}
		
		// The page is added at index 0 and returned as its own key, which isViewFromObject
		// compares by identity.
		view.setOnTouchListener(touchListener);
		((ViewPager) collection).addView(view, 0);
		return view;

	}
	private float previousY = -1;
	// hides or shows the action bar after a vertical swipe of more than 150 px
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (previousY == -1) {
				previousY = event.getY();
			}
			float deltaY = previousY - event.getY();
			if (Math.abs(deltaY) > 150) {
				if ((int) deltaY < 0) {
					ActivityMain.actionbar.hide();
				} else {
					ActivityMain.actionbar.show();
				}
				previousY = -1;
			}
			return false;
		}
	};

	/**
	 * Removes the view that instantiateItem returned for this position.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
