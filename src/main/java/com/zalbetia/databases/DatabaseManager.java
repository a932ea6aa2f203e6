/*
 * Wraps one SQLite file holding a single table of photo-angle measures behind one process-wide
 * instance. Access is reference counted. Each openDatabase raises a counter and opens the writable
 * database on the first call. Each closeDatabase lowers the counter and closes the helper when it
 * reaches zero. The insert, query and delete methods use the open database directly, so they must
 * run between a caller's openDatabase and closeDatabase. Every public method is synchronized on
 * the instance, so a background export and a screen can share it.
 */
package com.zalbetia.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalbetia.data.Measure;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one database manager. Screens pair openDatabase() with closeDatabase(); the database
 * stays open while any of them still holds it.
 */
public class DatabaseManager {

    private static final String TABLE_MEASURES_PHOTO = "measures_photo";
    /** The columns after the id, in the order they are read back. */
    private static final String[] COLUMNS = {"date", "angle_photo", "angle_azimuth", "angle_pitch", "angle_roll",
            "bearing", "longitude", "latitude", "altitude", "address", "title", "note"};

    /**
     * Replaced only when a different application context is passed; otherwise every caller shares
     * the same counter and connection.
     */
    private static DatabaseManager instance;

    private final Context context;
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase.
     */
    private int openCounter = 0;

    private DatabaseManager(Context context) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, "measures.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs when the file is first created; the id column gives the order in which rows
                // are read back.
                db.execSQL("CREATE TABLE " + TABLE_MEASURES_PHOTO + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "date INTEGER, angle_photo REAL, angle_azimuth REAL, angle_pitch REAL, angle_roll REAL, "
                        + "bearing TEXT, longitude REAL, latitude REAL, altitude REAL, address TEXT, title TEXT, "
                        + "note TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DatabaseManager getDatabaseManager(Context context) {
        // Keyed on the application context, so an Activity passed in is not kept by the instance.
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new DatabaseManager(application);
        }
        return instance;
    }

    public synchronized void openDatabase() {
        openCounter++;
        if (database == null) {
            // Only the first open builds the connection; later opens only count. Example: open,
            // open, close leaves the count at 1 and the database open; a second close brings it to
            // 0 and closes it.
            database = helper.getWritableDatabase();
        }
    }

    public synchronized void closeDatabase() {
        // A close without a matching open is ignored rather than driving the counter below zero.
        if (openCounter > 0 && --openCounter == 0) {
            helper.close();
            // Cleared so that the next openDatabase opens a connection through the helper again.
            database = null;
        }
    }

    public synchronized void addMeasureAnglePhoto(Measure measure) {
        ContentValues values = new ContentValues();
        // The keys must match the column names created in onCreate; the id is left to
        // AUTOINCREMENT.
        values.put("date", measure.getDate());
        values.put("angle_photo", measure.getAnglePhoto());
        values.put("angle_azimuth", measure.getAngleAzimuth());
        values.put("angle_pitch", measure.getAnglePitch());
        values.put("angle_roll", measure.getAngleRoll());
        values.put("bearing", measure.getBearing());
        values.put("longitude", measure.getLongitude());
        values.put("latitude", measure.getLatitude());
        values.put("altitude", measure.getAltitude());
        values.put("address", measure.getAddress());
        values.put("title", measure.getTitle());
        values.put("note", measure.getNote());
        database.insert(TABLE_MEASURES_PHOTO, null, values);
    }

    /** Every photo-angle measure, in the order they were stored. */
    public synchronized List<Measure> getMeasureListAnglePhoto() {
        List<Measure> measures = new ArrayList<>();
        // The column positions in the reads below follow COLUMNS, so index 6 is longitude and
        // index 7 is latitude; reordering COLUMNS means renumbering every read.
        Cursor c = database.query(TABLE_MEASURES_PHOTO, COLUMNS, null, null, null, null, "id ASC");
        try {
            while (c.moveToNext()) {
                Measure measure = new Measure();
                measure.setDate(c.getLong(0));
                measure.setAnglePhoto(c.getDouble(1));
                measure.setAngleAzimuth(c.getDouble(2));
                measure.setAnglePitch(c.getDouble(3));
                measure.setAngleRoll(c.getDouble(4));
                measure.setBearing(c.getString(5));
                measure.setLongitude(c.getDouble(6));
                measure.setLatitude(c.getDouble(7));
                measure.setAltitude(c.getDouble(8));
                measure.setAddress(c.getString(9));
                measure.setTitle(c.getString(10));
                measure.setNote(c.getString(11));
                measures.add(measure);
            }
        } finally {
            // Closed in finally, so the cursor is released even if a read throws.
            c.close();
        }
        return measures;
    }

    public synchronized void deleteAllMeasuresPhoto() {
        // A null where clause deletes every row; with AUTOINCREMENT, new ids still keep rising
        // afterwards.
        database.delete(TABLE_MEASURES_PHOTO, null, null);
    }
}
