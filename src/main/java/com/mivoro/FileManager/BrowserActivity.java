/*
 * Runs a file and directory picker: onCreate reads the browser type, read/write option, source
 * package and start path from the launching intent, then setupButtons gathers storage roots and
 * moves the view to the first one. Every tap on a path goes through OnclickOperation, which opens
 * folders, offers zip actions, opens media or PDF in other apps, or calls respond to hand the pick
 * back. respond and cancel report m_strFileName or the current folder through setResult and then
 * finish. The storage roots live in two lists, mSDFullPaths and mSDCardPaths, that share one
 * cursor, mCurrSDCardPath.
 */
package com.mivoro.FileManager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mivoro.musicplayer.PlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * File and directory picker built on FilebrowserULTRAActivity. The picked
 * file or directory is handed back to the caller as the activity result.
 */
public class BrowserActivity extends FilebrowserULTRAActivity {

	private static final String TAG = "BrowserActivity";

	public static final String DIR_NAME = "dir";
	/**
	 * Values of the RW_OPTIONS extra. WRITE_ENABLED makes the OK button check that the path can be
	 * written before a directory is returned.
	 */
	public static final int READ_ENABLED = 2002;
	public static final int WRITE_ENABLED = 2001;
	public static final String FILE_NAME = "FileName";

	/**
	 * Values of the BROWSER_TYPE extra. respond and filterByExtension branch on them to decide
	 * what can be picked and what is listed.
	 */
	public static final int PICK_ANY_FILE = 1000;
	public static final int PICK_VIDEO_FILE = 1001;
	public static final int PICK_AUDIO_FILE = 1002;
	public static final int PICK_IMAGE_FILE = 1003;
	public static final int PICK_DIR = 1004;
	public static final int PICK_MEDIA_FILE = 1005;

