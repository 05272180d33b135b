/*
 * Resolves a Uri to a file-system path. A file Uri gives its own path, and any other Uri is looked
 * up in the content resolver's media data column.
 */
package app.util.media.path;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked image's Uri into a file path.
 */
public class PathUtil {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Stays null when the resolver returns no cursor or an empty one, so callers must handle
        // null.
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            // The cursor is closed on both the found and the empty result.
            cursor.close();
        }
        return path;
    }
}
