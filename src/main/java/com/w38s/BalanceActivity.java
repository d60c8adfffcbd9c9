/*
 * Shows balance and limits text and, when asked for a transfer, hosts SendMoneyFragment with
 * itself as the listener. The fragment's callbacks fill the balance and limits views or show a
 * success alert. Its account picker request goes through the phone's contact picker, and the
 * result is written back into the field the fragment passed.
 */
package com.w38s;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.TextView;

import app.order.dialog.AppAlertDialogBuilder;
import app.sendmoney.SendMoneyFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.magnetreload.apk.R;

import org.json.JSONObject;

/**
 * The balance screen. With the extra "transfer" it hosts the send money form and shows what the
 * form reports.
 */
public class BalanceActivity extends BaseActivity implements SendMoneyFragment.SendMoneyListener {
    /**
     * The request code that onActivityResult checks to know that a result is a contact pick.
     */
    private static final int PICK_CONTACT = 1;

    private TextView balanceText;
    private TextView limitsText;
    /**
     * Set by requestAccountPicker and read when the pick returns, so the number lands in the field
     * that asked for it.
     */
    private TextInputEditText accountNumberField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance_activity);
        balanceText = findViewById(R.id.balance);
        limitsText = findViewById(R.id.limits);

        if (getIntent().getBooleanExtra("transfer", false)) {
            // The listener is set before commit, so the fragment's callbacks reach this activity.
            SendMoneyFragment fragment = new SendMoneyFragment(this);
            fragment.setListener(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onBalanceUpdated(String balanceStr) {
        balanceText.setText(balanceStr);
    }

    @Override
    public void onTransferInfoLoaded(JSONObject sendMoneyData) {
        // optString gives "" for a missing key, so an absent limit leaves its line blank instead
        // of throwing.
        limitsText.setText(sendMoneyData.optString("amount_limit") + "\n" + sendMoneyData.optString("account_limit"));
    }

    @Override
    public void onTransferSuccess(int transferId, String message) {
        new AppAlertDialogBuilder(this).setMessage(message).setNegativeButtonRes(R.string.close, null).create().show();
    }

    /**
     * Opens the phone's contact picker; the picked number's digits go into the field.
     */
    @Override
    public void requestAccountPicker(TextInputEditText accountNumberField) {
        this.accountNumberField = accountNumberField;
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), PICK_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A different request code, a cancelled pick or a result without a content URI leaves the
        // field unchanged.
        if (requestCode != PICK_CONTACT || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
        try (Cursor cursor = getContentResolver().query(data.getData(), projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Keeps only the digits: "+12 345-67" becomes "1234567".
                accountNumberField.setText(cursor.getString(0).replaceAll("[^\\d]", ""));
            }
        }
    }
}
