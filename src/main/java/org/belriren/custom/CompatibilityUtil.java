package org.belriren.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

/**
 * Device facts and dialog set-up shared by the fragments, plus a few app-wide flags that the main
 * fragment sets.
 */
public final class CompatibilityUtil {

	// set by the main fragment of this app
	public static boolean bTEFpad = false;
	// set once a hardware keyboard has sent an arrow key
	public static boolean bHasKeyboard = false;
	// 0 for a paid user, above 0 for the demo
	public static int iDemo = 0;
	// engine value 530
	public static int iMobile = 0;
	// display density, so that dp sizes can be turned into pixels (e.g. 400 dp at 2.0 is 800 px)
	public static float density = Resources.getSystem().getDisplayMetrics().density;

	private CompatibilityUtil() {
	}

	/**
	 * Called from onCreateView, before the dialog gets its content. A dialog without dimming is a
	 * keyboard popup: see-through, closed by a touch outside it. A null dialog (fragment not shown
	 * as a dialog) is left alone.
	 */
	public static void configureDialogFeatures(Dialog dialog, boolean bDim) {
		if (dialog == null)
			return;
		Window window = dialog.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		if (!bDim) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setCanceledOnTouchOutside(true);
		}
	}

	/**
	 * Sizes and places the dialog from onStart. Tablets get widthDp (unless the screen is
	 * narrower) and need no cancel button, since a touch outside closes the dialog; phones get the
	 * whole width and show the cancel button.
	 */
	public static void configureDialog(Dialog dialog, ImageButton cancelButton, int widthDp, int gravity) {
		if (dialog == null)
			return;
		Context context = dialog.getContext();
		boolean tablet = isTablet(context);
		int width = WindowManager.LayoutParams.MATCH_PARENT;
		int pixels = (int) (widthDp * density);
		if (tablet && pixels < context.getResources().getDisplayMetrics().widthPixels)
			width = pixels;
		Window window = dialog.getWindow();
		window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(gravity);
		if (cancelButton != null)
			cancelButton.setVisibility(tablet ? View.GONE : View.VISIBLE);
	}

	public static String getMyAppName() {
		return "TEFpad";
	}

	/**
	 * True when a hardware keyboard is in use: one is configured and not hidden, or one has already
	 * sent keys.
	 */
	public static boolean getQwertyKeyboard(Context context) {
		Configuration config = context.getResources().getConfiguration();
		return bHasKeyboard || (config.keyboard == Configuration.KEYBOARD_QWERTY
				&& config.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES);
	}

	/**
	 * The versionCode of the installed app, or 0 when it cannot be read.
	 */
	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Large and extra-large screens count as tablets.
	 */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * 0 in portrait, 1 in landscape.
	 */
	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
	}
}
