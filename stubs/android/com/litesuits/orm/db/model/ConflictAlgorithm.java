/*
 * Stand-in for LiteOrm's ConflictAlgorithm (see LiteOrm.java).
 */
package com.litesuits.orm.db.model;

import android.database.sqlite.SQLiteDatabase;

public enum ConflictAlgorithm {
	/**
	 * The stub has only None and Replace; LiteOrm's enum also has Rollback, Abort, Fail and
	 * Ignore.
	 */
	None(SQLiteDatabase.CONFLICT_NONE), Replace(SQLiteDatabase.CONFLICT_REPLACE);

	public final int sqlite;

	ConflictAlgorithm(int sqlite) {
		this.sqlite = sqlite;
	}
}
