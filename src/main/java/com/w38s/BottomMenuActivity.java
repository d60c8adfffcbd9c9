package com.w38s;

import android.view.MenuItem;

/**
 * A screen with a bottom navigation whose item clicks go to menuClickListener.
 */
public abstract class BottomMenuActivity extends BaseActivity {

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
