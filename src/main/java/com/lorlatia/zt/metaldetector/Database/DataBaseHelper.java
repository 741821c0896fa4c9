/*
 * Keeps the signed-in user in the user table of metaldetector.db, schema version 1. insertUser
 * empties the table first, so through this class the table holds at most one row, and getUser
 * reads that row back as a Classes.User or returns null. Every method asks SQLiteOpenHelper for
 * the database again, so the file and table are created by onCreate on first access, whichever
 * method comes first.
 */
package com.lorlatia.zt.metaldetector.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorlatia.zt.metaldetector.Classes;

import java.io.IOException;

/**
 * The app's SQLite database; its one table holds the signed-in user.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String SCHEMA = "CREATE TABLE user (usermail TEXT, userfullname TEXT, usertoken TEXT)";

    public DataBaseHelper(Context context) {
        super(context, "metaldetector.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Opens the database, creating it on first use. */
    public void opendatabase() throws IOException {
        // The returned database is not kept here; the call only forces creation, running onCreate
        // the first time.
        getWritableDatabase();
    }

    public void closeDatabase() throws IOException {
        close();
    }

    /** The stored user, or null when nobody is signed in. */
    public Classes.User getUser() {
        // try-with-resources closes the cursor on every path, including the early null return.
        try (Cursor cursor = getReadableDatabase().query("user", new String[]{"usermail", "userfullname", "usertoken"}, null, null, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Column indexes follow the projection order: 0 mail, 1 full name, 2 token.
            return new Classes().new User(cursor.getString(0), cursor.getString(1), cursor.getString(2));
        }
    }

    /** Stores the user in place of any earlier one. */
    public void insertUser(Classes.User user) {
        // Deleting first keeps the single-row rule: two logins in a row leave only the second
        // user.
        deleteUser();
        ContentValues values = new ContentValues();
        values.put("usermail", user.getUsermail());
        values.put("userfullname", user.getUserfullname());
        values.put("usertoken", user.getUsertoken());
        getWritableDatabase().insert("user", null, values);
    }

    public void deleteUser() {
        // A null where-clause deletes every row; both logout and insertUser rely on this.
        getWritableDatabase().delete("user", null, null);
    }
}
