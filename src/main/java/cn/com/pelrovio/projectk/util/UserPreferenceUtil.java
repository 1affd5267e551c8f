/*
 * Stores and reads small per-user values in Android SharedPreferences, spread over four private
 * files. "userpreference" holds the remembered usernames with their passwords, the language and
 * the image-cache timestamp. "userinfo" holds JSON strings and the download-banner flag, "version"
 * holds the recorded app version, and "setting" holds the push and track options. Every method
 * opens its file through the passed Context on each call, so the singleton keeps no state of its
 * own and calls need no particular order. Writes use commit(), which saves synchronously before
 * returning.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.com.pelrovio.projectk.act.legwork.TrackSetting;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 希望用来缓存用户的一些常规需要用到的信息
 * <p/>
 * 尽量抽取到这里来
 */
public class UserPreferenceUtil {
    /**
     * Name of the file holding the remembered usernames and passwords, the language and the
     * image-cache period. getUserPreference also returns this file.
     */
    private static final String USER_PREFERENCE = "userpreference";

    /**
     * Key of the remembered-username list, stored as one string in which each name is followed by
     * an underscore, e.g. "alice_bob_".
     */
    public static final String USER_PREFERENCE_UNLIST = "UN_LIST";
    public static final String USER_PREFERENCE_UN = "UN";
    public static final String USER_PREFERENCE_BG = "BG";
    public static final String USER_PREFERENCE_TOKEN = "TOKEN";
    public static final String USER_PREFERENCE_LAN = "language";
    public static final String USER_PREFERENCE_LAN_CN = "CN";
    public static final String USER_PREFERENCE_LAN_US = "EN";
    public static final String USER_PREFERENCE_LAN_TW = "TW";

    public static final String IMAGECAKE_PERIOD = "iamgecake_period";

    private static final String VERSION = "version";
    private static final String SETTING = "setting";

    private static final String USERINFO = "userinfo";

    private UserPreferenceUtil() {
    }

    private static UserPreferenceUtil instant = null;

    /**
     * Lazily creates the instance under the class lock, so only one instance is ever built. The
     * lock is taken on every call, not only the first.
     */
    public static UserPreferenceUtil getInstance() {
        synchronized (UserPreferenceUtil.class) {
            if (instant == null) {
                instant = new UserPreferenceUtil();
            }
            return instant;
        }
    }
    /**
     * The install_fuction JSON string lives in the userinfo file; this returns null until
     * saveInstallFuction has stored a value.
     */
    public String getInstallFuction(Context context){
    	
    	SharedPreferences sPrefs =context
				.getSharedPreferences(USERINFO,
								Context.MODE_PRIVATE);
    	
    	return sPrefs.getString("install_fuction", null);    	
    }
    public void saveInstallFuction(Context context,String json){
    	
    	SharedPreferences sPrefs =context
				.getSharedPreferences(USERINFO,
								Context.MODE_PRIVATE);
    	
    	Editor editor = sPrefs.edit();
    	editor.putString("install_fuction", json);
    	editor.commit();
    	
    }
    /**
     * Returns the user_info JSON last stored by setUserInfo, or null if none has been saved yet.
     */
    public String getUserInfo(Context context){
    	
    	SharedPreferences sPrefs =context
				.getSharedPreferences(USERINFO,
								Context.MODE_PRIVATE);
    	
    	return sPrefs.getString("user_info", null);    	
    }
    public void setUserInfo(Context context,String json){
    	
    	SharedPreferences sPrefs =context
				.getSharedPreferences(USERINFO,
								Context.MODE_PRIVATE);
    	
    	Editor editor = sPrefs.edit();
    	editor.putString("user_info", json);
    	editor.commit();
    }
    public ArrayList<String> getNameList(Context context) {
        SharedPreferences sPrefs = context
                .getSharedPreferences(
                        UserPreferenceUtil.USER_PREFERENCE,
                        Context.MODE_PRIVATE);
        String str = sPrefs.getString(UserPreferenceUtil.USER_PREFERENCE_UNLIST, "");
        String[] strings = null;
        try {
            // split drops the empty piece after the trailing underscore, so "alice_bob_" yields
            // [alice, bob].
            strings = str.split("_");
        } catch (Exception e) {
        }
        ArrayList<String> list = new ArrayList<>();
        for (String s : strings) {
            list.add(s);
        }
        return list;
    }

