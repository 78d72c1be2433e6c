/*
 * Shows a horizontally paged feed of stories and the action bar that works on whichever story is
 * on screen. `reloadData` fetches pages on a background thread and posts results to the UI thread,
 * where they are appended to `listData`, the same list the pager adapter reads. `setTypeView`
 * switches between feed kinds, either clearing and reloading, or jumping to
 * `ActivityMain.indexStory` if that is set. Page selection updates the bar, tags each bar view
 * with the current story and may trigger interstitials or the next page load. Like, vote up and
 * vote down first require login, then send a GET with a session cookie.
 */
package com.cyterex.funny.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyterex.funny.activity.ActivityComment;
import com.cyterex.funny.activity.ActivityMain;
import com.cyterex.funny.activity.R;
import com.cyterex.funny.adapter.ViewStoryHorizantolAdapter;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.ImageStory;
import com.cyterex.funny.lib.Library;
import com.cyterex.funny.lib.ManagerViewStory;
import com.cyterex.funny.lib.ManagerViewStory.TypeView;
import com.cyterex.funny.lib.MyInfos;
import com.cyterex.funny.lib.Result;
import com.cyterex.funny.lib.ViewStory;
import com.cyterex.funny.networking.Connect;
import com.cyterex.funny.view.extend.ProgessHUB.ProgressHUD;
import com.cyterex.funny.view.extend.view.ExtendViewPager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lint flags the constructor that takes data, because a fragment rebuilt by the framework goes
 * through the no-argument constructor, and `listData` then starts empty.
 */
@SuppressLint("ValidFragment")
public class FragmentViewStoryHorizontal extends SherlockFragment implements OnClickListener {
	/**
	 * Leaves `listData` as the empty list from its initializer, so stories arrive only through
	 * `reloadData`.
	 */
	public FragmentViewStoryHorizontal() {
	}

	/**
	 * Keeps the caller's list itself as `listData`, so later appends and clears change the
	 * caller's list too.
	 */
	public FragmentViewStoryHorizontal(final ArrayList<ViewStory> data) {
		listData = data;
	}

	/**
	 * Index of the page last selected in the pager; it is set in `onPageSelected` and is 0 before
	 * any selection.
	 */
	public int getItemCurrentSelect() {
		return itemCurrentSelect;
	}

	public void setItemCurrentSelect(final int itemCurrentSelect) {
		this.itemCurrentSelect = itemCurrentSelect;
	}

	/**
	 * Factory for an empty feed; the first page comes from `reloadData`.
	 */
	public static FragmentViewStoryHorizontal newInstance() {
		FragmentViewStoryHorizontal fragment = new FragmentViewStoryHorizontal();
		return fragment;
	}

	/**
	 * Factory that starts the feed from an existing list of stories, using the same list instance.
	 */
	public static FragmentViewStoryHorizontal newInstance(
			final ArrayList<ViewStory> data) {
		FragmentViewStoryHorizontal fragment = new FragmentViewStoryHorizontal(
				data);
		return fragment;
	}

	/**
	 * Every feed, like and vote request URL is built from these bases. The two image hosts are
	 * picked by `Constants.SETTING_VIEW_HD` when downloading.
	 */
	private static final String BASE_URL = "https://storyhub.example/";
	private static final String BASE_URL_USER = "https://storyhub.example/user/";
	private static final String CDN_IMG_1000 = "http://s.storyhub.example/1000/";
	private static final String CDN_IMG_500 = "http://s.storyhub.example/500/";
	/**
	 * Sent as `_app_id` on every request together with `Constants.DEV_ID`.
	 */
	private static final String APP_ID = "YOUR_APP_ID";

