// Stand-in for xUtils 2 (com.lidroid.xutils): a SELECT over one entity table, for DbUtils.findAll/findFirst/count.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableUtils;

public class Selector {

	private final Class<?> entityType;
	private WhereBuilder whereBuilder;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		// With no WHERE yet this starts one; xUtils' Selector calls and on its null builder and
		// throws a NullPointerException.
		if (whereBuilder == null) {
			return where(columnName, op, value);
		}
		whereBuilder.and(columnName, op, value);
		return this;
	}

	public Selector and(WhereBuilder where) {
		if (whereBuilder == null) {
			whereBuilder = where;
		} else {
			whereBuilder.and(where);
		}
		return this;
	}

	/** Selects the given columns or expressions as DbModel rows (DbUtils.findDbModelAll). */
	public DbModelSelector select(String... columnExpressions) {
		return new DbModelSelector(this, columnExpressions);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	SqlInfo toSqlInfo(String columns) {
		StringBuilder sql = new StringBuilder("SELECT ").append(columns)
				.append(" FROM ").append(TableUtils.getTableName(entityType));
		if (whereBuilder == null) {
			return new SqlInfo(sql.toString());
		}
		sql.append(" WHERE ").append(whereBuilder.toString());
		return new SqlInfo(sql.toString(), whereBuilder.getBindArgs());
	}

	/** SELECT * FROM the table, with the WHERE clause if any. */
	public SqlInfo toSqlInfo() {
		return toSqlInfo("*");
	}
}
