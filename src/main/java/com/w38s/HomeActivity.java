/*
 * Sets up the home layout, its bottom menu with the home item checked, and an all-products button.
 * Clicks on the bottom menu go to MenuHelper.handleMenuItem.
 */
package com.w38s;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import app.order.dialog.BottomSheetMenuDialog;

import com.magnetreload.apk.R;

import util.MenuHelper;

/**
 * The home screen: the bottom navigation and a button that opens the menu of all products.
 */
public class HomeActivity extends BottomMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        // Runs after setContentView, since the navigation view must already be in the layout.
        setupBottomMenu(findViewById(R.id.navigation_bottom), R.id.navb_home);

        findViewById(R.id.all_products).setOnClickListener(this::onAllProductsClick);
    }

    private void onAllProductsClick(View view) {
        // A new dialog is built on each tap from the store's product list as it stands at that
        // moment.
        new BottomSheetMenuDialog.Builder(this, getString(R.string.__all__), store.getProducts(), false).create().show();
    }

    @Override
    public void menuClickListener(MenuItem item) {
        MenuHelper.handleMenuItem(context, item);
    }
}
