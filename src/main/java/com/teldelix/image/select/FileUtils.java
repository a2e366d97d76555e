package com.teldelix.image.select;

import java.util.regex.Pattern;

/** Text helpers of the picker's package for the input fields. */
public class FileUtils {

	/** Drops commas, single quotes and double quotes, e.g. O'Neil,Jr becomes ONeilJr. */
	public static String stringFilter(String str) {
		return Pattern.compile("[,'\"]").matcher(str).replaceAll("");
	}
}
