/*
 * Stand-in for xUtils 2's Selector (com.lidroid.xutils), a library no registry serves: a SELECT of
 * an entity's table with an optional condition and order, read by DbUtils.findFirst/findAll.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private final StringBuilder orderBy = new StringBuilder();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ", ")
                .append('"').append(columnName).append('"').append(desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public SqlInfo toSqlInfo(String tableName) {
        String sql = "SELECT * FROM \"" + tableName + "\"";
        SqlInfo info = where == null ? new SqlInfo(sql) : where.appendTo(sql);
        return new SqlInfo(info.getSql() + orderBy, info.getBindArgs());
    }
}
