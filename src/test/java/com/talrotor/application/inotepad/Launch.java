/*
 * Holds the helpers the other tests share, plus one runnable test that starts the app and saves a
 * screenshot. mountSdCard must run before anything asks for the application, since LazyApplication
 * delays creating it until getApplication. waitForList polls because the list is filled on another
 * thread and reaches the UI only when the main looper runs; callers pass the adapter they already
 * saw, so the wait ends only on a new one.
 */
package com.talrotor.application.inotepad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: Robolectric plays the phone. It mounts an SD card at .../mnt/sdcard before the real
 * iNotepadApp is created, starts the launcher activity, prints the folder rows and saves a
 * screenshot as target/screen.png. Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	/**
	 * The host's part: a mounted SD card whose path looks like an old phone's, then the real
	 * application object is created.
	 */
	static iNotepadApp mountSdCard() throws Exception {
		// A fresh temp directory on every call, with mnt/sdcard below it, so tests never share
		// files.
		Path sdcard = Files.createDirectories(Files.createTempDirectory("phone").resolve("mnt/sdcard"));
		ShadowEnvironment.setExternalStorageDirectory(sdcard);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The first getApplication call creates the application, which then sees the mounted card.
		return (iNotepadApp) RuntimeEnvironment.getApplication();
	}

	/**
	 * Lets the worker thread's list reach the main looper, in place of the one shown (null at
	 * the start).
	 */
	static ListAdapter waitForList(Activity activity, ListAdapter shown) throws Exception {
		ListView list = activity.findViewById(R.id.lvFilesList);
		// At most 250 rounds of 20 ms, about 5 s; on timeout it returns whatever adapter is set,
		// and the caller's asserts fail.
		for (int i = 0; i < 250 && list.getAdapter() == shown; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list.getAdapter();
	}

	static void write(File file, String text) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// getBytes uses the platform charset; the text the tests write is ASCII.
			out.write(text.getBytes());
		}
	}

	/** What row i shows in its text view textId. */
	static String rowText(ListAdapter rows, int i, int textId) {
		// Builds a new row view with no parent, so the text shows the adapter's current item.
		return ((TextView) rows.getView(i, null, null).findViewById(textId)).getText().toString();
	}

	@Test
	public void start() throws Exception {
		mountSdCard();
		Activity activity = Robolectric.buildActivity(inotepad.class).setup().get();
		ListAdapter rows = waitForList(activity, null);
		for (int i = 0; i < rows.getCount(); i++) {
			System.out.println(rowText(rows, i, R.id.fileName) + "  " + rowText(rows, i, R.id.fileInfo));
		}
		// Lets pending layout run for 100 ms so the decor view has a size before it is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory the test runs in.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}
}
