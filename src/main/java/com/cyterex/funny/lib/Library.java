/*
 * Static helpers shared by the app's screens: typed reads and writes of settings, alert and share
 * dialogs, ad loading, image scaling and saving, locale switching, and building story links. The
 * settings methods key values either by a Settings constant's name or by a raw string, so a value
 * written one way is read back the other way only if the string equals the constant's name. Link
 * building feeds sharing: node_link turns a story's type into a path segment through type_slug,
 * and both the system share sheet and the Facebook feed dialog post that link. Many helpers cast
 * the given Context to Activity or FragmentActivity, so they need an activity context.
 */
package com.cyterex.funny.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cyterex.funny.activity.R;
import com.cyterex.funny.fragment.LoginFragment;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

import uk.co.senab.photoview.PhotoView;

/**
 * Static helpers used across the app. Every settings read and write goes through the one
 * preferences file named PREF_FILE_NAME, opened in private mode.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class Library {


	/**
	 * Name of the SharedPreferences file that every get and put helper below opens; renaming it
	 * leaves values saved earlier behind in the old file.
	 */
	public static final String PREF_FILE_NAME = "Prefthaifun";

	public enum UNIT {
		DP, PX
	};

	/**
	 * Setting keys whose name() string is the stored key, so renaming a constant makes values
	 * saved under the old name unreachable.
	 */
	public enum Settings {
		IMG_VIEW_HD, VISIBLE_SEX_CONTENT, TIME_NOTIFICATION, TYPE_VIEW_STORY, MAX_ZOOM_IMG, LANGUAGE
	};

	/**
	 * Returns the empty string when the key has never been written.
	 */
	public static String getStringSetting(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}

	/**
	 * Looks the value up under key.name(); deaultValue is returned only when nothing is stored
	 * under that name.
	 */
	public static int getIntSetting(Context context, Settings key, int deaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key.name(), deaultValue);
	}

	/**
	 * Reads GL_MAX_TEXTURE_SIZE into the array's first slot; it asks the OpenGL ES 2.0 context
	 * current on the calling thread, so it should be called where such a context is current.
	 */
	public static int getMaxGL() {
		int[] maxTextureSize = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		return maxTextureSize[0];
	}

	public static void getAllAccountDevices(Context context) {
		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();

		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String name = account.name;
			}
		}
	}

	/**
	 * Missing keys read as false.
	 */
	public static boolean getBoolSetting(Context context, Settings key) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(key.name(), false);
	}

	/**
	 * Same lookup as the two-argument form, but with a fallback chosen by the caller.
	 */
	public static boolean getBoolSetting(Context context, Settings key, boolean Default) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(key.name(), Default);
	}

	public static float getFloatSetting(Context context, Settings key, float valueDefault) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		return pref.getFloat(key.name(), valueDefault);
	}

	/**
	 * Unlike the Settings-keyed getters, this takes a raw string key.
	 */
	public static long getLongSetting(Context context, String key, long valueDefault) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		return pref.getLong(key, valueDefault);
	}

	/**
	 * Raw-string counterpart of getIntSetting: getIntShare(ctx, "MAX_ZOOM_IMG", d) and
	 * getIntSetting(ctx, Settings.MAX_ZOOM_IMG, d) read the same entry.
	 */
	public static int getIntShare(Context context, String key, int deaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, deaultValue);
	}

	/**
	 * commit() writes synchronously and reports whether the write reached storage, and that is the
	 * method's result; the int and boolean overloads below work the same way.
	 */
	public static boolean putSettingShare(Context context, Settings key, float value) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor variableLogin = prefs.edit();
		variableLogin.putFloat(key.name(), value);
		return variableLogin.commit();
	}

	public static boolean putSettingShare(Context context, Settings key, int value) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor variableLogin = prefs.edit();
		variableLogin.putInt(key.name(), value);
		return variableLogin.commit();
	}

	public static boolean putSettingShare(Context context, Settings key, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor variableLogin = prefs.edit();
		variableLogin.putBoolean(key.name(), value);
		return variableLogin.commit();
	}

	/**
	 * Unlike getStringSetting, this asks for null as the default and maps it to the empty string,
	 * which gives the same result for a missing key.
	 */
	public static String getKeyPerfs(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		String temp = settings.getString(key, null);
		if (temp == null)
			return "";
		return temp;
	}

	/**
	 * Returns the platform's Settings.Secure.ANDROID_ID for this device; the fully qualified name
	 * is needed because the nested enum Settings shadows android.provider.Settings.
	 */
	public static String getDevicesID(Context context) {
		return android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	/**
	 * String-keyed writer; the int and long overloads that follow store under the same raw key and
	 * also return commit()'s result.
	 */
	public static boolean putVariableShare(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor variableLogin = prefs.edit();
		variableLogin.putString(key, value);
		return variableLogin.commit();
	}

	
	public static boolean putVariableShare(Context context, String key, int value) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor variableLogin = prefs.edit();
		variableLogin.putInt(key, value);
		return variableLogin.commit();
	}

	public static boolean putVariableShare(Context context, String key, long value) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor variableLogin = prefs.edit();
		variableLogin.putLong(key, value);
		return variableLogin.commit();
	}

	/**
	 * Shows a network error alert whose first button finishes the host activity and whose second
	 * opens the Wi-Fi settings screen; both handlers cast context to Activity, so an activity must
	 * be passed.
	 */
	public static void showDialogNetworkErr(final Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(context.getString(R.string.app_name));
		alertDialog.setMessage(context.getString(R.string.network_error));
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				((Activity) context).finish();
				dialog.dismiss();
			}
		});
		alertDialog.setButton2(context.getString(R.string.settings), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				((Activity) context).startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * Asks a yes or no question. Only the yes button changes state, writing the stored
	 * VISIBLE_SEX_CONTENT flag and setting the in-memory Constants.SETTING_SEX_VIEW flag, while no
	 * only closes the dialog.
	 */
	public static void showDialogViewSex(final Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(context.getString(R.string.app_name));
		alertDialog.setMessage(context.getString(R.string.sex_view));
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setButton2(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				putSettingShare(context, Settings.VISIBLE_SEX_CONTENT, false);
				Constants.SETTING_SEX_VIEW = true;
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * Rejects strings shorter than three characters before trying the regex; a null email throws
	 * NullPointerException at length().
	 */
	public static boolean emailRegex(String email) {
		if (email.length() < 3)
			return false;
		String emailreg = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
		return email.matches(emailreg);
	}

	/**
	 * Broadcasts a media-scanner request for the file at the given path, wrapped as a file Uri, so
	 * the file shows up in the system gallery.
	 */
	public static void galleryAddPic(Context context, String mCurrentPhotoPath) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(mCurrentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
	}

	// Returns 20% of the currently available memory.
	public static long getAvailableCacheMemorySize(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(outInfo);
		// availMem is in bytes, so about 500,000,000 bytes free gives about 100,000,000.
		return (long) (outInfo.availMem * 0.2f);
	}


	/**
	 * Replaces the PhotoView's bitmap with a copy sized to NewW by NewH, then sizes the view to
	 * that bitmap and centres it through RelativeLayout params. The drawable must be a
	 * BitmapDrawable or the cast throws; a view with no drawable is left unchanged.
	 */
	public static void scaleImage(PhotoView view, Context context, int NewW, int NewH) {
		// Get the view's drawable and its bitmap
		Drawable drawing = view.getDrawable();
		if (drawing == null) {
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();
		// Get current dimensions
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Matrix matrix = new Matrix();

		Bitmap result = null;
		// Above 3379 the method crops the top of the source instead of scaling: its full width and
		// at most 3379 px of its height. For example, a 500x4000 source gives its top 500x3379 and
		// a 500x300 source stays whole.
		if (NewH > 3379) {
			result = Bitmap.createBitmap(bitmap, 0, 0, width, Math.min(height, 3379));
		} else {
			// Width and height scale independently, so the aspect ratio is not kept: a 200x100
			// bitmap asked for 400x400 becomes 400x400, with scales of 2 and 4.
			float scaleHeight = (float) NewH / height;
			float scaleW = (float) NewW / width;
			matrix.postScale(scaleW, scaleHeight);
			result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);

		}
		// The view's layout size comes from the bitmap actually produced, which in the crop branch
		// can differ from NewW and NewH.
		width = result.getWidth();
		height = result.getHeight();
		drawing = new BitmapDrawable(result);
		// Set new image to the view
		view.setImageDrawable(drawing);

		// The MATCH_PARENT values are replaced right away by the explicit width and height; only
		// the CENTER_IN_PARENT rule is kept from this setup.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);

	}

	/**
	 * Converts dp to pixels with the display density and rounds to the nearest pixel: 10 dp at
	 * density 1.5 gives 15 px.
	 */
	@SuppressWarnings("unused")
	private int dpToPx(int dp, Context context) {
		float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
		return Math.round((float) dp * density);
	}

	/**
	 * Builds a smart-banner AdView, starts its load and returns it before the ad arrives; the
	 * caller must add the view to a layout for the ad to appear.
	 */
	public static View admob(Activity activity) {
		AdView mAdView = new AdView(activity.getBaseContext());
		mAdView.setAdUnitId("YOUR_AD_UNIT_ID");
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.loadAd(new AdRequest.Builder().build());
		return mAdView;
	}

	/**
	 * Starts loading a full-screen ad and shows it from the listener once it loads, so the ad
	 * appears whenever loading finishes rather than at a point the caller picks.
	 */
	public static void Admob_InterstitialAd(Activity activity) {
		final InterstitialAd interstitialAd = new InterstitialAd(activity.getBaseContext());
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		interstitialAd.loadAd(new AdRequest.Builder().build());
		interstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
		});
	}

	/**
	 * Builds a story's public page address from its type slug and id: type 2 with id 57 gives the
	 * base address followed by pics/57.html.
	 */
	public static String node_link(ViewStory row) {
		String link = type_slug(row.getType()) + "/" + row.getIid() + ".html";
		return "http://jokes-portal.example/" + link;
	}

	/**
	 * Maps a node type to its path segment by array index: 1 jokes, 2 pics, 3 videos, 4 quiz. Type
	 * 0 gives an empty segment, and any value below 0 or above 4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String type_slug(int node_type) {
		String[] config = { "", "jokes", "pics", "videos", "quiz" };
		return config[node_type];
	}

	/**
	 * Sets the JVM default locale and pushes a configuration holding that locale into the
	 * application resources, so later resource lookups use the new language; views already
	 * inflated keep their text until they are recreated.
	 */
	@SuppressWarnings("deprecation")
	public static void changeLanguage(Context context, String lang) {
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getApplicationContext().getResources().updateConfiguration(config, null);

	}

	/**
	 * Shows a custom dialog with two choices: the more button opens the system share sheet, and
	 * the Facebook button opens the Facebook feed dialog prefilled with the story link as both
	 * name and link. Each button dismisses the dialog.
	 */
	public static void showDialogShareFacebook(final Context context, final ViewStory story) {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_facebook);

		ImageView img_more = (ImageView) dialog.findViewById(R.id.img_more);
		ImageView img_share = (ImageView) dialog.findViewById(R.id.img_facebook);

		img_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startShareActivity(context, story);
				dialog.dismiss();

			}
		});
		img_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				final String linkShare = node_link(story);
				Bundle bundle = new Bundle();
				bundle.putString("name", linkShare);
				bundle.putString("link", linkShare);
				Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
				facebook.dialog(context, "feed", bundle, new Facebook.DialogListener() {

					@Override
					public void onFacebookError(FacebookError e) {

					}

					@Override
					public void onError(DialogError e) {
					}

					@Override
					public void onComplete(Bundle values) {

					}

					@Override
					public void onCancel() {
					}

				});

			}
		});
		dialog.show();

	}

	/**
	 * Picks the share path by whether the Facebook app package is installed: if getApplicationInfo
	 * finds it, the system share sheet is used; if it throws NameNotFoundException, the custom
	 * dialog with the Facebook feed option is shown instead.
	 */
	public static void checkFacebookExits(Context context, ViewStory story) {
		PackageManager manager = context.getPackageManager();
		try {
			manager.getApplicationInfo("com.facebook.katana", 0);
			startShareActivity(context, story);
		} catch (PackageManager.NameNotFoundException e) {
			showDialogShareFacebook(context, story);
		}

	}

	/**
	 * Sends the story title as subject and its page link as text through a chooser. Any exception,
	 * including a ClassCastException when context is not an Activity, is swallowed, so a failed
	 * share shows nothing.
	 */
	public static void startShareActivity(Context context, ViewStory story) {
		try {

			final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, story.getTitle());
			String contain = node_link(story);

			sharingIntent.putExtra(Intent.EXTRA_TEXT, contain);
			((Activity) context).startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share_with)));
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the gallery picker; the choice comes back to the activity's onActivityResult under
	 * request code 2390, which the handler must match.
	 */
	public static void choosePhoto(Context context) {
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((Activity) context).startActivityForResult(galleryIntent, 2390);
	}

	/**
	 * Starts the camera app; its result comes back to the activity's onActivityResult under
	 * request code 2860.
	 */
	public static void takePhoto(Context context, String mCurrentPhotoPath) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		File file = new File(mCurrentPhotoPath);
		Uri outputFileUri = Uri.fromFile(file);
		((Activity) context).startActivityForResult(intent, 2860);
	}

	/**
	 * Resolves a Uri to a file-system path: content Uris are looked up through the MediaStore DATA
	 * column, file Uris return their path directly, and any other scheme, an empty cursor or a
	 * failed query gives null.
	 */
	public static String getPath(final Context context, final Uri uri) throws URISyntaxException {
		// MediaStore (and general)
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = null;

			try {
				// query can return null; the NullPointerException that follows is caught below,
				// and the method falls through to return null.
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			} catch (Exception e) {
			} finally {
				// The finally block closes the cursor on every path, including the early return of
				// a found path.
				if (cursor != null)
					cursor.close();
			}
		}
		// File
		else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}

		return null;
	}


	  
	/**
	 * Shows the login screen in R.id.content_frame only when MyInfos reports no login, and needs a
	 * FragmentActivity context. A fragment already found under the LoginFragment tag is reused,
	 * otherwise a new one is added, and the transaction goes on the back stack so Back removes it.
	 */
	public static void ShowLoginFragment(Context context) {

		if (!MyInfos.isLogin(context)) {
			FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
			LoginFragment loginFragment = (LoginFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("LoginFragment");
			if (loginFragment == null) {
				loginFragment = new LoginFragment();
				ft.add(R.id.content_frame, loginFragment, "LoginFragment");

			} else {
				ft.replace(R.id.content_frame, loginFragment, "LoginFragment");
			}
			ft.addToBackStack(null);
			ft.show(loginFragment);
			ft.commit();
		}

	}

	/**
	 * Scales bm by one factor on both axes and recycles the source when a new bitmap was made, so
	 * callers must not use bm afterwards. On OutOfMemoryError it returns null, and bm may then
	 * still be alive.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, ImageView view, ImageSize targetSize) {
		Bitmap resizedBitmap = null;

		try {
			ImageSize srcSize = new ImageSize(bm.getWidth(), bm.getHeight());
			Matrix matrix = new Matrix();
			int scale = (int) ImageSizeUtils.computeImageScale(srcSize, targetSize, ViewScaleType.fromImageView(view), true);
			float scaleW;
			// For targets taller than 3379 px the factor fits the source height to exactly 3379: a
			// 1000x6000 source gets 3379/6000, about 0.563, and becomes about 563x3379.
			if (targetSize.getHeight() > 3379) {
				scaleW = 3379f / (float) bm.getHeight();
			} else {
				// computeImageScale's own factor, which need not be a whole number.
				scaleW = ImageSizeUtils.computeImageScale(srcSize, targetSize, ViewScaleType.CROP, true);
			}

			matrix.postScale(scaleW, scaleW);

			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

			// createBitmap can hand back the source itself when nothing changes; recycling it then
			// would destroy the result, hence the identity check.
			if (bm != resizedBitmap) {
				bm.recycle();
			}

		} catch (OutOfMemoryError e) {

		}
		return resizedBitmap;

	}

	/**
	 * Draws text in white at size 15 near the top of a screen-sized bitmap over the bg_grid_gray
	 * drawable, saves it as a PNG named fun_ plus the current milliseconds in
	 * Constants.FOLDER_GALLERY, and returns that path. The path is returned even when writing
	 * fails, since the IOException is only printed.
	 */
	public static String printView(Context context, String text) {

		String filename = "fun_" + System.currentTimeMillis() + ".png";
		File funDirectory = new File(Constants.FOLDER_GALLERY);
		if (!funDirectory.exists()) {
			funDirectory.mkdirs();
		}

		File file = new File(funDirectory, filename);
		String imgPath = file.getPath();
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_grid_gray);
		Bitmap dest = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas cs = new Canvas(dest);
		Paint tPaint = new Paint();
		tPaint.setTextSize(15);
		tPaint.setColor(Color.WHITE);
		tPaint.setStyle(Paint.Style.FILL);

		cs.drawBitmap(src, 0f, 0f, null);
		// The measured width of the string yY, plus 15, sets the y position of the text baseline.
		float height = tPaint.measureText("yY");
		float width = tPaint.measureText(text);
		// The text is centred on the background bitmap's width, not the screen's: on a 720 px wide
		// background, a 200 px wide string starts at x = 260.
		float x_coord = (src.getWidth() - width) / 2;
		cs.drawText(text, x_coord, height + 15f, tPaint);
		try {
			FileOutputStream out = new FileOutputStream(file);
			dest.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return imgPath;

	}

	public static void printKeyHas(Context context) {
		try {
			PackageInfo info = context.getApplicationContext().getPackageManager()
					.getPackageInfo("com.cyterex.funny.activity", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());

				@SuppressWarnings("unused")
				String sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);

			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
	}

}
