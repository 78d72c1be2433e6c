package com.cyterex.funny.lib;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A picture the site stored from story/upload-image, named by its id and extension.
 */
public class ImageUpload {
	private String imgID = "";
	private String imgExt = "";

	public String getImgID() {
		return imgID;
	}
	public String getImgExt() {
		return imgExt;
	}

	/**
	 * Reads {"result":[{"id":..,"ext":..}, ...]}. Never returns null: bad input gives the pictures
	 * parsed so far.
	 */
	public static ArrayList<ImageUpload> parseJson(Context context, String strJson) {
		ArrayList<ImageUpload> list = new ArrayList<ImageUpload>();
		try {
			JSONArray jsonArr = new JSONObject(strJson.trim()).getJSONArray("result");
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject obj = jsonArr.getJSONObject(i);
				ImageUpload img = new ImageUpload();
				img.imgID = obj.optString("id");
				img.imgExt = obj.optString("ext");
				list.add(img);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
