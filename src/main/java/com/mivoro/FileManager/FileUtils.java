/*
 * Static helpers that take the last extension of a file name and test it, ignoring case, against
 * fixed lists of audio and video extensions, plus one that maps a file to the folder that holds
 * it.
 */
package com.mivoro.FileManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File name helpers for the picker. Extensions are given with their dot, as ".mp4".
 */
public class FileUtils {

	private static final List<String> AUDIO = Arrays.asList(".mp3", ".wav", ".ogg", ".oga", ".m4a",
			".flac", ".aac", ".amr", ".wma", ".opus", ".mid", ".midi");
	private static final List<String> VIDEO = Arrays.asList(".mp4", ".3gp", ".mkv", ".avi", ".webm",
			".mov", ".m4v", ".wmv", ".flv", ".mpg", ".mpeg", ".ts");

	// The extension of the file's name with its dot, or "" when the name has none.
	public static String getFileExt(String name) {
		// Only the last path segment is searched, so a dot in a folder name, as in "/a.b/c", gives
		// "" rather than ".b/c".
		String fileName = new File(name).getName();
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot);
	}

	public static boolean isExtAudio(String ext) {
		// Lower-casing with Locale.US lets "MOVIE.MP4" match ".mp4" whatever the device language;
		// an empty extension matches neither list.
		return AUDIO.contains(ext.toLowerCase(Locale.US));
	}

	public static boolean isExtVideo(String ext) {
		return VIDEO.contains(ext.toLowerCase(Locale.US));
	}

	// A file gives the folder that holds it; a folder, even one that can't be seen, is its own path.
	public static File getPathWithoutFilename(File file) {
		return file.isFile() ? file.getParentFile() : file;
	}
}
