/*
 * Reports whether a companion package, named as this app's own package plus ".adfree", is
 * installed, by asking the package manager for it.
 */
package info.meltanix.core.essentials;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemEssentialsAndroid {
	// Paid when the ad-free unlock app, <package>.adfree, is installed.
	public static boolean isAdFree(Context context) {
		try {
			// Flags 0 request no extra details, because only whether the lookup throws matters.
			context.getPackageManager().getPackageInfo(context.getPackageName() + ".adfree", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
