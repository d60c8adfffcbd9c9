/*
 * Opens orders.db at version 1 through SQLiteOpenHelper. onCreate builds both tables the first
 * time the file is created, and onUpgrade has nothing to migrate.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: favorite vouchers and the saved shipping addresses that the checkout
 * lists.
 */
public class OrderDatabase extends SQLiteOpenHelper {
    private static final String NAME = "orders.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, which would then need
     * a migration.
     */
    private static final int VERSION = 1;

    public OrderDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the logout empties favorites here: no screen of this app reads its rows.
        db.execSQL("CREATE TABLE favorites (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        // Province and city are stored both as ids and as names; postal_code is TEXT, so leading
        // zeros are kept.
        db.execSQL("CREATE TABLE shipping_address ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, "
                + "phone TEXT, "
                + "province_id INTEGER, "
                + "province TEXT, "
                + "city_id INTEGER, "
                + "city TEXT, "
                + "postal_code TEXT, "
                + "address TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
