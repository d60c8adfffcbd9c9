/*
 * Asks for logout confirmation and, on yes, clears the session: token, PIN, push token, cached
 * balance and profile keys, regions, and the favorites and shipping_address tables, then restarts
 * at LoginActivity. Yes sits on the neutral button and no on the negative one.
 */
package app.order.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import app.storage.AppSettingsStore;
import app.data.OrderDatabase;

import com.magnetreload.apk.R;
import com.w38s.LoginActivity;

import org.json.JSONArray;

public class LogoutDialog {
    
    private static void onLogoutConfirmed(Context context, DialogInterface dialog, int which) {
        dialog.dismiss();
        AppSettingsStore settings = AppSettingsStore.getInstance(context);
        settings.setToken("");
        settings.setPinApp("");
        settings.saveFcmToken("");
        settings.getAppPreferences().edit().remove("balance_str").remove("user_name").remove("user_email").apply();
        settings.saveRegions(new JSONArray());
        // A null where clause deletes every row in both tables, and the database is closed before
        // the login screen starts.
        SQLiteDatabase db = new OrderDatabase(context).getReadableDatabase();
        db.delete("favorites", null, null);
        db.delete("shipping_address", null, null);
        db.close();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes the task's existing activities, so back cannot return
        // to screens of the logged-out account.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
    
    private static void onLogoutCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    
    public static void showLogoutConfirm(Context context) {
        new AppAlertDialogBuilder(context)
                .setTitle(context.getResources().getString(R.string.confirm))
                .setMessage(context.getResources().getString(R.string.logout_confirm_message))
                .setNeutralButtonRes(android.R.string.yes, (dialog, which) -> onLogoutConfirmed(context, dialog, which))
                .setNegativeButtonRes(android.R.string.no, (dialog, which) -> onLogoutCancelled(dialog, which))
                .show();
    }
}
