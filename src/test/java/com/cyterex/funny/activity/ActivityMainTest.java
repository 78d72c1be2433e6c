/*
 * Drives the main screen through the shared AppTest helpers. Each test starts ActivityMain and
 * waits for the feed. It then clicks menu groups, children or headers and checks the feed, the
 * activities recorded by the activity's shadow, or the static Constants settings. Anything filled
 * in after start, such as the feed, the menu or the pager, is polled with waitUntil rather than
 * asserted at once. Tests that need an account log in a fresh user from newUser, and assertSecure
 * is handed the request path each flow expects.
 */
package com.cyterex.funny.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.funny.AppTest;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.ContentMenuItem;
import com.cyterex.funny.lib.MyInfos;
import com.cyterex.funny.lib.ViewStory;
import com.cyterex.funny.view.extend.view.ExtendViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ActivityMainTest extends AppTest {
	@Test
	public void opensWithTheFeedOfTheViewTypeSetting() {
		// With the default view type the feed is a ListView, and its first load holds at least ten
		// stories.
		assertTrue(stories(feedList(startMain())).size() >= 10);

		// The static is read when ActivityMain builds its layout, so it must be set before
		// startMain. Value 1 gives the ExtendViewPager, and lv_contain then resolves to null.
		Constants.SETTING_VIEW_TYPE = 1;
		ActivityMain pagerMain = startMain();
		ExtendViewPager pager = (ExtendViewPager) pagerMain.findViewById(R.id.pager);
		// The pager's adapter fills after start, so its count is polled.
		waitUntil("the pager's first page", () -> pager.getAdapter().getCount() >= 10);
		assertEquals(null, pagerMain.findViewById(R.id.lv_contain));
	}

	@Test
	public void checkingAContentTypeFiltersTheFeed() {
		ActivityMain main = startMain();
		ListView list = feedList(main);
		ExpandableListView menu = menu(main);
		// Each pass clicks the expand arrow once. The first pass must leave group NEW open and the
		// second must close it, so each click toggles the group.
		for (boolean expanded : new boolean[] { true, false }) { // the arrow opens and closes
			waitUntil("the menu", () -> menu.getChildCount() > NEW);
			// getChildAt counts visible rows only, so the group's absolute position NEW is shifted
			// by the first visible position.
			menu.getChildAt(NEW - menu.getFirstVisiblePosition()).findViewById(R.id.imgv_expand).performClick();
			assertEquals(expanded, menu.isGroupExpanded(NEW));
		}
		// The child index is the type minus one, so types 1, 3 and 4 click children 0, 2 and 3.
		// Each pass waits until the feed lacks both the first type turned off and the current one.
		// After the last pass only type 2 may remain.
		int[] types = { 1, 3, 4 }; // jokes, videos, quizzes off, one after the other
		for (int i = 0; i < types.length; i++) {
			clickChild(main, NEW, types[i] - 1);
			// The lambda needs an effectively final copy of the loop index.
			int last = i;
			waitUntil("the feed without type " + types[i], () -> stories(list).size() > 0 && stories(list).stream()
					.noneMatch(s -> s.getType() == types[0] || s.getType() == types[last]));
		}
		assertTrue(stories(list).stream().allMatch(s -> s.getType() == 2));
	}

	@Test
	public void aHotTagShowsThatTagsStories() {
		ActivityMain main = startMain();
		ListView list = feedList(main);
		// The first title lets the wait below tell when the tag's stories have replaced the feed.
		String first = stories(list).get(0).getTitle();
		clickChild(main, HOT_TAG, 0); // animals
		waitUntil("the tag's stories", () -> stories(list).size() > 0 && !stories(list).get(0).getTitle().equals(first));
		// Every story shown must carry one of the titles listed for the first hot tag.
		assertTrue(stories(list).stream().allMatch(s -> s.getTitle().matches(
				"Cat in a box|Dancing dog|Late night joke|Sleepy panda|Cat vs cucumber|The parrot|Beach party|Two fish|The snail")));
	}

	@Test
	public void headersOpenTheirScreensAndAskForLoginFirst() {
		ActivityMain main = startMain();
		feedList(main);
		// While logged out, each of these five headers opens the login screen and starts no
		// activity. SUGGEST, WEB and SETTINGS start their screens directly, SETTINGS for a result.
		for (int header : new int[] { ACCOUNT, MY_POSTS, POST_STORY, POST_IMAGE, POST_VIDEO }) {
			clickHeader(main, header);
			assertNotNull(loginScreen(main));
			// Popping the back stack closes the login screen, so the next header click starts from
			// the main screen again.
			main.getSupportFragmentManager().popBackStackImmediate();
			assertEquals(null, shadowOf(main).getNextStartedActivity());
		}
		clickHeader(main, SUGGEST);
		assertEquals(ActivitySuggestApps.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		clickHeader(main, WEB);
		assertEquals("http://storyhub.example/", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
		clickHeader(main, SETTINGS);
		assertEquals(ActivitySetting.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// Once logged in, the same headers start their activities. screens and headers are matched
		// by index, so both arrays must keep the same order.
		logIn(newUser());
		Class<?>[] screens = { ActivityMyAcount.class, ActivityUploadStory.class, ActivityUploadImage.class,
				ActivityUpVideo.class };
		int[] headers = { ACCOUNT, POST_STORY, POST_IMAGE, POST_VIDEO };
		for (int i = 0; i < headers.length; i++) {
			clickHeader(main, headers[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void myPostsShowsOnlyTheUsersStories() {
		String name = newUser();
		logIn(name);
		ActivityMain main = startMain();
		ListView list = feedList(main);
		clickHeader(main, MY_POSTS);
		// The path carries the user's uiid. The wait ends only when the list is empty, since the
		// new user has posted nothing, and a request with that path was recorded.
		String path = "example/user/" + MyInfos.getMyInfos(main).getUiid() + "/";
		waitUntil("my posts", () -> stories(list).isEmpty() && requests.toString().contains(path));
		assertSecure(path);
	}

	@Test
	public void aPasswordLoginPutsTheUserInTheMenu() {
		String name = newUser();
		ActivityMain main = startMain();
		feedList(main);
		clickHeader(main, ACCOUNT);
		// The name goes into both fields, and the wait below only ends if that login succeeds.
		View login = loginScreen(main);
		((EditText) login.findViewById(R.id.edt_usname)).setText(name);
		((EditText) login.findViewById(R.id.edt_password)).setText(name);
		login.findViewById(R.id.btn_login).performClick();
		// Success shows as the ACCOUNT group's title becoming the user name.
		waitUntil("the user in the menu",
				() -> ((ContentMenuItem) menu(main).getExpandableListAdapter().getGroup(ACCOUNT)).getTitle().equals(name));
		assertSecure("/user/login?");
	}

	@Test
	public void aNewViewTypeShowsTheSameStoriesAtTheSamePlace() {
		ActivityMain main = startMain();
		ListView list = feedList(main);
		// setSelection makes story 5 the first visible one. Its title then checks that the pager
		// opens on the same story.
		list.setSelection(5);
		waitUntil("the list at story 5", () -> list.getFirstVisiblePosition() == 5);
		String fifth = stories(list).get(5).getTitle();

		clickHeader(main, SETTINGS);
		Intent toSettings = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivitySetting settings = start(ActivitySetting.class, toSettings);
		settings.findViewById(R.id.tv_view_type).performClick();
		// Item 1 of the view-type dialog is the pager. Finishing the settings screen and passing
		// its result to main through receiveResult replays the return, which rebuilds the main
		// screen as a pager.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		settings.finish();
		shadowOf(main).receiveResult(toSettings, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

		ExtendViewPager pager = (ExtendViewPager) main.findViewById(R.id.pager);
		waitUntil("the pager at story 5", () -> pager.getCurrentItem() == 5);
		assertTrue(texts(pager, R.id.tv_title).contains(fifth));
		assertEquals(1, Constants.SETTING_VIEW_TYPE);

		// after each load, the bar under the pager acts on the story shown
		View bar = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		// Each pass waits for another page of ten stories: page 2 needs more than 10, page 3 more
		// than 20. It then checks that the like and share icons are tagged with the current story,
		// that the like count matches its votes, and that the comment icon opens that story.
		// Finally it jumps to the last item before the next wait.
		for (int page = 2; page <= 3; page++) {
			int loaded = (page - 1) * 10;
			waitUntil("page " + page, () -> pager.getAdapter().getCount() > loaded);
			ViewStory shown = stories(list).get(pager.getCurrentItem());
			assertEquals(shown, bar.findViewById(R.id.imgv_like).getTag());
			assertEquals(shown, bar.findViewById(R.id.imgv_share).getTag());
			assertEquals("" + shown.getVoteUp(), ((TextView) bar.findViewById(R.id.tv_like)).getText().toString());
			bar.findViewById(R.id.imgv_comment).performClick();
			assertEquals(shown.getId(), ((ViewStory) shadowOf(main).getNextStartedActivity().getSerializableExtra("story")).getId());
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		}
	}
}
