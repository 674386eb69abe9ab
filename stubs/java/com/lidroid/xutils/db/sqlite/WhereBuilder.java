/*
 * Stand-in for xUtils 2's WhereBuilder (com.lidroid.xutils), a library no registry serves: one
 * condition "column op ?" whose value is bound as a parameter.
 */
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {

    private final String condition;
    private final Object value;

    private WhereBuilder(String condition, Object value) {
        this.condition = condition;
        this.value = value;
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder("\"" + columnName + "\" " + op + " ?", value);
    }

    /**
     * The statement followed by this condition as its WHERE clause.
     */
    public SqlInfo appendTo(String sql) {
        return new SqlInfo(sql + " WHERE " + condition, value);
    }
}
