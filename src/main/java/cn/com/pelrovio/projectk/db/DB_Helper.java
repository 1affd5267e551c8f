/*
 * Opens the local "user_preference" SQLite database and creates its shortcut_link table.
 * SQLiteOpenHelper calls onCreate on first open and calls onUpgrade when DATABASE_VERSION is
 * higher than the stored version. The nested classes hold table and column names as constants.
 */
package cn.com.pelrovio.projectk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_Helper extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "user_preference";
	/**
	 * SQLite generates id itself. Inserts must give shortcutId and drawableName, while
	 * shortcutName and invoketo may be null.
	 */
	private static final String CREATE_USERTABLE = "CREATE TABLE " + shortcut_link.shortcut_link + " ("
												+ "id" + " integer primary key autoincrement,"
												+ shortcut_link.shortcutId + " text not null,"
												+ shortcut_link.drawableName + " text not null,"
												+ shortcut_link.shortcutName + " text,"
												+ shortcut_link.invoketo + " text)";
	public String CREAT_TABLE_SQL = null;
	
	
	

	public DB_Helper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_USERTABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// An upgrade discards every stored shortcut: the table is dropped and rebuilt empty, with
		// no data carried over.
		if (newVersion > oldVersion) {
			String sql_drop_shortcut_link = "DROP TABLE "+shortcut_link.shortcut_link;
			db.execSQL(sql_drop_shortcut_link);
			db.execSQL(CREATE_USERTABLE);
		}

	}

	public static final class shortcut_link {
		/**
		 * The field named like the class is the table name, and the remaining fields are its
		 * column names.
		 */
		public static final String shortcut_link ="shortcut_link";
		public static final String shortcutId = "shortcutId";
		public static final String drawableName = "drawableName";
		public static final String shortcutName = "shortcutName";
		public static final String invoketo ="invoketo";

	}

	public static final class email {
		public static final String micromail_inbox_id = "micromail_inbox_id";
		public static final String sends = "sends";
		public static final String ccs = "ccs";
		public static final String create_time = "create_time";
		public static final String subject = "subject";
		public static final String content = "content";
		public static final String micromail_content_id = "micromail_content_id";
		public static final String is_read = "is_read";
		public static final String is_cc = "is_cc";
	}

}
