/*
 * Runs a product checkout as a series of bottom sheets and dialogs, all shown on the one
 * BottomSheetDialog a controller owns. showNextStep chooses the step from the controller's state:
 * a coupon sheet, an empty-address sheet, quantity entry, customer id and phone entry, address and
 * courier choice, or the order details sheet. A step that collects a value stores it and calls
 * reopenFlow, which closes this controller's database and carries the collected state into a fresh
 * controller that runs showNextStep again; the coupon sheet instead resumes on the same
 * controller. Buying builds the request, may ask for a PIN, posts the order, then polls the
 * transaction with a seconds timer before passing the result to the OrderListener or opening the
 * transaction details screen. A token broadcast can resend a pending order, and the customer check
 * shares the same timer field to bound its retries.
 */
package app.order.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CouponAdapter;
import app.adapter.CouponAdapter.Coupon;
import util.ApiClient;
import app.data.OrderDatabase;
import androidx.appcompat.content.res.AppCompatResources;
import app.storage.AppSettingsStore;
import app.storage.Courier;
import app.storage.OrderItem;
import app.storage.Payment;
import app.storage.Product;
import app.storage.ShippingAddress;
import app.util.KeyboardObserver;
import app.widget.LoadingDialog;
import app.widget.LoadingDialog.LoadingDialogBuilder;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.magnetreload.apk.R;
import com.mukesh.OtpView;
import com.w38s.ShippingAddressActivity;
import com.w38s.TransactionDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One controller serves a short stretch of the flow: once a value is entered it hands on to a new
 * controller, so most fields here live only until reopenFlow or showPpobCheckout builds the next
 * one.
 */
public class CheckoutController {
    private final Activity activity;

    /**
     * Lets a host screen take over the ends of the flow. With no listener set,
     * finishWithTransaction opens TransactionDetailsActivity and finishes the activity,
     * showMessage uses AccountErrorDialog, and the end icons of the customer id, phone and
     * notification fields get no click listener.
     */
    public interface OrderListener {
        /**
         * Receives the new transaction id and the raw transaction details response, or null as
         * markup when polling failed, did not parse or was stopped.
         */
        void onTransactionFinished(int transactionId, String markup);

        /**
         * Called from the customer id field's end icon on the phone sheet, with that field so the
         * host can fill it in.
         */
        void onEditCustomerId(TextInputEditText view);

        /**
         * Called from the phone field's end icon on the phone sheet and from the notification
         * number field's end icon on the details sheet.
         */
        void onEditPhone(TextInputEditText view);

        /**
         * Receives server refusal messages, request error messages and JSON parse error messages.
         */
        void onShowError(String message);
    }

    private OrderListener listener;


    /**
     * Each step method replaces the content view and the show listener of this sheet, and
     * showNextStep then calls show on it.
     */
    BottomSheetDialog sheet;
    private final AppSettingsStore session;
    /**
     * Zero means no quantity chosen yet; every request then sends 1. showNextStep asks for a
     * quantity while this lies outside the item's minimum and maximum and the maximum is above 1.
     */
    private int quantity;
    /**
     * Set to 1 when a customer check or an order poll starts and raised once a second on the Timer
     * thread, which is why it is volatile. The check and poll callbacks compare it against their
     * limits, and 0 makes them stop at once.
     */
    private volatile int elapsedSeconds;
    private final SQLiteDatabase database;
    /**
     * Set by onCouponRowClick and cleared by showNextStep, so only the next step becomes the
     * coupon sheet.
     */
    private boolean showCouponFirst;
    private OrderItem orderItem;
    /**
     * Found in setOrderItem from the session by the item's product code; it supplies the labels
     * and says whether a customer id and a phone are needed.
     */
    private Product productInfo;
    private ShippingAddress shippingAddress;
    private Courier courier;
    /**
     * Empty means not yet entered; showNextStep keeps returning to the phone sheet while the
     * product needs a value that is still empty.
     */
    private String customerId = "";
    private String phone = "";
    private Drawable productImage;
    /**
     * Either a JSONArray of label and value pairs or a String, set through setCustomerInfo; when
     * present, loadCustomerInfo shows it without a request.
     */
    private Object customerInfo;
    /**
     * One field shared by the customer checks and the order poll; cancelTimer stops it and sets it
     * back to null.
     */
    private Timer timer;
    private Coupon coupon;
    /**
     * The payment id sent with the order. showOrderDetails resets it to "balance" each time it
     * builds the sheet, and only a choice in the payment list changes it.
     */
    private String paymentMethod;
    /**
     * Built on first need and then reused across the send, the PIN prompt, token resends and
     * polling, so every path shows and dismisses the same dialog.
     */
    private LoadingDialog loadingDialog;
    /**
     * Non-null exactly while registered: each unregister also clears it, and the null checks in
     * the order callbacks rely on that.
     */
    private BroadcastReceiver tokenReceiver;
    /**
     * The open courier or payment list dialog; a tap on an item in that list dismisses it.
     */
    private AlertDialog dialog;
    /**
     * Filled once into the phone sheet's fields; unlike customerId and phone, these are not
     * carried to the next controller by reopenFlow.
     */
    private String prefillCustomerId;
    private String prefillPhone;
    /**
     * Fallback limit, in counted seconds, for customer check retries when a response gives no
     * "timeout".
     */
    private final int timeoutSeconds;
    /**
     * Optional custom end icon for the customer id field on the phone sheet; without it the
     * layout's own icon stays.
     */
    private Drawable endIconDrawable;

    /**
     * Each controller opens its own readable database through OrderDatabase. It is used to count
     * and list the saved shipping addresses, and reopenFlow closes it when it hands on to a new
     * controller.
     */
    public CheckoutController(Activity activityParam) {
        // Ten counted seconds; a customer check response can override it with its own "timeout".
        this.timeoutSeconds = 10;
        this.showCouponFirst = false;
        // The sheet is bound to the given activity and reused for every step this controller
        // shows.
        this.sheet = new BottomSheetDialog(activityParam);
        this.activity = activityParam;
        this.session = AppSettingsStore.getInstance(activityParam);
        this.quantity = 0;
        // reopenFlow closes this before making the next controller, which opens its own, so
        // queries here must come before the handover.
        this.database = new OrderDatabase(activityParam).getReadableDatabase();
    }

