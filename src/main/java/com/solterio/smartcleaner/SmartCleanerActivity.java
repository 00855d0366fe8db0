/*
 * On creation, measures available RAM, runs the clean, and shows a toast with either the cleaned
 * count, freed amount and labels, or only the available RAM. It then finishes and starts a
 * low-priority thread that kills this app's own process five seconds later. All of the cleaning
 * runs on the main thread inside onCreate, so the progress dialog is shown and cancelled within
 * the same call.
 */
package com.solterio.smartcleaner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.Toast;

import java.util.ArrayList;

import sls.ssf.itm;

public class SmartCleanerActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoWork();
		itm.a(this);
	}

	private void DoWork() {
		// 获得初始可用RAM大小
		long before = ActivityManagerHelpers.GetAvailableRamSize(this);

		// 显示正在执行可选的进度条
		ProgressDialog progressDialog = ProgressDialog.show(this,
				getString(R.string.app_name), getString(R.string.msg_processing));
		// 清理白名单以外的后台进程
		ArrayList<String> killedapps = ActivityManagerHelpers.CleanPackages(this);

		// 获得之后可用RAM大小
		long after = ActivityManagerHelpers.GetAvailableRamSize(this);

		// 清理完成后撤除进度条并弹出提示
		progressDialog.cancel();
		if (killedapps.size() > 0) {
			String killappsstr = "";
			for (String app : killedapps) {
				killappsstr += "\r\n   ";
				killappsstr += app;
			}

			// The freed amount is clamped at zero: with before at 500 MB and after at 480 MB, the
			// toast reports 0. The duration is passed as the raw int 2.
			Toast.makeText(
					this,
					getString(R.string.msg_cleaned_template,
							killedapps.size(),
							Formatter.formatFileSize(this,
									after > before ? after - before : 0),
							Formatter.formatFileSize(this, after),
							killappsstr), 2).show();
		} else {
			Toast.makeText(
					this,
					getString(R.string.msg_nocleaned_template,
							Formatter.formatFileSize(this, after)),
					2).show();
		}
		// RETURN
		finish();

		// Start WaitAndSusideTask
		Thread t = new Thread(null, new WaitAndSusideTask(), "WaitAndSuside");
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	/**
	 * The sleep gives the finishing activity and its toast time to run before the process is
	 * killed. An interrupt only shortens the wait; the kill still happens.
	 */
	public class WaitAndSusideTask implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
