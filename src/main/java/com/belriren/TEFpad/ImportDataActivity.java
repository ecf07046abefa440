/*
 * Receives a VIEW intent, turns its URI into a readable local file path, stores that path in
 * Native.intentPath, then starts TEViewActivity and finishes. importData picks a route by scheme.
 * A URI that FileUtils.getLocalFile resolves, or a content URI, is copied into the app cache under
 * its display name, an http URI is downloaded into the cache, and a file URI is resolved in place.
 * Copies go through InputStreamToFile, while cacheFile reduces any name to a bare file name inside
 * the cache directory. Http imports run on a worker thread, the others on the UI thread.
 */
package com.belriren.TEFpad;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.belriren.core.Native;
import org.belriren.core.util.FileUtils;

public class ImportDataActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent != null) 
		{
			String action = intent.getAction();
			// Only ACTION_VIEW intents carry a URI to import; any other action, or no intent,
			// falls through to openViewer with Native.intentPath left as it was.
			if (action != null && action.compareTo(Intent.ACTION_VIEW) == 0) 
			{
				Uri uri = intent.getData();
				if(uri != null && "http".equals(uri.getScheme()))
				{
					// A download runs on a worker thread, away from the UI thread; the viewer
					// opens when it ends, unless this activity was closed meanwhile.
					new Thread(new Runnable() {
						@Override
						public void run() {
							final String path = importData(getApplicationContext(), uri);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(isDestroyed())
										return;
									Native.intentPath = path;
									openViewer();
								}
							});
						}
					}).start();
					// Returning here skips the openViewer call at the end of onCreate; the
					// worker's UI callback makes that call instead, so the viewer opens once.
					return;
				}
				if(uri != null)
				{			
					// Non-http URIs are imported synchronously on the UI thread before the viewer
					// opens, and a null result is stored too.
					Native.intentPath = importData(this, uri);
				}
			}
		}
		openViewer();
	}

	private void openViewer() {
        Intent i = new Intent(this, TEViewActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing TEViewActivity in the task
        // instead of stacking a second copy, and finish removes this activity so Back does not
        // return to it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
       	finish();
	}
	
	/**
	 * Returns an absolute path, or null when a step fails. Any scheme other than content, http or
	 * file, with no path from FileUtils.getLocalFile, also gives null.
	 */
	public static String importData(Context context, Uri uri)
	{
		String sURIScheme = uri.getScheme();
		String local_path = FileUtils.getLocalFile(context, uri);
		
		if (local_path != null)//File on screen storage
		{
			ContentResolver cr = context.getContentResolver();
			String name = getContentName(cr, uri);
						
			// Without a display name this branch gives up, unlike the content branch below, which
			// falls back to download.tef.
			if(name == null)
				return null;

			File cacheDir = FileUtils.myGetCacheDir(context);
			File file = cacheFile(cacheDir, name);
			if(file == null)
				return null;

			BufferedInputStream input = null;
			try {
				input = new BufferedInputStream(cr.openInputStream(uri));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
			return InputStreamToFile(input, file.getAbsolutePath()) ? file.getAbsolutePath() : null;
		}
		else if(sURIScheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0)
		{
			ContentResolver cr = context.getContentResolver();
			String name = null;
			if(cr != null)
				name = getContentName(cr, uri);

			// A provider without a usable DISPLAY_NAME still yields a file, saved as download.tef
			// in the cache.
			if(name == null)
				name = "download.tef";


			InputStream input = null;
			try {
				input = cr.openInputStream(uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}

			File cacheDir = FileUtils.myGetCacheDir(context);
			File file = cacheFile(cacheDir, name);
			if(file == null)
				file = cacheFile(cacheDir, "download.tef");
			return InputStreamToFile(input, file.getAbsolutePath()) ? file.getAbsolutePath() : null;
		}
		else if(sURIScheme.compareTo("http") == 0) 
		{
			// The download runs synchronously on the calling thread; onCreate calls this from a
			// worker thread. On the main thread network access otherwise throws
			// NetworkOnMainThreadException.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			HttpURLConnection urlConnection = null;
			String name = null;
			// The last path segment becomes the file name. With no segments, name stays null,
			// nothing is saved and null is returned.
			List<String> path = uri.getPathSegments();
			if(path.size() > 0)
				name = path.get(path.size() - 1);
			//Open connection
			try {
				URL url = new URL(uri.toString());
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();
				InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
				File cacheDir = FileUtils.myGetCacheDir(context);
				File file = cacheFile(cacheDir, name);
				// local_path was null on entry to this branch, so a failed download or a rejected
				// name makes the method return null.
				if(file != null && InputStreamToFile(inputStream, file.getAbsolutePath()))
					local_path = file.getAbsolutePath();
				else
					inputStream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally 
			{
				if(urlConnection != null)
					urlConnection.disconnect();
			}
		}
		else if(sURIScheme.compareTo("file") == 0) 
		{	
			local_path = FileUtils.getPath(context, uri);
		}
		return local_path;
	}

	private static File cacheFile(File directory, String name)
	{
		if(name == null)
			return null;
		// File.getName keeps only the part after the last separator, so "a/b/song.tef" becomes
		// "song.tef" and the result lies directly inside directory.
		String base = new File(name).getName();
		// Empty, "." and ".." names would point at the directory itself or its parent, so they are
		// refused with null.
		if(base.length() == 0 || base.equals(".") || base.equals(".."))
			return null;
		return new File(directory.getAbsolutePath() + "/" + base);
	}

	private static String getContentName(ContentResolver resolver, Uri uri){
    	if(uri == null)
    		return null;
    	
        Cursor cursor = null;
        try {
            // A null projection asks for all columns; only the first row's DISPLAY_NAME is read.
            cursor = resolver.query(uri, null, null, null, null);
            if(cursor == null || !cursor.moveToFirst()){
                return null;
            }
            
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if(nameIndex < 0){
                return null;
            }
            return cursor.getString(nameIndex);
        } catch(SecurityException e) {
            Log.e("getContentName", "SecurityException: Tentative d'accès refusé pour l'URI: " + uri.toString(), e);
            return null;
        } catch(Exception e) {
            Log.e("getContentName", "Erreur inattendue lors de l'accès à l'URI: " + uri.toString(), e);
            return null;
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }
	
	/**
	 * Writes to a temporary file named path + "1" first; for example "/cache/song.tef" uses
	 * "/cache/song.tef1". The whole stream then replaces the target. Returns false on a read or
	 * write error, which leaves the target as it was unless the final copy failed. input
	 * is closed.
	 */
	private static boolean InputStreamToFile(InputStream input, String path)
	{
		File file = new File(path + "1");
		try 
		{
			OutputStream output = new FileOutputStream(file);
			try
			{
				byte[] buffer = new byte[1024];
				int size = 0;
				while ((size = input.read(buffer)) != -1) 
				{
					output.write(buffer, 0, size);
				}
			}
			finally
			{
				output.close();
			}
			
			File target = new File(path);
			// An empty stream leaves the target untouched, so the method then returns true only if
			// a file with that name was already in the cache.
			if(file.length() > 0)
			{
				copy(file, target);
			}
			return target.exists();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			file.delete();
			try { input.close(); } catch (Exception e) { }
		}
	}
	
	public static void copy(File src, File dst) throws IOException 
	{
	    InputStream in = new FileInputStream(src);
	    try {
	        // FileOutputStream truncates dst, so an existing file is replaced; both streams close
	        // even when a read or write throws.
	        OutputStream out = new FileOutputStream(dst);
	        try 
	        {
	            // Transfer bytes from in to out
	            byte[] buf = new byte[1024];
	            int len;
	            while ((len = in.read(buf)) > 0) 
	            {
	                out.write(buf, 0, len);
	            }
	        } 
	        finally 
	        {
	        	out.close();
	        }
	    } 
	    finally 
	    {
	    	in.close();
	    }
	}
}
