/*
 * Checks that the settings screen stores each choice so it survives a new process. A test changes
 * options on ActivitySetting, then restart resets the statics and reruns the Application's
 * onCreate. After that the test asserts the Constants fields and the screen reopened from them.
 * The restart must come after the choices, or the reload reads nothing new.
 */
package com.cyterex.funny.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.funny.AppTest;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.Library;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ActivitySettingTest extends AppTest {

	/**
	 * Opens the dialog behind a settings row and picks the list entry at position item, as a tap
	 * would.
	 */
	private static AlertDialog choose(ActivitySetting settings, int row, int item) {
		settings.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, item, item);
		return dialog;
	}

	// A new process: the statics start over and the Application reads the settings again.
	private static void restart() {
		// The empty anonymous subclass only gives this static method an AppTest instance on which
		// to call resetStatics.
		new AppTest() {
		}.resetStatics();
		RuntimeEnvironment.getApplication().onCreate();
	}

	private static String text(ActivitySetting settings, int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	@Test
	public void eachChoiceHoldsAfterARestart() {
		ActivitySetting settings = start(ActivitySetting.class, new Intent());
		assertFalse(((CheckBox) settings.findViewById(R.id.cb_view_hd)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.cb_hide_content)).isChecked());
		// Tapping the labels toggles the boxes. HD goes from off to on and hide content from on to
		// off, which after the restart reads as SETTING_VIEW_HD and SETTING_SEX_VIEW both true.
		settings.findViewById(R.id.tv_view_hd).performClick();
		settings.findViewById(R.id.tv_hide_content).performClick();
		// After the restart, interval item 3 reads back as 6 in SETTING_TIME_NOTIFICATION and zoom
		// item 2 as 30. Item 1 of the view-type and language lists reads back as 1.
		choose(settings, R.id.tv_images_new, 3);
		choose(settings, R.id.tv_view_type, 1);
		choose(settings, R.id.tv_max_zoom, 2);
		choose(settings, R.id.tv_language, 1);
		// The language choice brings up a further dialog. Declining it with the negative button
		// still keeps the choice, as the checks after the restart show.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settings.finish();

		restart();
		assertTrue(Constants.SETTING_VIEW_HD);
		assertTrue(Constants.SETTING_SEX_VIEW);
		assertEquals(6, Constants.SETTING_TIME_NOTIFICATION);
		assertEquals(1, Constants.SETTING_VIEW_TYPE);
		assertEquals(30f, Constants.SETTING_ZOOM_MAX, 0f);
		assertEquals(1, Constants.SETTING_LANGUAGE);
		ActivitySetting again = start(ActivitySetting.class, new Intent());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_view_hd)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.cb_hide_content)).isChecked());
		assertEquals("English", text(again, R.id.tv_subtitle_lang));
		assertEquals("Pager", text(again, R.id.tv_subtitle_type_view));
		again.findViewById(R.id.tv_images_new).performClick();
		// Each list dialog reopens with the stored item checked.
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		again.findViewById(R.id.tv_max_zoom).performClick();
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		// Clicking the box itself, not its label, must also store the change.
		again.findViewById(R.id.cb_view_hd).performClick(); // the box itself
		restart();
		assertFalse(Constants.SETTING_VIEW_HD);
	}

	@Test
	public void theLanguageShowsAfterTheRestartItAsksFor() {
		ActivitySetting settings = start(ActivitySetting.class, new Intent());
		// Before any choice, the settings string is in the app's default language.
		assertEquals("ตั้งค่า", settings.getString(R.string.settings));
		choose(settings, R.id.tv_language, 1);
		// Accepting finishes the settings screen and starts ActivityMain.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the restart", settings::isFinishing);
		Intent main = shadowOf(settings).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());

		restart();
		// The new language applies after the restart. Choosing item 0 returns to the default
		// language at the next restart.
		assertEquals("Settings", RuntimeEnvironment.getApplication().getString(R.string.settings));
		ActivitySetting english = start(ActivitySetting.class, new Intent());
		choose(english, R.id.tv_language, 0);
		restart();
		assertEquals("ตั้งค่า", RuntimeEnvironment.getApplication().getString(R.string.settings));
		ActivitySetting thai = start(ActivitySetting.class, new Intent());
		// Storing another setting must leave the language as it is, even before any restart.
		choose(thai, R.id.tv_view_type, 1);
		thai.finish();
		assertEquals("ตั้งค่า", RuntimeEnvironment.getApplication().getString(R.string.settings));
	}

	@Test
	public void adultStoriesFollowTheAgreementOrTheHidingAfterARestart() {
		logIn(newUser());
		ActivityMain main = startMain();
		ListView list = feedList(main);
		// The negative button of this dialog is the one that allows adult content, as the wait on
		// SETTING_SEX_VIEW shows.
		Library.showDialogViewSex(main);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil("the agreement", () -> Constants.SETTING_SEX_VIEW);

		restart();
		assertTrue(Constants.SETTING_SEX_VIEW);
		// While adult content is allowed, the Beach party row has no rl_unsafe cover. After hide
		// content is turned back on and the app restarts, the row at the same index must have it.
		// Both feeds must therefore list the story at the same place.
		ListView shown = animals(startMain());
		int beach = indexOf(shown, "Beach party");
		assertNull(row(shown, beach).findViewById(R.id.rl_unsafe));

		ActivitySetting settings = start(ActivitySetting.class, new Intent());
		settings.findViewById(R.id.tv_hide_content).performClick();
		restart();
		assertFalse(Constants.SETTING_SEX_VIEW);
		ListView hidden = animals(startMain());
		assertNotNull(row(hidden, beach).findViewById(R.id.rl_unsafe));
	}
}
