/*
 * Owns a single-table SQLite database of ping results: onCreate builds the results table,
 * onUpgrade drops and rebuilds it, and every read is a raw SELECT * query. getLatestResult and
 * getResultById map one row onto a PingResult by column position, so both depend on the column
 * order fixed in the CREATE TABLE statement. exportAsCsv turns the whole table into
 * semicolon-separated text under a header row, where formatColumnHeader adds units to the time and
 * loss columns.
 */
package com.quasarel.ping;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

class PingDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "PING_DATABASE";
    private static final int DATABASE_VERSION = 1;
    public static final String COLUMN_ID = BaseColumns._ID;
    private static final String COLUMN_RESPONSETIME = "_responsetime";
    private static final String COLUMN_PACKETSIZE = "_packetsize";
    private static final String COLUMN_TIMESTAMP = "_timestamp";
    private static final String COLUMN_TTL = "_ttl";
    private static final String COLUMN_STATUS = "_status";
    private static final String COLUMN_RECEIVED_PACKETS = "_receivedpackets";
    private static final String COLUMN_TRANSMITTED_PACKETS = "_transmittedpackets";
    private static final String COLUMN_MINTIME = "_mintime";
    private static final String COLUMN_AVGTIME = "_avgtime";
    private static final String COLUMN_MAXTIME = "_maxtime";
    private static final String COLUMN_PACKETLOSS_PERCENT = "_packetlosspercent";
    static final String TABLE_NAME = "results";

    /**
     * Columns in table order, leaving out the timestamp, which sits between ttl and status in the
     * table, and the summary statistics.
     */
    String[] getDefaultColumnNames() {
        return new String[]{COLUMN_ID, COLUMN_PACKETSIZE, COLUMN_RESPONSETIME, COLUMN_TTL
                , COLUMN_STATUS};
    }

    /**
     * Adds a unit to the header text, e.g. _responsetime becomes "_responsetime (ms)" and
     * _packetlosspercent becomes "_packetlosspercent %", because the doubled %% in the format
     * emits one percent sign; other names pass through unchanged.
     */
    private String formatColumnHeader(String columnName) {
        String result = columnName;
        if (columnName.equals(COLUMN_RESPONSETIME)
                || columnName.equals(COLUMN_AVGTIME)
                || columnName.equals(COLUMN_MAXTIME)
                || columnName.equals(COLUMN_MINTIME)) {
            result = String.format("%s (ms)", columnName);
        } else if (columnName.equals(COLUMN_PACKETLOSS_PERCENT)) {
            result = String.format("%s %%", columnName);
        }
        return result;
    }

    /**
     * No CursorFactory is passed, so the default cursor is used; the database file is created or
     * opened only on the first getReadableDatabase or getWritableDatabase call.
     */
    PingDatabaseHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // This column order fixes the indices 0 to 11 used by the row readers below: id, size,
        // response time, ttl, timestamp, status, received, transmitted, min, avg, max, loss.
        // SQLite fills the timestamp when an insert omits it, and assigns the INTEGER PRIMARY KEY
        // id as the row id when none is given.
        String CREATE_PING_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + COLUMN_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_PACKETSIZE + " INTEGER,"
                + COLUMN_RESPONSETIME + " REAL,"
                + COLUMN_TTL + " INTEGER,"
                + COLUMN_TIMESTAMP + " timestamp not null default current_timestamp,"
                + COLUMN_STATUS + " TEXT,"
                + COLUMN_RECEIVED_PACKETS + " TEXT,"
                + COLUMN_TRANSMITTED_PACKETS + " TEXT,"
                + COLUMN_MINTIME + " TEXT,"
                + COLUMN_AVGTIME + " TEXT,"
                + COLUMN_MAXTIME + " TEXT,"
                + COLUMN_PACKETLOSS_PERCENT + " REAL"
                +")";
        db.execSQL(CREATE_PING_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any version change discards every stored result and then recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    private String[] queryColumnNames() {
        // Only the column names are used, and they come from the query's shape, so they are
        // available even when the table holds no rows.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        String[] ret = cursor.getColumnNames();
        cursor.close();
        return ret;
    }

    PingResult getLatestResult() {
        // The subquery selects the row with the largest _id; on an empty table MAX is NULL and no
        // row matches.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + String.format(" WHERE %s = %s", COLUMN_ID, "(SELECT MAX(" + COLUMN_ID + ") FROM " + TABLE_NAME + ")");
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        PingResult ret = new PingResult();
        // When no row matches, the returned PingResult keeps its field defaults: zeros, an empty
        // status and a null timestamp.
        if (cursor.moveToFirst()) {
            // The id is parsed from text and passed to setRowIdIgnored, which stores nothing, so
            // getRowId on the result stays 0.
            ret.setRowIdIgnored(Integer.parseInt(cursor.getString(0)));
            ret.setPacketSize(cursor.getInt(1));
            ret.setResponseTime(cursor.getFloat(2));
            ret.setTtl(cursor.getInt(3));
            ret.setTimestamp(cursor.getString(4));
            ret.setStatus(cursor.getString(5));
            // Columns 6 to 10 are declared TEXT but read with getInt and getFloat, which depend on
            // SQLite converting the stored text to a number.
            ret.setReceivedPackets(cursor.getInt(6));
            ret.setTransmittedPackets(cursor.getInt(7));
            ret.setMinTime(cursor.getFloat(8));
            ret.setAvgTime(cursor.getFloat(9));
            ret.setMaxTime(cursor.getFloat(10));
            ret.setPacketLossPercent(cursor.getFloat(11));
        }
        cursor.close();
        return ret;
    }

    PingResult getResultById(int id) {
        // The id is formatted straight into the SQL text; a missing id yields a default
        // PingResult, as in getLatestResult.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + String.format(" WHERE %s = %s", COLUMN_ID, id) ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        PingResult ret = new PingResult();
        if (cursor.moveToFirst()) {
            ret.setRowIdIgnored(Integer.parseInt(cursor.getString(0)));
            ret.setPacketSize(cursor.getInt(1));
            ret.setResponseTime(cursor.getFloat(2));
            ret.setTtl(cursor.getInt(3));
            ret.setTimestamp(cursor.getString(4));
            ret.setStatus(cursor.getString(5));
            ret.setReceivedPackets(cursor.getInt(6));
            ret.setTransmittedPackets(cursor.getInt(7));
            ret.setMinTime(cursor.getFloat(8));
            ret.setAvgTime(cursor.getFloat(9));
            ret.setMaxTime(cursor.getFloat(10));
            ret.setPacketLossPercent(cursor.getFloat(11));
        }
        cursor.close();
        return ret;
    }

    /**
     * Returns an empty builder when the table has no rows, so no header is written either.
     */
    StringBuilder exportAsCsv() {
        final String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        StringBuilder result = new StringBuilder();
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                // A second SELECT * runs just for the header names; they come in table order,
                // matching the cell order of the rows written below.
                String[] columnNames = queryColumnNames();
                for (String columnName : columnNames) {
                    result.append(formatColumnHeader(columnName)).append(';');
                }
                result.append('\n');
                if (cursor.moveToFirst()) {
                    do {
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            // Each cell ends with a semicolon, giving rows such as
                            // "1;56;12.5;64;...;" with a trailing separator; a SQL NULL comes back
                            // as a null String, which append writes as the text null.
                            result.append(cursor.getString(i)).append(";");
                        }
                        result.append('\n');
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        return result;
    }
}
