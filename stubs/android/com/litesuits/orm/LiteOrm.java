/*
 * Stand-in for the LiteOrm library, which no registry serves: only the members that
 * SqlliteUtil calls, written from those calls. Each entity class is a table of the same name;
 * its fields are the columns and its int field "id" is the key. Rows live in a real Android
 * SQLite database.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {
	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private LiteOrm(SQLiteDatabase db) {
		this.db = db;
	}

	public static LiteOrm newSingleInstance(Context context, String dbName) {
		return new LiteOrm(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	/**
	 * This stub ignores the flag; LiteOrm's setDebugged switches the library's SQL logging on or
	 * off.
	 */
	public void setDebugged(boolean debugged) {
	}

	/** Writes the given columns of the row with the entity's id. */
	public int update(Object entity, ColumnsValue cv, ConflictAlgorithm algorithm) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < cv.columns.length; i++) {
			put(values, cv.columns[i], cv.values[i]);
		}
		return updateRow(entity, values, algorithm);
	}

	/** Writes every column of the row with the entity's id. */
	public int update(Object entity, ConflictAlgorithm algorithm) {
		return updateRow(entity, toValues(entity), algorithm);
	}

	private int updateRow(Object entity, ContentValues values, ConflictAlgorithm algorithm) {
		Class<?> type = table(entity.getClass());
		return db.updateWithOnConflict(type.getSimpleName(), values, "id = ?",
				new String[] { String.valueOf(get(entity, "id")) }, algorithm.sqlite);
	}

	public <T> ArrayList<T> query(QueryBuilder<T> builder) {
		Class<T> type = builder.getQueryClass();
		table(type);
		Cursor cursor = db.query(type.getSimpleName(), null, builder.getWhere(), builder.getWhereArgs(), null, null,
				builder.getOrderBy());
		ArrayList<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(type, cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public <T> T queryById(long id, Class<T> type) {
		ArrayList<T> list = query(new QueryBuilder<T>(type).whereEquals("id", id));
		return list.isEmpty() ? null : list.get(0);
	}

	/** Inserts each entity, replacing the row that has its id. */
	public <T> int save(Collection<T> entities) {
		int count = 0;
		for (T entity : entities) {
			if (save(entity) != -1) count++;
		}
		return count;
	}

	public long save(Object entity) {
		Class<?> type = table(entity.getClass());
		return db.insertWithOnConflict(type.getSimpleName(), null, toValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public <T> int deleteAll(Class<T> type) {
		return db.delete(table(type).getSimpleName(), null, null);
	}

	public int delete(WhereBuilder where) {
		return db.delete(table(where.getTableClass()).getSimpleName(), where.getWhere(), where.getWhereArgs());
	}

	public <T> int delete(Collection<T> entities) {
		int count = 0;
		for (T entity : entities) {
			count += delete(WhereBuilder.create(entity.getClass()).equals("id", get(entity, "id")));
		}
		return count;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
			field.setAccessible(true);
			fields.add(field);
		}
		return fields;
	}

	private Class<?> table(Class<?> type) {
		if (tables.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getSimpleName()).append(" (");
			boolean first = true;
			for (Field field : columns(type)) {
				if (!first) sql.append(", ");
				first = false;
				sql.append(field.getName()).append(' ').append(sqlType(field.getType()));
				if ("id".equals(field.getName())) sql.append(" PRIMARY KEY");
			}
			db.execSQL(sql.append(')').toString());
		}
		return type;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) return "TEXT";
		if (type == float.class || type == double.class) return "REAL";
		return "INTEGER";
	}

	private static ContentValues toValues(Object entity) {
		ContentValues values = new ContentValues();
		for (Field field : columns(entity.getClass())) {
			try {
				put(values, field.getName(), field.get(entity));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return values;
	}

	private static void put(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Boolean) {
			values.put(column, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Number && !(value instanceof Float || value instanceof Double)) {
			values.put(column, ((Number) value).longValue());
		} else if (value instanceof Number) {
			values.put(column, ((Number) value).doubleValue());
		} else {
			values.put(column, value.toString());
		}
	}

	private static Object get(Object entity, String name) {
		for (Field field : columns(entity.getClass())) {
			if (field.getName().equals(name)) {
				try {
					return field.get(entity);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}

	private static <T> T fromCursor(Class<T> type, Cursor cursor) {
		try {
			java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			T entity = constructor.newInstance();
			for (Field field : columns(type)) {
				int index = cursor.getColumnIndex(field.getName());
				if (index < 0 || cursor.isNull(index)) continue;
				Class<?> t = field.getType();
				if (t == String.class) field.set(entity, cursor.getString(index));
				else if (t == int.class || t == Integer.class) field.set(entity, cursor.getInt(index));
				else if (t == long.class || t == Long.class) field.set(entity, cursor.getLong(index));
				else if (t == boolean.class || t == Boolean.class) field.set(entity, cursor.getInt(index) != 0);
				else if (t == float.class || t == Float.class) field.set(entity, cursor.getFloat(index));
				else if (t == double.class || t == Double.class) field.set(entity, cursor.getDouble(index));
			}
			return entity;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
