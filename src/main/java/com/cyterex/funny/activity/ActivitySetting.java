/*
 * Settings screen that lets the user toggle HD images and content hiding and pick a notification
 * interval, a view type, a maximum zoom and a language. Most changes are written both to stored
 * preferences through Library.putSettingShare and to static Constants fields, so other screens see
 * them without reloading. The view type is the exception: it is held in type_view and saved only
 * in finish(), which returns an "update" extra saying whether it changed. After a language change,
 * a restart dialog can relaunch ActivityMain with the new locale.
 */
package com.cyterex.funny.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.Library;
import com.cyterex.funny.lib.Library.Settings;

import java.util.Locale;

public class ActivitySetting extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * The pending view type. It starts from Constants.SETTING_VIEW_TYPE and is written back only
	 * in finish().
	 */
	private int type_view;
	private Context context = this;
	private ImageView img_header;
	private TextView tv_view_hd, tv_images_new, tv_view_type, tv_zoom,
			tv_language, tv_hide_content, tv_subtitle_lang,
			tv_subtitle_type_view;
	private CheckBox cb_view_hd, cb_hide_content;

	String[] view_type_radio, arr_time_update_radio, arr_scale_img,
			arr_language;

	@Override
	public void onResume() {
		super.onResume();
		cb_hide_content.setChecked(!Constants.SETTING_SEX_VIEW);
		cb_view_hd.setChecked(Constants.SETTING_VIEW_HD);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		type_view = Constants.SETTING_VIEW_TYPE;

		img_header = (ImageView) findViewById(R.id.img_header);
		tv_view_hd = (TextView) findViewById(R.id.tv_view_hd);
		tv_hide_content = (TextView) findViewById(R.id.tv_hide_content);
		tv_images_new = (TextView) findViewById(R.id.tv_images_new);
		tv_view_type = (TextView) findViewById(R.id.tv_view_type);
		tv_zoom = (TextView) findViewById(R.id.tv_max_zoom);
		tv_language = (TextView) findViewById(R.id.tv_language);

		cb_view_hd = (CheckBox) findViewById(R.id.cb_view_hd);
		cb_hide_content = (CheckBox) findViewById(R.id.cb_hide_content);

		tv_subtitle_lang = (TextView) findViewById(R.id.tv_subtitle_lang);
		tv_subtitle_type_view = (TextView) findViewById(R.id.tv_subtitle_type_view);

		img_header.setOnClickListener(this);
		tv_images_new.setOnClickListener(this);
		tv_view_type.setOnClickListener(this);
		cb_view_hd.setOnClickListener(this);
		tv_zoom.setOnClickListener(this);
		tv_view_hd.setOnClickListener(this);
		tv_language.setOnClickListener(this);
		tv_hide_content.setOnClickListener(this);

		// When nothing is stored, HD viewing defaults to off and content visibility defaults to
		// on.
		boolean check_hd = Library.getBoolSetting(context,
				Settings.IMG_VIEW_HD, false);
		cb_view_hd.setChecked(check_hd);

		boolean check_sex = Library.getBoolSetting(context,
				Settings.VISIBLE_SEX_CONTENT, true);
		cb_hide_content.setChecked(check_sex);
		// Keeps Constants.SETTING_SEX_VIEW as the inverse of the stored visibility setting.
		Constants.SETTING_SEX_VIEW = !check_sex;

		view_type_radio = context.getResources().getStringArray(
				R.array.arr_view_type);
		arr_time_update_radio = context.getResources().getStringArray(
				R.array.arr_time_update);
		arr_scale_img = context.getResources()
				.getStringArray(R.array.arr_scale);
		arr_language = context.getResources().getStringArray(
				R.array.arr_language);

		// language
		tv_subtitle_lang.setText(arr_language[Constants.SETTING_LANGUAGE]);

		// type view
		tv_subtitle_type_view.setText(view_type_radio[Constants.SETTING_VIEW_TYPE]);
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		if (type_view != Constants.SETTING_VIEW_TYPE) {
			Configuration config = new Configuration();
			context.getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());

			Library.putSettingShare(context, Settings.TYPE_VIEW_STORY,
					type_view);
			Constants.SETTING_VIEW_TYPE = type_view;
			intent.putExtra("update", true);
		} else {
			intent.putExtra("update", false);
		}
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	public void onCheckboxClicked(View view) {
		// Reads the state the checkbox already has after the click, so the value saved is the new
		// one.
		boolean checked = ((CheckBox) view).isChecked();

		switch (view.getId()) {
		case R.id.cb_view_hd:
			Library.putSettingShare(context, Settings.IMG_VIEW_HD, checked);
			Constants.SETTING_VIEW_HD = checked;
			break;

		case R.id.cb_hide_content:
			Library.putSettingShare(context, Settings.VISIBLE_SEX_CONTENT,
					checked);
			Constants.SETTING_SEX_VIEW = !checked;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == img_header) {
			finish();
		} else if (v == cb_view_hd) {
			onCheckboxClicked(v);
		} else if (v == tv_view_hd) {
			// Tapping the label flips the checkbox and saves the new value, the same effect as
			// tapping the box itself.
			boolean check = cb_view_hd.isChecked();
			cb_view_hd.setChecked(!check);
			Library.putSettingShare(context, Settings.IMG_VIEW_HD, !check);
			Constants.SETTING_VIEW_HD = !check;
		} else if (v == tv_hide_content) {
			boolean check = cb_hide_content.isChecked();
			cb_hide_content.setChecked(!check);
			Library.putSettingShare(context, Settings.VISIBLE_SEX_CONTENT, !check);
			// Storing the old checked state here keeps SETTING_SEX_VIEW the inverse of the box's
			// new state.
			Constants.SETTING_SEX_VIEW = check;
		} else if (tv_images_new == v) {
			int itemchoice = 0;
			// Converts the interval in hours to a list index. 24 maps to index 7 and other values
			// to hours/2, so 6 hours preselects index 3.
			if (Constants.SETTING_TIME_NOTIFICATION == 24) {
				itemchoice = 7;
			} else {
				itemchoice = Constants.SETTING_TIME_NOTIFICATION / 2;
			}
			AlertDialog.Builder timeupdatedialog = new AlertDialog.Builder(
					context)
					.setTitle(context.getString(R.string.choose_time_update))
					.setSingleChoiceItems(arr_time_update_radio, itemchoice,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Maps the index back to hours: index 3 gives 6 hours and
									// index 7 gives 24. The result is saved to preferences right
									// away.
									Constants.SETTING_TIME_NOTIFICATION = (which * 2);
									if (which == 0) {
										Constants.SETTING_TIME_NOTIFICATION = 0;
									}
									if (which == 7) {
										Constants.SETTING_TIME_NOTIFICATION = 24;
									}
									Library.putSettingShare(context,
											Settings.TIME_NOTIFICATION, Constants.SETTING_TIME_NOTIFICATION);
									dialog.dismiss();
								}

							});
			Dialog dialog = timeupdatedialog.create();
			dialog.show();
		} else if (v == tv_view_type) {
			AlertDialog.Builder viewtypedialog = new AlertDialog.Builder(
					context)
					.setTitle(context.getString(R.string.choose_view_type))
					.setSingleChoiceItems(view_type_radio, type_view,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the pending value and its subtitle change here; saving
									// waits until finish().
									type_view = which;
									tv_subtitle_type_view
											.setText(view_type_radio[type_view]);
									dialog.dismiss();
								}
							});
			Dialog dialog = viewtypedialog.create();
			dialog.show();
		} else if (v == tv_zoom) {
			AlertDialog.Builder viewtypedialog = new AlertDialog.Builder(
					context)
					.setTitle(context.getString(R.string.scale_image_max))
					.setSingleChoiceItems(
							arr_scale_img,
							(int) ((Constants.SETTING_ZOOM_MAX - 2) / 10.0f),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Library.putSettingShare(context,
											Settings.MAX_ZOOM_IMG,
											(which + 1) * 10f);
									Constants.SETTING_ZOOM_MAX = (which + 1) * 10f;
									dialog.dismiss();
								}
							});
			Dialog dialog = viewtypedialog.create();
			dialog.show();
		} else if (v == tv_language) {
			AlertDialog.Builder viewtypedialog = new AlertDialog.Builder(
					context)
					.setTitle(context.getString(R.string.choose_language))
					.setSingleChoiceItems(arr_language,
							Constants.SETTING_LANGUAGE,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The language index is saved and applied to Constants and the
									// subtitle at once, and then a restart is offered.
									Library.putSettingShare(context,
											Settings.LANGUAGE, which);
									Constants.SETTING_LANGUAGE = which;
									tv_subtitle_lang
											.setText(arr_language[Constants.SETTING_LANGUAGE]);
									dialog.dismiss();
									showDialogRestart();
								}
							});
			Dialog dialog = viewtypedialog.create();
			dialog.show();
		}
	}

	private void showDialogRestart() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.do_you_want_to_restart_this_app)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Finishes this screen first, then sets the locale: index 1
								// selects English and any other index selects Thai. That locale
								// becomes the default and is applied to resources before
								// ActivityMain starts. FLAG_ACTIVITY_CLEAR_TOP removes any
								// activities above an existing ActivityMain in the task.
								finish();

								Configuration config = new Configuration();
								switch (Constants.SETTING_LANGUAGE) {
								case 1:
									config.locale = Locale.ENGLISH;
									break;
								default:
									config.locale = new Locale("th");
									break;
								}

								Locale.setDefault(config.locale);
								context.getResources().updateConfiguration(
										config,
										getBaseContext().getResources()
												.getDisplayMetrics());

								Intent i = new Intent(context,
										ActivityMain.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);

								dialog.dismiss();
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Declining only closes the dialog; the new language stays saved
								// and shows after a later restart.
								dialog.dismiss();
							}
						}).show();
	}
}
