/*
 * Tests what tapping a file does in the image picker. When an app can view the file, an
 * ACTION_VIEW intent carries the file's type, and for other files also a provider URI with read
 * permission. When no app can, audio goes to PlayerActivity, PDFs to PDFViewer and anything else
 * to a toast. The fallback activities are then run to check that the player starts and is
 * released, and that the viewer shows every page.
 */
package com.mivoro.FileManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.mivoro.musicplayer.PlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;

public class OpenFileTest extends PickerTest {

	// Taps the file in the picker; withApps false: no other app takes it.
	private static Intent open(File file, boolean withApps) {
		BrowserActivity picker = start(BrowserActivity.PICK_IMAGE_FILE, BrowserActivity.READ_ENABLED);
		// checkActivities(true) makes starting an intent that no activity handles fail, which is
		// how "no app" is set up here.
		shadowOf(picker.getApplication()).checkActivities(!withApps);
		picker.OnclickOperation(file.getPath());
		// Null when the tap started no activity.
		return shadowOf(picker).getNextStartedActivity();
	}

	private static Intent assertViews(File file, String type, Uri uri) {
		Intent view = open(file, true);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(uri, view.getData());
		assertEquals(type, view.getType());
		return view;
	}

	@Test
	public void otherFilesGoToAnAppThroughTheProvider() throws Exception {
		File photo = file("photo.jpg", "jpeg bytes");
		// The provider URI is the authority followed by the file's absolute path, which
		// FileContentProvider turns back into the file.
		Uri uri = Uri.parse("content://com.mivoro.FileManager.provider" + photo.getPath());
		assertTrue((assertViews(photo, "image/jpeg", uri).getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
			// Reading through the content resolver checks that the provider returns the file's own
			// bytes.
			assertArrayEquals("jpeg bytes".getBytes(), in.readAllBytes());
		}
		open(file("notes.txt", "t"), false);
		assertEquals("No application to open file", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void audioFallsBackToThePlayer() throws Exception {
		File song = file("song.mp3", "a");
		// Audio, like PDFs below, goes to a viewing app as a plain file URI rather than through
		// the provider.
		assertViews(song, "audio/*", Uri.fromFile(song));
		Intent play = open(song, false);
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(song.getPath(), play.getStringExtra("filePath"));

		// Registers a media entry with a 1000 ms duration and no preparation delay for the same
		// data source that PlayerActivity will open.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse(play.getStringExtra("path"))), new MediaInfo(1000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// The listener captures the shadow of the player that PlayerActivity creates, since the
		// activity keeps that player private.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
		ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, play).setup();
		assertEquals(State.STARTED, player[0].getState());
		controller.destroy();
		// END is the state after release, reached here from STARTED through onDestroy.
		assertEquals(State.END, player[0].getState());
	}

	// Two page objects, "/Type /Page", under one "/Type /Pages".
	@Test
	public void aPdfFallsBackToTheViewer() throws Exception {
		File pdf = file("doc.pdf", "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
				+ "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
				+ "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
				+ "trailer << /Root 1 0 R >>\n%%EOF\n");
		assertViews(pdf, "application/pdf", Uri.fromFile(pdf));
		Intent show = open(pdf, false);
		assertEquals(pdf.getPath(), show.getStringExtra(PDFViewer.EXTRA_PDFFILENAME));
		PDFViewer viewer = Robolectric.buildActivity(PDFViewer.class, show).setup().get();
		ViewGroup scroll = viewer.findViewById(android.R.id.content);
		// The content view holds the ScrollView, which holds the page layout, whose children are
		// one ImageView per page: two for this PDF.
		assertEquals(2, ((ViewGroup) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0)).getChildCount());
	}
}
