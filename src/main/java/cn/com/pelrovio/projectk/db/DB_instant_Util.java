/*
 * Keeps one process-wide DB_Helper and writable SQLiteDatabase in static fields.
 * getDB_HealperInstant creates or reopens them on demand, and closeDataBase closes both.
 */
package cn.com.pelrovio.projectk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DB_instant_Util {

	
	public static DB_Helper dbhelper;
	public static SQLiteDatabase dataBase; 
	
	public static SQLiteDatabase getDB_HealperInstant(Context context){
		
		if (dbhelper == null) {
			dbhelper = new DB_Helper(context);
			
		}
		
		if (dataBase == null) {
			dataBase = dbhelper.getWritableDatabase();
		}else {
			if (dataBase.isOpen()) {
				return dataBase;
			}else {
				dataBase = dbhelper.getWritableDatabase();
			}
		}
		
		return  dataBase;
	}
	public static void closeDataBase(){
		// Closes only when the calling thread holds the database lock and the database is still
		// open. Otherwise it does nothing.
		if (dataBase.isDbLockedByCurrentThread() && dataBase.isOpen()) {
			   dataBase.close();
			   dbhelper.close();
        }
	}
}
