/*
 * Checks what the cleaner does at launch by driving it through SmartCleanerLauncher, which fakes
 * running processes, installed labels, free memory and storage before starting the launch
 * activity. Each test then reads the outcome from Robolectric shadows: the latest dialog and
 * toast, the package sent to the background, the files in a temporary storage folder and whether
 * the process was killed. Storage tests pass the folder root as the card, so each test starts with
 * no config files.
 */
package com.solterio.smartcleaner;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SmartCleanerActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Makes the solterio_configs directory under the temporary root and returns a path in it
	 * without creating the file, so a test can seed or read what the app uses there.
	 */
	private File ConfigFile(String name) throws Exception {
		File dir = new File(folder.getRoot(), "solterio_configs");
		dir.mkdirs();
		return new File(dir, name);
	}

	@Test
	public void cleansOnLaunch() throws Exception {
		// The list holds the app's own package, a duplicated com.Example.Game and
		// com.android.phone; the count of 1 shows the own package is left out, the duplicate is
		// reported once and the phone is spared.
		Activity activity = SmartCleanerLauncher.Launch(
				"com.solterio.smartcleaner,com.Example.Game=Space Game,com.Example.Game=Space Game,com.android.phone=Phone",
				null, 512000000L);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.app_name), shadowOf((AlertDialog) dialog).getTitle());
		assertEquals(activity.getString(R.string.msg_processing),
				shadowOf((ProgressDialog) dialog).getMessage());
		// By the time setup returns, the progress dialog has already been dismissed.
		assertFalse(dialog.isShowing());
		// The last size, "512 MB", comes from availMem 512000000 with 1000-based units (512000000
		// / 1000 / 1000); the label is reported lowercased.
		assertEquals(activity.getString(R.string.msg_cleaned_template, 1, "0 B", "512 MB",
				"\r\n   space game"), ShadowToast.getTextOfLatestToast());
		// The package is expected in its original case, not the lowercased form used in the toast.
		assertEquals("com.Example.Game", shadowOf((ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reportsNothingCleaned() throws Exception {
		// Both entries are spared by the built-in list; 2000000000 bytes shows as "2.00 GB" with
		// 1000-based units and two decimals.
		Activity activity = SmartCleanerLauncher.Launch("com.android.phone=Phone,com.htc.launcher",
				null, 2000000000L);
		assertEquals(activity.getString(R.string.msg_nocleaned_template, "2.00 GB"),
				ShadowToast.getTextOfLatestToast());
	}

	/** Prefix, whole and label matches, comments, its own process and a package not installed. */
	@Test
	public void readsTheWhiteListFromStorage() throws Exception {
		// "//other*" is a comment and spares nothing, so com.other is cleaned; "COM.Keep.*" spares
		// com.keep.one regardless of case; "exact.app" spares only that whole name; "Spared Label"
		// matches a label; com.android.phone is cleaned because this file replaces the built-in
		// list.
		Files.write(ConfigFile("smartcleaner_whitelist_v4.txt").toPath(),
				"//other*\r\nCOM.Keep.*\r\n\r\nexact.app\r\nSpared Label\r\n".getBytes(UTF_8));
		Activity activity = SmartCleanerLauncher.Launch("com.solterio.smartcleaner,com.keep.one,"
				+ "exact.app,exact.app.two,com.spared=Spared Label,com.other=//Other App,com.android.phone",
				folder.getRoot(), 0);
		assertEquals(activity.getString(R.string.msg_cleaned_template, 3, "0 B", "0 B",
				"\r\n   exact.app.two\r\n   //other app\r\n   com.android.phone"),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replacesABlankWhiteListFileWithTheBuiltInList() throws Exception {
		File config = ConfigFile("smartcleaner_whitelist_v4.txt");
		// A file of only blank lines counts as empty, so the built-in list is used and written
		// back to it.
		Files.write(config.toPath(), "\r\n  \r\n".getBytes(UTF_8));
		Activity activity = SmartCleanerLauncher.Launch("com.android.phone,com.example.game",
				folder.getRoot(), 0);
		assertEquals(activity.getString(R.string.msg_cleaned_template, 1, "0 B", "0 B",
				"\r\n   com.example.game"), ShadowToast.getTextOfLatestToast());
		assertTrue(new String(Files.readAllBytes(config.toPath()), UTF_8)
				.startsWith("// *android core process*\r\ncom.android.*\r\nandroid*\r\n"));
	}

	@Test
	public void usesTheBuiltInListAndWritesNothingWithoutStorage() throws Exception {
		// The directory is set but never marked mounted, so the app falls back to the built-in
		// list; the empty folder afterwards shows nothing was written.
		ShadowEnvironment.setExternalStorageDirectory(folder.getRoot().toPath());
		Activity activity = SmartCleanerLauncher.Launch(
				"com.android.phone,com.miui.home,com.example.game=Game", null, 0);
		assertEquals(activity.getString(R.string.msg_cleaned_template, 1, "0 B", "0 B",
				"\r\n   game"), ShadowToast.getTextOfLatestToast());
		assertEquals(0, folder.getRoot().list().length);
	}

	@Test
	public void overwritesTheRunLog() throws Exception {
		File log = ConfigFile("smartcleaner_lastestlog.txt");
		Files.write(log.toPath(), "an older run\r\n".getBytes(UTF_8));
		// Names are lowercased labels, or the lowercased package when none is installed; the
		// package section keeps the original case, and the older content is gone.
		SmartCleanerLauncher.Launch("Com.Example.Game=Space Game,org.Unknown.App", folder.getRoot(), 0);
		assertEquals("------被清理的应用程序名------\r\nspace game\r\norg.unknown.app\r\n"
				+ "------被清理的包名------\r\nCom.Example.Game\r\norg.Unknown.App\r\n\r\n"
				+ ">> 获取更多详情，请访问 http://www.cleaner-info.example/apps/scl <<\r\n",
				new String(Files.readAllBytes(log.toPath()), UTF_8));
	}

	@Test
	public void endsItsOwnProcessAfterTheDelay() throws Exception {
		SmartCleanerLauncher.Launch("com.solterio.smartcleaner", null, 0);
		// The sleep lasts longer than the delay the app waits before killing its own process.
		Thread.sleep(5500);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
