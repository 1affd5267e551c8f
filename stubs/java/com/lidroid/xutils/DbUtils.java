// Stand-in for xUtils 2's com.lidroid.xutils.DbUtils (no registry serves xUtils): stores objects in SQLite, a table per class
// (@Table name, else the class's simple name), a column per stored field (@Column name, else the field name; @Transient,
// static and transient fields skipped), field "id" as the key (numbers: assigned by SQLite when 0). Values are bound as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private static final String DEFAULT_DB_NAME = "xUtils.db";
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, Entity> ENTITIES = new HashMap<Class<?>, Entity>();

	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static DbUtils create(Context context) {
		return create(context, DEFAULT_DB_NAME, 1, null);
	}

	public static synchronized DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		DbUtils db = INSTANCES.get(dbName);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			INSTANCES.put(dbName, db);
		}
		int oldVersion = db.database.getVersion();
		if (oldVersion != dbVersion) {
			// When the version changes and no listener is given, this stub only records the new
			// version, while xUtils 2 drops every table first in that case.
			if (oldVersion != 0 && listener != null) {
				listener.onUpgrade(db, oldVersion, dbVersion);
			}
			db.database.setVersion(dbVersion);
		}
		return db;
	}

	public boolean tableIsExist(Class<?> entityType) throws DbException {
		Cursor c = query("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", entity(entityType).table);
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	public void saveOrUpdate(Object entity) throws DbException {
		Entity e = entity(entity.getClass());
		createTableIfNotExist(e);
		try {
			ContentValues values = e.values(entity, null);
			Object id = e.id == null ? null : e.id.get(entity);
			if (e.id != null && !e.isUnset(id)) {
				if (id instanceof Number) {
					values.put(q(e.idColumn), ((Number) id).longValue());
				} else {
					values.put(q(e.idColumn), String.valueOf(id));
				}
			}
			long rowId = database.insertWithOnConflict(q(e.table), null, values, SQLiteDatabase.CONFLICT_REPLACE);
			if (rowId == -1) {
				throw new DbException("cannot store into " + e.table);
			}
			if (e.id != null && e.isUnset(id)) {
				e.setId(entity, rowId);
			}
		} catch (IllegalAccessException ex) {
			throw new DbException(ex);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		database.beginTransaction();
		try {
			for (Object o : entities) {
				saveOrUpdate(o);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public void update(Object entity, String... updateColumnNames) throws DbException {
		Entity e = entity(entity.getClass());
		createTableIfNotExist(e);
		try {
			ContentValues values = e.values(entity, updateColumnNames);
			database.update(q(e.table), values, q(e.idColumn) + "=?", new String[] { idOf(e, entity) });
		} catch (IllegalAccessException | RuntimeException ex) {
			throw new DbException(ex);
		}
	}

	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		Entity e = entity(entityType);
		if (!tableIsExist(entityType)) {
			return;
		}
		try {
			database.delete(q(e.table), where == null ? null : where.getSql(), where == null ? null : where.getArgs());
		} catch (RuntimeException ex) {
			throw new DbException(ex);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	public void deleteAll(List<?> entities) throws DbException {
		database.beginTransaction();
		try {
			for (Object o : entities) {
				Entity e = entity(o.getClass());
				if (tableIsExist(o.getClass())) {
					database.delete(q(e.table), q(e.idColumn) + "=?", new String[] { idOf(e, o) });
				}
			}
			database.setTransactionSuccessful();
		} catch (IllegalAccessException | RuntimeException ex) {
			throw new DbException(ex);
		} finally {
			database.endTransaction();
		}
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return find(entityType, null, -1);
	}

	public <T> List<T> findAll(Class<T> entityType, WhereBuilder where) throws DbException {
		return find(entityType, where, -1);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		// Only the selector's entity type and where clause are used here, while xUtils 2 runs the
		// selector's full SQL, including its order, limit and offset.
		return (List<T>) find(selector.getEntityType(), selector.getWhere(), -1);
	}

	public <T> T findFirst(Class<T> entityType) throws DbException {
		List<T> list = find(entityType, null, 1);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public <T> T findFirst(Class<T> entityType, WhereBuilder where) throws DbException {
		List<T> list = find(entityType, where, 1);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public void execNonQuery(String sql) throws DbException {
		try {
			database.execSQL(sql);
		} catch (RuntimeException ex) {
			throw new DbException(ex);
		}
	}

	public Cursor execQuery(String sql) throws DbException {
		return query(sql);
	}

	public void dropDb() throws DbException {
		Cursor c = query("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'");
		List<String> tables = new ArrayList<String>();
		try {
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		for (String t : tables) {
			execNonQuery("DROP TABLE IF EXISTS " + q(t));
		}
	}

	private <T> List<T> find(Class<T> entityType, WhereBuilder where, int limit) throws DbException {
		Entity e = entity(entityType);
		if (!tableIsExist(entityType)) {
			return null;
		}
		String sql = "SELECT * FROM " + q(e.table) + (where == null ? "" : " WHERE " + where.getSql())
				+ (limit > 0 ? " LIMIT " + limit : "");
		Cursor c = query(sql, where == null ? new String[0] : where.getArgs());
		List<T> result = new ArrayList<T>();
		try {
			while (c.moveToNext()) {
				result.add(entityType.cast(e.read(c)));
			}
		} catch (ReflectiveOperationException ex) {
			throw new DbException(ex);
		} finally {
			c.close();
		}
		return result;
	}

	private Cursor query(String sql, String... args) throws DbException {
		try {
			return database.rawQuery(sql, args);
		} catch (RuntimeException ex) {
			throw new DbException(ex);
		}
	}

	private void createTableIfNotExist(Entity e) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(e.table)).append(" (");
		if (e.id != null) {
			sql.append(q(e.idColumn)).append(e.isNumber(e.id.getType()) ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
		} else {
			sql.append("\"_rowid\" INTEGER PRIMARY KEY AUTOINCREMENT");
		}
		for (Map.Entry<String, Field> col : e.columns.entrySet()) {
			sql.append(", ").append(q(col.getKey())).append(' ').append(sqlType(col.getValue().getType()));
		}
		execNonQuery(sql.append(')').toString());
	}

	private static String idOf(Entity e, Object entity) throws IllegalAccessException, DbException {
		if (e.id == null) {
			throw new DbException(e.table + " has no id");
		}
		return String.valueOf(e.id.get(entity));
	}

	private static String q(String name) {
		return '"' + name + '"';
	}

	private static String sqlType(Class<?> t) {
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		if (t == String.class || t == char.class || t == Character.class) {
			return "TEXT";
		}
		if (t == byte[].class) {
			return "BLOB";
		}
		return "INTEGER";
	}

	private static synchronized Entity entity(Class<?> type) {
		Entity e = ENTITIES.get(type);
		if (e == null) {
			e = new Entity(type);
			ENTITIES.put(type, e);
		}
		return e;
	}

	private static final class Entity {
		final Class<?> type;
		final String table;
		final String idColumn = "id";
		Field id;
		final LinkedHashMap<String, Field> columns = new LinkedHashMap<String, Field>();

		Entity(Class<?> type) {
			this.type = type;
			Table t = type.getAnnotation(Table.class);
			// Without a @Table name this stub names the table after the simple class name, while
			// xUtils 2 uses the full class name with dots turned into underscores.
			table = t != null && t.name().length() > 0 ? t.name() : type.getSimpleName();
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Transient.class)
							|| f.isSynthetic() || !storable(f.getType())) {
						continue;
					}
					f.setAccessible(true);
					Column col = f.getAnnotation(Column.class);
					String name = col != null && col.column().length() > 0 ? col.column() : f.getName();
					// Only a field mapped to "id" becomes the key here, while xUtils 2 also takes
					// a field annotated @Id or named "_id".
					if (idColumn.equals(name)) {
						if (id == null) {
							id = f;
						}
					} else if (!columns.containsKey(name)) {
						columns.put(name, f);
					}
				}
			}
		}

		static boolean storable(Class<?> t) {
			return t.isPrimitive() || t == String.class || t == Integer.class || t == Long.class || t == Short.class
					|| t == Byte.class || t == Boolean.class || t == Float.class || t == Double.class
					|| t == Character.class || t == Date.class || t == byte[].class;
		}

		boolean isNumber(Class<?> t) {
			return t == int.class || t == long.class || t == short.class || t == Integer.class || t == Long.class
					|| t == Short.class;
		}

		boolean isUnset(Object idValue) {
			return idValue == null || (idValue instanceof Number && ((Number) idValue).longValue() == 0);
		}

		void setId(Object entity, long rowId) throws IllegalAccessException {
			Class<?> t = id.getType();
			if (t == int.class || t == Integer.class) {
				id.set(entity, (int) rowId);
			} else if (t == long.class || t == Long.class) {
				id.set(entity, rowId);
			} else if (t == short.class || t == Short.class) {
				id.set(entity, (short) rowId);
			}
		}

		ContentValues values(Object entity, String[] only) throws IllegalAccessException {
			ContentValues v = new ContentValues();
			for (Map.Entry<String, Field> col : columns.entrySet()) {
				if (only != null && only.length > 0 && !contains(only, col.getKey())) {
					continue;
				}
				String key = q(col.getKey());
				Object o = col.getValue().get(entity);
				if (o == null) {
					v.putNull(key);
				} else if (o instanceof Boolean) {
					v.put(key, (Boolean) o ? 1 : 0);
				} else if (o instanceof Date) {
					v.put(key, ((Date) o).getTime());
				} else if (o instanceof byte[]) {
					v.put(key, (byte[]) o);
				} else if (o instanceof Float || o instanceof Double) {
					v.put(key, ((Number) o).doubleValue());
				} else if (o instanceof Number) {
					v.put(key, ((Number) o).longValue());
				} else {
					v.put(key, String.valueOf(o));
				}
			}
			return v;
		}

		private static boolean contains(String[] names, String name) {
			for (String n : names) {
				if (name.equals(n)) {
					return true;
				}
			}
			return false;
		}

		Object read(Cursor c) throws ReflectiveOperationException {
			java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			Object o = ctor.newInstance();
			if (id != null) {
				readField(c, o, idColumn, id);
			}
			for (Map.Entry<String, Field> col : columns.entrySet()) {
				readField(c, o, col.getKey(), col.getValue());
			}
			return o;
		}

		private static void readField(Cursor c, Object o, String column, Field f) throws IllegalAccessException {
			int i = c.getColumnIndex(column);
			if (i < 0 || c.isNull(i)) {
				return;
			}
			Class<?> t = f.getType();
			if (t == int.class || t == Integer.class) {
				f.set(o, c.getInt(i));
			} else if (t == long.class || t == Long.class) {
				f.set(o, c.getLong(i));
			} else if (t == short.class || t == Short.class) {
				f.set(o, c.getShort(i));
			} else if (t == byte.class || t == Byte.class) {
				f.set(o, (byte) c.getInt(i));
			} else if (t == boolean.class || t == Boolean.class) {
				f.set(o, c.getInt(i) != 0);
			} else if (t == float.class || t == Float.class) {
				f.set(o, c.getFloat(i));
			} else if (t == double.class || t == Double.class) {
				f.set(o, c.getDouble(i));
			} else if (t == char.class || t == Character.class) {
				String s = c.getString(i);
				if (s.length() > 0) {
					f.set(o, s.charAt(0));
				}
			} else if (t == Date.class) {
				f.set(o, new Date(c.getLong(i)));
			} else if (t == byte[].class) {
				f.set(o, c.getBlob(i));
			} else {
				f.set(o, c.getString(i));
			}
		}
	}
}
