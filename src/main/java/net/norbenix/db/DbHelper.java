/*
 * A singleton over DbUtils for ecssp.db, which is kept in an ecsspData folder on external storage,
 * with transactions and debug output switched on. Most methods are synchronized on the instance
 * and delegate a single DbUtils call. They turn its exception into a false or null return, so
 * callers check the result instead of catching. executeSQLFile reads a SQL asset, strips comments
 * and splits statements with SQLUtil, then runs all of them or a keyword-filtered subset.
 * forPaginate only appends a limit clause to the caller's query.
 */
package net.norbenix.db;

import android.content.Context;
import android.os.Environment;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

import net.norbenix.util.SQLUtil;

/**
 * 基于xUtils的数据库操作类
 * 数据的增删改查
 * 先查询数据，再对比便可实现更新操作
 * 
 */
public class DbHelper implements DbUtils.DbUpgradeListener {
    private static DbHelper dbHelper; // 单例
    private DbUtils dbUtils;
    private static final int BUFFER_SIZE = 8 * 1024;
    private final String dbName = "ecssp.db";
    /**
     * Built from the external storage root when the singleton is created. ifDbFileExist rebuilds
     * the same path rather than reading this field.
     */
    private String dbPath = Environment.getExternalStorageDirectory() + "/ecsspData";
    private int version = 1;

