/*
 * Reads and writes one row per file name in the download table. insertData writes the resume byte
 * offset and/or the duration, and getMusicInfo returns both as strings. Both obtain the shared
 * database from DB_instant_Util and query by filename; insertData and any lookup that finds a row
 * then call closeDataBase.
 */
package com.example.androidwidgetlibrary.musicplay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class MusicDB_util {
	
	public static MusicDB_util instant=null;
	
	private MusicDB_util()
	{
		
	}
	
	/**
	 * Lazily creates the single instance under the class lock.
	 */
	public static MusicDB_util getInstant()
	{
		synchronized (MusicDB_util.class) {
			if(instant==null)
			{
				instant=new MusicDB_util() ;
			}
		}
		return instant;
	}
	
	/**
	 * 插入或者更新信息 downtag要断的位置，totlesize音乐总时长
	 * @param context
	 * @param filename 
	 * @param downlaodtag  表示下了多少节
	 * @param totlesize  音乐总时长
	 */
	public void insertData(Context context,String filename,String downlaodtag,int totlesize)
	{
		SQLiteDatabase dataBase=DB_instant_Util.getDB_HealperInstant(context);
		ContentValues value=new ContentValues();
		// Null or zero arguments are left out of the values, so an update leaves those columns
		// untouched. For example, the download thread passes totlesize 0 to change only
		// downlaodtag, and getMusicTime passes a null tag to set only the duration.
		if(filename!=null)
			value.put(DB_Helper.filename, filename);
		if(downlaodtag!=null)
			value.put(DB_Helper.downlaodtag, downlaodtag);
		if(totlesize!=0)
			value.put(DB_Helper.totlesize, totlesize);
		String sqlstr = "filename=? ";
		Cursor cursor=DB_instant_Util.getDB_HealperInstant(context).query(DB_Helper.TABLE_NAME, 
				new String[]{DB_Helper.totlesize}, 
				sqlstr, 
				new String[]{filename}, null, null, "id");
		// If no row has this file name, a new row is inserted; otherwise every row with that name
		// is updated with the same values.
		if(cursor.getCount()==0)
		{
			dataBase.insert(DB_Helper.TABLE_NAME, null, value);
		}
		else
		{
			 dataBase.update(DB_Helper.TABLE_NAME, value, sqlstr, new String[]{filename});
		}
		cursor.close();
		DB_instant_Util.closeDataBase();
	}
	
	/**
	 * 获取以及下载的内容的大小
	 * @param context
	 * @return
	 */
	public Map<String ,String> getMusicInfo(Context context,String filename)
	{
		Map<String, String> dtaMap=new HashMap<String, String>();
		Cursor cursor=DB_instant_Util.getDB_HealperInstant(context).query(DB_Helper.TABLE_NAME, 
				new String[]{DB_Helper.downlaodtag,DB_Helper.totlesize}, 
				"filename=? ",
				new String[]{filename}, null,null,"id");
		// If several rows match, each pass overwrites the map, so the row with the highest id
		// wins.
		if(cursor.getCount()!=0)
		{
			while(cursor.moveToNext())
			{
				dtaMap.put(DB_Helper.downlaodtag, cursor.getString(cursor.getColumnIndex(DB_Helper.downlaodtag)));
				dtaMap.put(DB_Helper.totlesize, cursor.getString(cursor.getColumnIndex(DB_Helper.totlesize)));
			}
			cursor.close();
			DB_instant_Util.closeDataBase();
			return dtaMap;
		}
		else
		{
			cursor.close();
			// Returns null when no row exists; getMusicTime and the download thread test for this.
			return null;
		}
	
	}

}
