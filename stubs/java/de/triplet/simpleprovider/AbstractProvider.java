/*
 * Stand-in for the simpleprovider library, which no public registry serves. A ContentProvider
 * over one SQLite database: each @Table inner class of the subclass is a table, served at
 * content://AUTHORITY/<table>. Cursors are tied to their table's URI, and every change notifies
 * it, so loaders re-run their queries when rows change.
 */
package de.triplet.simpleprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.lang.reflect.Field;

public abstract class AbstractProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    protected abstract String getAuthority();

    protected abstract int getSchemaVersion();

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), getAuthority() + ".db", null, getSchemaVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> table : AbstractProvider.this.getClass().getClasses()) {
                    if (table.isAnnotationPresent(Table.class)) {
                        db.execSQL(createStatement(table));
                    }
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (Class<?> table : AbstractProvider.this.getClass().getClasses()) {
                    if (table.isAnnotationPresent(Table.class)) {
                        db.execSQL("DROP TABLE IF EXISTS " + tableName(table));
                    }
                }
                onCreate(db);
            }
        };
        return true;
    }

    private static String tableName(Class<?> table) {
        return table.getSimpleName().toLowerCase() + "s";
    }

    private static String createStatement(Class<?> table) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName(table)).append(" (");
        String separator = "";
        for (Field field : table.getFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            try {
                sql.append(separator).append(field.get(null)).append(' ').append(column.value().name());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (column.primaryKey()) {
                sql.append(" PRIMARY KEY");
            }
            if (column.notNull()) {
                sql.append(" NOT NULL");
            }
            separator = ", ";
        }
        return sql.append(")").toString();
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + getAuthority() + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        if (id == -1) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
