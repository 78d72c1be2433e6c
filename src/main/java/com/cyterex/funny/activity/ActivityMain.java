/*
 * Runs the main screen: one feed fragment, a list or a pager as Constants.SETTING_VIEW_TYPE says,
 * beside an expandable side menu whose headers updateMenu rebuilds on each onStart from the login
 * state. Header and child clicks end in setTypeView, which records the feed type and its url
 * parameters and hands them to whichever fragment is in place. startFeed replays that stored
 * choice once the fragment has a view, so a fragment built in onCreate or after settings gets the
 * same feed. Coming back from settings with "update" rebuilds the feed at the current story
 * through indexStory and showFeed.
 */
package com.cyterex.funny.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.cyterex.funny.adapter.ExpandableListAdapter;
import com.cyterex.funny.fragment.FragmentViewStoryHorizontal;
import com.cyterex.funny.fragment.FragmentViewStoryVertical;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.ContentMenuItem;
import com.cyterex.funny.lib.ContentMenuItem.MenuType;
import com.cyterex.funny.lib.ItemChildMenu;
import com.cyterex.funny.lib.Library;
import com.cyterex.funny.lib.ManagerViewStory.TypeView;
import com.cyterex.funny.lib.MyInfos;
import com.cyterex.funny.lib.ViewStory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher: the feed, as a list or a pager by setting, and the side menu that picks it and
 * opens the other screens.
 */
public class ActivityMain extends SherlockFragmentActivity {
	/**
	 * Set in onCreate from getSupportActionBar; being static, it holds the bar of the last main
	 * screen created.
	 */
	public static ActionBar actionbar;
	// The position a new feed view scrolls to; the feed sets it back to 0.
	public static int indexStory = 0;

	private static final int REQUEST_SETTING = 1;
	/**
	 * Group positions in the menu: the account header is 0 and MENU_TITLES[i] sits at i + 1, so 1
	 * to 4 are the feeds, 5 hot tags, 7 to 9 the post screens and 12 settings.
	 */
	private static final int MENU_ACCOUNT = 0, MENU_HOT_TAG = 5, MENU_MY_POST = 6, MENU_POST = 7, MENU_SUGGEST = 10,
			MENU_WEB = 11, MENU_SETTING = 12;
	/**
	 * Order matters: updateMenu places these at positions 1 to 12, which the MENU_ constants,
	 * FEEDS and POST_SCREENS index into.
	 */
	private static final int[] MENU_TITLES = { R.string.feed_new, R.string.feed_hot, R.string.feed_best,
			R.string.feed_vote, R.string.hot_tags, R.string.my_posts, R.string.post_story, R.string.post_image,
			R.string.post_video, R.string.suggest_apps, R.string.website, R.string.settings };
	/**
	 * Read as FEEDS[position - 1] for header positions 1 to 4, e.g. position 3 gives VIEW_BEST.
	 */
	private static final TypeView[] FEEDS = { TypeView.VIEW_NEW, TypeView.VIEW_HOT, TypeView.VIEW_BEST,
			TypeView.VIEW_VOTE };
	/**
	 * Read as POST_SCREENS[position - MENU_POST], so 7 is the story screen and 9 the video screen.
	 */
	private static final Class<?>[] POST_SCREENS = { ActivityUploadStory.class, ActivityUploadImage.class,
			ActivityUpVideo.class };

	private DrawerLayout drawerLayout;
	private ExpandableListView lv_menu;
	private ExpandableListAdapter menuAdapter;
	/**
	 * The adapter holds this same list object, so updateMenu clears and refills it in place and
	 * then notifies the adapter.
	 */
	private final List<ContentMenuItem> listHeader = new ArrayList<ContentMenuItem>();
	/**
	 * Keyed by MenuType, so every ITEM_VIEW header shows the one list of content-type check boxes.
	 */
	private final HashMap<MenuType, List<ItemChildMenu>> listChild = new HashMap<MenuType, List<ItemChildMenu>>();
	/**
	 * The same list goes to every fragment showFeed creates, so a switch between list and pager
	 * starts from the stories already held.
	 */
	private final ArrayList<ViewStory> listStory = new ArrayList<ViewStory>();
	private SherlockFragment feed;
	/**
	 * Lets startFeed run once per fragment; showFeed resets it for each new one.
	 */
	private boolean feedStarted;
	/**
	 * The last feed type and url parameters, replayed by startFeed to a new fragment.
	 */
	private TypeView typeView = TypeView.VIEW_NEW;
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		lv_menu = (ExpandableListView) findViewById(R.id.lv_menu);

