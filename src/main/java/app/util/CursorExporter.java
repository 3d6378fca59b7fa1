package app.util;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends a table's rows, as the sender reads them, to "<table>.csv" in the app's external files
 * directory; the column names head a new file. Leaves the cursor after its last row.
 */
public class CursorExporter {
    public final Context context;
    public final String tableName;

    public CursorExporter(Context context, String tableName) {
        this.context = context;
        this.tableName = tableName;
    }

    public void export(Cursor cursor) throws IOException {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            throw new IOException("no external storage");
        }
        File file = new File(dir, tableName + ".csv");
        boolean isNew = !file.exists();
        try (FileWriter out = new FileWriter(file, true)) {
            if (isNew) {
                out.write(String.join(",", cursor.getColumnNames()) + "\n");
            }
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int c = 0; c < cursor.getColumnCount(); c++) {
                    row.append(c > 0 ? "," : "").append(cursor.isNull(c) ? "" : cursor.getString(c));
                }
                out.write(row.append('\n').toString());
            }
        }
    }
}
