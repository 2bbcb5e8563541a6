/*
 * Exposes the ping results table through a ContentProvider under the authority
 * com.quasarel.ping.contentprovider, with one URI for the whole table and one ending in a numeric
 * id for a single row. Insert, update and delete write through a PingDatabaseHelper created in
 * onCreate, then notify observers of the URI used, while query registers that URI on the returned
 * cursor so those notifications reach it. Every query is ordered by a sortOrder field that the
 * custom call method can replace.
 */
package com.quasarel.ping;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Objects;
import java.util.regex.Pattern;

public class WSTContentProvider extends ContentProvider {

    /**
     * NO_MATCH makes match return -1 for unregistered URIs, which each switch below turns into
     * IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int TODOS_ID = 10;
    private static final int TODO_ID = 20;
    private static final String AUTHORITY = "com.quasarel.ping.contentprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/todos");

    static {
        URI_MATCHER.addURI(AUTHORITY, "todos", TODOS_ID);
        URI_MATCHER.addURI(AUTHORITY, "todos/#", TODO_ID);
    }

    /**
     * Accepts a comma-separated list of identifiers, each optionally followed by ASC or DESC in
     * any case, with surrounding whitespace; e.g. "_id DESC, _ttl" matches while "_id; x" does
     * not.
     */
    private static final Pattern SORT_ORDER_PATTERN = Pattern.compile(
            "\\s*[A-Za-z_][A-Za-z0-9_]*(\\s+(?i:ASC|DESC))?"
                    + "(\\s*,\\s*[A-Za-z_][A-Za-z0-9_]*(\\s+(?i:ASC|DESC))?)*\\s*");

    /**
     * Starts newest-first by _id and is shared state for every query on this provider instance.
     */
    private String sortOrder = " " + PingDatabaseHelper.COLUMN_ID + " DESC";
    private PingDatabaseHelper databaseHelper;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Other method names do nothing and return null; a null arg skips the pattern check and
        // clears the ordering, so SQLite's default order applies.
        if (method.equals("changeOrder")) {
            if (arg != null && !SORT_ORDER_PATTERN.matcher(arg).matches()) {
                throw new IllegalArgumentException("Unknown sort order: " + arg);
            }
            this.sortOrder = arg;
            // Notifying the table URI tells its observers to reload, and their next query uses the
            // new order.
            Objects.requireNonNull(getContext()).getContentResolver().
                    notifyChange(CONTENT_URI, null);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int uriType = URI_MATCHER.match(uri);
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        int rowsDeleted;
        String id;
        switch (uriType) {
            case TODOS_ID:
                // A null selection deletes every row.
                rowsDeleted = sqlDB.delete(PingDatabaseHelper.TABLE_NAME, selection, selectionArgs);
                break;
            case TODO_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(PingDatabaseHelper.TABLE_NAME,
                            PingDatabaseHelper.COLUMN_ID + "=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete(PingDatabaseHelper.TABLE_NAME,
                            PingDatabaseHelper.COLUMN_ID + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Notification uses the caller's URI, even when no row was deleted.
        Objects.requireNonNull(getContext()).getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = URI_MATCHER.match(uri);
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        long id;
        switch (uriType) {
            case TODOS_ID:
                id = sqlDB.insert(PingDatabaseHelper.TABLE_NAME, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Objects.requireNonNull(getContext()).getContentResolver().notifyChange(uri, null);
        return Uri.parse(CONTENT_URI + "/" + id);
    }

    @Override
    public boolean onCreate() {
        // Constructing the helper does not open the database; that happens on the first
        // getWritableDatabase call in a CRUD method.
        databaseHelper = new PingDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(PingDatabaseHelper.TABLE_NAME);
        int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case TODO_ID:
                queryBuilder.appendWhere(PingDatabaseHelper.COLUMN_ID + "=" + uri.getLastPathSegment());
                break;
            case TODOS_ID:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // The order comes from the field, not from the parameter of the same name; group-by and
        // having are left null.
        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, this.sortOrder);
        // Registering the request URI lets notifyChange calls for that URI mark this cursor as
        // changed.
        cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        int uriType = URI_MATCHER.match(uri);
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        int rowsUpdated;
        String id;
        switch (uriType) {
            case TODOS_ID:
                // A null selection updates every row.
                rowsUpdated = sqlDB.update(PingDatabaseHelper.TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
                break;
            case TODO_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(PingDatabaseHelper.TABLE_NAME,
                            values,
                            PingDatabaseHelper.COLUMN_ID + "=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update(PingDatabaseHelper.TABLE_NAME,
                            values,
                            PingDatabaseHelper.COLUMN_ID + "=" + id
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Notification uses the caller's URI, even when no row was updated.
        Objects.requireNonNull(getContext()).getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