    /**
     * Runs once the sheet is shown and laid out, when the content height is known; a peek height
     * equal to the whole content opens the sheet fully, and the window keeps the keyboard up and
     * resizes around it.
     */
    private static void onPhoneSheetShow(View view, DialogInterface d) {
        BottomSheetDialog sheetDialog = (BottomSheetDialog) d;
        FrameLayout frameLayout = sheetDialog.findViewById(R.id.design_bottom_sheet);
        if (sheetDialog.getWindow() != null) {
            sheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (frameLayout != null) {
            BottomSheetBehavior.from(frameLayout).setPeekHeight(view.getHeight());
        }
    }

    /**
     * Wired only when a listener is set, so listener is non-null whenever this runs.
     */
    private void onCustomerIdIconClick(TextInputEditText customerIdInput, View v) {
        this.listener.onEditCustomerId(customerIdInput);
    }

    /**
     * Wired only when a listener is set, like the customer id icon.
     */
    private void onPhoneIconClick(TextInputEditText phoneInput, View v) {
        this.listener.onEditPhone(phoneInput);
    }

    /**
     * Keyboard done on the phone field. The typed phone is stored as last_phone before validation,
     * even when validation then fails. The customer id is checked first and the phone second, so
     * at most one error shows per attempt. It returns false in every case, so the editor action is
     * never reported as consumed.
     */
    private boolean onPhoneEditorAction(TextInputEditText customerIdInput, TextInputEditText phoneInput, TextInputLayout customerIdTextInputLayout, TextInputLayout phoneTextInputLayout, TextView v, int id, KeyEvent event) {
        if (id == EditorInfo.IME_ACTION_DONE) {
            Editable customerId = customerIdInput.getText();
            Editable phone = phoneInput.getText();
            if (phone != null) {
                SharedPreferences.Editor editor = this.session.getPreferences().edit();
                editor.putString("last_phone", phone.toString()).apply();
            }
            // A customer id is needed only when the product has a label for it; a null label means
            // the field is hidden and skipped.
            if (this.productInfo.getCustomerIdLabel() != null && (customerId == null || customerId.length() == 0)) {
                customerIdTextInputLayout.setError(this.activity.getString(R.string.error_field_empty).replace("{FIELD}", this.productInfo.getCustomerIdLabel()));
                return false;
            } else if (this.productInfo.isPhoneRequired() && (phone == null || phone.length() == 0)) {
                phoneTextInputLayout.setError(this.activity.getString(R.string.error_field_empty).replace("{FIELD}", this.activity.getString(R.string.phone_number)));
                phoneTextInputLayout.setErrorEnabled(true);
                return false;
            } else {
                // The phone is kept only when the product needs it; otherwise the earlier phone
                // value stays as it was.
                if (this.productInfo.isPhoneRequired()) {
                    this.phone = phone != null ? phone.toString() : "";
                }
                if (customerId != null) {
                    this.customerId = customerId.toString();
                }
                // The next controller receives these values, so its showNextStep finds them filled
                // and moves past the phone step.
                reopenFlow();
                return false;
            }
        }
        return false;
    }

    /**
     * Called when the last digit is in; with "pin" now in params, sendOrder passes the PIN check
     * and posts the order.
     */
    private void onPinEntered(Map params, BottomSheetDialog pinSheet, String s) {
        params.put("pin", s);
        pinSheet.dismiss();
        sendOrder(params);
    }

    /**
     * The current state is read from the button label: when it equals the localized show text, a
     * null masking character reveals the digits and the label becomes hide; otherwise the mask
     * returns and the label becomes show.
     */
    private void togglePinVisibility(MaterialButton view2, OtpView pinView, View v) {
        if (view2.getText().toString().equalsIgnoreCase(this.activity.getString(R.string.show))) {
            pinView.setMaskingChar(null);
            view2.setText(R.string.hide);
            return;
        }
        pinView.setMaskingChar("●");
        view2.setText(R.string.show);
    }

    /**
     * cancel rather than dismiss, so the PIN sheet's cancel listener runs and closes the loading
     * dialog.
     */
    private static void dismissPinSheet(BottomSheetDialog pinSheet, View v) {
        pinSheet.cancel();
    }

    /**
     * Sizes the PIN sheet to its content, clears the dim so the sheet behind stays visible, and
     * keeps the keyboard up with the window resizing around it.
     */
    private static void onPinSheetShow(View view, DialogInterface d) {
        BottomSheetDialog sheetDialog = (BottomSheetDialog) d;
        FrameLayout frameLayout = sheetDialog.findViewById(R.id.design_bottom_sheet);
        if (frameLayout != null) {
            BottomSheetBehavior.from(frameLayout).setPeekHeight(view.getHeight());
        }
        if (sheetDialog.getWindow() != null) {
            sheetDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            sheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Rejects an empty value or one outside the item's range and shows the helper text as the
     * error. For minimum 1 and maximum 5, entering 7 shows the error; entering 3 stores 3 and
     * hands on, and the next controller skips the quantity step. It returns false either way.
     */
    private boolean onQuantityEditorAction(TextInputEditText quantityInput, TextInputLayout quantityTextInputLayout, String quantityHelper, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Editable quantity = quantityInput.getText();
            if (quantity == null || quantity.length() == 0 || Integer.parseInt(quantity.toString()) < this.orderItem.getMinQuantity() || Integer.parseInt(quantity.toString()) > this.orderItem.getMaxQuantity()) {
                quantityTextInputLayout.setError(quantityHelper);
                quantityTextInputLayout.setErrorEnabled(true);
                return false;
            }
            this.quantity = Integer.parseInt(quantity.toString());
            reopenFlow();
            return false;
        }
        return false;
    }

    /**
     * A true value hides the button and false shows it; showQuantityDialog passes the keyboard
     * observer's value, so the button gives way to the keyboard.
     */
    private static void setFabVisibility(FloatingActionButton fab, boolean isVisible) {
        fab.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * The next button runs the same range check as the keyboard done action and hands on only for
     * a valid quantity.
     */
    private void onQuantitySubmit(TextInputEditText quantityInput, TextInputLayout quantityTextInputLayout, String quantityHelper, View s) {
        Editable quantity = quantityInput.getText();
        if (quantity == null || quantity.length() == 0 || Integer.parseInt(quantity.toString()) < this.orderItem.getMinQuantity() || Integer.parseInt(quantity.toString()) > this.orderItem.getMaxQuantity()) {
            quantityTextInputLayout.setError(quantityHelper);
            quantityTextInputLayout.setErrorEnabled(true);
            return;
        }
        this.quantity = Integer.parseInt(quantity.toString());
        reopenFlow();
    }

    /**
     * Opens the quantity sheet at its full content height with the keyboard showing and the window
     * resizing around it.
     */
    private static void onQuantitySheetShow(View view, DialogInterface d) {
        BottomSheetDialog sheetDialog = (BottomSheetDialog) d;
        FrameLayout frameLayout = sheetDialog.findViewById(R.id.design_bottom_sheet);
        if (sheetDialog.getWindow() != null) {
            sheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (frameLayout != null) {
            BottomSheetBehavior.from(frameLayout).setPeekHeight(view.getHeight());
        }
    }

    /**
     * Closing the address list only dismisses the sheet; no step follows.
     */
    private void onShippingCloseClick(View v) {
        this.sheet.dismiss();
    }

    /**
     * Closes the checkout sheet and opens the address screen with "add" set to true.
     */
    private void onShippingAddClick(View v) {
        this.sheet.dismiss();
        this.activity.startActivity(new Intent(this.activity, ShippingAddressActivity.class).putExtra("add", true));
    }

    /**
     * Opens the address list sheet at its full content height.
     */
    private static void onShippingSheetShow(View view, DialogInterface d) {
        BottomSheetDialog sheetDialog = (BottomSheetDialog) d;
        FrameLayout bottomSheet = sheetDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(view.getHeight());
        }
    }

    /**
     * Ends the order: stops the timer, closes the loading dialog and the sheet, then either gives
     * the id and response to the listener or, with no listener, opens the transaction details
     * screen with the id and any response text as "data" and finishes the current activity.
     */
    private void finishWithTransaction(int id, String markup) {
        cancelTimer();
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        if (this.listener == null) {
            this.sheet.dismiss();
            Intent intent = new Intent(this.activity, TransactionDetailsActivity.class);
            intent.putExtra("id", id);
            if (markup != null) {
                intent.putExtra("data", markup);
            }
            this.activity.startActivity(intent);
            this.activity.finish();
            return;
        }
        this.sheet.dismiss();
        this.listener.onTransactionFinished(id, markup);
    }

    /**
     * Hands the flow to a fresh controller. Quantity, item, customer id, phone, product image,
     * courier, address and listener carry over; coupon, payment method, customer info, prefill
     * values and the end icon do not, so the new controller starts them empty.
     */
    private void reopenFlow() {
        if (this.sheet.isShowing()) {
            this.sheet.dismiss();
        }
        // This controller's database is closed before the handover because the new controller
        // opens its own.
        this.database.close();
        CheckoutController orderDialog = new CheckoutController(this.activity);
        orderDialog.setQuantity(this.quantity);
        orderDialog.setOrderItem(this.orderItem);
        orderDialog.setCustomerId(this.customerId);
        orderDialog.setPhone(this.phone);
        orderDialog.setProductImage(this.productImage);
        orderDialog.setCourier(this.courier);
        orderDialog.setShippingAddress(this.shippingAddress);
        orderDialog.setListener(this.listener);
        orderDialog.showNextStep();
    }

    /**
     * Parses the shipping cost results into couriers and lists them in a dialog. A parse error
     * ends the loop, so only the couriers read before it are listed. Each courier's estimate is
     * the _estimation_ text with {EST} replaced by the server's etd.
     */
    private void showCourierList(JSONArray results) {
        final String etd = this.activity.getResources().getString(R.string._estimation_);
        final ArrayList<Courier> couriers = new ArrayList<>();
        try {
            for (int i = 0; i < results.length(); i++) {
                JSONObject r = results.getJSONObject(i);
                Courier c = new Courier();
                c.setId(r.getString("id"));
                c.setName(r.getString("name"));
                c.setCost(r.getInt("cost"));
                c.setCostText(r.getString("cost_str"));
                c.setEtd(etd.replace("{EST}", r.getString("etd")));
                c.setPaymentAmount(r.getInt("payment_amount"));
                c.setPaymentAmountText(r.getString("payment_amount_str"));
                couriers.add(c);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        View view2 = View.inflate(this.activity, R.layout.order_courier_dialog, null);
        RecyclerView recyclerView = view2.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new RecyclerView.Adapter<CourierViewHolder>() {
            @Override
            public int getItemCount() {
                return couriers.size();
            }

            @Override
            public void onBindViewHolder(CourierViewHolder holder, int position) {
                // Only the first row shows the divider; the same rule holds in the payment and
                // address lists.
                holder.divider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                holder.nameText.setText(couriers.get(position).getName());
                holder.estimationText.setText(couriers.get(position).getEtd());
                holder.costText.setText(couriers.get(position).getCostText());
                holder.itemView.setOnClickListener(v -> onCourierSelected(couriers, position, v));
            }

            // Choosing a courier completes the shipping step; the next controller receives both
            // the courier and the address, so it goes straight to the order details.
            private void onCourierSelected(ArrayList<Courier> couriers, int position, View v) {
                CheckoutController.this.dialog.dismiss();
                CheckoutController.this.courier = couriers.get(position);
                reopenFlow();
            }

            @Override
            public CourierViewHolder onCreateViewHolder(ViewGroup parent, int position) {
                View list = LayoutInflater.from(CheckoutController.this.activity).inflate(R.layout.order_courier_list, parent, false);
                return new CourierViewHolder(list);
            }
        });
        // The list dialog can be cancelled, which leaves the courier unset and the flow closed.
        AppAlertDialogBuilder builder = new AppAlertDialogBuilder(this.activity);
        builder.setCancelableFlag(true);
        builder.setView(view2);
        this.dialog = builder.create();
        this.dialog.show();
    }

    /**
     * Lists the payment methods in a dialog over the details sheet. Choosing one only updates
     * paymentMethod and the label on the open details sheet; unlike the courier list it does not
     * restart the flow.
     */
    private void showPaymentList(ArrayList<Payment> paymentsList, TextView paymentTextView) {
        View view2 = View.inflate(this.activity, R.layout.order_payment_dialog, null);
        RecyclerView recyclerView = view2.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new RecyclerView.Adapter<PaymentViewHolder>() {
            @Override
            public int getItemCount() {
                return paymentsList.size();
            }

            @Override
            public void onBindViewHolder(PaymentViewHolder holder, int position) {
                holder.divider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                holder.nameText.setText(paymentsList.get(position).getName());
                // Disabled methods show the icon and get no click listener, so a tap does nothing.
                if (paymentsList.get(position).isDisabled()) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.itemView.setEnabled(false);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(v -> onPaymentChosen(paymentsList, position, paymentTextView, v));
                }
            }

            private void onPaymentChosen(ArrayList<Payment> paymentsList, int position, TextView paymentTextView, View v) {
                CheckoutController.this.dialog.dismiss();
                CheckoutController.this.paymentMethod = paymentsList.get(position).getId();
                paymentTextView.setText(paymentsList.get(position).getName());
            }

            @Override
            public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int position) {
                View list = LayoutInflater.from(CheckoutController.this.activity).inflate(R.layout.order_payment_list, parent, false);
                return new PaymentViewHolder(list);
            }
        });
        AppAlertDialogBuilder builder = new AppAlertDialogBuilder(this.activity);
        builder.setCancelableFlag(true);
        builder.setView(view2);
        this.dialog = builder.create();
        this.dialog.show();
    }

    /**
     * Builds the order request from this controller's state on top of the session's auth params.
     * voucherCode 0 falls back to the item's voucher id, quantity 0 is sent as 1, and customer id,
     * phone and payment go as empty strings when unset. The phone argument is the notification
     * number, empty when the box is off.
     */
    private void submitOrder(int voucherCode, String phone) {
        Map<String, String> params = this.session.buildAuthParams();
        params.put("voucher_id", String.valueOf(voucherCode == 0 ? this.orderItem.getVoucherId() : voucherCode));
        params.put("id_plgn", this.customerId == null || this.customerId.isEmpty() ? "" : this.customerId);
        params.put("phone", this.phone == null ? "" : this.phone);
        params.put("quantity", this.quantity == 0 ? "1" : String.valueOf(this.quantity));
        params.put("sms_notification", phone);
        if (this.coupon != null) {
            params.put("coupon_code", this.coupon.getCode());
            params.put("coupon_ref_id", this.coupon.getRefId());
        }
        // With an address, its phone replaces the entered phone, and the address fields go under
        // bracketed shipping keys.
        if (this.shippingAddress != null) {
            params.put("phone", this.shippingAddress.getPhone());
            params.put("shipping[name]", this.shippingAddress.getName());
            params.put("shipping[phone]", this.shippingAddress.getPhone());
            params.put("shipping[province_id]", String.valueOf(this.shippingAddress.getProvinceId()));
            params.put("shipping[city_id]", String.valueOf(this.shippingAddress.getCityId()));
            params.put("shipping[postal_code]", this.shippingAddress.getPostalCode());
            params.put("shipping[address]", this.shippingAddress.getAddress());
        }
        // The courier id is sent only when one was chosen in the courier list.
        if (this.courier != null) {
            params.put("shipping[courier_id]", this.courier.getId());
        }
        params.put("payment", this.paymentMethod == null ? "" : this.paymentMethod);
        // Both branches end in sendOrder. When location permission is granted, or the API level is
        // below 23, the loading dialog is also shown first, even before a PIN sheet; cancelling that
        // sheet closes it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || this.activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            sendOrderWithLoading(params);
        } else {
            sendOrder(params);
        }
    }

