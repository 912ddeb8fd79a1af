/*
 * Calls CommonFunction's static helpers directly, checking the size text, the MIME type chosen
 * from an icon id, generated file names and the stored setting with its default.
 */
package com.talrotor.application.inotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14: the CommonFunction helpers as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class CommonFunctionTest {

	@Test
	public void sizesChangeUnitAboveEachThreshold() {
		// 1024 still prints in bytes, so Kb begins only above 1024; 1536 / 1024 = 1.5, printed
		// with two decimals as 1.50Kb.
		assertEquals("1024Byte", CommonFunction.getContentsLength(1024));
		assertEquals("1.50Kb", CommonFunction.getContentsLength(1536));
		// 1048576 bytes is still Kb (1024.00Kb), so M begins only above 1024 × 1024; G likewise
		// begins above 1024 M.
		assertEquals("1024.00Kb", CommonFunction.getContentsLength(1024 * 1024));
		assertEquals("3.00M", CommonFunction.getContentsLength(3 * 1024 * 1024));
		// The 2L literal keeps 2 × 1024³ from overflowing int before the call.
		assertEquals("2.00G", CommonFunction.getContentsLength(2L * 1024 * 1024 * 1024));
	}

	@Test
	public void mimeFollowsTheIconAndFallsBackToHtml() {
		assertEquals("image/jpeg", CommonFunction.getMIME(R.drawable.icon_file_jpg));
		assertEquals("video/3gpp", CommonFunction.getMIME(R.drawable.icon_file_mp4));
		assertEquals("audio/amr", CommonFunction.getMIME(R.drawable.icon_file_mp3));
		// The txt icon has no type of its own and falls back to text/html.
		assertEquals("text/html", CommonFunction.getMIME(R.drawable.icon_file_txt));
	}

	@Test
	public void generatedNamesCarryTheTypesExtension() {
		// getFileName's index i pairs with extension i: 0 text, 1 picture, 2 video, 3 sound.
		String[] extensions = {".txt", ".jpg", ".3gp", ".amr"};
		for (int i = 0; i < extensions.length; i++) {
			String name = CommonFunction.getFileName(i);
			// Six underscore-separated digit groups (4 digits, then five pairs) and the extension;
			// the backslash makes the extension's dot literal.
			assertTrue(name, name.matches("\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}\\" + extensions[i]));
		}
	}

	@Test
	public void settingIsTheStoredTextOrTheDefault() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// With no file written yet, getSetting returns the default 1:0.
		assertEquals("1:0", CommonFunction.getSetting(context));
		// Writes the file getSetting reads, under the same name app_setting and in private mode.
		try (FileOutputStream out = context.openFileOutput(CommonFunction.app_setting, Context.MODE_PRIVATE)) {
			out.write("0:1".getBytes());
		}
		assertEquals("0:1", CommonFunction.getSetting(context));
	}
}
