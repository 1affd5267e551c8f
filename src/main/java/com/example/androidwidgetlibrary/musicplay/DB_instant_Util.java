/*
 * Keeps one shared DB_Helper and one writable SQLiteDatabase in static fields and reopens the
 * database when it is found closed. MusicDB_util fetches it for each operation and calls
 * closeDataBase afterwards.
 */
package com.example.androidwidgetlibrary.musicplay;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DB_instant_Util {
	  public static  SQLiteDatabase dataBase=null;
	  public static DB_Helper dbhelper = null;
	  /**
	   * 返回可写数据库的实例
	   * @param context
	   * @return
	   */
	  public static SQLiteDatabase  getDB_HealperInstant (Context context)
	  {
		  // The helper is built from the first context passed in; later contexts are not used to
		  // build it.
		  if(dbhelper==null)
		  {
			  dbhelper = new DB_Helper(context);
		  }
		  if(dataBase==null)
		  {
			  dataBase=dbhelper.getWritableDatabase();
		  }
		  else
		  {
			  if(dataBase.isOpen())
			  {
				  
			  }
			  else
			  {
				  dataBase=dbhelper.getWritableDatabase();
			  }
		  }
		  return dataBase;
	  }
	  public static void closeDataBase()
	  {
		  // The database is only closed when the calling thread holds its lock; otherwise the open
		  // connection stays cached for reuse.
		  if(dataBase.isDbLockedByCurrentThread())
		  {
			  if(dataBase.isOpen())
			  {
				  dataBase.close();
				  dbhelper.close();
			  }
		  }

	  }
}
