/*
 * Checks AppSettingsStore on a fresh singleton with a fixed base URL: openUrl must route own paths
 * and hosts to the matching screens with their extras and send other hosts to the browser, stored
 * product and payment JSON must parse into objects, and the URL helpers must build API, absolute,
 * themed and auto-login addresses.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.w38s.BalanceActivity;
import com.w38s.BlogSinglePostActivity;
import com.w38s.FaqActivity;
import com.w38s.OrderActivity;
import com.w38s.ProductDetailsActivity;
import com.w38s.VerificationsActivity;
import com.w38s.WebViewActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsStoreTest {
    Activity activity;
    AppSettingsStore store;

    @Before
    public void setUp() throws Exception {
        // The singleton is cleared by reflection so each test gets a store built for its own
        // activity and base URL.
        Field instance = AppSettingsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The property is set before getInstance because the store takes its base URL from
        // Crypto.decrypt, which reads it.
        System.setProperty("app.base_url", "http://shop.test");
        activity = Robolectric.setupActivity(FaqActivity.class);
        store = AppSettingsStore.getInstance(activity);
    }

    /**
     * Returns the intent openUrl started, or null if it started none.
     */
    private Intent open(String url) {
        store.openUrl(url);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void openUrlRoutesOwnPathsToTheirScreens() {
        assertEquals(VerificationsActivity.class.getName(), open("/akun/verifikasi").getComponent().getClassName());

        // The number after the last hyphen of the final segment, 12 in promo-12, becomes the int
        // extra "id".
        Intent product = open("/produk/pulsa/telkomsel/promo-12");
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(12, product.getIntExtra("id", 0));
        // A product link without the numbered last part is a page of the site.
        assertEquals(WebViewActivity.class.getName(), open("/produk/pulsa/telkomsel/promo").getComponent().getClassName());

        Intent post = open("http://www.shop.test/blog/cara-isi-saldo");
        assertEquals(BlogSinglePostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("cara-isi-saldo", post.getStringExtra("slug"));

        // Transfer opens the balance screen with the transfer flag set, not a separate screen.
        Intent transfer = open("/akun/transfer-saldo");
        assertEquals(BalanceActivity.class.getName(), transfer.getComponent().getClassName());
        assertTrue(transfer.getBooleanExtra("transfer", false));

        // Query values map to extras: product becomes the string "product_id", provider_id an int,
        // and phone a string.
        Intent order = open("/in-app/order-page?product=pulsa&provider_id=3&phone=0812");
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("pulsa", order.getStringExtra("product_id"));
        assertEquals(3, order.getIntExtra("provider_id", 0));
        assertEquals("0812", order.getStringExtra("phone"));

        Intent unknown = open("/halaman/lain");
        assertEquals(WebViewActivity.class.getName(), unknown.getComponent().getClassName());
        // An unmatched own path opens in-app, with the relative path made absolute against the
        // base URL.
        assertEquals("http://shop.test/halaman/lain", unknown.getStringExtra("url"));
    }

    @Test
    public void openUrlSendsOtherHostsToTheBrowser() {
        // A foreign host gets an implicit ACTION_VIEW intent with no component, even for a path
        // that would match in-app.
        Intent browser = open("https://example.org/akun/verifikasi");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertNull(browser.getComponent());
        assertEquals("https://example.org/akun/verifikasi", browser.getDataString());

        // Only a leading "www." is dropped before the trusted hosts are compared.
        assertNull(open("https://wwwxt.me/grup").getComponent());
    }

    @Test
    public void parsesProductsAndPaymentsFromPreferences() throws Exception {
        // pln sets use_phone_number false and has a customer id label, while pulsa omits
        // use_phone_number and counts as needing a phone.
        store.saveProducts(new JSONArray()
                .put(new JSONObject("{id:'pln',name:'Token PLN',image:'/img/pln.png',use_phone_number:false,"
                        + "labels:{provider:'Wilayah',voucher:'Nominal',customer_id:'Nomor Meter'}}"))
                .put(new JSONObject("{id:'pulsa',name:'Pulsa',image:'/img/pulsa.png',"
                        + "labels:{provider:'Operator',voucher:'Nominal',phone_number:'Nomor HP'}}")));
        // The second payment is disabled, which getPayments must keep.
        store.savePayments(new JSONArray()
                .put(new JSONObject("{id:'balance',name:'Saldo',template:'',rate:0,round:0,disabled:false}"))
                .put(new JSONObject("{id:'bank',name:'Transfer Bank',template:'x',rate:1,round:100,confirm_button:false,disabled:true}")));

        ArrayList<Product> products = store.getProducts();
        assertEquals(2, products.size());
        // findProduct matches by id and returns null for an id that is not stored.
        Product pln = store.findProduct("pln");
        assertEquals("Nomor Meter", pln.getCustomerIdLabel());
        assertEquals("Wilayah", pln.getProviderLabel());
        assertFalse(pln.isPhoneRequired());
        Product pulsa = store.findProduct("pulsa");
        // A label missing from labels reads as null rather than an empty string.
        assertNull(pulsa.getCustomerIdLabel());
        assertTrue(pulsa.isPhoneRequired());
        assertNull(store.findProduct("unknown"));

        ArrayList<Payment> payments = store.getPayments();
        // Payments keep the order of the saved array.
        assertEquals("balance", payments.get(0).getId());
        assertFalse(payments.get(0).isDisabled());
        assertTrue(payments.get(1).isDisabled());
    }

    @Test
    public void buildsUrls() {
        // apiUrl joins under /api/v2/ and gives the same result with or without a leading slash.
        assertEquals("http://shop.test/api/v2/get", store.apiUrl("get"));
        assertEquals("http://shop.test/api/v2/order", store.apiUrl("/order"));
        assertEquals("http://shop.test/help", store.toAbsoluteUrl("help"));
        // An absolute URL on another host comes back unchanged.
        assertEquals("https://cdn.test/a.png", store.toAbsoluteUrl("https://cdn.test/a.png"));
        assertEquals("http://shop.test/a?ui_mode=light", store.appendThemeParam("http://shop.test/a"));
        // An existing query gets the theme added with &, and a URL that already has ui_mode is
        // left unchanged.
        assertEquals("http://shop.test/a?b=1&ui_mode=light", store.appendThemeParam("http://shop.test/a?b=1"));
        assertEquals("http://shop.test/a?ui_mode=light", store.appendThemeParam("http://shop.test/a?ui_mode=light"));
        // The redirect comes back whole from the query, Base64's "+" included.
        String autoLogin = store.buildAutoLoginUrl("/bantuan/verifikasi-akun?tab=ktp&q=~~~");
        assertEquals("http://shop.test/bantuan/verifikasi-akun?tab=ktp&q=~~~",
                new String(Base64.decode(Uri.parse(autoLogin).getQueryParameter("redirect"), Base64.DEFAULT)));
    }
}
