/*
 * Static helpers that wrap an xUtils DbUtils handle for saving, loading, updating and deleting
 * rows, plus shortcuts for the Event table. The load methods first check that the table exists and
 * return null if it does not, so callers can tell a missing table from an empty result only by the
 * type they get back. The delete methods also skip work when the table is absent instead of
 * failing. Every method passes DbException straight through to the caller.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.database.Cursor;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DbHelper {

    public static boolean tableExist(DbUtils dbUtils, Class<?> table) throws DbException {
        return dbUtils.tableIsExist(table);
    }

    public static void saveOrUpdateData2Db(DbUtils dbUtils, Object obj) throws DbException {
        dbUtils.saveOrUpdate(obj);
    }

    public static void saveOrUpdateData2Db(DbUtils dbUtils, List<?> list) throws DbException {
        dbUtils.saveOrUpdateAll(list);
    }

    /**
     * The unchecked cast lets the caller pick T; if T does not match what findAll returns, the
     * ClassCastException appears at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public static <T> T loadListDataFromDb(DbUtils dbUtils, Class<?> table) throws DbException {
        if (!tableExist(dbUtils, table)) return null;
        return (T) dbUtils.findAll(table);
    }

    /**
     * Filters with a single condition built from key, operator and value, for example key "id",
     * symobol "=", v 5 selecting rows whose id equals 5.
     */
    @SuppressWarnings("unchecked")
    public static <T> T loadListDataFromDb(DbUtils dbUtils, Class<?> t, String key, String symobol, Object v) throws DbException {
        if (!tableExist(dbUtils, t)) {
            Log.i("zj", "table is not exist");
            return null;
        }
        return (T) dbUtils.findAll(t, WhereBuilder.b(key, symobol, v));
    }

    /**
     * Returns the first row DbUtils finds, or null when the table does not exist.
     */
    @SuppressWarnings("unchecked")
    public static <T> T loadObjDataFromDB(DbUtils dbUtils, Class<?> table) throws DbException {
        if (!tableExist(dbUtils, table)) return null;
        return (T) dbUtils.findFirst(table);
    }

    @SuppressWarnings("unchecked")
    public static <T> T loadObjDataFromDBByCondition(DbUtils dbUtils, Class<?> table, String key, String symobol,
                                                     Object v) throws DbException {
        if (!tableExist(dbUtils, table)) return null;
        return (T) dbUtils.findFirst(table, WhereBuilder.b(key, symobol, v));
    }

    /**
     * A missing table is treated as already empty, so no exception is raised for it.
     */
    public static void deleteData(DbUtils dbUtils, Class<?> table) throws DbException {
        if (tableExist(dbUtils, table)) {
            dbUtils.deleteAll(table);
        }
    }

    public static void deleteDataByCondition(DbUtils dbUtils, Class<?> table, String key, String symbol, Object v) throws DbException {
        if (tableExist(dbUtils, table)) {
            dbUtils.delete(table, WhereBuilder.b(key, symbol, v));
        }
    }

    public static void deleteAllEvent(DbUtils dbUtils) throws DbException {
        deleteData(dbUtils, Event.class);
    }

    /**
     * Removes the Event rows whose "id" column equals uid; does nothing if the Event table has not
     * been created.
     */
    public static void deleteEvent(DbUtils dbUtils, int uid) throws DbException {
        deleteDataByCondition(dbUtils, Event.class, "id", "=", uid);
    }

    /**
     * The varargs are passed on as the column names to write, so only those columns of t's row are
     * changed.
     */
    public static <T> void updateData(DbUtils dbUtils, T t, String... update) throws DbException {
        dbUtils.update(t, update);
    }

    public static void updateEventInfo(DbUtils dbUtils, Event ei, String updateStr) throws DbException {
        updateData(dbUtils, ei, updateStr);
    }

    /**
     * The returned Cursor is the caller's to close.
     */
    public static Cursor exeSQL(DbUtils dbUtils, String sql) throws DbException {
        return dbUtils.execQuery(sql);
    }
}
