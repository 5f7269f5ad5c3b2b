/*
 * Every public method opens the database for its own work and closes it again through
 * try-with-resources. insert adds one row per call and nothing removes duplicates, getAllProfiles
 * rebuilds the models in insertion order, and deleteAll empties the table while keeping it.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.ProfileModel;

import java.util.ArrayList;

/**
 * The synced profiles, kept in SQLite so that they outlive the process.
 */
public class ProfileStore extends SQLiteOpenHelper {
    private static final String TABLE = "profiles";

    public ProfileStore(Context context) {
        // Database file profiles.db at schema version 1; onCreate runs only when that database
        // does not exist yet.
        super(context, "profiles.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getAllProfiles reads these columns by position, 0 to 7, so this column order must stay
        // in step with it.
        db.execSQL("CREATE TABLE " + TABLE + " (name TEXT, type TEXT, country TEXT, remark TEXT, token TEXT,"
                + " is_wifi INTEGER, is_irancell INTEGER, is_mci INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(ProfileModel profile) {
        ContentValues values = new ContentValues();
        values.put("name", profile.getName());
        values.put("type", profile.getType());
        values.put("country", profile.getCountry());
        values.put("remark", profile.getRemark());
        values.put("token", profile.getToken());
        // The three flags go in as Booleans, which SQLite stores as 1 or 0 in the INTEGER columns,
        // and getAllProfiles reads them back with != 0.
        values.put("is_wifi", profile.isWifi());
        values.put("is_irancell", profile.isIrancell());
        values.put("is_mci", profile.isMci());
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.insert(TABLE, null, values);
        }
    }

    public ArrayList<ProfileModel> getAllProfiles() {
        ArrayList<ProfileModel> profiles = new ArrayList<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor c = db.query(TABLE, null, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                profiles.add(new ProfileModel(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getInt(5) != 0, c.getInt(6) != 0, c.getInt(7) != 0));
            }
        }
        // An empty table gives an empty list, never null.
        return profiles;
    }

    public void deleteAll() {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // A null where clause deletes every row; the table itself stays.
            db.delete(TABLE, null, null);
        }
    }
}
