/*
 * Tests how the picker hands back a choice. Video and media pickers list only matching files and
 * folders, and return the tapped file's path with the caller's extras kept. A file of another type
 * leaves the picker open. The folder picker returns the listed folder on OK. Write mode refuses a
 * folder it can't write to, except the source package's own folder, and this holds with or without
 * mounted storage.
 */
package com.mivoro.FileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class PickTest extends PickerTest {

	@Test
	public void aVideoOrAMediaFileIsHandedBack() throws Exception {
		file("sub/x.txt", "x");
		File video = file("movie.MP4", "v");
		File song = file("song.mp3", "a");
		file("notes.txt", "t");
		BrowserActivity picker = start(new Intent().putExtra(BrowserActivity.BROWSER_TYPE, BrowserActivity.PICK_VIDEO_FILE)
				.putExtra("caller", "kept"));
		picker.OnclickOperation(tmp.getRoot().getPath());
		// notes.txt and song.mp3 are left out of the video list; the upper-case "MP4" still
		// matches because FileUtils lower-cases the extension.
		assertEquals(Arrays.asList("..", "sub/", "movie.MP4"), entries(picker));
		tap(picker, "movie.MP4");
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(video.getPath(), result.getStringExtra(BrowserActivity.FILE_NAME));
		// An extra that the caller put in the starting intent comes back in the result.
		assertEquals("kept", result.getStringExtra("caller"));

		picker = start(BrowserActivity.PICK_MEDIA_FILE, BrowserActivity.READ_ENABLED);
		picker.OnclickOperation(tmp.getRoot().getPath());
		// A media picker lists both the video and the audio file.
		assertEquals(Arrays.asList("..", "sub/", "movie.MP4", "song.mp3"), entries(picker));
		tap(picker, "song.mp3");
		assertEquals(song.getPath(), shadowOf(picker).getResultIntent().getStringExtra(BrowserActivity.FILE_NAME));
	}

	@Test
	public void aFileOfAnotherTypeDoesNotFinishThePicker() throws Exception {
		BrowserActivity picker = start(BrowserActivity.PICK_MEDIA_FILE, BrowserActivity.READ_ENABLED);
		picker.OnclickOperation(file("notes.txt", "t").getPath());
		// Tapping a file outside the picker's type doesn't finish it.
		assertFalse(picker.isFinishing());
		picker = start(BrowserActivity.PICK_VIDEO_FILE, BrowserActivity.READ_ENABLED);
		picker.OnclickOperation(file("song.ogg", "a").getPath());
		assertFalse(picker.isFinishing());
	}

	@Test
	public void okHandsBackTheFolderListedNow() throws Exception {
		file("sub/x.txt", "x");
		BrowserActivity picker = start(BrowserActivity.PICK_DIR, BrowserActivity.READ_ENABLED);
		// In folder mode OK is visible from the start.
		assertEquals(View.VISIBLE, picker.findViewById(R.id.ub_main_okay_button).getVisibility());
		picker.OnclickOperation(tmp.getRoot().getPath());
		tap(picker, "sub/");
		press(picker, R.id.ub_main_okay_button);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// A folder comes back under DIR_NAME, not FILE_NAME.
		assertEquals(tmp.getRoot().getPath() + "/sub", shadowOf(picker).getResultIntent().getStringExtra(BrowserActivity.DIR_NAME));
	}

	// Run as root, any existing folder can be written: one removed after it was listed can't.
	// In write mode the picker starts in the source package's own folder, which it may not see.
	@Test
	public void writeModeRefusesAPathThatCantBeWrittenUnlessItIsTheSourcePackages() throws Exception {
		BrowserActivity picker = start(BrowserActivity.PICK_DIR, BrowserActivity.WRITE_ENABLED);
		// getParent gives the folder "gone", which is listed while it still exists.
		picker.OnclickOperation(file("gone/x.txt", "x").getParent());
		// Deleting the whole temporary folder removes "gone" after it was listed, so the write
		// check at OK fails.
		tmp.delete();
		press(picker, R.id.ub_main_okay_button);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't write to this path"));
		// After refusing, the picker lists the first storage root rather than the removed folder.
		assertEquals(BrowserActivity.getSdCardPaths(picker, true, false).get(0), picker.currentdir);
		assertFalse(picker.isFinishing());

		// The source package's folder is expected directly under external storage, named by the
		// package.
		File callers = new File(Environment.getExternalStorageDirectory(), "com.caller.app");
		picker = start(new Intent().putExtra(BrowserActivity.BROWSER_TYPE, BrowserActivity.PICK_DIR)
				.putExtra(BrowserActivity.RW_OPTIONS, BrowserActivity.WRITE_ENABLED)
				.putExtra(BrowserActivity.SRC_PACKAGE, "com.caller.app"));
		// The picker starts in that folder, and OK then accepts it with RESULT_OK.
		assertEquals(callers.getPath(), picker.currentdir);
		press(picker, R.id.ub_main_okay_button);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(callers.getPath(), shadowOf(picker).getResultIntent().getStringExtra(BrowserActivity.DIR_NAME));
	}

	// Without mounted storage there is no root to start on, cycle to or fall back to.
	@Test
	public void writeModeWorksWithoutMountedStorage() throws Exception {
		// Overrides the mounted state that PickerTest set before the test.
		ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_UNMOUNTED);
		BrowserActivity picker = start(new Intent().putExtra(BrowserActivity.BROWSER_TYPE, BrowserActivity.PICK_DIR)
				.putExtra(BrowserActivity.RW_OPTIONS, BrowserActivity.WRITE_ENABLED)
				.putExtra(BrowserActivity.SRC_PACKAGE, "com.caller.app"));
		// With no storage root to cycle to, the storage button stays hidden.
		assertEquals(View.GONE, picker.findViewById(R.id.ub_main_next_button).getVisibility());
		picker.OnclickOperation(file("gone/x.txt", "x").getParent());
		tmp.delete();
		press(picker, R.id.ub_main_okay_button);
		// The refusal still shows, and with no root to fall back to, the picker stays open.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't write to this path"));
		assertFalse(picker.isFinishing());
	}
}
