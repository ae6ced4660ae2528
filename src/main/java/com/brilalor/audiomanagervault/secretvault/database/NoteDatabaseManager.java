/*
 * A process-wide singleton wraps DatabaseHelper and reads, writes and deletes rows in the note
 * table. init must run with a Context before getInstance, which throws otherwise. Each public
 * method is synchronized, gets the connection from openDatabase, runs its SQL and calls
 * closeDatabase. A shared counter opens the connection when it goes from 0 to 1 and closes it when
 * it returns to 0. Reads and deletes match on is_fake as well as status 1, so two separate sets of
 * notes live in one table.
 */
package com.brilalor.audiomanagervault.secretvault.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brilalor.audiomanagervault.secretvault.notes.Note;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public class NoteDatabaseManager
{
    private static NoteDatabaseManager instance;

    private static DatabaseHelper helper;

    private static SQLiteDatabase database;

    /**
     * Number of open calls not yet matched by closeDatabase.
     */
    private AtomicInteger openCount = new AtomicInteger();

    public static synchronized NoteDatabaseManager getInstance()
    {
        if (instance == null)
        {
            throw new IllegalStateException(String.format("%s is not initialized, App initializeDB(..) method first.", new Object[] { NoteDatabaseManager.class
                    .getSimpleName() }));
        }

        return instance;
    }

    public static synchronized boolean init(Context paramContext)
    {
        boolean bool = true;
        try
        {
            // Later calls keep the first instance and helper, ignore the new Context, and return
            // true.
            if (instance == null)
            {
                instance = new NoteDatabaseManager();
                helper = new DatabaseHelper(paramContext);
            }
        }
        catch (Exception e)
        {
            Log.e("Database", "Error initializing DB", e);
            bool = false;
        }
        return bool;
    }

    /**
     * Every call must be matched by exactly one closeDatabase(). On an open error it returns null
     * and takes the count back, so the next call tries to open again.
     */
    private synchronized SQLiteDatabase openDatabase()
    {
        SQLiteDatabase localSQLiteDatabase = null;
        try
        {
            // Example: two nested opens raise the count to 1, which opens the connection, and then
            // to 2, which reuses it. The closes drop it to 1, which does nothing, and then to 0,
            // which closes the connection.
            if (this.openCount.incrementAndGet() == 1) {
                database = this.helper.getWritableDatabase();
            }
            localSQLiteDatabase = database;
        }
        catch (Exception e)
        {
            Log.e("Database", "Error opening DB in W mode ", e);
            this.openCount.decrementAndGet();
        }
        return localSQLiteDatabase;
    }

    private synchronized boolean closeDatabase()
    {
        // Returns false in every case; the callers ignore the value.
        if (this.openCount.decrementAndGet() == 0) {
            database.close();
        }
        return false;
    }

    public synchronized long insertNote(Note note)
    {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("name", note.name);
        localContentValues.put("added_date", note.addedDate);
        localContentValues.put("modified_date", note.modifiedDate);
        localContentValues.put("msg", note.body);
        // status and is_selected are not put, so their column defaults apply.
        localContentValues.put("is_fake", note.isFake);
        SQLiteDatabase localSQLiteDatabase = openDatabase();
        // Returns the new row id, which equals the id column since it is the INTEGER PRIMARY KEY,
        // or −1 when the insert is ignored or fails.
        long l = localSQLiteDatabase.insertWithOnConflict("note", null, localContentValues,
                SQLiteDatabase.CONFLICT_IGNORE);
        closeDatabase();
        return l;
    }

    public synchronized Note getNote(boolean isFake, int noteId)
    {
        // When no row matches, the caller gets this empty Note rather than null.
        Note note = new Note();
        // The quoted id '5' still matches integer id 5 because of the column's INTEGER affinity.
        String query = "SELECT * FROM note WHERE status ='1' AND id ='" + noteId + "' AND is_fake ='" + (isFake ? 1 : 0) + "'";
        Cursor localCursor = openDatabase().rawQuery(query, null);
        if ((localCursor.getCount() != 0) && (localCursor != null))
        {
            localCursor.moveToFirst();
            note = new Note();
            note.id = localCursor.getInt(localCursor.getColumnIndex("id"));
            note.name = localCursor.getString(localCursor.getColumnIndex("name"));
            note.addedDate = localCursor.getString(localCursor.getColumnIndex("added_date"));
            note.modifiedDate = localCursor.getString(localCursor.getColumnIndex("modified_date"));
            note.body = localCursor.getString(localCursor.getColumnIndex("msg"));
            note.isFake = localCursor.getInt(localCursor.getColumnIndex("is_fake"));
            note.status = localCursor.getInt(localCursor.getColumnIndex("status"));
            localCursor.moveToNext();
        }
        localCursor.close();
        closeDatabase();
        return note;
    }

    public synchronized ArrayList<Note> getNotes(boolean isFake)
    {
        ArrayList<Note> localArrayList = new ArrayList<>();
        // There is no ORDER BY, so the list order is whatever SQLite returns.
        String query = "SELECT * FROM note WHERE status ='1' AND is_fake ='" + (isFake ? 1 : 0) + "'";
        Cursor localCursor = openDatabase().rawQuery(query, null);
        if ((localCursor.getCount() != 0) && (localCursor != null))
        {
            localCursor.moveToFirst();
            for (int i = 0; i < localCursor.getCount(); i++)
            {
                Note note = new Note();
                note.id = localCursor.getInt(localCursor.getColumnIndex("id"));
                note.name = localCursor.getString(localCursor.getColumnIndex("name"));
                note.addedDate = localCursor.getString(localCursor.getColumnIndex("added_date"));
                note.modifiedDate = localCursor.getString(localCursor.getColumnIndex("modified_date"));
                note.body = localCursor.getString(localCursor.getColumnIndex("msg"));
                note.isFake = localCursor.getInt(localCursor.getColumnIndex("is_fake"));
                note.status = localCursor.getInt(localCursor.getColumnIndex("status"));
                localArrayList.add(note);
                localCursor.moveToNext();
            }
        }
        localCursor.close();
        closeDatabase();
        return localArrayList;
    }

    public synchronized void updateNote(Note note, int noteId)
    {
        // Matches by id and status only, not is_fake, so a note in either set can be updated.
        // added_date is left unchanged.
        String sql = "UPDATE note SET name = ? ,msg = ? ,modified_date = ? WHERE status='1' AND id = '" + noteId + "'";
        SQLiteDatabase localSQLiteDatabase = openDatabase();
        // String.valueOf turns a null field into the text "null" instead of SQL NULL.
        localSQLiteDatabase.execSQL(sql, new Object[] { String.valueOf(note.name), String.valueOf(note.body),
                String.valueOf(note.modifiedDate) });
        closeDatabase();
    }

    public synchronized void deleteNotes(boolean isFake, ArrayList<Integer> noteIds)
    {
        Iterator<Integer> localIterator = noteIds.iterator();
        // opened once so that the single closeDatabase() below stays balanced
        SQLiteDatabase localSQLiteDatabase = openDatabase();
        // Each id runs its own DELETE outside any transaction, so each commits separately. An
        // empty list opens and closes the connection without running any SQL.
        while (localIterator.hasNext())
        {
            int noteId = localIterator.next();
            String sql = "DELETE FROM note WHERE status = '1' AND is_fake ='" + (isFake ? 1 : 0) + "' AND id=' " + noteId + " '";
            localSQLiteDatabase.execSQL(sql);
        }
        closeDatabase();
    }

    public synchronized void deleteNote(boolean isFake, int noteId)
    {
        String sql = "DELETE FROM note WHERE status = '1' AND is_fake ='" + (isFake ? 1 : 0) + "' AND id=' " + noteId + " '";
        // Same filter as deleteNotes, for one id.
        openDatabase().execSQL(sql);
        closeDatabase();
    }
}
