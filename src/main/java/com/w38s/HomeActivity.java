package com.w38s;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.order.dialog.BottomSheetMenuDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.magnetreload.apk.R;

import org.json.JSONException;
import org.json.JSONObject;

import util.BottomMenuHelper;
import util.MenuHelper;

/**
 * The home screen: the bottom navigation and a button that opens the menu of all products.
 */
public class HomeActivity extends BottomMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        // As on the transactions screen: the cached custom menu is applied before
        // setupBottomNavItem runs over every item. A cache that fails to parse leaves the default
        // menu.
        BottomNavigationView bottomNav = findViewById(R.id.navigation_bottom);
        Menu menu = bottomNav.getMenu();
        menu.findItem(R.id.navb_home).setChecked(true);
        String customBottomMenu = store.getAppPreferences().getString("custom_bottom_menu", null);
        if (customBottomMenu != null) {
            try {
                BottomMenuHelper.build(context, bottomNav, new JSONObject(customBottomMenu));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < menu.size(); i++) setupBottomNavItem(menu.getItem(i));

        findViewById(R.id.all_products).setOnClickListener(this::onAllProductsClick);
    }

    private void onAllProductsClick(View view) {
        new BottomSheetMenuDialog.Builder(this, getString(R.string.__all__), store.getProducts(), false).create().show();
    }

    @Override
    public void menuClickListener(MenuItem item) {
        MenuHelper.handleMenuItem(context, item);
    }
}
