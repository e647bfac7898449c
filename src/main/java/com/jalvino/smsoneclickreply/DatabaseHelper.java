package com.jalvino.smsoneclickreply;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of macro texts, one row per macro in MACROS, with ID giving its list position.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	private final static String DBASE_FILENAME = "txtmacros.db";
	private final static String MACRO_TABLE = "MACROS";

	private final static String COL_ID = "ID";
    private final static String COL_TXT = "TXT";
	
	private final static String BRIAN = "OneClick";
	 private static DatabaseHelper sInstance;
	 
	 /**
	  * Keeps the application context rather than the caller's, so the shared instance does not
	  * hold an activity alive.
	  */
	 public static DatabaseHelper getInstance(Context context) {

			if (sInstance == null) {
				sInstance = new DatabaseHelper(context.getApplicationContext());
			}
			return sInstance;
		}

	
	public DatabaseHelper(Context context) {
		// Schema version 1; a higher number makes SQLite call onUpgrade, which changes nothing
		// here.
		super(context, DBASE_FILENAME, null, 1);
	}

	// Called when the database is created for the first time. This is where the
	// creation of tables and the initial population of the tables should
	// happen.
	@Override
	public void onCreate(SQLiteDatabase db) {
		// INTEGER PRIMARY KEY makes ID the rowid, so inserting an ID already present fails.
		String sql = String.format("create table %s (%s INTEGER PRIMARY KEY, %s TEXT NOT NULL)",
				MACRO_TABLE,COL_ID, COL_TXT);
		db.execSQL(sql);
	}

	// Called when the database needs to be upgraded. 
	// The implementation should use this method to drop tables, add tables, or
	// do anything else it needs to upgrade to the new schema version.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean doesDatabaseExist(ContextWrapper context) {
		File dbFile = context.getDatabasePath(DBASE_FILENAME);
		return dbFile.exists();
	}
	

	public List<String> getMacroDBase() {

		List<String> macro_List = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Sorted by text ignoring case, so positions in this list need not match the ID order
		// getMacro uses.
		String sql = String.format("SELECT %s FROM %s ORDER BY %s COLLATE NOCASE ASC;",COL_TXT, MACRO_TABLE,COL_TXT );
		Log.d(BRIAN, "getMacro from sql: " + sql);
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String item = cursor.getString(0);
			macro_List.add(new String(item));
		}
		Log.d("JANE", macro_List.toString());
		cursor.close();
		db.close();
		return macro_List;
	}
	
    public String getMacro(int position) {
   	 String getText = null;

         SQLiteDatabase db=this.getReadableDatabase();

         // Ordered by ID, so position n is the nth row; with IDs 0,1,2 position 1 reads ID 1.
         String sql = String.format("SELECT %s FROM %s ORDER BY %s",COL_TXT, MACRO_TABLE,COL_ID );

         Cursor cursor = db.rawQuery(sql, null);

         if (cursor != null) {
         cursor.moveToFirst();
       } // end if
       // False when position is negative or not less than the row count; then null is returned.
       if (cursor.moveToPosition(position)) {// this method will
        // return
        // Boolean
         getText = cursor.getString(0);// 0 is the first column of
        // your table/query
       } // end if
       Log.d(BRIAN, "Got dbase item: " + getText);
       db.close();
       cursor.close();
       return getText;
   } // end getMacro


	/**
	 * Replaces the whole table and renumbers IDs 0..n-1 in list order, e.g. three items get 0, 1,
	 * 2; an empty list leaves it empty.
	 */
	public void storeMacros(List<String> theMacros) {
		Log.d(BRIAN, "Store Macros");
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(MACRO_TABLE, null, null);//erase all rows
		int position = 0; 
		for (String item : theMacros) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(COL_ID, position); 
			initialValues.put(COL_TXT, item);
			db.insert(MACRO_TABLE, null, initialValues);
			position++;
		}
		db.close();
	}

	/**
	 * If position is already an ID, insert returns -1 and the row is not added or replaced.
	 */
	public void addMacro(int position, String theMacro) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(COL_ID, position); 
		initialValues.put(COL_TXT, theMacro);
		db.insert(MACRO_TABLE, null, initialValues);
		db.close();
		Log.d(BRIAN, "add Macro done.");
	}

    /**
     * Changes only the text of the row whose ID equals position and returns rows changed, 0 when
     * that ID is absent.
     */
    public int updateMacro(int position, String theMacro) {
   	 SQLiteDatabase dbase = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COL_TXT, theMacro);

        // updating row
        int rowsUpdated = dbase.update(MACRO_TABLE, values, "id" + "=" + position, null);
        Log.d(BRIAN, "updating");
        dbase.close();
        return rowsUpdated;
   } // end method

	/**
	 * Counts rows without reading them, unlike getMacrosCount, which builds a full cursor.
	 */
	public long count() {
		SQLiteDatabase db = this.getReadableDatabase();
		long result = DatabaseUtils.queryNumEntries(db, MACRO_TABLE);
		db.close();
		Log.d(BRIAN, "Macro count=" + result);
		return result;
	} // finish method
	

    public int getMacrosCount() {
   	  Log.d(BRIAN, "Get Macro count.");
         String countQuery = "SELECT  * FROM MACROS";

         SQLiteDatabase db = this.getReadableDatabase();
         Cursor cursor = db.rawQuery(countQuery, null);
         int count = cursor.getCount();
         cursor.close();
         db.close();

         // return count
         return count;
   }

} // finish class DatabaseHelper
