package com.raltatia.datacollection;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.raltatia.datacollection.measurements.invariable.Installation;

import app.util.PrefStore;
import sdk.data.collection.util.SendUtils;

/**
 * Answers the SDK's values across processes: content://&lt;package&gt;.raltatiacontentprovider/&lt;key&gt;
 * gives one row with the column &lt;key&gt;. "api_key" is the stored client key, "device_id_time" the
 * installation's id.
 */
public class RaltatiaContentProvider extends ContentProvider {

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".raltatiacontentprovider");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SendUtils.ensureInitialised(getContext());
        String key = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[]{key});
        if ("api_key".equals(key)) {
            cursor.addRow(new Object[]{PrefStore.Holder.INSTANCE.getPreferences().getString("key_client_key", "")});
        } else if ("device_id_time".equals(key)) {
            cursor.addRow(new Object[]{Installation.getInstance().getInvariantValue(Installation.Invariant.DEVICE_ID_TIME)});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
