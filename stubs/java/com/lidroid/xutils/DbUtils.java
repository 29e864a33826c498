// Stand-in for xUtils 2 (com.lidroid.xutils): DbUtils, an entity store on android.database.sqlite.
// A table is named by TableUtils.getTableName; its columns are the entity's non-static,
// non-transient fields of supported types, named as the fields. The key is the @Id field, else a
// field named "id" or "_id"; an int/long key auto-increments.
package com.lidroid.xutils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

public class DbUtils {

	/** One DbUtils per database file. */
	private static final HashMap<String, DbUtils> instances = new HashMap<String, DbUtils>();
	private static final HashMap<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** The database of that name in the app's database folder. */
	public static DbUtils create(Context context, String dbName) {
		return open(context.getDatabasePath(dbName));
	}

	/** The database file dbName in the folder dbDir. */
	public static DbUtils create(Context context, String dbDir, String dbName) {
		return open(new File(dbDir, dbName));
	}

	private static synchronized DbUtils open(File file) {
		String path = file.getAbsolutePath();
		DbUtils db = instances.get(path);
		if (db == null || !db.database.isOpen()) {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
			instances.put(path, db);
		}
		return db;
	}

	// ---------------------------------------------------------------- tables

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		Table table = table(entityType);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name).append(" (");
		for (int i = 0; i < table.columns.size(); i++) {
			Column column = table.columns.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append('"').append(column.name).append("\" ").append(column.sqlType);
			if (column == table.id) {
				sql.append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(')');
		execute(sql.toString(), null);
	}

	private boolean tableIsExist(Class<?> entityType) throws DbException {
		Cursor cursor = query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new Object[] { TableUtils.getTableName(entityType) });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	// ---------------------------------------------------------------- saving

	/** Inserts the entity (creating its table if needed); an auto-increment key is written back. */
	public void save(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		// Unlike xUtils, whose save leaves the entity's key untouched so that only saveBindingId
		// writes it, insert here writes a new auto-increment key back to the entity on every save,
		// saveAll and saveOrUpdate.
		insert(entity, false);
	}

	public void saveAll(List<?> entities) throws DbException {
		insertAll(entities, false);
	}

	/** Inserts the entity and writes its new auto-increment key back to it. */
	public boolean saveBindingId(Object entity) throws DbException {
		save(entity);
		// Always true here, because a failed insert throws a DbException instead; xUtils's
		// saveBindingId answers false when it gets no new key.
		return true;
	}

	public void saveBindingIdAll(List<?> entities) throws DbException {
		saveAll(entities);
	}

	/** INSERT OR REPLACE when the entity's key is set, else an insert that binds the new key. */
	public void saveOrUpdate(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		Table table = table(entity.getClass());
		insert(entity, table.id != null && table.isKeySet(entity));
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		insertAll(entities, true);
	}

	/** Inserts all in one transaction; with orUpdate, a row whose key is set replaces its namesake. */
	private void insertAll(List<?> entities, boolean orUpdate) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		createTableIfNotExist(entities.get(0).getClass());
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				Table table = table(entity.getClass());
				insert(entity, orUpdate && table.id != null && table.isKeySet(entity));
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	private void insert(Object entity, boolean replace) throws DbException {
		Table table = table(entity.getClass());
		boolean bindKey = table.id != null && table.isKeySet(entity);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (Column column : table.columns) {
			if (column == table.id && table.autoIncrement && !bindKey) {
				continue;
			}
			if (values.size() > 0) {
				names.append(',');
				marks.append(',');
			}
			names.append('"').append(column.name).append('"');
			marks.append('?');
			values.add(column.get(entity));
		}
		String sql = (replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ") + table.name
				+ (values.isEmpty() ? " DEFAULT VALUES" : " (" + names + ") VALUES (" + marks + ")");
		long rowId;
		try {
			SQLiteStatement statement = database.compileStatement(sql);
			try {
				bind(statement, values.toArray());
				rowId = statement.executeInsert();
			} finally {
				statement.close();
			}
		} catch (SQLException | IllegalArgumentException e) {
			throw new DbException(e);
		}
		if (rowId == -1) {
			throw new DbException("insert into " + table.name + " failed");
		}
		if (table.autoIncrement && !bindKey) {
			table.id.setKey(entity, rowId);
		}
	}

	/** Writes the given columns (all but the key when none are given) to the row with the entity's key. */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		// There is no check that the table exists here. With no table, the UPDATE fails and throws
		// a DbException, where xUtils's update returns quietly.
		Table table = table(entity.getClass());
		Object key = table.keyOf(entity);
		HashSet<String> wanted = new HashSet<String>();
		if (updateColumnNames != null) {
			for (String name : updateColumnNames) {
				wanted.add(name.toLowerCase());
			}
		}
		StringBuilder sql = new StringBuilder("UPDATE ").append(table.name).append(" SET ");
		List<Object> values = new ArrayList<Object>();
		for (Column column : table.columns) {
			if (column == table.id || (!wanted.isEmpty() && !wanted.contains(column.name.toLowerCase()))) {
				continue;
			}
			if (values.size() > 0) {
				sql.append(',');
			}
			sql.append('"').append(column.name).append("\" = ?");
			values.add(column.get(entity));
		}
		if (values.isEmpty()) {
			return;
		}
		sql.append(" WHERE \"").append(table.id.name).append("\" = ?");
		values.add(key);
		execute(sql.toString(), values.toArray());
	}

	// ---------------------------------------------------------------- deleting

	/** Deletes the row with the entity's key; nothing when the table does not exist yet. */
	public void delete(Object entity) throws DbException {
		Table table = table(entity.getClass());
		if (!tableIsExist(entity.getClass())) {
			return;
		}
		Object key = table.keyOf(entity);
		execute("DELETE FROM " + table.name + " WHERE \"" + table.id.name + "\" = ?", new Object[] { key });
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		if (!tableIsExist(entityType)) {
			return;
		}
		String sql = "DELETE FROM " + TableUtils.getTableName(entityType);
		if (whereBuilder == null) {
			execute(sql, null);
		} else {
			execute(sql + " WHERE " + whereBuilder.toString(), whereBuilder.getBindArgs());
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	public void deleteAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				delete(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	// ---------------------------------------------------------------- finding

	/** All rows as entities, in an ArrayList; null when the table does not exist yet. */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** The selected rows as entities, in an ArrayList; null when the table does not exist yet. */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> entityType = (Class<T>) selector.getEntityType();
		if (!tableIsExist(entityType)) {
			return null;
		}
		SqlInfo sqlInfo = selector.toSqlInfo();
		Cursor cursor = query(sqlInfo.getSql(), sqlInfo.getBindArgs());
		try {
			Table table = table(entityType);
			List<T> result = new ArrayList<T>();
			while (cursor.moveToNext()) {
				result.add((T) table.read(cursor));
			}
			return result;
		} finally {
			cursor.close();
		}
	}

	/** The first selected row as an entity; null when there is none or the table does not exist yet. */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		Class<?> entityType = selector.getEntityType();
		if (!tableIsExist(entityType)) {
			return null;
		}
		SqlInfo sqlInfo = selector.toSqlInfo();
		Cursor cursor = query(sqlInfo.getSql() + " LIMIT 1", sqlInfo.getBindArgs());
		try {
			return cursor.moveToFirst() ? (T) table(entityType).read(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	public <T> T findFirst(Class<T> entityType, WhereBuilder whereBuilder) throws DbException {
		return findFirst(Selector.from(entityType).and(whereBuilder));
	}

	/** The number of rows; 0 when the table does not exist yet. */
	public long count(Class<?> entityType) throws DbException {
		return count(Selector.from(entityType));
	}

	public long count(Selector selector) throws DbException {
		if (!tableIsExist(selector.getEntityType())) {
			return 0;
		}
		SqlInfo sqlInfo = selector.toSqlInfo();
		Cursor cursor = query("SELECT COUNT(*) FROM (" + sqlInfo.getSql() + ")", sqlInfo.getBindArgs());
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** The selected columns of each row; null when the table does not exist yet. */
	public List<DbModel> findDbModelAll(DbModelSelector selector) throws DbException {
		if (!tableIsExist(selector.getEntityType())) {
			return null;
		}
		SqlInfo sqlInfo = selector.toSqlInfo();
		Cursor cursor = query(sqlInfo.getSql(), sqlInfo.getBindArgs());
		try {
			List<DbModel> result = new ArrayList<DbModel>();
			while (cursor.moveToNext()) {
				result.add(new DbModel(cursor));
			}
			return result;
		} finally {
			cursor.close();
		}
	}

	// ---------------------------------------------------------------- raw SQL

	public Cursor execQuery(String sql) throws DbException {
		return query(sql, null);
	}

	public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
		return query(sqlInfo.getSql(), sqlInfo.getBindArgs());
	}

	public void execNonQuery(SqlInfo sqlInfo) throws DbException {
		execute(sqlInfo.getSql(), sqlInfo.getBindArgs());
	}

	private Cursor query(String sql, final Object[] bindArgs) throws DbException {
		try {
			return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
				@Override
				public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable,
						SQLiteQuery query) {
					bind(query, bindArgs);
					return new SQLiteCursor(masterQuery, editTable, query);
				}
			}, sql, null, null);
		} catch (SQLException | IllegalArgumentException e) {
			throw new DbException(e);
		}
	}

	private void execute(String sql, Object[] bindArgs) throws DbException {
		try {
			SQLiteStatement statement = database.compileStatement(sql);
			try {
				bind(statement, bindArgs);
				statement.execute();
			} finally {
				statement.close();
			}
		} catch (SQLException | IllegalArgumentException e) {
			throw new DbException(e);
		}
	}

	/** Binds each value by its type: Boolean as 1/0, Date as milliseconds, other objects as text.
	 * More values than "?" marks is an IllegalArgumentException, reported as a DbException. */
	private static void bind(SQLiteProgram program, Object[] bindArgs) {
		if (bindArgs == null) {
			return;
		}
		for (int i = 0; i < bindArgs.length; i++) {
			Object value = bindArgs[i];
			int index = i + 1;
			if (value == null) {
				program.bindNull(index);
			} else if (value instanceof Boolean) {
				program.bindLong(index, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Double || value instanceof Float) {
				program.bindDouble(index, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				program.bindLong(index, ((Number) value).longValue());
			} else if (value instanceof Date) {
				program.bindLong(index, ((Date) value).getTime());
			} else if (value instanceof byte[]) {
				program.bindBlob(index, (byte[]) value);
			} else {
				program.bindString(index, value.toString());
			}
		}
	}

	// ---------------------------------------------------------------- entity mapping

	private static synchronized Table table(Class<?> entityType) {
		Table table = tables.get(entityType);
		if (table == null) {
			table = new Table(entityType);
			tables.put(entityType, table);
		}
		return table;
	}

	private static final class Table {
		final Class<?> type;
		final String name;
		final List<Column> columns = new ArrayList<Column>();
		final Column id;
		final boolean autoIncrement;

		Table(Class<?> type) {
			this.type = type;
			this.name = TableUtils.getTableName(type);
			// Superclass fields first; SQLite column names ignore case, so the first of a name wins.
			List<Class<?>> hierarchy = new ArrayList<Class<?>>();
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				hierarchy.add(0, c);
			}
			HashSet<String> names = new HashSet<String>();
			Column annotated = null;
			Column named = null;
			for (Class<?> c : hierarchy) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					String sqlType = sqlType(field.getType());
					// Only the Java transient modifier drops a field here, so a field carrying
					// xUtils's @Transient annotation is still stored. @Foreign and @Finder fields
					// get no handling: their types have no sqlType, so they are skipped.
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
							|| sqlType == null || !names.add(field.getName().toLowerCase())) {
						continue;
					}
					field.setAccessible(true);
					Column column = new Column(field, sqlType);
					columns.add(column);
					if (annotated == null && field.isAnnotationPresent(Id.class)) {
						annotated = column;
					}
					if (named == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
						named = column;
					}
				}
			}
			id = annotated != null ? annotated : named;
			Class<?> keyType = id == null ? null : id.field.getType();
			autoIncrement = keyType == int.class || keyType == Integer.class
					|| keyType == long.class || keyType == Long.class;
		}

		/** A key is set when it is non-null and, for an auto-increment key, not 0. */
		boolean isKeySet(Object entity) throws DbException {
			Object key = id.get(entity);
			return key != null && !(autoIncrement && ((Number) key).longValue() == 0);
		}

		Object keyOf(Object entity) throws DbException {
			if (id == null) {
				throw new DbException(name + " has no id column");
			}
			Object key = id.get(entity);
			if (key == null) {
				throw new DbException("the id of this " + type.getSimpleName() + " is null");
			}
			return key;
		}

		Object read(Cursor cursor) throws DbException {
			Object entity;
			try {
				Constructor<?> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				entity = constructor.newInstance();
			} catch (Exception e) {
				throw new DbException(e);
			}
			for (Column column : columns) {
				int index = cursor.getColumnIndex(column.name);
				if (index >= 0) {
					column.set(entity, cursor, index);
				}
			}
			return entity;
		}
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class || type == char.class || type == Character.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class
				|| type == Date.class || type == java.sql.Date.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static final class Column {
		final Field field;
		final String name;
		final String sqlType;

		Column(Field field, String sqlType) {
			this.field = field;
			// The column always takes the field's name. The column name given by an xUtils @Column
			// annotation is never read here.
			this.name = field.getName();
			this.sqlType = sqlType;
		}

		/** The field's value as it is bound: Boolean as 1/0, Date as milliseconds, char as text. */
		Object get(Object entity) throws DbException {
			Object value;
			try {
				value = field.get(entity);
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
			if (value instanceof Boolean) {
				return ((Boolean) value) ? 1L : 0L;
			}
			if (value instanceof Date) {
				return ((Date) value).getTime();
			}
			if (value instanceof Character) {
				return value.toString();
			}
			return value;
		}

		void setKey(Object entity, long rowId) throws DbException {
			Class<?> type = field.getType();
			try {
				if (type == int.class || type == Integer.class) {
					field.set(entity, Integer.valueOf((int) rowId));
				} else {
					field.set(entity, Long.valueOf(rowId));
				}
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}

		void set(Object entity, Cursor cursor, int index) throws DbException {
			Class<?> type = field.getType();
			Object value;
			if (cursor.isNull(index)) {
				if (type.isPrimitive()) {
					return;
				}
				value = null;
			} else if (type == String.class) {
				value = cursor.getString(index);
			} else if (type == int.class || type == Integer.class) {
				value = cursor.getInt(index);
			} else if (type == long.class || type == Long.class) {
				value = cursor.getLong(index);
			} else if (type == short.class || type == Short.class) {
				value = cursor.getShort(index);
			} else if (type == byte.class || type == Byte.class) {
				value = (byte) cursor.getInt(index);
			} else if (type == boolean.class || type == Boolean.class) {
				value = cursor.getInt(index) != 0;
			} else if (type == double.class || type == Double.class) {
				value = cursor.getDouble(index);
			} else if (type == float.class || type == Float.class) {
				value = cursor.getFloat(index);
			} else if (type == char.class || type == Character.class) {
				String text = cursor.getString(index);
				if (text.length() == 0) {
					return;
				}
				value = text.charAt(0);
			} else if (type == java.sql.Date.class) {
				value = new java.sql.Date(cursor.getLong(index));
			} else {
				value = new Date(cursor.getLong(index));
			}
			try {
				field.set(entity, value);
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}
	}
}
