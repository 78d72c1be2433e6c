/*
 * Prepares process-wide state before any activity runs. onCreate picks the folder for saved
 * pictures, makes sure the app, thumbnail and gallery folders exist, sets up the shared Universal
 * Image Loader, then copies the device id, session id and user settings into static fields of
 * Constants that other screens read. It applies the chosen language to the resources and starts
 * ServicesRequest when it is not already running. onConfigurationChanged reapplies the same
 * language whenever the system configuration changes.
 */
package com.cyterex.funny.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;

import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.Library;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Locale;

public class ApplicationLoadDefault extends Application {
	private Context context = this;
	@SuppressWarnings("deprecation")
	private void getDirectPicture() {
		// Find the folder for saved pictures
		File dir = new File(Constants.FOLDER_APP);
		// From API 8 on the public Pictures folder is used outright; the DCIM search runs only on
		// older versions and only when FOLDER_APP does not exist, otherwise FOLDER_APP itself is
		// kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		} else if (!dir.exists()) {
			dir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			if (dir.exists()) {
				// Camera subfolders are tried in order, 100MEDIA then 100ANDRO, and Camera is
				// created as the fallback.
				File subDir = new File(dir, "100MEDIA/");
				if (subDir.exists()) {
					dir = subDir;
				} else {
					subDir = new File(dir, "100ANDRO/");
					if (subDir.exists()) {
						dir = subDir;
					} else {
						subDir = new File(dir, "Camera/");
						if (!subDir.exists()) {
							subDir.mkdirs();
						}
						dir = subDir;
					}
				}
			} else {
				dir = new File(dir, "Camera/");
				dir.mkdirs();
			}
		}
		// Stored as a static path so onCreate and other screens share the same folder.
		Constants.FOLDER_GALLERY = dir.getAbsolutePath();
	}

	@Override
	public void onCreate() {
		// Has to come before the folder checks, because it is what sets FOLDER_GALLERY.
		getDirectPicture();

		File file_app = new File(Constants.FOLDER_APP);
		if (!file_app.exists()) {
			file_app.mkdirs();
		}
		File file_thumb = new File(Constants.FOLDER_THUMB);
		if (!file_thumb.exists()) {
			file_thumb.mkdirs();
		}
		File file_gallery = new File(Constants.FOLDER_GALLERY);
		if (!file_gallery.exists()) {
			file_gallery.mkdirs();
		}
		File cacheDir = StorageUtils.getCacheDirectory(context);
		Library.getAvailableCacheMemorySize(context);

		
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
		.cacheOnDisc(true).build();		
		
		// Three download threads at slightly below normal priority serve requests in queue order,
		// only one decoded size per image is kept in memory, and disc files are named by hash
		// code.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY - 1)
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new WeakMemoryCache())	
		.memoryCacheSizePercentage(13)
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheSize(100 * 1024 * 1024)
		.discCacheFileCount(100)
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.imageDownloader(new BaseImageDownloader(context))
		.defaultDisplayImageOptions(options)
		.build();
		// The loader must be initialised once before any ImageLoader.getInstance() use, such as in
		// ActivityViewPhoto.
		ImageLoader.getInstance().init(config);

		Constants.DEV_ID = Library.getDevicesID(context);

		// Each setting falls back to the value Constants already holds when nothing is stored.
		Constants.SETTING_VIEW_TYPE  = Library.getIntSetting(context,Library.Settings.TYPE_VIEW_STORY, Constants.SETTING_VIEW_TYPE);
		Constants.SETTING_VIEW_HD  = Library.getBoolSetting(context, Library.Settings.IMG_VIEW_HD);
		// SETTING_SEX_VIEW holds the inverse of the stored VISIBLE_SEX_CONTENT flag, whose default
		// is true, so it starts out false.
		Constants.SETTING_SEX_VIEW = !Library.getBoolSetting(context, Library.Settings.VISIBLE_SEX_CONTENT, true);
		Constants.SETTING_TIME_NOTIFICATION = Library.getIntSetting(context, Library.Settings.TIME_NOTIFICATION, Constants.SETTING_TIME_NOTIFICATION);
		Constants.SETTING_ZOOM_MAX = Library.getFloatSetting(context, Library.Settings.MAX_ZOOM_IMG, Constants.SETTING_ZOOM_MAX);
		Constants.SETTING_LANGUAGE = Library.getIntSetting(context, Library.Settings.LANGUAGE, Constants.SETTING_LANGUAGE);
		Constants.SESSION = Library.getStringSetting(context, "PHPSESSID");
		// The new-story counter is reset on every process start; ServicesRequest adds to it.
		Library.putVariableShare(context, "total_new", 0);

		// Set language:
		Configuration newConfig = new Configuration();
		// Language 1 selects English; any other value selects Thai.
		switch (Constants.SETTING_LANGUAGE) {
		case 1:
			newConfig.locale = Locale.ENGLISH;
			break;
		default:
			newConfig.locale = new Locale("th");
			break;
		}
		// the host falls back to the default locale when a blank Configuration is applied
		Locale.setDefault(newConfig.locale);
		context.getResources().updateConfiguration(newConfig, getBaseContext()
				.getResources().getDisplayMetrics());
		runService();
		super.onCreate();
	}
	private void runService(){
		// Start the background service that checks for new stories:
		boolean isRunning = false;     
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);     
		// Scans the running services for ServicesRequest's class name so a second copy isn't
		// started.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))     {
			if (ServicesRequest.class.getName().equals(service.service.getClassName()))
			{
				isRunning = true;
				break;
			}
		}
		
		if (!isRunning) {
			Intent myIntent = new Intent(context, ServicesRequest.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(myIntent);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The system passes its own locale in newConfig; overriding it keeps the app in the chosen
		// language after rotation or other changes.
		switch (Constants.SETTING_LANGUAGE) {
		case 1:
			newConfig.locale = Locale.ENGLISH;
			break;
		default:
			newConfig.locale = new Locale("th");
			break;
		}
		getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext()
				.getResources().getDisplayMetrics());
	}
}
