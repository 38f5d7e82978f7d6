package com.brilezo.lock.util;

import java.io.File;

public final class FileUtils {
	private FileUtils() {
	}

	/** Creates the folder and its parents when missing. */
	public static void ensureDirectory(File dir) {
		dir.mkdirs();
	}
}
