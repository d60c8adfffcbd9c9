/*
 * Exercises AccountErrorDialog through real activities and a test shop server: a session the
 * server refuses brings a relogin dialog, and the message text decides whether a verify button
 * appears, the button is hidden, or a configured blocked message and title replace it.
 */
package app.order.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.storage.AppSettingsStore;

import com.w38s.AccountActivity;
import com.w38s.LoginActivity;
import com.w38s.VerificationsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class AccountErrorDialogTest {
    /**
     * Each test gets a fresh server from the rule; AccountErrorDialogTest never signs in, so
     * requests carry no valid session.
     */
    @Rule public ShopServerRule shop = new ShopServerRule();

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // The message view is found by the framework id, so the assertion reads the text the user
        // sees.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Runs the click, then idles the main looper so posted work starts the activity;
     * getNextStartedActivity consumes that intent, and a click that starts nothing would fail here
     * with a NullPointerException.
     */
    private static String opens(Activity activity, Button button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void endedSessionOnVerificationsOffersRelogin() throws InterruptedException {
        // Signed out: the stand-in refuses the session.
        VerificationsActivity activity = Robolectric.buildActivity(VerificationsActivity.class).setup().get();
        // The dialog appears only after the server answers off the main thread, so the test waits
        // instead of checking right away.
        ShopServerRule.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = latest();
        assertEquals("Sesi anda telah berakhir, silakan login kembali", message(dialog));
        Button relogin = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Login Ulang", relogin.getText().toString());
        assertEquals(LoginActivity.class.getName(), opens(activity, relogin));
        // The pause and second idle let any late response arrive, so a second dialog from a
        // repeated load would be counted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the screen loads once per showing", 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void verificationPhraseAndBlockedAccountChangeTheDialog() {
        Activity activity = Robolectric.setupActivity(AccountActivity.class);
        // The phrase brings the verify button even when the caller offers none.
        AccountErrorDialog.showError(activity, "Silakan verifikasi akun kamu terlebih dahulu", false);
        Button verify = latest().getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Verifikasi", verify.getText().toString());
        assertEquals(VerificationsActivity.class.getName(), opens(activity, verify));

        AccountErrorDialog.showError(activity, "Akun anda diblokir", false);
        assertEquals("Akun anda diblokir", message(latest()));
        // A blocked account leaves the positive button in the layout but hidden.
        assertEquals(View.GONE, latest().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

        // The configured text is read when the dialog is built, so only the next showError picks
        // it up, along with the blocking title.
        AppSettingsStore.getInstance(activity).putConfig("account_blocked_message", "Akun diblokir, hubungi layanan pelanggan");
        AccountErrorDialog.showError(activity, "Akun anda diblokir", false);
        assertEquals("Akun diblokir, hubungi layanan pelanggan", message(latest()));
        assertEquals("Pemblokiran", ((TextView) latest().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }
}
