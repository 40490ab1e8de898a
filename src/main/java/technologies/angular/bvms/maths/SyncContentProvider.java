/*
 * Runs raw SQL against the app's database through a content provider whose query call doubles as a
 * generic statement runner. The URI path picks the kind of statement, and the selection string
 * carries the whole statement. query dispatches by matcher code: insertQ, updateQ and deleteQ run
 * execSQL on a writable database, while selectQ runs rawQuery on a readable one and hands back its
 * cursor. onCreate must run first, because every helper uses the DBHelper it creates. The standard
 * insert, update, delete and getType entries do no work.
 */
package technologies.angular.bvms.maths;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class SyncContentProvider extends ContentProvider {
	public static final String AUTHORITY = "technologies.angular.bvms.maths.provider";

	/**
	 * Each URI is the authority plus one path segment, which the matcher below turns into a code.
	 */
	public static Uri CONTENT_URI_SQL = Uri.parse("content://"
			+ AUTHORITY + "/SQL");
	public static Uri CONTENT_URI_INSERT = Uri.parse("content://" + AUTHORITY
			+ "/INSERT");
	public static Uri CONTENT_URI_UPDATE = Uri.parse("content://" + AUTHORITY
			+ "/UPDATE");
	public static Uri CONTENT_URI_SELECT = Uri.parse("content://" + AUTHORITY
			+ "/SELECT");
	public static Uri CONTENT_URI_DELETE = Uri.parse("content://" + AUTHORITY
			+ "/DELETE");
	public static Uri CONTENT_URI_UPDATENSELECT = Uri.parse("content://"
			+ AUTHORITY + "/UPDATENSELECT");

	/**
	 * Reassigned by every helper call, so it only holds the database opened last.
	 */
	private SQLiteDatabase m_db;
	private DBHelper m_dbHelper;

	private static UriMatcher uriMatcher;

	static {
		// Odd codes are bare paths and even codes are the same path with a numeric id; query only
		// acts on codes 3, 5, 7 and 9.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "SQL", 1);
		uriMatcher.addURI(AUTHORITY, "SQL/#", 2);
		uriMatcher.addURI(AUTHORITY, "INSERT", 3);
		uriMatcher.addURI(AUTHORITY, "INSERT/#", 4);
		uriMatcher.addURI(AUTHORITY, "UPDATE", 5);
		uriMatcher.addURI(AUTHORITY, "UPDATE/#", 6);
		uriMatcher.addURI(AUTHORITY, "SELECT", 7);
		uriMatcher.addURI(AUTHORITY, "SELECT/#", 8);
		uriMatcher.addURI(AUTHORITY, "DELETE", 9);
		uriMatcher.addURI(AUTHORITY, "DELETE/#", 10);
		uriMatcher.addURI(AUTHORITY, "UPDATENSELECT", 11);
		uriMatcher.addURI(AUTHORITY, "UPDATENSELECT/#", 12);
	}

	@Override
	public boolean onCreate() {
		Log.i("Step1", "Content Provider");
		m_dbHelper = new DBHelper(getContext());
		return true;
	}
	
	// The selection argument carries a complete SQL statement
	@Override
	public Cursor query(Uri uri, String[] projection, String query_stmt,
			String[] selectionArgs, String sortOrder) {
		Log.i("Step2","In Queery Function");
		// Each call gets its own cursor; only a select returns one.
		Cursor cursor = null;
		// For example, a URI ending in /SELECT matches 7 and returns the cursor from selectQ,
		// while /SELECT/5 matches 8, falls to default and returns null, as do the SQL and
		// UPDATENSELECT paths.
		switch (uriMatcher.match(uri)) {
		case 3:
			insertQ(uri, query_stmt);
			break;
		
		case 5:
			updateQ(uri, query_stmt);
			break;
		case 7:
			Log.i("Hi In Content Provider" , "It is working ");
			cursor = selectQ(uri, query_stmt);
			Log.i("Got Cursor", "Everything fine here");
			break;

		case 9:
			deleteQ(uri, query_stmt);
			break;
		default:
			break;
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	public int deleteQ(Uri uri, String query_stmt) {
		m_db = m_dbHelper.getWritableDatabase();
		// execSQL reports no row count, so 0 is returned whatever the statement changed.
		m_db.execSQL(query_stmt);
		return 0;
	}
	
	public int updateQ(Uri uri, String query_stmt) {
		Log.i("SyncContentProvider", "IN Update");
		m_db = m_dbHelper.getWritableDatabase();
		m_db.execSQL(query_stmt);
		Log.i("SyncContentProvider", "Update Complete");
		return 0;
	}

	public int insertQ(Uri uri, String query_stmt) {
		m_db = m_dbHelper.getWritableDatabase();
		m_db.execSQL(query_stmt);
		return 0;
	}
	
	
	public Cursor selectQ(Uri uri, String query_stmt) {
		
		Log.i("Step 2","It is working ");
		m_db = m_dbHelper.getReadableDatabase();
		
		// Arguments are null because the statement arrives complete; the caller owns the cursor
		// and has to close it.
		Cursor cursor = m_db.rawQuery(query_stmt, null);
		Log.i("Step 3","Query Run");
		Log.i("Closing is good", "No issues here");
		return cursor;
	}
}
