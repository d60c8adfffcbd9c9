/*
 * Tests the balance transfer screen, BalanceActivity, against the shop server that ShopServerRule
 * runs, from a signed-in account whose balance starts at 500.000. Each test opens the screen
 * through openTransfer, then drives it as a user would: bank and branch sheets through sheet and
 * pick, the amount and account fields through submit, and the follow-up dialogs through
 * dialogWith. Assertions check both the screen and the server's recorded state, such as the user's
 * balance and its transfers list. The helpers share the controller, activity and store fields that
 * openTransfer sets, so it has to run before them.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static stub.ShopServerRule.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.AppSettingsStore;

import com.google.android.material.textfield.TextInputLayout;
import com.magnetreload.apk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class BalanceActivityTest {
    /**
     * JUnit builds a new test instance, and with it a new rule, for every test.
     */
    @Rule public ShopServerRule shop = new ShopServerRule();

    ActivityController<BalanceActivity> controller;
    Activity activity;
    AppSettingsStore store;

    /** Opens the transfer screen as the app routes /akun/transfer-saldo, once its form shows. */
    private void openTransfer() {
        shop.signIn();
        store = AppSettingsStore.getInstance(RuntimeEnvironment.getApplication());
        // The intent comes from the app's own path routing, so the test covers how
        // /akun/transfer-saldo is resolved as well as the screen itself.
        Intent intent = store.resolveIntent("/akun/transfer-saldo", "/akun/transfer-saldo");
        controller = Robolectric.buildActivity(BalanceActivity.class, intent).setup();
        activity = controller.get();
        // Waiting for the content view to turn visible keeps later clicks off a form that has not
        // finished loading.
        waitUntil(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
    }

    private TextInputLayout layout(int fieldId) {
        // Material nests the EditText in a frame inside the TextInputLayout, so two getParent
        // calls reach the layout that holds the error and the end icon.
        return (TextInputLayout) activity.findViewById(fieldId).getParent().getParent();
    }

    private View screen() {
        return activity.getWindow().getDecorView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the field's sheet by its end icon; the names the sheet lists. */
    private String sheet(int fieldId) {
        // The end icon opens the sheet, which is then taken as the latest dialog.
        layout(fieldId).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The list can be empty right after the sheet opens, so the wait for a first row keeps the
        // result from coming back empty.
        waitUntil(() -> list.getChildCount() > 0);
        StringBuilder names = new StringBuilder();
        // Only rows that exist as child views are read; each name is followed by ';', giving for
        // example "BCA;BNI;".
        for (int i = 0; i < list.getChildCount(); i++) names.append(text(list.getChildAt(i), R.id.name)).append(";");
        return names.toString();
    }

    private void pick(String name) {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first exact match is clicked; if no row matches, fail makes it a test failure
            // instead of a silent no-op.
            if (text(list.getChildAt(i), R.id.name).equals(name)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        fail(name + " not listed");
    }

    /**
     * Choosing the bank and branch stays with the caller, so a submit without them tests the
     * missing-field errors.
     */
    private void submit(String amount, String account) {
        ((TextView) activity.findViewById(R.id.amount)).setText(amount);
        ((TextView) activity.findViewById(R.id.accountNumber)).setText(account);
        activity.findViewById(R.id.button).performClick();
    }

    /** Waits for a shown dialog holding the view, and returns it. */
    private static Dialog dialogWith(int id) {
        // The latest dialog can still be an earlier one, so the wait also requires it to be
        // showing and to hold the given view, which is how each step's dialog is told apart.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void sendsMoneyToAPickedContactThroughBranchBank() {
        // A contacts provider is registered so the picked contact can be read; it answers any
        // query with one row whose single value is "1234-567-890", whatever the column is called.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[] {"1234-567-890"});
                return cursor;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        openTransfer();
        TextView balance = activity.findViewById(R.id.balance);
        assertEquals(store.formatRupiah(500000), balance.getText().toString());
        assertTrue(text(screen(), R.id.limits).endsWith("per transfer\nMaksimal 10 rekening tujuan per hari"));

        // Mandiri is under maintenance: only the operational banks are listed; typing filters.
        assertEquals("BCA;BNI;", sheet(R.id.bank));
        Dialog banks = ShadowDialog.getLatestDialog();
        ((TextView) banks.findViewById(R.id.search)).setText("bn");
        RecyclerView list = banks.findViewById(R.id.recyclerView);
        // Typing "bn" leaves only BNI; waiting for a single row makes sure the filter ran before
        // pick looks for it.
        waitUntil(() -> list.getChildCount() == 1);
        pick("BNI");
        // Picking BNI sets its 3.500 fee and shows the branch field, which stays hidden for BCA as
        // the last test shows.
        assertEquals(store.formatRupiah(3500), text(screen(), R.id.fee));
        assertEquals(View.VISIBLE, layout(R.id.branch).getVisibility());
        sheet(R.id.branch);
        pick("BNI Bandung");

        layout(R.id.accountNumber).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        // Tapping the account field's end icon starts a contact pick; Robolectric records the
        // intent instead of launching it.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, picker.getData());
        // The result hands back a phone-contact URI; the screen reads the number from the
        // registered provider and keeps only digits, turning "1234-567-890" into "1234567890".
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));
        TextView account = activity.findViewById(R.id.accountNumber);
        assertEquals("1234567890", account.getText().toString());

        ((TextView) activity.findViewById(R.id.amount)).setText("100000");
        // The amount field formats as it is typed, so 100000 reads "100.000".
        assertEquals("100.000", text(screen(), R.id.amount));
        activity.findViewById(R.id.button).performClick();

        // The first check answers no name yet; the retry 2 s later brings it.
        View details = dialogWith(R.id.branchLayout).getWindow().getDecorView();
        assertEquals(store.formatRupiah(100000), text(details, R.id.amount));
        assertEquals("BNI", text(details, R.id.bank));
        assertEquals("BNI Bandung", text(details, R.id.branch));
        // The details show the account number joined to the holder's name from the account check
        // as "number - NAME".
        assertEquals("1234567890 - SITI AMINAH", text(details, R.id.accountNumber));
        assertEquals(store.formatRupiah(3500), text(details, R.id.fee));
        details.findViewById(R.id.button).performClick();

        // The password dialog follows the confirmed details; the success dialog after it shows
        // that "rahasia" was accepted.
        Dialog password = dialogWith(R.id.password);
        ((TextView) password.findViewById(R.id.password)).setText("rahasia");
        password.findViewById(R.id.button).performClick();

        Dialog success = dialogWith(android.R.id.message);
        assertTrue(text(success.getWindow().getDecorView(), android.R.id.message).endsWith("sedang diproses"));
        // 500000 - 100000 - 3500 = 396500, the amount plus the BNI fee; the screen's balance then
        // shows "396.500" and the account field is cleared.
        assertEquals(500000 - 100000 - 3500, shop.state().user().balance);
        assertEquals("", account.getText().toString());
        assertTrue(balance.getText().toString().contains("396.500"));
    }

    @Test
    public void formIsBackAfterTheSystemRecreatesTheScreen() {
        openTransfer();
        // recreate destroys the activity and builds a new one as on a configuration change; the
        // new instance must load its form again with the same balance.
        activity = controller.recreate().get();
        waitUntil(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals(store.formatRupiah(500000), text(screen(), R.id.balance));
    }

    @Test
    public void submitReportsAmountAndFieldErrors() {
        openTransfer();
        // One empty submit reports everything at once: the amount by toast, the missing bank and
        // account on their layouts.
        activity.findViewById(R.id.button).performClick();
        assertEquals(activity.getString(R.string.error_transfer_amount), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.err_send_money_3), layout(R.id.bank).getError());
        assertEquals(activity.getString(R.string.err_send_money_5), layout(R.id.accountNumber).getError());

        // 5000 is below the 10.000 minimum, so the toast names the allowed range with {MIN} and
        // {MAX} filled in as 10.000 and 5.000.000.
        submit("5000", "1234567890");
        assertEquals(activity.getString(R.string.err_send_money_2).replace("{MIN}", store.formatRupiah(10000))
                .replace("{MAX}", store.formatRupiah(5000000)), ShadowToast.getTextOfLatestToast());

        // 499.000 + 2.500 fee is above the 500.000 balance.
        sheet(R.id.bank);
        pick("BCA");
        submit("499000", "1234567890");
        // 499000 + 2500 BCA fee = 501500, the total the toast names; picking a bank has also
        // cleared the bank error.
        assertEquals(activity.getString(R.string.err_transfer).replace("{RP}", store.formatRupiah(501500)),
                ShadowToast.getTextOfLatestToast());
        assertNull(layout(R.id.bank).getError());

        sheet(R.id.bank);
        pick("BNI");
        // With BNI a branch is needed, and "12345" gets the account field's error.
        submit("100000", "12345");
        assertEquals(activity.getString(R.string.err_send_money_4), layout(R.id.branch).getError());
        assertEquals(activity.getString(R.string.err_send_money_5), layout(R.id.accountNumber).getError());
        // None of the rejected submits reached the server.
        assertEquals(0, shop.state().transfers.size());
    }

    @Test
    public void rejectedAccountShowsItsErrorAndOtherBanksHaveNoBranchRow() {
        openTransfer();
        sheet(R.id.bank);
        pick("BCA");
        // The server refuses "2222222222" with the message "BLACK LISTED", shown in a message
        // dialog that is dismissed before the next submit.
        submit("100000", "2222222222");
        Dialog error = dialogWith(android.R.id.message);
        assertEquals("BLACK LISTED", text(error.getWindow().getDecorView(), android.R.id.message));
        error.dismiss();

        submit("100000", "9876543210");
        View details = dialogWith(R.id.branchLayout).getWindow().getDecorView();
        // BCA has no branch row in the details, and its fee is 2.500.
        assertEquals(View.GONE, details.findViewById(R.id.branchLayout).getVisibility());
        assertEquals("9876543210 - ANDI WIJAYA", text(details, R.id.accountNumber));
        assertEquals(store.formatRupiah(2500), text(details, R.id.fee));
    }
}
