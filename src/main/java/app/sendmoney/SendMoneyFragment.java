/*
 * Runs a money-transfer form. On the first view creation it fetches the account balance and the
 * transfer settings in one request, then activates the amount, bank, branch and account-number
 * inputs. Bank and branch choices come from searchable bottom sheets built from the fetched JSON.
 * Submitting validates the input locally and sends a "check" request that repeats until the server
 * returns an account name. A confirmation dialog and then a password dialog follow, and the
 * password step sends the same parameter map again with action "send". Balance changes, results
 * and account-picker requests go to the host through the optional SendMoneyListener.
 */
package app.sendmoney;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.AppSettingsStore;
import app.storage.BankItem;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.magnetreload.apk.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.w38s.VerificationsActivity;

import util.ApiClient;
import util.ToastHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.widget.LoadingDialog;

import app.adapter.FilterableListAdapter;

import app.order.dialog.AccountErrorDialog;
import app.order.dialog.AppAlertDialogBuilder;

public class SendMoneyFragment extends Fragment {

    /**
     * Callbacks to the host, called only when a listener is set. onBalanceUpdated receives the
     * server's preformatted balance string after the initial load and after each send.
     * onTransferInfoLoaded receives a JSON bundle built from the initial response.
     * requestAccountPicker hands over the account-number field so the host can fill it in.
     */
    public interface SendMoneyListener {
        void onBalanceUpdated(String balanceStr);
        void onTransferSuccess(int transferId, String message);
        void onTransferInfoLoaded(JSONObject sendMoneyData);
        void requestAccountPicker(TextInputEditText accountNumberField);
    }

    /**
     * Optional. Every call site checks it for null, so with no listener set the form still works
     * but reports nothing to the host.
     */
    private SendMoneyListener listener;
    /**
     * Context for dialogs, requests, inflation and formatting. It comes from the constructor or,
     * when that left it null, from requireActivity() in onCreateView.
     */
    private Activity activity;

    private AppSettingsStore api;
    private ApiClient requester;
    private View rootView;
    private LoadingDialog progressDialog;

    private EditText amountField;
    private AutoCompleteTextView bankField;
    private AutoCompleteTextView branchField;
    private TextInputEditText accountNumberField;
    private TextView feeText;
    private BottomSheetDialog bottomSheet;

    /**
     * Account balance as returned by the server. Submit compares it with the amount plus fees, and
     * it is refreshed from every send response.
     */
    private long balance = 0;
    /**
     * Boxed values stay null until the info request succeeds. fee is a base charge added to each
     * bank's own fee to give the service charge the user sees.
     */
    private Long minAmount, maxAmount, fee;
    /**
     * banks maps a bank code to an object read for name, fee and status. branches maps a branch
     * code to its display name, and is an empty object when the server sends a non-object value.
     */
    private JSONObject banks, branches;
    /**
     * Set only by tapping a row in a bottom sheet, never by typing in the fields. Submit treats
     * null as nothing chosen.
     */
    private String selectedBankCode, selectedBranchCode;
    /**
     * Bank codes that require a branch. This list controls the branch field's visibility, the
     * branch check on submit and the branch row in the confirmation dialog.
     */
    private List<String> branchBankCodes;

    /**
     * Keeps the given activity. onCreateView falls back to the host activity only when this is
     * null.
     */
    public SendMoneyFragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * For the system, which re-creates the fragment with no arguments; the host activity then
     * serves as that context.
     */
    public SendMoneyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps one view tree, with its listeners and loaded data, when
        // the view is recreated. It also stops a second info request from being sent.
        if (rootView != null) return rootView;

        rootView = inflater.inflate(R.layout.sm_fragment_send, container, false);
        // Must run before api and requester are built, because both take this context.
        if (activity == null) activity = requireActivity();
        api = AppSettingsStore.getInstance(activity);
        requester = new ApiClient(activity);

        branchBankCodes = Arrays.asList("bni", "bsm", "cimb");

