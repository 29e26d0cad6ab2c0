package com.dallania.directorypicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

public class FileUtil {
    private static final String EXTERNAL_STORAGE_DOCUMENTS = "com.android.externalstorage.documents";

    /**
     * The file-system path behind a uri that the storage picker hands back, or null when it has
     * none: a file uri's path; for a document of the external storage, whose id is
     * "primary:relative/path", that path under the external storage directory; for another
     * content uri, its _data column.
     */
    public static String getPath(Context context, Uri uri) {
        // A file uri already holds its path, so nothing is queried.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // This is checked before the content branch because these document uris are content uris
        // too. Their path comes from the id, not from a query.
        if (EXTERNAL_STORAGE_DOCUMENTS.equals(uri.getAuthority())) {
            // The limit 2 keeps later colons in the path: "primary:a:b" gives "a:b". An id with no
            // colon is taken whole, and whatever precedes the colon is dropped.
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            return Environment.getExternalStorageDirectory() + "/" + split[split.length - 1];
        }
        if ("content".equals(uri.getScheme())) {
            // A failed query, or a provider without a _data column (getColumnIndexOrThrow throws),
            // ends in null.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
