/*
 * Shows a non-cancelable error dialog for account problems, adapting its title, message and
 * buttons to the message text. A message containing the verification phrase gets a verify button
 * that opens VerificationsActivity. Other messages get a relogin button that opens LoginActivity,
 * but only when onlyHasVerify is true. The exact blocked-account message is replaced by configured
 * text when that text is not empty.
 */
package app.order.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.storage.AppSettingsStore;

import com.magnetreload.apk.R;
import com.w38s.LoginActivity;
import com.w38s.VerificationsActivity;

public class AccountErrorDialog {
    
    /**
     * Chooses the activity from the message as shown, which may be the configured blocked-account
     * text rather than the text passed in.
     */
    private static void onVerifyOrLoginClick(String clickedMessage, Context context, DialogInterface dialog, int which) {
        Intent intent = clickedMessage.contains("verifikasi akun kamu terlebih dahulu") ? new Intent(context, VerificationsActivity.class) : new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
    
    private static void onCloseClick(DialogInterface dialog, int which) {
    }
    
    public static void showError(Context context, String clickedMessageStr, boolean onlyHasVerify) {
        String buttonStr = context.getString(R.string.relogin);
        String titleStr = context.getString(R.string.error);
        if (clickedMessageStr.contains("verifikasi akun kamu terlebih dahulu")) {
            buttonStr = context.getString(R.string.verifications);
            onlyHasVerify = true;
        }
        // Needs an exact match, so the blocked message with any extra text keeps the default title
        // and message.
        if (clickedMessageStr.equals("Akun anda diblokir")) {
            String errorMessage = (String) AppSettingsStore.getInstance(context).getConfig("account_blocked_message", "");
            if (!errorMessage.isEmpty()) clickedMessageStr = errorMessage;
            titleStr = "Pemblokiran";
        }
        AppAlertDialogBuilder builder = new AppAlertDialogBuilder(context);
        builder.setTitle(titleStr);
        builder.setMessage(clickedMessageStr);
        builder.setCancelableFlag(false);
        if (onlyHasVerify) {
            // Copied into a new local because clickedMessageStr is reassigned above and so cannot
            // be captured by the lambda.
            String clickedMessage = clickedMessageStr;
            builder.setPositiveButton(buttonStr, (dialog, which) -> onVerifyOrLoginClick(clickedMessage, context, dialog, which));
        }
        builder.setNegativeButtonRes(R.string.close, AccountErrorDialog::onCloseClick);
        builder.create().show();
    }
}
