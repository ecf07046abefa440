/*
 * Serves files from the app's cache folder to other apps through content URIs. openFile resolves
 * the URI path inside the cache folder. It opens the file only if it exists and its canonical path
 * lies under that folder, so "../" segments cannot reach files outside it. getDataLength reports
 * the size of the same resolved file, which is 0 if the file is missing, as File.length returns.
 * parseMode turns the mode string into ParcelFileDescriptor flags.
 */
package org.belriren.core;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.belriren.core.util.FileUtils;

public class FileContentProvider extends AbstractFileProvider
{
    public static final String TAG = "FileContentProvider";
    public final static String TEFPAD_AUTHORITY = "com.belriren.TEFpad.provider/";
    public final static String TEFVIEW_AUTHORITY = "org.android.TEView.provider/";

    
    @Override
    public boolean onCreate() {
        return true;
    }
 
   
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException 
    {
        File dir = FileUtils.myGetCacheDir(getContext());
        File file = new File(dir, uri.getPath());
        // refuse paths that resolve outside the cache directory
        boolean inside;
        try {
            // The separator is appended so that a sibling folder whose name starts with the cache
            // folder's name does not pass.
            inside = file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            inside = false;
        }
        if (!file.exists() || !inside)
            throw new FileNotFoundException(uri.getPath());
        return ParcelFileDescriptor.open(file, parseMode(mode));
    }
    
    
    @Override
    protected long getDataLength(Uri uri) 
    {
        File file = new File(FileUtils.myGetCacheDir(getContext()), uri.getPath());
        return file.length();
    }
    
    /**
     * Maps mode strings to flags; e.g. "wa" gives write-only, create and append, and "rw" gives
     * read-write with create. Any other string throws IllegalArgumentException.
     */
    private static int parseMode(String mode) 
    {
        if ("r".equals(mode)) 
        	return ParcelFileDescriptor.MODE_READ_ONLY;
        
        else if ("w".equals(mode) || "wt".equals(mode)) 
        	return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        
        else if ("wa".equals(mode)) 
        	return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_APPEND;
        
        else if ("rw".equals(mode)) 
        	return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
        
        else if ("rwt".equals(mode)) 
        	return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        
        else 
        	throw new IllegalArgumentException("Bad mode '" + mode + "'");
    }

}
