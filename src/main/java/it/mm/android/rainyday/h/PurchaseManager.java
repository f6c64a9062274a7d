/*
 * Reads the installing store's package name once, at construction, and reports whether it starts
 * with the Amazon prefix.
 */
package it.mm.android.rainyday.h;

import android.content.Context;
import android.content.pm.PackageManager;

public class PurchaseManager
{
	private final String installer;

	public PurchaseManager(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		installer = packageManager.getInstallerPackageName(context.getPackageName());
	}

	public boolean isAmazonStore()
	{
		// A null installer name yields false.
		return null != installer && installer.startsWith("com.amazon");
	}
}
