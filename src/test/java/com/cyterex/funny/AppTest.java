/*
 * Base for the Robolectric tests of the app. A static block installs a JVM-wide proxy selector
 * that logs each connection and, when offline is set, makes it fail; resetStatics restores after
 * each test the static state the app keeps. Helpers start ActivityMain, sign up and log in users
 * through Connect, click menu headers and children by group position, run the main looper until
 * background work shows, and find stories and rows in the list feed.
 */
package com.cyterex.funny;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyterex.funny.activity.ActivityMain;
import com.cyterex.funny.activity.R;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.ManagerViewStory;
import com.cyterex.funny.lib.MyInfos;
import com.cyterex.funny.lib.ViewStory;
import com.cyterex.funny.networking.Connect;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app under Robolectric against the stand-in back-end, which the test command starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Base of the register and login requests that newUser and logIn send.
	 */
	protected static final String SITE = "https://funsite.example/";
	// The side menu's headers
	protected static final int ACCOUNT = 0, NEW = 1, VOTE = 4, HOT_TAG = 5, MY_POSTS = 6, POST_STORY = 7,
			POST_IMAGE = 8, POST_VIDEO = 9, SUGGEST = 10, WEB = 11, SETTINGS = 12;

	// Each address the app connects to, after "main " when the main thread does it, as the JVM's
	// proxy selector sees it. While offline, every connection goes to a closed port and fails.
	protected static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Volatile because tests set it while request threads read it.
	 */
	protected static volatile boolean offline;
	static {
		// The selector in place before, used whenever offline is false.
		final ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// The "main " prefix lets a test tell network calls made on the UI thread.
				requests.add((Thread.currentThread() == Looper.getMainLooper().getThread() ? "main " : "") + uri);
				return offline ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)))
						: direct.select(uri);
			}

			// Nothing to record or retry when a connection fails.
			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	// Asserts that the app sent the path, and always over HTTPS.
	protected static void assertSecure(String path) {
		List<String> sent = new ArrayList<String>();
		// Iterates a copy, so threads adding requests meanwhile can't break the loop.
		for (String request : requests.toArray(new String[0]))
			if (request.contains(path))
				sent.add(request);
		// Fails too when no request matched, and names the matches in the message.
		assertTrue(path + " " + sent, !sent.isEmpty() && sent.stream().allMatch(r -> r.contains("https://")));
	}

	// What a new process would start with.
	@After
	public void resetStatics() {
		// Statics outlive a test within the JVM, so each one a test may change goes back to its
		// initial value here.
		offline = false;
		requests.clear();
		Constants.SETTING_VIEW_TYPE = 0;
		Constants.SETTING_VIEW_HD = false;
		Constants.SETTING_SEX_VIEW = false;
		Constants.SETTING_TIME_NOTIFICATION = 2;
		Constants.SETTING_ZOOM_MAX = 10f;
		Constants.SETTING_LANGUAGE = 0;
		ActivityMain.indexStory = 0;
		ManagerViewStory.storyLiked.clear();
	}

	protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
		// setup drives the activity through create, start, resume and visible.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	// Lets the main looper run what the app's threads hand it until the condition holds.
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// A 20 second deadline.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Runs the main-looper tasks due within the next 50 ms, including those the app's
			// threads posted.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return;
			try {
				// Gives the background threads real time to run.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last check after the deadline, failing with the awaited thing's name.
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	// Signs a new user up at the back-end and returns its name; its password is its name too.
	protected static String newUser() {
		// "u" plus the first 8 characters of a random UUID, e.g. "u1a2b3c4d".
		String name = "u" + UUID.randomUUID().toString().substring(0, 8);
		String respond = Connect.RequestHTTPGet(RuntimeEnvironment.getApplication(),
				SITE + "user/register?name=" + name + "&pass=" + name + "&mail=" + name + "@example.com", "", false);
		// The register answer must contain "true".
		assertTrue(respond, respond.contains("true"));
		return name;
	}

	// Logs the user in as LoginFragment does and stores the answer.
	protected static void logIn(String name) {
		String respond = Connect.RequestHTTPGet(RuntimeEnvironment.getApplication(),
				SITE + "user/login?lname=" + name + "&pass=" + name, "", true);
		MyInfos.pushMyInfos(RuntimeEnvironment.getApplication(), respond);
		assertTrue(respond, MyInfos.isLogin(RuntimeEnvironment.getApplication()));
	}

	protected static List<String> texts(View view, int id) {
		List<String> found = new ArrayList<String>();
		if (view.getId() == id && view instanceof TextView && view.isShown())
			found.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
		return found;
	}

	protected static ActivityMain startMain() {
		return start(ActivityMain.class, new Intent());
	}

	protected static ListView feedList(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.lv_contain);
		// Waits until the adapter holds at least one ViewStory, since it may hold rows of other
		// kinds.
		waitUntil("a page of the feed", () -> stories(list).size() > 0);
		return list;
	}

	protected static List<ViewStory> stories(ListView list) {
		List<ViewStory> found = new ArrayList<ViewStory>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof ViewStory)
				found.add((ViewStory) list.getAdapter().getItem(i));
		return found;
	}

	protected static ExpandableListView menu(Activity main) {
		return (ExpandableListView) main.findViewById(R.id.lv_menu);
	}

	protected static void clickHeader(Activity main, int group) {
		ExpandableListView menu = menu(main);
		// A click at the group's flat position goes to the group click listener, that is
		// onMenuHeader.
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
		// A condition that always holds idles the main looper once for 50 ms.
		waitUntil("the menu", () -> true);
	}

	protected static void clickChild(Activity main, int group, int child) {
		ExpandableListView menu = menu(main);
		// A child of a collapsed group has no flat position, so the group opens first.
		menu.expandGroup(group);
		menu.performItemClick(null,
				menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
	}

	protected static View loginScreen(Activity main) {
		// Waits until a fragment tagged "LoginFragment" is attached.
		waitUntil("the login screen", () -> ((ActivityMain) main).getSupportFragmentManager()
				.findFragmentByTag("LoginFragment") != null);
		return ((ActivityMain) main).getSupportFragmentManager().findFragmentByTag("LoginFragment").getView();
	}

	protected static int indexOf(ListView list, String title) {
		List<ViewStory> stories = stories(list);
		for (int i = 0; i < stories.size(); i++)
			if (stories.get(i).getTitle().equals(title))
				return i;
		// -1 when no story has that title.
		return -1;
	}

	// The animals tag: no test posts there, so its stories stay in their place.
	protected static ListView animals(ActivityMain main) {
		ListView list = feedList(main);
		// Child 0 of the hot tag group, the first tag.
		clickChild(main, HOT_TAG, 0);
		waitUntil("the animals tag", () -> indexOf(list, "Sleepy panda") >= 0);
		return list;
	}

	// The row of the feed's list that shows story index.
	protected static View row(ListView list, int index) {
		// Scrolls the list so the row is laid out.
		list.setSelection(index);
		waitUntil("row " + index, () -> index >= list.getFirstVisiblePosition() && index <= list.getLastVisiblePosition());
		// getChildAt counts from the first visible row, e.g. index 7 with row 5 first gives child
		// 2.
		return list.getChildAt(index - list.getFirstVisiblePosition());
	}
}
