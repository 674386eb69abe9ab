/*
 * Stand-in for xUtils 2's DbUtils (com.lidroid.xutils), a library no registry serves: stores plain
 * entity objects in a SQLite database file through the platform's android.database.sqlite, every
 * value bound as a parameter. An entity's table is named after its class (dots as underscores) and
 * is created on its first write. Its columns are the entity's fields (superclasses' too, not static
 * or transient) of type String, int, long, double, float or boolean (or their boxes); the field
 * "id" is the primary key, which SQLite fills in, and the entity gets back, when it is a number
 * left 0 or null. Reads of a table not yet created find nothing.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private interface Op<T> {
        T run() throws Exception;
    }

    private static final Map<Class<?>, String> COLUMN_TYPES = new HashMap<>();

    static {
        for (Class<?> t : new Class<?>[]{int.class, Integer.class, long.class, Long.class,
                boolean.class, Boolean.class}) {
            COLUMN_TYPES.put(t, "INTEGER");
        }
        for (Class<?> t : new Class<?>[]{double.class, Double.class, float.class, Float.class}) {
            COLUMN_TYPES.put(t, "REAL");
        }
        COLUMN_TYPES.put(String.class, "TEXT");
    }

    private final SQLiteDatabase database;
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or creates) dbDir/dbName. A file of another version is handed to the listener, if
     * any, and then marked with the new version.
     */
    public static DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
                                 DbUpgradeListener listener) {
        File dir = new File(dbDir);
        dir.mkdirs();
        // Each call opens a new handle on the file, while xUtils keeps one DbUtils per database
        // and hands that one back on later calls.
        DbUtils db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(new File(dir, dbName), null));
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            // A changed version with no listener keeps the existing tables here; xUtils drops
            // every table in that case.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    /**
     * With transactions allowed, each call on a list runs as one transaction.
     */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /**
     * With debug on, every statement is logged.
     */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        call(() -> exec(sqlInfo.getSql(), sqlInfo.getBindArgs()));
    }

    public void execNonQuery(String sql) throws DbException {
        call(() -> exec(sql));
    }

    public void save(Object entity) throws DbException {
        // The new id is written back into the entity here too, which xUtils does in saveBindingId
        // and saveOrUpdate but not in save.
        call(() -> insert(entity, false));
    }

    public void saveAll(List<?> entities) throws DbException {
        // A null list fails here with a DbException, since the loop throws and call wraps it;
        // xUtils returns at once for a null or empty list.
        inTransaction(() -> {
            for (Object entity : entities) {
                insert(entity, false);
            }
            return null;
        });
    }

    /**
     * Inserts the entity, or replaces the row with its id when it has one.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        call(() -> insert(entity, true));
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        inTransaction(() -> {
            for (Object entity : entities) {
                insert(entity, true);
            }
            return null;
        });
    }

    /**
     * Writes the named columns (all when none is named) to the row with the entity's id.
     */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        Class<?> type = entity.getClass();
        if (!tableIsExist(type)) {
            return;
        }
        call(() -> {
            List<String> names = Arrays.asList(updateColumnNames);
            List<String> sets = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (Field field : columns(type)) {
                if (!field.getName().equals("id") && (names.isEmpty() || names.contains(field.getName()))) {
                    sets.add(quote(field.getName()) + " = ?");
                    values.add(field.get(entity));
                }
            }
            values.add(idField(type).get(entity));
            return exec("UPDATE " + quote(table(type)) + " SET " + String.join(", ", sets)
                    + " WHERE \"id\" = ?", values.toArray());
        });
    }

    public void delete(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        if (tableIsExist(type)) {
            call(() -> exec("DELETE FROM " + quote(table(type)) + " WHERE \"id\" = ?",
                    idField(type).get(entity)));
        }
    }

    public void deleteAll(List<?> entities) throws DbException {
        inTransaction(() -> {
            for (Object entity : entities) {
                delete(entity);
            }
            return null;
        });
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (tableIsExist(entityType)) {
            execNonQuery(whereBuilder.appendTo("DELETE FROM " + quote(table(entityType))));
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        execNonQuery("DROP TABLE IF EXISTS " + quote(table(entityType)));
    }

    /**
     * Drops every table of the database.
     */
    public void dropDb() throws DbException {
        call(() -> {
            List<String> tables = new ArrayList<>();
            try (Cursor cursor = query("SELECT name FROM sqlite_master WHERE type = 'table'"
                    + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'")) {
                while (cursor.moveToNext()) {
                    tables.add(cursor.getString(0));
                }
            }
            for (String table : tables) {
                exec("DROP TABLE " + quote(table));
            }
            return null;
        });
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        return call(() -> {
            try (Cursor cursor = query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table'"
                    + " AND name = ?", table(entityType))) {
                return cursor.moveToFirst() && cursor.getInt(0) > 0;
            }
        });
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = find(selector, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return find(selector, "");
    }

    /**
     * Each row of the query as column name → value text.
     */
    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
        return call(() -> {
            List<DbModel> list = new ArrayList<>();
            try (Cursor cursor = query(sqlInfo.getSql(), sqlInfo.getBindArgs())) {
                while (cursor.moveToNext()) {
                    DbModel model = new DbModel();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        model.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    list.add(model);
                }
            }
            return list;
        });
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> find(Selector selector, String limit) throws DbException {
        Class<?> type = selector.getEntityType();
        List<T> list = new ArrayList<>();
        if (!tableIsExist(type)) {
            // A table not yet created gives an empty list here, while the findAll of xUtils
            // returns null in that case.
            return list;
        }
        SqlInfo sqlInfo = selector.toSqlInfo(table(type));
        return call(() -> {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columns(type);
            try (Cursor cursor = query(sqlInfo.getSql() + limit, sqlInfo.getBindArgs())) {
                while (cursor.moveToNext()) {
                    Object entity = constructor.newInstance();
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        Object value = index < 0 ? null : read(cursor, index, field.getType());
                        if (value != null || !field.getType().isPrimitive()) {
                            field.set(entity, value);
                        }
                    }
                    list.add((T) entity);
                }
            }
            return list;
        });
    }

    private Void insert(Object entity, boolean orReplace) throws Exception {
        Class<?> type = entity.getClass();
        Field id = idField(type);
        Object idValue = id.get(entity);
        boolean autoId = id.getType() != String.class
                && (idValue == null || ((Number) idValue).longValue() == 0);
        createTableIfNotExist(type);
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Field field : columns(type)) {
            if (!(autoId && field.getName().equals("id"))) {
                names.add(quote(field.getName()));
                values.add(field.get(entity));
            }
        }
        String sql = (orReplace && !autoId ? "INSERT OR REPLACE" : "INSERT") + " INTO "
                + quote(table(type)) + " (" + String.join(", ", names) + ") VALUES ("
                + String.join(", ", Collections.nCopies(names.size(), "?")) + ")";
        log(sql);
        SQLiteStatement statement = database.compileStatement(sql);
        try {
            for (int i = 0; i < values.size(); i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, values.get(i));
            }
            long rowId = statement.executeInsert();
            if (autoId) {
                boolean isLong = id.getType() == long.class || id.getType() == Long.class;
                id.set(entity, isLong ? (Object) rowId : (Object) (int) rowId);
            }
        } finally {
            statement.close();
        }
        return null;
    }

    private void createTableIfNotExist(Class<?> type) {
        List<String> columns = new ArrayList<>();
        for (Field field : columns(type)) {
            String column = quote(field.getName()) + " " + COLUMN_TYPES.get(field.getType());
            if (field.getName().equals("id")) {
                column += field.getType() == String.class ? " PRIMARY KEY" : " PRIMARY KEY AUTOINCREMENT";
            }
            columns.add(column);
        }
        exec("CREATE TABLE IF NOT EXISTS " + quote(table(type)) + " (" + String.join(", ", columns) + ")");
    }

    private Void exec(String sql, Object... bindArgs) {
        log(sql);
        database.execSQL(sql, bindArgs);
        return null;
    }

    private Cursor query(String sql, Object... bindArgs) {
        log(sql);
        return database.rawQueryWithFactory((db, driver, editTable, query) -> {
            for (int i = 0; i < bindArgs.length; i++) {
                DatabaseUtils.bindObjectToProgram(query, i + 1, bindArgs[i]);
            }
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    private void log(String sql) {
        if (debug) {
            Log.d("DbUtils", sql);
        }
    }

    private <T> T call(Op<T> op) throws DbException {
        try {
            return op.run();
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private void inTransaction(Op<Void> op) throws DbException {
        if (allowTransaction) {
            database.beginTransaction();
        }
        try {
            call(op);
            if (allowTransaction) {
                database.setTransactionSuccessful();
            }
        } finally {
            if (allowTransaction) {
                database.endTransaction();
            }
        }
    }

    private static String table(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static List<Field> columns(Class<?> entityType) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && COLUMN_TYPES.containsKey(field.getType())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> entityType) throws DbException {
        for (Field field : columns(entityType)) {
            if (field.getName().equals("id")) {
                return field;
            }
        }
        throw new DbException(entityType.getName() + " has no id field");
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            return null;
        } else if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getInt(index) != 0;
    }
}
