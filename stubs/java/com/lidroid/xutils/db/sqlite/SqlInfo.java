// Stand-in for xUtils 2 (com.lidroid.xutils): an SQL statement with its bind arguments, for DbUtils.execQuery/execNonQuery.
package com.lidroid.xutils.db.sqlite;

public class SqlInfo {

	private final String sql;
	private final Object[] bindArgs;

	/** Each "?" in sql takes the bind argument at the same position (null, numbers, Boolean as 1/0, Date as millis, else text). */
	public SqlInfo(String sql, Object... bindArgs) {
		this.sql = sql;
		this.bindArgs = bindArgs == null ? new Object[0] : bindArgs;
	}

	public String getSql() {
		return sql;
	}

	public Object[] getBindArgs() {
		return bindArgs;
	}
}
