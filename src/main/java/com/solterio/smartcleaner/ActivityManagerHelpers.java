/*
 * Kills the background processes of running packages that the white list does not cover, logs what
 * it killed to external storage, and reports available RAM. CleanPackages walks the running app
 * processes and checks each package's name and label with isMatchWhiteList. That check reads
 * entries from the shared SDCardWhiteListProvider on every call. Packages that don't match go to
 * KillPackageByName, and writedown then stores the collected labels and package names under a
 * lock.
 */
package com.solterio.smartcleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;

public class ActivityManagerHelpers {
	private static final String LOG_FILE_NAME = "smartcleaner_lastestlog.txt";

	private static IWhiteListProvider s_WhiteListProvider = new SDCardWhiteListProvider();

	public static long GetAvailableRamSize(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		return mi.availMem;
	}

	/**
	 * Clean packages
	 * 
	 * @param context
	 * @return the list of application labels which were cleaned
	 */
	public static ArrayList<String> CleanPackages(Context context) {
		PackageManager pm = context.getPackageManager();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<String> cleanpkgs = new ArrayList<String>();
		ArrayList<String> cleanapps = new ArrayList<String>();

		// A process can host several packages, and one package can appear in more than one
		// process, so the contains checks below keep each name and label once.
		for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
			if (process.processName.contentEquals("com.solterio.smartcleaner")) // Ignore
																				// itself
				continue;
			for (String pkgN : process.pkgList) {
				// The package is lowercased before matching because white-list entries are stored
				// lowercase. The original casing is kept for killing and for the log.
				String pkg = pkgN.toLowerCase(Locale.getDefault());
				// getAppLabel returns the raw package name when the lookup fails, so applabel then
				// equals the lowercased package name.
				String applabel = getAppLabel(pm, pkgN).toLowerCase(
						Locale.getDefault());
				// Either the package name or the label matching an entry is enough to spare the
				// package.
				if (isMatchWhiteList(pkg) || isMatchWhiteList(applabel))
					continue;
				if (KillPackageByName(am, pkgN)) {
					if (!cleanpkgs.contains(pkgN))
						cleanpkgs.add(pkgN);
					if (!cleanapps.contains(applabel))
						cleanapps.add(applabel);
				}
			}
		}

		String log = "------被清理的应用程序名------\r\n";
		for (String app : cleanapps) {
			log += app;
			log += "\r\n";
		}
		log += "------被清理的包名------\r\n";
		for (String pkg : cleanpkgs) {
			log += pkg;
			log += "\r\n";
		}

		writedown(log + "\r\n>> 获取更多详情，请访问 http://www.cleaner-info.example/apps/scl <<\r\n");

		return cleanapps;
	}

	private static String getAppLabel(PackageManager pm, String pkgN) {
		String app_name = pkgN;
		try {
			PackageInfo pi = pm.getPackageInfo(pkgN,
					PackageManager.GET_META_DATA);
			app_name = pi.applicationInfo.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
		}
		return app_name;
	}

	/**
	 * Entries beginning with "//" are skipped as comments. An entry ending in "*" is a prefix
	 * rule: "com.android.*" becomes "com.android." and matches "com.android.phone". replace strips
	 * every "*" in the entry, not just the last one. Any other entry must equal the target
	 * exactly. The list is fetched again on every call.
	 */
	private static boolean isMatchWhiteList(String target) {
		boolean result = false;
		for (String white : s_WhiteListProvider.GetWhiteList()) {
			if (white.startsWith("//")) // 注释
				continue;
			if (white.endsWith("*")) {
				white = white.replace("*", "");
				if (target.startsWith(white)) {
					result = true;
					break;
				}
			} else {
				if (target.contentEquals(white)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Makes up to three attempts, sleeping 50 ms after each thrown exception. It reports true on
	 * the first call that does not throw, which is not proof that a process ended.
	 */
	private static Boolean KillPackageByName(ActivityManager am, String pkg) {
		Boolean result = false;
		for (int retrycount = 0, maxretrycount = 3; retrycount < maxretrycount; retrycount++) {
			try {
				am.killBackgroundProcesses(pkg);
				result = true;
				break;
			} catch (final Exception e) {
				try {
					Thread.sleep(50);
				} catch (final InterruptedException e1) {
				}
			}
		}
		return result;
	}


	private static Object s_SyncRoot = new Object();

	/**
	 * Returns false without writing when external storage is not mounted or any I/O step throws.
	 * Otherwise it replaces the file's contents, so only the latest run's log remains. s_SyncRoot
	 * serialises concurrent callers.
	 */
	public static boolean writedown(String log) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			synchronized (s_SyncRoot) {
				try {
					String log_folder = Environment
							.getExternalStorageDirectory().getPath()
							+ "/solterio_configs";
					File logdir = new File(log_folder);
					if (!logdir.exists())
						logdir.mkdirs();

					File logfile = new File(logdir, LOG_FILE_NAME);

					BufferedOutputStream fos = new BufferedOutputStream(
							new FileOutputStream(logfile, false), 8192);
					try {
						BufferedWriter bw = new BufferedWriter(
								new OutputStreamWriter(fos, "utf-8"), 8192);
						bw.write(log);
						// Closing bw flushes its buffer through to fos. The finally block still
						// closes fos if the write throws.
						bw.close();
					} finally {
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
		} else {
			return false;
		}
	}
}
