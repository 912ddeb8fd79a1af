/*
 * Exercises the home list after a folder row is tapped: listing, opening files, and checking,
 * deleting or renaming rows through the options menu. openFolder waits in two stages, first until
 * the activity's arryFileList field is no longer the folder adapter's items, which means the
 * worker has replaced the backing list, then, after a relayout, until a new adapter reaches the
 * list. Rows are found by name through position, and names() sorts them, so no test depends on
 * list order. A card is mounted before every test.
 */
package com.talrotor.application.inotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 3, 4 and 13: browsing a folder, opening a file and the file rows' menu. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FileListTest {
	private iNotepadApp app;
	private inotepad activity;
	private ListView list;

	@Before
	public void mount() throws Exception {
		app = Launch.mountSdCard();
	}

	/** Starts the home screen and taps folder row position, as a user does. */
	private ListAdapter openFolder(int position) throws Exception {
		activity = Robolectric.buildActivity(inotepad.class).setup().get();
		list = activity.findViewById(R.id.lvFilesList);
		ListAdapter folders = Launch.waitForList(activity, null);
		list.performItemClick(null, position, position);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// While the worker builds the new rows, the shown rows stay whole: a resize lays them out.
		for (int i = 0; i < 250 && ReflectionHelpers.getField(activity, "arryFileList") == ((FileItemAdapter) folders).items; i++) {
			Thread.sleep(20);
		}
		// One pixel less than the current bounds, so layout really runs instead of being skipped
		// as unchanged.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
		// Passing the folder adapter as the shown one makes the wait end only when a different
		// adapter is set.
		ListAdapter files = Launch.waitForList(activity, folders);
		// The progress dialog must be closed once the new rows are shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return files;
	}

	private static List<String> names(ListAdapter rows) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			names.add(Launch.rowText(rows, i, R.id.fileName));
		}
		Collections.sort(names);
		return names;
	}

	private int position(String name) {
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (name.equals(((FileItem) rows.getItem(i)).getFileName())) {
				return i;
			}
		}
		// A missing name fails the test with that name as the message.
		throw new AssertionError(name);
	}

	/** Taps the check box of a file row. */
	private void check(String name) {
		// A fresh row view is built for the position, and clicking its check box must set the
		// FileItem's checked flag through the adapter.
		list.getAdapter().getView(position(name), null, list).findViewById(R.id.checkBoxItem).performClick();
		assertTrue(((FileItem) list.getAdapter().getItem(position(name))).getIsChecked());
	}

	@Test
	public void notesListBothStoragesAndBackReturnsThenCloses() throws Exception {
		// Notes gathers .txt and .html from internal storage and the card's text folder; the .jpg
		// in the picture folder must not appear.
		Launch.write(new File(app.getFilesDir(), "a.txt"), "hello");
		Launch.write(new File(app.FOLDER_TEXT, "b.html"), "<p>hi</p>");
		Launch.write(new File(app.FOLDER_PICTURE, "c.jpg"), "jpg");
		ListAdapter rows = openFolder(0);
		assertEquals(Arrays.asList("a.txt", "b.html"), names(rows));
		// The size goes through getContentsLength (5 bytes prints as 5Byte), and From tells which
		// storage the file came from.
		assertEquals("Size:5Byte\t\tFrom:device", Launch.rowText(rows, position("a.txt"), R.id.fileInfo));
		assertEquals("Size:9Byte\t\tFrom:sdcard", Launch.rowText(rows, position("b.html"), R.id.fileInfo));

		// The first back returns to the four folder rows, and a second back finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Notes", "Pictures", "Sounds", "Videos"), names(list.getAdapter()));
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyNotesFolderGetsTheHelpNote() throws Exception {
		// With both note folders empty, the list shows a help.txt generated in internal storage
		// from the msg_help text.
		assertEquals(Arrays.asList("help.txt"), names(openFolder(0)));
		File help = new File(app.getFilesDir(), "help.txt");
		assertEquals(app.getString(R.string.msg_help).length(), help.length());
	}

	@Test
	public void picturesKeepImagesOnlyWithThumbnails() throws Exception {
		// A real 200×200 PNG, so a thumbnail can be decoded; the other files hold a single byte.
		Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(app.FOLDER_PICTURE, "a.png"))) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		for (String name : new String[] {"b.jpg", "c.gif", "d.bmp", "e.txt", "f.3gp"}) {
			Launch.write(new File(app.FOLDER_PICTURE, name), "x");
		}
		ListAdapter rows = openFolder(1);
		// Only png, jpg and gif names are listed; bmp, txt and 3gp are left out.
		assertEquals(Arrays.asList("a.png", "b.jpg", "c.gif"), names(rows));
		ImageView icon = rows.getView(position("a.png"), null, list).findViewById(R.id.fileIconView);
		// The thumbnail is 100 pixels wide, half the 200-pixel source.
		assertEquals(100, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void tappingANoteOpensTheEditorAndAPictureAViewer() throws Exception {
		File note = new File(app.FOLDER_TEXT, "a.txt");
		Launch.write(note, "note");
		openFolder(0);
		list.performItemClick(null, position("a.txt"), 0);
		// A note opens the editor with its absolute path under open_parameter.
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(editviewController.class.getName(), editor.getComponent().getClassName());
		assertEquals(note.getAbsolutePath(), editor.getStringExtra(app.getString(R.string.open_parameter)));

		File picture = new File(app.FOLDER_PICTURE, "b.jpg");
		Launch.write(picture, "jpg");
		openFolder(1);
		list.performItemClick(null, 0, 0);
		// A picture opens through ACTION_VIEW with image/jpeg, the type getMIME gives the jpg
		// icon.
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("image/jpeg", viewer.getType());
		assertEquals(picture.getAbsolutePath(), viewer.getData().getPath());
	}

	@Test
	public void selectAllThenDeleteRemovesTheFilesAfterOk() throws Exception {
		Launch.write(new File(app.FOLDER_SOUND, "a.amr"), "a");
		Launch.write(new File(app.FOLDER_SOUND, "b.amr"), "b");
		activity = Robolectric.buildActivity(inotepad.class).setup().get();
		Launch.waitForList(activity, null);
		// The file menu is refused while the folder rows are shown.
		assertFalse("no file menu on the folder rows", activity.onPrepareOptionsMenu(new RoboMenu()));
		// Position 3 is the Sounds row.
		openFolder(3);
		assertTrue(activity.onPrepareOptionsMenu(new RoboMenu()));

		shadowOf(activity).clickMenuItem(R.id.select_all);
		for (int i = 0; i < 2; i++) {
			assertTrue(((FileItem) list.getAdapter().getItem(i)).getIsChecked());
		}
		shadowOf(activity).clickMenuItem(R.id.delete);
		// Delete only asks for confirmation; the files stay until OK.
		assertTrue(new File(app.FOLDER_SOUND, "a.amr").exists());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, new File(app.FOLDER_SOUND).list().length);
		// The list is emptied along with the folder.
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Two notes listed, none checked. */
	private void openTwoNotes() throws Exception {
		Launch.write(new File(app.FOLDER_TEXT, "a.txt"), "a");
		Launch.write(new File(app.FOLDER_TEXT, "b.txt"), "b");
		openFolder(0);
	}

	@Test
	public void renameKeepsTheExtensionAndTheListShowsTheNewName() throws Exception {
		openTwoNotes();
		check("a.txt");
		shadowOf(activity).clickMenuItem(R.id.rename);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dlg_txt_input)).setText("memo");
		// The new name keeps the old extension: memo becomes memo.txt.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(app.FOLDER_TEXT, "a.txt").exists());
		assertTrue(new File(app.FOLDER_TEXT, "memo.txt").exists());
		assertEquals(Arrays.asList("b.txt", "memo.txt"), names(list.getAdapter()));
		// The row's stored path changes too, not just its label.
		assertEquals(new File(app.FOLDER_TEXT, "memo.txt").getAbsolutePath(),
				((FileItem) list.getAdapter().getItem(position("memo.txt"))).getFilePath());
	}

	@Test
	public void renameWithNoneOrTwoCheckedRowsToastsAndRenamesNothing() throws Exception {
		openTwoNotes();
		// Remembers the latest dialog so the end of the test can show that no new one appeared.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Rename with nothing checked only toasts.
		shadowOf(activity).clickMenuItem(R.id.rename);
		check("a.txt");
		check("b.txt");
		// Rename with two rows checked toasts again, so rename needs exactly one checked row.
		shadowOf(activity).clickMenuItem(R.id.rename);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.selected_files), ShadowToast.getTextOfLatestToast());
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}
}
