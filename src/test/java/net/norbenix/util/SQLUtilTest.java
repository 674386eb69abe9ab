/*
 * Checks that removeComment drops block and line comments and that splitSQL cuts statements only
 * at semicolons outside quotes. Semicolons, dashes and doubled quotes inside a string literal stay
 * in their statement.
 */
package net.norbenix.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SQLUtilTest {

    @Test
    public void commentsGoAndStatementsSplitOnSemicolonsOutsideQuotes() {
        String script = "/* 初始化 */ CREATE TABLE t (a TEXT); -- 表\n"
                + "INSERT INTO t VALUES ('x;y -- z');\nINSERT INTO t VALUES ('it''s')";
        String[] parts = SQLUtil.splitSQL(SQLUtil.removeComment(script));
        assertArrayEquals(new String[]{"CREATE TABLE t (a TEXT)", "INSERT INTO t VALUES ('x;y -- z')",
                "INSERT INTO t VALUES ('it''s')"}, trim(parts));
    }

    /**
     * Trims the array in place, because the split parts keep the spaces and newlines around each
     * statement.
     */
    private static String[] trim(String[] parts) {
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }
}
