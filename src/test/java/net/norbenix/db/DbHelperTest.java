/*
 * Runs DbHelper through one full life cycle under Robolectric. Saving Patrol rows creates the
 * database file on external storage. Then come lookups by id, by column value and of all rows,
 * partial and whole updates, each delete variant, raw SQL on a second table, and finally dropping
 * the table and the database. Each step depends on the rows left by earlier ones, so the order
 * matters.
 */
package net.norbenix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    /**
     * Plain fields with an int id; the test relies on save filling id for the later lookups.
     */
    public static class Patrol {
        int id;
        String road;
        double score;
        boolean done;

        Patrol() {
        }

        Patrol(String road, double score) {
            this.road = road;
            this.score = score;
        }
    }

    @Test
    public void recordsAreStoredQueriedUpdatedAndDeletedOnExternalStorage() {
        DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
        Patrol first = new Patrol("人民路", 80);
        Patrol second = new Patrol("解放路", 90);
        Patrol third = new Patrol("解放路", 70);
        // Starts with no table; saving the first row creates it.
        assertFalse(db.tableIsExist(Patrol.class));
        assertTrue(db.save(first));
        assertTrue(db.saveAll(Arrays.asList(second, third)));
        // The path shows where DbHelper keeps its database file.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ecsspData/ecssp.db").isFile());
        assertTrue(db.ifDbFileExist());
        // A second row with an id already stored is refused.
        assertFalse(db.save(first));

        Patrol found = (Patrol) db.searchOne(Patrol.class, String.valueOf(second.id));
        assertEquals("解放路", found.road);
        assertEquals(90, found.score, 0);
        assertEquals(2, db.searchByValue(Patrol.class, "road", "解放路").size());
        List<Patrol> all = db.searchAll(Patrol.class);
        // searchAll lists the rows in reverse save order: third, second, first.
        assertEquals(Arrays.asList(third.id, second.id, first.id),
                Arrays.asList(all.get(0).id, all.get(1).id, all.get(2).id));

        // Only the named column is written; the whole object otherwise.
        first.road = "中山路";
        first.done = true;
        // Only done is written, so the in-memory road change must not reach the row.
        assertTrue(db.update(first, "done"));
        Patrol stored = (Patrol) db.searchOneByValue(Patrol.class, "id", String.valueOf(first.id));
        assertEquals("人民路", stored.road);
        assertTrue(stored.done);
        // Writing the whole object now stores the changed road.
        assertTrue(db.update(first));
        assertEquals("中山路", ((Patrol) db.searchOne(Patrol.class, String.valueOf(first.id))).road);

        // Deleting by road removes first, the only row on that road after the update.
        assertTrue(db.deleteByValue(Patrol.class, "road", "中山路"));
        assertNull(db.searchOne(Patrol.class, String.valueOf(first.id)));
        assertTrue(db.deleteByEntity(second));
        assertTrue(db.deleteByList(Arrays.asList(third)));
        // All three rows are gone, each removed by a different delete method.
        assertEquals(0, db.search(Patrol.class).size());

        assertTrue(db.execNonQuery(new SqlInfo("CREATE TABLE notice (title TEXT, level INTEGER)")));
        // Bind arguments fill the ? placeholders in order.
        assertTrue(db.execNonQuery(new SqlInfo("INSERT INTO notice VALUES (?, ?)", "停水通知", 2)));
        List<DbModel> rows = db.searchBySql(new SqlInfo("SELECT title FROM notice WHERE level > ?", 1));
        assertEquals("停水通知", rows.get(0).get("title"));

        assertTrue(db.dropByTable(Patrol.class));
        assertFalse(db.tableIsExist(Patrol.class));
        assertTrue(db.dropDb());
        // After dropDb, a query returns null rather than an empty list.
        assertNull(db.searchBySql(new SqlInfo("SELECT * FROM notice")));
    }
}
