/*
 * Opens videos.db at schema version 1 and creates recent_videos with a single url column that
 * SQLite keeps unique.
 */
package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The player's database: recent_videos holds each played url once. */
public class VideoDbHelper extends SQLiteOpenHelper {
    public VideoDbHelper(Context context) {
        super(context, "videos.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE recent_videos (url TEXT UNIQUE)");
    }

    /**
     * Empty, so a version bump would keep the existing table and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
