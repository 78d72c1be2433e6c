package com.cyterex.funny.lib;

import android.os.Environment;

/**
 * Values shared across the app. The SETTING_ fields mirror the stored settings and are read back
 * from them when the application starts.
 */
public class Constants {
	public static String FOLDER_APP = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Funny/";
	// Used as a prefix of file names, so it ends with "/".
	public static String FOLDER_THUMB = FOLDER_APP + "thumb/";
	public static String FOLDER_GALLERY = FOLDER_APP + "gallery/";
	public static String DEV_ID = "";
	public static String SESSION = "";
	public static boolean IS_LOADMORE = true;
	// 0 list, 1 pager
	public static int SETTING_VIEW_TYPE = 0;
	public static boolean SETTING_VIEW_HD = false;
	// true when adult stories may be shown
	public static boolean SETTING_SEX_VIEW = false;
	// hours between checks for new stories, 0 off
	public static int SETTING_TIME_NOTIFICATION = 2;
	public static float SETTING_ZOOM_MAX = 10f;
	// 0 Thai, 1 English
	public static int SETTING_LANGUAGE = 0;
}
