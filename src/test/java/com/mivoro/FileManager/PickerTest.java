/*
 * Base for the picker tests: each test gets a fresh temporary folder and mounted external storage.
 * Static helpers start BrowserActivity through Robolectric's lifecycle, read the list's entries,
 * tap an entry by its label, press a button and write test files. BrowserExample calls these
 * static helpers directly, without an instance of this class.
 */
package com.mivoro.FileManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Starts the picker as a calling app would, on a device whose storage is mounted. */
@RunWith(RobolectricTestRunner.class)
public abstract class PickerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void mountStorage() {
		mount();
	}

	static void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
	}

	static BrowserActivity start(Intent extras) {
		// The extras are copied onto an explicit intent for BrowserActivity, and setup drives the
		// activity through creation to resume, so its list is already built when this returns.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtras(extras);
		return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
	}

	static BrowserActivity start(int browserType, int rwOption) {
		return start(new Intent().putExtra(BrowserActivity.BROWSER_TYPE, browserType)
				.putExtra(BrowserActivity.RW_OPTIONS, rwOption));
	}

	static List<String> entries(Activity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.file_list)).getAdapter();
		List<String> names = new ArrayList<String>();
		// A list that has no adapter yet reads as empty.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			names.add((String) adapter.getItem(i));
		return names;
	}

	static boolean tap(Activity activity, String entry) {
		int position = entries(activity).indexOf(entry);
		// Returns false, without clicking anything, when no entry has exactly that label.
		return position >= 0 && shadowOf((ListView) activity.findViewById(R.id.file_list)).performItemClick(position);
	}

	// The picker's buttons act on the touch's ACTION_UP.
	static void press(Activity activity, int buttonId) {
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_UP at (0, 0) is sent, with no ACTION_DOWN before it.
		activity.findViewById(buttonId).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	File file(String path, String content) throws IOException {
		File file = new File(tmp.getRoot(), path);
		// Missing parent folders are created, so a nested path such as "sub/inner.txt" needs one
		// call; an existing file is overwritten.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes());
		return file;
	}
}
