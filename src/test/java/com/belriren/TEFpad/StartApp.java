/*
 * Builds the main screen once and reports it: title, subtitle, each menu item and any purchase
 * dialog go to standard output, and the decor view is rendered to a PNG. When a file path is
 * given, the importer runs first and leaves its result in the static Native.intentPath, printed
 * here, before the main activity is built in the same process.
 */
package com.belriren.TEFpad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.belriren.core.Native;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric the way a user does and prints what the main screen shows:
 * mvn -B test -Dtest=StartApp [-Dtefpad.file=/path/to/file] (a file is opened through
 * ImportDataActivity with a VIEW intent). The screen is saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		String path = System.getProperty("tefpad.file");
		// An unset or empty property skips the import, giving the plain launch.
		if (path != null && !path.isEmpty())
		{
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path)));
			Activity importer = Robolectric.buildActivity(ImportDataActivity.class, view).setup().get();
			System.out.println("Opened through ImportDataActivity: " + Native.intentPath);
			// Takes the importer's started intent off the queue; the main activity below is built
			// separately, not from it.
			shadowOf(importer).getNextStartedActivity();
		}
		Activity activity = Robolectric.buildActivity(TEViewActivity.class).setup().visible().get();
		ShadowLooper.idleMainLooper();

		View bar = activity.getActionBar().getCustomView();
		System.out.println("Title: " + ((TextView) bar.findViewById(R.id.title_ab)).getText());
		System.out.println("Subtitle: " + ((TextView) bar.findViewById(R.id.subTitle_ab)).getText());
		Menu menu = shadowOf(activity).getOptionsMenu();
		// The null check covers an activity the shadow reports as having no options menu.
		for (int i = 0; menu != null && i < menu.size(); i++)
			System.out.println("Menu: " + menu.getItem(i).getTitle());
		android.app.Fragment dialog = activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.register_button_title));
		if (dialog != null)
			System.out.println("Dialog: " + dialog.getClass().getSimpleName());

		View screen = activity.getWindow().getDecorView();
		// A decor view that was never laid out measures zero and createBitmap rejects zero sizes,
		// so each side is at least one pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/screen.png");
	}
}
