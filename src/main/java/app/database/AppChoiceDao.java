package app.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import app.model.AppChoice;

/**
 * The app_choice table: the apps the user picked and their slots.
 */
@Dao
public interface AppChoiceDao {

    @Query("DELETE FROM app_choice")
    void deleteAll();

    @Insert
    void insert(AppChoice choice);
}
