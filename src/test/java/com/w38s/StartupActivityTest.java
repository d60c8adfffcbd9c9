/*
 * Drives app startup through the same server rule. A launch without a token finishes at once and
 * starts login. Robolectric only records started intents, so open() launches each one with its
 * extras. A failed login, a successful one followed by the sync into AppSettingsStore, and a
 * restart are checked in order. A second test covers a rejected token and an unreachable server,
 * where both end in a dialog whose button leads to login.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.storage.AppSettingsStore;

import com.magnetreload.apk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /** Launches the screen the intent names. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        // Resolves the started screen's class by name and builds it with the same intent, so
        // extras survive. asSubclass throws if the class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Only works on the login screen, whose layout has the username, password and login views.
     */
    private static void signIn(Activity login, String username, String password) {
        ((TextView) login.findViewById(R.id.username)).setText(username);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void signedOutUserLogsInAndReachesHomeWithTheShopData() throws Exception {
        Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // With no token in the preferences, startup finishes itself in setup and hands over to
        // login.
        assertTrue(startup.isFinishing());
        Activity login = open(shadowOf(startup).getNextStartedActivity());
        assertEquals(LoginActivity.class, login.getClass());

        signIn(login, "budi", "salah");
        // The rejection arrives from the network thread, so this waits for the first toast. Before
        // that the latest toast text is null.
        ShopServerRule.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Username atau password salah", ShadowToast.getTextOfLatestToast());
        // A failed login starts no other screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        signIn(login, "budi", shop.state().user().password);
        ShopServerRule.waitUntil(login::isFinishing);
        // Login returns to startup, which performs the sync and only then moves on.
        Activity synced = open(shadowOf(login).getNextStartedActivity());
        assertEquals(StartupActivity.class, synced.getClass());
        ShopServerRule.waitUntil(synced::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(synced).getNextStartedActivity().getComponent().getClassName());

        // Returns the singleton filled by the sync. The rule cleared it before the test, so this
        // data comes from this test's server.
        AppSettingsStore store = AppSettingsStore.getInstance(synced);
        assertEquals(shop.state().products.size(), store.getProducts().size());
        assertEquals(shop.state().products.get(1).id(), store.getProducts().get(1).getId());
        assertEquals(shop.state().payments.size(), store.getPayments().size());
        // Only the "pulsa" vouchers not marked hidden are expected, so the store drops hidden
        // ones.
        assertEquals(shop.state().vouchers.stream().filter(v -> v.productId.equals("pulsa") && !v.hidden).count(), store.getVouchers("pulsa").size());
        // The account phone lands in the app preferences under "user_phone".
        assertEquals(shop.state().user().phone, store.getAppPreferences().getString("user_phone", null));

        // The user's choice to hide product images outlives the next start's sync.
        store.setProductImageShown(false);
        // Reuses the token saved by the successful login, so this start syncs again without the
        // login screen.
        Activity again = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ShopServerRule.waitUntil(again::isFinishing);
        // The sync must not overwrite the local choice to hide product images.
        assertFalse(store.isProductImageShown());
    }

    @Test
    public void failedSyncShowsTheErrorWithRelogin() throws Exception {
        // Seeds a token the server does not recognise. commit() writes synchronously before the
        // activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", "budi").putString("token", "usang").commit();
        Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        AlertDialog dialog = awaitDialog();
        assertEquals("Sesi anda telah berakhir, silakan login kembali", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());

        // No server at all: the connection error goes the same way.
        shop.server.stop();
        Robolectric.buildActivity(StartupActivity.class).setup();
        dialog = awaitDialog();
        // Only the prefix is checked, because the message continues with details of the connection
        // failure.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Gagal terhubung ke server"));
    }

    /** Waits for a shown dialog; the one before it must be gone. */
    private static AlertDialog awaitDialog() {
        // Waits for a dialog that is showing. A dismissed earlier dialog stays the latest until a
        // new one appears, so isShowing tells them apart.
        ShopServerRule.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
