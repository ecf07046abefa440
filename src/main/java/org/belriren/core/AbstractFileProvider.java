package org.belriren.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.util.Locale;

/**
 * Read-only provider base: answers the openable columns (display name and size) and the MIME type
 * of a file URI, and refuses insert, update and delete. Subclasses open the files and give their
 * length.
 */
public abstract class AbstractFileProvider extends ContentProvider
{
    private final static String[] OPENABLE_PROJECTION = { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };

    /**
     * One row. A null projection gives both openable columns; columns other than those two are
     * answered with null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        if (projection == null)
            projection = OPENABLE_PROJECTION;

        MatrixCursor cursor = new MatrixCursor(projection, 1);
        MatrixCursor.RowBuilder row = cursor.newRow();

        for (String column : projection)
        {
            if (OpenableColumns.DISPLAY_NAME.equals(column))
                row.add(getFileName(uri));
            else if (OpenableColumns.SIZE.equals(column))
                row.add(getDataLength(uri));
            else
                row.add(null);
        }
        return cursor;
    }

    /**
     * By the extension of the last path segment, e.g. "song.pdf" gives "application/pdf".
     */
    @Override
    public String getType(Uri uri)
    {
        String name = getFileName(uri);
        String extension = "";

        if (name != null)
        {
            int dot = name.lastIndexOf('.');
            if (dot >= 0)
                extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        }

        if (extension.equals("pdf"))
            return "application/pdf";
        else if (extension.equals("tef"))
            return "application/tef";
        else if (extension.equals("mid"))
            return "audio/midi";
        else if (extension.equals("abc"))
            return "text/vnd.abc";
        else if (extension.equals("txt"))
            return "text/plain";
        else if (extension.equals("xml"))
            return "application/xml";
        else if (extension.equals("zip"))
            return "application/zip";
        else
            return "application/octet-stream";
    }

    protected String getFileName(Uri uri)
    {
        return uri.getLastPathSegment();
    }

    /**
     * Size in bytes; subclasses that know it override this.
     */
    protected long getDataLength(Uri uri)
    {
        return AssetFileDescriptor.UNKNOWN_LENGTH;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("No external deletes");
    }
}
