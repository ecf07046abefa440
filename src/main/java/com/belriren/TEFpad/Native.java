package com.belriren.TEFpad;

// Wrapper for native library

public class Native {
	
	/**
	 * Set by ImportDataActivity before TEViewActivity starts; null means there is no file to open.
	 */
	public static String intentPath = null;//Path to open by intent
	public static int isInitialized = 0;
	 
    private static Native mInstance = null;

    /**
     * Loading happens only here, and the singleton keeps it to a single call.
     */
    private Native()
    {
    	System.loadLibrary("belriren");	
    }
    
    public static Native getInstance()
    {
    	if ( mInstance == null )
        {
            mInstance = new Native();
        }
        return mInstance;
    }
  
    /**
     * @param width the current view width
     * @param height the current view height
     */
    public static native void native_gl_resize(int width, int height);
    public static native void native_gl_render();
    
    public static native void native_start();
    
    public static native void native_sendmessage(int nMessage, int nParam2);

}
