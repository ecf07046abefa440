package com.belriren.TEFpad;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belriren.core.Native;
import org.belriren.custom.CompatibilityUtil;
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
		CompatibilityUtil.bHasKeyboard = false;
		ActivityController<TEViewActivity> controller = Robolectric.buildActivity(TEViewActivity.class).create();
		// the score the engine opens at the first resume has 26 measures
		engine(controller.get()).SetInteger(999, 26);
		controller.start().postCreate(null).resume().visible();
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

	/**
	 * Sits between the main fragment and the engine: notes every message sent, as "id:param", and
	 * answers a message found in answers (a touch or a double tap) with what the test says the
	 * score holds there, as the real engine would; the rest goes on to the engine.
	 */
	static class Recorder extends CBelriRenView
	{
		final List<String> sent = new ArrayList<String>();
		final Map<Integer, Integer> answers = new HashMap<Integer, Integer>();

		Recorder(Context context)
		{
			super(context);
		}

		@Override
		public int SendMessage(int id, int param)
		{
			sent.add(id + ":" + param);
			Integer answer = answers.get(id);
			return answer != null ? answer : super.SendMessage(id, param);
		}
	}

	static Recorder record(Activity activity) throws Exception
	{
		Recorder recorder = new Recorder(activity);
		Field field = TEFpadFragment.class.getDeclaredField("mGLView");
		field.setAccessible(true);
		field.set(fragment(activity), recorder);
		return recorder;
	}
}