    /**
     * Posts the order. When the config requires a PIN and params hold none, it shows the PIN sheet
     * instead, and onPinEntered calls back here with "pin" added. The same params map is reused by
     * the token receiver, so a resend carries every field plus the token.
     */
    private void sendOrder(Map<String, String> params) {
        if (((Boolean) this.session.getConfig("pin_required", false)).booleanValue() && !params.containsKey("pin")) {
            showPinDialog(params);
            return;
        }
        // Only an empty phone is replaced, by user_phone from the app preferences or an empty
        // string when that is missing.
        String phone = params.get("phone");
        if (phone != null && phone.isEmpty()) {
            params.put("phone", this.session.getAppPreferences().getString("user_phone", ""));
        }
        // Created here when sendOrder is reached without sendOrderWithLoading, so both paths end
        // up with one dialog.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialogBuilder(this.activity).setMessage(this.activity.getString(R.string.processing)).setCancelable(false).build();
        }
        if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
        // The receiver is registered when none is, and stays until the server answers or the request
        // fails. A broadcast with a "token" extra resends the order with that token. A broadcast
        // without it unregisters the receiver and closes the loading dialog.
        if (this.tokenReceiver == null) {
            this.tokenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A resend reuses params and runs sendOrder again, which finds the receiver
                    // still registered and does not register another.
                    if (intent.getStringExtra("token") != null) {
                        params.put("token", intent.getStringExtra("token"));
                        sendOrder(params);
                        return;
                    }
                    CheckoutController.this.activity.unregisterReceiver(CheckoutController.this.tokenReceiver);
                    CheckoutController.this.tokenReceiver = null;
                    CheckoutController.this.loadingDialog.dismiss();
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.w38s.TOKEN_RECEIVER");
            // From API 33 the export flag is passed; RECEIVER_NOT_EXPORTED keeps broadcasts from
            // other apps out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.activity.registerReceiver(this.tokenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.activity.registerReceiver(this.tokenReceiver, filter);
            }
        }
        // The same client is passed on to pollTransactionDetails for every poll of the new
        // transaction.
        ApiClient api = new ApiClient(this.activity);
        api.request(this.session.apiUrl("order"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String resp) {
                // A broadcast without a token, or the answer to an earlier send of this order, may
                // have unregistered the receiver already.
                if (CheckoutController.this.tokenReceiver != null) {
                    CheckoutController.this.activity.unregisterReceiver(CheckoutController.this.tokenReceiver);
                    CheckoutController.this.tokenReceiver = null;
                }
                try {
                    JSONObject r = new JSONObject(resp);
                    // success is the outcome of the request and status the outcome of the order;
                    // both must be true to go on to polling, and either false shows the server's
                    // message.
                    if (r.getBoolean("success")) {
                        if (!r.getBoolean("status")) {
                            CheckoutController.this.loadingDialog.dismiss();
                            CheckoutController.this.showMessage(r.getString("message"));
                            return;
                        }
                        // Only an accepted order saves the phone as last_phone, which the next
                        // phone sheet fills in.
                        CheckoutController.this.session.getPreferences().edit().putString("last_phone", CheckoutController.this.phone != null ? CheckoutController.this.phone : "").apply();
                        CheckoutController.this.sheet.dismiss();
                        // Starting at 1 matters: the poll callback treats 0 as stopped and would
                        // finish at once.
                        CheckoutController.this.elapsedSeconds = 1;
                        CheckoutController.this.timer = new Timer();
                        CheckoutController.this.timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                elapsedSeconds++;
                            }
                        }, 0, 1000);
                        // The loading dialog stays up while the new transaction id is polled;
                        // finishWithTransaction or the follow-up paths close it.
                        CheckoutController.this.pollTransactionDetails(api, r.getJSONObject("results").getInt("id"));
                        return;

                    }
                    CheckoutController.this.loadingDialog.dismiss();
                    CheckoutController.this.showMessage(r.getString("message"));
                } catch (JSONException e) {
                    CheckoutController.this.loadingDialog.dismiss();
                    CheckoutController.this.showMessage(e.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                // As in onSuccess, the receiver may be gone already: a broadcast without a token, or
                // the answer to an earlier send of this order, unregistered it.
                if (CheckoutController.this.tokenReceiver != null) {
                    CheckoutController.this.activity.unregisterReceiver(CheckoutController.this.tokenReceiver);
                    CheckoutController.this.tokenReceiver = null;
                }
                CheckoutController.this.loadingDialog.dismiss();
                CheckoutController.this.showMessage(message);
            }
        });
    }

    private void setCourier(Courier courier) {
        this.courier = courier;
    }

    /**
     * With no listener the message goes to AccountErrorDialog, called with false; otherwise the
     * host shows it.
     */
    private void showMessage(String message) {
        if (this.listener == null) {
            AccountErrorDialog.showError(this.activity, message, false);
        } else {
            this.listener.onShowError(message);
        }
    }

    /**
     * Shows the loading dialog before sendOrder, so it is already up when a PIN sheet opens; it is
     * built the same way as in sendOrder so both paths share one dialog.
     */
    @SuppressLint("MissingPermission")
    private void sendOrderWithLoading(Map<String, String> params) {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialogBuilder(this.activity).setMessage(this.activity.getString(R.string.processing)).setCancelable(false).build();
        }
        if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
        sendOrder(params);
    }

    /**
     * Runs one customer lookup for the customer id or phone check. Customer info that is already
     * set is shown without a request. While the response reports a pending result, it requests
     * again at once until elapsedSeconds reaches the timeout. Every other end of the check stops
     * the check timer.
     */
    private void loadCustomerInfo(MaterialButton checkButton, ProgressBar checkProgressBar, LinearLayout checkerResultText, String customerIdLabel) {
        // Read once into a local, and a stored value short-circuits the request, so it is shown
        // with no progress bar.
        final Object customerInfo = this.customerInfo;
        checkButton.setVisibility(View.GONE);
        if (customerInfo != null) {
            cancelTimer();
            checkProgressBar.setVisibility(View.GONE);
            showCustomerInfo(customerInfo, checkerResultText, customerIdLabel);
            return;
        }
        checkProgressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = this.session.buildAuthParams();
        params.put("requests[customer_info][provider_id]", String.valueOf(this.orderItem.getProviderId()));
        params.put("requests[customer_info][voucher_id]", String.valueOf(this.orderItem.getVoucherId()));
        params.put("requests[customer_info][customer_id]", this.customerId == null ? "" : this.customerId);
        // The phone is sent as held; setPhone and the field's initial value keep it non-null.
        params.put("requests[customer_info][phone_number]", this.phone);
        ApiClient api = new ApiClient(this.activity);
        api.request(this.session.apiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String resp) {
                // Zero here means the count was never started in this controller; the check then
                // only restores the button and stops the timer.
                if (CheckoutController.this.elapsedSeconds != 0) {
                    try {
                        JSONObject r = new JSONObject(resp);
                        if (r.getBoolean("success")) {
                            JSONObject c = r.getJSONObject("customer_info");
                            if (c.getBoolean("success")) {
                                // An array of label and value pairs is a finished result and is
                                // rendered as rows.
                                if (c.has("results") && (c.get("results") instanceof JSONArray)) {
                                    CheckoutController.this.cancelTimer();
                                    checkProgressBar.setVisibility(View.GONE);
                                    CheckoutController.this.showCustomerInfo(c.getJSONArray("results"), checkerResultText, customerIdLabel);
                                    return;
                                } else if (c.getString("result").isEmpty()) {
                                    // An empty result means the lookup is still pending; retry until the timeout
                                    int timeoutSec;
                                    // The timer's first tick runs at once, so the count is 2
                                    // almost immediately and reaches 10 after about eight seconds;
                                    // with the default limit of 10, retries run back to back until
                                    // then and the check button returns.
                                    if (c.has("timeout")) {
                                        timeoutSec = c.getInt("timeout");
                                    } else {
                                        timeoutSec = CheckoutController.this.timeoutSeconds;
                                    }
                                    if (CheckoutController.this.elapsedSeconds >= timeoutSec) {
                                        checkProgressBar.setVisibility(View.GONE);
                                        checkButton.setVisibility(View.VISIBLE);
                                        CheckoutController.this.cancelTimer();
                                        return;
                                    }
                                    CheckoutController.this.loadCustomerInfo(checkButton, checkProgressBar, checkerResultText, customerIdLabel);
                                    return;
                                } else {
                                    // A non-empty result string is a finished result and is shown
                                    // as HTML text.
                                    CheckoutController.this.cancelTimer();
                                    checkProgressBar.setVisibility(View.GONE);
                                    CheckoutController.this.showCustomerInfo(c.getString("result"), checkerResultText, customerIdLabel);
                                    return;
                                }
                            }
                            // A failed lookup, a failed request or a parse error all end alike:
                            // progress hidden, the check button back and the timer stopped.
                            checkProgressBar.setVisibility(View.GONE);
                        } else {
                            checkProgressBar.setVisibility(View.GONE);
                        }
                        checkButton.setVisibility(View.VISIBLE);
                        CheckoutController.this.cancelTimer();
                    } catch (JSONException e) {
                        checkProgressBar.setVisibility(View.GONE);
                        checkButton.setVisibility(View.VISIBLE);
                        CheckoutController.this.cancelTimer();
                    }
                } else {
                    checkProgressBar.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    CheckoutController.this.cancelTimer();
                }
            }

            @Override
            public void onError(String message) {
                // Both branches do the same: hide the progress, show the check button and stop the
                // timer.
                if (CheckoutController.this.elapsedSeconds != 0) {
                    checkProgressBar.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    CheckoutController.this.cancelTimer();
                    return;
                }
                checkProgressBar.setVisibility(View.GONE);
                checkButton.setVisibility(View.VISIBLE);
                CheckoutController.this.cancelTimer();
            }
        });
    }

    private void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /** Stops the seconds timer, if one runs. */
    private void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
    }

    /**
     * Asks the server for courier costs to the chosen address, with its own loading dialog. On
     * success it lists the couriers; any failure only shows a message, since the sheet is already
     * dismissed and no step follows.
     */
    private void loadShippingCosts() {
    final LoadingDialog dialog = new LoadingDialogBuilder(this.activity).setMessage(this.activity.getString(R.string.processing)).setCancelable(false).build();
    dialog.show();
    Map<String, String> params = this.session.buildAuthParams();
    params.put("requests[shipping_costs][voucher_id]", String.valueOf(this.orderItem.getVoucherId()));
    params.put("requests[shipping_costs][province_id]", String.valueOf(this.shippingAddress.getProvinceId()));
    params.put("requests[shipping_costs][city_id]", String.valueOf(this.shippingAddress.getCityId()));
    params.put("requests[shipping_costs][postal_code]", this.shippingAddress.getPostalCode());
    // Quantity 0 is sent as 1, as in the order request.
    params.put("requests[shipping_costs][quantity]", this.quantity == 0 ? "1" : String.valueOf(this.quantity));
    ApiClient api = new ApiClient(this.activity);
    api.request(this.session.apiUrl("get"), params, new ApiClient.ApiCallback() {
        @Override
        public void onSuccess(String resp) {
            dialog.dismiss();
            try {
                JSONObject r = new JSONObject(resp);
                if (r.getBoolean("success")) {
                    JSONObject c = r.getJSONObject("shipping_costs");
                    if (c.getBoolean("success")) {
                        showCourierList(c.getJSONArray("results"));
                    } else {
                        showMessage(c.getString("message"));
                    }
                } else {
                    showMessage(r.getString("message"));
                }
            } catch (JSONException e) {
                showMessage(e.getMessage());
            }
        }

        @Override
        public void onError(String message) {
            dialog.dismiss();
            showMessage(message);
        }
    });
}

    private void setShippingAddress(ShippingAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    // Polls the transaction while it is still in process, for up to ten seconds
    private void pollTransactionDetails(ApiClient api, int id) {
        // The session helper fetches the transaction by id; each answer either finishes, opens a
        // follow-up or polls again.
        this.session.fetchTransactionDetails(api, id, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String resp) {
                // Zero means the count was stopped, so the transaction is handed on without its
                // response.
                if (CheckoutController.this.elapsedSeconds != 0) {
                    try {
                        JSONObject r = new JSONObject(resp).getJSONObject("transaction_details");
                        if (r.getBoolean("success")) {
                            JSONObject result = r.getJSONObject("results");
                            // Only inquiry or check transactions wait; any other transaction, or a
                            // response without success, finishes at once with the raw response.
                            if ((result.has("is_inquiry_product") && result.getBoolean("is_inquiry_product")) || (result.has("is_ppob_cek") && result.getBoolean("is_ppob_cek"))) {
                                // A follow-up item starts a new checkout through showPpobCheckout,
                                // while non-empty product choices open ProductChoicesDialog for
                                // the transaction id; both close the loading dialog first.
                                if (result.has("ppob_product")) {
                                    CheckoutController.this.loadingDialog.dismiss();
                                    CheckoutController.this.showPpobCheckout(result, OrderItem.fromJson(result.getJSONObject("ppob_product")));
                                    return;
                                } else if (result.has("product_choices") && result.getJSONObject("product_choices").getJSONArray("items").length() > 0) {
                                    CheckoutController.this.loadingDialog.dismiss();
                                    new ProductChoicesDialog(CheckoutController.this.activity, result.getInt("id"), result.getJSONObject("product_choices")).show();
                                    return;
                                } else if (!result.getBoolean("is_in_process")) {
                                    CheckoutController.this.finishWithTransaction(id, resp);
                                } else if (CheckoutController.this.elapsedSeconds < 10) {
                                    CheckoutController.this.pollTransactionDetails(api, id);
                                } else {
                                    CheckoutController.this.cancelTimer();
                                    CheckoutController.this.finishWithTransaction(id, resp);
                                }
                            } else {
                                CheckoutController.this.finishWithTransaction(id, resp);
                            }
                        } else {
                            CheckoutController.this.finishWithTransaction(id, resp);
                        }
                    } catch (JSONException e) {
                        // A parse error finishes with only the id, so the listener or details
                        // screen gets null as markup.
                        CheckoutController.this.finishWithTransaction(id, null);
                    }
                } else {
                    CheckoutController.this.finishWithTransaction(id, null);
                }
            }

            @Override
            public void onError(String message) {
                CheckoutController.this.finishWithTransaction(id, null);
            }
        });
    }

    /**
     * Closing the coupon sheet, whether by picking, applying or going back, resumes the flow on
     * this same controller, once: later closes of the sheet (the order sent) don't reopen it.
     */
    private void onCouponSheetDismiss(DialogInterface d) {
        this.sheet.setOnDismissListener(null);
        showNextStep();
    }

    /**
     * Builds the coupon sheet on this controller's own sheet and prefills the code with the
     * current coupon. Handlers and the coupon request are set up in loadCoupons once the sheet
     * shows.
     */
    private void showCouponDialog() {
        final View view2 = View.inflate(this.activity, R.layout.order_coupon_dialog, null);
        final Toolbar toolbar = view2.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        // The tint is applied only when the navigation icon was set.
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setTint(Color.BLACK);
        }
        final EditText codeEditText = view2.findViewById(R.id.code);
        if (this.coupon != null) {
            codeEditText.setText(this.coupon.getCode());
        }
        final MaterialButton apply = view2.findViewById(R.id.button);
        final TextView couponsText = view2.findViewById(R.id.title);
        final LinearLayout couponProgressLayout = view2.findViewById(R.id.progressLayout);
        RecyclerView recyclerView = view2.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        final CouponAdapter adapter = new CouponAdapter();
        recyclerView.setAdapter(adapter);
        // Made cancellable so back and outside taps close it, which still resumes the flow through
        // the dismiss listener.
        this.sheet.setCancelable(true);
        this.sheet.setContentView(view2);
        this.sheet.setOnDismissListener(d -> onCouponSheetDismiss(d));
        this.sheet.setOnShowListener(d -> loadCoupons(view2, toolbar, adapter, apply, codeEditText, couponProgressLayout, couponsText, d));
    }

    /**
     * Going back leaves the coupon as it was and resumes the flow.
     */
    private void onCouponBackClick(View v) {
        this.sheet.dismiss();
    }


    /**
     * Renders customer info into the check result area. A non-empty array adds one row per label
     * and value pair; a non-empty string is shown as HTML; an empty array, an empty string or any
     * other type hides the area. The second set of views is used when the label equals the phone
     * number text, as onCheckPhoneClick passes.
     */
    private void showCustomerInfo(Object customerInfo, LinearLayout checkerResultView, String customerIdLabel) {
        if (customerInfo instanceof JSONArray && ((JSONArray) customerInfo).length() > 0) {
            LinearLayout resultView = checkerResultView.findViewById(customerIdLabel.equals(this.activity.getString(R.string.phone_number)) ? R.id.checkerResult2View : R.id.checkerResultView);
            try {
                // Each entry must itself be an array whose first two items are label and value; a
                // bad entry hides the inner list, while the outer area still becomes visible
                // below.
                for (int i = 0; i < ((JSONArray) customerInfo).length(); i++) {
                    JSONArray result = ((JSONArray) customerInfo).getJSONArray(i);
                    View detail = View.inflate(this.activity, R.layout.order_details_billing_detail_item, null);
                    ((TextView) detail.findViewById(R.id.text)).setText(result.getString(0));
                    ((TextView) detail.findViewById(R.id.text2)).setText(result.getString(1));
                    resultView.addView(detail);
                }
                resultView.setVisibility(View.VISIBLE);
            } catch (JSONException ex) {
                resultView.setVisibility(View.GONE);
            }
        } else if (customerInfo instanceof String) {
            if (((String) customerInfo).isEmpty()) {
                checkerResultView.setVisibility(View.GONE);
                return;
            }
            TextView checkerResultText = checkerResultView.findViewById(customerIdLabel.equals(this.activity.getString(R.string.phone_number)) ? R.id.checkerResult2Text : R.id.checkerResultText);
            // The mode argument exists from API 24; older versions use the one-argument overload.
            checkerResultText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml((String) customerInfo, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml((String) customerInfo));
            checkerResultText.setVisibility(View.VISIBLE);
        } else {
            checkerResultView.setVisibility(View.GONE);
            return;
        }
        checkerResultView.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the tapped coupon, including its ref id, and closes the sheet, which resumes the flow
     * with it.
     */
    private void onCouponSelected(CouponAdapter adapter, int position) {
        this.coupon = adapter.getItem(position);
        this.sheet.dismiss();
    }

    /**
     * Shown for items whose type is not 0 when no address is saved: the list is hidden, close just
     * dismisses, and the button opens the address screen in add mode.
     */
    private void showEmptyShippingDialog() {
        View view2 = View.inflate(this.activity, R.layout.order_shipping_dialog, null);
        view2.findViewById(R.id.empty).setVisibility(View.VISIBLE);
        view2.findViewById(R.id.recyclerView).setVisibility(View.GONE);
        view2.findViewById(R.id.close).setOnClickListener(this::onSheetDismissClick);
        view2.findViewById(R.id.button).setOnClickListener(v -> onAddShippingAddressClick(v));
        this.sheet.setContentView(view2);
        this.sheet.setOnShowListener(d -> onEmptySheetShow(view2, d));
    }

    /**
     * An empty field removes the coupon. A code equal to the current coupon's code keeps that
     * coupon and its ref id; a new code makes a coupon with an empty ref id, name and description.
     * For example, reopening the sheet with a listed coupon prefilled and pressing apply keeps the
     * listed ref id.
     */
    private void onCouponApply(EditText codeEditText, View v) {
        String codeText = codeEditText.getText().toString();
        if (!codeText.isEmpty()) {
            if (this.coupon == null || !this.coupon.getCode().equals(codeText)) {
                this.coupon = new Coupon().setCode(codeEditText.getText().toString()).setRefId("").setName("").setDescription("").setEnabled(true);
            }
        } else {
            this.coupon = null;
        }
        this.sheet.dismiss();
    }

    /**
     * Starts a checkout for a follow-up item on a fresh controller. With billing_details present,
     * customer info is that array when non-empty and null when empty; without it, customer info is
     * the sn string when non-empty, else null. Phone, customer id and listener carry over;
     * quantity, courier, address and coupon do not.
     */
    private void showPpobCheckout(JSONObject result, OrderItem ppobItem) throws JSONException {
        CheckoutController orderDialog = new CheckoutController(this.activity);
        orderDialog.setOrderItem(ppobItem);
        orderDialog.setCustomerInfo(result.has("billing_details") ? result.getJSONArray("billing_details").length() > 0 ? result.getJSONArray("billing_details") : null : !result.getString("sn").isEmpty() ? result.getString("sn") : null);
        orderDialog.setPhone(this.phone);
        if (this.customerId != null) {
            orderDialog.setCustomerId(this.customerId);
        }
        if (this.listener != null) {
            orderDialog.setListener(this.listener);
        }
        orderDialog.showNextStep();
    }

    /**
     * Runs when the coupon sheet shows: sizes it, wires the back, tap and apply handlers, then
     * asks for coupons for the current item, customer, quantity, courier and payment. Answers are
     * applied only while the sheet is still showing, so a late answer after closing changes
     * nothing.
     */
    private void loadCoupons(View view2, Toolbar toolbar, CouponAdapter adapter, MaterialButton apply, EditText codeEditText, LinearLayout couponProgressLayout, TextView couponsText, DialogInterface dialog) {
        FrameLayout frameLayout = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        if (frameLayout != null) {
            BottomSheetBehavior.from(frameLayout).setPeekHeight(view2.getHeight());
        }
        toolbar.setNavigationOnClickListener(v -> onCouponBackClick(v));
        adapter.setOnItemClickListener(p -> onCouponSelected(adapter, p));
        apply.setOnClickListener(p -> onCouponApply(codeEditText, p));
        Map<String, String> params = this.session.buildAuthParams();
        params.put("requests[coupon][product]", String.valueOf(this.orderItem.getProductCode()));
        params.put("requests[coupon][provider_id]", String.valueOf(this.orderItem.getProviderId()));
        params.put("requests[coupon][voucher_id]", String.valueOf(this.orderItem.getVoucherId()));
        // Empty strings stand in for unset values, and quantity 0 goes as 1, matching the order
        // request.
        params.put("requests[coupon][phone_number]", this.phone == null ? "" : this.phone);
        params.put("requests[coupon][customer_id]", this.customerId == null || this.customerId.isEmpty() ? "" : this.customerId);
        params.put("requests[coupon][quantity]", this.quantity == 0 ? "1" : String.valueOf(this.quantity));
        params.put("requests[coupon][courier]", this.courier == null ? "" : this.courier.getId());
        params.put("requests[coupon][payment]", this.paymentMethod == null ? "" : this.paymentMethod);
        new ApiClient(this.activity).request(this.session.apiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String resp) {
                if (((BottomSheetDialog) dialog).isShowing()) {
                    try {
                        JSONObject r = new JSONObject(resp);
                        couponProgressLayout.setVisibility(View.GONE);
                        if (r.getBoolean("success")) {
                            // A successful response without a coupon key only hides the progress,
                            // leaving the list empty.
                            if (r.has("coupon")) {
                                JSONObject coupon = r.getJSONObject("coupon");
                                if (coupon.getBoolean("success")) {
                                    JSONArray results = coupon.getJSONArray("results");
                                    // The coupons title appears only when at least one coupon came
                                    // back.
                                    if (results.length() > 0) {
                                        couponsText.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < results.length(); i++) {
                                            JSONObject item = results.getJSONObject(i);
                                            adapter.addCoupon(new Coupon().setCode(item.getString("code")).setRefId(item.getString("ref_id")).setName(item.getString("name")).setDescription(item.getString("description")).setEnabled(item.getBoolean("enabled")));
                                        }
                                    }
                                }
                            } else if (((BottomSheetDialog) dialog).isShowing()) {
                                couponProgressLayout.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException ex) {
                        couponProgressLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String message) {
                if (((BottomSheetDialog) dialog).isShowing()) {
                    couponProgressLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds the final summary sheet: product, provider and voucher, an optional voucher
     * description, shipping or the amount to pay, customer id and phone rows with optional checks,
     * the payment choice, an optional notification number and the buy button.
     */
    private void showOrderDetails() {
        View view2 = View.inflate(this.activity, R.layout.order_details_dialog, null);
        TextView titleText = view2.findViewById(R.id.title);
        titleText.setText(R.string.order_details);
        ImageView imageView = view2.findViewById(R.id.imageView);
        if (this.productImage != null) {
            imageView.setImageDrawable(this.productImage);
        } else {
            imageView.setVisibility(View.GONE);
        }
        TextView productName = view2.findViewById(R.id.productName);
        TextView providerName = view2.findViewById(R.id.providerName);
        TextView voucherNameText = view2.findViewById(R.id.voucher);
        TextView voucherPrice = view2.findViewById(R.id.price);
        TextView customerId = view2.findViewById(R.id.customerId);
        TextView customerPhone = view2.findViewById(R.id.phoneNumber);
        productName.setText(this.productInfo.getProductLabel());
        TextView productNameLabel = view2.findViewById(R.id.labelProviderName);
        productNameLabel.setText(this.productInfo.getProviderLabel());
        providerName.setText(this.orderItem.getProviderName());
        TextView providerNameLabel = view2.findViewById(R.id.labelVoucher);
        providerNameLabel.setText(this.productInfo.getVoucherLabel());
        voucherNameText.setText(this.orderItem.getVoucherName());
        String voucherDescription = this.session.getVoucherDescription(this.orderItem.getProductCode(), this.orderItem.getVoucherId());
        if (!(voucherDescription == null || voucherDescription.isEmpty())) {
            // Links in the description open through session.openUrl with the sheet closed, instead
            // of loading inside the web view.
            final WebView webView = view2.findViewById(R.id.webView);
            webView.getSettings().setUserAgentString("WebView");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    CheckoutController.this.sheet.dismiss();
                    CheckoutController.this.session.openUrl(url);
                    return true;
                }
            });
            this.session.loadHtmlContent(this.activity, webView, voucherDescription);
            view2.findViewById(R.id.descriptionLayout).setVisibility(View.VISIBLE);
        }
        // The total: the end of the price row and, without shipping, the amount to pay.
        String totalText = this.quantity > 1 ? this.session.formatRupiah(this.orderItem.getPrice() * this.quantity) : this.orderItem.getPriceText();
        // With an address, the amount to pay is the courier's payment amount, so a courier must be
        // set by then; the courier list hands on both together.
        if (this.shippingAddress != null) {
            ((TextView) view2.findViewById(R.id.shippingReceiver)).setText(this.shippingAddress.getName());
            ((TextView) view2.findViewById(R.id.shippingPhone)).setText(this.shippingAddress.getPhone());
            String address = this.shippingAddress.getAddress() + ' ' + this.shippingAddress.getCity() + " - " + this.shippingAddress.getProvince() + ' ' + this.shippingAddress.getPostalCode();
            ((TextView) view2.findViewById(R.id.shippingAddress)).setText(address);
            ((TextView) view2.findViewById(R.id.courierName)).setText(this.courier.getName());
            ((TextView) view2.findViewById(R.id.courierCost)).setText(this.courier.getCostText());
            ((TextView) view2.findViewById(R.id.etd)).setText(this.courier.getEtd().substring(5));
            ((TextView) view2.findViewById(R.id.paymentAmount)).setText(this.courier.getPaymentAmountText());
        } else {
            view2.findViewById(R.id.shipment).setVisibility(View.GONE);
            ((TextView) view2.findViewById(R.id.paymentAmount)).setText(totalText);
        }
        // Only type 0 items show the customer id and phone rows; other types hide both and rely on
        // the shipping rows.
        if (this.orderItem.getType() == 0) {
            boolean customerIdChecked = false;
            if (this.productInfo.getCustomerIdLabel() != null) {
                customerId.setText(this.customerId);
                TextView customerIdLabel = view2.findViewById(R.id.labelCustomerId);
                customerIdLabel.setText(this.productInfo.getCustomerIdLabel());
                MaterialButton checkButton = view2.findViewById(R.id.checkerButton);
                ProgressBar checkProgressBar = view2.findViewById(R.id.progressBar);
                LinearLayout checkerResultText = view2.findViewById(R.id.checkerResult);
                // With a check button text, the check runs at once through performClick, which
                // starts the timer; otherwise customer info passed in is shown without a request.
                if (this.orderItem.getCheckButtonText() != null) {
                    checkButton.setVisibility(View.VISIBLE);
                    checkButton.setText(this.orderItem.getCheckButtonText());
                    checkButton.setOnClickListener(v -> onCheckCustomerClick(checkButton, checkProgressBar, checkerResultText, v));
                    checkButton.performClick();
                    customerIdChecked = true;
                } else if (this.customerInfo != null) {
                    loadCustomerInfo(checkButton, checkProgressBar, checkerResultText, this.productInfo.getCustomerIdLabel());
                }
            } else {
                ((LinearLayout) customerId.getParent().getParent()).setVisibility(View.GONE);
            }
            if (this.productInfo.isPhoneRequired()) {
                customerPhone.setText(this.phone);
                // The phone check runs only when the customer id check did not, so at most one
                // check starts for each sheet.
                if (!customerIdChecked && this.orderItem.getCheckButtonText() != null) {
                    MaterialButton checkButton2 = view2.findViewById(R.id.checkerButton2);
                    ProgressBar checkProgressBar2 = view2.findViewById(R.id.progressBar2);
                    LinearLayout checkerResultText2 = view2.findViewById(R.id.checkerResult2);
                    checkButton2.setVisibility(View.VISIBLE);
                    checkButton2.setText(this.orderItem.getCheckButtonText());
                    checkButton2.setOnClickListener(v -> onCheckPhoneClick(checkButton2, checkProgressBar2, checkerResultText2, v));
                    checkButton2.performClick();
                }
            } else {
                ((LinearLayout) customerPhone.getParent().getParent()).setVisibility(View.GONE);
            }
        } else {
            ((LinearLayout) customerId.getParent().getParent()).setVisibility(View.GONE);
            ((LinearLayout) customerPhone.getParent().getParent()).setVisibility(View.GONE);
        }
        // With price 10000 and quantity 3 the row reads the formatted 10000, then " x 3 = ", then
        // the formatted 30000; quantity 0 or 1 shows only the item's price text.
        voucherPrice.setText(this.quantity > 1 ? this.session.formatRupiah(this.orderItem.getPrice()) + " x " + this.quantity + " = " + totalText : totalText);
        final ArrayList<Payment> payments = this.session.getPayments();
        // With no payment methods configured, balance is sent and the picker is hidden.
        if (payments.size() == 0) {
            this.paymentMethod = "balance";
            view2.findViewById(R.id.selectedPaymentName).setVisibility(View.GONE);
        } else {
            // keyValue maps both ways, id to name and name to id, so the label for the balance id
            // can be looked up directly.
            final Map<String, String> keyValue = new HashMap<>();
            ArrayList<String> paymentListEnabled = new ArrayList<>();
            for (int i = 0; i < payments.size(); i++) {
                Payment payment = payments.get(i);
                keyValue.put(payment.getId(), payment.getName());
                keyValue.put(payment.getName(), payment.getId());
                if (!payment.isDisabled()) {
                    paymentListEnabled.add(payment.getName());
                }
            }
            // Balance is the default every time the sheet is built, whatever was chosen on an
            // earlier details sheet.
            this.paymentMethod = "balance";
            final TextView paymentNameText = view2.findViewById(R.id.selectedPaymentName);
            paymentNameText.setText(keyValue.get("balance"));
            // When balance is the only enabled method the label is hidden and no picker is wired.
            if (paymentListEnabled.size() == 1 && paymentListEnabled.get(0).equals(keyValue.get("balance"))) {
                view2.findViewById(R.id.selectedPaymentName).setVisibility(View.GONE);
            } else {
                view2.findViewById(R.id.selectedPaymentLayout).setOnClickListener(v -> onPaymentSelected(payments, paymentNameText, v));
            }
        }
        MaterialCheckBox notificationCheckBox = view2.findViewById(R.id.checkbox);
        TextInputEditText notificationPhoneEditText = view2.findViewById(R.id.notification);
        TextInputLayout notificationPhoneTextInputLayout = (TextInputLayout) notificationPhoneEditText.getParent().getParent();
        // For one fixed host, the product, provider and price rows are hidden and the notification
        // checkbox and its divider are shown.
        if (this.session.getHost().equals("reseller.example")) {
            ((LinearLayout) productName.getParent().getParent()).setVisibility(View.GONE);
            ((LinearLayout) providerName.getParent().getParent()).setVisibility(View.GONE);
            ((LinearLayout) voucherPrice.getParent().getParent()).setVisibility(View.GONE);
            view2.findViewById(R.id.notificationDivider).setVisibility(View.VISIBLE);
            ((LinearLayout) notificationCheckBox.getParent()).setVisibility(View.VISIBLE);
            notificationPhoneEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Editing the number clears the error that onBuyClick sets.
                    notificationPhoneTextInputLayout.setErrorEnabled(false);
                }
            });
            // The end icon calls the listener, so it is wired only when one is set.
            if (this.listener != null) {
                notificationPhoneTextInputLayout.setEndIconOnClickListener(v -> onNotificationIconClick(notificationPhoneEditText, v));
            }
            notificationCheckBox.setOnCheckedChangeListener((c, isChecked) -> onNotifyCheckedChanged(notificationPhoneTextInputLayout, c, isChecked));
        }
        MaterialButton buttonBuy = view2.findViewById(R.id.buttonBuy);
        // The label follows the product code prefix first, then the lower-cased voucher name
        // prefix; with no match the layout's own text stays.
        if (this.orderItem.getProductCode().startsWith("rental") || this.orderItem.getProductCode().startsWith("sewa")) {
            buttonBuy.setText(R.string.rent_now);
        } else if (this.orderItem.getProductCode().startsWith("donasi")) {
            buttonBuy.setText(R.string.donation_now);
        } else if (this.orderItem.getVoucherName().toLowerCase().startsWith("cek")) {
            buttonBuy.setText(R.string.cek_now);
        } else if (this.orderItem.getVoucherName().toLowerCase().startsWith("bayar")) {
            buttonBuy.setText(R.string.bayar_now);
        }
        // The checkbox and field are read even where they stay hidden; an unchecked box sends an
        // empty notification number.
        buttonBuy.setOnClickListener(l -> onBuyClick(notificationCheckBox, notificationPhoneEditText, notificationPhoneTextInputLayout, l));
        if (this.coupon != null) {
            ((TextView) view2.findViewById(R.id.couponCode)).setText(this.coupon.getCode());
        }
        // The coupon row opens the coupon sheet on this same controller instead of a new one.
        view2.findViewById(R.id.couponLayout).setOnClickListener(this::onCouponRowClick);
        this.sheet.setContentView(view2);
        this.sheet.setOnShowListener(d -> onDetailsSheetShow(view2, d));
    }

    /**
     * Opens the coupon sheet on this controller, so the coupon picked there stays for the order.
     * The details sheet is closed first: only a new show runs the coupon sheet's show listener.
     */
    private void onCouponRowClick(View v) {
        this.sheet.dismiss();
        this.showCouponFirst = true;
        showNextStep();
    }

    private void onSheetDismissClick(View v) {
        this.sheet.dismiss();
    }

    /**
     * Asks for the customer id, the phone, or both, depending on the product. Prefill values take
     * priority; otherwise the phone falls back to last_phone, saved by earlier entries or an
     * accepted order. Keyboard done on the phone field or the next button validates and hands on.
     */
    private void showPhoneDialog() {
        View view2 = View.inflate(this.activity, R.layout.order_phone_number_dialog, null);
        TextInputEditText customerIdInput = view2.findViewById(R.id.customerId);
        TextInputLayout customerIdTextInputLayout = (TextInputLayout) customerIdInput.getParent().getParent();
        if (this.productInfo.getCustomerIdLabel() != null) {
            customerIdTextInputLayout.setHint(this.productInfo.getCustomerIdLabel());
            customerIdTextInputLayout.setVisibility(View.VISIBLE);
            if (this.endIconDrawable != null) {
                customerIdTextInputLayout.setEndIconDrawable(this.endIconDrawable);
            }
            customerIdTextInputLayout.setEndIconTintList(AppCompatResources.getColorStateList(this.activity, R.color.colorPrimary));
            customerIdInput.requestFocus();
        }
        TextInputEditText phoneInput = view2.findViewById(R.id.phoneNumber);
        TextInputLayout phoneTextInputLayout = (TextInputLayout) phoneInput.getParent().getParent();
        // When no phone is asked, the phone field is hidden and the customer id field gets a done
        // key.
        if (!this.productInfo.isPhoneRequired()) {
            phoneTextInputLayout.setVisibility(View.GONE);
            if (this.productInfo.getCustomerIdLabel() != null) {
                customerIdInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        } else if (!customerIdInput.isFocused()) {
            phoneInput.requestFocus();
        }
        if (this.listener != null) {
            customerIdTextInputLayout.setEndIconOnClickListener(v -> onCustomerIdIconClick(customerIdInput, v));
            phoneTextInputLayout.setEndIconOnClickListener(v -> onPhoneIconClick(phoneInput, v));
        }
        String lastPhone = this.session.getPreferences().getString("last_phone", null);
        if (this.prefillCustomerId != null) {
            customerIdInput.setText(this.prefillCustomerId);
            customerIdInput.setSelection(this.prefillCustomerId.length());
        }
        if (this.prefillPhone != null) {
            phoneInput.setText(this.prefillPhone);
            phoneInput.setSelection(this.prefillPhone.length());
        } else if (lastPhone != null) {
            phoneInput.setText(lastPhone);
            phoneInput.setSelection(lastPhone.length());
        }
        phoneInput.setOnEditorActionListener((v, actionId, event) -> onPhoneEditorAction(customerIdInput, phoneInput, customerIdTextInputLayout, phoneTextInputLayout, v, actionId, event));
        FloatingActionButton fab = view2.findViewById(R.id.next);
        fab.setColorFilter(Color.WHITE);
        // The next button gives way to the keyboard while it is up and returns when it hides.
        KeyboardObserver.observe(this.activity, visible -> setNextFabVisibility(fab, visible));
        fab.setOnClickListener(v -> submitPhoneDetails(customerIdInput, phoneInput, customerIdTextInputLayout, phoneTextInputLayout, v));
        this.sheet.setContentView(view2);
        this.sheet.setOnShowListener(dialog -> onPhoneSheetShow(view2, dialog));
    }

    /**
     * Same as onShippingAddClick: closes the sheet and opens the address screen in add mode.
     */
    private void onAddShippingAddressClick(View v) {
        this.sheet.dismiss();
        this.activity.startActivity(new Intent(this.activity, ShippingAddressActivity.class).putExtra("add", true));
    }

    /**
     * Asks for a four-digit PIN on a separate sheet. Entering the last digit closes the sheet and
     * resends the order with "pin". Cancelling, by the cancel text, back or a touch outside, leaves
     * the order unsent and closes the loading dialog when it is up.
     */
    private void showPinDialog(final Map<String, String> params) {
        final BottomSheetDialog pinSheet = new BottomSheetDialog(this.activity);
        View pinView = View.inflate(this.activity, R.layout.pin_view, null);
        pinView.findViewById(R.id.pinLayout).setVisibility(View.VISIBLE);
        pinView.findViewById(R.id.footer).setVisibility(View.GONE);
        ((TextView) pinView.findViewById(R.id.title)).setText(R.string.pin_trx);
        OtpView pin = pinView.findViewById(R.id.otp_view);
        // The autofill hint exists from API 26, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pin.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        }
        pin.setItemCount(4);
        pin.requestFocus();
        pin.setOtpCompletionListener(s -> onPinEntered(params, pinSheet, s));
        MaterialButton showPinButton = pinView.findViewById(R.id.maskButton);
        showPinButton.setOnClickListener(v -> togglePinVisibility(showPinButton, pin, v));
        TextView cancelText = pinView.findViewById(R.id.cancel);
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setOnClickListener(v -> dismissPinSheet(pinSheet, v));
        pinSheet.setCancelable(true);
        // onPinEntered uses dismiss, not cancel, so a completed PIN keeps the loading dialog up
        // for the send.
        pinSheet.setOnCancelListener(d -> {
            if (CheckoutController.this.loadingDialog != null) {
                CheckoutController.this.loadingDialog.dismiss();
            }
        });
        pinSheet.setContentView(pinView);
        pinSheet.setOnShowListener(v -> onPinSheetShow(pinView, v));
        pinSheet.show();
    }

    /**
     * Opens the empty-address sheet at its full content height.
     */
    private static void onEmptySheetShow(View view, DialogInterface d) {
        BottomSheetDialog sheetDialog = (BottomSheetDialog) d;
        FrameLayout bottomSheet = sheetDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(view.getHeight());
        }
    }

    /**
     * Starts the field at the item's minimum and builds the helper text from its range; for
     * minimum 1 and maximum 5, {MIN} and {MAX} become 1 and 5.
     */
    private void showQuantityDialog() {
        View view2 = View.inflate(this.activity, R.layout.order_quantity_dialog, null);
        TextInputEditText quantityInput = view2.findViewById(R.id.quantity);
        quantityInput.setText(String.valueOf(this.orderItem.getMinQuantity()));
        // The cursor goes after the first character, which is the end of the text for a one-digit
        // minimum.
        quantityInput.setSelection(1);
        TextInputLayout quantityTextInputLayout = (TextInputLayout) quantityInput.getParent().getParent();
        String quantityHelper = this.activity.getString(R.string.quantity_helper).replace("{MIN}", String.valueOf(this.orderItem.getMinQuantity())).replace("{MAX}", String.valueOf(this.orderItem.getMaxQuantity()));
        quantityInput.setOnEditorActionListener((v, actionId, event) -> onQuantityEditorAction(quantityInput, quantityTextInputLayout, quantityHelper, v, actionId, event));
        FloatingActionButton fab = view2.findViewById(R.id.next);
        fab.setColorFilter(Color.WHITE);
        KeyboardObserver.observe(this.activity, visible -> setFabVisibility(fab, visible));
        fab.setOnClickListener(s -> onQuantitySubmit(quantityInput, quantityTextInputLayout, quantityHelper, s));
        this.sheet.setContentView(view2);
        this.sheet.setOnShowListener(d -> onQuantitySheetShow(view2, d));
    }

    /**
     * Starts the count at 1, ticking at once and then every second, then runs the first lookup for
     * the customer id; loadCustomerInfo retries against this count.
     */
    private void onCheckCustomerClick(MaterialButton checkButton, ProgressBar checkProgressBar, LinearLayout checkerResultText, View v) {
        this.elapsedSeconds = 1;
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                CheckoutController.this.elapsedSeconds++;
            }
        }, 0, 1000);
        loadCustomerInfo(checkButton, checkProgressBar, checkerResultText, this.productInfo.getCustomerIdLabel());
    }

    /**
     * Lists saved addresses from this controller's database, highest id first. Choosing one stores
     * it and fetches courier costs, which lead to the courier list and then a new controller.
     */
    @SuppressLint("Range")
    private void showShippingDialog() {
        final ArrayList<ShippingAddress> list = new ArrayList<>();
        View view2 = View.inflate(this.activity, R.layout.order_shipping_dialog, null);
        RecyclerView recyclerView = view2.findViewById(R.id.recyclerView);
        ShippingAddress address;
        Cursor cursor = this.database.rawQuery("select * from shipping_address order by id desc", null);
        // The count bounds the loop, so an empty table gives an empty list without reading the
        // cursor.
        int num = cursor.getCount();
        cursor.moveToFirst();
        for (int i = 0; i < num; i++) {
            address = new ShippingAddress();
            address.setId(cursor.getInt(cursor.getColumnIndex("id")));
            address.setName(cursor.getString(cursor.getColumnIndex("name")));
            address.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            address.setProvinceId(cursor.getInt(cursor.getColumnIndex("province_id")));
            address.setProvince(cursor.getString(cursor.getColumnIndex("province")));
            address.setCityId(cursor.getInt(cursor.getColumnIndex("city_id")));
            address.setCity(cursor.getString(cursor.getColumnIndex("city")));
            address.setPostalCode(cursor.getString(cursor.getColumnIndex("postal_code")));
            address.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            list.add(address);
            cursor.moveToNext();
        }
        cursor.close();
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new RecyclerView.Adapter<ShippingViewHolder>() {
            @Override
            public int getItemCount() {
                return list.size();
            }

            @Override
            public void onBindViewHolder(ShippingViewHolder holder, int position) {
                ShippingAddress address = list.get(position);
                holder.divider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                holder.receiverName.setText(address.getName());
                holder.phoneText.setText(address.getPhone());
                String fullAddress = address.getAddress() + ", " + address.getCity() + ", " + address.getProvince() + " " + address.getPostalCode();
                holder.addressText.setText(fullAddress);
                holder.itemView.setOnClickListener(v -> onShippingChosen(address, v));
            }

            private void onShippingChosen(ShippingAddress address, View v) {
                CheckoutController.this.shippingAddress = address;
                CheckoutController.this.sheet.dismiss();
                CheckoutController.this.loadShippingCosts();
            }

            @Override
            public ShippingViewHolder onCreateViewHolder(ViewGroup parent, int position) {
                View list = LayoutInflater.from(parent.getContext()).inflate(R.layout.shipping_address_list, parent, false);
                return new ShippingViewHolder(list);
            }
        });
        view2.findViewById(R.id.close).setOnClickListener(v -> onShippingCloseClick(v));
        view2.findViewById(R.id.button).setOnClickListener(v -> onShippingAddClick(v));
        this.sheet.setContentView(view2);
        this.sheet.setOnShowListener(d -> onShippingSheetShow(view2, d));
    }

    /**
     * Same as the customer check, but the phone number label makes showCustomerInfo use the second
     * set of result views.
     */
    private void onCheckPhoneClick(MaterialButton checkButton2, ProgressBar checkProgressBar2, LinearLayout checkerResultText2, View v) {
        this.elapsedSeconds = 1;
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                CheckoutController.this.elapsedSeconds++;
            }
        }, 0, 1000);
        loadCustomerInfo(checkButton2, checkProgressBar2, checkerResultText2, this.activity.getString(R.string.phone_number));
    }

    private void onPaymentSelected(ArrayList<Payment> paymentsList, TextView paymentNameText, View v) {
        showPaymentList(paymentsList, paymentNameText);
    }

    /**
     * Holds a payment row's divider, name and the icon shown for disabled methods.
     */
    static class PaymentViewHolder extends RecyclerView.ViewHolder {
        private final View divider;
        private final TextView nameText;
        private final ImageView iconView;

        PaymentViewHolder(View view) {
            super(view);
            this.divider = view.findViewById(R.id.divider);
            this.nameText = view.findViewById(R.id.name);
            this.iconView = view.findViewById(R.id.icon);
        }
    }

    /**
     * Wired only when a listener is set, so listener is non-null here.
     */
    private void onNotificationIconClick(TextInputEditText notificationPhoneEditText, View v) {
        this.listener.onEditPhone(notificationPhoneEditText);
    }

    /**
     * The number field shows only while the box is checked.
     */
    private static void onNotifyCheckedChanged(TextInputLayout notificationPhoneTextInputLayout, CompoundButton c, boolean isChecked) {
        notificationPhoneTextInputLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * With the notification box checked, the number needs at least 8 characters: "0812345" shows
     * the error and "08123456" is sent. The item's own voucher id is passed, so submitOrder's
     * fallback gives the same value.
     */
    private void onBuyClick(MaterialCheckBox notificationCheckBox, TextInputEditText notificationPhoneEditText, TextInputLayout notificationPhoneTextInputLayout, View v) {
        String phone = "";
        int voucherCode = this.orderItem.getVoucherId();
        if (notificationCheckBox.isChecked()) {
            if (notificationPhoneEditText.getText() == null || notificationPhoneEditText.getText().toString().length() < 8) {
                notificationPhoneTextInputLayout.setError(this.activity.getString(R.string.error_wa));
                notificationPhoneTextInputLayout.setErrorEnabled(true);
                return;
            }
            phone = notificationPhoneEditText.getText().toString();
        }
        submitOrder(voucherCode, phone);
    }

    /**
     * Holds an address row's divider, receiver name, phone and joined address text.
     */
    static class ShippingViewHolder extends RecyclerView.ViewHolder {
        private final View divider;
        private final TextView receiverName;
        private final TextView phoneText;
        private final TextView addressText;

        ShippingViewHolder(View view) {
            super(view);
            this.divider = view.findViewById(R.id.divider);
            this.receiverName = view.findViewById(R.id.shippingReceiver);
            this.phoneText = view.findViewById(R.id.shippingPhone);
            this.addressText = view.findViewById(R.id.shippingAddress);
        }
    }

    /**
     * Holds a courier row's divider, name, estimate and cost text.
     */
    static class CourierViewHolder extends RecyclerView.ViewHolder {
        private final View divider;
        private final TextView nameText;
        private final TextView estimationText;
        private final TextView costText;

        CourierViewHolder(View view) {
            super(view);
            this.divider = view.findViewById(R.id.divider);
            this.nameText = view.findViewById(R.id.name);
            this.estimationText = view.findViewById(R.id.estimation);
            this.costText = view.findViewById(R.id.cost);
        }
    }

    /**
     * Opens the details sheet at its full content height.
     */
    private static void onDetailsSheetShow(View view, DialogInterface d) {
        FrameLayout bottomSheet = ((BottomSheetDialog) d).findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(view.getHeight());
        }
    }

    /**
     * A true value hides the next button; showPhoneDialog passes the keyboard observer's value.
     */
    private static void setNextFabVisibility(FloatingActionButton nextFab, boolean isVisible) {
        nextFab.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * The next button's version of onPhoneEditorAction: last_phone is saved first, the customer id
     * is checked before the phone, and only a valid entry stores the values and hands on.
     */
    private void submitPhoneDetails(TextInputEditText customerIdInput, TextInputEditText phoneInput, TextInputLayout customerIdTextInputLayout, TextInputLayout phoneTextInputLayout, View v) {
        Editable customerId = customerIdInput.getText();
        Editable phone = phoneInput.getText();
        if (phone != null) {
            SharedPreferences.Editor editor = this.session.getPreferences().edit();
            editor.putString("last_phone", phone.toString()).apply();
        }
        boolean error = false;
        if (this.productInfo.getCustomerIdLabel() != null && (customerId == null || customerId.length() == 0)) {
            customerIdTextInputLayout.setError(this.activity.getString(R.string.error_field_empty).replace("{FIELD}", this.productInfo.getCustomerIdLabel()));
            error = true;
        } else if (this.productInfo.isPhoneRequired() && (phone == null || phone.length() == 0)) {
            phoneTextInputLayout.setError(this.activity.getString(R.string.error_field_empty).replace("{FIELD}", this.activity.getString(R.string.phone_number)));
            phoneTextInputLayout.setErrorEnabled(true);
            error = true;
        }
        if (!error) {
            if (this.productInfo.isPhoneRequired()) {
                this.phone = phone != null ? phone.toString() : "";
            }
            if (customerId != null) {
                this.customerId = customerId.toString();
            }
            reopenFlow();
        }
    }

    /**
     * Expects a JSONArray of label and value pairs or a String; any other type makes
     * showCustomerInfo hide the result area.
     */
    public void setCustomerInfo(Object customerInfo) {
        this.customerInfo = customerInfo;
    }

    /**
     * Null becomes empty, which showNextStep reads as not yet entered.
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId == null ? "" : customerId;
    }

    /**
     * Only filled into the phone sheet's customer id field; not sent and not carried over by
     * reopenFlow.
     */
    public void setPrefillCustomerId(String customerId) {
        this.prefillCustomerId = customerId;
    }

    /**
     * Applied only to the customer id field on the phone sheet.
     */
    public void setEndIconDrawable(Drawable drawable) {
        this.endIconDrawable = drawable;
    }

    public void setProductImage(Drawable imageView) {
        this.productImage = imageView;
    }

    /**
     * A null listener switches every end of the flow to the built-in screens and dialogs.
     */
    public void setListener(OrderListener listener) {
        this.listener = listener;
    }

    // Strips non-digits and turns a leading "628" country prefix into the local "08" form
    public void setPhone(String phone) {
        // A value shorter than three characters is kept as it is, digits or not. For example, "+62
        // 812-345" becomes "62812345" and then "0812345".
        if (phone != null && phone.length() >= 3) {
            phone = phone.replaceAll("[\\D]", "");
            if (phone.startsWith("628")) {
                phone = "08" + phone.substring(3);
            }
        } else if (phone == null) {
            phone = "";
        }
        this.phone = phone;
    }

    /**
     * Only filled into the phone sheet's phone field, ahead of last_phone; not carried over by
     * reopenFlow.
     */
    public void setPrefillPhone(String phone) {
        this.prefillPhone = phone;
    }

    /**
     * Must be called before showNextStep, which reads both the item and the product found here.
     */
    public void setOrderItem(OrderItem item) {
        this.orderItem = item;
        this.productInfo = this.session.findProduct(item.getProductCode());
    }

    /**
     * Picks the next step from state, in order: the coupon sheet when requested; for an item of
     * type other than 0 with no saved address, the empty-address sheet; the quantity sheet; the
     * address list or details once the needed values are in, or always for items of type other
     * than 0; else the phone sheet.
     */
    public void showNextStep() {
        if (this.showCouponFirst) {
            this.showCouponFirst = false;
            showCouponDialog();
        } else if (this.orderItem.getType() != 0 && DatabaseUtils.queryNumEntries(this.database, "shipping_address") == 0) {
            showEmptyShippingDialog();
        } else if ((this.orderItem.getMinQuantity() > this.quantity || this.quantity > this.orderItem.getMaxQuantity()) && this.orderItem.getMaxQuantity() > 1) {
            showQuantityDialog();
        } else if (((!this.phone.isEmpty() || !this.productInfo.isPhoneRequired()) && (this.productInfo.getCustomerIdLabel() == null || !this.customerId.isEmpty())) || this.orderItem.getType() != 0) {
            if (this.orderItem.getType() != 0 && this.shippingAddress == null) {
                showShippingDialog();
            } else {
                showOrderDetails();
            }
        } else {
            showPhoneDialog();
        }
        // Every branch has set the content and the show listener, so one show call serves them
        // all.
        this.sheet.show();
    }
}
