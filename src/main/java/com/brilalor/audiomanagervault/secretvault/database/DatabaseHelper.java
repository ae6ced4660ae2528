/*
 * An SQLiteOpenHelper keeps a single note table in a database file under AppStorage.dbDir at
 * schema version 2. onCreate runs each statement in createStatements. onUpgrade drops every table
 * named in tableNames and then calls onCreate, so any version raise wipes all stored notes. Both
 * arrays must name the same tables for the upgrade to rebuild what it dropped.
 */
package com.brilalor.audiomanagervault.secretvault.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;

public final class DatabaseHelper extends SQLiteOpenHelper
{
    public static final String[] tableNames = {"note"};

    /**
     * status defaults to 1, the value every query in NoteDatabaseManager filters on, so inserts
     * that do not set it stay visible. is_selected and is_fake also have defaults.
     */
    private static final String createTableSql = String.format(
            "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL, %s TEXT , %s TEXT , %s TEXT NOT NULL, %s INTEGER   DEFAULT  FALSE, %s INTEGER   DEFAULT  FALSE, %s INTEGER    DEFAULT  1 )", "note",
            "id", "name", "added_date", "modified_date", "msg",
            "is_selected", "is_fake", "status");

    private static final String[] createStatements = {createTableSql};

    public DatabaseHelper(Context context)
    {
        // Raising the version number makes the next open run onUpgrade.
        super(context, AppStorage.dbDir.getAbsolutePath() + "/jAM_PLUS.db", null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        for (String sqlStmt : createStatements)
        {
            try {
                // Errors are only logged, so a failed CREATE leaves the database without the table
                // while the open still succeeds.
                db.execSQL(sqlStmt);
            } catch (Exception e) {
                Log.e("Database", "Error creating table", e);
            }
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        for (String tblName : tableNames)
        {
            try {
                db.execSQL("DROP TABLE IF EXISTS ".concat(tblName));
            } catch (Exception e) {
                Log.e("Database", "Error deleting table", e);
            }
        }

        onCreate(db);
    }
}
