package com.tallefen.car.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Files in the root of external storage (the SD card), e.g. the downloaded firmware.
 */
public class FileUtils {

	private final String SDPATH;

	public FileUtils() {
		SDPATH = Environment.getExternalStorageDirectory().getPath() + "/";
	}

	/** The storage root, ending with "/". */
	public String getSDPATH() {
		return SDPATH;
	}

	public boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	/** Creates the file (empty if new) and returns it. */
	public File creatSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		file.createNewFile();
		return file;
	}

	/** MD5 of the file's content as 32 lower-case hex digits, or null if it cannot be read. */
	public static String getFileMD5(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return CHexConver.byte2HexStr(digest.digest(), 16).toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
