/*
 * Checks the settings screen against the server that ShopServerRule starts fresh for each test,
 * and the @Before sign-in means every test starts with a saved token. open() builds the activity
 * and polls until server-driven items appear. categories, byTitle and item then read the resulting
 * preference tree. Changes are made with callChangeListener or performClick. Because replies are
 * handled off the main looper, each change is followed by waitUntil on an enabled flag, on a new
 * object identity or on the server's live ShopState. Most checks then compare the screen with that
 * state.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.DropDownPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import app.settings.SettingsFragment;
import app.storage.AppSettingsStore;

import com.magnetreload.apk.R;
import com.w38s.settings.PasswordActivity;
import com.w38s.settings.PinAppActivity;
import com.w38s.settings.PinTrxActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.ShopServerRule;
import stub.ShopState;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /**
     * Both fields are reassigned by every open(), so after a second open they refer to the newest
     * screen, not the first.
     */
    SettingsActivity activity;
    SettingsFragment fragment;

    @Before
    public void signIn() {
        // Writes username and token into the default preferences only. The screen itself still has
        // to load everything from the server.
        shop.signIn();
    }

    /** Opens the screen and waits until the server's layout is on it. */
    private void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The fragment sits in android.R.id.content, so it is found by that id rather than by a
        // tag.
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Either key counts, so open() also returns when a reshaped layout keeps only some of the
        // custom categories. If neither appears within the 15-second limit, the test fails.
        ShopServerRule.waitUntil(() -> fragment.findPreference("custom_set_mode") != null
                || fragment.findPreference("custom_set_product_sort") != null);
    }

    /**
     * Lists the titles of the screen's top-level children, in display order. Every top-level child
     * needs a title, or toString() throws NullPointerException.
     */
    private List<String> categories() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < fragment.getPreferenceScreen().getPreferenceCount(); i++) {
            titles.add(fragment.getPreferenceScreen().getPreference(i).getTitle().toString());
        }
        return titles;
    }

    private Preference byTitle(String title) {
        for (int i = 0; i < fragment.getPreferenceScreen().getPreferenceCount(); i++) {
            // Every top-level child is cast to PreferenceGroup, and only one level below it is
            // searched. Items nested deeper are never found.
            PreferenceGroup category = (PreferenceGroup) fragment.getPreferenceScreen().getPreference(i);
            for (int j = 0; j < category.getPreferenceCount(); j++) {
                // String.valueOf turns a null title into "null" instead of throwing, so untitled
                // items are simply skipped.
                if (title.equals(String.valueOf(category.getPreference(j).getTitle()))) {
                    return category.getPreference(j);
                }
            }
        }
        // The first match in display order wins. A missing title fails the test here rather than
        // returning null.
        throw new AssertionError("no item " + title);
    }

    /**
     * Server-defined items carry keys prefixed "custom_set_", so item("mode") looks up
     * "custom_set_mode". The result is null when the layout has no such item.
     */
    private Preference item(String key) {
        return fragment.findPreference("custom_set_" + key);
    }

    @Test
    public void showsTheServersCategoriesPlusPinPrintAndSecurity() {
        open();
        // The three built-in categories come first, then the server's categories in the order of
        // its layout.
        assertEquals(Arrays.asList("PIN", "Cetak Struk", "Keamanan", "Umum", "Notifikasi", "Lanjutan"), categories());
        // In the starting "basic" mode the store name cannot be edited. The refresh test shows it
        // enabled once the mode is "advanced".
        assertFalse(item("store_name").isEnabled());
        assertEquals("basic", ((ListPreference) item("mode")).getValue());
        assertEquals("price", ((DropDownPreference) item("product_sort")).getValue());
        assertTrue(((SwitchPreference) item("notif_promo")).isChecked());
        // MultiSelectListPreference values are a set, so the comparison ignores the order the
        // server sent them in.
        assertEquals(new HashSet<>(Arrays.asList("email", "wa")), ((MultiSelectListPreference) item("notif_channels")).getValues());
        assertEquals("Toko Budi", ((EditTextPreference) item("store_name")).getText());
        // The account's security options, not the empty account the screen starts with.
        assertEquals("sms", ((ListPreference) fragment.findPreference("pref_otp")).getValue());
        // These three values come from the account record. The fragment test below shows the
        // screen starts at "none" before they arrive.
        assertTrue(((SwitchPreference) fragment.findPreference("pref_login_notify")).isChecked());
        assertFalse(((SwitchPreference) fragment.findPreference("pref_order_verify")).isChecked());

        // "_print" hides print; pin and security, when not named, follow the custom categories.
        ShopState state = shop.state();
        // Keeps only the layout entry at index 3. After the reshape it is the single custom
        // category, titled "Umum".
        Object general = state.layout.get(3);
        // The layout list belongs to the live server state, so editing it in place changes what
        // the next open() receives without restarting anything.
        state.layout.clear();
        state.layout.addAll(Arrays.asList("_print", general));
        open();
        // With "_print" in the layout, the print category is gone. PIN and security are not named,
        // so they are placed after the custom category.
        assertEquals(Arrays.asList("Umum", "PIN", "Keamanan"), categories());
    }

    @Test
    public void fragmentWithoutAccountMadeBeforeTheStoreStartsEmptyThenLoads() throws Exception {
        open();
        // Clears the store singleton, so the fragment built next finds no store instance and must
        // cope with an empty one.
        Field instance = AppSettingsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        fragment = new SettingsFragment(activity, null, null);
        // commitNow builds the preferences synchronously, so findPreference on the next line
        // already returns them.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        ListPreference otp = fragment.findPreference("pref_otp");
        // Before the account arrives the OTP item shows "none". The wait then needs the loaded
        // value "sms" to replace it.
        assertEquals("none", otp.getValue());
        ShopServerRule.waitUntil(() -> "sms".equals(((ListPreference) fragment.findPreference("pref_otp")).getValue()));
    }

    @Test
    public void screenIsBackAfterTheSystemRecreatesIt() {
        // recreate() destroys the activity and builds a new one. The fragment is looked up again
        // because the old reference belongs to the destroyed instance.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Passes only if the recreated fragment requests and builds the layout again. Otherwise
        // waitUntil fails after 15 seconds.
        ShopServerRule.waitUntil(() -> fragment.findPreference("custom_set_mode") != null);
    }

    @Test
    public void customValuesAreStoredByTheServerAndShown() {
        open();
        DropDownPreference sort = (DropDownPreference) item("product_sort");
        // callChangeListener runs the listener without storing the value, so the "name" shown
        // afterwards must come from the code applying the server's reply.
        sort.callChangeListener("name");
        // The wait relies on the item being disabled while its save is pending. Re-enabling marks
        // the reply as handled.
        ShopServerRule.waitUntil(sort::isEnabled);
        assertEquals("name", shop.state().settings.get("product_sort"));
        assertEquals("name", sort.getValue());
        assertEquals("Urutan produk disimpan", ShadowToast.getTextOfLatestToast());

        MultiSelectListPreference channels = (MultiSelectListPreference) item("notif_channels");
        channels.callChangeListener(new HashSet<>(Arrays.asList("sms", "wa")));
        ShopServerRule.waitUntil(channels::isEnabled);
        // The server keeps the channels as one comma-joined string. Splitting it and comparing
        // sets ignores order, so "wa,sms" would also pass.
        assertEquals(new HashSet<>(Arrays.asList("sms", "wa")),
                new HashSet<>(Arrays.asList(((String) shop.state().settings.get("notif_channels")).split(","))));

        SwitchPreference promo = (SwitchPreference) item("notif_promo");
        // The switch started checked, so one click turns it off and sends false.
        promo.performClick();
        ShopServerRule.waitUntil(promo::isEnabled);
        // Compared as objects, so the server must store a Boolean false, not the string "false".
        assertEquals(false, shop.state().settings.get("notif_promo"));
        assertFalse(promo.isChecked());

        // A value the server refuses: its message is shown, and the screen shows the server's value again.
        sort.callChangeListener("rating");
        // For a refused value the wait still ends when the item is re-enabled. The toast then
        // carries the server's message with the refused value appended.
        ShopServerRule.waitUntil(sort::isEnabled);
        assertEquals("Nilai tidak valid untuk Urutan produk: rating", ShadowToast.getTextOfLatestToast());
        assertEquals("name", shop.state().settings.get("product_sort"));
        // Reopening reads the value from the server again, which confirms the refused "rating" was
        // never kept.
        open();
        assertEquals("name", ((DropDownPreference) item("product_sort")).getValue());
    }

    @Test
    public void refreshOnChangeRebuildsTheScreenFromTheReturnedLayout() {
        open();
        Preference mode = item("mode");
        mode.callChangeListener("advanced");
        // A change that triggers a refresh rebuilds the screen, so item("mode") returns a new
        // object. Comparing identity with the captured item detects the rebuild.
        ShopServerRule.waitUntil(() -> item("mode") != mode);
        assertEquals("advanced", shop.state().settings.get("mode"));
        assertEquals("advanced", ((ListPreference) item("mode")).getValue());
        assertTrue(item("store_name").isEnabled());
    }

    @Test
    public void securityChangesSendAllThreeValues() {
        open();
        // The account record is live. Handled requests write to its fields, so the waits below can
        // poll them directly.
        ShopState.User user = shop.state().user();
        ListPreference otp = fragment.findPreference("pref_otp");
        otp.callChangeListener("email");
        // Waits for both the server's update and the item being re-enabled, so the reply has
        // reached the screen before the summary is read.
        ShopServerRule.waitUntil(() -> user.otp.equals("email") && otp.isEnabled());
        // Only the OTP changed, yet the other two values are still as they were. The request
        // therefore carries all three.
        assertTrue(user.loginNotify);
        assertFalse(user.passwordVerify);
        // The summary is rewritten to match the newly accepted OTP choice.
        assertEquals("Kirim OTP ke Email", otp.getSummary().toString());

        SwitchPreference loginNotify = fragment.findPreference("pref_login_notify");
        loginNotify.performClick();
        // loginNotify started checked, so the click sends false. Order verification maps to the
        // account's passwordVerify field.
        ShopServerRule.waitUntil(() -> !user.loginNotify && loginNotify.isEnabled());
        SwitchPreference orderVerify = fragment.findPreference("pref_order_verify");
        orderVerify.performClick();
        ShopServerRule.waitUntil(() -> user.passwordVerify && orderVerify.isEnabled());
        // After two more changes the earlier OTP choice is still "email", because every request
        // resends the current values.
        assertEquals("email", user.otp);
        assertFalse(user.loginNotify);

        // A rebuild (a custom item with refresh) keeps the accepted values, and the next change sends them.
        Preference mode = item("mode");
        mode.callChangeListener("advanced");
        ShopServerRule.waitUntil(() -> item("mode") != mode);
        ((SwitchPreference) fragment.findPreference("pref_login_notify")).performClick();
        ShopServerRule.waitUntil(() -> user.loginNotify);
        // The rebuilt screen must have carried over the accepted OTP and order-verify values.
        // Otherwise this request would have reset them.
        assertEquals("email", user.otp);
        assertTrue(user.passwordVerify);
    }

    @Test
    public void urlPinAndPasswordItemsOpenTheirScreens() {
        open();
        // This item carries a URL. It opens WebViewActivity with the server's base URL plus
        // "/customer-service" in the "url" extra.
        byTitle("Pusat bantuan").performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only the
        // activity started after it.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(shop.server.baseUrl() + "/customer-service", web.getStringExtra("url"));

        // The PIN and password items are matched by their string-resource titles, not by keys.
        byTitle(activity.getString(R.string.pin_trx)).performClick();
        assertEquals(PinTrxActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        byTitle(activity.getString(R.string.pin_app)).performClick();
        assertEquals(PinAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        byTitle(activity.getString(R.string.password)).performClick();
        assertEquals(PasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
