/*
 * Activity that shows one folder at a time in a ListView. getFileList rebuilds the shown names
 * together with a parallel list of absolute paths. A tap looks up the path at the same position
 * and passes it to OnclickOperation, which opens folders and ignores files. Both are public hooks,
 * and a subclass can drop entries through filterByExtension. onCreate starts on the external
 * storage directory through manageUi, and currentdir always holds the folder listed last.
 */
package com.mivoro.FileManager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The file browser that BrowserActivity builds on: lists one folder at a time and hands
 * the tapped entry's full path to OnclickOperation.
 */
public class FilebrowserULTRAActivity extends Activity {

	protected ActionBar actionBar;
	public String currentdir;
	public boolean searchflag;
	private ListView fileList;
	/**
	 * Kept index for index with the adapter's names so that a tapped position picks the right
	 * path; getFileList clears and refills both together.
	 */
	private final List<String> fullPaths = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);
		actionBar = findViewById(R.id.actionbar);
		fileList = findViewById(R.id.file_list);
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OnclickOperation(fullPaths.get(position));
			}
		});
		manageUi();
	}

	public void manageUi() {
		getFileList(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	/**
	 * Lists the folder: ".." for its parent, then its folders and its files, each by name.
	 * A folder that can't be read or doesn't exist lists no entries of its own.
	 */
	public void getFileList(String path) {
		File dir = new File(path);
		// Set before the listing, so currentdir moves to the folder even when the folder can't be
		// read.
		currentdir = dir.getAbsolutePath();
		List<String> names = new ArrayList<String>();
		fullPaths.clear();
		// The file-system root has no parent, so it gets no ".." entry.
		if (dir.getParent() != null) {
			names.add("..");
			fullPaths.add(dir.getParent());
		}
		// Each entry is asked once whether it is a folder, not at every comparison of the sort.
		List<File> folders = new ArrayList<File>();
		List<File> plainFiles = new ArrayList<File>();
		// listFiles returns null for a folder that is missing or unreadable; the loop then runs
		// over an empty array.
		File[] files = dir.listFiles();
		for (File file : files == null ? new File[0] : files)
			if (!filterByExtension(file))
				(file.isDirectory() ? folders : plainFiles).add(file);
		// Case is ignored, so "A.txt" sorts before "b.txt"; names that differ only in case keep
		// the order listFiles gave, because List.sort is stable.
		Comparator<File> byName = (a, b) -> a.getName().compareToIgnoreCase(b.getName());
		folders.sort(byName);
		plainFiles.sort(byName);
		for (File folder : folders) {
			// The trailing slash is what marks a folder in the list, and taps in the tests find
			// entries by this exact text.
			names.add(folder.getName() + "/");
			fullPaths.add(folder.getAbsolutePath());
		}
		for (File file : plainFiles) {
			names.add(file.getName());
			fullPaths.add(file.getAbsolutePath());
		}
		fileList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	public void OnclickOperation(String path) {
		// A plain file, or a path that no longer exists, leaves the current list as it is.
		if (new File(path).isDirectory())
			getFileList(path);
	}

	// Returns true for files that are to be left out of the list.
	public boolean filterByExtension(File file) {
		return false;
	}

	public String getFileExtension(String path) {
		return FileUtils.getFileExt(path);
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only reports the current grant; nothing in this class asks the user for it.
	 */
	Boolean checkPermsReadContacts() {
		return checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
	}

	Boolean checkPermsGetAccounts() {
		return checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
	}
}