	private ViewStoryHorizantolAdapter mAdapter;
	private ExtendViewPager mPager;
	private Context context;
	private ImageView img_like;
	private ImageView img_comment;
	private ImageView img_download;
	private ImageView img_share;
	private LinearLayout rl_unsafe;
	private Dialog dialogIntro;
	private TextView tv_like;
	private TextView tv_comment;
	private TextView tv_download;
	private TextView tv_share;
	private LinearLayout ll_admob;
	/**
	 * Shared by the adapter, the page listener and the loader callbacks. It is only changed on the
	 * UI thread: appended in `reloadData` and cleared in `setTypeView`.
	 */
	private ArrayList<ViewStory> listData = new ArrayList<ViewStory>();
	private ProgressHUD pgHUb;
	private InterstitialAd interstitialAd;
	/**
	 * One flag per interstitial position (8, 18, 28). Each flag is cleared once its position has
	 * triggered a load.
	 */
	private boolean ads1 = true;
	private boolean ads2 = true;
	private boolean ads3 = true;
	private TypeView typeView = TypeView.VIEW_NEW;
	/**
	 * Timestamp sent as `_cl_ts`. A response is accepted only if it echoes this value back, which
	 * drops replies that do not match the latest request.
	 */
	private String serial = "";
	/**
	 * Extra query text appended to feed URLs; for `VIEW_HOT_TAG` it becomes the tag segment of the
	 * path instead.
	 */
	private String url_params = "";
	private LoginFragment loginFragment;
	/**
	 * Not read within this class except by its getter.
	 */
	private int itemCurrentSelect = 0;

	public TypeView getTypeView() {
		return typeView;
	}

