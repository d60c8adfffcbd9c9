/*
 * Checks the account verification screen against the server rule's live account. The layout stays
 * hidden until the status loads. Each card then shows its state, and unverified steps start their
 * verification screen with the loaded data as a JSON extra. Pausing and resuming reloads the
 * status, so a change made on the server shows up. The test ends with the help sheet and the home
 * button.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.order.dialog.WebViewBottomSheetDialog;

import com.magnetreload.apk.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class VerificationsActivityTest {
    /**
     * The account the rule signs in must be loaded by the screen from this server.
     */
    @Rule public ShopServerRule shop = new ShopServerRule();

    private static String text(VerificationsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent opened(VerificationsActivity activity, int cardId, Class<?> screen) {
        // The activity started by the click is returned, and a different target class fails the
        // test.
        activity.findViewById(cardId).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void showsTheStateAndOpensEachStep() throws Exception {
        shop.signIn();
        // With email not required, the email card is labelled "Opsional".
        shop.state().user().emailRequired = false;
        ActivityController<VerificationsActivity> screen = Robolectric.buildActivity(VerificationsActivity.class).setup();
        VerificationsActivity activity = screen.get();
        View layout = activity.findViewById(R.id.verificationLayout);
        // The verification layout becomes visible only after the server's reply is applied.
        ShopServerRule.waitUntil(() -> layout.getVisibility() == View.VISIBLE);

        assertEquals("081234567890", text(activity, R.id.phoneNumber));
        assertEquals("Wajib", text(activity, R.id.phoneNumberInfo));
        assertEquals("budi@contoh.id", text(activity, R.id.email));
        assertEquals("Opsional", text(activity, R.id.emailInfo));
        assertEquals("Tidak wajib", text(activity, R.id.ktpInfo));

        // The phone is verified: check icon, nothing to open.
        ImageView chevron = activity.findViewById(R.id.chevron1);
        // A verified step shows the success check drawable with no tint. The later wait on the
        // email chevron's tint relies on this difference.
        assertEquals(R.drawable.ic_check_circle_success_24dp, shadowOf(chevron.getDrawable()).getCreatedFromResId());
        assertNull(chevron.getImageTintList());
        activity.findViewById(R.id.phoneNumberCard).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent email = opened(activity, R.id.emailCard, EmailVerificationActivity.class);
        // The extra holds the loaded status as JSON. The email under verifications.email.data is
        // what the next screen receives.
        JSONObject data = new JSONObject(email.getStringExtra("verification_data"));
        assertEquals("budi@contoh.id", data.getJSONObject("verifications").getJSONObject("email").getString("data"));
        assertTrue(opened(activity, R.id.ktpCard, KtpVerificationActivity.class).hasExtra("verification_data"));

        // Back from verifying the email, the reload shows it verified and the card opens nothing.
        shop.state().user().emailVerified = true;
        // Pausing and resuming makes the screen load again, so it picks up the email now marked
        // verified on the server.
        screen.pause().resume();
        ImageView emailChevron = activity.findViewById(R.id.chevron2);
        ShopServerRule.waitUntil(() -> emailChevron.getImageTintList() == null);
        activity.findViewById(R.id.emailCard).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.helpBtn).performClick();
        WebViewBottomSheetDialog sheet = (WebViewBottomSheetDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bantuan", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        WebView webView = sheet.findViewById(R.id.webView);
        // The help sheet loads "/help/account-verification" from the server's base URL.
        assertEquals(shop.server.baseUrl() + "/help/account-verification", shadowOf(webView).getLastLoadedUrl());
        TextView close = sheet.findViewById(R.id.agree);
        assertEquals("Tutup", close.getText().toString());
        close.performClick();
        // Lets the dismissal posted by the close button run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());

        activity.findViewById(R.id.buttonHome).performClick();
        Intent startup = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), startup.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking ignores any other flags on the intent while still requiring both NEW_TASK and
        // CLEAR_TASK.
        assertEquals(flags, startup.getFlags() & flags);
    }
}
