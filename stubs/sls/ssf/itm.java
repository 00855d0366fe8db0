package sls.ssf;

import android.content.Context;

/**
 * Stand-in for the third-party SDK sls.ssf, which no registry serves. Its work is not known here,
 * so the call does nothing and only lets the app run.
 */
public class itm {
	public static void a(Context context) {
	}
}
