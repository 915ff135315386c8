// Stand-in for the shizhefei db library's Sql: one statement on an entity's table, narrowed with
// where/and/or and ordered with orderBy; every value is kept as a bind argument.
package com.shizhefei.db.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Sql {
	private final Class<?> entityClass;
	private final Object entity;
	private final StringBuilder sql;
	private final List<Object> args = new ArrayList<Object>();
	private String orderBy = "";

	Sql(Class<?> entityClass, Object entity, String sql, Object... args) {
		this.entityClass = entityClass;
		this.entity = entity;
		this.sql = new StringBuilder(sql);
		this.args.addAll(Arrays.asList(args));
	}

	public Sql where(String column, String op, Object value) {
		return condition(" WHERE ", column, op, value);
	}

	public Sql and(String column, String op, Object value) {
		return condition(" AND ", column, op, value);
	}

	public Sql or(String column, String op, Object value) {
		return condition(" OR ", column, op, value);
	}

	/** desc false sorts ascending. */
	public Sql orderBy(String column, boolean desc) {
		orderBy = " ORDER BY " + column + (desc ? " DESC" : " ASC");
		return this;
	}

	private Sql condition(String join, String column, String op, Object value) {
		sql.append(join).append(column).append(' ').append(op).append(" ?");
		args.add(value);
		return this;
	}

	public Class<?> getEntityClass() {
		return entityClass;
	}

	/** The entity of an update-or-insert by id, else null. */
	public Object getEntity() {
		return entity;
	}

	public String getSql() {
		return sql + orderBy;
	}

	public Object[] getArgs() {
		return args.toArray();
	}
}
