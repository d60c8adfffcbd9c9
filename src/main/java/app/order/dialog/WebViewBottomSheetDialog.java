/*
 * Shows web content in a bottom sheet in two ways. showHelp loads a help page through an
 * auto-login URL once the sheet is shown and hides its progress bar when loading finishes. It
 * answers HTTP auth only for the help page's host, and it closes when the page itself fails or a
 * link leads elsewhere, opening that link through AppSettingsStore. showWebDialog reuses a terms
 * layout as a titled viewer with one full-width close button, keeps every link inside the WebView
 * and ignores errors. Both set the soft keyboard to resize the window.
 */
package app.order.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.storage.AppSettingsStore;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.magnetreload.apk.R;

public class WebViewBottomSheetDialog extends BottomSheetDialog {
    
    /**
     * Package-private; serves as the context for settings lookups and WebView configuration in
     * both show methods.
     */
    Activity activity;
    
    public WebViewBottomSheetDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }
    
    /**
     * Runs from the show listener, so the page starts loading only after the sheet is visible.
     */
    private void loadHelpPage(WebView webView, AppSettingsStore settings, String openUrl, ProgressBar progressBar, DialogInterface dialog) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A load error of the page itself closes the dialog; one for a subresource does not.
                if (request.isForMainFrame()) {
                    dismiss();
                }
            }
    
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // The stored username and token are sent only when the challenge host equals the
                // help page's host, ignoring case; any other host, or a help URL without a host,
                // is cancelled.
                String pageHost = Uri.parse(settings.toAbsoluteUrl(openUrl)).getHost();
                if (pageHost != null && pageHost.equalsIgnoreCase(host)) {
                    handler.proceed(settings.getUsername(), settings.getToken());
                } else {
                    handler.cancel();
                }
            }
    
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // An HTTP error status for the page itself also closes the dialog, but not one for a
                // subresource.
                if (request.isForMainFrame()) {
                    dismiss();
                }
            }
    
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both sides get a trailing slash and the comparison ignores case, so "a/help" and
                // "A/help/" match and the page stays here. Any other URL closes the dialog and is
                // passed to openUrl as it was clicked.
                String helpUrl = settings.toAbsoluteUrl(openUrl).toLowerCase();
                if (!helpUrl.endsWith("/")) helpUrl += "/";
                if ((url.endsWith("/") ? url : url + "/").toLowerCase().equals(helpUrl)) return false;
                dismiss();
                settings.openUrl(url);
                return true;
            }
    
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for each finished page, but after the first one the views are already
                // swapped, so later calls change nothing.
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        // Configuration is applied before loadUrl, so the first request already uses it.
        settings.configureWebView(activity, webView);
        webView.loadUrl(settings.buildAutoLoginUrl(openUrl));
    }
    
    /**
     * Takes the clicked View only to match View.OnClickListener for the method reference in
     * showWebDialog.
     */
    private void closeDialog(View v) {
        super.dismiss();
    }
    
    /**
     * Uses the same peek-height step as BottomSheetMenuDialog: the full content height once laid
     * out, so the sheet opens fully.
     */
    private void onShowAdjustLayout(View contentView, DialogInterface dialog) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        BottomSheetDialog sheet = (BottomSheetDialog) dialog;
        FrameLayout sheetContainer = sheet.findViewById(R.id.design_bottom_sheet);
        if (sheetContainer != null) {
            BottomSheetBehavior.from(sheetContainer).setPeekHeight(contentView.getHeight());
        }
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    public void showHelp(String openUrl) {
        AppSettingsStore settings = AppSettingsStore.getInstance(activity);
        View dialogView = View.inflate(activity, R.layout.custom_help_dialog, null);
        ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
        WebView webView = dialogView.findViewById(R.id.webView);
        // The content view is set before show(), so the WebView is attached when the show listener
        // starts loading.
        setContentView(dialogView);
        setOnShowListener(dialog -> loadHelpPage(webView, settings, openUrl, progressBar, dialog));
        show();
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    public void showWebDialog(String title, String url) {
        View contentView = View.inflate(getContext(), R.layout.tos_bottomsheetdialog, null);
        // Header, footer and the disagree button are hidden, and the agree button is relabelled as
        // the close button.
        contentView.findViewById(R.id.header).setVisibility(View.GONE);
        contentView.findViewById(R.id.footer).setVisibility(View.GONE);
        TextView titleView = contentView.findViewById(R.id.title);
        titleView.setText(title);
        WebView webView = contentView.findViewById(R.id.webView);
        contentView.findViewById(R.id.disagree).setVisibility(View.GONE);
        MaterialButton closeButton = contentView.findViewById(R.id.agree);
        closeButton.setText(R.string.close);
        // New layout params replace any alignment rules from the layout and make the button span
        // the full width.
        closeButton.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        closeButton.setOnClickListener(this::closeDialog);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                contentView.findViewById(R.id.progressLayout).setVisibility(View.GONE);
            }
    
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself, unlike showHelp, which
                // closes on other URLs.
                return false;
            }
    
            // Errors are ignored here, whereas showHelp closes the dialog when the page itself fails.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        AppSettingsStore.getInstance(activity).configureWebView(activity, webView);
        webView.loadUrl(url);
        // Loading starts before the content is attached or shown; the progress layout stays until
        // the first page finishes.
        super.setContentView(contentView);
        super.setOnShowListener(dialog -> onShowAdjustLayout(contentView, dialog));
        super.show();
    }
}
