// Stand-in for xUtils 2 (com.lidroid.xutils): the table name DbUtils uses for an entity class.
package com.lidroid.xutils.db.table;

public class TableUtils {

	private TableUtils() {
	}

	/** The entity's full class name with '.' replaced by '_', e.g. com_calvilix_express_bean_BillBean. */
	public static String getTableName(Class<?> entityType) {
		// Ignores @Table(name), which xUtils honours.
		return entityType.getName().replace('.', '_');
	}
}
