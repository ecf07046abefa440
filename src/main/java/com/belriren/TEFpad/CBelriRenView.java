package com.belriren.TEFpad;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.belriren.core.Native;
import org.belriren.core.util.TEStringProvider;

/**
 * Score view: the engine draws into this surface, and every value of the engine is read or written
 * through it by message id.
 */
public class CBelriRenView extends GLSurfaceView implements TEStringProvider {

	/**
	 * Receives the engine's reports on the UI thread.
	 */
	public interface OnTefDataChangedListener {
		public void onTefDataChanged(int iInfo, int iParam);
	}

	// onEngineReport is static, so the listener is kept here
	private static OnTefDataChangedListener sListener = null;

	private String mCacheDir = null;

	public CBelriRenView(Context context) {
		super(context);
		setup();
	}

	public CBelriRenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	private void setup() {
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {

			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				Native.native_gl_resize(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				Native.native_gl_render();
			}
		});
		// the engine's state only changes through the calls below, which ask for a new frame
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Loads the engine and starts it; the cache folder must have been set before.
	 * Neither the activity nor firstLaunch (true on the app's first launch) is needed here.
	 */
	public void init(Activity activity, boolean firstLaunch) {
		Native.getInstance();
		nativeSetCacheDir(mCacheDir);
		Native.native_start();
	}

	/**
	 * Kept until init, because the library is loaded there.
	 */
	public void setCacheDir(String path) {
		mCacheDir = path;
	}

	public void setOnTefDataChangedListener(OnTefDataChangedListener listener) {
		sListener = listener;
	}

	public int GetInteger(int id) {
		return nativeGetInteger(id);
	}

	public void SetInteger(int id, int value) {
		nativeSetInteger(id, value);
		requestRender();
	}

	@Override
	public String GetTEString(int id) {
		return nativeGetTEString(id);
	}

	/**
	 * Stores the string, then sends its id so the engine acts on it (open, save, export,
	 * licence); returns the engine's answer.
	 */
	public int SetTEString(int id, String value) {
		nativeSetTEString(id, value);
		return SendMessage(id, 0);
	}

	public int SendMessage(int id, int param) {
		int result = nativeSendMessage(id, param);
		requestRender();
		return result;
	}

	/**
	 * Called by the engine, possibly from inside one of the native calls above; the listener gets
	 * the report later on the UI thread.
	 */
	static void onEngineReport(final int message, final int value) {
		final OnTefDataChangedListener listener = sListener;

		if (listener == null)
			return;

		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				listener.onTefDataChanged(message, value);
			}
		});
	}

	static native int nativeGetInteger(int id);

	static native void nativeSetInteger(int id, int value);

	static native String nativeGetTEString(int id);

	static native void nativeSetTEString(int id, String value);

	static native int nativeSendMessage(int id, int param);

	static native void nativeSetCacheDir(String path);
}
