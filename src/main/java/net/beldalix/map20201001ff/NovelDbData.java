/*
 * SQLiteOpenHelper runs onCreate once, when novel.db does not yet exist, and the three tables are
 * made then.
 */
package net.beldalix.map20201001ff;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reader's database: one settings row, the last page read per ep file, and the bookmarks.
 */
public class NovelDbData extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "novel.db";
	private static final int DB_VERSION = 1;
	
	public NovelDbData(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "theme INTEGER, font_size INTEGER, is_show_help INTEGER)");
		db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "ep_file TEXT, page INTEGER, add_time INTEGER)");
		// Bookmarks queries these columns by name and orders its list by add_time, newest first.
		db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "bookmark TEXT, TITLE TEXT, ep_file TEXT, ep_file_dir TEXT, "
				+ "page INTEGER, add_time INTEGER)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
