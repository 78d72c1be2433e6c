/*
 * Reports whether a JSON response succeeded: true when the text of its "success" field contains
 * "true". A missing field or malformed JSON gives false.
 */
package com.cyterex.funny.lib;

import android.annotation.SuppressLint;
import android.content.Context;

import org.json.JSONObject;

public class Result {
	@SuppressLint("NewApi")
	public static boolean parseJson(Context context,String str_Json) {
		boolean return_Boolean = false;
		try {
			str_Json = str_Json.trim();
			JSONObject jsonObj = new JSONObject(str_Json);
			String result = (jsonObj.has("success")) ? jsonObj.getString("success").trim() : "";
			return_Boolean = result.contains("true");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return return_Boolean;
	}
}
