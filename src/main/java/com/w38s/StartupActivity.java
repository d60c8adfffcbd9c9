/*
 * Routes on the stored username and token, then asks for five data sets in one POST to the "get"
 * endpoint. The reply is copied piece by piece into the store. Only a reply that parses completely
 * opens HomeActivity and finishes this screen; any failure shows AccountErrorDialog and the screen
 * stays.
 */
package com.w38s;

import android.content.Intent;
import android.os.Bundle;

import app.order.dialog.AccountErrorDialog;

import com.magnetreload.apk.R;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.ApiClient;

/**
 * The launcher. A signed-out user goes to login; otherwise the app data (config, products,
 * payments, vouchers, and the user's phone for orders without one) is loaded into the store in one
 * request, then the home screen opens.
 */
public class StartupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Either value being empty is enough to need a new login; finish keeps this screen off the
        // back stack.
        if (store.getUsername().isEmpty() || store.getToken().isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Map<String, String> params = store.buildAuthParams();
        // Each reply section is read back under the same name the request uses, not by its index.
        params.put("requests[0]", "config");
        params.put("requests[1]", "products");
        params.put("requests[2]", "payments");
        params.put("requests[3]", "vouchers");
        params.put("requests[4]", "account");
        new ApiClient(this).request(store.apiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String body) {
                onSyncResponse(body);
            }

            @Override
            public void onError(String message) {
                AccountErrorDialog.showError(context, message, true);
            }
        });
    }

    /**
     * A refused or unreadable reply is shown with the relogin button and the screen stays.
     */
    private void onSyncResponse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            if (!json.getBoolean("success")) {
                AccountErrorDialog.showError(context, json.getString("message"), true);
                return;
            }
            // Every config value is copied under its own key, whatever its JSON type.
            JSONObject config = json.getJSONObject("config").getJSONObject("results");
            for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                String key = keys.next();
                store.putConfig(key, config.get(key));
            }
            store.saveProducts(json.getJSONObject("products").getJSONArray("results"));
            store.savePayments(json.getJSONObject("payments").getJSONArray("results"));
            JSONObject vouchers = json.getJSONObject("vouchers").getJSONObject("results");
            // The vouchers result maps each product id to that product's voucher array, which is
            // saved one product at a time.
            for (Iterator<String> keys = vouchers.keys(); keys.hasNext(); ) {
                String productId = keys.next();
                store.saveVouchers(productId, vouchers.getJSONArray(productId));
            }
            // optString gives "" when the account has no phone, so user_phone is then stored as
            // empty.
            String phone = json.getJSONObject("account").getJSONObject("results").optString("phone");
            store.getAppPreferences().edit().putString("user_phone", phone).apply();
        } catch (JSONException e) {
            // Parts saved before the failing key stay in the store, and the home screen is not
            // opened.
            AccountErrorDialog.showError(context, getString(R.string.error_reply_unreadable), true);
            return;
        }
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
