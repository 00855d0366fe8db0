/*
 * Sets up a Robolectric device and starts the app from its launch intent. Launch fakes running
 * processes, installed labels, free memory and, optionally, mounted storage, then builds the
 * launcher activity. SmartCleanerActivityTest uses it, and Run uses it from the command line,
 * taking its inputs from system properties and printing what the app showed.
 */
package com.solterio.smartcleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/**
 * Starts the app the way a phone does, from its launcher entry, on Robolectric:
 * mvn -q test -Dtest=SmartCleanerLauncher -Dprocesses=LIST [-Dsdcard=DIR] [-Dram=BYTES]
 */
@RunWith(RobolectricTestRunner.class)
public class SmartCleanerLauncher {

	@Test
	public void Run() throws Exception {
		// With no sdcard property, the card stays unmounted; Long.getLong gives 0 when ram is
		// unset.
		String sdcard = System.getProperty("sdcard");
		Activity activity = Launch(System.getProperty("processes", ""),
				sdcard == null ? null : new File(sdcard), Long.getLong("ram", 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " | "
				+ shadowOf((ProgressDialog) dialog).getMessage());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("finished: " + activity.isFinishing());
		Thread.sleep(5500);
		System.out.println("process ended: " + ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/**
	 * Sets up the device and starts the activity of the app's launch intent. Each entry of
	 * processes is "package" (not installed) or "package=Label"; sdcard null leaves storage
	 * unmounted.
	 */
	static Activity Launch(String processes, File sdcard, long ram) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<ActivityManager.RunningAppProcessInfo> running = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		// An empty processes string splits to one empty entry, which is skipped, so no processes
		// are faked.
		for (String entry : processes.split(",")) {
			if (entry.isEmpty())
				continue;
			// A limit of 2 keeps any later '=' as part of the label.
			String[] parts = entry.split("=", 2);
			running.add(new ActivityManager.RunningAppProcessInfo(parts[0], 0,
					new String[] { parts[0] }));
			// Only labelled entries are installed; the app's own package is skipped so the install
			// Robolectric made from the manifest is not replaced.
			if (parts.length > 1 && !parts[0].equals(context.getPackageName())) {
				PackageInfo pi = new PackageInfo();
				pi.packageName = parts[0];
				pi.applicationInfo = new ApplicationInfo();
				pi.applicationInfo.packageName = parts[0];
				pi.applicationInfo.nonLocalizedLabel = parts[1];
				shadowOf(context.getPackageManager()).installPackage(pi);
			}
		}
		shadowOf(am).setProcesses(running);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = ram;
		// availMem is the free memory the app reads and reports; it stays 0 unless ram is given.
		shadowOf(am).setMemoryInfo(mi);
		if (sdcard != null) {
			sdcard.mkdirs();
			ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		}
		// Resolves the launcher activity from the manifest, as a phone's home screen would.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// setup() runs the activity through create, start and resume, so the cleaning done at
		// launch has finished before the activity is returned.
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}
}
