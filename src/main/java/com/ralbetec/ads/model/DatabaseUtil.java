/*
 * Keeps a one-column SQLite table of package-name strings in a fixed database file.
 * syncInstalledApp adds one row per given string and checkSynced reports whether the table holds
 * any row; each opens the writable database and closes it before returning.
 */
package com.ralbetec.ads.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class DatabaseUtil extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "RalbetecAds.db";

    // Quoted so SQLite reads the dot as part of the table name, not as a database prefix
    private static final String TABLE_INSTALLED_APP = "\"Appota.apps\"";

    private static final String KEY_PACKAGE_NAME = "app_id";

    public DatabaseUtil(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The name and version arguments are ignored: the fixed file name and version 1 are always
        // used.
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE " + TABLE_INSTALLED_APP + "("
                + KEY_PACKAGE_NAME + " TEXT" + ")";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, so all stored rows are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INSTALLED_APP);

        onCreate(db);
    }

    public void syncInstalledApp(List<String> apps) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values;
        // Rows are not deduplicated, so syncing the same list twice stores each name twice.
        for (String id : apps) {
            values = new ContentValues();
            values.put(KEY_PACKAGE_NAME, id);

            db.insert(TABLE_INSTALLED_APP, null, values);
        }
        db.close();
    }

    public boolean checkSynced() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_INSTALLED_APP, null);
        int count = cursor.getCount();
        cursor.close();
        // An empty table means nothing has been synced yet, so the result is false; one row or
        // more gives true.
        if (count == 0) {
            db.close();
            return false;
        }

        db.close();
        return true;
    }
}
