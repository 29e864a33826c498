// Stand-in for xUtils 2 (com.lidroid.xutils): Selector.select(...), read by DbUtils.findDbModelAll as DbModel rows.
package com.lidroid.xutils.db.sqlite;

public class DbModelSelector {

	private final Selector selector;
	private final String[] columnExpressions;

	DbModelSelector(Selector selector, String[] columnExpressions) {
		this.selector = selector;
		this.columnExpressions = columnExpressions;
	}

	public Class<?> getEntityType() {
		return selector.getEntityType();
	}

	/** SELECT the column expressions FROM the table, with the selector's WHERE clause if any. */
	public SqlInfo toSqlInfo() {
		StringBuilder columns = new StringBuilder();
		for (String column : columnExpressions) {
			if (columns.length() > 0) {
				columns.append(',');
			}
			columns.append(column);
		}
		return selector.toSqlInfo(columns.length() == 0 ? "*" : columns.toString());
	}
}
