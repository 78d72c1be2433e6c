/*
 * Holds the signed-in user's profile. The raw login JSON is kept in the default SharedPreferences
 * under "myinfo", and a MyInfos is rebuilt from that text on each read. Being logged in means the
 * stored text parses into a profile. logout clears that entry, the stored access token and expiry,
 * and the WebView cookies, so the next read finds no profile.
 */
package com.cyterex.funny.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import java.net.URLDecoder;

import org.json.JSONObject;

public class MyInfos {
	/**
	 * @return the uiid
	 */
	public String getUiid() {
		return uiid;
	}
	/**
	 * @param uiid the uiid to set
	 */
	public void setUiid(String uiid) {
		this.uiid = uiid;
	}
	/**
	 * Profile fields default to empty strings. parseJson never fills points and ported, so they
	 * keep "0" unless a setter changes them.
	 */
	private String id = "";
	private String uiid = "";
	private String lname = "";
	private String name = "";
	private String email = "";
	private String avatar = "";
	private String status = "";
	private String uhash = "";
	private String token = "";
	private String points = "0";
	private String ported = "0";
	/**
	 * Preference key under which the raw login JSON is saved.
	 */
	private final static String OBJECT_NAME = "myinfo";
	public String getId() {
		return id;
	}
	public String getLname() {
		return lname;
	}
	public String getPoints() {
		return points;
	}
	public String getPorted() {
		return ported;
	}
	public String getName() {
		return name;
	}
	public String getEmail() {
		return email;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getStatus() {
		return status;
	}
	
	public String getUhash() {
		return uhash;
	}
	public String getToken() {
		return token;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	public void setLname(String lname) {
		this.lname = lname;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setUhash(String uhash) {
		this.uhash = uhash;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	public void setPorted(String ported) {
		this.ported = ported;
	}
	@Override
	public String toString() {
		// uiid, points and ported are left out of this text.
		return "id: " + this.id + "-->lname:" + this.lname + "-->name:" + this.name + 
				"-->email:" + this.email + "-->avatar:" + this.avatar + "-->status:" + this.status
				+ "-->uhash:" + this.uhash + "-->token:" + this.token;
	}
	
	
	
	/**
	 * Stores the JSON text as-is, without checking it. Whether it is valid is only found out when
	 * getMyInfos parses it. commit writes synchronously before returning.
	 */
	public static void pushMyInfos(Context context,String json_myinfos) {
		final SharedPreferences appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		prefsEditor.putString(OBJECT_NAME, json_myinfos);
		prefsEditor.commit();
	}
	public static void logout(Context context) {
		final SharedPreferences appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		// A null value removes the key, so getMyInfos then falls back to its default and parseJson
		// returns null.
		prefsEditor.putString(OBJECT_NAME, null);
		prefsEditor.putString("access_token", null);
		prefsEditor.putLong("access_expires",0);
		prefsEditor.commit();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	
	
	/**
	 * Reads and parses the stored text on every call; nothing is cached between calls.
	 */
	public static MyInfos getMyInfos(Context conext) {
		final SharedPreferences appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(conext.getApplicationContext());
		String jsonString = appSharedPrefs.getString(OBJECT_NAME, "");
		return parseJson(conext,jsonString);
	}
	/**
	 * True only when the stored JSON parsed into a MyInfos, which needs a decodable "result"
	 * field.
	 */
	public static boolean isLogin(Context context) {
		MyInfos myinfors = MyInfos.getMyInfos(context);
		if (myinfors != null) {
			return true;
		} else {
			return false;
		}
	}

	
	
	@SuppressLint("NewApi")
	public static MyInfos parseJson(Context context,String str_Json) {
		
		
		
		if (str_Json.trim()=="") {
			return null;
		}
		MyInfos myInfos = null;
		
		try {
			str_Json = str_Json.trim();
			JSONObject jsonObj = new JSONObject(str_Json);
			// "result" holds URL-encoded JSON text, which is decoded first and then parsed as the
			// profile object.
			JSONObject obj = new JSONObject(URLDecoder.decode(jsonObj.getString("result")));
			myInfos = new MyInfos();
			myInfos.setId((obj.has("id")) ? obj.getString("id").trim(): "");
			// The profile's "iid" field fills uiid, and "mail" fills email.
			myInfos.setUiid((obj.has("iid")) ? obj.getString("iid").trim() : "");
			myInfos.setLname((obj.has("lname")) ? obj.getString("lname").trim() : "");
			myInfos.setName((obj.has("name")) ? obj.getString("name").trim() : "");
			myInfos.setEmail((obj.has("mail")) ? obj.getString("mail").trim() : "");
			// The avatar value is URL-decoded again after the outer decode of "result".
			myInfos.setAvatar((obj.has("avatar")) ? URLDecoder.decode(obj.getString("avatar").trim()) : "");
			myInfos.setStatus((obj.has("status")) ? obj.getString("status").trim() : "");
			myInfos.setUhash((obj.has("uhash")) ? obj.getString("uhash").trim() : "");
			myInfos.setToken((obj.has("token")) ? obj.getString("token").trim() : "");	
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing "result" field, yields null, which isLogin reads as
			// logged out.
			myInfos = null;
		}
		return myInfos;
	}
}
