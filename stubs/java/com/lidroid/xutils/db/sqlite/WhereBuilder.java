// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.WhereBuilder: a WHERE condition whose values DbUtils binds as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder w = new WhereBuilder();
		w.append(columnName, op, value);
		return w;
	}

	void append(String columnName, String op, Object value) {
		sql.append('"').append(columnName).append('"');
		if (value == null) {
			sql.append("=".equals(op.trim()) ? " IS NULL" : " IS NOT NULL");
			return;
		}
		sql.append(' ').append(op).append(" ?");
		args.add(toArg(value));
	}

	static String toArg(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		return String.valueOf(value);
	}

	public String getSql() {
		return sql.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[0]);
	}
}
