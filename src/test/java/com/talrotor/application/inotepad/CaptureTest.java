/*
 * Drives the home screen's camera, video and microphone buttons under Robolectric and checks the
 * intents, copied files and recorder states they produce. Each test sets the storage state first,
 * by mounting a card through Launch.mountSdCard or marking it removed, and only then starts the
 * home activity, because the lazily created application reads that state when first asked for.
 * Results from the capture activity are fed back with receiveResult, and the main looper is idled
 * so posted work runs. The recorder tests reach the activity's MediaRecorder by reflection on its
 * field mrecorder and read its state through ShadowMediaRecorder.
 */
package com.talrotor.application.inotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 10 to 12: picture, video and sound capture from the home screen's buttons. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CaptureTest {
	/**
	 * Filled per test: app once the storage state is set, and home and controller by startHome;
	 * controller is kept so a test can destroy the activity mid-recording.
	 */
	private iNotepadApp app;
	private inotepad home;
	private ActivityController<inotepad> controller;

	/**
	 * Runs the home activity through its full lifecycle, then waits for the worker's first list to
	 * reach the main looper, so later clicks meet a finished screen.
	 */
	private void startHome() throws Exception {
		controller = Robolectric.buildActivity(inotepad.class).setup();
		home = controller.get();
		Launch.waitForList(home, null);
	}

	@Test
	public void cameraWritesIntoThePictureFolder() throws Exception {
		app = Launch.mountSdCard();
		startHome();
		home.findViewById(R.id.btnNoteCamera).performClick();
		// getNextStartedActivity removes the intent it returns, so a later call sees only
		// activities started after this one.
		Intent capture = shadowOf(home).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera is told where to write through EXTRA_OUTPUT as a file Uri; its path's parent
		// must equal the picture folder string exactly.
		File output = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(app.FOLDER_PICTURE, output.getParent());
		assertTrue(output.getName(), output.getName().endsWith(".jpg"));
	}

	@Test
	public void withoutACardTheCameraOnlyToasts() throws Exception {
		// Storage is marked removed before getApplication, so the application is created seeing no
		// card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		app = (iNotepadApp) RuntimeEnvironment.getApplication();
		startHome();
		home.findViewById(R.id.btnNoteCamera).performClick();
		assertEquals(app.getString(R.string.nomount), ShadowToast.getTextOfLatestToast());
		// With no card, no capture intent may be started at all.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void videoResultIsCopiedIntoTheVideoFolderAndTheListReloads() throws Exception {
		app = Launch.mountSdCard();
		startHome();
		home.findViewById(R.id.btnNoteVideo).performClick();
		Intent capture = shadowOf(home).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());

		// The clip lives in a temp file outside the card; 3500 characters ("frames " is 7
		// characters, × 500) let the byte comparison below catch a short copy.
		File recorded = File.createTempFile("recorded", ".3gp");
		String content = "frames ".repeat(500);
		Launch.write(recorded, content);
		// The result carries the clip's file Uri as its data, the way a capture app returns it.
		shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));
		// The copy and the list reload run as posted work, so the looper must be idled before
		// checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("no failure toast", ShadowToast.getLatestToast());
		File[] videos = new File(app.FOLDER_VIDEO).listFiles();
		assertEquals(1, videos.length);
		// The copy gets a generated name, digits and underscores then .3gp, rather than the temp
		// file's name.
		assertTrue(videos[0].getName(), videos[0].getName().matches("[\\d_]+\\.3gp"));
		assertEquals(content, new String(Files.readAllBytes(videos[0].toPath())));
		ListView list = home.findViewById(R.id.lvFilesList);
		// Row 2 is the Videos row (order Notes, Pictures, Videos, Sounds); after the reload its
		// count reads Files:1.
		assertTrue(Launch.rowText(list.getAdapter(), 2, R.id.fileInfo).startsWith("Files:1"));
	}

	/**
	 * The recorder UI is a PopupWindow rather than an activity, so it is found through the
	 * application shadow's latest popup.
	 */
	private PopupWindow openRecorder() throws Exception {
		app = Launch.mountSdCard();
		startHome();
		home.findViewById(R.id.btnNoteMic).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/**
	 * Reads the field on every call instead of caching it, so each check sees whichever recorder
	 * the activity holds at that moment.
	 */
	private ShadowMediaRecorder recorder() {
		return shadowOf((MediaRecorder) ReflectionHelpers.getField(home, "mrecorder"));
	}

	@Test
	public void recordingWritesAmrInTheSoundFolderCountsAndStops() throws Exception {
		PopupWindow popup = openRecorder();
		popup.getContentView().findViewById(R.id.btn_start).performClick();
		assertEquals(MediaRecorder.AudioSource.MIC, recorder().getAudioSource());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
		File output = new File(recorder().getOutputPath());
		assertEquals(app.FOLDER_SOUND, output.getParent());
		assertTrue(output.getName(), output.getName().endsWith(".amr"));

		TextView timing = popup.getContentView().findViewById(R.id.tvTiming);
		// Polls up to 60 times, 50 ms apart (about 3 s): the sleep lets real time pass and idling
		// runs the posted timer updates, stopping at the first change.
		for (int i = 0; i < 60 && "00:00".equals(timing.getText().toString()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The first change must be exactly the one-second tick, 00:01.
		assertEquals("00:01", timing.getText().toString());

		// Stop must both dismiss the popup and release the recorder.
		popup.getContentView().findViewById(R.id.btn_stop).performClick();
		assertFalse(popup.isShowing());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder().getState());
	}

	@Test
	public void closeStopsARecordingOrOnlyDismisses() throws Exception {
		PopupWindow popup = openRecorder();
		popup.getContentView().findViewById(R.id.btn_start).performClick();
		// Close during a recording ends the recording as well as the popup.
		popup.getContentView().findViewById(R.id.btn_close).performClick();
		assertFalse(popup.isShowing());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder().getState());

		// Second round: closing without starting only dismisses, and the recorder stays released.
		home.findViewById(R.id.btnNoteMic).performClick();
		popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_close).performClick();
		assertFalse(popup.isShowing());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder().getState());

		home.findViewById(R.id.btnNoteMic).performClick();
		popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_start).performClick();
		// Destroying the activity while recording must dismiss the popup and release the recorder,
		// just as btn_close does.
		controller.destroy();
		assertFalse("leaving the screen stops too", popup.isShowing());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder().getState());
	}

	/** The host's microphone, held by another app: the recorder cannot start. */
	@Implements(MediaRecorder.class)
	public static class BusyMicrophone extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void start() {
			throw new RuntimeException("start failed.");
		}
	}

	@Test
	@Config(shadows = BusyMicrophone.class)
	public void aRecorderThatCannotStartToastsAndIgnoresStop() throws Exception {
		PopupWindow popup = openRecorder();
		// A failed start shows record_failed and leaves the recorder released.
		popup.getContentView().findViewById(R.id.btn_start).performClick();
		assertEquals(app.getString(R.string.record_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder().getState());
		// Stop after a failed start is ignored: the popup stays open.
		popup.getContentView().findViewById(R.id.btn_stop).performClick();
		assertTrue(popup.isShowing());
	}
}
