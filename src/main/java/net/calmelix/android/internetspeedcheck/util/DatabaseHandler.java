/*
 * Stores speed-test history in a local SQLite database that holds one table. Every column except
 * the integer id is TEXT, so measurements are stored and read back as strings. Each method opens
 * the database, performs one insert or query, and closes it again. Rows are mapped to and from
 * HistoryModelClass by fixed column position.
 */
package net.calmelix.android.internetspeedcheck.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import net.calmelix.android.internetspeedcheck.model.HistoryModelClass;

public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run, which drops the table together with all stored
     * history.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "HistoryInfo";
    private static final String TABLE_HISTORY = "History";

    //Columns of the History table
    private static final String id = "id";
    private static final String network = "networkname";
    private static final String download = "download";
    private static final String upload = "upload";
    private static final String ping = "ping";
    private static final String jitter = "jitter";
    private static final String packetloss = "packetloss";
    private static final String date = "date";
    private static final String overallstatus = "overallstatus";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the indices 0 to 8 that getHistory and getAllHistory read, so
        // reordering here changes what every getString index returns.
        String CREATE_HISTORY_TABLE = "CREATE TABLE " + TABLE_HISTORY + "("
                + id + " INTEGER PRIMARY KEY," + network + " TEXT,"
                + download + " TEXT,"
                + upload + " TEXT,"
                + ping + " TEXT,"
                + jitter + " TEXT,"
                + packetloss + " TEXT,"
                + date + " TEXT,"
                + overallstatus + " TEXT" + ")";
        db.execSQL(CREATE_HISTORY_TABLE);

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rebuilds the table from scratch rather than migrating it, so any upgrade discards
        // existing rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        onCreate(db);
    }

    public void addHistory(HistoryModelClass hmc) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(network, hmc.getNetworkname());
        values.put(download, hmc.getDownload());
        values.put(upload, hmc.getUpload());
        values.put(ping, hmc.getPing());
        values.put(jitter, hmc.getJitter());
        values.put(packetloss, hmc.getPacketloss());
        // The date is stored as the text returned by toString() and is handed back as a string by
        // both read methods.
        values.put(date, hmc.getDate().toString());
        values.put(overallstatus, hmc.getOverallstatus());

        db.insert(TABLE_HISTORY, null, values);
        db.close();
    }

    public HistoryModelClass getHistory(int id1) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The id must exist: with no matching row, the cursor stays before the first row and the
        // getString calls that follow throw.
        Cursor cursor = db.query(TABLE_HISTORY, new String[]{id, network, download, upload, ping, jitter, packetloss, date, overallstatus}, id + "=?", new String[]{String.valueOf(id1)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        HistoryModelClass historylist = new HistoryModelClass(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8));
        cursor.close();
        db.close();
        return historylist;
    }

    public List<HistoryModelClass> getAllHistory() {
        List<HistoryModelClass> hmcList = new ArrayList<HistoryModelClass>();
        // Sorting by descending id puts the most recently inserted row first.
        String selectQuery = "SELECT * FROM " + TABLE_HISTORY + " ORDER BY " + id + " DESC ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // An empty table skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                HistoryModelClass hmc = new HistoryModelClass();
                hmc.setId(Integer.parseInt(cursor.getString(0)));
                hmc.setNetworkname(cursor.getString(1));
                hmc.setDownload(cursor.getString(2));
                hmc.setUpload(cursor.getString(3));
                hmc.setPing(cursor.getString(4));
                hmc.setJitter(cursor.getString(5));
                hmc.setPacketloss(cursor.getString(6));
                hmc.setDate(cursor.getString(7));
                hmc.setOverallstatus(cursor.getString(8));
                hmcList.add(hmc);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return hmcList;
    }

    public int getHistoryCount() {
        // Counts by loading every row and reading the cursor size; an empty table gives 0.
        String countQuery = "SELECT * FROM " + TABLE_HISTORY;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }


}
