package com.belriren.TEFpad;

import android.app.Activity;

import org.belriren.core.Native;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way the launcher does, for the job tests. The engine and Native keep static
 * state for the life of the process, so each start begins as a fresh process would.
 */
final class Start
{
	private Start() {}

	static ActivityController<TEViewActivity> main()
	{
		Native.isInitialized = 0;
		Native.intentPath = null;
		ActivityController<TEViewActivity> controller = Robolectric.buildActivity(TEViewActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	static TEFpadFragment fragment(Activity activity)
	{
		return (TEFpadFragment) activity.getFragmentManager().findFragmentByTag("TefpadMain");
	}

	static CBelriRenView engine(Activity activity)
	{
		return (CBelriRenView) activity.findViewById(R.id.ctableditview);
	}
}
