/*
 * Walks each secondary screen of the app with native graphics. Rows of the feed open the comments,
 * the photo view and the video player. The upload screens post text, picture and video stories,
 * which must then show up in a newly started feed. Each screen is built from the intent its caller
 * recorded, so each flow runs in the order a user would tap. Posting tests wait for the upload
 * screen to finish before checking request paths and reopening the feed.
 */
package com.cyterex.funny.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.funny.AppTest;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.ContentMenuItem;
import com.cyterex.funny.lib.MyInfos;
import com.cyterex.funny.lib.ViewStory;
import com.cyterex.funny.view.extend.ProgessHUB.ProgressHUD;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends AppTest {

	// The screen the feed's row opens when its view is tapped.
	private static Intent tap(Activity main, View view) {
		// Returns the intent the main activity recorded for the click, or null if nothing was
		// started.
		view.performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Finds the first story of the given type whose isover18 is 0, so adult stories are skipped.
	 * It fails if there is none.
	 */
	private static int indexOfType(ListView list, int type) {
		for (int i = 0; i < stories(list).size(); i++)
			if (stories(list).get(i).getType() == type && stories(list).get(i).getIsover18() == 0)
				return i;
		throw new AssertionError("no story of type " + type);
	}

	private static void waitForFinish(Activity activity) {
		waitUntil("the screen to close", activity::isFinishing);
	}

	// The first page of the feed, as a new start of the app shows it.
	private static boolean inFeed(String title) {
		// Starts a new ActivityMain on each call, so the title must be on the first page loaded.
		return stories(feedList(startMain())).stream().anyMatch(s -> s.getTitle().equals(title));
	}

	@Test
	public void commentsLoadReloadAndLogInWithTheirToken() {
		// The controller is kept so the activity can later go through pause, stop, restart and
		// resume.
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, new Intent()).setup();
		ActivityMain main = controller.get();
		ListView list = feedList(main);
		ViewStory story = stories(list).get(0);
		ActivityComment comments = start(ActivityComment.class, tap(main, row(list, 0).findViewById(R.id.imgv_comment)));
		WebView web = (WebView) comments.findViewById(R.id.wv_comment);
		String link = shadowOf(web).getLastLoadedUrl();
		// The comments URL holds the story's iid with the slash before it URL-encoded as %2F.
		assertTrue(link, link.startsWith("https://") && link.contains("load-comment-fb?_url=")
				&& link.contains("%2F" + story.getIid() + ".html"));
		assertEquals(story.getTitle(), ((TextView) comments.findViewById(R.id.tv_title_story)).getText().toString());

		// Blanking the page and tapping imgv_right must reload the very same comments URL.
		web.loadUrl("about:blank");
		comments.findViewById(R.id.imgv_right).performClick();
		assertEquals(link, shadowOf(web).getLastLoadedUrl());

		// An empty access_token cookie must not log in. Only the second page finish, with a
		// nonempty token, does, and the token success request is then expected.
		CookieManager.getInstance().setCookie(link, "access_token=");
		shadowOf(web).getWebViewClient().onPageFinished(web, link);
		CookieManager.getInstance().setCookie(link, "access_token=fb" + UUID.randomUUID());
		shadowOf(web).getWebViewClient().onPageFinished(web, link);
		waitUntil("the login by token", () -> MyInfos.isLogin(comments));
		assertSecure("oauth-mobile-token-success");
		// After the main activity cycles back to resumed, the ACCOUNT group must show the
		// logged-in name.
		controller.pause().stop().restart().resume();
		assertEquals(MyInfos.getMyInfos(main).getName(),
				((ContentMenuItem) menu(main).getExpandableListAdapter().getGroup(ACCOUNT)).getTitle());
	}

	@Test
	public void aPictureOpensZoomedAndAVideoPlays() {
		ActivityMain main = startMain();
		ListView list = feedList(main);
		// Type 2 stories hold pictures and type 3 videos. The photo views are added to
		// ll_contents_photo after loading, so the test waits before tapping the first one.
		int picture = indexOfType(list, 2);
		waitUntil("the pictures", () -> ((LinearLayout) row(list, picture).findViewById(R.id.ll_contents_photo)).getChildCount() > 0);
		View first = ((LinearLayout) row(list, picture).findViewById(R.id.ll_contents_photo)).getChildAt(0);
		ActivityViewPhoto photo = start(ActivityViewPhoto.class, tap(main, first));
		ImageView view = (ImageView) photo.findViewById(R.id.iv_photo);
		// The zoomed picture counts as loaded once the view holds a BitmapDrawable.
		waitUntil("the picture", () -> view.getDrawable() instanceof BitmapDrawable);

		int video = indexOfType(list, 3);
		ViewStory story = stories(list).get(video);
		ActivityPlayerView player = start(ActivityPlayerView.class, tap(main, row(list, video).findViewById(R.id.imgv_play)));
		// The player loads the embed page for the story's ytid and shows its title in the header.
		assertTrue(shadowOf((WebView) player.findViewById(R.id.wv_player)).getLastLoadedUrl().contains("/embed/" + story.getYtid()));
		assertEquals(story.getTitle(), ((TextView) player.findViewById(R.id.tv_header)).getText().toString());
	}

	@Test
	public void myAccountShowsTheUser() {
		String name = newUser();
		logIn(name);
		ActivityMyAcount account = start(ActivityMyAcount.class, new Intent());
		String shown = ((TextView) account.findViewById(R.id.tv_name)).getText().toString();
		// The shown line must hold both the user name and the mail address formed from it.
		assertTrue(shown, shown.contains(name) && shown.contains(name + "@example.com"));
	}

	@Test
	public void aTextStoryIsPosted() {
		logIn(newUser());
		ActivityUploadStory upload = start(ActivityUploadStory.class, new Intent());
		String title = "Story " + UUID.randomUUID();
		((EditText) upload.findViewById(R.id.edt_title)).setText(title);
		((EditText) upload.findViewById(R.id.edt_content)).setText("Once upon a time");
		// Submitting closes the screen on success, and the request with type=1 must have been
		// sent.
		upload.findViewById(R.id.btn_sumbmit).performClick();
		waitForFinish(upload);
		assertSecure("story/new?type=1");
		assertTrue(inFeed(title));
	}

	/**
	 * Registered under the media authority so that the gallery pick resolves to a file. Every
	 * query returns one row whose DATA column is the static picture path, whatever the URI. The
	 * other operations change nothing.
	 */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the provider is registered, and read on every query.
		 */
		static String picture;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picture });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Fills a 40 by 30 bitmap with one colour, so its height over width is 0.75.
	 */
	private static Bitmap photo(int color) {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void aPictureStoryIsPickedTakenUploadedAndPosted() throws Exception {
		logIn(newUser());
		ActivityUploadImage upload = start(ActivityUploadImage.class, new Intent());
		GridView grid = (GridView) upload.findViewById(R.id.gridCaptureScrenn);
		// An empty grid shows only the add tile.
		waitUntil("the add tile", () -> grid.getChildCount() == 1);

		grid.getChildAt(0).findViewById(R.id.imageView1).performClick();
		// The add tile opens a dialog, and btn_take starts the camera for a result. The reply
		// carries a red bitmap in the data extra.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take).performClick();
		Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo(Color.RED)));

		// The picked picture is written in FOLDER_THUMB, and Gallery serves its path for the
		// content URI passed back.
		File picked = new File(Constants.FOLDER_THUMB, "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			photo(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.picture = picked.getPath();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		grid.getChildAt(0).findViewById(R.id.imageView1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose).performClick();
		Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// After the camera shot and the gallery pick, the grid has three tiles of equal height,
		// with the picked file at position 2.
		waitUntil("three tiles", () -> grid.getChildCount() == 3);
		assertEquals(grid.getChildAt(0).getHeight(), grid.getChildAt(2).getHeight());
		assertEquals(picked.getPath(), grid.getAdapter().getItem(2));

		// Deleting tile 1, the camera shot, moves the picked file to position 1.
		grid.getChildAt(1).findViewById(R.id.img_delete).performClick();
		waitUntil("two tiles", () -> grid.getChildCount() == 2);
		assertEquals(picked.getPath(), grid.getAdapter().getItem(1));

		String title = "Pictures " + UUID.randomUUID();
		((EditText) upload.findViewById(R.id.edt_title_upload_images)).setText(title);
		upload.findViewById(R.id.btn_upload).performClick();
		waitForFinish(upload);
		// The last ProgressHUD shown must name the uploaded file and end at 100 %.
		ProgressHUD hud = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressHUD)
				hud = (ProgressHUD) dialog;
		assertEquals("picked.png", ((TextView) hud.findViewById(R.id.title)).getText().toString());
		assertEquals("100 %", ((TextView) hud.findViewById(R.id.message)).getText().toString());
		assertSecure("story/upload-image");
		assertSecure("story/new?type=2");
		ListView list = feedList(startMain());
		ViewStory posted = stories(list).stream().filter(s -> s.getTitle().equals(title)).findFirst().get();
		assertEquals(1, posted.getListImg().size());
		// The story has one image whose scale is 0.75, the 30 over 40 ratio of the green picture.
		assertEquals(0.75f, posted.getListImg().get(0).getScale(), 0.01f);
	}

	@Test
	public void aVideoIsFoundPreviewedAndPosted() {
		logIn(newUser());
		ActivityUpVideo upload = start(ActivityUpVideo.class, new Intent());
		EditText search = (EditText) upload.findViewById(R.id.edt_url);
		search.setText("funny");
		// The search runs from the keyboard's search action and must list ten results.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = (ListView) upload.findViewById(R.id.lv_search_youtube);
		waitUntil("the results", () -> results.getAdapter().getCount() == 10);

		// Picking result 0 shows its title in the preview line. Tapping the preview starts the
		// player with that result's ytid.
		results.performItemClick(null, 0, 0);
		TextView preview = (TextView) upload.findViewById(R.id.tv_show_url);
		assertTrue(preview.getText().toString().endsWith(": Funny cat compilation"));
		preview.performClick();
		Intent play = shadowOf(upload).getNextStartedActivity();
		assertEquals("funny0001", play.getStringExtra("ytid"));
		ActivityPlayerView player = start(ActivityPlayerView.class, play);
		assertTrue(shadowOf((WebView) player.findViewById(R.id.wv_player)).getLastLoadedUrl().contains("/embed/funny0001"));

		String title = "Video " + UUID.randomUUID();
		((EditText) upload.findViewById(R.id.edt_title)).setText(title);
		upload.findViewById(R.id.btn_post).performClick();
		waitForFinish(upload);
		assertSecure("story/new?type=3");
		assertTrue(inFeed(title));
	}

	/**
	 * True while any ProgressHUD is still showing.
	 */
	private static boolean hudShown() {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressHUD && d.isShowing());
	}

	@Test
	public void suggestedAppsListAndOpenTheirLink() {
		ActivitySuggestApps apps = start(ActivitySuggestApps.class, new Intent());
		ListView list = (ListView) apps.findViewById(R.id.lv_contain_app);
		waitUntil("the apps", () -> list.getAdapter().getCount() == 2);
		// Item 1 opens its link with ACTION_VIEW, and the spinner must be gone after a good load.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://storyhub.example/apps/maker", open.getDataString());
		assertTrue(!hudShown());

		// With offline set, the load fails, and the spinner must still close.
		offline = true;
		start(ActivitySuggestApps.class, new Intent());
		waitUntil("the spinner gone after a failed load", () -> !hudShown());
	}

	@Test
	public void aWebPageOpensItsUrl() {
		ActivityWeb web = start(ActivityWeb.class, new Intent().putExtra("url", "http://storyhub.example/"));
		assertEquals("http://storyhub.example/", shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
		// Tapping the header closes the web screen.
		web.findViewById(R.id.tv_header).performClick();
		assertTrue(web.isFinishing());
	}
}
