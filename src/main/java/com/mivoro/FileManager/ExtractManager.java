/*
 * Unpacks a zip archive into a target folder by reading its entries one after another from a
 * ZipInputStream. Folder entries become folders, and file entries are copied through one shared 8
 * KB buffer. A single toast at the end reports success or the message of the IOException that
 * stopped the loop; entries written before that point stay on disk.
 */
package com.mivoro.FileManager;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of a zip file, folders included, into a folder and tells the user
 * by a toast whether it worked.
 */
public class ExtractManager {

	private final Context context;

	public ExtractManager(Context context) {
		this.context = context;
	}

	public void extract(File zip, String targetFolder) {
		String message = "Extracted " + zip.getName() + " to " + targetFolder;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			byte[] buffer = new byte[8192];
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				File out = new File(targetFolder, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Archives may list "dir/b.txt" without a "dir/" entry, so the parent is created
				// for every file as well.
				out.getParentFile().mkdirs();
				try (FileOutputStream os = new FileOutputStream(out)) {
					for (int n = in.read(buffer); n > 0; n = in.read(buffer))
						os.write(buffer, 0, n);
				}
			}
		} catch (IOException e) {
			message = "Extracting " + zip.getName() + " failed: " + e.getMessage();
		}
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
