/*
 * Tests OrderActivity's purchase flows against the shop server, from the product list through the
 * details sheet to the transaction the server records. loadShop signs in and runs StartupActivity
 * before every test so the store holds the synced products and config, and open then starts the
 * order screen with extras as the app's menu does. Helpers act on the latest dialog (sheet, click,
 * text, clickRow), and started takes the next activity the order screen launches, from whose id
 * extra transaction looks up the server's record. Assertions compare that record's fields and the
 * user's balance, which starts at 500.000.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.data.OrderDatabase;
import app.order.dialog.ProductChoicesDialog;
import app.storage.AppSettingsStore;
import app.widget.LoadingDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.magnetreload.apk.R;
import com.mukesh.OtpView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.ShopServerRule;
import stub.ShopState;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {
    @Rule
    public ShopServerRule shop = new ShopServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private AppSettingsStore store;
    private OrderActivity activity;

    /** Signs in and lets StartupActivity save the server's products, payments and vouchers. */
    @Before
    public void loadShop() {
        shop.signIn();
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // StartupActivity finishes once its sync is saved; waiting for that puts the data in place
        // before any order screen opens.
        ShopServerRule.waitUntil(startup::isFinishing);
        // Taking the intent StartupActivity started keeps it out of the queue that later checks
        // read.
        shadowOf(startup).getNextStartedActivity();
        store = AppSettingsStore.getInstance(app);
    }

    /** Opens the order screen as MenuHelper.handleProductClick does, with extra name/value pairs. */
    private void open(String productId, String... extras) {
        Intent intent = new Intent(app, OrderActivity.class).putExtra("product_id", productId);
        // Extras go in as name/value pairs, all as strings, so open("pulsa", "voucher_id", "101")
        // adds voucher_id "101"; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        activity = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
    }

    private static Dialog sheet() {
        // Always the newest dialog, so once a new one opens the helpers act on it and no longer on
        // the one before.
        return ShadowDialog.getLatestDialog();
    }

    private static void click(int id) {
        sheet().findViewById(id).performClick();
    }

    private static String text(int id) {
        TextView view = sheet().findViewById(id);
        // Null when the view is absent, so waitUntil conditions can compare texts before a dialog
        // holds the view.
        return view == null ? null : view.getText().toString();
    }

    /** Waits for the latest dialog's list to hold the row, scrolls to it and taps it. */
    private static void clickRow(int position) {
        ShopServerRule.waitUntil(() -> {
            RecyclerView list = sheet().findViewById(R.id.recyclerView);
            // Returning false while the dialog is hidden, the list missing or shorter than the
            // position keeps waiting instead of failing.
            if (!sheet().isShowing() || list == null || list.getAdapter().getItemCount() <= position) {
                return false;
            }
            // RecyclerView only keeps holders for rows on screen, so scrolling first lets the
            // holder at the position come into being.
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        ((RecyclerView) sheet().findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Runs the main looper's tasks, then waits for a reply to be posted from the network thread and runs it. */
    private static void runReply() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The first idle runs queued tasks; the loop then waits up to 5 s for the network thread
        // to post, seen as the looper no longer being idle, and the last idle runs that reply.
        main.idle();
        for (long end = System.currentTimeMillis() + 5000; main.isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        main.idle();
    }

    private Intent started(Class<?> screen) {
        // The launch may follow a server reply, so the wait peeks, leaving the intent queued for
        // the get after it.
        ShopServerRule.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getComponent is null for an implicit intent, so such an intent would throw here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ShopState.Transaction transaction(Intent details) {
        // A missing id extra looks up transaction 0.
        return shop.state().transaction(details.getIntExtra("id", 0));
    }

    @Test
    public void phoneProductAsksThePhoneThenBuyCreatesTheTransaction() {
        // A provider_id extra narrows the list to one product, and the same filter given as
        // provider_ids through openUrl must give the same count.
        activity = Robolectric.buildActivity(OrderActivity.class, new Intent(app, OrderActivity.class)
                .putExtra("product_id", "pulsa").putExtra("provider_id", 2)).setup().get();
        // The product list is the first child of the content frame.
        assertEquals(1, ((ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getCount());
        store.openUrl("/in-app/order-page?product=pulsa&provider_ids=2");
        activity = Robolectric.buildActivity(OrderActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getCount());

        open("pulsa");
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Without a provider all three pulsa products are listed, each row as name then price,
        // e.g. "Pulsa 25.000\nRp25.200".
        assertEquals(3, list.getCount());
        assertEquals("Pulsa 25.000\nRp25.200", list.getAdapter().getItem(1));
        // performItemClick needs a row view, so getView builds one for row 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        TextInputEditText phone = sheet().findViewById(R.id.phoneNumber);
        click(R.id.next);
        // next with an empty phone sets the error on the field's layout and stays on the phone
        // step.
        assertEquals("Nomor HP tidak boleh kosong", ((TextInputLayout) phone.getParent().getParent()).getError().toString());
        phone.setText("081211112222");
        click(R.id.next);
        // A valid phone is saved as last_phone and the sheet moves on to the order details.
        assertEquals("081211112222", store.getPreferences().getString("last_phone", null));
        assertEquals("Pulsa 25.000", text(R.id.voucher));
        assertEquals("081211112222", text(R.id.phoneNumber));

        click(R.id.buttonBuy);
        ShopState.Transaction t = transaction(started(TransactionDetailsActivity.class));
        assertEquals(102, t.voucherId);
        assertEquals("081211112222", t.phone);
        // The balance drops by the price, 500000 - 25200 = 474800, and the order screen finishes
        // after opening the details.
        assertEquals(500000 - 25200, shop.state().user().balance);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quantityOutsideTheRangeGetsTheHelperError() {
        open("voucher_game", "voucher_id", "401");
        TextInputEditText quantity = sheet().findViewById(R.id.quantity);
        // 11 is above the allowed range of 1 to 10.
        quantity.setText("11");
        click(R.id.next);
        assertEquals("Jumlah minimal 1 dan maksimal 10", ((TextInputLayout) quantity.getParent().getParent()).getError().toString());
        quantity.setText("3");
        click(R.id.next);
        // The price line reads unit price times quantity, 9.800 x 3 = 29.400, which is also the
        // amount to pay.
        assertEquals("Rp9.800 x 3 = Rp29.400", text(R.id.price));
        assertEquals("Rp29.400", text(R.id.paymentAmount));

        click(R.id.buttonBuy);
        ShopState.Transaction t = transaction(started(TransactionDetailsActivity.class));
        assertEquals(3, t.quantity);
        assertEquals("the start's sync keeps the user's phone for it", shop.state().user().phone, t.phone);
        assertEquals(500000 - 29400, shop.state().user().balance);
    }

    @Test
    public void shippedItemNeedsAnAddressThenListsCouriersWithTheirCost() {
        open("kartu_perdana", "voucher_id", "601");
        // With no saved address the sheet shows its empty view, whose button opens
        // ShippingAddressActivity in add mode.
        assertEquals(View.VISIBLE, sheet().findViewById(R.id.empty).getVisibility());
        click(R.id.button);
        assertTrue(started(ShippingAddressActivity.class).getBooleanExtra("add", false));

        // The address is written straight into the database the order screen reads, so reopening
        // it lists this row; its city_id 23 is checked on the order below.
        new OrderDatabase(app).getWritableDatabase().execSQL("insert into shipping_address (name, phone, province_id, province,"
                + " city_id, city, postal_code, address) values ('Siti', '081299998888', 9, 'Jawa Barat', 23, 'Bandung', '40111', 'Jl. Merdeka 1')");
        open("kartu_perdana", "voucher_id", "601");
        // The first row tap picks the saved address and the second the first courier listed for
        // it.
        clickRow(0);
        clickRow(0);
        assertEquals("Kurir Kilat", text(R.id.courierName));
        assertEquals("Rp18.000", text(R.id.courierCost));
        assertEquals("1-2 hari", text(R.id.etd));
        // The total of 33.000 with 18.000 shipping leaves 15.000 for the item.
        assertEquals("Rp33.000", text(R.id.paymentAmount));

        click(R.id.buttonBuy);
        ShopState.Transaction t = transaction(started(TransactionDetailsActivity.class));
        assertEquals("kilat", t.params.get("shipping[courier_id]"));
        assertEquals("23", t.params.get("shipping[city_id]"));
        assertEquals(500000 - 33000, shop.state().user().balance);
    }

    @Test
    public void pinRequiredAsksForThePinAndTheOrderCarriesIt() {
        // Granting fine location takes the path where the buy shows a loading dialog first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // pin_required is set both on the server and in the local store, so the app asks for a PIN
        // and the server checks it.
        shop.state().config.put("pin_required", true);
        store.putConfig("pin_required", true);
        // The phone extra "+62 812-1111-2222" is shown normalised as "081211112222".
        open("pulsa", "voucher_id", "101", "phone", "+62 812-1111-2222");
        assertEquals("081211112222", text(R.id.phoneNumber));
        // The details sheet is kept in a variable, because later dialogs replace it as the latest.
        Dialog details = sheet();

        // With location allowed, the loading dialog is up before the PIN sheet; cancelling closes both.
        click(R.id.buttonBuy);
        click(R.id.cancel);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));

        details.findViewById(R.id.buttonBuy).performClick();
        ((OtpView) sheet().findViewById(R.id.otp_view)).setText("9999");
        ShopServerRule.waitUntil(() -> sheet() instanceof AlertDialog);
        assertEquals("PIN transaksi salah", ((TextView) sheet().findViewById(android.R.id.message)).getText().toString());
        // The refused PIN left no new transaction on the server.
        assertTrue(shop.state().transactions.stream().noneMatch(t -> t.id >= 1006));

        sheet().dismiss();
        details.findViewById(R.id.buttonBuy).performClick();
        ((OtpView) sheet().findViewById(R.id.otp_view)).setText("1234");
        // The accepted PIN, "1234", travels with the order as its pin parameter.
        assertEquals("1234", transaction(started(TransactionDetailsActivity.class)).params.get("pin"));
    }

    @Test
    public void inquiryProductOpensAFollowUpCheckoutWithTheBillingDetails() {
        open("tagihan_listrik", "voucher_id", "301", "customer_id", "531234567890");
        // An inquiry product first checks the bill; the button turns to "Bayar Sekarang" once the
        // billing reply arrives.
        assertEquals("Cek Sekarang", text(R.id.buttonBuy));
        click(R.id.buttonBuy);
        ShopServerRule.waitUntil(() -> "Bayar Sekarang".equals(text(R.id.buttonBuy)));
        LinearLayout billing = sheet().findViewById(R.id.checkerResultView);
        // The billing view holds five rows, the fifth (index 4) showing the total of Rp190.000.
        assertEquals(5, billing.getChildCount());
        assertEquals("Rp190.000", ((TextView) billing.getChildAt(4).findViewById(R.id.text2)).getText().toString());

        click(R.id.buttonBuy);
        ShopState.Transaction t = transaction(started(TransactionDetailsActivity.class));
        // The payment goes through voucher 302, not the 301 used for the check, and the server
        // drops the bill once it is paid.
        assertEquals(302, t.voucherId);
        assertEquals("531234567890", t.customerId);
        assertNull(shop.state().bills.get("531234567890"));
        assertEquals(500000 - 190000, shop.state().user().balance);
    }

    @Test
    public void productWithChoicesAsksForAPickAndEndsOnTheTransaction() {
        open("top_up_game", "voucher_id", "501", "customer_id", "77001");
        click(R.id.buttonBuy);
        // After the buy the server answers with choices, shown in a dialog whose sButton1 exists
        // once loaded.
        ShopServerRule.waitUntil(() -> sheet().isShowing() && sheet().findViewById(R.id.sButton1) != null);
        Dialog choices = sheet();
        assertEquals("Pilih paket", text(R.id.title));
        click(R.id.sButton1);
        // Confirming without a pick shows a toast and keeps the dialog open.
        assertEquals("Silakan pilih item terlebih dahulu!", ShadowToast.getTextOfLatestToast());

        // "100 Permata" is decided only on the second ask, 5 s after the first.
        clickRow(1);
        // The choices dialog is reached through the saved reference, since another dialog has
        // become the latest.
        choices.findViewById(R.id.sButton1).performClick();
        ShopState.Transaction t = transaction(started(TransactionDetailsActivity.class));
        assertEquals("p100", t.choice);
        assertEquals("ok", t.status);
        assertEquals(500000 - 27000, shop.state().user().balance);
    }

    @Test
    public void dismissingTheChoiceLoadingDropsTheLateReplyAndTheRetry() throws Exception {
        open("top_up_game");
        // Linking transaction 1002 to voucher 501 makes the server's choice endpoint treat it as a
        // choices product.
        shop.state().transaction(1002).voucherId = 501;
        JSONObject config = new JSONObject().put("title", "Pilih paket").put("url", "http://127.0.0.1:1/")
                .put("button", new JSONObject().put("order_negative", "BATAL").put("order_positive", "BELI"))
                .put("items", new JSONArray().put(new JSONObject().put("id", "p100").put("name", "100 Permata").put("description", "").put("price", "Rp27.000")));
        ProductChoicesDialog choices = new ProductChoicesDialog(activity, 1002, config).show();
        // The request fails (nothing listens there), after its loading was dismissed.
        clickRow(0);
        click(R.id.sButton1);
        // The loading is dismissed before the failed reply is run, so runReply checks that the
        // late reply is dropped.
        choices.dismissLoading();
        runReply();

        // "100 Permata" is undecided on the first ask; dismissing during the 5 s wait drops the retry.
        config.put("url", shop.server.baseUrl() + "/api/v2/product-choice");
        choices.show();
        clickRow(0);
        click(R.id.sButton1);
        runReply();
        // The server recorded the pending choice, so the first ask reached it.
        assertEquals("p100", shop.state().transaction(1002).pendingChoice);
        choices.dismissLoading();
        // Advancing the clock 5 s passes the moment of the retry; after the dismissal it must not
        // bring the loading back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(choices.isLoading());
    }

    @Test
    public void couponPickedFromTheListIsSentWithTheOrder() {
        open("pulsa", "voucher_id", "102", "phone", "081211112222");
        Dialog details = sheet();
        click(R.id.couponLayout);
        clickRow(2);
        assertTrue("a disabled coupon can't be picked", sheet().isShowing());
        clickRow(1);
        // Picking a coupon is checked with the server, so the wait lasts until its code shows in
        // the details.
        ShopServerRule.waitUntil(() -> "PULSA10".equals(text(R.id.couponCode)));

        click(R.id.buttonBuy);
        ShopState.Transaction t = transaction(started(TransactionDetailsActivity.class));
        assertEquals("PULSA10", t.params.get("coupon_code"));
        assertEquals("CPN-2", t.params.get("coupon_ref_id"));
        // 22680 is 25200 less a tenth (2520) with PULSA10 applied.
        assertEquals(500000 - 22680, shop.state().user().balance);
        // The details sheet closes once the order is placed.
        assertFalse(details.isShowing());
    }
}
