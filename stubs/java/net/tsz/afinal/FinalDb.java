/*
 * Stand-in for afinal's FinalDb (net.tsz.afinal), a library no registry serves: create opens the
 * app's SQLite database "afinal.db" through the platform; the app calls nothing else on it.
 */
package net.tsz.afinal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class FinalDb {

    private final SQLiteDatabase database;

    private FinalDb(SQLiteDatabase database) {
        this.database = database;
    }

    public static FinalDb create(Context context) {
        return new FinalDb(context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null));
    }
}