    /**
     * 获取数据库文件夹是否存在
     *
     * @return
     */
    public boolean ifDbFileExist() {
        // Only the folder is checked, not the ecssp.db file inside it. Any exception while
        // building or checking the path gives false.
        boolean result = false;
        try {
            String path = Environment.getExternalStorageDirectory() + "/ecsspData";
            File f = new File(path);
            if (!f.exists()) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * 单例的初始化函数
     *
     * @param context
     */
    private DbHelper(Context context) {
        // Opens or creates ecssp.db under dbPath at this version, and passes null for the listener
        // argument.
        dbUtils = DbUtils.create(context, dbPath, dbName, version, null);

        // 设置是否允许事务
        dbUtils.configAllowTransaction(true);


        // 设置是否开启调试模式
        dbUtils.configDebug(true);

    }

    public static DbHelper getInstance(Context context) {

        // The instance is created lazily on the first call. Only the context from that first call
        // reaches DbUtils, and later contexts are ignored.
        if (dbHelper == null) {
            dbHelper = new DbHelper(context);
        }
        return dbHelper;
    }

    /**
     * 执行非查询sql
     *
     * @param info
     * @return
     */
    public boolean execNonQuery(SqlInfo info) {
        try {
            // Unlike most methods here this one is not synchronized, so it runs without taking the
            // instance lock.
            dbUtils.execNonQuery(info);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 通过实体类来保存一条数据
     *
     * @param object 一个具体的类的实例
     */
    public synchronized boolean save(Object object) {
        try {
            dbUtils.save(object);

            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 通过实体类来保存多条数据
     *
     * @param list 一个实体类泛型的集合
     */
    public synchronized boolean saveAll(List<?> list) {
        try {
            dbUtils.saveAll(list);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 通过表名直接删除整张表
     * 感觉不太安全
     *
     * @param table 实体类的字节码
     * @return
     */
    public synchronized boolean dropByTable(Class<?> table) {
        try {
            dbUtils.dropTable(table);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除一条数据
     *
     * @param obj 实体类的一个对象
     * @return
     */
    public synchronized boolean deleteByEntity(Object obj) {
        try {
            dbUtils.delete(obj);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除一组数据
     *
     * @param list 实体类的一个集合
     * @return
     */
    public synchronized boolean deleteByList(List<?> list) {
        try {
            dbUtils.deleteAll(list);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 通过字段来删除
     *
     * @param table 实体类的字节码
     * @param key   实体类的字段
     * @param value 字段对应的值(注意到后面的数据类型求兼容)
     * @return
     */
    public synchronized boolean deleteByValue(Class<?> table, String key, String value) {
        try {
            // Deletes every row whose key column equals value, not just the first match.
            WhereBuilder wb = WhereBuilder.b(key, "=", value);
            dbUtils.delete(table, wb);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 通过实体类来更新一条数据
     *
     * @param obj 实体类的一个对象
     * @return
     */
    public synchronized boolean update(Object obj) {
        try {
            // saveOrUpdate also inserts the object when no matching row exists, so this does not
            // fail just because the row is absent.
            dbUtils.saveOrUpdate(obj);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 通过实体类来更新多列
     *
     * @param obj     实体类的一个对象
     * @param columns 实体类里面的多个字段
     * @return
     */
    public synchronized boolean update(Object obj, String... columns) {
        try {
            // Only the listed columns are written from obj.
            dbUtils.update(obj, columns);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 查询一条数据
     *
     * @param clazz
     * @param id
     * @return
     */
    public synchronized <T> Object searchOne(Class<T> clazz, String id) {
        try {
            // Matches on the column literally named id. The result is the first match, or null
            // when nothing matches or the query throws.
            Selector selector = Selector.from(clazz).where(WhereBuilder.b("id", "=", id));
            return dbUtils.findFirst(selector);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 获取某一张表的所有数据
     * 没有条件和排序
     *
     * @param clazz
     * @return
     */
    public synchronized <T> List<T> search(Class<T> clazz) {
        try {
            return dbUtils.findAll(Selector.from(clazz));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取某一张表的所有数据
     * 按id降序排序
     *
     * @param clazz
     * @return
     */
    public synchronized <T> List<T> searchAll(Class<T> clazz) {
        try {
            // Unlike search, a failure here returns null without printing a stack trace.
            // searchByValue and searchOneByValue behave the same way.
            return dbUtils.findAll(Selector.from(clazz).orderBy("id", true));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 根据字段和它的值来获取多条数据,条件为'='
     *
     * @return
     */
    public synchronized <T> List<T> searchByValue(Class<T> clazz, String key, String value) {
        try {
            return dbUtils.findAll(Selector.from(clazz).where(WhereBuilder.b(key, "=", value)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 根据字段和它的值来获取一条数据,条件为'='
     *
     * @return
     */
    public synchronized Object searchOneByValue(Class<?> clazz, String key, String value) {
        try {
            return dbUtils.findFirst(Selector.from(clazz).where(WhereBuilder.b(key, "=", value)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 直接使用sql来获取数据结果
     *
     * @param info
     * @return
     */
    public synchronized List<DbModel> searchBySql(SqlInfo info) {
        try {
            return dbUtils.findDbModelAll(info);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 执行sql文件内容 功能：分解sql，去掉注释，多个带；的sql块儿，每隔一个；执行一次
     *
     * @param context   上下文
     * @param sqlFile   sql文件
     * @param charsetNm 编码
     * @param keywordList 筛选的关键词 如果 keywordList 为 null 则 执行所有 sql 语句
     */
    public boolean executeSQLFile(Context context, String sqlFile, String charsetNm, List<String> keywordList) {
        // Reads the whole asset into memory before it is split into statements; the stream is
        // closed however the block ends.
        try (InputStream inputStream = new BufferedInputStream(context.getAssets().open(sqlFile))) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = -1;
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            // The whole file is decoded at once with charsetNm. An unknown charset name throws,
            // and the method returns false.
            String sql = new String(baos.toByteArray(), charsetNm);
            try {
                // Closing early is harmless because try-with-resources closes the stream again at
                // block exit. Errors from either close are ignored.
                inputStream.close();
            } catch (Exception e) {
            }
            try {
                baos.close();
            } catch (Exception e) {
            }
            // Comments are removed before the text is split into statements. If splitSQL returns
            // null, nothing runs and the method still returns true.
            String[] statements = SQLUtil.splitSQL(SQLUtil.removeComment(sql));
            if (statements != null) {
                // A null keywordList runs every non-blank statement in file order.
                if (keywordList == null) {
                    for (String s : statements) {
                        String statement = s.trim();
                        if (!statement.equals("")) {
                            // The first statement that throws stops the loop, and the method
                            // returns false. Statements already run are not undone here.
                            dbUtils.execNonQuery(statement);
                        }
                    }
                } else {
                    // An empty keywordList runs nothing and still returns true.
                    if (keywordList.size() > 0) {
                        for (String s : statements) {
                            String statement = s.trim();
                            for (String keyword : keywordList) {
                                // A statement runs if it contains any keyword or the fixed text
                                // view_emergency_resource. The break keeps it from running more
                                // than once when several keywords match.
                                if (statement.contains(keyword) || statement.contains("view_emergency_resource")) {
                                    dbUtils.execNonQuery(statement);
                                    break;
                                }
                            }
                        }
                    }
                }
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * @param result      拼接结果
     * @param currentPage
     * @param pageSize
     * @param sql         具体sql语句
     */
    public void forPaginate(StringBuilder result, int currentPage, int pageSize, String sql) {
        // currentPage is zero-based. For example, currentPage 2 and pageSize 20 append " limit
        // 40,20", which skips 40 rows and returns the next 20.
        result.append(sql);
        result.append(" " + "limit" + " ");
        result.append(currentPage * pageSize);
        result.append(",");
        result.append(pageSize);
    }

    /**
     * 保存或更新所有数据
     *
     * @param list
     * @return
     */
    public synchronized boolean saveOrUpdateAll(List<?> list) {
        try {
            dbUtils.saveOrUpdateAll(list);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        // This is reached only after a DbException.
        return false;

    }

    /**
     * 表是否存在
     */
    public synchronized boolean tableIsExist(Class<?> table) {
        try {
            return dbUtils.tableIsExist(table);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A DbException is reported as false, the same as a missing table, so callers cannot tell
        // the two apart.
        return false;
    }

    @Override
    public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {

    }

    /**
     * 删除数据库
     */
    public synchronized boolean dropDb() {
        try {
            dbUtils.dropDb();
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

}
