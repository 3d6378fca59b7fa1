package app.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * The step between the legacy copy migrations (which end at the speed_test table) and the
 * network_type column addition: adds the app_choice table.
 */
public class DataMigrationHelper extends Migration {
    public final Context context;
    public final AppContextHolder holder;

    public DataMigrationHelper(Context context, int startVersion, int endVersion, AppContextHolder holder) {
        super(startVersion, endVersion);
        this.context = context;
        this.holder = holder;
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `app_choice` (`name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`name`))");
    }
}
