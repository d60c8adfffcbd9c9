package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.DropDownPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.preference.SwitchPreferenceCompat;

import app.dialog.LoadingDialog;
import app.storage.Account;
import app.storage.AppSettingsStore;
import app.text.JoinUtil;
import app.util.ApiClient;
import app.util.ToastHelper;

import com.magnetreload.apk.R;
import com.w38s.settings.PasswordActivity;
import com.w38s.settings.PinAppActivity;
import com.w38s.settings.PinTrxActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends PreferenceFragmentCompat {
    AppSettingsStore prefs;
    ApiClient requestClient;
    Preference.OnPreferenceChangeListener summaryListener = (preference, value) -> syncSummary(preference, value);

    Activity activity;
    JSONArray screenLayout;
    Account account;

    /**
     * Invalid settings JSON is only logged and leaves screenLayout null. That later triggers
     * loadAccount and the default layout.
     */
    public SettingsFragment(Activity activity, Account account, String settings) {
        this.activity = activity;
        prefs = AppSettingsStore.getInstance(getContext());

        requestClient = new ApiClient(activity);

        this.account = account;

        if (settings != null) {
            try {
                this.screenLayout = new JSONArray(settings);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void addPinCategory(PreferenceScreen screen){
        PreferenceCategory pinSettings = new PreferenceCategory(activity);
        pinSettings.C0(R.string.pin);
        pinSettings.r0(false);

        screen.K0(pinSettings);

        // pin
        Preference pinTrx = new Preference(activity);
        pinTrx.C0(R.string.pin_trx);
        pinTrx.r0(false);
        pinTrx.x0(this::openPinTrx);
        pinSettings.K0(pinTrx);

        Preference pinApp = new Preference(activity);
        pinApp.C0(R.string.pin_app);
        pinApp.r0(false);
        pinApp.x0(this::openPinApp);
        pinSettings.K0(pinApp);
    }

    private void addPrintCategory(PreferenceScreen screen) {
        PreferenceCategory printSettings = new PreferenceCategory(activity);
        printSettings.C0(R.string.print_receipt);
        printSettings.r0(false);

        screen.K0(printSettings);

        ListPreference printSize = new ListPreference(activity);
        printSize.t0("print_size");
        printSize.C0(R.string.paper_size);

        // Defaults to "58mm" when nothing is stored.
        String paperSize = prefs.getAppPreferences().getString("print_size", "58mm");
        printSize.A0(paperSize);

        printSize.X0(prefs.getPrinterPaperSizes());
        printSize.Y0(prefs.getPrinterPaperSizes());
        printSize.P0(R.string.paper_size);

        // Index is 0 only for "58mm" and 1 for every other stored size.
        printSize.a1(!paperSize.equals("58mm") ? 1 : 0);
        printSize.r0(false);

        printSettings.K0(printSize);

        EditTextPreference printHeader = new EditTextPreference(activity);
        printHeader.t0("print_header");
        printHeader.C0(R.string.header);
        printHeader.P0(R.string.header);

        // Empty when no header is stored.
        String headerText = prefs.getAppPreferences().getString("print_header", "");

        printHeader.A0(headerText);

        printHeader.r0(false);

        initPreference(printHeader);

        printSettings.K0(printHeader);

        EditTextPreference printFooter = new EditTextPreference(activity);
        printFooter.t0("print_footer");
        printFooter.Q0(getString(R.string.footer));
        printFooter.D0(getString(R.string.footer));

        // Empty when no footer is stored.
        String footerText = prefs.getAppPreferences().getString("print_footer", "");

        printFooter.A0(footerText);
        printFooter.r0(false);
        initPreference(printFooter);

        printSettings.K0(printFooter);

        SwitchPreferenceCompat showSettings = new SwitchPreferenceCompat(activity);
        showSettings.t0("print_show_form");
        showSettings.D0(getString(R.string.show_settings));
        showSettings.A0(getString(R.string.xyz_struk));
        showSettings.r0(false);

        printSettings.K0(showSettings);
    }

    String otpMode;
    boolean passwordVerify;
    boolean loginNotify;

    /**
     * Sends all three security fields on every change, so toggling one resends the current values
     * of the other two. Example: otp "sms", notify on, verify off sends otp=sms, login_notify=1,
     * password_verify=no.
     */
    private void updateSecurity(Preference target) {
        target.n0(false);

        // The fields below must already hold the account values, which addSecurityCategory sets
        // before any listener can fire.
        Map<String, String> accountParams = prefs.buildAuthParams();
        accountParams.put("otp", otpMode);
        accountParams.put("login_notify", loginNotify ? "1" : "0");
        accountParams.put("password_verify", passwordVerify ? "yes" : "no");

        requestClient.request(prefs.apiUrl("update-security"), accountParams, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String body) {
                target.n0(true);
                ToastHelper.make(getContext(), body, Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
            }

            @Override
            public void onError(String body) {
                target.n0(true);
                try {
                    JSONObject result = new JSONObject(body);
                    if (!result.getBoolean("success")) {
                        ToastHelper.make(getContext(), result.getString("message"), Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
                    }
                } catch (JSONException e) {
                    ToastHelper.make(getContext(), e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
                }
            }
        });
    }

    private void addSecurityCategory(PreferenceScreen screen) {
        PreferenceCategory securitySettings = new PreferenceCategory(activity);
        securitySettings.C0(R.string.security);
        securitySettings.r0(false);

        screen.K0(securitySettings);

        // password
        Preference resetPass = new Preference(activity);
        resetPass.C0(R.string.password);
        resetPass.r0(false);
        resetPass.x0(this::openPasswordScreen);
        securitySettings.K0(resetPass);

        // otp
        otpMode=account.getSecurity().getOtpMode();

        // A null or empty OTP mode is treated as "none".
        if(otpMode==null || otpMode.isEmpty()) {
            otpMode="none";
        }

        String[] otpLabels= new String[] { getString(R.string.otp_to_email), getString(R.string.otp_to_sms), getString(R.string.otp_disabled)};
        String[] otpValues= new String[] {"email", "sms", "none"};

        ListPreference otpSetting = new ListPreference(activity);
        otpSetting.t0("pref_otp");
        otpSetting.C0(R.string.otp_label);
        otpSetting.P0(R.string.otp_label);
        // otpMode must be one of otpValues. indexOf returns -1 otherwise, and the label lookup
        // throws.
        otpSetting.A0(otpLabels[Arrays.asList(otpValues).indexOf(otpMode)]);
        otpSetting.r0(false);

        otpSetting.X0(otpLabels);
        otpSetting.Y0(otpValues);
        otpSetting.Z0(otpMode);
        otpSetting.x0(target -> clearOtpOnClick(otpSetting, target));
        // The handler stores the value and updates the label itself. It returns false so the
        // library does not persist the choice; the server holds it.
        otpSetting.w0((preference, newValue) -> {
            otpMode=newValue.toString();

            otpSetting.Z0(otpMode);
            otpSetting.A0(otpLabels[Arrays.asList(otpValues).indexOf(otpMode)]);

            updateSecurity(otpSetting);
            return false;
        });

        securitySettings.K0(otpSetting);

        // login_notify
        loginNotify= account.getSecurity().isLoginNotify();

        SwitchPreference loginNotifySetting = new SwitchPreference(activity);
        loginNotifySetting.t0("pref_login_notify");

        loginNotifySetting.C0(R.string.login_notify);
        loginNotifySetting.r0(false);
        loginNotifySetting.z0(R.string.login_notify_label);
        loginNotifySetting.m0(loginNotify);
        loginNotifySetting.K0(loginNotifySetting.J0());

        loginNotifySetting.x0(target -> clearLoginNotifyOnClick(loginNotifySetting, target));
        // Same pattern as OTP: the field is updated before updateSecurity reads it. Returning
        // false keeps the library from storing the value.
        loginNotifySetting.w0((preference, newValue) -> {
            loginNotify = (boolean) newValue;

            loginNotifySetting.K0(loginNotify);

            updateSecurity(loginNotifySetting);
            return false;
        });

        securitySettings.K0(loginNotifySetting);

        // order_verify
        passwordVerify= account.getSecurity().isPasswordVerify();

        SwitchPreference passwordVerifySetting = new SwitchPreference(activity);
        passwordVerifySetting.t0("pref_order_verify");

        passwordVerifySetting.C0(R.string.order_verify_title);
        passwordVerifySetting.r0(false);
        passwordVerifySetting.z0(R.string.order_verify_label);
        passwordVerifySetting.m0(passwordVerify);
        passwordVerifySetting.K0(passwordVerifySetting.J0());

        passwordVerifySetting.x0(target -> clearOrderVerifyOnClick(passwordVerifySetting, target));
        // passwordVerify must be assigned before updateSecurity, which reads the field, not
        // newValue.
        passwordVerifySetting.w0((preference, newValue) -> {
           passwordVerify = (boolean) newValue;

           passwordVerifySetting.K0(passwordVerify);

           updateSecurity(passwordVerifySetting);
           return false;
        });

        securitySettings.K0(passwordVerifySetting);
    }

    /**
     * Sends one custom setting to the "get" endpoint with action "set". The refresh flag chooses
     * between a blocking dialog, then a screen rebuild from the returned layout, and an in-place
     * update of the target alone. Whichever branch starts here must be undone in both callbacks.
     */
    private void sendSetting(final Preference target, final String name, final String value, final boolean refresh) {
        final LoadingDialog loadingDialog = new LoadingDialog.LoadingDialogBuilder(getContext())
                .setMessage(getString(R.string.please_wait_))
                .setCancelable(false)
                .build();

        if(refresh) {
            loadingDialog.show();
        } else {
            target.n0(false);
        }

        Map<String, String> accountParams = prefs.buildAuthParams();
        accountParams.put("requests[settings][action]", "set");
        accountParams.put("requests[settings][key]", name);
        accountParams.put("requests[settings][value]", value);
        accountParams.put("requests[settings][refresh]", refresh ? "1" : "0");

        // The response is handled in onError and interpreted by its JSON "success" flags.
        // onSuccess only shows the raw body.
        requestClient.request(prefs.apiUrl("get"), accountParams, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String body) {
                // Both callbacks drop the locally stored "custom_set_" copy, so the server
                // response, not local storage, decides the next value.
                prefs.getAppPreferences().edit().remove("custom_set_" + name).apply();

                if(refresh) {
                    loadingDialog.dismiss();
                } else {
                    target.n0(true);
                }

                ToastHelper.make(getContext(), body, Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
            }

            @Override
            public void onError(String body) {
                prefs.getAppPreferences().edit().remove("custom_set_" + name).apply();

                if(refresh) {
                    loadingDialog.dismiss();
                } else {
                    target.n0(true);
                }

                try {
                    JSONObject response = new JSONObject(body);
                    if (response.getBoolean("success")) {
                        // A nested "settings" block reports its own success. On success, "results"
                        // replaces the whole layout. Messages are shown only when present and
                        // non-empty.
                        if(response.has("settings")) {
                            Toast dialog;
                            if (response.getJSONObject("settings").getBoolean("success")) {
                                // updated screen layout
                                if (response.getJSONObject("settings").has("results")) {
                                    screenLayout = response.getJSONObject("settings").getJSONArray("results");
                                }

                                // success
                                if (response.getJSONObject("settings").has("message") && !response.getJSONObject("settings").getString("message").isEmpty()) {
                                    dialog = ToastHelper.make(getContext(), response.getJSONObject("settings").getString("message"), Toast.LENGTH_SHORT, ToastHelper.TYPE_SUCCESS);
                                    dialog.show();
                                }
                            } else {
                                // error
                                if (response.getJSONObject("settings").has("message") && !response.getJSONObject("settings").getString("message").isEmpty()) {
                                    dialog = ToastHelper.make(getContext(), response.getJSONObject("settings").getString("message"), Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR);
                                    dialog.show();
                                }
                            }
                        }

                        // The rebuild happens only after a top-level success, so the screen
                        // reflects the layout just stored in screenLayout.
                        if(refresh) {
                            buildScreen();
                        }
                    } else {
                        // A top-level failure must carry "message". Otherwise getString throws and
                        // the JSONException text is shown instead.
                        ToastHelper.make(getContext(), response.getString("message"), Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
                    }
                } catch (JSONException e) {
                    ToastHelper.make(getContext(), e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
                }
            }
        });
    }

    /**
     * Custom items need "key", "title", "enable", "summary" and "defaultValue". A missing one
     * throws JSONException. "refreshOnChange" is optional and false when absent.
     */
    private void addSwitchPreference(PreferenceCategory category, JSONObject item) throws JSONException  {
        SwitchPreference preference = new SwitchPreference(activity);
        final String keyName = item.getString("key");
        // Custom keys are prefixed "custom_set_" so sendSetting can drop the stored copy by the
        // bare server key.
        preference.t0("custom_set_" + keyName);

        preference.D0(item.getString("title"));
        preference.n0(item.getBoolean("enable"));

        if (!item.getString("summary").isEmpty()) {
            preference.A0(item.getString("summary"));
        }

        preference.m0(item.getBoolean("defaultValue"));
        preference.K0(preference.J0());

        preference.r0(false);

        preference.x0(target -> clearCustomSwitchOnClick(preference, target));

        final boolean refreshOnChange = item.has("refreshOnChange") && item.getBoolean("refreshOnChange");

        preference.w0((target, newValue) -> onCustomSwitchChanged(preference, keyName, refreshOnChange, target, newValue));

        category.K0(preference);
    }

    private void addCheckBoxPreference(PreferenceCategory category, JSONObject item) throws JSONException {
        CheckBoxPreference preference = new CheckBoxPreference(activity);
        final String keyName = item.getString("key");
        preference.t0("custom_set_" + keyName);

        preference.D0(item.getString("title"));
        preference.n0(item.getBoolean("enable"));

        if (!item.getString("summary").isEmpty()) {
            preference.A0(item.getString("summary"));
        }

        preference.K0(item.getBoolean("defaultValue"));
        preference.m0(item.getBoolean("defaultValue"));
        preference.K0(preference.J0());

        preference.r0(false);

        preference.x0(target -> clearCheckBoxOnClick(preference, target));

        final boolean refreshOnChange = item.has("refreshOnChange") && item.getBoolean("refreshOnChange");
        preference.w0((target, newValue) -> onCheckBoxChanged(preference, keyName, refreshOnChange, target, newValue));

        category.K0(preference);
    }

    /**
     * An empty "items" array adds no preference at all, rather than an empty list.
     */
    private void addListPreference(PreferenceCategory category, JSONObject item) throws JSONException {
        JSONArray items = item.getJSONArray("items");

        if(items.length()==0){
            return;
        }

        String[] labels = new String[items.length()];
        String[] values = new String[items.length()];

        for(int i=0; i < items.length(); i++) {
            JSONObject current = items.getJSONObject(i);

            labels[i] = current.getString("label");
            values[i] = current.getString("value");
        }

        ListPreference preference = new ListPreference(activity);
        final String keyName = item.getString("key");
        preference.t0("custom_set_" + keyName);

        preference.D0(item.getString("title"));
        preference.Q0(preference.B());

        if (!item.getString("summary").isEmpty()) {
            preference.A0(item.getString("summary"));
        }

        preference.n0(item.getBoolean("enable"));

        preference.X0(labels);
        preference.Y0(values);
        preference.Z0(item.getString("defaultValue"));

        preference.r0(false);

        preference.x0(target -> clearListOnClick(preference, target));

        final boolean refreshOnChange = item.has("refreshOnChange") && item.getBoolean("refreshOnChange");
        preference.w0((target, newValue) -> onListChanged(preference, keyName, refreshOnChange, target, newValue));

        category.K0(preference);
    }

    /**
     * Unlike list and dropDown, an empty "items" array is not skipped here.
     */
    private void addMultiSelectPreference(PreferenceCategory category, JSONObject item) throws JSONException {
        JSONArray items = item.getJSONArray("items");

        // defaultValue is a comma-separated list. An empty string splits to a single "" entry, so
        // the set is never empty.
        Set<String> selected = new HashSet<>(Arrays.asList(item.getString("defaultValue").split(",")));

        String[] labels = new String[items.length()];
        String[] values = new String[items.length()];

        for(int i=0; i < items.length(); i++) {
            JSONObject current = items.getJSONObject(i);

            labels[i] = current.getString("label");
            values[i] = current.getString("value");
        }

        MultiSelectListPreference preference = new MultiSelectListPreference(activity);
        final String keyName = item.getString("key");
        preference.t0("custom_set_" + keyName);

        preference.D0(item.getString("title"));
        preference.Q0(preference.B());

        if (!item.getString("summary").isEmpty()) {
            preference.A0(item.getString("summary"));
        }

        preference.n0(item.getBoolean("enable"));

        preference.U0(labels);
        preference.V0(values);
        preference.W0(selected);

        preference.r0(false);

        preference.x0(target -> clearMultiSelectOnClick(preference, target));

        final boolean refreshOnChange = item.has("refreshOnChange") && item.getBoolean("refreshOnChange");
        preference.w0((target, newValue) -> this.onMultiSelectChanged(preference, keyName, refreshOnChange, target, newValue));

        category.K0(preference);
    }

    private void addEditTextPreference(PreferenceCategory category, JSONObject item) throws JSONException  {
        EditTextPreference preference = new EditTextPreference(activity);
        final String keyName = item.getString("key");
        preference.t0("custom_set_" + keyName);

        preference.D0(item.getString("title"));
        preference.Q0(item.getString("title"));
        preference.n0(item.getBoolean("enable"));

        if (!item.getString("summary").isEmpty()) {
            preference.A0(item.getString("summary"));
        }

        preference.T0(item.getString("defaultValue"));

        preference.r0(false);
        preference.x0(this::clearEditTextOnClick);

        final boolean refreshOnChange = item.has("refreshOnChange") && item.getBoolean("refreshOnChange");

        preference.w0((target, newValue) ->
            onEditTextChanged(preference, keyName, refreshOnChange, target, newValue)
        );

        category.K0(preference);
    }

    private void addDropDownPreference(PreferenceCategory category, JSONObject item) throws JSONException {
        JSONArray items = item.getJSONArray("items");

        if(items.length()==0) {
            return;
        }

        String[] labels = new String[items.length()];
        String[] values = new String[items.length()];

        for(int i=0; i < items.length(); i++) {
            JSONObject current = items.getJSONObject(i);

            labels[i] = current.getString("label");
            values[i] = current.getString("value");
        }

        DropDownPreference preference = new DropDownPreference(activity);
        final String keyName = item.getString("key");
        preference.t0("custom_set_" + keyName);

        preference.D0(item.getString("title"));
        preference.Q0(preference.B());

        if (!item.getString("summary").isEmpty()) {
            preference.A0(item.getString("summary"));
        }

        preference.n0(item.getBoolean("enable"));

        preference.X0(labels);
        preference.Y0(values);
        preference.Z0(item.getString("defaultValue"));

        preference.r0(false);

        preference.x0(target -> clearDropDownOnClick(preference, target));

        final boolean refreshOnChange = item.has("refreshOnChange") && item.getBoolean("refreshOnChange");
        preference.w0((target, newValue) -> this.onDropDownChanged(preference, keyName, refreshOnChange, target, newValue));

        category.K0(preference);
    }

    /**
     * URL items have no key and store nothing. defaultValue holds the address opened on click.
     */
    private void addUrlPreference(PreferenceCategory category, JSONObject item) throws JSONException {
        Preference preference = new Preference(activity);

        preference.D0(item.getString("title"));
        preference.n0(item.getBoolean("enable"));

        if (!item.getString("summary").isEmpty()) {
            preference.A0(item.getString("summary"));
        }

        preference.r0(false);

        preference.x0(target -> this.onUrlClicked(item, target));

        category.K0(preference);
    }

    // shows the stored value as summary and keeps it in sync on change
    private void initPreference(Preference preference) {
        preference.w0(summaryListener);
        summaryListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(activity).getString(preference.o(), ""));
    }

    /**
     * Requests account details and the settings layout together. The screen is rebuilt whatever
     * the outcome, so a failed or malformed reply still leaves a usable screen built from the
     * current state.
     */
    private void loadAccount() {
        final LoadingDialog loadingDialog = new LoadingDialog.LoadingDialogBuilder(getContext())
                .setMessage(getString(R.string.please_wait_))
                .setCancelable(false)
                .build();

        loadingDialog.show();

        Map<String, String> accountParams = prefs.buildAuthParams();
        accountParams.put("requests[0]", "account_details");
        accountParams.put("requests[settings][action]", "get");

        requestClient.request(prefs.apiUrl("get"), accountParams, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String body) {
                loadingDialog.dismiss();

                try {
                    buildScreen();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String body) {
                loadingDialog.dismiss();

                try {
                    JSONObject result = new JSONObject(body);
                    if (result.getBoolean("success")) {
                        // The account is replaced only on success. The layout is replaced only
                        // when the nested settings block also succeeded.
                        account = Account.fromJson(result.getJSONObject("account_details").getJSONObject("results"));

                        if(result.has("settings") && result.getJSONObject("settings").getBoolean("success")) {
                            screenLayout = result.getJSONObject("settings").getJSONArray("results");
                        }

                        buildScreen();
                    } else {
                        try {
                            buildScreen();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    try {
                        buildScreen();
                    } catch (JSONException ex) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Drops the stored value before the click is handled. Returning false lets normal click
     * handling continue.
     */
    private boolean clearCheckBoxOnClick(CheckBoxPreference preference, Preference target) {
        prefs.getAppPreferences().edit().remove(preference.o()).apply();
        return false;
    }

    /**
     * The widget state is set by hand and false is returned, so only the server request changes
     * the saved value.
     */
    private boolean onCheckBoxChanged(final CheckBoxPreference preference, final String keyName, final boolean refreshOnChange, Preference target, Object newValue) {
        preference.K0((boolean) newValue);

        sendSetting(preference, keyName, newValue.toString(), refreshOnChange);

        return false;
    }

    private boolean clearDropDownOnClick(DropDownPreference preference, Preference target) {
        prefs.getAppPreferences().edit().remove(preference.o()).apply();
        return false;
    }

    /**
     * Same pattern as list: set locally, send, and return false to skip local persistence.
     */
    private boolean onDropDownChanged(final DropDownPreference preference, final String keyName, final boolean refreshOnChange, Preference target, Object newValue) {
        preference.Z0(newValue.toString());

        sendSetting(preference, keyName, newValue.toString(), refreshOnChange);

        return false;
    }

    private boolean clearEditTextOnClick(Preference target) {
        prefs.getAppPreferences().edit().remove(target.o()).apply();
        return false;
    }

    /**
     * Only a changed text is sent, so confirming the same value makes no request. The displayed
     * text is updated either way.
     */
    private boolean onEditTextChanged(final EditTextPreference preference, final String keyName, final boolean refreshOnChange, Preference target, Object newValue) {
        if (!((EditTextPreference) target).S0().equals(newValue.toString())) {
            sendSetting(preference, keyName, newValue.toString(), refreshOnChange);
        }

        preference.T0(newValue.toString());

        return false;
    }

    private boolean clearListOnClick(ListPreference preference, Preference target) {
        prefs.getAppPreferences().edit().remove(preference.o()).apply();
        return false;
    }

    /**
     * The value is applied to the widget before the request and is not rolled back if the server
     * rejects it.
     */
    private boolean onListChanged(final ListPreference preference, final String keyName, final boolean refreshOnChange, Preference target, Object newValue) {
        preference.Z0(newValue.toString());

        sendSetting(preference, keyName, newValue.toString(), refreshOnChange);

        return false;
    }

    private boolean clearMultiSelectOnClick(MultiSelectListPreference preference, Preference target) {
        prefs.getAppPreferences().edit().remove(preference.o()).apply();
        return false;
    }

    /**
     * The chosen set is joined with ",", matching the format read from defaultValue. Set order is
     * not fixed, so {"a","b"} may be sent as "a,b" or "b,a".
     */
    private boolean onMultiSelectChanged(final MultiSelectListPreference preference, final String keyName, final boolean refreshOnChange, Preference target, Object newValue) {
        Set<String> newData = ((Set<String>) newValue);
        preference.W0(newData);

        String[] selected = new String[newData.size()];

        int i=0;
        for(String selectedValue : newData) {
            selected[i]=selectedValue;

            i++;
        }

        sendSetting(preference, keyName, JoinUtil.join(selected, ","), refreshOnChange);

        return false;
    }

    /**
     * Always returns true, so values routed through here are persisted. Lists show the label at
     * the matching index, or an empty summary when the value is not among the values. Edit text
     * shows the raw value; other types keep their summary.
     */
    private static boolean syncSummary(Preference preference, Object value) {
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;

            int prefIndex = listPreference.R0(stringValue);

            if (prefIndex >= 0) {
                stringValue = listPreference.S0()[prefIndex].toString();
            } else {
                stringValue = "";
            }
        } else if (preference instanceof EditTextPreference) {
            // Set the summary to reflect the new value.
        } else {
            return true;
        }

        preference.A0(stringValue);

        return true;
    }

    // screen
    private boolean openPinTrx(Preference target) {
        Intent pinSettings;

        // show pin trx settings
        pinSettings = new Intent(activity, PinTrxActivity.class);

        activity.startActivity(pinSettings);
        return false;
    }

    private boolean openPinApp(Preference target) {
        Intent pinSettings;

        // show pin app settings
        pinSettings = new Intent(activity, PinAppActivity.class);
        activity.startActivity(pinSettings);

        return false;
    }

    private boolean openPasswordScreen(Preference target) {
        Intent pinSettings;

        // show password settings
        pinSettings = new Intent(activity, PasswordActivity.class);
        activity.startActivity(pinSettings);

        return false;
    }

    /**
     * The same removal as for custom items, but on the fixed "pref_otp" key.
     */
    private boolean clearOtpOnClick(ListPreference preference, Preference target) {
        prefs.getAppPreferences().edit().remove(preference.o()).apply();
        return false;
    }

    private boolean clearLoginNotifyOnClick(SwitchPreference preference, Preference target) {
        prefs.getAppPreferences().edit().remove(preference.o()).apply();
        return false;
    }

    private boolean clearOrderVerifyOnClick(SwitchPreference preference, Preference target) {
        prefs.getAppPreferences().edit().remove(preference.o()).apply();
        return false;
    }

    private boolean clearCustomSwitchOnClick(SwitchPreference preference, Preference target) {
        prefs.getAppPreferences().edit().remove(preference.o()).apply();
        return false;
    }

    private boolean onCustomSwitchChanged(final SwitchPreference preference, final String keyName, final boolean refreshOnChange, Preference target, Object newValue) {
        preference.K0((boolean) newValue);

        sendSetting(preference, keyName, newValue.toString(), refreshOnChange);

        return false;
    }

    /**
     * A missing defaultValue is only logged; the click still returns normally.
     */
    private boolean onUrlClicked(final JSONObject item, Preference preference) {
        try {
            prefs.openUrl(item.getString("defaultValue"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Builds the screen from screenLayout. A string entry names a built-in category; an object
     * entry is a custom category with typed items. After the loop, pin, print and security are
     * appended if the layout did not name them, so those three always appear once unless
     * suppressed. A name with a leading underscore, such as "_pin", matches no case, so it adds
     * nothing but still counts as named. That is how a layout hides a built-in category.
     */
    public void buildScreen() throws JSONException {
        if(screenLayout==null) {
            // Fallback when no layout arrived. "display" matches no case, so it is only recorded.
            // The other three are added in this order.
            screenLayout = new JSONArray().put("display").put("pin").put("print").put("security");
        }

        PreferenceScreen screen = getPreferenceScreen();

        screen.S0();

        List<String> specialCategories = new ArrayList<>();

        for(int cat=0; cat < screenLayout.length(); cat++) {
            // Strings are recorded before the switch, so unknown names still count for the
            // underscore checks below.
            if(screenLayout.get(cat) instanceof String) {
                specialCategories.add(screenLayout.getString(cat));

                switch(screenLayout.getString(cat)) {
                    case "print":
                        addPrintCategory(screen);
                        break;
                    case "security":
                        addSecurityCategory(screen);
                        break;
                    case "pin":
                        addPinCategory(screen);
                        break;
                }
            } else if(screenLayout.get(cat) instanceof JSONObject) {
                JSONObject category = screenLayout.getJSONObject(cat);
                PreferenceCategory categorySettings = new PreferenceCategory(activity);
                categorySettings.D0(category.getString("title"));
                categorySettings.n0(category.getBoolean("enable"));
                categorySettings.r0(false);

                screen.K0(categorySettings);

                JSONArray items = category.getJSONArray("items");

                for(int item=0; item < items.length(); item++) {
                    JSONObject current=items.getJSONObject(item);

                    // Unknown item types are skipped silently. A missing "type", or a missing
                    // required field inside an item, throws JSONException out of buildScreen.
                    switch(current.getString("type")) {
                        case "switch":
                            addSwitchPreference(categorySettings, current);
                            break;
                        case "checkbox":
                            addCheckBoxPreference(categorySettings, current);
                            break;
                        case "list":
                            addListPreference(categorySettings, current);
                            break;
                        case "multiSelectList":
                            addMultiSelectPreference(categorySettings, current);
                            break;
                        case "editText":
                            addEditTextPreference(categorySettings, current);
                            break;
                        case "dropDown":
                            addDropDownPreference(categorySettings, current);
                            break;
                        case "url":
                            addUrlPreference(categorySettings, current);
                            break;
                    }
                }
            }
        }

        if(!(specialCategories.contains("pin") || specialCategories.contains("_pin"))) {
            addPinCategory(screen);
        }

        if(!(specialCategories.contains("print") || specialCategories.contains("_print"))) {
            addPrintCategory(screen);
        }

        if(!(specialCategories.contains("security") || specialCategories.contains("_security"))) {
            addSecurityCategory(screen);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // The screen is built right away from whatever is held. If data was missing, loadAccount
        // rebuilds it again when the reply arrives.
        if(screenLayout==null || account==null) {
            loadAccount();
        }

        try {
            buildScreen();
        } catch (JSONException e) {
            // A layout that fails to parse closes the screen after showing the error.
            ToastHelper.make(activity, e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
            activity.onBackPressed();
        }
    }
}
