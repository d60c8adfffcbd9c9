/*
 * Routes clicks from bottom navigation and product lists to screens: fixed item ids map to
 * activities, custom items hand their stored url to AppSettingsStore, and products open the order
 * screen.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import app.storage.AppSettingsStore;
import app.storage.Product;

import com.magnetreload.apk.R;
import com.w38s.HomeActivity;
import com.w38s.OrderActivity;
import com.w38s.TransactionsActivity;

/**
 * Click handling shared by the bottom navigation and the product menus.
 */
public class MenuHelper {

    /**
     * The default items open their screens without animation. A custom item, added by
     * BottomMenuHelper, carries its url in the item's intent and opens it through the store.
     */
    public static void handleMenuItem(Context context, MenuItem item) {
        // Known ids are checked before the intent, so a default item never reaches the url branch;
        // an item with neither a known id nor a url extra does nothing.
        int id = item.getItemId();
        if (id == R.id.navb_home) {
            context.startActivity(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        } else if (id == R.id.navb_transaksi) {
            context.startActivity(new Intent(context, TransactionsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        } else if (item.getIntent() != null && item.getIntent().hasExtra("url")) {
            AppSettingsStore.getInstance(context).openUrl(item.getIntent().getStringExtra("url"));
        }
    }

    /**
     * Opens the order screen for the product. With closeOnSelect the calling activity finishes.
     */
    public static void handleProductClick(Activity activity, boolean closeOnSelect, Product product) {
        // The product id goes in as the "product_id" extra, which the order screen tests read back
        // as a string.
        activity.startActivity(new Intent(activity, OrderActivity.class).putExtra("product_id", product.getId()));
        // Finishing comes after startActivity so the new screen is already requested; with false
        // the caller stays, as the home product sheet relies on.
        if (closeOnSelect) activity.finish();
    }
}
