/*
 * Creates and versions the SQLite table that keeps one row per cached music file. Each row holds
 * the file name, how many bytes of it have been downloaded (so a download can resume) and the
 * track duration.
 */
package com.example.androidwidgetlibrary.musicplay;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_Helper extends SQLiteOpenHelper{

	// 数据库的名字为music_downinfo
	// 表名为 music_downinfo
	// 字段为 id,filename(文件名)，downlaodtag（下载的标记，下到第几个字节了。用于重新启动时的续传），totlesize(音乐总时长)
	public static final String DATABASE_NAME = "music_downinfo";
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME   = "music_downinfo";
	/**
	 * All data columns are text. Callers store byte counts and millisecond durations as strings
	 * and read them back with Long.valueOf and Integer.valueOf.
	 */
	private static final String CREATE_MUSICTABLE =
		        "CREATE TABLE " + TABLE_NAME + " (id integer primary key autoincrement," +
		        		"filename text not null,"+
		        		"downlaodtag text,totlesize text"+
		        		")";

	/**
	 * Column-name constants used by MusicDB_util in ContentValues and queries. They must match the
	 * names in CREATE_MUSICTABLE.
	 */
	public static final String  filename="filename";
	public static final String downlaodtag="downlaodtag";
	public static final String totlesize="totlesize";

	public String CREAT_TABLE_SQL=null;	
	public DB_Helper(Context context) {
		super(context,DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_MUSICTABLE);
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Upgrading drops and recreates the table. Raising DATABASE_VERSION therefore discards
		// every stored resume offset and duration.
		if (newVersion > oldVersion)
		{
			//若表升级,如何进行操作（这个地方要小心）。表结构有变的话，记得将缓存的表删除。			
			db.execSQL("DROP TABLE " + TABLE_NAME);
			db.execSQL(CREATE_MUSICTABLE);
		}
	}
	 
}
