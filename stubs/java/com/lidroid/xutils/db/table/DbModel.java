/*
 * Stand-in for xUtils 2's DbModel (com.lidroid.xutils), a library no registry serves: one row of
 * DbUtils.findDbModelAll, each column's name mapped to its value as text.
 */
package com.lidroid.xutils.db.table;

import java.util.HashMap;

public class DbModel extends HashMap<String, String> {
}
