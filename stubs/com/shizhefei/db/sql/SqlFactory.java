// Stand-in for the shizhefei db library's SqlFactory: starts the find, delete, update and
// update-or-insert-by-id statements that DBExecutor runs.
package com.shizhefei.db.sql;

import com.shizhefei.db.DBExecutor;

public class SqlFactory {

	public static Sql find(Class<?> clazz) {
		return new Sql(clazz, null, "SELECT * FROM " + DBExecutor.tableName(clazz));
	}

	public static Sql delete(Class<?> clazz) {
		return new Sql(clazz, null, "DELETE FROM " + DBExecutor.tableName(clazz));
	}

	public static Sql update(Class<?> clazz, String[] columns, Object[] values) {
		StringBuilder set = new StringBuilder();
		for (String column : columns) {
			set.append(set.length() == 0 ? "" : ", ").append(column).append(" = ?");
		}
		return new Sql(clazz, null, "UPDATE " + DBExecutor.tableName(clazz) + " SET " + set, values);
	}

	public static Sql updateOrInsertById(Object entity) {
		return new Sql(entity.getClass(), entity, "");
	}
}
