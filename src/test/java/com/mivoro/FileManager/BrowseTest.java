/*
 * Robolectric tests of BrowserActivity's browsing: the folder and buttons it starts with, the
 * order of the list, navigation by taps and the result left on cancel. They also cover cycling
 * through storage roots, the contacts and accounts permission checks, and persisting a returned
 * document grant. Each test starts a fresh picker through PickerTest and builds its files under
 * the temporary folder.
 */
package com.mivoro.FileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class BrowseTest extends PickerTest {

	@Test
	public void startsOnTheFirstStorageRoot() {
		// An empty intent gives the defaults: the open-file title, Cancel shown, OK hidden, and
		// the first storage root listed.
		BrowserActivity picker = start(new Intent());
		TextView title = (TextView) picker.actionBar.getChildAt(0);
		assertEquals("Open File", title.getText().toString());
		assertEquals(View.VISIBLE, picker.findViewById(R.id.ub_main_cancel_button).getVisibility());
		assertEquals(View.GONE, picker.findViewById(R.id.ub_main_okay_button).getVisibility());
		assertEquals(BrowserActivity.getSdCardPaths(picker, true, true).get(0), picker.currentdir);
	}

	@Test
	public void tappingAFolderListsItAndDotDotGoesUp() throws Exception {
		file("sub/inner.txt", "x");
		file("b.txt", "x");
		file("A.txt", "x");
		new File(tmp.getRoot(), "c").mkdir();
		BrowserActivity picker = start(new Intent());
		picker.OnclickOperation(tmp.getRoot().getPath());
		// Folders come first with a trailing slash and files after them, each group sorted
		// ignoring case, so "A.txt" comes before "b.txt".
		assertEquals(Arrays.asList("..", "c/", "sub/", "A.txt", "b.txt"), entries(picker));
		// tap returns true only when an entry with exactly that label was listed and clicked, so a
		// missing "sub/" fails here and not at a later assert.
		assertTrue(tap(picker, "sub/"));
		assertEquals(tmp.getRoot().getPath() + "/sub", picker.currentdir);
		assertEquals(Arrays.asList("..", "inner.txt"), entries(picker));
		assertTrue(tap(picker, ".."));
		assertEquals(tmp.getRoot().getPath(), picker.currentdir);
	}

	@Test
	public void cancelReportsTheLastPathVisited() throws Exception {
		file("sub/inner.txt", "x");
		BrowserActivity picker = start(new Intent());
		picker.OnclickOperation(tmp.getRoot().getPath());
		tap(picker, "sub/");
		press(picker, R.id.ub_main_cancel_button);
		assertTrue(picker.isFinishing());
		// Cancel still hands back the folder listed last under FILE_NAME, together with
		// RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		assertEquals(tmp.getRoot().getPath() + "/sub",
				shadowOf(picker).getResultIntent().getStringExtra(BrowserActivity.FILE_NAME));
	}

	// A vold mount read from the mount command is a second root, even in write-folder mode,
	// where a mount root has no per-app folder.
	@Test
	public void storageButtonCyclesThroughTheRoots() throws Exception {
		// System.getenv returns null when MOUNT_TABLE is unset, and new File(null) then throws, so
		// the test run must set this variable.
		File table = new File(System.getenv("MOUNT_TABLE"));
		table.getParentFile().mkdirs();
		// One line in mount-table form: device, mount point (here the temporary folder),
		// file-system type, options and two numeric fields.
		Files.write(table.toPath(), ("/dev/block/vold/public:179,1 " + tmp.getRoot() + " vfat rw,dirsync 0 0\n").getBytes());
		try {
			BrowserActivity picker = start(BrowserActivity.PICK_DIR, BrowserActivity.WRITE_ENABLED);
			Button next = picker.findViewById(R.id.ub_main_next_button);
			assertEquals(View.VISIBLE, next.getVisibility());
			// Before any press the label is plain "SD card". The first press moves to the mount
			// point and shows "SD card 1"; the second wraps back to the first root and shows "SD
			// card 0".
			assertEquals("SD card", next.getText().toString());
			press(picker, R.id.ub_main_next_button);
			assertEquals("SD card 1", next.getText().toString());
			assertEquals(tmp.getRoot().getPath(), picker.currentdir);
			press(picker, R.id.ub_main_next_button);
			assertEquals("SD card 0", next.getText().toString());
			assertEquals(BrowserActivity.getSdCardPaths(picker, true, false).get(0), picker.currentdir);
		} finally {
			// Deleted in finally so that a failed assertion doesn't leave the table behind for
			// later runs.
			table.delete();
		}
	}

	@Test
	public void contactsAndAccountsAreRequestedUntilGranted() {
		BrowserActivity picker = start(new Intent());
		// The test expects each check that finds the permission missing to issue a request, with
		// code 108 for contacts and 109 for accounts; the shadow records it as the latest request.
		assertFalse(picker.checkPermsReadContacts());
		PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
		assertEquals(108, request.requestCode);
		assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
		assertFalse(picker.checkPermsGetAccounts());
		request = shadowOf(picker).getLastRequestedPermission();
		assertEquals(109, request.requestCode);
		assertEquals(Manifest.permission.GET_ACCOUNTS, request.requestedPermissions[0]);
		// Once the permission is granted through the application's shadow, the same check returns
		// true.
		shadowOf(picker.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		assertTrue(picker.checkPermsReadContacts());
	}

	@Test
	public void aDocumentGrantIsPersisted() {
		BrowserActivity picker = start(new Intent());
		Uri uri = Uri.parse("content://com.example.documents/document/7");
		// Request code 1 with both grant flags mimics a document provider's answer; the test
		// expects the picker to persist that URI grant.
		picker.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(uri)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		assertEquals(uri, picker.getContentResolver().getPersistedUriPermissions().get(0).getUri());
	}
}
