package br.com.ixbevik.mobitrainer.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/*
* Provider da tabela do blog no banco de dados
*  */
public class ProviderBlog extends ContentProvider {

    //authority of the ContentProvider
    public static final String AUTHORITY = "br.com.ixbevik.mobitrainer.database.blog";
    //path of the uri
    public static final String NAME = "blogs";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + NAME);
    //used for uri matching customer
    private static final int CODE = 1;
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, NAME, CODE);
    }

    private DatabaseHandler mDatabaseHandler = null;

    @Override
    public boolean onCreate() {
        // Uses the Context constructor, so if this provider is the first to open the database
        // during an upgrade, the handler holds no Activity.
        mDatabaseHandler = new DatabaseHandler(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("FeedBlog");
        // The sort argument is ignored and null is passed for ordering. selection and
        // selectionArgs go straight to SQLite, so callers should pass values through the args
        // rather than building them into the selection string.
        Cursor cursor = sqLiteQueryBuilder.query(mDatabaseHandler.getReadableDatabase(), projection, selection, selectionArgs, null, null, null);

        //register to watch a content URI for changes
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Deletes content from db based on specified criteria
     */
    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        // getReadableDatabase normally returns a writable connection, which is why the write
        // operations here work through it.
        int count = mDatabaseHandler.getReadableDatabase().delete("FeedBlog", whereClause, whereArgs);
        //Notify all listeners of changes and return count
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    //would be used to return a type associated with the URI.
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // The row id from insert is not returned. The caller always gets null, even when the
        // insert succeeds.
        mDatabaseHandler.getReadableDatabase().insert("FeedBlog", null, contentValues);
        //Notify all listeners of changes
        getContext().getContentResolver().notifyChange(uri, null);
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String whereClause, String[] whereArgs) {
        int count = mDatabaseHandler.getReadableDatabase().update("FeedBlog", contentValues, whereClause, whereArgs);
        //notify all listeners of changes and return count
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    //método para inserção em lote
    @Override
    public int bulkInsert(Uri uri, ContentValues [] values)
    {
        // All rows go in one transaction. If any insert returns -1 (or an id of 0 or less), the
        // exception skips setTransactionSuccessful, and endTransaction rolls back the whole batch.
        // CONFLICT_REPLACE means a row that collides on a unique key replaces the old row instead
        // of failing. An empty array commits nothing and returns 0, but listeners are still
        // notified.
        SQLiteDatabase db = mDatabaseHandler.getWritableDatabase();
        db.beginTransaction();

        try
        {
            for (ContentValues value : values) {
                long _id = db.insertWithOnConflict("FeedBlog", null, value,
                        SQLiteDatabase.CONFLICT_REPLACE);
                if (_id <= 0) {
                    throw new SQLException("Falhou para durante insercao da linha: " + uri);
                }
            }
            db.setTransactionSuccessful();
            //notify all listeners of changes
            getContext().getContentResolver().notifyChange(uri, null);
            return values.length;
        }
        finally {
            //end transaction
            db.endTransaction();
        }
    }
}
