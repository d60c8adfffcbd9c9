/*
 * Signs in, fills preferences, regions and the order database, then checks that the logout
 * dialog's No button changes nothing while its confirm button wipes the session, personal data and
 * saved rows and restarts at login in a new task.
 */
package app.order.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.data.OrderDatabase;
import app.storage.AppSettingsStore;

import com.magnetreload.apk.R;
import com.w38s.AccountActivity;
import com.w38s.LoginActivity;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class LogoutDialogTest {
    @Rule public ShopServerRule shop = new ShopServerRule();

    /**
     * Taps logout, presses the given dialog button, and idles so click handlers finish; the dialog
     * must close whichever button is pressed.
     */
    private static void answer(AccountActivity activity, int button) {
        activity.findViewById(R.id.logoutButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * queryNumEntries counts all rows in the table.
     */
    private static long rows(SQLiteDatabase db, String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void logoutClearsTheSessionOnlyWhenConfirmed() throws Exception {
        shop.signIn();
        AccountActivity activity = Robolectric.setupActivity(AccountActivity.class);
        AppSettingsStore store = AppSettingsStore.getInstance(activity);
        SharedPreferences prefs = store.getAppPreferences();
        // Seeds every kind of stored data that logout should clear, so a missed item shows up as a
        // failing assertion.
        store.setPinApp("1234");
        store.saveFcmToken("fcm-123");
        store.saveRegions(new JSONArray("[{id:9,name:'Jawa Barat',cities:[{id:22,name:'Bandung',postal_code:40111}]}]"));
        prefs.edit().putString("balance_str", "Rp500.000").putString("user_name", "Budi Santoso")
                .putString("user_email", "budi@contoh.id").commit();
        SQLiteDatabase db = new OrderDatabase(activity).getWritableDatabase();
        // DEFAULT VALUES adds a row without naming columns, enough to show the table is emptied.
        db.execSQL("INSERT INTO favorites DEFAULT VALUES");
        db.execSQL("INSERT INTO shipping_address (name, phone, address) VALUES ('Budi', '081234567890', 'Jl. Merdeka 1')");
        // The connection is closed before logout so the app can clear the tables.
        db.close();

        // "No" only closes the dialog.
        answer(activity, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The token from signIn is still present after the No answer.
        assertFalse(prefs.getString("token", "").isEmpty());

        // The neutral button confirms logout.
        answer(activity, AlertDialog.BUTTON_NEUTRAL);
        // Token, PIN and FCM token are overwritten with empty strings, while the balance and
        // profile keys are removed entirely.
        assertEquals("", prefs.getString("token", null));
        assertEquals("", prefs.getString("pin_app", null));
        assertEquals("", prefs.getString("fcm_token", null));
        assertFalse(prefs.contains("balance_str") || prefs.contains("user_name") || prefs.contains("user_email"));
        assertTrue(store.getRegions().isEmpty());
        db = new OrderDatabase(activity).getReadableDatabase();
        // Summing both counts requires each table to be empty.
        assertEquals(0, rows(db, "favorites") + rows(db, "shipping_address"));
        db.close();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Exactly these two flags, so login starts a fresh task with the old screens cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }
}
