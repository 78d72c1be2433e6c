/*
 * Drives the main screen's story feed through its list and pager views. It checks paging, the
 * network-error path, likes, votes, sharing, downloads and the adult-story placeholder as a user
 * would meet them. Each test starts the main activity through AppTest's helpers, polls for results
 * with waitUntil, and asserts on view state, shadow dialogs, toasts and started intents. Several
 * tests log in a newly made user midway, so one test covers both the refused and the allowed path.
 * Constants.SETTING_VIEW_TYPE is set before startMain in the pager tests, and offline before it
 * where page 1 must fail.
 */
package com.cyterex.funny.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.funny.AppTest;
import com.cyterex.funny.activity.ActivityMain;
import com.cyterex.funny.activity.R;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.ViewStory;
import com.cyterex.funny.view.extend.view.ExtendViewPager;

import java.io.File;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedTest extends AppTest {

	@Test
	public void theListLoadsTheNextPageAtItsEnd() {
		ListView list = feedList(startMain());
		// Page 1 is complete at exactly ten stories; the later check for more than ten is what
		// shows a second page was appended.
		waitUntil("page 1", () -> stories(list).size() == 10);
		// Reaching row 9, the last of the ten, while offline should end in the network error
		// dialog instead of a second page.
		offline = true;
		row(list, 9);
		waitUntil("the network error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		offline = false;
		// Going back to row 0 before row 9 makes the list reach its end anew, so the retry comes
		// from a fresh end-of-list event once the network is back.
		row(list, 0);
		row(list, 9);
		waitUntil("page 2 once the network is back", () -> stories(list).size() > 10);
	}

	@Test
	public void thePagerShowsAStoryAPageAndLoadsTheNextPageNearTheEnd() {
		// View type 1 shows the feed in the pager instead of the list, and it is set before the
		// activity is started.
		Constants.SETTING_VIEW_TYPE = 1;
		ActivityMain main = startMain();
		ExtendViewPager pager = (ExtendViewPager) main.findViewById(R.id.pager);
		waitUntil("page 1", () -> pager.getAdapter().getCount() == 10);
		// The first fragment's like button is tagged with a ViewStory, and that story's title must
		// be among those the pager shows.
		assertTrue(texts(pager, R.id.tv_title).contains(((ViewStory) main.getSupportFragmentManager().getFragments().get(0)
				.getView().findViewById(R.id.imgv_like).getTag()).getTitle()));
		// Heights are only non-zero after layout, so this waits for every attached page to be laid
		// out before jumping to the end.
		waitUntil("each page's title in view", () -> IntStream.range(0, pager.getChildCount())
				.allMatch(i -> pager.getChildAt(i).findViewById(R.id.tv_title).getHeight() > 0));
		// Index 9 is the last of the first ten, so making it current should bring the next page,
		// seen as a count above ten.
		pager.setCurrentItem(9);
		waitUntil("page 2", () -> pager.getAdapter().getCount() > 10);

		logIn(newUser());
		// The fragment in content_frame holds the bar whose like button acts on the current pager
		// story, which is read back from the button's tag.
		View bar = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		bar.findViewById(R.id.imgv_like).performClick();
		waitUntil("the like", () -> ((ViewStory) bar.findViewById(R.id.imgv_like).getTag()).getMyLike() == 1);
		assertSecure("story/new-fb-like");
	}

	@Test
	public void aPagerWithoutItsFirstPageLeavesItsBarIdle() {
		Constants.SETTING_VIEW_TYPE = 1;
		// Offline from the start, page 1 never arrives, so the pager has no current story for its
		// bar to act on.
		offline = true;
		ActivityMain main = startMain();
		waitUntil("the network error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		View bar = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		bar.findViewById(R.id.imgv_download).performClick();
		bar.findViewById(R.id.imgv_comment).performClick();
		// Neither download nor comment may open another screen while there is no story.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aPagerPageShowsAPictureStorysPicturesAndOpensOneZoomed() {
		Constants.SETTING_VIEW_TYPE = 1;
		ActivityMain main = startMain();
		ExtendViewPager pager = (ExtendViewPager) main.findViewById(R.id.pager);
		waitUntil("page 1", () -> pager.getAdapter().getCount() > 0);
		clickChild(main, HOT_TAG, 1); // office
		waitUntil("the office tag", () -> texts(pager, R.id.tv_title).contains("Cable chaos"));
		ListView pictures = null;
		// Only attached children can be searched, so each index is made current in turn until the
		// child titled Monday desk yields its picture list.
		for (int page = 0; pictures == null && page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
			waitUntil("page " + page, () -> true);
			for (int i = 0; i < pager.getChildCount(); i++)
				if (texts(pager.getChildAt(i), R.id.tv_title).contains("Monday desk"))
					pictures = (ListView) pager.getChildAt(i).findViewById(R.id.lv_content_photo);
		}
		// A final copy is needed because the lambda below cannot capture pictures, which the loop
		// reassigns.
		ListView found = pictures;
		waitUntil("both pictures", () -> found.getChildCount() == 2);
		// Clicking the second picture must start the zoom screen with the index "1" as a string
		// and the whole story as a serializable extra.
		found.getChildAt(1).performClick();
		Intent zoom = shadowOf(main).getNextStartedActivity();
		assertEquals("1", zoom.getStringExtra("index"));
		assertEquals("Monday desk", ((ViewStory) zoom.getSerializableExtra("story")).getTitle());
	}

	@Test
	public void aLikeNeedsLoginAndCounts() {
		ActivityMain main = startMain();
		ListView list = animals(main);
		// Rows are found by title rather than by a fixed position in the feed.
		int panda = indexOf(list, "Sleepy panda");
		// Before login the like button only opens the login screen.
		row(list, panda).findViewById(R.id.imgv_like).performClick();
		assertNotNull(loginScreen(main));

		logIn(newUser());
		// The count is read after login, so the expected value is one above what the list held
		// just before the click.
		int likes = stories(list).get(panda).getVoteUp();
		row(list, panda).findViewById(R.id.imgv_like).performClick();
		waitUntil("the like", () -> stories(list).get(panda).getMyLike() == 1);
		assertSecure("story/new-fb-like");
		assertEquals(likes + 1, stories(list).get(panda).getVoteUp());
		// The row's tv_like text must follow the model, shown as the bare number.
		assertEquals("" + (likes + 1), ((TextView) row(list, panda).findViewById(R.id.tv_like)).getText());

		// A new main activity loads the feed again, so this shows the like outlived the first
		// screen's copy of the story.
		ListView again = animals(startMain());
		waitUntil("the like at the site", () -> stories(again).get(indexOf(again, "Sleepy panda")).getVoteUp() == likes + 1);
	}

	@Test
	public void votesNeedLoginAndCountInTheVoteFeed() {
		ActivityMain main = startMain();
		ListView list = feedList(main);
		// In the vote feed the download icon acts as vote up and the share icon as vote down, as
		// the toasts below show.
		clickHeader(main, VOTE);
		waitUntil("the vote feed", () -> stories(list).size() > 0);
		row(list, 0).findViewById(R.id.imgv_download).performClick();
		assertNotNull(loginScreen(main));

		logIn(newUser());
		ViewStory story = stories(list).get(0);
		int votes = story.getVoteUp();
		row(list, 0).findViewById(R.id.imgv_download).performClick();
		// Either the English text or a Thai one is accepted, so the check holds under both
		// locales.
		waitUntil("the vote up", () -> "Voted up".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
				|| "โหวตขึ้นแล้ว".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The vote is counted on the very ViewStory fetched before the click, not on a reloaded
		// copy.
		assertEquals(votes + 1, story.getVoteUp());
		assertSecure("user/relate?id=");
		row(list, 1).findViewById(R.id.imgv_share).performClick();
		waitUntil("the vote down", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
				.equals(main.getString(R.string.vote_down_success)));
		// A second vote on the same story must be refused.
		row(list, 1).findViewById(R.id.imgv_share).performClick();
		waitUntil("the second vote refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
				.equals(main.getString(R.string.vote_down_faild)));
	}

	@Test
	public void shareOffersTheChooserOrTheFacebookFeedDialog() {
		ActivityMain main = startMain();
		ListView list = feedList(main);
		row(list, 0).findViewById(R.id.imgv_share).performClick();
		// img_more in the share dialog hands off to Android's chooser, whose wrapped intent
		// carries a text ending in the story's iid followed by .html.
		ShadowDialog.getLatestDialog().findViewById(R.id.img_more).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("/" + stories(list).get(0).getIid() + ".html"));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET); // as installed
		row(list, 0).findViewById(R.id.imgv_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.img_facebook).performClick();
		// Success is judged by the dialog's class name, so any dialog from the Facebook SDK's
		// package counts.
		waitUntil("the Facebook feed dialog", () -> ShadowDialog.getLatestDialog().getClass().getName().startsWith("com.facebook"));
	}

	@Test
	public void downloadSavesAPictureStorysPicturesToTheGallery() {
		ActivityMain main = startMain();
		ListView list = animals(main);
		int cat = indexOf(list, "Cat in a box");
		File saved = new File(Constants.FOLDER_GALLERY, "cat-box.png");
		// Deleting any earlier file first makes a non-zero length prove that this run saved the
		// picture.
		saved.delete();
		row(list, cat).findViewById(R.id.imgv_download).performClick();
		// Besides the file, a media-scanner broadcast must have been sent so the gallery lists the
		// picture.
		waitUntil("the saved picture", () -> saved.length() > 0 && shadowOf(RuntimeEnvironment.getApplication())
				.getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));

		// The test expects Dancing dog's download to be refused with the no_support_download
		// toast.
		row(list, indexOf(list, "Dancing dog")).findViewById(R.id.imgv_download).performClick();
		assertEquals(main.getString(R.string.no_support_download), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adultStoriesStayBehindTheirPlaceholderUntilALoggedInUserAgrees() {
		ActivityMain main = startMain();
		ListView list = animals(main);
		int beach = indexOf(list, "Beach party");
		// Only the adult story carries the rl_unsafe placeholder; the ordinary one has none.
		assertNull(row(list, indexOf(list, "Sleepy panda")).findViewById(R.id.rl_unsafe));
		row(list, beach).findViewById(R.id.rl_unsafe).performClick();
		assertNotNull(loginScreen(main));

		logIn(newUser());
		row(list, beach).findViewById(R.id.rl_unsafe).performClick();
		// The negative button is the one that agrees here, and Constants.SETTING_SEX_VIEW turning
		// true is the sign it took effect.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil("the agreement", () -> Constants.SETTING_SEX_VIEW);
		// A new activity must show the story without its placeholder, so the agreement is kept
		// beyond the dialog.
		ListView again = animals(startMain());
		assertNull(row(again, indexOf(again, "Beach party")).findViewById(R.id.rl_unsafe));
	}
}