        // All field lookups assume these IDs exist in the inflated layout; each TextInputLayout is
        // reached two parents above its edit text.
        amountField = rootView.findViewById(R.id.amount);
        bankField = rootView.findViewById(R.id.bank);
        branchField = rootView.findViewById(R.id.branch);
        accountNumberField = rootView.findViewById(R.id.accountNumber);
        feeText = rootView.findViewById(R.id.fee);

        ((TextInputLayout) accountNumberField.getParent().getParent()).setEndIconOnClickListener(this::onAccountIconClick);

        // Asynchronous. Input listeners are bound only after it succeeds, so the form does nothing
        // until then.
        loadTransferInfo();
        return rootView;
    }

    /**
     * Can be called at any time, because each callback reads the field when its response arrives.
     */
    public void setListener(SendMoneyListener listener) {
        this.listener = listener;
    }

    // ─── Search Setup ────────────────────────────────────────────────────────────

    private void setupBankSearch(EditText editText, RecyclerView recyclerView, ArrayList<BankItem> items) {
        // Each tap on a row, filtered or not, goes to onBankSelected with its position and item.
        FilterableListAdapter adapter = new FilterableListAdapter(items, this::onBankSelected);

        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // Re-filters on every edit, using the search text exactly as typed.
                adapter.getFilter().filter(s.toString());
            }
        });

        // Wired fresh on every open, because each sheet inflates a new view.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    private void setupBranchSearch(EditText editText, RecyclerView recyclerView, ArrayList<BankItem> items) {
        // Same wiring as the bank search, but taps go to onBranchSelected.
        FilterableListAdapter adapter = new FilterableListAdapter(items, this::onBranchSelected);

        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                adapter.getFilter().filter(s.toString());
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    // ─── Input Listeners ─────────────────────────────────────────────────────────

    private void bindInputListeners() {
        // Both maps are set by the info response before this runs, so it returns early only if it
        // is called before they load.
        if (banks == null || branches == null) return;

        amountField.requestFocus();
        // The amount formatter is attached only here, once per successful info load.
        amountField.addTextChangedListener(createAmountWatcher());

        // Tapping the field opens the sheet only while its dropdown popup shows, whereas the end
        // icon always opens it.
        bankField.setOnClickListener(this::onBankFieldClick);
        ((TextInputLayout) bankField.getParent().getParent()).setEndIconOnClickListener(this::onBankIconClick);

        branchField.setOnClickListener(this::onBranchFieldClick);
        ((TextInputLayout) branchField.getParent().getParent()).setEndIconOnClickListener(this::onBranchIconClick);

        // Submit validates the input, then starts the chain of check, confirmation, password and
        // send.
        rootView.findViewById(R.id.button).setOnClickListener(this::onSubmitClick);
    }

    // ─── Load Transfer Info ──────────────────────────────────────────────────────

    private void loadTransferInfo() {
        // Starts from the auth parameters and asks for two results in one call: the account block,
        // and send_money with action "get".
        Map<String, String> data = api.buildAuthParams();
        data.put("requests[0]", "account");
        data.put("requests[send_money][action]", "get");

        requester.request(api.apiUrl("get"), data, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject dataArr = new JSONObject(response);
                    // Outer success covers the whole request. send_money has its own success flag,
                    // checked further down, so the limits can load while the transfer is still
                    // refused.
                    if (dataArr.getBoolean("success")) {
                        JSONObject sendMoney = dataArr.getJSONObject("send_money");
                        // The spinner hides once the outer request succeeds, whether or not
                        // send_money succeeded.
                        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);

                        JSONObject accountResults = dataArr.getJSONObject("account").getJSONObject("results");
                        JSONObject resultsArr = sendMoney.getJSONObject("results");

                        // Stored before the inner success check, so these fields hold server
                        // values even when the form stays hidden.
                        balance = accountResults.getLong("balance");
                        minAmount = resultsArr.getLong("min");
                        maxAmount = resultsArr.getLong("max");
                        fee = resultsArr.getLong("fee");
                        banks = resultsArr.getJSONObject("banks");

                        // get() throws when "branches" is missing, and the catch below handles
                        // that. Any non-object value, such as an array, gives an empty map, so the
                        // branch sheet then lists nothing.
                        if (resultsArr.get("branches") instanceof JSONObject) {
                            branches = resultsArr.getJSONObject("branches");
                        } else {
                            branches = new JSONObject();
                        }

                        // The host bundle mixes the stored values with fields read only here:
                        // limit texts, operational time and terms. If any of these is missing, an
                        // exception reaches the catch after onBalanceUpdated has already fired.
                        if (listener != null) {
                            listener.onBalanceUpdated(accountResults.getString("balance_str"));

                            JSONObject sendMoneyData = new JSONObject();
                            sendMoneyData.put("banks", banks);
                            sendMoneyData.put("min", minAmount);
                            sendMoneyData.put("max", maxAmount);
                            sendMoneyData.put("fee", fee);
                            sendMoneyData.put("amount_limit", resultsArr.getString("amount_limit"));
                            sendMoneyData.put("account_limit", resultsArr.getString("account_limit"));
                            sendMoneyData.put("operational_time", resultsArr.getJSONObject("operational_time"));
                            sendMoneyData.put("tos", resultsArr.getJSONObject("info").getJSONObject("tos"));

                            listener.onTransferInfoLoaded(sendMoneyData);
                        }

                        // The form is shown and made usable only when the inner send_money result
                        // succeeds.
                        if (sendMoney.getBoolean("success")) {
                            rootView.findViewById(R.id.content).setVisibility(View.VISIBLE);
                            ((TextView) rootView.findViewById(R.id.title))
                                    .setText(resultsArr.getJSONObject("info").getJSONObject("powered").getString("title"));

                            // The image URL gets the theme parameter. The footer appears only once
                            // the bitmap arrives, and a failed load leaves it hidden without a
                            // message.
                            Picasso
                                    .get()
                                    .load(api.appendThemeParam(resultsArr.getJSONObject("info").getJSONObject("powered").getString("image")))
                                    .into(new Target() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                            ((ImageView) rootView.findViewById(R.id.image)).setImageBitmap(bitmap);
                                            rootView.findViewById(R.id.footer).setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {}

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {}
                                    });

                            // Called last, so the listeners attach only after banks and branches
                            // hold data.
                            bindInputListeners();
                        } else {
                            // Inner failure: the server message slides in where the form would be.
                            TextView errorView = rootView.findViewById(R.id.info);
                            errorView.setText(sendMoney.getString("message"));
                            errorView.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                            errorView.startAnimation(animation);

                            // A case-insensitive substring match on the message decides whether to
                            // show a button that opens the verification screen with the extra
                            // verify=true.
                            if (sendMoney.getString("message").toLowerCase().contains("verifikasi")) {
                                MaterialButton linkButton = rootView.findViewById(R.id.link);
                                linkButton.setOnClickListener(v -> {
                                    startActivity(new Intent(activity, VerificationsActivity.class).putExtra("verify", true));
                                });
                                linkButton.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Outer failure from the server is shown in an error dialog with its
                        // message.
                        AccountErrorDialog.showError(activity, dataArr.getString("message"), false);
                    }
                } catch (JSONException e) {
                    // requireNonNull throws when the exception carries no message.
                    AccountErrorDialog.showError(activity, Objects.requireNonNull(e.getMessage()), false);
                }
            }

            @Override
            public void onError(String message) {
                AccountErrorDialog.showError(activity, message, false);
            }
        });
    }

    // ─── Check Account ───────────────────────────────────────────────────────────

    private void checkAccount(Map<String, String> data, boolean isRetry) {
        // One loading dialog is created lazily and shared by checkAccount and sendTransfer. The
        // isShowing check stops repeated retries from calling show again.
        if (progressDialog == null)
            progressDialog = new LoadingDialog.LoadingDialogBuilder(activity).setMessage(getString(R.string.processing)).setCancelable(false).build();
        if (!progressDialog.isShowing()) progressDialog.show();

        // Retries add the inquiry flag once. The map is shared, so the flag stays in it through
        // confirmation until sendTransfer removes it.
        if (isRetry && !data.containsKey("requests[send_money][get_account_inquiry]"))
            data.put("requests[send_money][get_account_inquiry]", "1");

        requester.request(api.apiUrl("get"), data, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject dataArr = new JSONObject(response);
                    if (dataArr.getBoolean("success")) {
                        JSONObject sendMoneyData = dataArr.getJSONObject("send_money");
                        if (sendMoneyData.getBoolean("success")) {
                            // A non-empty name ends the polling: the dialog is dismissed and
                            // confirmation opens with this same map.
                            if (!sendMoneyData.getJSONObject("results").getString("account_name").isEmpty()) {
                                progressDialog.dismiss();
                                showConfirmation(data, sendMoneyData.getJSONObject("results").getString("account_name"));
                            } else {
                                // An empty account name means the inquiry has no result yet, so
                                // the same request is sent again after 2 seconds with the inquiry
                                // flag added. The loading dialog stays up across retries. Nothing
                                // here counts attempts, so polling goes on until a name arrives, an
                                // error path dismisses the dialog or the fragment leaves its host.
                                new Handler().postDelayed(() -> { if (isAdded()) retry(data); }, 2000);
                            }
                        } else {
                            // The server refused the check: the dialog closes and the server's
                            // message is shown.
                            progressDialog.dismiss();
                            AccountErrorDialog.showError(activity, sendMoneyData.getString("message"), false);
                        }
                    } else {
                        progressDialog.dismiss();
                        AccountErrorDialog.showError(activity, dataArr.getString("message"), false);
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    AccountErrorDialog.showError(activity, Objects.requireNonNull(e.getMessage()), false);
                }
            }

            @Override public void onError(String message) {
                progressDialog.dismiss();
                AccountErrorDialog.showError(activity, message, false);
            }

            // Lets the delayed runnable call checkAccount again with isRetry true and the same
            // map.
            private void retry(Map<String, String> data) {
                checkAccount(data, true);
            }
        });
    }

    // ─── Confirmation Dialog ─────────────────────────────────────────────────────

    private void showConfirmation(Map<String, String> data, String accountName) throws JSONException {
        // Three sentinel values in place of an account name are shown as errors with underscores
        // turned into spaces, so "BLACK_LISTED" reads "BLACK LISTED". Any other value is treated
        // as the holder's name.
        switch (accountName) {
            case "SUSPECTED_ACCOUNT":
            case "BLACK_LISTED":
            case "INVALID_ACCOUNT_NUMBER": {
                AccountErrorDialog.showError(activity, accountName.replaceAll("_", " "), false);
                break;
            }
            default: {
                // The details are filled from the request map, not the form fields, so the user
                // sees exactly what will be sent.
                View detailsView = View.inflate(activity, R.layout.sm_details, null);

                ((TextView) detailsView.findViewById(R.id.amount)).setText(api.formatRupiah(Long.parseLong(Objects.requireNonNull(data.get("requests[send_money][amount]")))));
                ((TextView) detailsView.findViewById(R.id.bank)).setText(banks.getJSONObject(Objects.requireNonNull(data.get("requests[send_money][bank]"))).getString("name"));

                // The branch row appears only when a branch code was sent and the bank needs one.
                // startTransferCheck stores "" rather than null for no branch, so the isEmpty call
                // has a value to test.
                if (!Objects.requireNonNull(data.get("requests[send_money][branch]")).isEmpty()
                        && branchBankCodes.contains(data.get("requests[send_money][bank]"))) {
                    ((TextView) detailsView.findViewById(R.id.branch)).setText(branches.getString(Objects.requireNonNull(data.get("requests[send_money][branch]"))));
                } else {
                    // Hides both the divider and the branch row so no empty line is left in the
                    // summary.
                    detailsView.findViewById(R.id.divider).setVisibility(View.GONE);
                    detailsView.findViewById(R.id.branchLayout).setVisibility(View.GONE);
                }

                ((TextView) detailsView.findViewById(R.id.accountNumber))
                        .setText(data.get("requests[send_money][account_number]") + " - " + accountName);

                ((TextView) detailsView.findViewById(R.id.fee))
                        .setText(api.formatRupiah(banks.getJSONObject(Objects.requireNonNull(data.get("requests[send_money][bank]"))).getLong("fee") + fee));

                // Not cancelable, so only the close and continue buttons dismiss it.
                AppAlertDialogBuilder builder = new AppAlertDialogBuilder(activity);
                builder.setCancelableFlag(false);
                builder.setView(detailsView);
                final AlertDialog dialog = builder.create();

                // Handlers are bound once the dialog shows. Continue closes this dialog and moves
                // to the password step with the same map and name.
                dialog.setOnShowListener(dialogInterface -> {
                    detailsView.findViewById(R.id.close).setOnClickListener(view -> dialog.dismiss());
                    detailsView.findViewById(R.id.button).setOnClickListener(view -> {
                        dialog.dismiss();
                        showPasswordDialog(data, accountName);
                    });
                });

                dialog.show();
                break;
            }
        }
    }

    // ─── Selection Callbacks ─────────────────────────────────────────────────────

    private void onBankSelected(int position, BankItem item) {
        // Only the code is used for validation and the request; the field text below is for
        // display.
        selectedBankCode = item.getCode();
        TextInputLayout branchLayout = (TextInputLayout) branchField.getParent().getParent();
        // Clears an earlier "branch required" error, since a new bank may no longer need a branch.
        branchLayout.setErrorEnabled(false);

        try {
            // The shown charge is the bank's fee plus the base fee: a bank fee of 2500 with a base
            // fee of 1000 shows 3500, formatted. If the bank entry has no fee, the placeholder
            // string is shown instead.
            feeText.setText(api.formatRupiah(banks.getJSONObject(item.getCode()).getLong("fee") + fee));
        } catch (JSONException e) {
            feeText.setText(R.string.dot3);
        }

        // The branch field is shown only for banks in branchBankCodes.
        branchLayout.setVisibility(branchBankCodes.contains(item.getCode()) ? View.VISIBLE : View.GONE);
        bankField.setText(item.getName());
        // Moves the cursor to the end of the new name when the field has focus.
        if (bankField.isFocused()) bankField.setSelection(item.getName().length());
        // bottomSheet holds whichever sheet, bank or branch, was opened last.
        if (bottomSheet != null) bottomSheet.dismiss();
    }

    private void onBranchSelected(int position, BankItem item) {
        // Mirrors onBankSelected for branches, but leaves the fee and field visibility alone.
        selectedBranchCode = item.getCode();
        branchField.setText(item.getName());
        if (branchField.isFocused()) branchField.setSelection(item.getName().length());
        if (bottomSheet != null) bottomSheet.dismiss();
    }

    // ─── Field Listeners ─────────────────────────────────────────────────────────

    private void onBankFieldClick(View v) {
        // Uses the popup state as a toggle: a tap while the popup shows opens the sheet, otherwise
        // any open sheet is closed.
        if (bankField.isPopupShowing()) {
            try {
                showBankSheet();
            } catch (JSONException e) {
                // A JSON error while building the sheet is only logged, and no sheet opens.
                e.printStackTrace();
            }
        } else if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }

    private void onBankIconClick(View v) {
        try {
            showBankSheet();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onBranchFieldClick(View v) {
        if (branchField.isPopupShowing()) {
            try {
                showBranchSheet();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }

    private void onBranchIconClick(View v) {
        try {
            showBranchSheet();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onAccountIconClick(View v) {
        // The host fills the field. The fragment reads it only on submit.
        if (listener != null) listener.requestAccountPicker(accountNumberField);
    }

    private void onSubmitClick(View v) {
        // Keeps digits only, which strips the grouping the amount watcher adds: "1.500.000"
        // becomes "1500000".
        String amount = Objects.requireNonNull(amountField.getText()).toString().replaceAll("[^\\d]", "");
        String accountNumber = Objects.requireNonNull(accountNumberField.getText()).toString().replaceAll("[^\\d]", "");

        TextInputLayout bankLayout = (TextInputLayout) bankField.getParent().getParent();
        TextInputLayout branchLayout = (TextInputLayout) branchField.getParent().getParent();
        TextInputLayout accountLayout = (TextInputLayout) accountNumberField.getParent().getParent();

        // Clears old errors so only current failures show. All the checks run, so every problem
        // shows at once.
        bankLayout.setErrorEnabled(false);
        branchLayout.setErrorEnabled(false);
        accountLayout.setErrorEnabled(false);

        boolean hasError = false;

        if (amount.isEmpty()) {
            ToastHelper.make(activity, getString(R.string.error_transfer_amount), Toast.LENGTH_SHORT, ToastHelper.DEFAULT_STYLE).show();
            hasError = true;
        } else {
            long amountLong = Long.parseLong(amount);
            // total starts as the amount and adds the bank fee plus the base fee. If the bank
            // lookup fails, for example because no bank is chosen, total stays the amount alone.
            long total = amountLong;
            try {
                total += banks.getJSONObject(selectedBankCode).getLong("fee") + fee;
            } catch (JSONException ignored) {}

            // The range check uses the amount alone, while the balance check uses amount plus
            // fees. With min 10000, max 5000000, amount 1500000, bank fee 2500 and base fee 1000,
            // the range passes and 1503500 must not exceed balance.
            if (minAmount > amountLong || maxAmount < amountLong) {
                // The {MIN} and {MAX} placeholders in the string resource are replaced with
                // formatted amounts.
                ToastHelper.make(activity, getString(R.string.err_send_money_2)
                .replace("{MIN}", api.formatRupiah(minAmount))
                .replace("{MAX}", api
                .formatRupiah(maxAmount)), Toast.LENGTH_SHORT, ToastHelper.DEFAULT_STYLE).show();
                hasError = true;
            } else if (total > balance) {
                // {RP} is replaced with the formatted total, fees included.
                ToastHelper.make(activity, getString(R.string.err_transfer).replace("{RP}", api.formatRupiah(total)), Toast.LENGTH_SHORT, ToastHelper.DEFAULT_STYLE).show();
                hasError = true;
            }
        }

        // A bank must have been picked from the sheet; typed text alone does not count.
        if (selectedBankCode == null) {
            bankLayout.setError(getString(R.string.err_send_money_3));
            bankLayout.setErrorEnabled(true);
            hasError = true;
        }

        // A branch is required only when the chosen bank is in branchBankCodes.
        if (selectedBankCode != null && branchBankCodes.contains(selectedBankCode) && selectedBranchCode == null) {
            branchLayout.setError(getString(R.string.err_send_money_4));
            branchLayout.setErrorEnabled(true);
            hasError = true;
        }

        // The account number needs at least 6 digits after non-digits are stripped.
        if (accountNumber.length() < 6) {
            accountLayout.setError(getString(R.string.err_send_money_5));
            accountLayout.setErrorEnabled(true);
            hasError = true;
        }

        if (!hasError) {
            // Passes the stripped digit strings, so the server gets plain numbers.
            startTransferCheck(amount, selectedBankCode, selectedBranchCode, accountNumber);
        }
    }

    // ─── Amount Formatter ────────────────────────────────────────────────────────

    private TextWatcher createAmountWatcher() {
        // Formats the amount field with thousands grouping on every edit.
        return new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Detached while the text is rewritten so setText does not fire this watcher
                // again. It is re-attached at the end even when parsing fails.
                amountField.removeTextChangedListener(this);
                try {
                    // Empty text, such as after deleting everything, makes parseLong throw. The
                    // exception is caught and logged, and the field stays empty.
                    String digits = s.toString().replaceAll("[^\\d]", "");
                    // The Indonesian locale groups thousands with dots, so typing 1500000 shows
                    // "1.500.000". The pattern's fraction part never appears, because only whole
                    // longs are formatted.
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(new Locale("in", "ID"));
                    formatter.applyPattern("#,##0.###");
                    String formatted = formatter.format(Long.parseLong(digits));
                    amountField.setText(formatted);
                    // The whole text is replaced, so the cursor is put back at the end.
                    amountField.setSelection(Objects.requireNonNull(amountField.getText()).length());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                amountField.addTextChangedListener(this);
            }
        };
    }

    // ─── Password Dialog ─────────────────────────────────────────────────────────

    private void showPasswordDialog(Map<String, String> data, String accountName) {
        // The password dialog inflates fresh each time and is not cancelable.
        View dialogView = View.inflate(activity, R.layout.sm_dialog_password, null);
        TextInputEditText passwordField = dialogView.findViewById(R.id.password);

        AppAlertDialogBuilder builder = new AppAlertDialogBuilder(activity);
        builder.setCancelableFlag(false);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(dialogInterface -> {
            // Close returns to the confirmation dialog with the same data instead of ending the
            // flow.
            dialogView.findViewById(R.id.close).setOnClickListener(v -> {
                dialog.dismiss();
                try {
                    showConfirmation(data, accountName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
            dialogView.findViewById(R.id.button).setOnClickListener(v -> {
                // An empty password is ignored and the dialog stays open.
                if (passwordField.getText() != null && !passwordField.getText().toString().isEmpty()) {
                    dialog.dismiss();
                    // The password joins the shared map, which still holds the fields from the
                    // check.
                    data.put("requests[send_money][password]", passwordField.getText().toString());
                    sendTransfer(data);
                }
            });
        });

        dialog.show();
    }

    // ─── Bottom Sheets ───────────────────────────────────────────────────────────

    private void showBankSheet() throws JSONException {
        // Builds a new bank picker sheet each time it opens.
        View sheetView = View.inflate(activity, R.layout.contact_list_dialog, null);
        Toolbar toolbar = sheetView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);

        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setTint(getResources().getColor(R.color.black));
        }

        EditText searchEditText = sheetView.findViewById(R.id.search);
        searchEditText.setHint(R.string.search_bank);
        RecyclerView recyclerView = sheetView.findViewById(R.id.recyclerView);

        ArrayList<BankItem> items = new ArrayList<>();
        // Lists only entries that are objects whose status is "OPERATIONAL". An object with no
        // status throws, and no sheet opens.
        for (Iterator<String> it = banks.keys(); it.hasNext(); ) {
            String code = it.next();
            if (banks.get(code) instanceof JSONObject
                    && banks.getJSONObject(code).getString("status").equals("OPERATIONAL")) {
                BankItem item = new BankItem();
                item.setCode(code);
                item.setName(banks.getJSONObject(code).getString("name"));
                // The row text shows the formatted sum of the bank fee and the base fee.
                item.setDescription("Biaya layanan " + api.formatRupiah(banks.getJSONObject(code).getLong("fee") + fee));
                item.setIcon(R.drawable.ic_baseline_account_balance_24);
                items.add(item);
            }
        }

        setupBankSearch(searchEditText, recyclerView, items);
        // A new dialog is made each time. The field is replaced so that onBankSelected dismisses
        // this one.
        bottomSheet = new BottomSheetDialog(activity);
        bottomSheet.setContentView(sheetView);
        bottomSheet.setCancelable(true);

        // On show, the peek height is set to the content height so the whole list is visible at
        // once. The toolbar's back arrow closes the sheet.
        bottomSheet.setOnShowListener(dialogInterface -> {
            FrameLayout sheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
            if (sheet != null) BottomSheetBehavior.from(sheet).setPeekHeight(sheetView.getHeight());
            toolbar.setNavigationOnClickListener(v -> dialogInterface.dismiss());
        });

        bottomSheet.show();
    }

    private void showBranchSheet() throws JSONException {
        // Same sheet layout as the bank picker, filled from branches instead.
        View sheetView = View.inflate(activity, R.layout.contact_list_dialog, null);
        Toolbar toolbar = sheetView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);

        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setTint(getResources().getColor(R.color.black));
        }

        EditText searchEditText = sheetView.findViewById(R.id.search);
        searchEditText.setHint(R.string.search_branch);
        RecyclerView recyclerView = sheetView.findViewById(R.id.recyclerView);

        ArrayList<BankItem> items = new ArrayList<>();
        // Lists every branch with no status filter and an empty description.
        for (Iterator<String> it = branches.keys(); it.hasNext(); ) {
            String code = it.next();
            BankItem item = new BankItem();
            item.setCode(code);
            item.setName(branches.getString(code));
            item.setDescription("");
            item.setIcon(R.drawable.ic_baseline_pin_drop_24);
            items.add(item);
        }

        setupBranchSearch(searchEditText, recyclerView, items);
        bottomSheet = new BottomSheetDialog(activity);
        bottomSheet.setContentView(sheetView);
        bottomSheet.setCancelable(true);

        bottomSheet.setOnShowListener(dialogInterface -> {
            FrameLayout sheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
            if (sheet != null) BottomSheetBehavior.from(sheet).setPeekHeight(sheetView.getHeight());
            toolbar.setNavigationOnClickListener(v -> dialogInterface.dismiss());
        });

        bottomSheet.show();
    }

    // ─── API Calls ───────────────────────────────────────────────────────────────

    private void startTransferCheck(String amount, String bank, String branch, String accountNumber) {
        // Builds the parameter map for the check action. The same map is carried through polling,
        // confirmation, password and send.
        Map<String, String> data = api.buildAuthParams();
        data.put("requests[send_money][action]", "check");
        data.put("requests[send_money][amount]", amount);
        data.put("requests[send_money][bank]", bank);
        // A null branch is sent as an empty string so that later lookups can test it with isEmpty.
        data.put("requests[send_money][branch]", branch == null ? "" : branch);
        data.put("requests[send_money][account_number]", accountNumber);
        checkAccount(data, false);
    }

    private void sendTransfer(Map<String, String> data) {
        if (progressDialog == null)
            progressDialog = new LoadingDialog.LoadingDialogBuilder(activity).setMessage(getString(R.string.processing)).setCancelable(false).build();
        if (!progressDialog.isShowing()) progressDialog.show();

        // Drops the inquiry flag and the check action, sets the action to send, and asks for
        // account results again so the response carries the new balance.
        data.remove("requests[send_money][get_account_inquiry]");
        data.remove("requests[send_money][action]");
        data.put("requests[send_money][action]", "send");
        data.put("requests[0]", "account");

        requester.request(api.apiUrl("get"), data, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Dismissed first, so the loading dialog closes on every success-path outcome,
                // parse errors included.
                progressDialog.dismiss();
                try {
                    JSONObject dataArr = new JSONObject(response);
                    if (dataArr.getBoolean("success")) {
                        JSONObject accountResults = dataArr.getJSONObject("account").getJSONObject("results");
                        // The balance updates before the send result is checked, so it follows the
                        // server even when the transfer is refused.
                        balance = accountResults.getLong("balance");

                        if (listener != null) listener.onBalanceUpdated(accountResults.getString("balance_str"));

                        JSONObject sendMoneyData = dataArr.getJSONObject("send_money");
                        if (sendMoneyData.getBoolean("success")) {
                            // On success only the account number is cleared; the amount and the
                            // bank and branch choices stay.
                            accountNumberField.setText("");
                            if (listener != null) {
                                listener.onTransferSuccess(
                                        sendMoneyData.getJSONObject("results").getInt("id"),
                                        sendMoneyData.getJSONObject("results").getString("message"));
                            }
                        } else {
                            AccountErrorDialog.showError(activity, sendMoneyData.getString("message"), false);
                        }
                    } else {
                        AccountErrorDialog.showError(activity, dataArr.getString("message"), false);
                    }
                } catch (JSONException e) {
                    AccountErrorDialog.showError(activity, Objects.requireNonNull(e.getMessage()), false);
                }
            }

            @Override public void onError(String message) {
                // A network or request error closes the loading dialog and shows the message.
                progressDialog.dismiss();
                AccountErrorDialog.showError(activity, message, false);
            }
        });
    }
}
