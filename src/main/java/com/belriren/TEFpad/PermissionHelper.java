/*
 * Static wrappers pass permission checks and requests to Activity methods that exist from API 23,
 * which TEViewActivity calls only after its SDK check.
 */
package com.belriren.TEFpad;

public final class PermissionHelper {

	public static int checkPermission(TEViewActivity activity, String permission) {
		return activity.checkSelfPermission(permission);
	}

	public static void requestPermissions(TEViewActivity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