	public static final String BROWSER_TYPE = "BrowserType";
	public static final String RW_OPTIONS = "RWOption";
	public static final String SRC_PACKAGE = "SourcePackage";
	/**
	 * Defaults to PICK_ANY_FILE, in which respond never returns a pick and every tap opens the
	 * file.
	 */
	private int m_browserType = PICK_ANY_FILE;
	private int m_rwOption = READ_ENABLED;
	private String m_strSourcePackage = "";
	/**
	 * Current path: the start path from the intent, then every path passed to OnclickOperation. It
	 * is read by the OK button, respond and cancel.
	 */
	private String m_strFileName = "";
	
	
	/**
	 * The fields are filled from the intent before super.onCreate runs, so they already hold the
	 * caller's values while the base class sets itself up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// get the parameters for w/r
		Intent intent = getIntent();
		if (intent != null) {
			m_browserType = intent.getIntExtra(BROWSER_TYPE, PICK_ANY_FILE);
			m_rwOption = intent.getIntExtra(RW_OPTIONS, READ_ENABLED);
			if (intent.hasExtra(SRC_PACKAGE)) {
				m_strSourcePackage = intent.getStringExtra(SRC_PACKAGE);
			}
			if (intent.hasExtra(FILE_NAME)) {
				m_strFileName = intent.getStringExtra(FILE_NAME);
			}
		}
		// An explicit 0 in the extra is treated like a missing one.
		if (m_browserType == 0)
			m_browserType = PICK_ANY_FILE;

		// getStringExtra can return null, so null and empty both fall back to the DCIM folder.
		if ((m_strFileName == null) || m_strFileName.isEmpty())
			m_strFileName = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM).getAbsolutePath();

		super.onCreate(savedInstanceState);

		// The return value is ignored, so setup goes on while the permission request is pending.
		checkPermsWriteExternal();

		if (actionBar != null) {
			actionBar.setTitle("Open File");
			actionBar.removeActionAt(0);
		}
		// Only a missing or unreadable start path is listed here, as DCIM. If any storage root is
		// found, setupButtons then navigates to the first root, which replaces the start path.
		File file = new File(m_strFileName);
		if (!(file.exists() && file.canRead())) {
			m_strFileName = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
					.getAbsolutePath();
			this.getFileList(m_strFileName);
		}
		setupButtons();
	}

	 /**
	  * Returns one path per mounted external volume, based on the app's external cache
	  * directories, or null rather than an empty list. With getOnlyTheTopLevelMountPoint each
	  * cache directory is reduced to the top of its volume; otherwise the cache directory path
	  * itself is returned.
	  */
	 public static List<String> getSdCardPaths(final Context context, final boolean includePrimaryExternalStorage, final boolean getOnlyTheTopLevelMountPoint) {
	        final File[] externalCacheDirs = ContextCompat.getExternalCacheDirs(context);

	        if (externalCacheDirs == null || externalCacheDirs.length == 0)
	            return null;

	        // With a single volume, null is returned when it is absent, not mounted, or is
	        // emulated primary storage that the caller excluded.
	        if (externalCacheDirs.length == 1)
	        {
	            if (externalCacheDirs[0] == null)
	                return null;
	            if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(externalCacheDirs[0])))
	                return null;
	            // only the emulated primary storage is present and it was not requested
	            if (!includePrimaryExternalStorage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
	                    && Environment.isExternalStorageEmulated())
	                return null;
	        }

	        final List<String> result = new ArrayList<String>();

	        // the first entry is the primary external storage
	        if (includePrimaryExternalStorage && externalCacheDirs.length > 0 || externalCacheDirs.length == 1)
	        {
	            final String path;
	            if (getOnlyTheTopLevelMountPoint)
	                path = getRootOfInnerSdCardFolder(externalCacheDirs[0]);
	            else
	                path = externalCacheDirs[0].getAbsolutePath();
	            if (path != null)
	            {
	                result.add(path);
	            }
	        }

	        // Further entries are added only when non-null and mounted. A volume whose root cannot
	        // be found adds nothing, so this list can be shorter than a list built with the other
	        // flag.
	        for (int i = 1; i < externalCacheDirs.length; i++)
	        {
	            final File file = externalCacheDirs[i];
	            if (file != null && Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(file)))
	            {
	                final String path;
	                if (getOnlyTheTopLevelMountPoint)
	                    path = getRootOfInnerSdCardFolder(externalCacheDirs[i]);
	                else
	                    path = externalCacheDirs[i].getAbsolutePath();
	                if (path != null)
	                {
	                    result.add(path);
	                }
	            }
	        }

	        return result.isEmpty() ? null : result;
	    }
	    
	    /**
	     * Walks up from the given file as long as the parent lies on the same
	     * volume (same total space) and returns the topmost folder that can be
	     * read.
	     */
	    private static String getRootOfInnerSdCardFolder(File file)
	    {
	        if (file == null)
	            return null;

	        // Total space identifies the volume. For example, from /storage/x/Android/data/p/cache
	        // the loop climbs while each parent reports the same total space, and stops at the
	        // first parent on a different volume or at the filesystem root.
	        final long totalSpace = file.getTotalSpace();
	        final List<File> listOfFiles = new ArrayList<File>();

	        File parentFile = file; // default to the file itself

	        do
	        {
	            listOfFiles.add(parentFile); // add the parent to the list
	            // set the test to the parent now
	            file = parentFile;
	            parentFile = file.getParentFile();
	        } while (parentFile != null && parentFile.getTotalSpace() == totalSpace);

	        // from the top, which should be the end of list, going backwards...
	        for (int i = listOfFiles.size() - 1; i >= 0; i--)
	        {
	            // move down the list until we find one that can read
	            if (listOfFiles.get(i).canRead())
	                return listOfFiles.get(i).getAbsolutePath();
	        }

	        // Reached only when no collected folder can be read. The variable then holds the
	        // topmost folder on the volume.
	        return file.getAbsolutePath();
	    }

	/**
	 * Empty on purpose: this picker adds no UI changes for the base-class hook.
	 */
	@Override
	public void manageUi() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);

		Uri uri;
		// A successful result with data gets a persistable grant for exactly the read/write flags
		// it carried, so the URI stays usable later.
		if (resultCode == Activity.RESULT_OK) {
			uri = resultData.getData();
			final int takeFlags = resultData.getFlags()
					& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			getContentResolver().takePersistableUriPermission(uri, takeFlags);
		}
	}
	
	 /**
	  * Parses the output of the shell "mount" command for read-write vold mounts of the listed
	  * filesystem types and skips lines that mention asec. For a line such as
	  * "/dev/block/vold/179:1 /storage/sdcard1 vfat rw", the first token is dropped because it
	  * contains vold. /storage/sdcard1 is kept if it can be read.
	  */
	 public static HashSet<String> getExternalMounts(final Activity act) {
	        final HashSet<String> out = new HashSet<String>();
	        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";

	        String output = "";
	        try
	        {
	            Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
	            // The whole output is read only after the process has ended.
	            process.waitFor();
	            InputStream is = process.getInputStream();
	            byte[] buffer = new byte[1024];
	            int read;
	            while ((read = is.read(buffer)) != -1)
	            {
	                output += new String(buffer, 0, read);
	            }
	            is.close();
	        }
	        catch (Exception e)
	        {
	            // On failure, output holds whatever was read before the error. An empty string
	            // splits to one empty line that matches nothing, so an empty set is returned.
	            e.printStackTrace();
	        }
	        final String[] lines = output.split("\n");

	        for (String line : lines)
	        {
	            if (!line.toLowerCase(Locale.US).contains("asec"))
	            {
	                if (line.matches(reg))
	                {
	                    String[] parts = line.split(" ");
	                    for (String part : parts)
	                    {
	                        if (part.startsWith("/"))
	                            if (!part.toLowerCase(Locale.US).contains("vold"))
	                            {
	                                if (new File(part).canRead())
	                                {
	                                    out.add(part);
	                                }
	                                else
	                                {
	                                    // fall back to this app's own data folder on that volume
	                                    part += "/Android/data/com.mivoro.FileManager/";
	                                    if (new File(part).canRead())
	                                        out.add(part);
	                                }
	                            }
	                    }
	                }
	            }
	        }
	        return out;
	    }
	
	    /**
	     * Writes data as text into fileName inside the app's external files directory. Write
	     * errors are logged, not thrown.
	     */
	    private static void writeToFile(String fileName, String data, Context context) {
	        try {
	            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(new File(context.getExternalFilesDir(null),fileName)));
	            outputStreamWriter.write(data);
	            outputStreamWriter.close();
	        }
	        catch (IOException e) {
	            Log.e("Exception", "File write failed: " + e.toString());
	        } 
	    }
	
	/**
	 * Maps per-app paths to the calling package's folder. With this app's package P and source
	 * package S, "/storage/x/Android/data/P/cache" becomes "/storage/x/Android/data/S/". Paths
	 * without P are kept unchanged. An empty source package returns the input list itself.
	 */
	private List<String> replacePackageName(List<String> sdpaths) {
		if (m_strSourcePackage.isEmpty()) {
			return sdpaths;
		}
		String currPkg = this.getPackageName();
		List<String> newSDPaths = new  ArrayList<>();
		// cut the path at this app's package name and append the source package instead
		for (String currPath: sdpaths)
		{
			String newPath;
			int pkgIndex = currPath.indexOf(currPkg);
			// Index 0 is excluded, so only paths with a prefix before the package name are
			// rewritten.
			if (pkgIndex > 0) {
				newPath = currPath.substring(0, pkgIndex)+ m_strSourcePackage+"/";
			}
			else
				newPath = currPath;
			newSDPaths.add(newPath);
		}
		return newSDPaths;
	}

	 /**
	  * Per-volume folders: the rewritten cache-dir paths followed by the mount points. Used when a
	  * writeable directory is picked.
	  */
	 List<String> mSDFullPaths;
	 /**
	  * Top-level roots of the same volumes, followed by the same mount points. mCurrSDCardPath
	  * indexes both lists.
	  */
	 List<String> mSDCardPaths;
	 int mCurrSDCardPath = 0;
	 /**
	  * Switches the bottom area from the flipper to the picker buttons. Cancel is always shown and
	  * OK only for PICK_DIR. It builds the storage-root lists, wires the cycling storage button
	  * and finally opens the first root.
	  */
	 private void setupButtons() {
		ViewFlipper vFlipper = this.findViewById(R.id.bottomFlipper);
		vFlipper.setVisibility(View.GONE);
		LinearLayout linBottom = findViewById(R.id.ub_main_bottom_button_layout);
		linBottom.setVisibility(View.VISIBLE);
		 Button cancel = findViewById(R.id.ub_main_cancel_button);
		 cancel.setVisibility(View.VISIBLE);
		 // Only ACTION_UP acts. All other touch events are consumed so nothing fires twice.
		 cancel.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() != MotionEvent.ACTION_UP)
						return true;
					cancel();
					return true;
				}
			});
		 if (m_browserType == PICK_DIR)
		 {
			 Button ok = findViewById(R.id.ub_main_okay_button);
			 ok.setVisibility(View.VISIBLE);
			 ok.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() != MotionEvent.ACTION_UP)
							return true;
						// Without WRITE_ENABLED the OK button returns the current folder with no
						// check.
						if (m_rwOption == WRITE_ENABLED) {
							if (!canWriteTo(m_strFileName)) {
								Toast.makeText(BrowserActivity.this,
										"Can't write to this path. Please chose a path which is writeable.",
										Toast.LENGTH_LONG).show();
								// When the path is not writeable, the browser jumps back to the
								// full path of the current storage root; without a root it stays.
								// false is returned and no result is sent.
								if (!mSDFullPaths.isEmpty()) {
									m_strFileName = mSDFullPaths.get(mCurrSDCardPath);
									OnclickOperation(m_strFileName);
								}
								return false;
							}
						}
						// For PICK_DIR, respond always finishes and returns the current folder.
						respond(); 
						return true;
					}
				});
		}
		// getSdCardPaths returns null when no external storage is mounted: no roots then.
		mSDFullPaths = getSdCardPaths(this,true,false);
		// replacePackageName loops over its argument, so null is replaced by an empty list first.
		mSDFullPaths = replacePackageName(mSDFullPaths == null ? new ArrayList<String>() : mSDFullPaths);
		mSDCardPaths = getSdCardPaths(this,true,true);
		if (mSDCardPaths == null)
			mSDCardPaths = new ArrayList<String>();
		  // The mount points from the "mount" output are appended after the cache-dir roots, to
		  // both lists: a mount point has no per-app folder, so it is its own full path.
		  HashSet<String > mounts = getExternalMounts(this);
		  mSDFullPaths.addAll(mounts);
		  Iterator<String> itr = mounts.iterator();
		  while (itr.hasNext()) {
			  mSDCardPaths.add(itr.next());
			
		  }
		// The storage button appears only when there is more than one root to switch between.
		boolean morethanOneSDPaths = mSDCardPaths.size() > 1;

		Button next = findViewById(R.id.ub_main_next_button);
		if (morethanOneSDPaths) {
			next.setVisibility(View.VISIBLE);
			next.setText(R.string.sdcard);
			next.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() != MotionEvent.ACTION_UP)
						return true;
					// The cursor wraps around. With three roots, index 2 steps to 3, which is
					// reset to 0, and the label becomes the sdcard text followed by 0.
					mCurrSDCardPath++;
					if (mCurrSDCardPath >= mSDCardPaths.size())
						mCurrSDCardPath = 0;
					String show;
					Button btn = findViewById(R.id.ub_main_next_button);
					show =  mSDCardPaths.get(mCurrSDCardPath);
					// When picking a writeable directory, the per-app folder is used instead of
					// the mount root. Index i in both lists names the same volume.
					if (m_browserType == PICK_DIR && m_rwOption == WRITE_ENABLED)
						show =  mSDFullPaths.get(mCurrSDCardPath);
					btn.setText(String.format("%s %d", 
							BrowserActivity.this.getString(R.string.sdcard),mCurrSDCardPath));
					OnclickOperation(show);
					return true;
				}
			});
		} else
			next.setVisibility(View.GONE);
		// With no roots, the view stays where onCreate left it.
		if (mSDCardPaths.isEmpty())
			return;
		mCurrSDCardPath = 0;
		String show;
		show =  mSDCardPaths.get(mCurrSDCardPath);
		// The emptiness check stops get(0) on an empty full-path list. A matching index beyond its
		// end is not checked.
		if (m_browserType == PICK_DIR && m_rwOption == WRITE_ENABLED && !mSDFullPaths.isEmpty())
			show =  mSDFullPaths.get(mCurrSDCardPath);
		OnclickOperation(show);
	}
	
	/**
	 * Shows the text as a long toast, not in the log.
	 */
	private void LOG(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	} 

	// Open file in external app
	@Override
	public void OnclickOperation(String extra) {
		this.m_strFileName = extra;
		File file = new File(extra);
		String ext_type = getFileExtension(extra);
		// A path ending in "/" names a folder, such as the source package's own folder, which
		// this app may not see.
		if (file.isDirectory() || extra.endsWith("/")) {
			if (file.canRead()){
				searchflag = false;
				getFileList(extra);
			}
			else {
				getFileList(extra);}
		} else if (ext_type.equalsIgnoreCase(".zip")) {
			final CharSequence[] items = { "Extract here", "Extract to",
					"More Options" };
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("Options");
			adb.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int pos) {
					switch (pos) {
					case 0:
						ExtractManager ex = new ExtractManager(
								BrowserActivity.this);
						ex.extract(file.getAbsoluteFile(), currentdir);
						break;
					case 1:
						final LayoutInflater factory = LayoutInflater
								.from(BrowserActivity.this);
						final View textEntryView = factory.inflate(
								R.layout.extract_input, null);
						final AlertDialog alert = new AlertDialog.Builder(
								BrowserActivity.this).create();
						alert.setTitle("Extract file");
						alert.setView(textEntryView);
						alert.setIcon(R.drawable.zip);
						alert.setButton("Okay", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								EditText et = alert
										.findViewById(R.id.savetext);
								final CheckBox cBox = alert
										.findViewById(R.id.check_current);
								if (cBox.isChecked()) {
									et.setText(file.getParent().toString());
								}
								String text = et.getText().toString();
								File f = new File(text);
								if (f.exists()) {
									ExtractManager ex1 = new ExtractManager(
											BrowserActivity.this);
									ex1.extract(file.getAbsoluteFile(), text);
								} else {
									showMessage("Path doesn't exist");
								}
								// The entered path is listed whether or not extraction ran.
								getFileList(text);
							}
						});
						alert.setButton2("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								alert.dismiss();
							}
						});
						alert.show();
						break;
					case 2:
						Intent i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.setDataAndType(Uri.fromFile(file),
								"application/zip");
						try {
							startActivity(i);
						} catch (Exception e) {
							showMessage("No application to open Zip file");
						}
						break;
					}
				}
			});
			AlertDialog alertdialog = adb.create();
			alertdialog.show();
		} else if (m_browserType != PICK_MEDIA_FILE
				&& FileUtils.isExtAudio(ext_type))
			try {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri, "audio/*");
				startActivity(intent);
			} catch (Exception e) // fall back to the built-in player if no audio app was found
			{
				Intent intent = new Intent(this, PlayerActivity.class);
				Bundle b = new Bundle();
				b.putString("path", Uri.fromFile(file).toString());
				b.putString("filePath", file.getAbsolutePath());
				intent.putExtras(b);
				startActivity(intent);
			}

		else if (ext_type.equalsIgnoreCase(".pdf")) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(file);
			intent.setDataAndType(uri, "application/pdf");

			try {
				startActivity(intent);
			} catch (Exception e) {
				Intent intent1 = new Intent(BrowserActivity.this,
						PDFViewer.class);
				intent1.putExtra(PDFViewer.EXTRA_PDFFILENAME, extra);
				startActivity(intent1);
			}

		} else {
			this.m_strFileName = extra;

			// A true result means the activity has already finished with the pick. For PICK_DIR
			// this happens on any such file tap and returns the current folder.
			if (respond())
				return;
			String mime = MimeTypes.getMimeType(file.getName());
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);

			// From Android N on, file:// URIs may not leave the app, so hand out a content URI
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Context context = getApplicationContext();
				Uri.Builder builder = new Uri.Builder();
				builder.scheme("content");
				builder.authority(context.getPackageName() + ".provider");
				builder.path(m_strFileName);
				Uri uri = builder.build();
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(uri, mime);
			} else {
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri, mime);
			}

			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, "No application to open file",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * True when the path exists and can be written. A path that contains the source package name
	 * after its first character also counts as writeable, because the folders made by
	 * replacePackageName contain that name even when this app cannot write there.
	 */
	private boolean canWriteTo(String f) {
		String fstr = new File(f).getAbsolutePath();
		boolean can = false;

		File ff = new File(fstr);
		if (ff.exists())
			can = ff.canWrite();
		if (!can && !m_strSourcePackage.isEmpty()) {
		int pkgIndex = fstr.indexOf(m_strSourcePackage);
		if (pkgIndex > 0) {
			return true;
		}
		}
		return can;
	}
	
	/**
	 * Returns true only after it has set a result and called finish. A false result tells
	 * OnclickOperation to open the file instead. PICK_ANY_FILE, PICK_AUDIO_FILE and
	 * PICK_IMAGE_FILE always return false.
	 */
	private boolean respond() {
		if (m_browserType == PICK_ANY_FILE || m_browserType == PICK_AUDIO_FILE || m_browserType == PICK_IMAGE_FILE)
			return false;
		if (m_browserType == PICK_VIDEO_FILE			 || m_browserType == PICK_MEDIA_FILE ){// pick & return m_strFileName

			String fileExt = FileUtils.getFileExt(m_strFileName);
			boolean isFormatAudio	= FileUtils.isExtAudio(fileExt);
			boolean isFormatVideo  = FileUtils.isExtVideo(fileExt);

			// The extension decides the match. A file that is neither audio nor video is not
			// returned in media mode, and a non-video file is not returned in video mode.
			if (m_browserType == PICK_MEDIA_FILE && !isFormatAudio && !isFormatVideo)
				return false;
			if (m_browserType == PICK_VIDEO_FILE && !isFormatVideo)
				return false;

			Intent intent = getIntent();
			intent.putExtra(FILE_NAME, m_strFileName);
			// When the activity is embedded in a parent, the result is set on the parent, because
			// that is the activity its caller gets back.
			if (getParent() == null) {
				setResult(Activity.RESULT_OK, intent);
			} else {
				getParent().setResult(Activity.RESULT_OK, intent);
			}
			finish();
			return true;
		}
		else if (m_browserType == PICK_DIR)
		{
			// Returns the folder being shown, not the tapped file. getPathWithoutFilename gets the
			// currentdir path to reduce.
			File dir = FileUtils.getPathWithoutFilename(new File(currentdir));
			Intent intent = getIntent();
			intent.putExtra(DIR_NAME, dir.getAbsolutePath());
			if (getParent() == null) {
				setResult(Activity.RESULT_OK, intent);
			} else {
				getParent().setResult(Activity.RESULT_OK, intent);
			}

			finish();
			return true;
		}
		return false;

	}

	/**
	 * Reports RESULT_CANCELED but still includes the last path the user touched under FILE_NAME.
	 */
	private void cancel() {
		Intent intent = getIntent();
		intent.putExtra(FILE_NAME, m_strFileName);
		if (getParent() == null) {
			setResult(Activity.RESULT_CANCELED, intent);
		} else {
			getParent().setResult(Activity.RESULT_CANCELED, intent);
		}

		finish();
	}

	// Returns true for files that are to be left out of the list.
	@Override
	public boolean filterByExtension(File file) {
		if (m_browserType != PICK_VIDEO_FILE && m_browserType != PICK_MEDIA_FILE)
			return false;
		if (file.isDirectory())
			return false;

		String name = file.getName();

		String ext = FileUtils.getFileExt(name);

		boolean notVideo = !FileUtils.isExtVideo(ext);
		boolean notAudio = !FileUtils.isExtAudio(ext);
		if (m_browserType == PICK_MEDIA_FILE)
		{
			return notVideo && notAudio;
		}

		return notVideo;
		       
	}

	/**
	 * Runs only on API level 23 exactly. It requests both storage permissions with code 107 and
	 * returns false while the read permission is missing. Both branches send the same request, so
	 * the rationale flag does not change behaviour.
	 */
	private Boolean checkPermsWriteExternal() {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {// must have a permission
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 107);
				} else {
					// We can request the permission.
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 107);
				}
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		// the results for storage (107), contacts (108) and accounts (109) need no further handling
	}

	/**
	 * Requests READ_CONTACTS with code 108 when it is missing, and reports whether it was already
	 * granted.
	 */
	@Override
	Boolean checkPermsReadContacts() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_CONTACTS)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.READ_CONTACTS)) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_CONTACTS},
						108);
			} else {
				// We can request the permission.
				ActivityCompat
						.requestPermissions(this,
								new String[]{Manifest.permission.READ_CONTACTS},
								108);
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Requests GET_ACCOUNTS with code 109 when it is missing. It returns true only when the
	 * permission was already granted.
	 */
	@Override
	Boolean checkPermsGetAccounts() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 109);
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 109);
			}
			return false;
		} else {
			return true;
		}
	}

}
