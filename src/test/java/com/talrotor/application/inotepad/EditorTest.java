/*
 * Opens the note editor either through the home screen's input button or directly with an intent
 * naming a file, types text, then presses back, the menu or the volume keys, and checks the files
 * written to the card or to internal storage. Settings are stored straight into the default
 * SharedPreferences before the editor starts. Dialog buttons pass their click through the main
 * looper, which is why click idles it. A saved note is found by listing its folder for a single
 * generated .txt name. A card is mounted before every test, so FOLDER_TEXT exists.
 */
package com.talrotor.application.inotepad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 8: new and opened notes, the editor's menu and its volume keys. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class EditorTest {
	private iNotepadApp app;
	private inotepad home;
	private editviewController editor;

	@Before
	public void mount() throws Exception {
		app = Launch.mountSdCard();
	}

	/** Stores a setting the way the settings screen does. */
	private void setting(String key, boolean value) {
		// commit writes synchronously, so an editor built right after reads the new value.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
	}

	/** Taps the home screen's input button and types text into the editor it starts. */
	private void newNote(String text) throws Exception {
		home = Robolectric.buildActivity(inotepad.class).setup().get();
		Launch.waitForList(home, null);
		home.findViewById(R.id.btnNoteInput).performClick();
		// Robolectric does not start the requested activity itself, so the intent is taken from
		// the home shadow and the editor is built from it.
		open(shadowOf(home).getNextStartedActivity(), text);
	}

	private void open(Intent intent, String text) {
		// A null text leaves the content the editor loaded untouched, which the opened-note test
		// needs.
		editor = Robolectric.buildActivity(editviewController.class, intent).setup().get();
		if (text != null) {
			((EditText) editor.findViewById(R.id.txtNoteInput)).setText(text);
		}
	}

	/** Taps a dialog button; the dialog hands the click on through the main looper. */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void back() {
		// Back goes through dispatchKeyEvent like a real key press, so the activity's own handling
		// chooses between saving, asking for a name and finishing.
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF8");
	}

	private File onlyNote(File folder) {
		// Only .txt names count, so other files in the folder do not upset the single-note check.
		String[] names = folder.list((dir, name) -> name.endsWith(".txt"));
		assertEquals(1, names.length);
		assertTrue(names[0], names[0].matches("[\\d_]+\\.txt"));
		return new File(folder, names[0]);
	}

	@Test
	public void autoSaveWritesAGeneratedNameInTheSdTextFolder() throws Exception {
		// Leading spaces and the trailing newline are trimmed, so the file holds "first note"
		// alone.
		newNote("  first note\n");
		back();
		assertEquals("first note", read(onlyNote(new File(app.FOLDER_TEXT))));
		assertTrue(editor.isFinishing());
		// The home screen receives this result code; the next test delivers it back to trigger a
		// reload.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
	}

	@Test
	public void saveOnDeviceWritesInternalStorageAndTheListReloads() throws Exception {
		// saveprio false sends notes to internal storage instead of the card.
		setting("saveprio", false);
		newNote("kept on the device");
		back();
		assertEquals("kept on the device", read(onlyNote(app.getFilesDir())));
		assertEquals(0, new File(app.FOLDER_TEXT).list().length);

		// peekNextStartedActivityForResult returns the request home started, so the result reaches
		// home under its own request.
		shadowOf(home).receiveResult(shadowOf(home).peekNextStartedActivityForResult().intent,
				shadowOf(editor).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		// Row 0 is the Notes row, whose info reflects the reload.
		assertTrue(Launch.rowText(((ListView) home.findViewById(R.id.lvFilesList)).getAdapter(), 0,
				R.id.fileInfo).startsWith("Files:2"));
	}

	@Test
	public void withoutAutoSaveABlankNameKeepsTheEditorAndANameSaves() throws Exception {
		setting("autosave", false);
		newNote("named note");
		back();
		// With autosave off, back shows a name dialog instead of saving.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// OK with a blank name keeps the editor open and writes nothing.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(editor.isFinishing());
		assertEquals(0, new File(app.FOLDER_TEXT).list().length);

		back();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dlg_txt_input)).setText(" memo ");
		// The name " memo " is trimmed and given .txt, which yields memo.txt.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("named note", read(new File(app.FOLDER_TEXT, "memo.txt")));
		assertTrue(editor.isFinishing());
	}

	@Test
	public void cancelledNameDialogAndEmptyTextAndDiscardSaveNothing() throws Exception {
		setting("autosave", false);
		newNote("cancelled");
		back();
		// Cancel in the name dialog finishes the editor without saving.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(editor.isFinishing());

		setting("autosave", true);
		// Whitespace-only text with autosave on finishes the editor and writes no file.
		newNote(" \n ");
		back();
		assertTrue(editor.isFinishing());

		newNote("discarded");
		// Discard from the menu finishes the editor and writes nothing.
		shadowOf(editor).clickMenuItem(R.id.notepad_discard);
		assertTrue(editor.isFinishing());
		assertEquals(0, new File(app.FOLDER_TEXT).list().length);
		// Internal storage must be completely empty, not even holding a help note.
		assertArrayEquals(new String[0], app.getFilesDir().list());
	}

	@Test
	public void anOpenedNoteIsOverwrittenInPlace() throws Exception {
		File note = new File(app.FOLDER_TEXT, "a.txt");
		Launch.write(note, "old text");
		// The file path travels as a string extra under the open_parameter resource key.
		Intent intent = new Intent(app, editviewController.class).putExtra(app.getString(R.string.open_parameter),
				note.getAbsolutePath());
		open(intent, null);
		EditText text = editor.findViewById(R.id.txtNoteInput);
		assertEquals("old text", text.getText().toString());
		text.append(" and new");
		back();
		// The same file is rewritten in place, so the folder still holds exactly one file.
		assertEquals("old text and new", read(note));
		assertEquals(1, new File(app.FOLDER_TEXT).list().length);

		// A note that cannot be read, here deleted since it was listed, is not written back.
		note.delete();
		open(intent, null);
		back();
		// Back must not recreate the deleted file.
		assertFalse(note.exists());
	}

	@Test
	public void aFailedSaveToastsAndKeepsTheTextInTheEditor() throws Exception {
		newNote("kept");
		// Moving the card's root away removes the folder the save targets, so the write fails.
		new File(app.FOLDER_ROOT).renameTo(new File(app.FOLDER_ROOT + ".moved"));
		back();
		assertFalse(editor.isFinishing());
		assertEquals(app.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("kept", ((EditText) editor.findViewById(R.id.txtNoteInput)).getText().toString());
	}

	@Test
	public void replaceChangesEveryRunAndSelectsTheFirst() throws Exception {
		newNote("one ab two ab");
		EditText text = editor.findViewById(R.id.txtNoteInput);
		// An empty search text is tried first and must change nothing; then "ab" replaces both
		// runs.
		for (String find : new String[] {"", "ab"}) {
			shadowOf(editor).clickMenuItem(R.id.notepad_replace);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.finder)).setText(find);
			((EditText) dialog.findViewById(R.id.replacer)).setText("xyz");
			click(dialog, AlertDialog.BUTTON_POSITIVE);
		}
		assertEquals("one xyz two xyz", text.getText().toString());
		// The selection covers the first replacement: "one " is 4 characters, so xyz spans 4 to 7.
		assertEquals(4, text.getSelectionStart());
		assertEquals(7, text.getSelectionEnd());
	}

	@Test
	public void shareSendsTheTextThroughAChooser() throws Exception {
		newNote("shared text");
		shadowOf(editor).clickMenuItem(R.id.notepad_email);
		// Sharing goes through a chooser that wraps an ACTION_SEND intent carrying the note text
		// as EXTRA_TEXT.
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("shared text", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Presses a volume key, then lets the screen draw its frames, which moves the scroll. */
	private void volume(int keyCode) {
		// onKeyDown must return true, meaning the editor consumed the key.
		assertTrue(editor.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View screen = editor.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out width and height, so the view must already be
		// measured.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void volumeKeysPageTheText() throws Exception {
		// 200 lines make the text taller than the scroll view, so there is room for a full page.
		newNote("line\n".repeat(200));
		// The 100 ms idle lets layout settle before the scroll is measured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ScrollView scroll = editor.findViewById(R.id.scroll);
		volume(KeyEvent.KEYCODE_VOLUME_DOWN);
		// One volume-down page moves by exactly the scroll view's height; volume-up then returns
		// to 0.
		assertEquals(scroll.getHeight(), scroll.getScrollY());
		volume(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0, scroll.getScrollY());
	}
}
