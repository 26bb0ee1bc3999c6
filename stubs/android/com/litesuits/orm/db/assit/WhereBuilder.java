/*
 * Stand-in for LiteOrm's WhereBuilder (see LiteOrm.java): the rows a delete touches.
 */
package com.litesuits.orm.db.assit;

/**
 * Holds one equality condition; each equals call replaces the previous one.
 */
public class WhereBuilder {
	private final Class<?> tableClass;
	private String where;
	private String[] whereArgs;

	private WhereBuilder(Class<?> tableClass) {
		this.tableClass = tableClass;
	}

	public static WhereBuilder create(Class<?> tableClass) {
		return new WhereBuilder(tableClass);
	}

	public WhereBuilder equals(String column, Object value) {
		where = column + " = ?";
		whereArgs = new String[] { String.valueOf(value) };
		return this;
	}

	public Class<?> getTableClass() {
		return tableClass;
	}

	public String getWhere() {
		return where;
	}

	public String[] getWhereArgs() {
		return whereArgs;
	}
}
