/*
 * Stores and reads recipient address strings by key in the private SharedPreferences file
 * "weiyouEmailAddress". All three methods open the same file by name, so a value saved under a key
 * is read back by getEmailAddress with that key and wiped by clearEmailAddress.
 */
package cn.com.pelrovio.projectk.act.email;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class Preference {
        public final static String PreferenceName = "weiyouEmailAddress";

        /**
         * 用户保存的接收人邮箱值
         * 
         * @param context
         * @param key
         * @param value
         */
        public static void saveEmailAddress(Context context, String key,
                                            String value) {
                Editor editor = context.getSharedPreferences(PreferenceName,
                                Context.MODE_PRIVATE).edit();
                editor.putString(key, value);
                // commit writes synchronously, and its boolean result is ignored here.
                editor.commit();
        }

        /**
         * 获取预存的接收人邮箱值
         * 
         * @param context
         * @param key
         * @return
         */
        public static String getEmailAddress(Context context, String key) {
                SharedPreferences preferences = context.getSharedPreferences(
                                PreferenceName, Context.MODE_PRIVATE);
                // Returns null when the key was never saved or has been cleared.
                return preferences.getString(key, null);
        }

        /**
         * 清空预存收件人信息
         * 
         * @param context
         */
        public static void clearEmailAddress(Context context) {
                Editor editor = context.getSharedPreferences(PreferenceName,
                                Context.MODE_PRIVATE).edit();
                // clear removes every key in this one file, leaving other preference files
                // untouched.
                editor.clear();
                editor.commit();
        }

}