    /**
     * 方法描述:获得 SharedPreferences实例
     * 方法名:getUserPreference
     * 参数:
     *
     * @param context
     * @return 类型:SharedPreferences
     */
    public SharedPreferences getUserPreference(Context context) {
        return context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * Returns true at most once every seven days. The first call only records the current time;
     * later calls count whole days since the recorded time and, once more than six have passed,
     * record the new time and return true.
     */
    @SuppressWarnings("static-access")
    public boolean isCleanImageCake(Context context) {

        SharedPreferences sPrefs = getUserPreference(context);
        long period = sPrefs.getLong(IMAGECAKE_PERIOD, 0);

        if (period == 0) {
            Editor mEditor = sPrefs.edit();
            mEditor.putLong(IMAGECAKE_PERIOD, System.currentTimeMillis());
            mEditor.commit();
            return false;
        } else {
            long curtTime = System.currentTimeMillis();
            long dTime = curtTime - period;
            // Integer division truncates to whole days: 604,800,000 ms gives 7 and returns true,
            // while 6 days 23 hours gives 6 and returns false.
            long day = (dTime / 1000 / 60 / 60) / 24;

            if (day > 6) {
                Editor mEditor = sPrefs.edit();
                mEditor.putLong(IMAGECAKE_PERIOD, curtTime);
                mEditor.commit();
                return true;

            } else {
                return false;
            }
        }
    }

    /**
     * Wipes the whole userpreference file, including every remembered username and password.
     * Language and the image-cache period are read first and written back in the same edit so they
     * survive; a period of 0 is written back as 0, which isCleanImageCake treats as a first call.
     */
    public void clearCountData(Context context) {
        SharedPreferences sPrefs = getUserPreference(context);

        String language = sPrefs.getString(USER_PREFERENCE_LAN, "");
        long period = sPrefs.getLong(IMAGECAKE_PERIOD, 0);

        Editor editor = sPrefs.edit();
        editor.clear();
        editor.putString(USER_PREFERENCE_LAN, language);
        editor.putLong(IMAGECAKE_PERIOD, period);
        editor.commit();

    }
    /**
     * 方法描述:有些账户密码不能记录
     * 方法名:clearCountData
     * 参数:
     *
     * @param context
     * @param username 类型:void
     */
    public void clearCountData(Context context, String username) {
        SharedPreferences sPrefs = getUserPreference(context);
        String unStrings = sPrefs.getString(USER_PREFERENCE_UNLIST, "");

        // Removes the name together with its trailing underscore, so removing bob from
        // "alice_bob_" leaves "alice_". The password stored under the name as key is then dropped.
        String unlist = unStrings.replace(username + "_", "");

        Editor editor = sPrefs.edit();
        editor.putString(USER_PREFERENCE_UNLIST, unlist);
        editor.remove(username);
        editor.commit();

    }
    public String getPWbyUM(Context context, String username) {

        SharedPreferences sPrefs = getUserPreference(context);
        // Passwords are stored with the trimmed username as key, so the lookup trims too; an
        // unknown name gives an empty string.
        return sPrefs.getString(username.trim(), "");

    }

    /**
     * 记录自动登录的用户名和密码
     *
     * @param context
     * @param username
     * @param password
     */
    public void setNameList(Context context, String username, String password) {

        SharedPreferences sPrefs = context
                .getSharedPreferences(
                        USER_PREFERENCE,
                        Context.MODE_PRIVATE);
        String unStrings = sPrefs.getString(USER_PREFERENCE_UNLIST, "");

        Editor eEditor = sPrefs.edit();
        // The password is written under the trimmed username. The name is appended to the list
        // only when the list string does not already contain it, so saving again for the same user
        // only replaces the password.
        eEditor.remove(username.trim());
        eEditor.putString(username.trim(), password.trim());
        if (!unStrings.contains(username)) {
            unStrings = unStrings + username + "_";
            eEditor.putString(USER_PREFERENCE_UNLIST, unStrings);
        }
        eEditor.commit();
    }

    /**
     * ================================================================================
     * <p/>
     * Config
     * <p/>
     * ================================================================================
     */

    public int getXMLVersionCode(Context context) {
        SharedPreferences sPrefs = context
                .getSharedPreferences(VERSION, Context.MODE_PRIVATE);
        // 返回配置文件中的 版本号

        int versionCode = 0;
        versionCode = sPrefs.getInt(VERSION, 0);
        // A stored 0 means nothing has been recorded yet. The current app version is then written,
        // but this call still returns 0, and only later calls return the stored number.
        if (versionCode==0){
            writeVersionCode(context);
        }else {
            return versionCode;
        }

        return versionCode;
    }

    // 写入配置文件
    public void writeVersionCode(Context context) {

        int versionnow = Basic_Util.getAppVersion(context);
        // Nothing is written when the helper reports 0, so getXMLVersionCode keeps seeing 0 and
        // tries again on its next call.
        if (versionnow != 0) {


            SharedPreferences sPrefs = context
                    .getSharedPreferences(VERSION, Context.MODE_PRIVATE);

            SharedPreferences.Editor eEditor = sPrefs.edit();
            eEditor.putInt(VERSION, versionnow);
            eEditor.commit();

        }
    }
    public boolean getPushSetting(Context context){
        // Push is on by default until writePushSetting stores false.
        return context.getSharedPreferences(SETTING,Context.MODE_PRIVATE).getBoolean("push",true);
    }
    public void writePushSetting(Context context,boolean isPush){
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTING,Context.MODE_PRIVATE).edit();
        editor.putBoolean("push",isPush);
        editor.commit();
    }
    public static TrackSetting getTrackSetting(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING,Context.MODE_PRIVATE);
        int is_auto_point = sharedPreferences.getInt("is_auto_point",0);
        long get_start_time = sharedPreferences.getLong("get_start_time",0);
        long get_end_time = sharedPreferences.getLong("get_end_time",0);
        // Missing keys give 0 for the numbers and null for the day set, and TrackSetting receives
        // these values unchanged.
        Set<String> get_days = sharedPreferences.getStringSet("get_days",null);
        return new TrackSetting(is_auto_point,get_start_time,get_end_time,get_days);
    }
    public static void writeTrackSetting(Context context,TrackSetting trackSetting){
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTING,Context.MODE_PRIVATE).edit();
        editor.putInt("is_auto_point",trackSetting.getIs_auto_point());
        editor.putLong("get_start_time",trackSetting.getGet_start_time());
        editor.putLong("get_end_time",trackSetting.getGet_end_time());
        // A null day set writes nothing, so any previously stored set stays in place. A non-null
        // set is copied into a new HashSet before storing.
        if (trackSetting.getGet_days()!=null){
            editor.putStringSet("get_days",new HashSet<String>(trackSetting.getGet_days()));
        }
        editor.commit();
    }
    /**
     * Flag read by WpsDownLoadLayout: once set, the banner hides itself when created. It is never
     * cleared here, and clearCountData leaves it alone because it lives in the userinfo file.
     */
    public void setWpsDownloaded(Context context){
    	SharedPreferences.Editor edit=context.getSharedPreferences(USERINFO,Context.MODE_PRIVATE).edit();
    	edit.putBoolean("WPS_ISDOWNLOADED", true);
    	edit.commit();
    }
    public boolean getIsWpsDownloaded(Context context){
    	return context.getSharedPreferences(USERINFO,Context.MODE_PRIVATE).getBoolean("WPS_ISDOWNLOADED", false);
    }
}
