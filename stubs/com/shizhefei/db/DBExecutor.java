// Stand-in for the shizhefei db library's DBExecutor: a small ORM over one SQLite database. Each
// entity class gets a table (named by @Table) with a column per field, created on first use; rows
// are inserted, updated, deleted and read back into new objects by reflection.
package com.shizhefei.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.shizhefei.db.annotations.Id;
import com.shizhefei.db.annotations.Table;
import com.shizhefei.db.sql.Sql;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DBExecutor {
	private static final String TAG = "DBExecutor";
	private static DBExecutor instance;

	private final Context context;
	private final SQLiteDatabase db;
	private final Set<Class<?>> created = new HashSet<Class<?>>();

	private DBExecutor(Context context) {
		this.context = context;
		db = context.openOrCreateDatabase("shizhefei.db", Context.MODE_PRIVATE, null);
	}

	public static synchronized DBExecutor getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new DBExecutor(app);
		}
		return instance;
	}

	public static String tableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getSimpleName();
	}

	/** Runs a delete, update or update-or-insert; true when a row changed. */
	public synchronized boolean execute(Sql sql) {
		if (sql.getEntity() != null) {
			return updateOrInsertById(sql.getEntity());
		}
		return run(sql.getEntityClass(), sql.getSql(), sql.getArgs(), false) > 0;
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> executeQuery(Sql sql) {
		Class<?> clazz = sql.getEntityClass();
		createTable(clazz);
		Object[] args = sql.getArgs();
		String[] selectionArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			selectionArgs[i] = String.valueOf(args[i]);
		}
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql.getSql(), selectionArgs);
		try {
			List<Field> fields = fields(clazz);
			Constructor<?> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				Object entity = constructor.newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0) {
						read(cursor, index, field, entity);
					}
				}
				list.add((T) entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	public <T> T executeQueryGetFirstEntry(Sql sql) {
		List<T> list = executeQuery(sql);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Inserts every field but an auto-increment id, which then gets the new row id. */
	public synchronized boolean insert(Object entity) {
		Class<?> clazz = entity.getClass();
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		Field autoId = null;
		for (Field field : fields(clazz)) {
			Id id = field.getAnnotation(Id.class);
			if (id != null && id.autoIncrement()) {
				autoId = field;
				continue;
			}
			columns.append(columns.length() == 0 ? "" : ", ").append(field.getName());
			marks.append(marks.length() == 0 ? "?" : ", ?");
			args.add(get(field, entity));
		}
		long row = run(clazz, "INSERT INTO " + tableName(clazz) + " (" + columns + ") VALUES (" + marks + ")",
				args.toArray(), true);
		if (row == -1) {
			return false;
		}
		if (autoId != null) {
			try {
				if (autoId.getType() == long.class) {
					autoId.setLong(entity, row);
				} else {
					autoId.setInt(entity, (int) row);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return true;
	}

	/** Updates the row with the entity's @Id value, or inserts the entity when there is none. */
	public synchronized boolean updateOrInsertById(Object entity) {
		Class<?> clazz = entity.getClass();
		StringBuilder set = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		Field idField = null;
		for (Field field : fields(clazz)) {
			if (field.isAnnotationPresent(Id.class)) {
				idField = field;
				continue;
			}
			set.append(set.length() == 0 ? "" : ", ").append(field.getName()).append(" = ?");
			args.add(get(field, entity));
		}
		if (idField == null) {
			throw new IllegalArgumentException(clazz.getName() + " has no @Id field");
		}
		args.add(get(idField, entity));
		String update = "UPDATE " + tableName(clazz) + " SET " + set + " WHERE " + idField.getName() + " = ?";
		return run(clazz, update, args.toArray(), false) > 0 || insert(entity);
	}

	/** Returns the new row id of an insert or the changed row count, -1 on an SQL error. */
	private long run(Class<?> clazz, String sql, Object[] args, boolean insert) {
		createTable(clazz);
		SQLiteStatement statement = null;
		try {
			statement = db.compileStatement(sql);
			for (int i = 0; i < args.length; i++) {
				DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
			}
			return insert ? statement.executeInsert() : statement.executeUpdateDelete();
		} catch (SQLException e) {
			Log.e(TAG, sql, e);
			return -1;
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}

	private void createTable(Class<?> clazz) {
		if (!created.add(clazz)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(clazz) + " (");
		for (Field field : fields(clazz)) {
			Class<?> type = field.getType();
			sql.append(field.getName()).append(type == String.class ? " TEXT"
					: type == float.class || type == double.class || type == Float.class || type == Double.class ? " REAL"
							: " INTEGER");
			Id id = field.getAnnotation(Id.class);
			if (id != null) {
				sql.append(id.autoIncrement() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
			sql.append(", ");
		}
		sql.setLength(sql.length() - 2);
		db.execSQL(sql.append(')').toString());
	}

	/** The instance fields stored as columns: primitives, their wrappers and Strings. */
	private static List<Field> fields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			Class<?> type = field.getType();
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
					|| !(type.isPrimitive() || type == String.class || type == Boolean.class
							|| Number.class.isAssignableFrom(type))) {
				continue;
			}
			field.setAccessible(true);
			fields.add(field);
		}
		return fields;
	}

	private static Object get(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void read(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (cursor.isNull(index)) {
			if (!type.isPrimitive()) {
				field.set(entity, null);
			}
		} else if (type == String.class) {
			field.set(entity, cursor.getString(index));
		} else if (type == int.class || type == Integer.class) {
			field.set(entity, cursor.getInt(index));
		} else if (type == long.class || type == Long.class) {
			field.set(entity, cursor.getLong(index));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(entity, cursor.getInt(index) != 0);
		} else if (type == float.class || type == Float.class) {
			field.set(entity, cursor.getFloat(index));
		} else if (type == double.class || type == Double.class) {
			field.set(entity, cursor.getDouble(index));
		} else if (type == short.class || type == Short.class) {
			field.set(entity, cursor.getShort(index));
		}
	}
}
