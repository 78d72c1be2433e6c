/*
 * Builds the rows of a vertical story list from a shared list of ViewStory objects and handles
 * every tap inside those rows. getView picks a row layout from the story's 18+ flag, the login
 * state and Constants.SETTING_SEX_VIEW, then fills video, photo or text content by story type.
 * Each tappable child is tagged "action:position" (photos add ":imageIndex") and all of them
 * report to the single onClick, which decodes the tag and dispatches. Like and vote calls run an
 * HTTP GET on a background thread, then return to the UI thread to hide the progress overlay and
 * update the list. The Context must be an Activity, and a FragmentActivity for the login flows,
 * because both are cast from it.
 */
package com.cyterex.funny.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterex.funny.activity.ActivityComment;
import com.cyterex.funny.activity.ActivityPlayerView;
import com.cyterex.funny.activity.ActivityViewPhoto;
import com.cyterex.funny.activity.R;
import com.cyterex.funny.fragment.LoginFragment;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.ImageStory;
import com.cyterex.funny.lib.Library;
import com.cyterex.funny.lib.ManagerViewStory;
import com.cyterex.funny.lib.MyInfos;
import com.cyterex.funny.lib.Result;
import com.cyterex.funny.lib.ViewStory;
import com.cyterex.funny.networking.Connect;
import com.cyterex.funny.view.extend.ProgessHUB.ProgressHUD;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ViewStoryVerticalAdapter extends ArrayAdapter<ViewStory> implements View.OnClickListener{

	private Context context;
	/**
	 * The same list object handed to ArrayAdapter, so count changes made through it show in the
	 * adapter after notifyDataSetChanged.
	 */
	private final ArrayList<ViewStory> listDatas;
	/**
	 * When true, the download and share slots of each row become vote-up and vote-down buttons;
	 * read on every getView, so set it before the list binds rows.
	 */
	private boolean isViewVote=false;
	/**
	 * Holds the login fragment last found by tag or newly created by a login flow.
	 */
	private LoginFragment loginFragment;
	/**
	 * One progress overlay per adapter, shown before each network request and hidden in the
	 * UI-thread callback.
	 */
	private ProgressHUD pgHUb;
	/**
	 * Shared by every image load in this adapter: no_photo appears while loading, for an empty URI
	 * and on failure, and results are cached in memory and on disk.
	 */
	private   DisplayImageOptions options;
	/**
	 * The shorter side of the display in pixels, used as the width of photos and 18+ placeholders;
	 * 100 is kept only if the constructor fails before reading the display.
	 */
	private  int widthScreen=100;

	public ViewStoryVerticalAdapter(Context _context, ArrayList<ViewStory> objects) {
		super(_context,R.layout.item_view_content_story_vertical,objects);
		this.context=_context;
		this.listDatas=objects;
		// Built once here and reused for each like or vote request.
		pgHUb=ProgressHUD.show(_context, "", "",true, null); 
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no_photo).imageScaleType(ImageScaleType.EXACTLY)
		.showImageForEmptyUri(R.drawable.no_photo) 
		.showImageOnFail(R.drawable.no_photo)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build(); 
		// Takes the smaller of width and height, so a 1280x720 display gives 720 in either
		// orientation.
		Display display = ((Activity)_context).getWindowManager().getDefaultDisplay(); 
		 widthScreen = display.getWidth();  
		if(widthScreen>display.getHeight())
			widthScreen = display.getHeight();   
	}

	public void setViewVote(boolean value)
	{
		this.isViewVote=value;
	}
 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {  
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, so the listeners and image loads set below always
		// belong to this new view.
		View gridView=inflater.inflate(R.layout.item_view_content_story_vertical, parent,false);
		ViewStory data=listDatas.get(position); 
		TextView tv_title=(TextView) gridView.findViewById(R.id.tv_title);
		tv_title.setText(data.getTitle());
		 
		ImageView imgv_title=(ImageView) gridView.findViewById(R.id.img_title);
		TextView tv_content=(TextView) gridView.findViewById(R.id.tv_content);

		ImageView imgv_play=(ImageView) gridView.findViewById(R.id.imgv_play);

	 
		ImageView imgv_content=(ImageView) gridView.findViewById(R.id.imgv_content_youtube);

		ImageView img_like=(ImageView) gridView.findViewById(R.id.imgv_like);
		ImageView img_comment=(ImageView) gridView.findViewById(R.id.imgv_comment);
		ImageView img_download=(ImageView) gridView.findViewById(R.id.imgv_download);
		ImageView img_share=(ImageView) gridView.findViewById(R.id.imgv_share);
		 
		TextView tv_like=(TextView) gridView.findViewById(R.id.tv_like);
		final SeekBar sb_loading=(SeekBar) gridView.findViewById(R.id.sb_loading);
		TextView tv_comment=(TextView) gridView.findViewById(R.id.tv_comment);
		TextView tv_download=(TextView) gridView.findViewById(R.id.tv_download);
		TextView tv_share=(TextView) gridView.findViewById(R.id.tv_share);

		// Tags carry the action and the row position; onClick splits them on ":" to find the story
		// in listDatas.
		tv_comment.setTag("comment:"+position);
		img_comment.setTag("comment:"+position);
		img_like.setTag("like:"+position);
		tv_like.setTag("like:"+position);
		// In vote mode the labels are cleared and the icons swapped, so the same two slots send
		// vote_up and vote_down instead of download and share.
		if(isViewVote)
		{ 
			img_download.setTag("vote_up:"+position);
			tv_download.setTag("vote_up:"+position);
			img_share.setTag("vote_down:"+position);
			tv_share.setTag("vote_down:"+position);
			tv_download.setText("");
			tv_share.setText("");
			img_download.setImageResource(R.drawable.icon_vote_up);
			img_share.setImageResource(R.drawable.icon_vote_down);
		}else
		{
			img_download.setTag("download:"+position);
			tv_download.setTag("download:"+position);
			img_share.setTag("share:"+position);
			tv_share.setTag("share:"+position);
		}


		img_like.setOnClickListener(this);
		img_comment.setOnClickListener(this);
		img_download.setOnClickListener(this);
		img_share.setOnClickListener(this);
		tv_like.setOnClickListener(this);
		tv_comment.setOnClickListener(this);
		tv_download.setOnClickListener(this);
		tv_share.setOnClickListener(this);
	 

		tv_like.setText(""+data.getVoteUp());
		// A MyLike value of 0 shows the plain icon; any other value shows the liked icon.
		if(data.getMyLike()==0)
			img_like.setImageResource(R.drawable.icon_like_25);
		else
			img_like.setImageResource(R.drawable.icon_liked_25);
		tv_comment.setText(data.getTotalComment());
 
		int type=data.getType();

		//check view follow sex
		if(data.getIsover18()>0 && !MyInfos.isLogin(context) && 
				!Constants.SETTING_SEX_VIEW)
		{ 
			// Reassigning gridView drops the row inflated above, so the action buttons bound
			// earlier are not returned for this story.
			gridView=inflater.inflate(R.layout.item_view_content_story_vertical_over18, null);
			 
			TextView tv_title1=(TextView) gridView.findViewById(R.id.tv_title);
			tv_title1.setText(data.getTitle());
			tv_title1.bringToFront();
			
		 
			LinearLayout rl_unsafe=(LinearLayout) gridView.findViewById(R.id.rl_unsafe); 	
			// The placeholder is a box of widthScreen by half of it, e.g. 720x360.
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(widthScreen,widthScreen/2); 
			rl_unsafe.setLayoutParams(parms);
			rl_unsafe.setOnClickListener(actionLogin);
		 
		}else if(data.getIsover18()>0 && MyInfos.isLogin(context)!=Constants.SETTING_SEX_VIEW &&
				(Constants.SETTING_SEX_VIEW || MyInfos.isLogin(context)))
		{
			gridView=inflater.inflate(R.layout.item_view_content_story_vertical_over18, null);
			 
			TextView tv_title1=(TextView) gridView.findViewById(R.id.tv_title);
			tv_title1.setText(data.getTitle());
			tv_title1.bringToFront();
			 
			LinearLayout rl_unsafe=(LinearLayout) gridView.findViewById(R.id.rl_unsafe); 	
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(widthScreen,widthScreen/2); 
			rl_unsafe.setLayoutParams(parms);
			rl_unsafe.setOnClickListener(actionLogin);
		}
		else
		{
		// Type 3 shows a video thumbnail built from the story's video id, with a play button over
		// it.
		if(type==3)
		{  
			imgv_title.setImageResource(R.drawable.icon_video_blue_25);
			imgv_content.setVisibility(View.VISIBLE);
			//load image thumbnail of youtube id 
			ImageLoader.getInstance().displayImage(String.format("http://img.youtube.com/vi/%1$s/0.jpg", data.getYtid()), imgv_content,options,new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					// On failure the placeholder goes on the background, in addition to the
					// no_photo image set by the shared options.
					view.setBackgroundResource(R.drawable.no_photo);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			}); 
			imgv_content.bringToFront();
			imgv_play.setVisibility(View.VISIBLE);
			// The play tag makes onClick open ActivityPlayerView for this row's story.
			imgv_play.setTag("play:"+position);
			imgv_play.bringToFront();
			imgv_play.setOnClickListener(this);
		}
		else if(type==2)
		{ 
			// Type 2 adds one ImageView per image of the story to the photo container, in list
			// order.
			imgv_title.setImageResource(R.drawable.icon_photo_blue_25);
			final LinearLayout ll_content_photo=(LinearLayout) gridView.findViewById(R.id.ll_contents_photo); 
			ll_content_photo.setVisibility(View.VISIBLE);
			// One seek bar serves all images of the row; the first image to finish or fail hides
			// it.
			sb_loading.setVisibility(View.VISIBLE);
			ArrayList<ImageStory> listImg=data.getListImg(); 
			for(int e=0;e<listImg.size();e++)
			{
				ImageStory	imgStory=listImg.get(e);
				final ImageView image_content=new ImageView(context);
 
				image_content.setVisibility(View.VISIBLE); 
				image_content.setBackgroundResource(android.R.color.transparent);
				
				// Height follows each image's scale over the shared width, e.g. widthScreen 720
				// and scale 0.75 give 720x540.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(	widthScreen,(int)(widthScreen*imgStory.getScale())); 
				image_content.setLayoutParams(params); 
				// SETTING_VIEW_HD selects the path prefix for the larger size; onClick's download
				// branch builds links the same way.
				String linkImg=(Constants.SETTING_VIEW_HD?"http://s.storyhub.example/1000/":"http://s.storyhub.example/500/")+imgStory.getUrl();
				image_content.setPadding(0,0,0,0);
			 
				// Decoding at the on-screen size keeps each bitmap no larger than its view needs.
				ImageSize targetSize = new ImageSize(widthScreen, (int)(widthScreen*imgStory.getScale())); // result Bitmap will be fit to this size
				
				// loadImage does not bind the bitmap to a view, so onLoadingComplete sets it on
				// image_content by hand.
				ImageLoader.getInstance().loadImage(linkImg,targetSize,options,  new SimpleImageLoadingListener(){ 
				 
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						sb_loading.setVisibility(View.INVISIBLE);
					}
		 
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						ll_content_photo.invalidate();
						sb_loading.setVisibility(View.INVISIBLE);
					image_content.setImageBitmap(loadedImage);
					}
					
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current,
							int total) {
						// Progress is shown as a percentage, e.g. 30000 of 120000 bytes gives 25.
						sb_loading.setProgress(current*100/total);
					}
				});
				
				image_content.bringToFront();
				sb_loading.bringToFront();
				// The third tag part is the image's index, passed on to ActivityViewPhoto as the
				// "index" extra.
				image_content.setTag("zoom:"+position+":"+e);
				image_content.setOnClickListener(this);	
				ll_content_photo.addView(image_content);				
			}
		}else if(type==1 || type==4)
		{	
			 
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(Html.fromHtml(data.getContent_story())); 
			tv_content.bringToFront();	 	 
			imgv_title.setVisibility(View.INVISIBLE);		
		}
		 
		gridView.setPadding(5, 5, 5, 5);
		}
		return gridView;
	}
	 
	@Override
	public void onClick(View v) {
		// Only views tagged in getView register this listener, so every tag has at least
		// "action:position".
		String str=v.getTag().toString().trim();
		String[] arr=str.split(":");
		int pos=Integer.parseInt(arr[1]);
		ViewStory story=listDatas.get(pos);
		
		// Checks run in this order and match by substring; "vote_up" and "vote_down" are tested
		// before "like", and "comment" last.
		if(str.contains("play"))
		{ 
			Intent intent = new Intent(context,ActivityPlayerView.class);
			Bundle bundle = new Bundle(); 
			bundle.putSerializable("story", story);
			intent.putExtras(bundle);
			context.startActivity(intent); 
		}else if(str.contains("zoom"))
		{ 
			Intent intent = new Intent(context,ActivityViewPhoto.class);
			Bundle bundle = new Bundle(); 
			bundle.putSerializable("story", story);
			// The index stays a string here, taken straight from the tag.
			intent.putExtra("index",arr[2]);
			intent.putExtras(bundle);
			context.startActivity(intent);	
		}else if(str.contains("vote_up"))
		{ 
			voteUp(story);
		}else if(str.contains("vote_down"))
		{ 
			voteDown(story);
		}else if(str.contains("like"))
		{ 
			actionLike(story);
		}else if(str.contains("share"))
		{
			// Sharing is handed to Library.checkFacebookExits along with the story.
			Library.checkFacebookExits(context,story);	
		}else if(str.contains("download"))
		{
			// Only photo stories can be downloaded; each of their images is saved to
			// Constants.FOLDER_GALLERY, while other types get a toast.
			if(story.getType()==2)
			{
				ArrayList<ImageStory> listImg=story.getListImg(); 
				for(int e=0;e<listImg.size();e++)
				{
					ImageStory	imgStory=listImg.get(e);
					String linkImg=(Constants.SETTING_VIEW_HD?"http://s.storyhub.example/1000/":"http://s.storyhub.example/500/")+imgStory.getUrl();
					Connect.downloadImg(context, linkImg, Constants.FOLDER_GALLERY, true);
				}
			}else
			{
				Toast.makeText(context, R.string.no_support_download, Toast.LENGTH_SHORT).show();
			}
		 	
		}else if(str.contains("comment"))
		{ 
			Intent intent = new Intent(context,ActivityComment.class);
			Bundle bundle = new Bundle(); 
			bundle.putSerializable("story", story);
			intent.putExtras(bundle);
			context.startActivity(intent); 
		}
	}
 
	/**
	 * Logged-out users get the login fragment; otherwise a like request is sent, and on success
	 * the row's count and icon are updated.
	 */
	private void actionLike(final ViewStory story)
	{ 
		 
		if(!MyInfos.isLogin(context))
		{
			// Adds the login fragment over content_frame and puts it on the back stack, so Back
			// removes it.
			FragmentTransaction ft = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction(); 
			loginFragment=(LoginFragment) ((FragmentActivity)context).getSupportFragmentManager().findFragmentByTag("LoginFragment");
			if(loginFragment==null)
				loginFragment = new LoginFragment();
			ft.add(R.id.content_frame, loginFragment,"LoginFragment");
			ft.addToBackStack(null);
			ft.show(loginFragment);
			ft.commit();
		}else
		{
			pgHUb.show();
			new Thread(new Runnable() {
				public void run() { 
					MyInfos myinfor=MyInfos.getMyInfos(context);
					// Network work runs off the UI thread; the request carries the user's session
					// values in a cookie header.
					String url="https://storyhub.example/story/new-fb-like?id="+story.getId()+"&rt=1&uiid="+myinfor.getUiid()+"&_cl_rest=1&_cl_submit=1&_cl_ajax=1&_app_id=YOUR_APP_ID&_cl_platform=1&_cl_devID="+Constants.DEV_ID;
					String cookie="PHPSESSID="+Constants.SESSION+"; _cl_uid="+myinfor.getId()+"; _cl_uname="+myinfor.getName()+"; _cl_uhash="+myinfor.getUhash()+"; _cl_uiid="+myinfor.getUiid()+"; _cl_token="+myinfor.getToken();
					final String repond=Connect.RequestHTTPGet(context,url,cookie,false);
					// An empty response counts as a network failure and shows the error dialog
					// instead of parsing.
					if(repond.equals(""))
					{
						((Activity)context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pgHUb.hide();
								Library.showDialogNetworkErr(context);
							}} );

					}else
					{
						((Activity)context).runOnUiThread(new Runnable() {

							@Override
							public void run() {

								boolean result=Result.parseJson(context, repond);
								pgHUb.hide();
								if(!result)
								{
									Toast.makeText(context, context.getText(R.string.like_faild), Toast.LENGTH_LONG).show();
								}else
								{
									// Finds the row by identity of the same story object passed
									// from onClick.
									int inde=listDatas.indexOf(story);
									listDatas.get(inde).setVoteUp(story.getVoteUp()+1); 
									listDatas.get(inde).setMyLike(1);
									// Records the liked id in ManagerViewStory.storyLiked next to
									// the row's own MyLike flag.
									ManagerViewStory.storyLiked.add(story.getId());
									// Redraws rows so the new count and liked icon appear.
									notifyDataSetChanged();
									Toast.makeText(context, context.getText(R.string.like_success), Toast.LENGTH_LONG).show();
								}
							}} );
					}		 
				}
			}).start();
		}
	}

	//Vote-up story
	private void voteUp(final ViewStory story)
	{ 
		if(!MyInfos.isLogin(context))
		{
			FragmentTransaction ft = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction(); 
			loginFragment=(LoginFragment) ((FragmentActivity)context).getSupportFragmentManager().findFragmentByTag("LoginFragment");
			if(loginFragment==null)
				loginFragment = new LoginFragment();
			ft.add(R.id.content_frame, loginFragment,"LoginFragment");
			ft.addToBackStack(null);
			ft.show(loginFragment);
			ft.commit();
		}else
		{
			pgHUb.show();
			new Thread(new Runnable() {
				public void run() { 
					MyInfos myinfor=MyInfos.getMyInfos(context);
					String url="https://storyhub.example/user/relate?id="+story.getId()+"&object=story&rt=1&type=vote&_cl_rest=1&_cl_submit=1&_cl_ajax=1&_app_id=YOUR_APP_ID&_cl_platform=1&_cl_devID="+Constants.DEV_ID;
					String cookie="PHPSESSID="+Constants.SESSION+"; _cl_uid="+myinfor.getId()+"; _cl_uname="+myinfor.getName()+"; _cl_uhash="+myinfor.getUhash()+"; _cl_uiid="+myinfor.getUiid()+"; _cl_token="+myinfor.getToken();
					final String repond=Connect.RequestHTTPGet(context,url,cookie,false);
					if(repond.equals(""))
					{
						((Activity)context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pgHUb.hide();
								Library.showDialogNetworkErr(context);
							}} );

					}else
					{
						((Activity)context).runOnUiThread(new Runnable() {

							@Override
							public void run() {

								boolean result=Result.parseJson(context, repond);
								pgHUb.hide();
								if(!result)
								{
									Toast.makeText(context, context.getText(R.string.vote_up_faild), Toast.LENGTH_LONG).show();
								}else
								{
									int inde=listDatas.indexOf(story);
									listDatas.get(inde).setVoteUp(story.getVoteUp()+1); 							
									notifyDataSetChanged();
									Toast.makeText(context, context.getText(R.string.vote_up_success), Toast.LENGTH_LONG).show();
								}
							}} );
					}		 
				}
			}).start();
		}
	}
	//Vote-down story
	private void voteDown(final ViewStory story)
	{ 

		if(!MyInfos.isLogin(context))
		{
			FragmentTransaction ft = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction(); 
			loginFragment=(LoginFragment) ((FragmentActivity)context).getSupportFragmentManager().findFragmentByTag("LoginFragment");
			if(loginFragment==null)
				loginFragment = new LoginFragment();
			ft.add(R.id.content_frame, loginFragment,"LoginFragment");
			ft.addToBackStack(null);
			ft.show(loginFragment);
			ft.commit();
		}else 
		{

			pgHUb.show();
			new Thread(new Runnable() {
				public void run() { 
					MyInfos myinfor=MyInfos.getMyInfos(context);
					String url="https://storyhub.example/user/relate?id="+story.getId()+"&object=story&rt=4&type=vote&_cl_rest=1&_cl_submit=1&_cl_ajax=1&_app_id=YOUR_APP_ID&_cl_platform=1&_cl_devID="+Constants.DEV_ID;
					String cookie="PHPSESSID="+Constants.SESSION+"; _cl_uid="+myinfor.getId()+"; _cl_uname="+myinfor.getName()+"; _cl_uhash="+myinfor.getUhash()+"; _cl_uiid="+myinfor.getUiid()+";";
					final String repond=Connect.RequestHTTPGet(context,url,cookie,false);
					if(repond.equals(""))
					{
						((Activity)context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pgHUb.hide();
								Library.showDialogNetworkErr(context);
							}} );

					}else
					{
						((Activity)context).runOnUiThread(new Runnable() {

							@Override
							public void run() {

								boolean result=Result.parseJson(context, repond);

								if(!result)
								{
									Toast.makeText(context, context.getText(R.string.vote_down_faild), Toast.LENGTH_LONG).show();
									pgHUb.hide();
								}else
								{
									Toast.makeText(context, context.getText(R.string.vote_down_success), Toast.LENGTH_LONG).show();
									pgHUb.hide();
								}
							}} );
					}		 
				}
			}).start();
		}
	}
	/**
	 * Tap handler for the 18+ placeholder: a logged-in user with the setting off gets the
	 * view-setting dialog, a logged-in user with it on gets nothing, and anyone else gets the
	 * login fragment.
	 */
	View.OnClickListener actionLogin=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 		
			if(MyInfos.isLogin(context))
			{
				if(!Constants.SETTING_SEX_VIEW)
					Library.showDialogViewSex(context);			
			}else
			{
				FragmentTransaction ft = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction(); 
				loginFragment=(LoginFragment) ((FragmentActivity)context).getSupportFragmentManager().findFragmentByTag("LoginFragment");
				// A new fragment is added; one already held by the manager under this tag replaces
				// the content_frame contents instead.
				if(loginFragment==null)
				{	
				 
					loginFragment = new LoginFragment();
					ft.add(R.id.content_frame, loginFragment,"LoginFragment");
				}else
				{	
					ft.replace(R.id.content_frame, loginFragment,"LoginFragment");
				}
				ft.addToBackStack(null);
				ft.show(loginFragment);
				ft.commit();
			}
		}};
}
