/*
 * Feeds hand-built JSON strings to the app's parsers for stories, users, results, suggested apps
 * and YouTube videos, checking the fields they fill and what they give back on bad input. page
 * wraps story objects in the result, count and total envelope that the story parser reads. Some
 * checks touch shared static state, ManagerViewStory.storyLiked and Constants.IS_LOADMORE, as well
 * as the login state kept through the application context.
 */
package com.cyterex.funny.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyterex.funny.AppTest;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ParsersTest extends AppTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static String page(int count, int total, String stories) {
		return "{\"result\":[" + stories + "],\"count\":" + count + ",\"total\":" + total + "}";
	}

	@Test
	public void storiesOfEachTypeAreRead() {
		// Marking id 2 as liked beforehand is why the second story reads getMyLike 1 and the first
		// 0.
		ManagerViewStory.storyLiked.add("2");
		// The counter field is itself a JSON string, hence the escaped quotes; the third story's
		// counter is not JSON and must leave its votes at 0.
		ArrayList<ViewStory> stories = ManagerViewStory.parseJsonViewStory(page(3, 3,
				"{\"id\":\"1\",\"iid\":\"11\",\"name\":\"Joke\",\"type\":1,\"content\":\"Ha\",\"ytid\":\"x\",\"ts\":5,"
						+ "\"counter\":\"{\\\"tc\\\":\\\"4\\\",\\\"vote\\\":7,\\\"vd\\\":2}\"},"
						+ "{\"id\":\"2\",\"type\":2,\"over_18\":1,\"ytid\":\"x\",\"images\":[{\"url\":\"a.png\",\"w\":400,\"h\":600},"
						+ "{\"url\":\"b.png\",\"w\":0,\"h\":50}]},"
						+ "{\"id\":\"3\",\"type\":3,\"ytid\":\"abc\",\"counter\":\"not json\"}"));
		assertEquals(3, stories.size());
		ViewStory joke = stories.get(0);
		assertEquals("Joke", joke.getTitle());
		assertEquals("Ha", joke.getContent_story());
		assertEquals("x", joke.getYtid());
		assertEquals("4", joke.getTotalComment());
		assertEquals(7, joke.getVoteUp());
		assertEquals(2, joke.getVodeDown());
		assertEquals(0, joke.getMyLike());
		ViewStory pictures = stories.get(1);
		// The picture story (type 2) reads an empty ytid even though its JSON has one, while the
		// video story (type 3) keeps its ytid.
		assertEquals("", pictures.getYtid());
		assertEquals(1, pictures.getIsover18());
		assertEquals(1, pictures.getMyLike());
		// Scale is height over width: 600 / 400 = 1.5, and a width of 0 gives 1 instead of a
		// division by zero.
		assertEquals(1.5f, pictures.getListImg().get(0).getScale(), 0f);
		assertEquals(1f, pictures.getListImg().get(1).getScale(), 0f);
		assertEquals("abc", stories.get(2).getYtid());
		assertEquals(0, stories.get(2).getVoteUp());
	}

	@Test
	public void moreStoriesAreExpectedOnlyAfterAFullPageShortOfTheTotal() {
		// A full page of 10 out of 37 means there is more to load; 7 is short of a page, and 10
		// out of 10 reaches the total, so both stop paging.
		ManagerViewStory.parseJsonViewStory(page(10, 37, ""));
		assertTrue(Constants.IS_LOADMORE);
		ManagerViewStory.parseJsonViewStory(page(7, 37, ""));
		assertFalse(Constants.IS_LOADMORE);
		// Reset to true so the last check shows the parser clearing it, not a value left from the
		// one before.
		Constants.IS_LOADMORE = true;
		ManagerViewStory.parseJsonViewStory(page(10, 10, ""));
		assertFalse(Constants.IS_LOADMORE);
	}

	@Test
	public void badAnswersGiveWhatWasReadSoFar() {
		// Bad input yields an empty list instead of an exception.
		assertEquals(0, ManagerViewStory.parseJsonViewStory("not json").size());
		assertEquals(0, ManagerViewStory.parseJsonViewStory(null).size());
		assertEquals(0, ManagerViewStory.parseJsonViewStory("{\"count\":1}").size());
		// The bare 7 after a good story still leaves that story in the result.
		assertEquals(1, ManagerViewStory.parseJsonViewStory(page(2, 2, "{\"id\":\"1\"},7")).size());
		// A top-level array, or a feed without entries, gives an empty list for apps and videos
		// alike.
		assertEquals(0, ManagerSuggestApp.parseJsonSuggesstApp("[]").size());
		assertEquals(1, ManagerSuggestApp.parseJsonSuggesstApp("{\"result\":[{\"name\":\"A\"},3]}").size());
		assertEquals(0, ManagerYoutube.parseJsonYoutube("{\"feed\":{}}").size());
		assertEquals(0, ManagerYoutube.parseJsonYoutube("{\"feed\":{\"entry\":[]}}").size());
		assertEquals(0, ManagerYoutube.parseJsonYoutube("{}").size());
	}

	@Test
	public void aUserIsReadFromItsEncodedAnswerAndLogsInAndOut() throws Exception {
		// The answer is URL-encoded in two layers: the avatar inside the user object, and the
		// whole object as the result string.
		String user = "{\"id\":\"4\",\"iid\":\"u4\",\"name\":\"ann\",\"mail\":\"ann@example.com\",\"avatar\":\""
				+ URLEncoder.encode("http://pics.example/ann.png", "UTF-8") + "\",\"uhash\":\"h\",\"token\":\"t\"}";
		String answer = "{\"success\":\"true\",\"result\":\"" + URLEncoder.encode(user, "UTF-8") + "\"}";
		MyInfos me = MyInfos.parseJson(context, answer);
		assertEquals("4", me.getId());
		assertEquals("u4", me.getUiid());
		assertEquals("ann@example.com", me.getEmail());
		assertEquals("http://pics.example/ann.png", me.getAvatar());
		assertEquals("h", me.getUhash());
		// points is absent from the answer and reads as the string "0".
		assertEquals("0", me.getPoints());
		// A false success, or an answer that is not JSON, gives null instead of a user.
		assertNull(MyInfos.parseJson(context, "{\"success\":\"false\",\"result\":\"\"}"));
		assertNull(MyInfos.parseJson(context, "garbage"));

		assertFalse(MyInfos.isLogin(context));
		// pushMyInfos stores the answer so isLogin turns true, and logout clears it again.
		MyInfos.pushMyInfos(context, answer);
		assertTrue(MyInfos.isLogin(context));
		MyInfos.logout(context);
		assertFalse(MyInfos.isLogin(context));
	}

	@Test
	public void onlyASuccessThatSaysTrueCounts() {
		// Surrounding spaces and a boolean true are accepted as well as the string "true"; a
		// missing key, non-JSON text or null all read as failure.
		assertTrue(Result.parseJson(context, " {\"success\":\"true\"} "));
		assertTrue(Result.parseJson(context, "{\"success\":true}"));
		assertFalse(Result.parseJson(context, "{\"success\":\"false\"}"));
		assertFalse(Result.parseJson(context, "{}"));
		assertFalse(Result.parseJson(context, "<html>"));
		assertFalse(Result.parseJson(context, null));
	}

	@Test
	public void suggestedAppsAndVideosAreRead() {
		SuggestApp app = ManagerSuggestApp.parseJsonSuggesstApp("{\"result\":[{\"name\":\"A\",\"link\":\"http://a\","
				+ "\"discription\":\"D\",\"size\":\"1 MB\"}]}").get(0);
		assertEquals("A", app.getName());
		assertEquals("http://a", app.getLink());
		assertEquals("D", app.getDiscription());
		// A missing logo reads as an empty string, not null.
		assertEquals("", app.getLogo());

		ArrayList<Youtube> videos = ManagerYoutube.parseJsonYoutube("{\"feed\":{\"entry\":["
				+ "{\"title\":{\"$t\":\"Cats\"},\"media$group\":{\"yt$videoid\":{\"$t\":\"v1\"},"
				+ "\"yt$duration\":{\"seconds\":\"90\"},\"yt$uploaded\":{\"$t\":\"2014\"}}},"
				+ "{\"title\":\"not an object\",\"media$group\":{\"yt$videoid\":{\"$t\":\"v2\"}}}]}}");
		assertEquals(2, videos.size());
		assertEquals("Cats", videos.get(0).getTitle());
		assertEquals("v1", videos.get(0).getId());
		assertEquals(90, videos.get(0).getDuration());
		assertEquals("2014", videos.get(0).getDate_create());
		assertEquals("", videos.get(1).getTitle());
		assertEquals("v2", videos.get(1).getId());
	}
}
