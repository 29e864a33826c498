// Stand-in for xUtils 2 (com.lidroid.xutils): a WHERE clause whose values are bound as SQL parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

	private final StringBuilder clause = new StringBuilder();
	private final List<Object> bindArgs = new ArrayList<Object>();

	private WhereBuilder() {
	}

	/** columnName op ?; a null value with "=" gives IS NULL, with "!=" or "<>" IS NOT NULL. */
	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder builder = new WhereBuilder();
		builder.append(columnName, op, value);
		return builder;
	}

	WhereBuilder and(String columnName, String op, Object value) {
		clause.append(" AND ");
		append(columnName, op, value);
		return this;
	}

	WhereBuilder and(WhereBuilder where) {
		clause.append(" AND (").append(where.clause).append(")");
		bindArgs.addAll(where.bindArgs);
		return this;
	}

	private void append(String columnName, String op, Object value) {
		String operator = op.trim();
		if (value == null && "=".equals(operator)) {
			clause.append(columnName).append(" IS NULL");
		} else if (value == null && ("!=".equals(operator) || "<>".equals(operator))) {
			clause.append(columnName).append(" IS NOT NULL");
		} else {
			// Values go in as ? bind arguments; xUtils writes them into the SQL text as quoted
			// literals and expands IN and BETWEEN lists.
			clause.append(columnName).append(' ').append(operator).append(" ?");
			bindArgs.add(value);
		}
	}

	/** The clause with "?" placeholders, without the WHERE keyword. */
	@Override
	public String toString() {
		return clause.toString();
	}

	public Object[] getBindArgs() {
		return bindArgs.toArray();
	}
}
