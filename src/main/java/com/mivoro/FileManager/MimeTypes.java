/*
 * Looks up a MIME type through the platform's MimeTypeMap, dropping the dot and lower-casing
 * first, so "Photo.JPG" is looked up as "jpg".
 */
package com.mivoro.FileManager;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeTypes {

	// The MIME type for the file name's extension, or null when the platform knows none.
	public static String getMimeType(String fileName) {
		String ext = FileUtils.getFileExt(fileName);
		if (ext.isEmpty())
			return null;
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1).toLowerCase(Locale.US));
	}
}
