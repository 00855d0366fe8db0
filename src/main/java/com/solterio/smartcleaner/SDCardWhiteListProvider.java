/*
 * Reads the white list from a text file on external storage. It falls back to the inherited
 * built-in list when storage is not mounted or the file yields no entries. In that fallback the
 * built-in list is also written to the file, so later loads read it from there. Entries are
 * lowercased to match the lowercased targets that CleanPackages compares against.
 */
package com.solterio.smartcleaner;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;

public class SDCardWhiteListProvider extends DefaultWhiteListProvider {

	private static final String CONFIG_FILE_NAME = "smartcleaner_whitelist_v4.txt";
	private static final String CONFIG_FOLDER_PATH = "solterio_configs";

	/**
	 * There is no caching here; the file is read again on every call.
	 */
	@Override
	public ArrayList<String> GetWhiteList() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return Load(String.format("%1$s/%2$s", CONFIG_FOLDER_PATH,
					CONFIG_FILE_NAME));
		else
			return super.GetWhiteList();
	}

	private ArrayList<String> Load(String path) {
		ArrayList<String> result = new ArrayList<String>();

		File config = new File(Environment.getExternalStorageDirectory(), path);
		if (config.exists()) {
			try {
				InputStream in = new BufferedInputStream(new FileInputStream(
						config));
				try {
					BufferedReader br = new BufferedReader(new InputStreamReader(in,
							"utf-8"));
					String tmp = null;
					while ((tmp = br.readLine()) != null) {
						// Duplicates are detected after lowercasing. Blank lines are dropped, but
						// kept lines are not trimmed, so surrounding spaces stay part of an entry.
						String line = tmp.toLowerCase(Locale.getDefault());
						if (line.trim().length() > 0 && !result.contains(line))
							result.add(line);
					}

					br.close();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A read failure discards any partial result so that the fallback below applies.
				result.clear();
			}
		}
		if (result.size() == 0) {
			result = super.GetWhiteList();
			// This also overwrites a file that existed but held only blank lines or could not be
			// read.
			Save2SDCardFile(result);
		}
		return result;
	}

	private void Save2SDCardFile(ArrayList<String> whitelist) {
		StringBuilder sb = new StringBuilder("");
		for (String white : whitelist) {
			sb.append(white.toLowerCase(Locale.getDefault()));
			sb.append("\r\n");
		}
		File configdir = new File(Environment.getExternalStorageDirectory(),
				CONFIG_FOLDER_PATH);
		// mkdir creates only the final folder. Any failure here or during the write is only
		// printed.
		configdir.mkdir();
		File config = new File(configdir, CONFIG_FILE_NAME);
		try {
			BufferedOutputStream fos = new BufferedOutputStream(
					new FileOutputStream(config, false));
			try {
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos,
						"utf-8"));
				bw.write(sb.toString());
				bw.close();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
