/*
 * Reports whether the device looks rooted. It first looks for any of five superuser package names
 * through the package manager, then tries to start an su process. Either check succeeding returns
 * true.
 */
package jp.co.oblato.monsterstrike;

import android.content.Context;
import android.content.pm.PackageManager;

public class RootChecker {

	private static boolean hasSuBinary() {
		try {
			// Success only means the process could be started. It is destroyed at once, and any
			// exception counts as no su.
			Process proc = Runtime.getRuntime().exec("su");
			proc.destroy();
			return true;
		} catch (Exception e) {

		}

		return false;
	}

	private static boolean checkSuperuserApp(Context ctx, String targetPackage) {
	    try {
	        ctx.getPackageManager().getApplicationInfo(targetPackage, PackageManager.GET_META_DATA);
	        return true;
	    } catch (Exception e) {
	        return false;
	    }
	}

	public static boolean checkRootStatus(Context ctx) {
		if (checkSuperuserApp(ctx, "com.noshufou.android.su")
			|| checkSuperuserApp(ctx, "eu.chainfire.supersu")
			|| checkSuperuserApp(ctx, "com.qine.su")
			|| checkSuperuserApp(ctx, "com.koushikdutta.superuser")
			|| checkSuperuserApp(ctx, "com.noshufou.android.su.elite")) {
			return true;
		}

		if (hasSuBinary()) {
			return true;
		}

		return false;
	}
}
