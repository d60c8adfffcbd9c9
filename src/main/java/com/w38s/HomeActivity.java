package com.w38s;

import android.view.MenuItem;

import util.MenuHelper;

public class HomeActivity extends BottomMenuActivity {

    @Override
    public void menuClickListener(MenuItem item) {
        MenuHelper.handleMenuItem(context, item);
    }
}
