/*
 * Builds an Android preference screen for account and app settings from a JSON layout that comes
 * either from the caller or from the server. onCreatePreferences makes sure the host activity,
 * account and layout are present, starting loadAccount when data is missing, and then buildScreen
 * turns the layout into categories. String entries in the layout name built-in categories (pin,
 * print, security), and object entries describe custom categories of switches, checkboxes, lists,
 * text fields, drop-downs and links. Changes to custom items go one at a time through sendSetting,
 * whose reply may replace the layout and trigger a full rebuild. Security changes go through
 * updateSecurity, which sends the three held security fields together and updates the held account
 * on success.
 */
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

import app.widget.LoadingDialog;
import app.storage.Account;
import app.storage.AppSettingsStore;
import app.text.JoinUtil;
import util.ApiClient;
import util.ToastHelper;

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

/**
 * Holds the host activity, the account and the layout between rebuilds. Every builder uses
 * activity as its context, so activity must be set before buildScreen runs; either the constructor
 * or onCreatePreferences sets it.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    AppSettingsStore prefs;
    ApiClient requestClient;
    /**
     * Shared by the print header and footer through initPreference. It delegates to syncSummary,
     * whose true result lets the library store the new value.
     */
    Preference.OnPreferenceChangeListener summaryListener = (preference, value) -> syncSummary(preference, value);

    Activity activity;
    /**
     * Holds either plain strings naming built-in categories or objects describing a custom
     * category with its items. It stays null until parsed or loaded, and buildScreen then falls
     * back to a default list.
     */
    JSONArray screenLayout;
    /**
     * Source of the security fields. It is replaced after loadAccount or after a successful
     * updateSecurity.
     */
    Account account;

    public SettingsFragment(Activity activity, Account account, String settings) {
        this.activity = activity;
        prefs = AppSettingsStore.getInstance(activity);

        requestClient = new ApiClient(activity);

        this.account = account;

        // A null or unparsable layout leaves screenLayout null, so onCreatePreferences will ask
        // the server for it.
        if (settings != null) {
            try {
                this.screenLayout = new JSONArray(settings);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For the system, which re-creates the fragment with no arguments: the host activity is taken
     * when the screen is built, and the account and layout are loaded.
     */
    public SettingsFragment() {
    }

    /**
     * Adds a category with two entries that each open a separate PIN screen. Nothing is stored
     * from this category.
     */
    private void addPinCategory(PreferenceScreen screen){
        PreferenceCategory pinSettings = new PreferenceCategory(activity);
        pinSettings.setTitle(R.string.pin);
        pinSettings.setIconSpaceReserved(false);

        screen.addPreference(pinSettings);

        // pin
        Preference pinTrx = new Preference(activity);
        pinTrx.setTitle(R.string.pin_trx);
        pinTrx.setIconSpaceReserved(false);
        pinTrx.setOnPreferenceClickListener(this::openPinTrx);
        pinSettings.addPreference(pinTrx);

        Preference pinApp = new Preference(activity);
        pinApp.setTitle(R.string.pin_app);
        pinApp.setIconSpaceReserved(false);
        pinApp.setOnPreferenceClickListener(this::openPinApp);
        pinSettings.addPreference(pinApp);
    }

    /**
     * Adds the receipt category. Paper size, header and footer are stored by the library under
     * their keys, and the form switch is stored under print_show_form.
     */
    private void addPrintCategory(PreferenceScreen screen) {
        PreferenceCategory printSettings = new PreferenceCategory(activity);
        printSettings.setTitle(R.string.print_receipt);
        printSettings.setIconSpaceReserved(false);

        screen.addPreference(printSettings);

        ListPreference printSize = new ListPreference(activity);
        printSize.setKey("print_size");
        printSize.setTitle(R.string.paper_size);

        // "58mm" is the fallback when nothing is stored yet, and the same string decides the
        // selected index below.
        String paperSize = prefs.getAppPreferences().getString("print_size", "58mm");
        printSize.setSummary(paperSize);

        printSize.setEntries(prefs.getPrinterSizes());
        printSize.setEntryValues(prefs.getPrinterSizes());
        printSize.setDialogTitle(R.string.paper_size);

        // Only two positions are ever chosen here: a stored 58mm selects the first entry, and any
        // other stored value selects the second, whatever the size list holds.
        printSize.setValueIndex(!paperSize.equals("58mm") ? 1 : 0);
        printSize.setIconSpaceReserved(false);

        printSettings.addPreference(printSize);

        EditTextPreference printHeader = new EditTextPreference(activity);
        printHeader.setKey("print_header");
        printHeader.setTitle(R.string.header);
        printHeader.setDialogTitle(R.string.header);

        String headerText = prefs.getAppPreferences().getString("print_header", "");

        printHeader.setSummary(headerText);

        printHeader.setIconSpaceReserved(false);

        // initPreference replaces the summary just set with the value from the default shared
        // preferences, and from then on keeps it equal to each accepted edit.
        initPreference(printHeader);

        printSettings.addPreference(printHeader);

        EditTextPreference printFooter = new EditTextPreference(activity);
        printFooter.setKey("print_footer");
        printFooter.setDialogTitle(getString(R.string.footer));
        printFooter.setTitle(getString(R.string.footer));

        String footerText = prefs.getAppPreferences().getString("print_footer", "");

        printFooter.setSummary(footerText);
        printFooter.setIconSpaceReserved(false);
        initPreference(printFooter);

        printSettings.addPreference(printFooter);

        // This switch has no change listener, so the library persists it alone and nothing is sent
        // to the server.
        SwitchPreferenceCompat showSettings = new SwitchPreferenceCompat(activity);
        showSettings.setKey("print_show_form");
        showSettings.setTitle(getString(R.string.show_settings));
        showSettings.setSummary(getString(R.string.xyz_struk));
        showSettings.setIconSpaceReserved(false);

        printSettings.addPreference(showSettings);
    }

    /**
     * Current security values, shared by the three security listeners and updateSecurity. Each
     * listener changes its own field and then sends all three, so toggling one also resends the
     * held values of the other two.
     */
    String otpMode;
    boolean passwordVerify;
    boolean loginNotify;

    /**
     * Sends the held security fields to the update-security endpoint. target stays disabled until
     * a reply arrives, so it cannot start a second request meanwhile.
     */
    private void updateSecurity(Preference target) {
        target.setEnabled(false);

        // The store's auth parameters come first and the three security fields are added on top.
        // login_notify is encoded as 1 or 0, and password_verify as yes or no.
        Map<String, String> accountParams = prefs.buildAuthParams();
        accountParams.put("otp", otpMode);
        accountParams.put("login_notify", loginNotify ? "1" : "0");
        accountParams.put("password_verify", passwordVerify ? "yes" : "no");

        requestClient.request(prefs.apiUrl("update-security"), accountParams, new ApiClient.ApiCallback() {
            @Override
            public void onError(String body) {
                // Both reply paths re-enable target first, whatever the outcome.
                target.setEnabled(true);
                ToastHelper.make(getContext(), body, Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
            }

            @Override
            public void onSuccess(String body) {
                target.setEnabled(true);
                try {
                    JSONObject result = new JSONObject(body);
                    // A reply whose success flag is false shows its message. A missing success or
                    // message key lands in the JSONException branch, which shows the parser's
                    // message.
                    if (!result.getBoolean("success")) {
                        ToastHelper.make(getContext(), result.getString("message"), Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
                    } else {
                        // The held account takes the accepted values, so a rebuild and the next change start from them.
                        account = Account.fromJson(new JSONObject().put("security", new JSONObject(accountParams)));
                    }
                } catch (JSONException e) {
                    ToastHelper.make(getContext(), e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
                }
            }
        });
    }

    /**
     * Adds the password entry and three server-backed security settings whose values come from the
     * held account, so account must not be null when this runs.
     */
    private void addSecurityCategory(PreferenceScreen screen) {
        PreferenceCategory securitySettings = new PreferenceCategory(activity);
        securitySettings.setTitle(R.string.security);
        securitySettings.setIconSpaceReserved(false);

        screen.addPreference(securitySettings);

        // password
        Preference resetPass = new Preference(activity);
        resetPass.setTitle(R.string.password);
        resetPass.setIconSpaceReserved(false);
        resetPass.setOnPreferenceClickListener(this::openPasswordScreen);
        securitySettings.addPreference(resetPass);

        // otp
        otpMode=account.getSecurity().getOtpMode();

        // An absent or empty OTP mode is shown as disabled; for example, null becomes none and
        // picks the third label.
        if(otpMode==null || otpMode.isEmpty()) {
            otpMode="none";
        }

        // Labels and values are parallel arrays (index 0 email, 1 sms, 2 none), and the summary
        // lookup relies on that matching order.
        String[] otpLabels= new String[] { getString(R.string.otp_to_email), getString(R.string.otp_to_sms), getString(R.string.otp_disabled)};
        String[] otpValues= new String[] {"email", "sms", "none"};

        ListPreference otpSetting = new ListPreference(activity);
        otpSetting.setKey("pref_otp");
        otpSetting.setTitle(R.string.otp_label);
        otpSetting.setDialogTitle(R.string.otp_label);
        otpSetting.setSummary(otpLabels[Arrays.asList(otpValues).indexOf(otpMode)]);
        otpSetting.setIconSpaceReserved(false);

        otpSetting.setEntries(otpLabels);
        otpSetting.setEntryValues(otpValues);
        otpSetting.setValue(otpMode);
        // A click removes any pref_otp entry held in the app preferences and returns false, so the
        // click is not reported as handled.
        otpSetting.setOnPreferenceClickListener(target -> clearOtpOnClick(otpSetting, target));
        // Returning false stops the library from applying the choice. The handler sets the value
        // and summary itself and sends them, so the list shows the new mode before the server
        // answers.
        otpSetting.setOnPreferenceChangeListener((preference, newValue) -> {
            otpMode=newValue.toString();

            otpSetting.setValue(otpMode);
            otpSetting.setSummary(otpLabels[Arrays.asList(otpValues).indexOf(otpMode)]);

            updateSecurity(otpSetting);
            return false;
        });

        securitySettings.addPreference(otpSetting);

        // login_notify
        loginNotify= account.getSecurity().isLoginNotify();

        SwitchPreference loginNotifySetting = new SwitchPreference(activity);
        loginNotifySetting.setKey("pref_login_notify");

        loginNotifySetting.setTitle(R.string.login_notify);
        loginNotifySetting.setIconSpaceReserved(false);
        loginNotifySetting.setSummary(R.string.login_notify_label);
        // The account's value is passed only as the default value; the checked state is left to
        // the library's handling of stored values.
        loginNotifySetting.setDefaultValue(loginNotify);
        loginNotifySetting.setChecked(loginNotifySetting.isChecked());

        loginNotifySetting.setOnPreferenceClickListener(target -> clearLoginNotifyOnClick(loginNotifySetting, target));
        // Follows the OTP pattern: the field takes the new state, the switch is set by hand, the
        // change is sent along with the other two fields, and false keeps the library from
        // applying it a second time.
        loginNotifySetting.setOnPreferenceChangeListener((preference, newValue) -> {
            loginNotify = (boolean) newValue;

            loginNotifySetting.setChecked(loginNotify);

            updateSecurity(loginNotifySetting);
            return false;
        });

        securitySettings.addPreference(loginNotifySetting);

        // order_verify
        passwordVerify= account.getSecurity().isPasswordVerify();

        SwitchPreference passwordVerifySetting = new SwitchPreference(activity);
        passwordVerifySetting.setKey("pref_order_verify");

        passwordVerifySetting.setTitle(R.string.order_verify_title);
        passwordVerifySetting.setIconSpaceReserved(false);
        passwordVerifySetting.setSummary(R.string.order_verify_label);
        passwordVerifySetting.setDefaultValue(passwordVerify);
        passwordVerifySetting.setChecked(passwordVerifySetting.isChecked());

        passwordVerifySetting.setOnPreferenceClickListener(target -> clearOrderVerifyOnClick(passwordVerifySetting, target));
        // updateSecurity reads this field, so it must change before the call. It is sent as
        // password_verify yes or no.
        passwordVerifySetting.setOnPreferenceChangeListener((preference, newValue) -> {
           passwordVerify = (boolean) newValue;

           passwordVerifySetting.setChecked(passwordVerify);

           updateSecurity(passwordVerifySetting);
           return false;
        });

        securitySettings.addPreference(passwordVerifySetting);
    }

    /**
     * Sends one custom setting to the get endpoint as a set request. With refresh, a
     * non-cancelable dialog blocks the whole screen, and the screen is rebuilt after a successful
     * reply. Without refresh, only target is disabled while the request is out.
     */
    private void sendSetting(final Preference target, final String name, final String value, final boolean refresh) {
        final LoadingDialog loadingDialog = new LoadingDialog.LoadingDialogBuilder(getContext())
                .setMessage(getString(R.string.please_wait_))
                .setCancelable(false)
                .build();

        if(refresh) {
            loadingDialog.show();
        } else {
            target.setEnabled(false);
        }

        // Keys use the bracketed requests[settings][...] form, and the value is always a string: a
        // switch sends true or false, and a multi-select sends its comma-joined values.
        Map<String, String> accountParams = prefs.buildAuthParams();
        accountParams.put("requests[settings][action]", "set");
        accountParams.put("requests[settings][key]", name);
        accountParams.put("requests[settings][value]", value);
        accountParams.put("requests[settings][refresh]", refresh ? "1" : "0");

        // The response is handled in onSuccess and interpreted by its JSON "success" flags.
        // onError only shows the error message.
        requestClient.request(prefs.apiUrl("get"), accountParams, new ApiClient.ApiCallback() {
            @Override
            public void onError(String body) {
                // Both reply paths drop the app-preferences entry under the same key the
                // preference was given (custom_set_ plus name), and they undo the busy state the
                // same way.
                prefs.getAppPreferences().edit().remove("custom_set_" + name).apply();

                if(refresh) {
                    loadingDialog.dismiss();
                } else {
                    target.setEnabled(true);
                }

                ToastHelper.make(getContext(), body, Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
            }

            @Override
            public void onSuccess(String body) {
                prefs.getAppPreferences().edit().remove("custom_set_" + name).apply();

                if(refresh) {
                    loadingDialog.dismiss();
                } else {
                    target.setEnabled(true);
                }

                try {
                    JSONObject response = new JSONObject(body);
                    // Two success flags are checked: the outer one covers the request as a whole,
                    // and the one inside settings covers this change. An outer failure shows the
                    // top-level message.
                    if (response.getBoolean("success")) {
                        if(response.has("settings")) {
                            Toast toast;
                            if (response.getJSONObject("settings").getBoolean("success")) {
                                // updated screen layout
                                if (response.getJSONObject("settings").has("results")) {
                                    // A reply may carry a new layout. It replaces screenLayout
                                    // even without refresh, but then it only appears on the next
                                    // buildScreen.
                                    screenLayout = response.getJSONObject("settings").getJSONArray("results");
                                }

                                // success
                                if (response.getJSONObject("settings").has("message") && !response.getJSONObject("settings").getString("message").isEmpty()) {
                                    toast = ToastHelper.make(getContext(), response.getJSONObject("settings").getString("message"), Toast.LENGTH_SHORT, ToastHelper.TYPE_SUCCESS);
                                    toast.show();
                                }
                            } else {
                                // error
                                if (response.getJSONObject("settings").has("message") && !response.getJSONObject("settings").getString("message").isEmpty()) {
                                    toast = ToastHelper.make(getContext(), response.getJSONObject("settings").getString("message"), Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR);
                                    toast.show();
                                }
                            }
                        }

                        // The rebuild runs after any outer success, even when the settings part
                        // reported an error. A JSONException thrown by the rebuild is shown as a
                        // toast by the catch below.
                        if(refresh) {
                            buildScreen();
                        }
                    } else {
                        ToastHelper.make(getContext(), response.getString("message"), Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
                    }
                } catch (JSONException e) {
                    ToastHelper.make(getContext(), e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
                }
            }
        });
    }

    /**
     * Builds a switch from a layout item. title, enable, summary and defaultValue are required
     * keys, so a missing one throws out of buildScreen.
     */
    private void addSwitchPreference(PreferenceCategory category, JSONObject item) throws JSONException  {
        SwitchPreference preference = new SwitchPreference(activity);
        final String keyName = item.getString("key");
        // This is the same key that sendSetting clears from the app preferences when a reply
        // arrives.
        preference.setKey("custom_set_" + keyName);

        preference.setTitle(item.getString("title"));
        preference.setEnabled(item.getBoolean("enable"));

        // An empty summary string means no summary is set at all.
        if (!item.getString("summary").isEmpty()) {
            preference.setSummary(item.getString("summary"));
        }

        // defaultValue is registered as the default, so a value already stored under the key takes
        // precedence over it once the switch is attached.
        preference.setDefaultValue(item.getBoolean("defaultValue"));
        preference.setChecked(preference.isChecked());

        preference.setIconSpaceReserved(false);

        preference.setOnPreferenceClickListener(target -> clearCustomSwitchOnClick(preference, target));

        // refreshOnChange is optional and counts as false when absent. It becomes sendSetting's
        // refresh flag.
        final boolean refreshOnChange = item.has("refreshOnChange") && item.getBoolean("refreshOnChange");

        // The listener captures the server key without the prefix, and sendSetting sends that key
        // as the setting name.
        preference.setOnPreferenceChangeListener((target, newValue) -> onCustomSwitchChanged(preference, keyName, refreshOnChange, target, newValue));

        category.addPreference(preference);
    }

    /**
     * Works like the switch builder, except that the checkbox is also set to defaultValue directly
     * before the default is registered.
     */
    private void addCheckBoxPreference(PreferenceCategory category, JSONObject item) throws JSONException {
        CheckBoxPreference preference = new CheckBoxPreference(activity);
        final String keyName = item.getString("key");
        preference.setKey("custom_set_" + keyName);

        preference.setTitle(item.getString("title"));
        preference.setEnabled(item.getBoolean("enable"));

        if (!item.getString("summary").isEmpty()) {
            preference.setSummary(item.getString("summary"));
        }

        preference.setChecked(item.getBoolean("defaultValue"));
        preference.setDefaultValue(item.getBoolean("defaultValue"));
        preference.setChecked(preference.isChecked());

        preference.setIconSpaceReserved(false);

        preference.setOnPreferenceClickListener(target -> clearCheckBoxOnClick(preference, target));

        final boolean refreshOnChange = item.has("refreshOnChange") && item.getBoolean("refreshOnChange");
        preference.setOnPreferenceChangeListener((target, newValue) -> onCheckBoxChanged(preference, keyName, refreshOnChange, target, newValue));

        category.addPreference(preference);
    }

    /**
     * Builds a single-choice list. items is an array of label/value objects, and an empty array
     * adds no preference at all.
     */
    private void addListPreference(PreferenceCategory category, JSONObject item) throws JSONException {
        JSONArray items = item.getJSONArray("items");

        if(items.length()==0){
            return;
        }

        String[] labels = new String[items.length()];
        String[] values = new String[items.length()];

        // Labels and values stay index-aligned; for example, items [{label A, value a}, {label B,
        // value b}] give entries A, B and values a, b.
        for(int i=0; i < items.length(); i++) {
            JSONObject current = items.getJSONObject(i);

            labels[i] = current.getString("label");
            values[i] = current.getString("value");
        }

        ListPreference preference = new ListPreference(activity);
        final String keyName = item.getString("key");
        preference.setKey("custom_set_" + keyName);

        preference.setTitle(item.getString("title"));
        // The dialog title reuses the title just set.
        preference.setDialogTitle(preference.getTitle());

        if (!item.getString("summary").isEmpty()) {
            preference.setSummary(item.getString("summary"));
        }

        preference.setEnabled(item.getBoolean("enable"));

        preference.setEntries(labels);
        preference.setEntryValues(values);
        // defaultValue selects the entry whose value matches it.
        preference.setValue(item.getString("defaultValue"));

        preference.setIconSpaceReserved(false);

        preference.setOnPreferenceClickListener(target -> clearListOnClick(preference, target));

        final boolean refreshOnChange = item.has("refreshOnChange") && item.getBoolean("refreshOnChange");
        preference.setOnPreferenceChangeListener((target, newValue) -> onListChanged(preference, keyName, refreshOnChange, target, newValue));

        category.addPreference(preference);
    }

    /**
     * Builds a multi-choice list. Unlike the single-choice builders, an empty items array still
     * adds a preference, with no entries.
     */
    private void addMultiSelectPreference(PreferenceCategory category, JSONObject item) throws JSONException {
        JSONArray items = item.getJSONArray("items");

        // defaultValue is a comma-separated list; for example, "a,c" selects a and c, while an
        // empty string yields a set holding one empty string.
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
        preference.setKey("custom_set_" + keyName);

        preference.setTitle(item.getString("title"));
        preference.setDialogTitle(preference.getTitle());

        if (!item.getString("summary").isEmpty()) {
            preference.setSummary(item.getString("summary"));
        }

        preference.setEnabled(item.getBoolean("enable"));

        preference.setEntries(labels);
        preference.setEntryValues(values);
        preference.setValues(selected);

        preference.setIconSpaceReserved(false);

        preference.setOnPreferenceClickListener(target -> clearMultiSelectOnClick(preference, target));

        final boolean refreshOnChange = item.has("refreshOnChange") && item.getBoolean("refreshOnChange");
        preference.setOnPreferenceChangeListener((target, newValue) -> this.onMultiSelectChanged(preference, keyName, refreshOnChange, target, newValue));

        category.addPreference(preference);
    }

    /**
     * Builds a text field whose starting text is the item's defaultValue; the title also serves as
     * the dialog title.
     */
    private void addEditTextPreference(PreferenceCategory category, JSONObject item) throws JSONException  {
        EditTextPreference preference = new EditTextPreference(activity);
        final String keyName = item.getString("key");
        preference.setKey("custom_set_" + keyName);

        preference.setTitle(item.getString("title"));
        preference.setDialogTitle(item.getString("title"));
        preference.setEnabled(item.getBoolean("enable"));

        if (!item.getString("summary").isEmpty()) {
            preference.setSummary(item.getString("summary"));
        }

        preference.setText(item.getString("defaultValue"));

        preference.setIconSpaceReserved(false);
        // Unlike the other builders, this clear handler reads the key from the clicked preference
        // itself.
        preference.setOnPreferenceClickListener(this::clearEditTextOnClick);

        final boolean refreshOnChange = item.has("refreshOnChange") && item.getBoolean("refreshOnChange");

        preference.setOnPreferenceChangeListener((target, newValue) ->
            onEditTextChanged(preference, keyName, refreshOnChange, target, newValue)
        );

        category.addPreference(preference);
    }

    /**
     * Works like the list builder but shows a drop-down; an empty items array again adds nothing.
     */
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
        preference.setKey("custom_set_" + keyName);

        preference.setTitle(item.getString("title"));
        preference.setDialogTitle(preference.getTitle());

        if (!item.getString("summary").isEmpty()) {
            preference.setSummary(item.getString("summary"));
        }

        preference.setEnabled(item.getBoolean("enable"));

        preference.setEntries(labels);
        preference.setEntryValues(values);
        preference.setValue(item.getString("defaultValue"));

        preference.setIconSpaceReserved(false);

        preference.setOnPreferenceClickListener(target -> clearDropDownOnClick(preference, target));

        final boolean refreshOnChange = item.has("refreshOnChange") && item.getBoolean("refreshOnChange");
        preference.setOnPreferenceChangeListener((target, newValue) -> this.onDropDownChanged(preference, keyName, refreshOnChange, target, newValue));

        category.addPreference(preference);
    }

    /**
     * Builds a plain link entry with no key, so nothing is stored for it. On click, the item's
     * defaultValue is the address handed to openUrl.
     */
    private void addUrlPreference(PreferenceCategory category, JSONObject item) throws JSONException {
        Preference preference = new Preference(activity);

        preference.setTitle(item.getString("title"));
        preference.setEnabled(item.getBoolean("enable"));

        if (!item.getString("summary").isEmpty()) {
            preference.setSummary(item.getString("summary"));
        }

        preference.setIconSpaceReserved(false);

        // The whole item is captured and read again on each click.
        preference.setOnPreferenceClickListener(target -> this.onUrlClicked(item, target));

        category.addPreference(preference);
    }

    // shows the stored value as summary and keeps it in sync on change
    private void initPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryListener);
        // The stored value is read as a string from the default shared preferences, with "" when
        // unset. For the header and footer this replaces the summary set from the app preferences
        // just before.
        summaryListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(activity).getString(preference.getKey(), ""));
    }

    /**
     * Fetches account details and the settings layout in one request, and rebuilds the screen when
     * the reply comes, whatever its outcome.
     */
    private void loadAccount() {
        final LoadingDialog loadingDialog = new LoadingDialog.LoadingDialogBuilder(getContext())
                .setMessage(getString(R.string.please_wait_))
                .setCancelable(false)
                .build();

        loadingDialog.show();

        // requests[0] asks for account_details and requests[settings][action]=get asks for the
        // layout; both are answered in the same body.
        Map<String, String> accountParams = prefs.buildAuthParams();
        accountParams.put("requests[0]", "account_details");
        accountParams.put("requests[settings][action]", "get");

        requestClient.request(prefs.apiUrl("get"), accountParams, new ApiClient.ApiCallback() {
            @Override
            public void onError(String body) {
                // On a transport error the screen is rebuilt from the data already held.
                loadingDialog.dismiss();
                // A fragment that has left its host (the system re-created the screen) has nothing to build.
                if (!isAdded()) return;

                try {
                    buildScreen();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String body) {
                loadingDialog.dismiss();
                if (!isAdded()) return;

                try {
                    JSONObject result = new JSONObject(body);
                    if (result.getBoolean("success")) {
                        // Account data comes from account_details.results. A missing part throws
                        // and falls to the outer catch, which still rebuilds.
                        account = Account.fromJson(result.getJSONObject("account_details").getJSONObject("results"));

                        // The layout is replaced only when the settings part exists and reports
                        // success; otherwise the held or default layout stays.
                        if(result.has("settings") && result.getJSONObject("settings").getBoolean("success")) {
                            screenLayout = result.getJSONObject("settings").getJSONArray("results");
                        }

                        buildScreen();
                    } else {
                        try {
                            // A reply whose success flag is false rebuilds with the held data, the
                            // same as a transport error.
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
     * Removes the entry under the checkbox's key from the app preferences. Returning false leaves
     * the click unhandled, so the library goes on with its own processing.
     */
    private boolean clearCheckBoxOnClick(CheckBoxPreference preference, Preference target) {
        prefs.getAppPreferences().edit().remove(preference.getKey()).apply();
        return false;
    }

    /**
     * Sets the checkbox by hand, sends the new state as "true" or "false", and returns false so
     * the library does not apply the change itself.
     */
    private boolean onCheckBoxChanged(final CheckBoxPreference preference, final String keyName, final boolean refreshOnChange, Preference target, Object newValue) {
        preference.setChecked((boolean) newValue);

        sendSetting(preference, keyName, newValue.toString(), refreshOnChange);

        return false;
    }

    private boolean clearDropDownOnClick(DropDownPreference preference, Preference target) {
        prefs.getAppPreferences().edit().remove(preference.getKey()).apply();
        return false;
    }

    /**
     * Sets the chosen value by hand and sends it; returning false keeps the library from applying
     * it a second time.
     */
    private boolean onDropDownChanged(final DropDownPreference preference, final String keyName, final boolean refreshOnChange, Preference target, Object newValue) {
        preference.setValue(newValue.toString());

        sendSetting(preference, keyName, newValue.toString(), refreshOnChange);

        return false;
    }

    private boolean clearEditTextOnClick(Preference target) {
        prefs.getAppPreferences().edit().remove(target.getKey()).apply();
        return false;
    }

    /**
     * Sends only when the text actually changed; for example, saving "abc" over "abc" makes no
     * request. The field takes the new text either way, and false stops the library from setting
     * it again.
     */
    private boolean onEditTextChanged(final EditTextPreference preference, final String keyName, final boolean refreshOnChange, Preference target, Object newValue) {
        if (!preference.getText().equals(newValue.toString())) {
            sendSetting(preference, keyName, newValue.toString(), refreshOnChange);
        }

        preference.setText(newValue.toString());

        return false;
    }

    private boolean clearListOnClick(ListPreference preference, Preference target) {
        prefs.getAppPreferences().edit().remove(preference.getKey()).apply();
        return false;
    }

    /**
     * Sets the chosen value by hand and sends it; returning false keeps the library from applying
     * it a second time.
     */
    private boolean onListChanged(final ListPreference preference, final String keyName, final boolean refreshOnChange, Preference target, Object newValue) {
        preference.setValue(newValue.toString());

        sendSetting(preference, keyName, newValue.toString(), refreshOnChange);

        return false;
    }

    private boolean clearMultiSelectOnClick(MultiSelectListPreference preference, Preference target) {
        prefs.getAppPreferences().edit().remove(preference.getKey()).apply();
        return false;
    }

    /**
     * The library hands over the chosen values as a Set. They are set on the preference and then
     * copied into an array for joining.
     */
    private boolean onMultiSelectChanged(final MultiSelectListPreference preference, final String keyName, final boolean refreshOnChange, Preference target, Object newValue) {
        Set<String> newData = ((Set<String>) newValue);
        preference.setValues(newData);

        // The array is sized to the set, so i ends equal to its size.
        String[] selected = new String[newData.size()];

        int i=0;
        for(String selectedValue : newData) {
            selected[i]=selectedValue;

            i++;
        }

        // Values are joined in the set's iteration order, so {a, b} may be sent as "a,b" or as
        // "b,a".
        sendSetting(preference, keyName, JoinUtil.join(selected, ","), refreshOnChange);

        return false;
    }

    /**
     * Summary updater behind the header and footer listener. It returns true in every case, so the
     * library accepts and stores the value.
     */
    private static boolean syncSummary(Preference preference, Object value) {
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;

            // For a list the summary is the entry label; for example, a value at index 1 shows
            // entries[1].
            int prefIndex = listPreference.findIndexOfValue(stringValue);

            if (prefIndex >= 0) {
                stringValue = listPreference.getEntries()[prefIndex].toString();
            } else {
                // A value that matches no entry gives an empty summary.
                stringValue = "";
            }
        } else if (preference instanceof EditTextPreference) {
            // Set the summary to reflect the new value.
        } else {
            // Any other preference type keeps its summary unchanged.
            return true;
        }

        preference.setSummary(stringValue);

        return true;
    }

    // screen
    private boolean openPinTrx(Preference target) {
        Intent pinSettings;

        // show pin trx settings
        pinSettings = new Intent(activity, PinTrxActivity.class);

        // Starts the PIN transaction screen from the host activity; returning false leaves the
        // click unhandled.
        activity.startActivity(pinSettings);
        return false;
    }

    private boolean openPinApp(Preference target) {
        Intent pinSettings;

        // show pin app settings
        pinSettings = new Intent(activity, PinAppActivity.class);
        // Starts the app PIN screen from the host activity; returning false leaves the click
        // unhandled.
        activity.startActivity(pinSettings);

        return false;
    }

    private boolean openPasswordScreen(Preference target) {
        Intent passwordSettings;

        // show password settings
        passwordSettings = new Intent(activity, PasswordActivity.class);
        // Starts the password screen from the host activity; returning false leaves the click
        // unhandled.
        activity.startActivity(passwordSettings);

        return false;
    }

    private boolean clearOtpOnClick(ListPreference preference, Preference target) {
        prefs.getAppPreferences().edit().remove(preference.getKey()).apply();
        return false;
    }

    /**
     * Removes the locally held pref_login_notify entry and leaves the click unhandled.
     */
    private boolean clearLoginNotifyOnClick(SwitchPreference preference, Preference target) {
        prefs.getAppPreferences().edit().remove(preference.getKey()).apply();
        return false;
    }

    /**
     * Removes the locally held pref_order_verify entry and leaves the click unhandled.
     */
    private boolean clearOrderVerifyOnClick(SwitchPreference preference, Preference target) {
        prefs.getAppPreferences().edit().remove(preference.getKey()).apply();
        return false;
    }

    private boolean clearCustomSwitchOnClick(SwitchPreference preference, Preference target) {
        prefs.getAppPreferences().edit().remove(preference.getKey()).apply();
        return false;
    }

    /**
     * Sets the switch by hand, sends "true" or "false" under the server key, and returns false so
     * the library does not toggle it again.
     */
    private boolean onCustomSwitchChanged(final SwitchPreference preference, final String keyName, final boolean refreshOnChange, Preference target, Object newValue) {
        preference.setChecked((boolean) newValue);

        sendSetting(preference, keyName, newValue.toString(), refreshOnChange);

        return false;
    }

    /**
     * If the item lacks defaultValue, the JSONException is only logged and the click does nothing.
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
     * Rebuilds the whole screen from screenLayout. It empties the screen, adds categories in
     * layout order, and then appends pin, print and security if the layout did not mention them.
     * It throws JSONException when a custom category or item lacks a required key.
     */
    public void buildScreen() throws JSONException {
        if(screenLayout==null) {
            // The default layout shows pin, print and security in that order; display has no case
            // below, so it only counts as named.
            screenLayout = new JSONArray().put("display").put("pin").put("print").put("security");
        }

        PreferenceScreen screen = getPreferenceScreen();

        // Everything is removed first, so calling this again after a reply or change replaces the
        // screen instead of adding to it.
        screen.removeAll();

        List<String> specialCategories = new ArrayList<>();

        for(int cat=0; cat < screenLayout.length(); cat++) {
            // String entries are recorded even when no case matches; for example, _pin adds
            // nothing itself but still counts as mentioned.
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
                categorySettings.setTitle(category.getString("title"));
                categorySettings.setEnabled(category.getBoolean("enable"));
                categorySettings.setIconSpaceReserved(false);

                screen.addPreference(categorySettings);

                JSONArray items = category.getJSONArray("items");

                for(int i=0; i < items.length(); i++) {
                    JSONObject current=items.getJSONObject(i);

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

        // A category named either plainly or with a leading underscore is not added again here.
        // For example, the layout [_pin, print] shows print and then security, with no pin
        // category.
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

    /**
     * Called by the library to create the screen. It fills in what the no-argument constructor
     * left out, starts a load when the account or layout is missing, and builds at once with what
     * is held.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The resource provides the PreferenceScreen, and buildScreen clears whatever it contained
        // before adding anything.
        setPreferencesFromResource(R.xml.preferences, rootKey);
        // A null activity means the no-argument constructor was used, so the store and client are
        // made here from the host activity.
        if(activity==null) {
            activity = requireActivity();
            prefs = AppSettingsStore.getInstance(activity);
            requestClient = new ApiClient(activity);
        }

        // The screen is built right away from whatever is held, an empty account standing in for
        // a missing one. If data was missing, loadAccount rebuilds it again when the reply arrives.
        if(screenLayout==null || account==null) {
            loadAccount();
        }
        // This runs after loadAccount has been started, so the security category always has an
        // account to read.
        if(account==null) {
            account = new Account();
        }

        try {
            buildScreen();
        } catch (JSONException e) {
            // A malformed layout shows the parse error and leaves the screen through the
            // activity's back handling.
            ToastHelper.make(activity, e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
            activity.onBackPressed();
        }
    }
}