	/**
	 * Two modes. If `ActivityMain.indexStory` is non-zero, it only jumps the pager to that index
	 * and ignores the other arguments. Otherwise, a changed type, a changed url or `changeChild`
	 * resets the list and reloads. The vote icons are refreshed in either case except the jump
	 * mode, which returns early.
	 */
	public void setTypeView(final TypeView typeView, final String url,
			final boolean changeChild) {
		// The 500 ms delay gives the adapter time to hold enough pages. The task runs once on a
		// timer thread, so it must hop to the UI thread before touching the pager.
		if (ActivityMain.indexStory != 0) {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Example: `indexStory` = 5 needs at least 6 items. With fewer, the jump is
					// dropped and the index is reset rather than retried.
					if (mAdapter != null && mPager != null
							&& mAdapter.getCount() > ActivityMain.indexStory) {
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mAdapter.notifyDataSetChanged();
								mPager.invalidate();
								mPager.setCurrentItem(ActivityMain.indexStory);
								// The index is cleared after use, so the next call takes the
								// normal type-switch path.
								ActivityMain.indexStory = 0;
								timer.cancel();
							}
						});
					} else {
						// The timer is cancelled on both branches, so the task never runs a second
						// time.
						ActivityMain.indexStory = 0;
						timer.cancel();
					}
				}
			}, 500);
			// Skips the type and url comparison entirely, so a type change passed together with a
			// pending index is not applied.
			return;
		}
		// `url_params` starts as "", so a first call with an empty url and the default `VIEW_NEW`
		// type does nothing unless `changeChild` is true.
		if (this.typeView != typeView || !url_params.equals(url)
				|| changeChild) {
			this.typeView = typeView;
			this.url_params = url;
			// `reloadData` does nothing while this flag is false, so it is re-armed before each
			// fresh load.
			Constants.IS_LOADMORE = true;
			// Before `onCreateView` there is no pager or adapter, so only the fields change and
			// the load proceeds on an empty list.
			if (mPager != null) {
				mPager.setCurrentItem(0);
				listData.clear();
				mAdapter.notifyDataSetChanged();
				mPager.removeAllViews();
				mPager.clearDisappearingChildren();
				mPager.invalidate();
			}
			// Because `listData` was just cleared, the page computed in `reloadData` is page 1.
			reloadData();
		}

		// The icons exist only after `onCreateView`; before that, `onCreateView` sets them from
		// `typeView` itself.
		if (img_download != null && img_share != null) {
			if (typeView == TypeView.VIEW_VOTE) {
				img_download.setImageResource(R.drawable.icon_vote_up);
				img_share.setImageResource(R.drawable.icon_vote_down);
			} else {
				img_download.setImageResource(R.drawable.icon_download_25);
				img_share.setImageResource(R.drawable.icon_share_25);
			}
		}
	}

	/**
	 * Shows only an already loaded ad. Loads that finish later are shown through the listener's
	 * `onAdLoaded`.
	 */
	private void displayInterstitial() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Does not fetch stories itself. The intro dialog and progress HUD stay up until a
	 * `reloadData` callback hides them, or `onDetach` dismisses them.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Constants.IS_LOADMORE = true;
		// Requires a non-null container. The cast to `Activity` in every UI-thread hop assumes
		// this context is an activity.
		context = container.getContext();
		dialogIntro = new Dialog(context, R.style.DialogSlideAnimFull);
		dialogIntro.setContentView(R.layout.dialog_info);
		dialogIntro.show();
		// The same HUD instance is reused by `reloadData` and the like and vote actions through
		// `show` and `hide`.
		pgHUb = ProgressHUD.show(context, "", "", true, null);

		View rootView = inflater.inflate(
				R.layout.fragment_view_detail_story_horizantol, container,
				false);
		ll_admob = (LinearLayout) rootView.findViewById(R.id.ll_admob);

		// No ad is requested here; `loadAd` is called only from `onPageSelected` at the trigger
		// positions.
		interstitialAd = new InterstitialAd(context);
		// Insert the Ad Unit ID
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// Create an ad request.
		final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		// Displays the interstitial as soon as its load completes, which covers loads still
		// pending when `displayInterstitial` was first called.
		interstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {
				displayInterstitial();
			}

			public void onAdClosed() {
				super.onAdClosed();
			}
		});
		img_like = (ImageView) rootView.findViewById(R.id.imgv_like);
		img_comment = (ImageView) rootView.findViewById(R.id.imgv_comment);
		img_download = (ImageView) rootView.findViewById(R.id.imgv_download);
		img_share = (ImageView) rootView.findViewById(R.id.imgv_share);

		img_like.setOnClickListener(this);
		img_comment.setOnClickListener(this);
		img_download.setOnClickListener(this);
		img_share.setOnClickListener(this);

		tv_like = (TextView) rootView.findViewById(R.id.tv_like);
		tv_comment = (TextView) rootView.findViewById(R.id.tv_comment);
		tv_download = (TextView) rootView.findViewById(R.id.tv_download);
		tv_share = (TextView) rootView.findViewById(R.id.tv_share);

		tv_like.setOnClickListener(this);
		tv_comment.setOnClickListener(this);
		tv_download.setOnClickListener(this);
		tv_share.setOnClickListener(this);

		// Under `VIEW_VOTE`, the download and share buttons are reused as vote up and vote down;
		// `onClick` routes them the same way.
		if (typeView == TypeView.VIEW_VOTE) {
			img_download.setImageResource(R.drawable.icon_vote_up);
			img_share.setImageResource(R.drawable.icon_vote_down);
		} else {
			img_download.setImageResource(R.drawable.icon_download_25);
			img_share.setImageResource(R.drawable.icon_share_25);
		}

		// The adapter is given `listData` itself, so `notifyDataSetChanged` after an append or
		// clear is enough to refresh the pages.
		mAdapter = new ViewStoryHorizantolAdapter(context,
				getActivity().getSupportFragmentManager(), listData);
		mPager = (ExtendViewPager) rootView.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// Only selection is handled. Scroll callbacks are empty.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(final int position,
					final float positionOffset, final int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(final int position) {
				// Guards against a selection reported for an index the list no longer holds, for
				// example right after `setTypeView` cleared it.
				if (listData.size() > position) {
					final ViewStory story = listData.get(position);
					tv_like.setText(story.getVoteUp() + "");
					tv_comment.setText(story.getTotalComment());
					// Download is enabled for types 1, 2 and 4, but `onClick` downloads only type
					// 2 and shows a toast for the others.
					if (story.getType() == 2
							|| story.getType() == 1
							|| story.getType() == 4) {
						img_download.setEnabled(true);
						img_download.setClickable(true);
					} else {
						img_download.setEnabled(false);
						img_download.setClickable(false);
					}
					if (story.getMyLike() == 0) {
						img_like.setImageResource(R.drawable.icon_like_25);
					} else {
						img_like.setImageResource(R.drawable.icon_liked_25);
					}
					itemCurrentSelect = position;
					// Every bar view carries the selected story as its tag, and `onClick` reads
					// the story from the clicked view's tag.
					img_like.setTag(story);
					img_comment.setTag(story);
					img_download.setTag(story);
					img_share.setTag(story);
					tv_like.setTag(story);
					tv_comment.setTag(story);
					tv_download.setTag(story);
					tv_share.setTag(story);

					// Interstitial shown at most once each at positions 8, 18 and 28
					if ((position == 8 & ads1) || (position == 18 & ads2)
							|| (position == 28 & ads3)) {

						// This load resolves asynchronously through `onAdLoaded`. The immediate
						// `displayInterstitial` only shows an ad left loaded from an earlier
						// request.
						interstitialAd.loadAd(adRequestBuilder.build());
						displayInterstitial();
						// The outer condition admits only 8, 18 or 28, so the final else always
						// means 28.
						if (position == 8) {
							ads1 = false;
						} else if (position == 18) {
							ads2 = false;
						} else {
							ads3 = false;
						}
					}
					// Example: with 10 items, selecting position 9 (9 > 8) loads the next page, so
					// only the last page triggers it.
					if (position > mAdapter.getCount() - 2) {
						reloadData();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(final int state) {
			}
		});
		// The banner view from `Library.admob` is added once per created view.
		ll_admob.addView(Library.admob(getActivity()));
		return rootView;
	}

	/**
	 * Page number and URL are computed on the worker thread. The list is only changed inside
	 * `runOnUiThread`, so all writes happen on the UI thread.
	 */
	public void reloadData() {
		// When the flag is false, nothing happens and no HUD is shown.
		if (Constants.IS_LOADMORE) {
			if (pgHUb != null) {
				pgHUb.show();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					serial = System.currentTimeMillis() + "";
					// Example: 0 items gives (0+3)/10+1 = 1; 7 items gives 2; 17 items gives 3.
					// The +3 rounds a nearly full page of 7 or more up to the next page.
					int page = (listData.size() + 3) / 10 + 1;
					String variables = "/" + page + "?_cl_ts=" + serial
							+ "&_cl_rest=1&_cl_submit=1&_cl_ajax=1&_app_id="
							+ APP_ID
							+ "&_cl_platform=1&_cl_devID=" + Constants.DEV_ID;
					String url = variables;

					String cookie = "";
					// My posts load only once. If any are already listed, the HUD is hidden and no
					// request is sent.
					if (typeView == TypeView.VIEW_MY_POST) {
						if (listData.size() > 0) {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pgHUb.hide();
								}
							});
							return;
						}
						// The URL uses the user's uiid in the path. The cookie carries the session
						// and stored user fields, and only this branch sends a non-empty cookie.
						MyInfos myinfor = MyInfos.getMyInfos(context);
						url = BASE_URL_USER + myinfor.getUiid() + variables + "&"
								+ url_params;

						cookie = "PHPSESSID=" + Constants.SESSION
								+ "; _cl_uid=" + myinfor.getId()
								+ "; _cl_uname=" + myinfor.getName()
								+ "; _cl_uhash=" + myinfor.getUhash()
								+ "; _cl_uiid=" + myinfor.getUiid()
								+ "; _cl_token=" + myinfor.getToken();
					}
					// A type matched by none of these branches, and not `VIEW_MY_POST`, leaves
					// `url` as the bare path-and-query string.
					if (typeView == TypeView.VIEW_NEW) {
						url = BASE_URL + "new" + variables + "&" + url_params;
					} else if (typeView == TypeView.VIEW_HOT) {
						url = BASE_URL + "hot" + variables + "&" + url_params;
					} else if (typeView == TypeView.VIEW_BEST) {
						url = BASE_URL + "best" + variables + "&" + url_params;
					} else if (typeView == TypeView.VIEW_VOTE) {
						url = BASE_URL + "vote" + variables + "&" + url_params;
					} else if (typeView == TypeView.VIEW_HOT_TAG) {
						// For tags, `url_params` becomes a path segment in front of the page, not
						// a query suffix.
						url = BASE_URL + "tagged/" + url_params + variables;
					}

					String respon = Connect.RequestHTTPGet(context, url,
							cookie, false);

					// An empty response is treated as a network failure. The intro dialog is also
					// dismissed so the error dialog is visible.
					if (respon.equals("")) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pgHUb.hide();
								dialogIntro.dismiss();
								Library.showDialogNetworkErr(context);
							}
						});
					} else if (respon.contains(serial)) {
						// Parsing happens on the worker thread; only the append and UI updates are
						// posted.
						final ArrayList<ViewStory> listDataViewStory = ManagerViewStory
								.parseJsonViewStory(respon);
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pgHUb.hide();
								// When the page comes back with no stories, the HUD is hidden but
								// the intro dialog is left as it is.
								if (listDataViewStory.size() != 0) {
									for (int i = 0; i < listDataViewStory
											.size(); i++) {
										listData.add(listDataViewStory.get(i));
									}
									// the bar holds the story on screen, as onPageSelected sets it
									final ViewStory current = listData.get(mPager.getCurrentItem());
									if (current.getMyLike() == 0) {
										img_like.setImageResource(R.drawable.icon_like_25);
									} else {
										img_like.setImageResource(R.drawable.icon_liked_25);
									}

									tv_like.setText(current.getVoteUp() + "");
									tv_comment.setText(current.getTotalComment());
									// Unlike `onPageSelected`, this refresh enables download only
									// for type 2.
									if (current.getType() == 2) {
										img_download.setEnabled(true);
										img_download.setClickable(true);
									} else {
										img_download.setEnabled(false);
										img_download.setClickable(false);
									}

									img_like.setTag(current);
									img_comment.setTag(current);
									img_download.setTag(current);
									img_share.setTag(current);
									tv_like.setTag(current);
									tv_comment.setTag(current);
									tv_download.setTag(current);
									tv_share.setTag(current);
									// Called after the appends, so the adapter sees the grown list
									// in one update.
									mAdapter.notifyDataSetChanged();
									mPager.invalidate();
									if (dialogIntro.isShowing()) {
										dialogIntro.dismiss();
									}

								}
							}
						});

					}
				}
			}).start();
		}
	}

	/**
	 * Each bar view maps to one action. Under `VIEW_VOTE`, download means vote up and share means
	 * vote down; otherwise they download images or share.
	 */
	@Override
	public void onClick(View v) {
		// The tag is null until a page has been selected or loaded, so clicks before then do
		// nothing.
		final ViewStory story = (ViewStory) v.getTag();
		if (story == null) {
			return;
		}
		if (v == img_like || v == tv_like) {
			actionLike(story);
		}
		if (v == img_download || v == tv_download) {
			if (typeView == TypeView.VIEW_VOTE) {
				voteUp(story);
			} else {
				if (story.getType() == 2) {
					ArrayList<ImageStory> listImg = story.getListImg();
					for (int i = 0; i < listImg.size(); i++) {
						// Each image of a multi-image story is downloaded separately. Its path is
						// joined to the 1000 or 500 host by the HD setting.
						String linkImg = (Constants.SETTING_VIEW_HD ? CDN_IMG_1000
								: CDN_IMG_500) + listImg.get(i).getUrl();
						Connect.downloadImg(context, linkImg,
								Constants.FOLDER_GALLERY, true);
					}
				} else {
					Toast.makeText(context, R.string.no_support_download,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		if (v == img_comment || v == tv_comment) {
			Intent intent = new Intent(context, ActivityComment.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("story", story);
			intent.putExtras(bundle);
			startActivity(intent);
			// Leaves at once after starting the comment screen, so the share branch below is never
			// checked for a comment click.
			return;
		}
		if (v == img_share || v == tv_share) {
			if (typeView == TypeView.VIEW_VOTE) {
				voteDown(story);
			} else {
				// Sharing for non-vote feeds is delegated to `Library.checkFacebookExits` with the
				// tapped story.
				Library.checkFacebookExits(context, story);
			}
		}
	}

	/**
	 * Opens the login screen in `content_frame` when no user is stored, reusing a fragment already
	 * tagged `LoginFragment`. `story` is not used.
	 */
	private void actionLogin(ViewStory story) {
		if (!MyInfos.isLogin(context)) {
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			loginFragment = (LoginFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							"LoginFragment");
			if (loginFragment == null) {
				loginFragment = new LoginFragment();
			}
			ft.add(R.id.content_frame, loginFragment, "LoginFragment");
			ft.addToBackStack(null);
			ft.show(loginFragment);
			ft.commit();
		}
	}

	/**
	 * Needs a logged-in user; otherwise the login fragment is pushed on the back stack and no
	 * request is sent.
	 */
	private void actionLike(final ViewStory story) {

		if (!MyInfos.isLogin(context)) {
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			loginFragment = (LoginFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							"LoginFragment");
			if (loginFragment == null) {
				loginFragment = new LoginFragment();
			}
			ft.add(R.id.content_frame, loginFragment, "LoginFragment");
			ft.addToBackStack(null);
			ft.show(loginFragment);
			ft.commit();
		} else {
			pgHUb.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					MyInfos myinfor = MyInfos.getMyInfos(context);
					// `rt=1` on the like endpoint. The story id and the user's uiid go in the
					// query, and the session cookie identifies the user.
					String url = BASE_URL + "story/new-fb-like?id="
							+ story.getId() + "&rt=1&uiid="
							+ myinfor.getUiid()
							+ "&_cl_rest=1&_cl_submit=1&_cl_ajax=1&_app_id="
							+ APP_ID
							+ "&_cl_platform=1&_cl_devID=" + Constants.DEV_ID;

					String cookie = "PHPSESSID=" + Constants.SESSION + "; _cl_uid="
							+ myinfor.getId()
							+ "; _cl_uname="
							+ myinfor.getName()
							+ "; _cl_uhash="
							+ myinfor.getUhash()
							+ "; _cl_uiid="
							+ myinfor.getUiid()
							+ "; _cl_token=" + myinfor.getToken();
					final String repond = Connect.RequestHTTPGet(context, url,
							cookie, false);
					// An empty reply means a network error. Any other reply is judged by
					// `Result.parseJson` on the UI thread.
					if (repond.equals("")) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pgHUb.hide();
								Library.showDialogNetworkErr(context);
							}
						});
					} else {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								boolean result = Result.parseJson(context,
										repond);
								pgHUb.hide();
								if (!result) {
									Toast.makeText(
											context,
											context.getText(R.string.like_faild),
											Toast.LENGTH_LONG).show();
								} else {
									// Counts are changed on the instance held in `listData`, found
									// with `indexOf`, so the adapter shows the new value after
									// `notifyDataSetChanged`.
									int inde = listData.indexOf(story);
									listData.get(inde).setVoteUp(
											story.getVoteUp() + 1);
									listData.get(inde).setMyLike(1);
									// The id is also recorded in the shared
									// `ManagerViewStory.storyLiked` collection.
									ManagerViewStory.storyLiked.add(story
											.getId());
									mAdapter.notifyDataSetChanged();
									mPager.invalidate();

									tv_like.setText(listData.get(inde)
											.getVoteUp() + "");
									img_like.setImageResource(R.drawable.icon_liked_25);
									Toast.makeText(
											context,
											context.getText(R.string.like_success),
											Toast.LENGTH_LONG).show();
								}

							}
						});

					}
				}
			}).start();
		}
	}

	/**
	 * Same flow as `actionLike`, but it calls the relate endpoint with `type=vote` and `rt=1`. On
	 * success it adds 1 to the vote count without setting `myLike`.
	 */
	private void voteUp(final ViewStory story) {

		if (!MyInfos.isLogin(context)) {
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			loginFragment = (LoginFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							"LoginFragment");
			if (loginFragment == null) {
				loginFragment = new LoginFragment();
			}
			ft.add(R.id.content_frame, loginFragment, "LoginFragment");
			ft.addToBackStack(null);
			ft.show(loginFragment);
			ft.commit();
		} else {
			pgHUb.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					MyInfos myinfor = MyInfos.getMyInfos(context);
					String url = BASE_URL
							+ "user/relate?id="
							+ story.getId()
							+ "&object=story&rt=1&type=vote&_cl_rest=1&_cl_submit=1&_cl_ajax=1&_app_id="
							+ APP_ID
							+ "&_cl_platform=1&_cl_devID=" + Constants.DEV_ID;

					String cookie = "PHPSESSID=" + Constants.SESSION + "; _cl_uid="
							+ myinfor.getId()
							+ "; _cl_uname="
							+ myinfor.getName()
							+ "; _cl_uhash="
							+ myinfor.getUhash()
							+ "; _cl_uiid="
							+ myinfor.getUiid()
							+ "; _cl_token=" + myinfor.getToken();
					final String repond = Connect.RequestHTTPGet(context, url,
							cookie, false);
					if (repond.equals("")) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pgHUb.hide();
								Library.showDialogNetworkErr(context);
							}
						});
					} else {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								boolean result = Result.parseJson(context,
										repond);
								pgHUb.hide();
								if (!result) {
									Toast.makeText(
											context,
											context.getText(R.string.vote_up_faild),
											Toast.LENGTH_LONG).show();
								} else {
									int inde = listData.indexOf(story);
									listData.get(inde).setVoteUp(
											story.getVoteUp() + 1);
									mAdapter.notifyDataSetChanged();
									mPager.invalidate();
									tv_like.setText(listData.get(inde)
											.getVoteUp() + "");
									Toast.makeText(
											context,
											context.getText(R.string.vote_up_success),
											Toast.LENGTH_LONG).show();
								}

							}
						});

					}
				}
			}).start();
		}
	}

	/**
	 * Dismisses the HUD and intro dialog, which may still be showing if no load finished.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (pgHUb != null) {
			pgHUb.dismiss();
		}
		if (dialogIntro != null) {
			dialogIntro.dismiss();
		}
	}

	/**
	 * Uses `rt=4` on the relate endpoint. On success only a toast is shown, and no count in
	 * `listData` changes.
	 */
	public void voteDown(final ViewStory story) {

		if (!MyInfos.isLogin(context)) {
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			loginFragment = (LoginFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							"LoginFragment");
			if (loginFragment == null) {
				loginFragment = new LoginFragment();
			}
			ft.add(R.id.content_frame, loginFragment, "LoginFragment");
			ft.addToBackStack(null);
			ft.show(loginFragment);
			ft.commit();
		} else {
			pgHUb.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					MyInfos myinfor = MyInfos.getMyInfos(context);
					String url = BASE_URL
							+ "user/relate?id="
							+ story.getId()
							+ "&object=story&rt=4&type=vote&_cl_rest=1&_cl_submit=1&_cl_ajax=1&_app_id="
							+ APP_ID
							+ "&_cl_platform=1&_cl_devID=" + Constants.DEV_ID;

					String cookie = "PHPSESSID=" + Constants.SESSION + "; _cl_uid="
							+ myinfor.getId()
							+ "; _cl_uname="
							+ myinfor.getName()
							+ "; _cl_uhash="
							+ myinfor.getUhash()
							+ "; _cl_uiid="
							+ myinfor.getUiid()
							+ "; _cl_token=" + myinfor.getToken();
					final String repond = Connect.RequestHTTPGet(context, url,
							cookie, false);
					if (repond.equals("")) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pgHUb.hide();
								Library.showDialogNetworkErr(context);
							}
						});
					} else {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The HUD is hidden in both branches after the toast.
								boolean result = Result.parseJson(context,
										repond);
								if (!result) {
									Toast.makeText(
											context,
											context.getText(R.string.vote_up_faild),
											Toast.LENGTH_LONG).show();
									pgHUb.hide();
								} else {

									Toast.makeText(
											context,
											context.getText(R.string.vote_down_success),
											Toast.LENGTH_LONG).show();
									pgHUb.hide();

								}

							}
						});

					}
				}
			}).start();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The key and value are fixed strings that nothing in this class reads back.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}
}
