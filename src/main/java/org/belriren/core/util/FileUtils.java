package org.belriren.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * File helpers shared by the viewer, the file chooser and the content provider.
 */
public class FileUtils
{
	/**
	 * The app's own folder for opened, imported, saved and exported files: the external cache
	 * folder, or the internal one when no external storage is available.
	 */
	public static File myGetCacheDir(Context context)
	{
		File dir = context.getExternalCacheDir();
		if (dir == null)
			dir = context.getCacheDir();
		return dir;
	}

	/**
	 * The path of the real file behind a content URI (its _data column), or null when the URI is
	 * not a content URI, has no such column or names no existing file.
	 */
	public static String getLocalFile(Context context, Uri uri)
	{
		if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme()))
			return null;

		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0)
					path = cursor.getString(index);
			}
		} catch (Exception e) {
			path = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}

		if (path != null && !new File(path).isFile())
			path = null;
		return path;
	}

	/**
	 * The local path of a file URI, or of a content URI backed by a real file; null otherwise.
	 */
	public static String getPath(Context context, Uri uri)
	{
		if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		return getLocalFile(context, uri);
	}

	/**
	 * Percent-encodes a file name for use as one path segment of a content URI, e.g.
	 * "my song.pdf" gives "my%20song.pdf".
	 */
	public static String escapeURIPathParam(String input)
	{
		return Uri.encode(input);
	}

	/**
	 * The part after the last '/', or the whole string when there is none.
	 */
	public static String getFileNameFromPath(String path)
	{
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * A system picker request for any openable document.
	 */
	public static Intent createGetContentIntent()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}
}
