/*
 * Serves one SQLite table of Wi-Fi SSIDs, each with an excluded flag, through a content provider
 * under the "networksettings" authority. The inner helper creates the table the first time the
 * database is opened and seeds it with a vendor-dependent list of SSIDs. Upgrades and downgrades
 * drop the table and seed it again. The provider opens one writable database in onCreate, and
 * query, insert, update and delete all run on that shared handle. Item URIs are narrowed to one
 * row by an added _id condition, and writes that change rows notify observers of the URI.
 */
package com.almero.providers.networksettings;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.net.wifi.WifiGlobal;
import android.util.Log;

public class NetworkSettingsProvider extends ContentProvider {
	private static final String TAG = "NetworkSettingsProvider";
	private static final String DATABASE_NAME = "networksettings.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Maps "excluded" to EXCLUDED_AP_ALL and "excluded/#" (numeric last segment) to
     * EXCLUDED_AP_ITEM; other paths give NO_MATCH, which getType and getTableName turn into
     * IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher;
    private static final int EXCLUDED_AP_ALL = 1;
    private static final int EXCLUDED_AP_ITEM = 2;
    
    /**
     * Non-static inner class so that onCreate can reach the enclosing provider's context when it
     * picks the seed list.
     */
    public class NetworkSettingsDatabseHelper extends SQLiteOpenHelper{

		/**
		 * Set by each onCreate call to the list chosen there, then read only during that same
		 * call.
		 */
		public String[] INIT_EXCLUDED_AP_LIST;

		public final String[] INIT_EXCLUDED_AP_LIST_SKT = {"NESPOT","ollehWiFi","ollehWiFi ",
										 "QOOKnSHOW","QOOKnSHOWbasic", "myLGNet",
										 "U+ACN", "U+zone", "U+Zone"};

		public final String[] INIT_EXCLUDED_AP_LIST_KT = {"T wifi zone","T wifi zone_secure", "myLGNet",
										 "U+ACN", "U+zone", "U+Zone"};
		
		public final String[] INIT_EXCLUDED_AP_LIST_LGU = {"T wifi zone","T wifi zone_secure",
										 "NESPOT","ollehWiFi","ollehWiFi ",
										 "QOOKnSHOW","QOOKnSHOWbasic"};
		
		public final String[] INIT_EXCLUDED_AP_LIST_DEFAULT = {""};

        public NetworkSettingsDatabseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate( SQLiteDatabase db )
	    {
			db.execSQL( "create table excluded (_id integer primary key autoincrement, "
	                + "ssid TEXT, excluded INT);" );
			// The seed inserts share one transaction: if any insertOrThrow fails, the catch skips
			// setTransactionSuccessful, so the inserts are not committed and the failure is only
			// logged.
			db.beginTransaction();
			
			// getContext() is null until the provider is attached, and a null context falls back
			// to the default list.
			Context c = NetworkSettingsProvider.this.getContext();
			if (c == null) {
				INIT_EXCLUDED_AP_LIST = INIT_EXCLUDED_AP_LIST_DEFAULT;
			} else {
				if (WifiGlobal.getGuaranteedVendor(c) == WifiGlobal.AlmeroWifiVendor.VENDOR_SKT) {
					INIT_EXCLUDED_AP_LIST = INIT_EXCLUDED_AP_LIST_SKT;
				} else if (WifiGlobal.getGuaranteedVendor(c) == WifiGlobal.AlmeroWifiVendor.VENDOR_KT) {
					INIT_EXCLUDED_AP_LIST = INIT_EXCLUDED_AP_LIST_KT;
				} else if (WifiGlobal.getGuaranteedVendor(c) == WifiGlobal.AlmeroWifiVendor.VENDOR_LGU) {
					INIT_EXCLUDED_AP_LIST = INIT_EXCLUDED_AP_LIST_LGU;
				} else {
					INIT_EXCLUDED_AP_LIST = INIT_EXCLUDED_AP_LIST_DEFAULT;
				}
			}
				
			try {
				// Each SSID becomes one row with excluded = 1; ssid has no unique constraint, so a
				// repeated entry would give repeated rows.
				for(int i = 0; i < INIT_EXCLUDED_AP_LIST.length; i++) {
					setInitalValue(db, INIT_EXCLUDED_AP_LIST[i]);
				}
				db.setTransactionSuccessful();
			} catch(Exception e) {
				Log.v(TAG, "Transaction fail....");
			} finally {
				db.endTransaction();
			}
		}
		
