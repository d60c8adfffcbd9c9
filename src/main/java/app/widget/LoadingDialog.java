/*
 * Builds its whole layout in code, inside the private constructor: a horizontal LinearLayout
 * holding an indeterminate ProgressBar and a TextView, padded and spaced in density-independent
 * units. The builder gathers the message and the cancel flag, and build passes them to that
 * constructor.
 */
package app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

/**
 * A small blocking dialog: a spinner beside a message. Built through LoadingDialogBuilder.
 */
public class LoadingDialog extends AppCompatDialog {

    /**
     * Private, so LoadingDialogBuilder.build is the only way to make one.
     */
    private LoadingDialog(Context context, String message, boolean cancelable) {
        super(context);
        // Requested before setContentView, since window features must be set before any content is
        // added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 24 dp converted to pixels and truncated: at density 2.0 it is 48 px, and at 1.5 it is 36
        // px.
        int padding = (int) (24 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        TextView messageText = new TextView(context);
        messageText.setText(message);
        messageText.setTextSize(16);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The gap between the spinner and the text is 16 dp, which is 32 px at density 2.0.
        textParams.leftMargin = (int) (16 * density);
        layout.addView(messageText, textParams);

        setContentView(layout);
        setCancelable(cancelable);
        // Both settings follow the one flag, so a non-cancelable dialog ignores back presses and
        // outside taps alike.
        setCanceledOnTouchOutside(cancelable);
    }

    public static class LoadingDialogBuilder {
        private final Context context;
        private String message;
        /**
         * Defaults to true, so a dialog can be dismissed unless setCancelable(false) is called.
         */
        private boolean cancelable = true;

        public LoadingDialogBuilder(Context context) {
            this.context = context;
        }

        public LoadingDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public LoadingDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog build() {
            return new LoadingDialog(context, message, cancelable);
        }
    }
}
