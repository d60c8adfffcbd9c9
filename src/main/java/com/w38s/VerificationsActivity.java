/*
 * Fetches the account's verification status from the "my_verification" API each time the screen
 * resumes. It shows phone, email and ktp cards, each labelled from the response's "required"
 * flags. Unverified cards open their own verification activity with the whole results object as a
 * JSON string extra; verified ones show a check icon and open nothing. Back always restarts the
 * startup screen in a fresh task.
 */
package com.w38s;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import app.order.dialog.AccountErrorDialog;
import app.order.dialog.WebViewBottomSheetDialog;
import util.ApiClient;

import com.google.android.material.card.MaterialCardView;
import com.magnetreload.apk.R;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationsActivity extends BaseActivity {

    /**
     * The "results" object of the last successful load, null before that. The card handlers read
     * it, and they are attached only in showVerifications, after it is set.
     */
    JSONObject verificationData;

    /**
     * Sends the stored auth params to the API. A response with success true stores the results and
     * fills the cards; success false shows the server's message. A JSONException, including one
     * thrown inside showVerifications for a missing key, shows the exception's message instead.
     */
    private void loadVerifications() {
        ApiClient apiClient = new ApiClient(this);

        String url = store.apiUrl("my_verification");
        Map<String, String> params = store.buildAuthParams();

        apiClient.request(
                url,
                params,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(final String output) {
                        try {
                            JSONObject json = new JSONObject(output);
                            if (json.getBoolean("success")) {
                                verificationData = json.getJSONObject("results");
                                showVerifications();
                            } else {
                                AccountErrorDialog.showError(
                                        context,
                                        json.getString("message"),
                                        true
                                );
                            }
                        } catch (JSONException e) {
                            AccountErrorDialog.showError(
                                    context,
                                    Objects.requireNonNull(e.getMessage()),
                                    false
                            );
                        }
                    }

                    @Override
                    public void onError(String message) {
                        AccountErrorDialog.showError(context, message, true);
                    }
                }
        );
    }

    /**
     * The help page path depends on the configured host, and the store turns it into an absolute
     * URL.
     */
    private void onHelpClick(View view) {
        WebViewBottomSheetDialog dialog = new WebViewBottomSheetDialog(this);
        dialog.showWebDialog(
                getString(R.string.help),
                store.toAbsoluteUrl(store.getHost().equals("portal-a.example") ? "/customer-service" : "/help/account-verification")
        );
    }

    /**
     * Each verification screen receives the whole results object, not just its own part.
     */
    private void openPhoneVerification(View view) {
        startActivity(
                new Intent(context, PhoneVerificationActivity.class)
                        .putExtra("verification_data", verificationData.toString())
        );
    }

    private void openEmailVerification(View view) {
        startActivity(
                new Intent(context, EmailVerificationActivity.class)
                        .putExtra("verification_data", verificationData.toString())
        );
    }

    private void openKtpVerification(View view) {
        startActivity(
                new Intent(context, KtpVerificationActivity.class)
                        .putExtra("verification_data", verificationData.toString())
        );
    }

    private void onHomeClick(View view) {
        onBackPressed();
    }

    /**
     * Any missing key throws before the progress bar is hidden, so the content stays hidden and
     * the caller's error dialog appears.
     */
    private void showVerifications() throws JSONException {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        NestedScrollView verificationLayout = findViewById(R.id.verificationLayout);

        MaterialCardView phoneNumberCard = findViewById(R.id.phoneNumberCard);
        TextView phoneNumber = findViewById(R.id.phoneNumber);
        TextView phoneNumberInfo = findViewById(R.id.phoneNumberInfo);

        MaterialCardView emailCard = findViewById(R.id.emailCard);
        TextView email = findViewById(R.id.email);
        TextView emailInfo = findViewById(R.id.emailInfo);

        MaterialCardView ktpCard = findViewById(R.id.ktpCard);
        TextView ktpInfo = findViewById(R.id.ktpInfo);

        JSONObject required = verificationData.getJSONObject("required");
        JSONObject verifications = verificationData.getJSONObject("verifications");

        phoneNumber.setText(
                verifications.getJSONObject("phone").getString("data")
        );

        phoneNumberInfo.setText(
                required.getBoolean("phone") ?
                        getString(R.string.required) :
                        getString(R.string.option)
        );

        // A verified item gets a check icon with its tint cleared so the icon's own colors show,
        // and opens nothing. An unverified item becomes clickable instead.
        if (verifications.getJSONObject("phone").getBoolean("verified")) {
            // Clearing the click listener matters on repeat loads: a card that was clickable
            // before becomes inert once verified.
            ImageView chevron = findViewById(R.id.chevron1);
            phoneNumberCard.setOnClickListener(null);
            chevron.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_check_circle_success_24dp)
            );
            chevron.setImageTintList(null);
        } else {
            phoneNumberCard.setOnClickListener(this::openPhoneVerification);
        }

        email.setText(
                verifications.getJSONObject("email").getString("data")
        );

        emailInfo.setText(
                required.getBoolean("email") ?
                        getString(R.string.required) :
                        getString(R.string.option)
        );

        if (verifications.getJSONObject("email").getBoolean("verified")) {
            ImageView chevron = findViewById(R.id.chevron2);
            emailCard.setOnClickListener(null);
            chevron.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_check_circle_success_24dp)
            );
            chevron.setImageTintList(null);
        } else {
            emailCard.setOnClickListener(this::openEmailVerification);
        }

        // Unlike phone and email, a non-required ktp is labelled not required rather than
        // optional.
        if (required.getBoolean("ktp")) {
            ktpInfo.setText(getString(R.string.required));
        } else {
            ktpInfo.setText(getString(R.string.not_required));
        }

        if (verifications.getJSONObject("ktp").getBoolean("verified")) {
            ImageView chevron = findViewById(R.id.chevron3);
            ktpCard.setOnClickListener(null);
            chevron.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_check_circle_success_24dp)
            );
            chevron.setImageTintList(null);
        } else {
            ktpCard.setOnClickListener(this::openKtpVerification);
        }

        // For two specific hosts the email and ktp cards are hidden, though they were still filled
        // above.
        if (store.getHost().equals("portal-b.example") || store.getHost().equals("portal-c.example")) {
            emailCard.setVisibility(View.GONE);
            ktpCard.setVisibility(View.GONE);
        }

        findViewById(R.id.buttonHome).setOnClickListener(this::onHomeClick);

        // The spinner is swapped for the content only after every card has been filled.
        progressBar.setVisibility(View.GONE);
        verificationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does not call super. Instead, NEW_TASK with CLEAR_TASK starts the startup screen in a fresh
     * task and removes this activity along with the rest of the old task.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(context, StartupActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fades in on entry, matching the fade used when leaving through back.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.verifications_activity);

        // The action bar is hidden; the layout supplies its own help and home buttons, wired here
        // and in showVerifications.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        findViewById(R.id.helpBtn).setOnClickListener(this::onHelpClick);
    }

    @Override
    protected void onResume() {
        // Loads each time the screen comes to the front, the first launch included, so results
        // from the verification screens appear.
        super.onResume();
        loadVerifications();
    }
}
