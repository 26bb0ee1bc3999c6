/*
 * Stand-in for LiteOrm's ColumnsValue (see LiteOrm.java): the columns an update writes.
 */
package com.litesuits.orm.db.model;

public class ColumnsValue {
	public final String[] columns;
	public final Object[] values;

	public ColumnsValue(String[] columns, Object[] values) {
		this.columns = columns;
		this.values = values;
	}
}
