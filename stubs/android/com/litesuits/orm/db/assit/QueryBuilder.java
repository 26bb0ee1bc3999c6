/*
 * Stand-in for LiteOrm's QueryBuilder (see LiteOrm.java): the where clause and order of a query.
 */
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a where text with its arguments as strings, plus an order text; where() drops earlier
 * conditions, and each getter gives null while its part is empty.
 */
public class QueryBuilder<T> {
	private final Class<T> queryClass;
	private final StringBuilder where = new StringBuilder();
	private final List<String> whereArgs = new ArrayList<String>();
	private final StringBuilder orderBy = new StringBuilder();

	public QueryBuilder(Class<T> queryClass) {
		this.queryClass = queryClass;
	}

	public QueryBuilder<T> whereEquals(String column, Object value) {
		where.append(column).append(" = ?");
		whereArgs.add(String.valueOf(value));
		return this;
	}

	public QueryBuilder<T> whereAppendAnd() {
		where.append(" AND ");
		return this;
	}

	public QueryBuilder<T> where(String sql, Object... args) {
		where.setLength(0);
		whereArgs.clear();
		where.append(sql);
		for (Object arg : args) {
			whereArgs.add(String.valueOf(arg));
		}
		return this;
	}

	public QueryBuilder<T> appendOrderAscBy(String column) {
		return appendOrder(column + " ASC");
	}

	public QueryBuilder<T> appendOrderDescBy(String column) {
		return appendOrder(column + " DESC");
	}

	private QueryBuilder<T> appendOrder(String order) {
		if (orderBy.length() > 0) orderBy.append(", ");
		orderBy.append(order);
		return this;
	}

	public Class<T> getQueryClass() {
		return queryClass;
	}

	public String getWhere() {
		return where.length() == 0 ? null : where.toString();
	}

	public String[] getWhereArgs() {
		return whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]);
	}

	public String getOrderBy() {
		return orderBy.length() == 0 ? null : orderBy.toString();
	}
}
