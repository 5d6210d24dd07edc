/*
 * Manages the za.db SQLite database at schema version 3, which holds the FA table of file
 * associations.
 */
package c.a.a.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AssociationDbHelper extends SQLiteOpenHelper {
	public AssociationDbHelper(Context context) {
		super(context, "za.db", null, 3);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE FA (ID INTEGER PRIMARY KEY,EXT TEXT,PKG TEXT,CLS TEXT,SCHEME INTEGER, TYPE INTEGER)");
	}
	
	/**
	 * An empty body keeps an existing newer database as it is instead of raising
	 * SQLiteOpenHelper's default downgrade error.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Moving from version 2 or lower drops and recreates FA, discarding all stored
		// associations.
		if(oldVersion <= 2 && newVersion > 2){
			db.execSQL("DROP TABLE FA");
			db.execSQL("CREATE TABLE FA (ID INTEGER PRIMARY KEY,EXT TEXT,PKG TEXT,CLS TEXT,SCHEME INTEGER, TYPE INTEGER)");
		}
	}
}