		public void setInitalValue(SQLiteDatabase db, String ssid) {
			ContentValues values = new ContentValues();
			values.put("ssid", ssid);
			values.put("excluded", 1);
			// insertOrThrow throws SQLException instead of returning -1, which is what lets
			// onCreate's catch stop the seeding.
			db.insertOrThrow(Tables.EXCLUDED_AP_TABLE, "excluded", values);
		}
		

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		    Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
		            + newVersion + ", which will destroy all old data");
		    // Dropping the table and rerunning onCreate discards every stored row and restores the
		    // seed list; onDowngrade does the same.
		    db.execSQL( "DROP TABLE IF EXISTS excluded" );
	        onCreate(db);

		}
		
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Downgrading database from version " + oldVersion + " to "
		            + newVersion + ", which will destroy all old data");
		    db.execSQL( "DROP TABLE IF EXISTS excluded" );
	        onCreate(db);
		}
    }
    

    public interface Tables {
        /** excluded ap Table */
        String EXCLUDED_AP_TABLE = "excluded";
    }
    static{
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Add all the supported URIs to the matcher.
        uriMatcher.addURI("networksettings", "excluded", EXCLUDED_AP_ALL);
        uriMatcher.addURI("networksettings", "excluded/#", EXCLUDED_AP_ITEM);
        
    }

    private SQLiteDatabase mNetworksettingsDB;
    
	@Override
	public boolean onCreate() {
		Context context = getContext();
		// getWritableDatabase opens the file and, on first run, triggers the helper's onCreate;
		// the handle is kept for the provider's lifetime.
		NetworkSettingsDatabseHelper dbHelper = new NetworkSettingsDatabseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);

		mNetworksettingsDB = dbHelper.getWritableDatabase();
		return mNetworksettingsDB != null;
	}

	@Override
	public String getType(Uri url) {
		String type = "";
		
		switch (uriMatcher.match(url)) {
			case EXCLUDED_AP_ALL: {
				type = "vnd.android.cursor.dir/excluded";
				break;
			}
			case EXCLUDED_AP_ITEM: {
				type = "vnd.android.cursor.item/excluded";
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		
		return type;
	}

	private String getTableName(Uri url) {
		String table = "";
		switch (uriMatcher.match(url)) {
			case EXCLUDED_AP_ALL: 
			case EXCLUDED_AP_ITEM: {
				table = Tables.EXCLUDED_AP_TABLE;
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		return table;
	}
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		String table = getTableName(uri);
		
		// SQLiteDatabase.insert returns -1 on failure, so that case reaches the SQLException
		// below; for row 7 the returned URI is the request URI with /7 appended.
		long rowID = mNetworksettingsDB.insert(table, "", values);
	
	
		//---if added successfully---
		if (rowID > 0)
		{
			Uri _uri = ContentUris.withAppendedId(uri, rowID);
			getContext().getContentResolver().notifyChange(_uri, null);
			return _uri;
		}
		
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		String table = getTableName(uri);
		// concatenateWhere wraps both parts, so selection "ssid=?" with args ["A"] on
		// .../excluded/5 becomes "(ssid=?) AND (_id=?)" with args ["A","5"]; a null selection
		// becomes just "_id=?".
		if (uriMatcher.match(uri) == EXCLUDED_AP_ITEM) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
		}
		
		// On the table URI, a null or empty selection deletes every row in the table.
		if(selection == null || selection.isEmpty()) {
			count = mNetworksettingsDB.delete(table, null, null);
		} else {
			count = mNetworksettingsDB.delete(table, selection, selectionArgs);
		}
		// Observers are notified only when at least one row was actually removed.
		if (count > 0)
		{
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		String table = getTableName(uri);
		if (uriMatcher.match(uri) == EXCLUDED_AP_ITEM) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
		}

		// On the table URI a null selection updates every row.
		count = mNetworksettingsDB.update(table, values, selection, selectionArgs);
		if (count > 0)
		{
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

		
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		Context context = getContext();
	    SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
	    String table = getTableName(uri);
		if (uriMatcher.match(uri) == EXCLUDED_AP_ITEM) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
		}
	    
	    sqlBuilder.setTables(table);
		   
		// The builder runs the query on the shared handle with no grouping or having clause,
		// applying the caller's projection and sort order unchanged.
		c = sqlBuilder.query(mNetworksettingsDB, projection, selection, selectionArgs, null, null, sortOrder);
		
		if (c != null)
		{
			// Registering the request URI lets the cursor see the notifyChange calls made by
			// insert, update and delete.
			c.setNotificationUri(context.getContentResolver(), uri);
		}
		return c;
	}
}
