/*
 * Puts a SettingsFragment, made with this activity, a new Account and a null layout, in place of
 * the window's content. The transaction runs after super.onCreate, once store and context are set.
 */
package com.w38s;

import android.os.Bundle;

import app.settings.SettingsFragment;
import app.storage.Account;

/**
 * Hosts the settings screen. The fragment gets an empty account and no layout, so it loads both
 * from the server itself and rebuilds the screen when they arrive.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment takes the store that super.onCreate has just made.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment(this, new Account(), null))
                .commit();
    }
}
