/*
 * Wires a bottom navigation so that every item, including items added from a cached custom menu,
 * reports clicks through the abstract menuClickListener that each screen implements.
 * setupBottomMenu must run after the view exists and after store is set, since it reads the cached
 * menu from the store's preferences.
 */
package com.w38s;

import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONException;
import org.json.JSONObject;

import util.BottomMenuHelper;

/**
 * A screen with a bottom navigation whose item clicks go to menuClickListener.
 */
public abstract class BottomMenuActivity extends BaseActivity {

    /**
     * Checks the screen's item, and applies a cached custom menu before setupBottomNavItem runs
     * over every item, custom ones included.
     */
    protected void setupBottomMenu(BottomNavigationView bottomNav, int checkedItemId) {
        Menu menu = bottomNav.getMenu();
        // checkedItemId must be an item in this menu, since findItem's result is used without a
        // null check.
        menu.findItem(checkedItemId).setChecked(true);

        // A cached value that fails to parse is logged and the default menu stays.
        if (store.getAppPreferences().getString("custom_bottom_menu", null) != null) {
            try {
                // The key was seen to be non-null just above, so the "{}" default is only a
                // fallback for the second read.
                JSONObject customBottomMenu = new JSONObject(store.getAppPreferences().getString("custom_bottom_menu", "{}"));
                BottomMenuHelper.build(context, bottomNav, customBottomMenu);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < menu.size(); i++) setupBottomNavItem(menu.getItem(i));
    }

    /**
     * Sends the item's clicks to menuClickListener. The click is consumed, so the navigation
     * neither selects the item nor starts its intent.
     */
    public void setupBottomNavItem(MenuItem item) {
        item.setOnMenuItemClickListener(this::onBottomNavItemClick);
    }

    private boolean onBottomNavItemClick(MenuItem item) {
        menuClickListener(item);
        return true;
    }

    public abstract void menuClickListener(MenuItem item);
}