		// The four content types get the values "1" to "4" and all start checked, so contentTypes
		// first yields "type=1,2,3,4".
		int[] types = { R.string.type_jokes, R.string.type_pictures, R.string.type_videos, R.string.type_quizzes };
		List<ItemChildMenu> contentTypes = new ArrayList<ItemChildMenu>();
		for (int i = 0; i < types.length; i++) {
			contentTypes.add(new ItemChildMenu(getString(types[i]), String.valueOf(i + 1), true));
		}
		List<ItemChildMenu> tags = new ArrayList<ItemChildMenu>();
		// A hot tag's value is its own label, and it has no check.
		for (String tag : getResources().getStringArray(R.array.arr_hot_tags)) {
			tags.add(new ItemChildMenu(tag, tag, false));
		}
		listChild.put(MenuType.ITEM_VIEW, contentTypes);
		listChild.put(MenuType.ITEM_HOT_TAG, tags);
		// Empty lists for the other types, so the adapter finds a child list for every MenuType.
		listChild.put(MenuType.ITEM_ACCOUNT, new ArrayList<ItemChildMenu>());
		listChild.put(MenuType.ITEM_OTHER, new ArrayList<ItemChildMenu>());
		menuAdapter = new ExpandableListAdapter(this, listHeader, listChild);
		menuAdapter.setExpandList(lv_menu);
		lv_menu.setAdapter(menuAdapter);
		lv_menu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				onMenuHeader(groupPosition);
				// Returning true stops the list from expanding groups itself; onMenuHeader expands
				// only the hot tag group.
				return true;
			}
		});
		lv_menu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				ItemChildMenu child = (ItemChildMenu) menuAdapter.getChild(groupPosition, childPosition);
				// A tag opens that tag's feed; any other child is a content type under a feed
				// header 1 to 4, so it toggles and reloads that header's feed with changeChild
				// set.
				if (groupPosition == MENU_HOT_TAG) {
					setTypeView(TypeView.VIEW_HOT_TAG, child.getValue(), false);
					drawerLayout.closeDrawers();
				} else {
					child.setCheck(!child.isCheck());
					menuAdapter.notifyDataSetChanged();
					setTypeView(FEEDS[groupPosition - 1], contentTypes(), true);
				}
				return true;
			}
		});
		// If the new fragment has no view yet, startFeed returns early and the call in onStart
		// starts it.
		showFeed();
		SampleAlarmReceiver.setAlarm(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// the login may have changed on another screen
		updateMenu();
		// Does nothing when showFeed already started this fragment, because feedStarted is then
		// true.
		startFeed();
	}

	/**
	 * Rebuilds the menu for the login state: the account header shows the user, or "Log in".
	 */
	public void updateMenu() {
		MyInfos myInfos = MyInfos.getMyInfos(this);
		listHeader.clear();
		// A null MyInfos means logged out: the header reads "Log in" and uses the launcher icon.
		if (myInfos == null) {
			listHeader.add(new ContentMenuItem(getString(R.string.login), "", "", R.drawable.ic_launcher,
					MenuType.ITEM_ACCOUNT));
		} else {
			listHeader.add(new ContentMenuItem(myInfos.getName(), getString(R.string.my_account), myInfos.getAvatar(),
					0, MenuType.ITEM_ACCOUNT));
		}
		// i 0 to 3 become ITEM_VIEW (positions 1 to 4), i 4 becomes ITEM_HOT_TAG (position 5), the
		// rest ITEM_OTHER with no children.
		for (int i = 0; i < MENU_TITLES.length; i++) {
			MenuType type = i < FEEDS.length ? MenuType.ITEM_VIEW
					: i + 1 == MENU_HOT_TAG ? MenuType.ITEM_HOT_TAG : MenuType.ITEM_OTHER;
			listHeader.add(new ContentMenuItem(getString(MENU_TITLES[i]), "", "", 0, type));
		}
		menuAdapter.notifyDataSetChanged();
	}

	private void onMenuHeader(int position) {
		boolean login = MyInfos.isLogin(this);
		// The hot tag header only expands; it returns before the drawer closes so a tag can be
		// picked.
		if (position == MENU_HOT_TAG) {
			lv_menu.expandGroup(position);
			return;
		}
		if (position > MENU_ACCOUNT && position <= FEEDS.length) {
			setTypeView(FEEDS[position - 1], contentTypes(), false);
		} else if (!login && (position == MENU_ACCOUNT || position == MENU_MY_POST
				|| (position >= MENU_POST && position < MENU_POST + POST_SCREENS.length))) {
			// When logged out, account, my posts and positions 7 to 9 all open the login fragment
			// instead.
			Library.ShowLoginFragment(this);
		} else if (position == MENU_ACCOUNT) {
			startActivity(new Intent(this, ActivityMyAcount.class));
		} else if (position == MENU_MY_POST) {
			setTypeView(TypeView.VIEW_MY_POST, contentTypes(), false);
		} else if (position < MENU_POST + POST_SCREENS.length) {
			startActivity(new Intent(this, POST_SCREENS[position - MENU_POST]));
		} else if (position == MENU_SUGGEST) {
			startActivity(new Intent(this, ActivitySuggestApps.class));
		} else if (position == MENU_WEB) {
			// Opens ActivityWeb with the site address in the "url" extra.
			startActivity(new Intent(this, ActivityWeb.class).putExtra("url", "http://storyhub.example/"));
		} else if (position == MENU_SETTING) {
			// The result comes back in onActivityResult under REQUEST_SETTING.
			startActivityForResult(new Intent(this, ActivitySetting.class), REQUEST_SETTING);
		}
		// Reached by every header except hot tags.
		drawerLayout.closeDrawers();
	}

	// The checked content types, as the url parameters the feeds append.
	private String contentTypes() {
		// For example, with jokes "1" and videos "3" checked the result is "type=1,3"; with none
		// checked it is "type=".
		String types = "";
		for (ItemChildMenu child : listChild.get(MenuType.ITEM_VIEW)) {
			if (child.isCheck())
				types += (types.length() > 0 ? "," : "") + child.getValue();
		}
		return "type=" + types;
	}

	/**
	 * Stores before forwarding so that startFeed can hand the same choice to a later fragment;
	 * feed must already be set, which showFeed does in onCreate.
	 */
	private void setTypeView(TypeView type, String url, boolean changeChild) {
		typeView = type;
		this.url = url;
		if (feed instanceof FragmentViewStoryVertical)
			((FragmentViewStoryVertical) feed).setTypeView(type, url, changeChild);
		else
			((FragmentViewStoryHorizontal) feed).setTypeView(type, url, changeChild);
	}

	// Puts the feed of the view type setting in place, with the stories loaded so far.
	private void showFeed() {
		if (Constants.SETTING_VIEW_TYPE == 1)
			feed = FragmentViewStoryHorizontal.newInstance(listStory);
		else
			feed = FragmentViewStoryVertical.newInstance(listStory);
		// Cleared so that startFeed runs for the new fragment.
		feedStarted = false;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, feed).commit();
		// Runs the commit at once, so the fragment may have a view before startFeed checks for it.
		getSupportFragmentManager().executePendingTransactions();
		startFeed();
	}

	// Once the feed has its view: the list loads its next page itself, the pager when told to.
	private void startFeed() {
		// Without a view the fragment can't load yet; onStart calls again.
		if (feedStarted || feed.getView() == null)
			return;
		feedStarted = true;
		// A pager that gets stories already loaded must reload them to show them.
		if (feed instanceof FragmentViewStoryHorizontal && !listStory.isEmpty())
			((FragmentViewStoryHorizontal) feed).reloadData();
		// changeChild is true only for a pager with no stories; a list, or a pager with stories,
		// gets false.
		setTypeView(typeView, url, feed instanceof FragmentViewStoryHorizontal && listStory.isEmpty());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SETTING) {
			// setAlarm reads SETTING_TIME_NOTIFICATION again, in case settings changed it.
			SampleAlarmReceiver.setAlarm(this);
			if (data != null && data.getBooleanExtra("update", false)) {
				// Keeps the story now on screen so the rebuilt feed, possibly of the other view
				// type, opens at it.
				indexStory = feed instanceof FragmentViewStoryVertical
						? ((FragmentViewStoryVertical) feed).getItemCurrentSelect()
						: ((FragmentViewStoryHorizontal) feed).getItemCurrentSelect();
				showFeed();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button toggles the drawer.
		if (item.getItemId() == android.R.id.home) {
			if (drawerLayout.isDrawerOpen(lv_menu))
				drawerLayout.closeDrawer(lv_menu);
			else
				drawerLayout.openDrawer(lv_menu);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
