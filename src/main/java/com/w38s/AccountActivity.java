/*
 * Shows the account layout and passes logout button taps, along with this activity, to
 * LogoutDialog.showLogoutConfirm.
 */
package com.w38s;

import android.os.Bundle;

import app.order.dialog.LogoutDialog;

import com.magnetreload.apk.R;

/**
 * The account screen; its logout button asks before signing out.
 */
public class AccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity);
        findViewById(R.id.logoutButton).setOnClickListener(v -> LogoutDialog.showLogoutConfirm(this));
    }
}
