/*
 * Turns a JSON reply of the form {"result": [ {...}, ... ]} into SuggestApp objects, copying six
 * string fields and using the empty string for any field that is absent.
 */
package com.cyterex.funny.lib;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerSuggestApp {


	public static ArrayList<SuggestApp> parseJsonSuggesstApp(String strJson) {
		ArrayList<SuggestApp> list = new ArrayList<SuggestApp>();
		// Any parse error ends the work silently, so the list keeps the apps parsed before the
		// failure; a null input gives an empty list.
		try {
			strJson = strJson.trim();
			JSONObject obj = new JSONObject(strJson);
			JSONArray jsonArr = obj.getJSONArray("result");
			for (int i = 0; i < jsonArr.length(); i++) {
				obj = new JSONObject(jsonArr.get(i).toString());
				SuggestApp app = new SuggestApp();
				app.setDiscription(obj.has("discription") ? obj.getString("discription") : "");
				app.setLink(obj.has("link") ? obj.getString("link") : "");
				app.setLogo(obj.has("logo") ? obj.getString("logo") : "");
				app.setName(obj.has("name") ? obj.getString("name") : "");
				app.setProvider(obj.has("provider") ? obj.getString("provider") : "");
				app.setSize(obj.has("size") ? obj.getString("size") : "");
				list.add(app);
			}
		} catch (Exception e) {
		}

		return list;
	}
}
