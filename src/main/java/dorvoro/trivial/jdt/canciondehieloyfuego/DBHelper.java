/*
 * Creates and maintains one SQLite table through SQLiteOpenHelper, which calls onCreate the first
 * time the database file is opened and onUpgrade or onDowngrade when the stored version differs
 * from DATABASE_VERSION. The schema text is assembled from the column names in Databse.FeedEntry.
 * Every version change and every reset drops the table and rebuilds it empty.
 */
package dorvoro.trivial.jdt.canciondehieloyfuego;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "AdivReader.db";

	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";
	/**
	 * With the shown names this yields: CREATE TABLE adivinanzas (_id INTEGER PRIMARY KEY,entryid
	 * TEXT,idadiv TEXT,adivtxt TEXT ).
	 */
	private static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
			+ Databse.FeedEntry.TABLE_NAME + " (" + Databse.FeedEntry._ID
			+ " INTEGER PRIMARY KEY" + COMMA_SEP
			+ Databse.FeedEntry.COLUMN_NAME_ENTRY_ID + TEXT_TYPE + COMMA_SEP
			+ Databse.FeedEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP
			+ Databse.FeedEntry.COLUMN_NAME_CONTENT + TEXT_TYPE + " )";

	private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
			+ Databse.FeedEntry.TABLE_NAME;
	

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	/**
	 * Deletes all stored rows by dropping and recreating the table; the caller must pass a
	 * writable database.
	 */
	public void reset(SQLiteDatabase db) {
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db); // se borra la tabla y se vuelve a crear con la nueva
						// estructura
	}

	/**
	 * A downgrade gets the same drop-and-recreate as an upgrade, so it succeeds but keeps no rows.
	 */
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}
}
