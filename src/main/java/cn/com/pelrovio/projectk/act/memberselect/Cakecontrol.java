/*
 * Caches the JSON lists of all members, departments and groups as strings in one private
 * SharedPreferences file, together with a fresh-time stamp and an uploaded-contact count. Type 0
 * means members, type 1 means departments, and any other value means groups, both when reading and
 * when writing. A read that finds the stamp more than five days old wipes the file and returns
 * null, which sends the caller back to the network.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 所有人的数据    部门的数据   群组的数据  缓存 
 */
public class Cakecontrol
{
	private static final String MEMBERS = "membersCake";
	public static final String ALL_MEMBERS = "all_members"; 
	public static final String DEPARTMENT = "department";
	public static final String GROUPS = "groups";
	public static final String UPLOAD_CONTACT_COUNT = "upload_contact_count";
	
	
	public static void clearMembersData(Context context){
		SharedPreferences s = context.getSharedPreferences(MEMBERS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		editor.clear();
		editor.commit();
	}

	public static int getContactCount(Context context){
		SharedPreferences s = getSharePreferences(context);
		// Returns -1 when no count has been stored.
		return s.getInt(UPLOAD_CONTACT_COUNT, -1);
	}
	
	public static String getMemberscake(Context context, int type){
		SharedPreferences s = context.getSharedPreferences(MEMBERS, Context.MODE_PRIVATE);
		// The stamp is 0 until one is written, so the very first read counts as expired and
		// returns null.
		long freshtime = s.getLong("freshtime", 0);
		// 如果超过5天的话，就让全部员工的缓存 失效。因为所有的缓存都是用同一个对象的。
		// 刷新缓存 （时间戳）
		if(System.currentTimeMillis() - freshtime > 5L * 24 * 60 * 60 * 1000)
		{
			// clearMembersData commits its own clear of the whole file first, which removes the
			// contact count too. This editor then commits only the new stamp, so afterwards the
			// file holds just "freshtime".
			SharedPreferences.Editor editor = s.edit();
			editor.putLong("freshtime", System.currentTimeMillis());
			clearMembersData(context);
			editor.commit();
			return null;
		}else{
			if(type == 0){
				return s.getString(ALL_MEMBERS, null);
			}
			if(type == 1){
				return s.getString(DEPARTMENT, null);
			}
			// Any type other than 0 or 1 reads the groups entry.
			return s.getString(GROUPS, null);
		}
	}



	private static SharedPreferences getSharePreferences(Context context){
		return context.getSharedPreferences(MEMBERS, Context.MODE_PRIVATE);
	}

	public static void setContactCount(Context context, int count){
		SharedPreferences s = getSharePreferences(context);
		SharedPreferences.Editor editor = s.edit();
		editor.putInt(UPLOAD_CONTACT_COUNT, count);
		editor.commit();
	}

	/**
	 * Uses the same type mapping as getMemberscake. It does not touch "freshtime", so saving new
	 * data does not extend the five-day window.
	 */
	public static void setMembersCake(Context context, String json, int type){
		SharedPreferences s = context.getSharedPreferences(MEMBERS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		if(type == 0){
			editor.putString(ALL_MEMBERS, json);
		}else if(type == 1){
			editor.putString(DEPARTMENT, json);
		}else{
			editor.putString(GROUPS, json);
		}
		editor.commit();
	}
}
