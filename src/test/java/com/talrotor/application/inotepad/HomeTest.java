/*
 * Checks what the application does with the card state when it is created, and what the home
 * screen lists. The card is mounted or marked removed before getApplication, because the state is
 * read when the application is first created.
 */
package com.talrotor.application.inotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListAdapter;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 1 and 2: the app's start and the home screen's folder rows. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HomeTest {

	@Test
	public void mountedCardGetsTheFourFoldersAndTheFlag() throws Exception {
		iNotepadApp app = Launch.mountSdCard();
		// A mounted card sets the flag, and all four folders exist as directories.
		assertTrue(app.gBoolSDCardFlag);
		for (String folder : new String[] {app.FOLDER_TEXT, app.FOLDER_SOUND, app.FOLDER_VIDEO, app.FOLDER_PICTURE}) {
			assertTrue(folder, new File(folder).isDirectory());
		}
	}

	@Test
	public void removedCardGetsNoFoldersAndNoFlag() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		iNotepadApp app = (iNotepadApp) RuntimeEnvironment.getApplication();
		assertFalse(app.gBoolSDCardFlag);
		// FOLDER_ROOT still names a path, but nothing is created there.
		assertFalse(new File(app.FOLDER_ROOT).exists());
	}

	@Test
	public void homeShowsFourFolderRowsAndNotMountedForAMissingOne() throws Exception {
		iNotepadApp app = Launch.mountSdCard();
		// One picture file makes the Pictures count 1; deleting the empty sound folder makes that
		// row show nomount in place of a date.
		assertTrue(new File(app.FOLDER_PICTURE, "a.jpg").createNewFile());
		assertTrue(new File(app.FOLDER_SOUND).delete());
		ListAdapter rows = Launch.waitForList(Robolectric.buildActivity(inotepad.class).setup().get(), null);

		assertEquals(4, rows.getCount());
		// Last shows a folder's date as yyyy-MM-dd; the folders were just made, so it is today.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The rows come in this order, with Videos before Sounds.
		String[] names = {"Notes", "Pictures", "Videos", "Sounds"};
		String[] infos = {"Files:0\t\tLast:" + today, "Files:1\t\tLast:" + today, "Files:0\t\tLast:" + today,
				"Files:0\t\tLast:" + app.getString(R.string.nomount)};
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], Launch.rowText(rows, i, R.id.fileName));
			assertEquals(infos[i], Launch.rowText(rows, i, R.id.fileInfo));
		}
	}
}
