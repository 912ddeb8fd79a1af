/*
 * Opens the settings screen from the home title bar before each test, then taps preference rows
 * and checks the values the application reports or the intents sent. tap matches a row by
 * comparing the adapter item with findPreference(key) by identity and clicks it through the
 * ListView, so the preference's own click handling runs; idling the looper then runs any posted
 * work.
 */
package com.talrotor.application.inotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 9: the settings screen, opened from either title bar. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SettingsTest {
	private iNotepadApp app;
	private SettingController settings;

	@Before
	public void openFromTheHomeTitleBar() throws Exception {
		app = Launch.mountSdCard();
		inotepad home = Robolectric.buildActivity(inotepad.class).setup().get();
		home.findViewById(R.id.btnSetting).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingController.class.getName(), intent.getComponent().getClassName());
		settings = Robolectric.buildActivity(SettingController.class, intent).setup().get();
	}

	/** Taps the row of the preference with this key. */
	private void tap(String key) {
		ListView list = settings.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Identity comparison: the row must hold the very Preference object the screen
			// registered under the key.
			if (rows.getItem(i) == settings.findPreference(key)) {
				list.performItemClick(rows.getView(i, null, list), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// An unknown key fails the test with the key as the message.
		throw new AssertionError(key);
	}

	@Test
	public void editorTitleBarOpensSettingsToo() {
		// Built without an intent, the editor still shows the settings button.
		Activity editor = Robolectric.buildActivity(editviewController.class).setup().get();
		editor.findViewById(R.id.btnSetting).performClick();
		assertEquals(SettingController.class.getName(),
				shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void autoSaveOffMakesTheEditorAskForAName() {
		// autosave starts on, and one tap clears it.
		assertTrue(app.isAutoSave());
		tap("autosave");
		assertFalse(app.isAutoSave());
		editviewController editor = Robolectric.buildActivity(editviewController.class).setup().get();
		((EditText) editor.findViewById(R.id.txtNoteInput)).setText("note");
		// With autosave off, back opens a name dialog and the editor stays open.
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void savePlaceBoxSetsSaveInSdCard() {
		assertTrue(app.isSaveInSDCard());
		// Tapping saveprio turns off saving on the card.
		tap("saveprio");
		assertFalse(app.isSaveInSDCard());
	}

	@Test
	public void shortcutPreferenceBroadcastsTheInstallRequest() {
		tap(app.getString(R.string.configure_add_key));
		// The shortcut request goes out as exactly one broadcast from the application.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		Intent request = sent.get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", request.getAction());
		assertEquals("iNotepad", request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The wrapped intent starts the inotepad activity.
		Intent shortcut = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(inotepad.class.getName(), shortcut.getComponent().getClassName());
	}

	@Test
	public void moreAppsOpensTheLink() {
		tap(app.getString(R.string.configure_more_key));
		// The preference opens the link from the resource string with ACTION_VIEW.
		Intent view = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(app.getString(R.string.easymobi_url)), view.getData());
	}
}
