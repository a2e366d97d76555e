package com.teldelix.util;

import java.io.File;

/** Files of the app's folders, and the characters a password may hold. */
public class FileUtil {

	public static boolean isFolderExist(String path) {
		return new File(path).isDirectory();
	}

	/** Deletes the file, or the folder with all it holds. */
	public static void deleteFile(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child.getPath());
			}
		}
		file.delete();
	}

	/** The text less what a password may not hold: anything but visible ASCII (no spaces, no wide characters). */
	public static String stringFilter(String text) {
		return text.replaceAll("[^\\x21-\\x7E]", "");
	}
}
