package bz.goom.peach.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Where a picked picture lives on the device.
 */
public class MediaPathUtil {

    /**
     * The file path of a file uri, or of a media store entry; otherwise the uri itself as text.
     */
    public static String getPath(Activity activity, Uri uri) {
        // File uris carry their path themselves, so no media store query is made for them.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    if (path != null) {
                        return path;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Reached when there is no cursor, no row or a null path; the caller then gets the uri
        // text, which may not be a file path.
        return uri.toString();
    }
}
