/*
 * Shows a paged, vertically scrolling list of stories fetched from the server. onCreateView builds
 * the list, footer spinner, intro dialog and ads, then calls reloadData. reloadData builds a page
 * URL from typeView and url_params on a background thread, and the UI thread appends the parsed
 * results to listData. Reaching the last row triggers another reloadData while isLoadingMore is
 * false; setTypeView either clears and reloads or jumps to ActivityMain.indexStory.
 * Constants.IS_LOADMORE gates every load, and the touch listener hides or shows
 * ActivityMain.actionbar.
 */
package com.cyterex.funny.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdRequest.Builder;
import com.google.android.gms.ads.InterstitialAd;
import com.cyterex.funny.activity.ActivityMain;
import com.cyterex.funny.activity.R;
import com.cyterex.funny.adapter.ViewStoryVerticalAdapter;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.ImageStory;
import com.cyterex.funny.lib.Library;
import com.cyterex.funny.lib.ManagerViewStory;
import com.cyterex.funny.lib.ManagerViewStory.TypeView;
import com.cyterex.funny.lib.MyInfos;
import com.cyterex.funny.lib.ViewStory;
import com.cyterex.funny.networking.Connect;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentViewStoryVertical extends SherlockFragment {

	private Context context;
	private ListView lv_content;
	private ArrayList<ViewStory> listData = new ArrayList<ViewStory>();
	private ViewStoryVerticalAdapter mAdapter;
	private TypeView typeView = TypeView.VIEW_NEW;
	/**
	 * A timestamp sent with each request; a response is accepted only if it contains this value.
	 */
	private String serial = "";
	private LinearLayout footerView;
	/**
	 * Appended as extra query text, or used as the tag path for VIEW_HOT_TAG; setTypeView compares
	 * it to decide whether to reload.
	 */
	private String url_params = "";
	/**
	 * True from thread start until the response is handled, so onScroll does not start a second
	 * load meanwhile.
	 */
	private boolean isLoadingMore = false;
	private Dialog dialogIntro;
	private InterstitialAd interstitialAd;
	private LinearLayout ll_admob;
	/**
	 * Each flag is cleared once its threshold (8, 18 or 28) has triggered an interstitial, so each
	 * fires at most once per instance.
	 */
	private boolean ads1 = true,ads2 = true,ads3 = true;
	/**
	 * Last recorded first-visible position; onScrollStateChanged compares against it to choose
	 * between prefetching and arming the touch check.
	 */
	private int itemCurrentSelect = 0;

	public int getItemCurrentSelect() {
		return itemCurrentSelect;
	}

	public void setItemCurrentSelect(int itemCurrentSelect) {
		this.itemCurrentSelect = itemCurrentSelect;
	}

	public static FragmentViewStoryVertical newInstance() {
		FragmentViewStoryVertical fragment = new FragmentViewStoryVertical();
		return fragment;
	}

	

	public static FragmentViewStoryVertical newInstance(ArrayList<ViewStory> viewStory) {
		FragmentViewStoryVertical fragment = new FragmentViewStoryVertical(viewStory);
		return fragment;
	}

	/**
	 * Shares the caller's list, so later pages are appended to it and setTypeView clears it.
	 */
	public FragmentViewStoryVertical(ArrayList<ViewStory> viewStory) {
		this.listData = viewStory;
	}

	public FragmentViewStoryVertical() {

	}

	public TypeView getTypeView() {
		return typeView;
	}

	/**
	 * A nonzero ActivityMain.indexStory takes priority: the list jumps to that position instead of
	 * reloading. Otherwise a reload happens only when the type or URL changes, or when changeChild
	 * is true.
	 */
	public void setTypeView(TypeView typeView, String url, boolean changeChild) {
		if (ActivityMain.indexStory != 0) {
			final Timer timer = new Timer();
			// Runs once after 500 ms. The jump applies only if the adapter already holds more
			// items than indexStory (e.g. index 12 needs at least 13); otherwise indexStory is
			// just reset.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (mAdapter != null && lv_content != null) {
						if (mAdapter.getCount() > ActivityMain.indexStory) {

							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mAdapter.notifyDataSetChanged();
									lv_content.invalidate();

									lv_content.setSelection(ActivityMain.indexStory);

									// Reset so the next setTypeView call reaches the reload
									// branch.
									ActivityMain.indexStory = 0;
									timer.cancel();
								}
							});
						} else {
							ActivityMain.indexStory = 0;
							timer.cancel();
						}
					}
				}
			}, 500);
		} else if (typeView != this.typeView || !url_params.equals(url) || changeChild) {

			this.typeView = typeView;
			url_params = url;
			// Loading is re-enabled and the footer spinner re-added, since each answered load
			// removes it.
			Constants.IS_LOADMORE = true;
			if (lv_content != null) {
				if (Constants.IS_LOADMORE) {
					if (lv_content.getFooterViewsCount() <= 0) {
						lv_content.addFooterView(footerView);
					}
				}
				// Clearing first restarts paging, because the page number is derived from
				// listData.size(): (0+3)/10+1 = 1.
				listData.clear();
				mAdapter.notifyDataSetChanged();
				lv_content.invalidate();
			}
			reloadData();
		}
	}

	/**
	 * -1 means no drag start is recorded.
	 */
	private float previousY = -1;
	private boolean scrollDown = false;
	// Hides or shows the action bar after a vertical drag of more than 150 px
	OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Only the first down since a reset is recorded, so distance is measured from
				// where that gesture began.
				if (previousY == -1) {
					previousY = event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Acts only after the scroll listener sets scrollDown, and clears it after one
				// move. A positive distance means the finger moved up: e.g. 600 to 400 gives 200 >
				// 150 and hides the bar, while -200 shows it.
				if (scrollDown) {
					float distance = previousY - event.getY();
					if (Math.abs(distance) > 150) {
						if ((int) distance > 0) {
							ActivityMain.actionbar.hide();
						} else {
							ActivityMain.actionbar.show();
						}
						previousY = -1;
					}
					scrollDown = false;
				}

				break;

			default:
				break;
			}
			// Returning false lets the ListView still handle the touch for scrolling.
			return false;
		}
	};

	private void displayInterstitial() {
		// If the ad is not loaded yet, nothing happens; onAdLoaded calls this again once it is.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Constants.IS_LOADMORE = true;
		// container must be non-null here, since the context is taken from it.
		context = container.getContext();
		dialogIntro = new Dialog(context, R.style.DialogSlideAnimFull);
		dialogIntro.setContentView(R.layout.dialog_info);

		// Stays up until a non-empty page arrives, a network error occurs or the fragment
		// detaches.
		dialogIntro.show();
			
		View rootView = inflater.inflate(R.layout.fragment_view_detail_story_vertical, container, false);

		lv_content = (ListView) rootView.findViewById(R.id.lv_contain);
		ll_admob = (LinearLayout) rootView.findViewById(R.id.ll_admob);
		ll_admob.addView(Library.admob(getActivity()));
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		Builder adRequestBuilder = new AdRequest.Builder();
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

		});
		mAdapter = new ViewStoryVerticalAdapter(context, listData);

		LayoutInflater inflaterF = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = (LinearLayout) inflaterF.inflate(R.layout.progress_item_dynamic, null, false);
		footerView.setVisibility(View.VISIBLE);

		// The footer is added before setAdapter, so the adapter is wrapped with footer support
		// from the start.
		lv_content.addFooterView(footerView);
		lv_content.setAdapter(mAdapter);
		
		lv_content.setOnTouchListener(touchListener);
		// The false, false arguments keep image loading running during scroll and fling; events
		// are forwarded to the inner listener.
		PauseOnScrollListener pauListen = new PauseOnScrollListener(ImageLoader.getInstance(), false, false, new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When the first visible position has moved past the recorded one, a story's
				// images are preloaded into the cache with no listener. Type 3 uses the YouTube
				// thumbnail. Type 2 sizes each image to the screen width times its scale, e.g.
				// width 720 and scale 1.5 give 720x1080.
				if (Constants.IS_LOADMORE) {
					int currentFirstVisibleItem = lv_content.getFirstVisiblePosition();
					if (currentFirstVisibleItem > itemCurrentSelect) {
						ViewStory story = listData.get(scrollState);
						String link;
						if (story.getType() == 3) {
							link = String.format("http://img.youtube.com/vi/%1$s/0.jpg", story.getYtid());
							ImageLoader.getInstance().loadImage(link, null);
						} else if (story.getType() == 2) {
							Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
							final int widthScreen = display.getWidth();
							ArrayList<ImageStory> listImg = story.getListImg();

							for (int e = 0; e < listImg.size(); e++) {
								ImageStory imgStory = listImg.get(e);
								// The HD setting chooses between the 1000 and 500 size paths.
								link = (Constants.SETTING_VIEW_HD ? "http://s.storyhub.example/1000/" : "http://s.storyhub.example/500/") + imgStory.getUrl();
								
								ImageLoader.getInstance().loadImage(link,new ImageSize(widthScreen, (int)(widthScreen*imgStory.getScale())), null);
							}
						}
						scrollDown = false;
					} else {
						// Arms the touch listener's action-bar check for its next move event.
						scrollDown = true;
					}
					itemCurrentSelect = currentFirstVisibleItem;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int count = lv_content.getAdapter().getCount();
				itemCurrentSelect = firstVisibleItem;
				// Check if loading state and item is last
				if (count >= 2) {
					// A new page is requested only when the last row is visible (first + visible
					// == total) and no load is in flight.
					if ((firstVisibleItem + visibleItemCount == totalItemCount) && !isLoadingMore) {
						if (Constants.IS_LOADMORE) {
							if (lv_content.getFooterViewsCount() <= 0) {
								lv_content.addFooterView(footerView);
							}
							
						}
						reloadData();
					}
					// The interstitial fires when the last visible position is exactly 8, 18 or
					// 28, e.g. first 3 + visible 5 = 8.
					if((firstVisibleItem + visibleItemCount == 8 & ads1) || (firstVisibleItem + visibleItemCount == 18 & ads2)|| (firstVisibleItem + visibleItemCount == 28 & ads3)){
						interstitialAd.loadAd(adRequestBuilder.build());
						// This immediate call shows only an already loaded ad; otherwise
						// onAdLoaded shows the new one.
						displayInterstitial();
						if(firstVisibleItem + visibleItemCount == 8){
							ads1 = false;
						}else if(firstVisibleItem + visibleItemCount == 18){
							ads2 = false;
						}else{
							ads3 = false;
						}
					}
				}
				

			}
		});

		lv_content.setOnScrollListener(pauListen);
		
		reloadData();

		return rootView;

	}

	public void reloadData() {
		if (Constants.IS_LOADMORE) {
			if (mAdapter != null) {
				// Vote display is turned off during a load and re-enabled after a VIEW_VOTE page
				// is appended.
				mAdapter.setViewVote(false);
			}
			Runnable runReloadData = new Runnable() {
				@Override
				public void run() {
					serial = "" + System.currentTimeMillis();
					// Page number = (size + 3) / 10 + 1, e.g. size 0 gives 1, 7 gives 2, 17 gives
					// 3 and 27 gives 4.
					String variables = "/" + ((listData.size() + 3) / 10 + 1) + "?_cl_ts=" + serial + "&_cl_rest=1&_cl_submit=1&_cl_ajax=1&_app_id=YOUR_APP_ID&_cl_platform=1&_cl_devID=" + Constants.DEV_ID;
					String cookie = "";
					if (typeView == TypeView.VIEW_MY_POST) {// my post
						// My posts load only once: with items present, the footer is removed and
						// no request is made.
						if (listData.size() > 0) {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (lv_content.getFooterViewsCount() > 0) {
										lv_content.removeFooterView(footerView);
									}
								}
							});
							return;
						}
						MyInfos myinfor = MyInfos.getMyInfos(context);
						variables = "https://stories.example/user/" + myinfor.getUiid() + variables + "&" + url_params;
						// The session cookie is built from the stored user info and
						// Constants.SESSION.
						cookie = "PHPSESSID=" + Constants.SESSION + "; _cl_uid=" + myinfor.getId() + "; _cl_uname=" + myinfor.getName() + "; _cl_uhash=" + myinfor.getUhash() + "; _cl_uiid=" + myinfor.getUiid() + "; _cl_token=" + myinfor.getToken();

					} else if (typeView == TypeView.VIEW_NEW) {// new post
						variables = "http://stories.example/new" + variables + "&" + url_params;
					} else if (typeView == TypeView.VIEW_HOT) {
						variables = "http://stories.example/hot" + variables + "&" + url_params;
					} else if (typeView == TypeView.VIEW_BEST) {
						variables = "http://stories.example/best" + variables + "&" + url_params;
					}  else if (typeView == TypeView.VIEW_VOTE) {
						variables = "http://stories.example/vote" + variables + "&" + url_params;
					} else if (typeView == TypeView.VIEW_HOT_TAG) {// get hot by Tag
						// For a tag, url_params forms the path before the page segment rather than
						// being appended as a query.
						variables = "http://stories.example/tagged/" + url_params + variables;
					}
					String respon = Connect.RequestHTTPGet(context, variables, cookie, false);

					// An empty response counts as a failure: loading stops, the intro dialog
					// closes and a network error dialog appears.
					if (respon.equals("")) {// khong ling o server
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								isLoadingMore = false;
								dialogIntro.dismiss();
								Library.showDialogNetworkErr(context);
							}
						});

					} else if (respon.contains(serial)) {
						final ArrayList<ViewStory> listDataViewStory = ManagerViewStory.parseJsonViewStory(respon);
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The footer is removed on each accepted response; scrolling or
								// setTypeView adds it back before the next load.
								if (lv_content.getFooterViewsCount() > 0) {
									lv_content.removeFooterView(footerView);
								}
								isLoadingMore = false;
								// An empty page leaves the list and the intro dialog unchanged.
								if (listDataViewStory.size() != 0) {
									if (dialogIntro.isShowing()) {
										dialogIntro.dismiss();
									}
									for (int i = 0; i < listDataViewStory.size(); i++) {
										listData.add(listDataViewStory.get(i));
									}
									if (typeView == TypeView.VIEW_VOTE) {
										mAdapter.setViewVote(true);
									}
									mAdapter.notifyDataSetChanged();
									lv_content.invalidate();
								}
							}

						});
					} else {
						isLoadingMore = false;
					}
				}
			};
			// The thread starts only once onCreateView has created the adapter; earlier calls do
			// nothing.
			if (mAdapter != null) {
				isLoadingMore = true;
				new Thread(runReloadData).start();

			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dismissed so the intro dialog is not left showing after the fragment leaves its
		// activity.
		if (dialogIntro != null) {
			dialogIntro.dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A fixed pair is stored before the superclass saves state, so outState always holds at
		// least one entry.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);

	}
}
