/*
 * Parses a video-feed JSON response, whose entries sit under "feed" then "entry", into a list of
 * Youtube objects carrying title, upload date, duration in seconds and video id. A missing or
 * near-empty feed or entry array yields an empty list, and any other top-level error returns
 * whatever entries were already added.
 */
package com.cyterex.funny.lib;

import android.annotation.SuppressLint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerYoutube {
	@SuppressLint("NewApi")
	public static ArrayList<Youtube> parseJsonYoutube(String str_Json) {
		ArrayList<Youtube> list_Youtubes = new ArrayList<Youtube>();
		try {
			JSONObject jsonObj = new JSONObject(str_Json);
			// getString gives the value's JSON text, so a length of two or less treats "{}" or
			// "[]" as no feed.
			if(!jsonObj.has("feed")||jsonObj.getString("feed").trim().length()<=2)
				return list_Youtubes;
			JSONObject jsonObj2 = jsonObj.getJSONObject("feed");
			if(!jsonObj2.has("entry"))
				return list_Youtubes;
			if(jsonObj2.getString("entry").trim().length()<=2)
				return list_Youtubes;
			JSONArray jsonArr = jsonObj2.getJSONArray("entry");
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject obj = new JSONObject(jsonArr.get(i).toString());
				Youtube youtube = new Youtube();
				// The title has its own try block, so a malformed title leaves the default while
				// the media fields are still read.
				if (obj.has("title")) {
					try {
						JSONObject objTitle = obj.getJSONObject("title");
						youtube.setTitle(objTitle.has("$t") ? objTitle.getString("$t"): "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// One try covers all three media fields, so a failure on the duration also skips
				// the video id read after it.
				if (obj.has("media$group")) {
					try {
						JSONObject objyt = obj.getJSONObject("media$group");
						if (objyt.has("yt$uploaded")) {
							JSONObject objID = objyt.getJSONObject("yt$uploaded");
							youtube.setDate_create(objID.has("$t") ? objID.getString("$t") : "");
						}
						if (objyt.has("yt$duration")) {
							JSONObject objID = objyt.getJSONObject("yt$duration");
							youtube.setDuration(objID.has("seconds") ? objID.getInt("seconds") : 0);
						}
						if (objyt.has("yt$videoid")) {
							JSONObject objID = objyt.getJSONObject("yt$videoid");
							youtube.setId(objID.has("$t") ? objID.getString("$t") : "");
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Every entry is added, even when none of its fields could be read.
				list_Youtubes.add(youtube);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list_Youtubes;
	}

}
