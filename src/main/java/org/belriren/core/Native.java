/*
 * Singleton whose constructor loads the native "belriren" library. getInstance must run before the
 * static native render, resize, message and start methods are called, or they fail to link.
 */
package org.belriren.core;

public class Native
{
	public static int isInitialized = 0;
	public static String intentPath = null;
	private static Native mInstance = null;

	private Native()
	{
		System.loadLibrary("belriren");
	}


	public static Native getInstance()
	{
		if (mInstance == null)
			mInstance = new Native();
		return mInstance;
	}


	public static native void native_gl_resize(int width, int height);

	public static native void native_gl_render();

	public static native void native_sendmessage(int id, int value);

	public static native void native_start();


}
