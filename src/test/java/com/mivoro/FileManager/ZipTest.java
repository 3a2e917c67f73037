/*
 * Tests the menu the picker shows when a zip is tapped. Before each test a zip is written holding
 * a.txt, a folder entry dir/ and dir/b.txt; then the picker lists a folder "here" and taps the
 * zip. Option 0 extracts into the listed folder, option 1 asks for a target folder in a dialog,
 * and option 2 opens the zip in another app. Each choice is followed by idling the main looper, so
 * work posted to it finishes before the asserts.
 */
package com.mivoro.FileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipTest extends PickerTest {

	private File zip;
	private BrowserActivity picker;

	@Before
	public void tapAZip() throws Exception {
		zip = new File(tmp.newFolder("zips"), "pack.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("a.txt"));
			out.write("alpha".getBytes());
			out.putNextEntry(new ZipEntry("dir/"));
			out.putNextEntry(new ZipEntry("dir/b.txt"));
			out.write("beta".getBytes());
		}
		picker = start(BrowserActivity.PICK_ANY_FILE, BrowserActivity.READ_ENABLED);
		// Listing "here" first makes it the current folder that option 0 extracts into.
		picker.OnclickOperation(tmp.newFolder("here").getPath());
		picker.OnclickOperation(zip.getPath());
	}

	private void choose(int option) {
		// Items are chosen by their position in the latest dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		ShadowLooper.idleMainLooper();
	}

	private static void assertExtracted(File folder) throws Exception {
		assertEquals("alpha", new String(Files.readAllBytes(new File(folder, "a.txt").toPath())));
		assertEquals("beta", new String(Files.readAllBytes(new File(folder, "dir/b.txt").toPath())));
	}

	@Test
	public void extractHerePutsTheEntriesInTheListedFolder() throws Exception {
		choose(0);
		assertExtracted(new File(tmp.getRoot(), "here"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Extracted pack.zip"));
	}

	private void extractTo(String folder, boolean currentFolder) {
		choose(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.savetext)).setText(folder);
		((CheckBox) dialog.findViewById(R.id.check_current)).setChecked(currentFolder);
		// OK reads the typed path and the checkbox at the time of the click, so both are set
		// first.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void extractToATypedFolderTheZipsFolderOrNone() throws Exception {
		File target = tmp.newFolder("target");
		extractTo(target.getPath(), false);
		assertExtracted(target);
		// After extracting to a typed folder the picker lists that folder, so the new a.txt
		// appears in it.
		assertEquals(target.getPath(), picker.currentdir);
		assertTrue(entries(picker).contains("a.txt"));

		picker.OnclickOperation(zip.getPath());
		// The test expects that, with the box checked, an empty path extracts into the zip's own
		// folder.
		extractTo("", true);
		assertExtracted(zip.getParentFile());

		picker.OnclickOperation(zip.getPath());
		File missing = new File(tmp.getRoot(), "missing");
		extractTo(missing.getPath(), false);
		// A typed folder that doesn't exist is refused with a toast and isn't created.
		assertEquals("Path doesn't exist", ShadowToast.getTextOfLatestToast());
		assertFalse(missing.exists());
	}

	@Test
	public void moreOptionsOpensTheZipInAnotherApp() {
		choose(2);
		Intent view = shadowOf(picker).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The other app gets a plain file URI with the zip MIME type.
		assertEquals(Uri.fromFile(zip), view.getData());
		assertEquals("application/zip", view.getType());

		// From here on, starting an activity that nobody handles fails, so the same option shows a
		// toast instead.
		shadowOf(picker.getApplication()).checkActivities(true);
		picker.OnclickOperation(zip.getPath());
		choose(2);
		assertEquals("No application to open Zip file", ShadowToast.getTextOfLatestToast());
	}
}
