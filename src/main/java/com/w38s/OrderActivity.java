/*
 * Builds a plain ListView of one product's vouchers from the store, after dropping those whose
 * provider does not match the extras. Rows and taps share the list's order, and a matching
 * voucher_id extra opens the checkout straight away. Each checkout gets a new CheckoutController
 * filled with the voucher and with the phone and customer id extras.
 */
package com.w38s;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.order.dialog.CheckoutController;
import app.storage.OrderItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lists the vouchers of the product in "product_id" (name and price), only those of the provider
 * in "provider_id", or of the providers in the comma list "provider_ids", when given. A tap, or a
 * "voucher_id" extra naming one of them, starts the checkout with the "phone" and "customer_id"
 * extras.
 */
public class OrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<OrderItem> vouchers = store.getVouchers(getIntent().getStringExtra("product_id"));
        int providerId = getIntent().getIntExtra("provider_id", 0);
        String providerIds = getIntent().getStringExtra("provider_ids");
        // The filter test sits in the loop condition, so with neither extra given the list is not
        // walked at all.
        for (Iterator<OrderItem> it = vouchers.iterator(); (providerId != 0 || providerIds != null) && it.hasNext(); ) {
            int id = it.next().getProviderId();
            // provider_id takes precedence when it is non-zero. Example with "3,7": ",3,7,"
            // contains ",7,", so id 7 stays, but it does not contain ",17,", so id 17 goes. The
            // commas stop 7 from matching 17.
            if (providerId != 0 ? id != providerId : !("," + providerIds + ",").contains("," + id + ",")) it.remove();
        }
        ArrayList<String> rows = new ArrayList<>();
        for (OrderItem item : vouchers) {
            rows.add(item.getVoucherName() + "\n" + item.getPriceText());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // position indexes vouchers directly, because the rows were built from it in the same
        // order.
        list.setOnItemClickListener((parent, view, position, id) -> startCheckout(vouchers.get(position)));
        setContentView(list);
        String voucherId = getIntent().getStringExtra("voucher_id");
        for (OrderItem item : vouchers) {
            // Ids are compared as strings. With no voucher_id extra, equals(null) is false and
            // nothing opens.
            if (String.valueOf(item.getVoucherId()).equals(voucherId)) {
                startCheckout(item);
            }
        }
    }

    private void startCheckout(OrderItem item) {
        CheckoutController checkout = new CheckoutController(this);
        checkout.setOrderItem(item);
        checkout.setPhone(getIntent().getStringExtra("phone"));
        checkout.setCustomerId(getIntent().getStringExtra("customer_id"));
        checkout.showNextStep();
    }
}
