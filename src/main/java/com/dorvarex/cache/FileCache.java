package com.dorvarex.cache;

import com.dorvarex.application.MyApplication;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/** The app's folder for the pictures and voice notes that the chat records and uploads. */
public class FileCache {
	private static final String APPLICATION_DIR = "dorvarex/cache/files";

	/** The folder's path, ending with a separator. */
	public static String getSDApplicationDir() {
		File dir = StorageUtils.getOwnCacheDirectory(MyApplication.getInstance(), APPLICATION_DIR);
		return dir.getPath() + File.separator;
	}

	/** Deletes the named file from that folder. */
	public static void clearSDApplicationDir(String fileName) {
		new File(getSDApplicationDir() + fileName).delete();
	}
}
