/*
 * Tests WebViewBottomSheetDialog's help sheet on a signed-in account screen: it loads the store's
 * auto-login URL, answers HTTP auth only for the server's own host, ignores failed subresources,
 * keeps help paths in the sheet, hands other own paths to the store and closes when the main page
 * fails.
 */
package app.order.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.storage.AppSettingsStore;

import com.magnetreload.apk.R;
import com.w38s.AccountActivity;
import com.w38s.TransactionsActivity;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class WebViewBottomSheetDialogTest {
    @Rule public ShopServerRule shop = new ShopServerRule();

    /** Records how the sheet answered an HTTP auth challenge. */
    static class RecordingAuth extends HttpAuthHandler {
        /**
         * Stays null until the client answers; a later answer overwrites it.
         */
        String answer;

        @Override
        public void proceed(String username, String password) {
            answer = username + ":" + password;
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    /** A request for a subresource or, with mainFrame, for the page itself. */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    @Test
    public void helpSheetSignsInAndHandsOtherPagesToTheStore() throws Exception {
        shop.signIn();
        Activity activity = Robolectric.setupActivity(AccountActivity.class);
        AppSettingsStore store = AppSettingsStore.getInstance(activity);
        WebViewBottomSheetDialog sheet = new WebViewBottomSheetDialog(activity);
        sheet.showHelp("/help/account-verification");
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = sheet.findViewById(R.id.webView);

        // The auto-login URL signs the user in and lands on the help page.
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The sheet loads the auto-login URL built from the help path rather than the bare help
        // page.
        assertEquals(store.buildAutoLoginUrl("/help/account-verification"), loaded);
        // Fetching the loaded URL from the server must end on the help page, showing the
        // auto-login redirect leads there.
        try (InputStream page = new URL(loaded.trim()).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Bantuan verifikasi akun"));
        }

        WebViewClient client = shadowOf(webView).getWebViewClient();
        RecordingAuth own = new RecordingAuth();
        RecordingAuth other = new RecordingAuth();
        client.onReceivedHttpAuthRequest(webView, own, "127.0.0.1", "toko");
        client.onReceivedHttpAuthRequest(webView, other, "lain.example", "toko");
        assertEquals("budi:" + store.getToken(), own.answer);
        assertEquals("cancel", other.answer);

        // A failed subresource leaves the sheet up.
        client.onReceivedHttpError(webView, request(false), null);
        client.onReceivedError(webView, request(false), null);
        assertTrue(sheet.isShowing());

        String base = shop.server.baseUrl();
        // A help path in another case with a trailing slash still counts as help, so false lets
        // the WebView load it inside the sheet.
        assertFalse(client.shouldOverrideUrlLoading(webView, base + "/HELP/account-verification/"));
        assertTrue(sheet.isShowing());
        // Another own path is taken over: the sheet closes and the store opens the transactions
        // screen.
        assertTrue(client.shouldOverrideUrlLoading(webView, base + "/akun/riwayat-transaksi"));
        assertFalse(sheet.isShowing());
        assertEquals(TransactionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A failed page closes it.
        sheet.show();
        client.onReceivedError(webView, request(true), null);
        assertFalse(sheet.isShowing());
    }
}
