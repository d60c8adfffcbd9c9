/*
 * Stores and reads the app's state in the default SharedPreferences: JSON text for products,
 * vouchers, payments, regions, validators, the main page and a "config" object, plus session
 * values (token, username, PIN) kept in memo fields after their first read. One process-wide
 * instance comes from getInstance, and each setter updates both its memo field and the preferences
 * so later getters skip the disk. URLs are built from baseUrl, which decrypts the stored key pair,
 * and flow through apiUrl, resolveUrl and toAbsoluteUrl. openUrl then picks an in-app screen from
 * resolveIntent, the WebViewActivity, or an external ACTION_VIEW intent. configureWebView must run
 * on a WebView before content is loaded into it.
 */
package app.storage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;

import com.magnetreload.apk.R;
import com.w38s.AccountActivity;
import com.w38s.BalanceActivity;
import com.w38s.BlogActivity;
import com.w38s.BlogSinglePostActivity;
import com.w38s.ContactUsActivity;
import com.w38s.DepositActivity;
import com.w38s.EditProfileActivity;
import com.w38s.FaqActivity;
import com.w38s.FavoritesActivity;
import com.w38s.HomeActivity;
import com.w38s.LoginActivity;
import com.w38s.NotificationsActivity;
import com.w38s.OrderActivity;
import com.w38s.ProductDetailsActivity;
import com.w38s.SettingsActivity;
import com.w38s.TestimonialActivity;
import com.w38s.TransactionsActivity;
import com.w38s.VerificationsActivity;
import com.w38s.WebViewActivity;
import com.w38s.settings.PasswordActivity;
import com.w38s.settings.PinAppActivity;
import com.w38s.settings.PinTrxActivity;

import util.ApiClient;
import util.BitmapUtils;
import util.Crypto;
import util.JsInterface;
import androidx.webkit.WebViewFeature;
import androidx.webkit.WebSettingsCompat;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingsStore {
    public static final String[] trustedHosts = {
        "t.me",
        "telegram.org",
        "store.example"
    };
    /**
     * Monitor that guards the lazy creation of instance, so concurrent first calls share one
     * object.
     */
    private static final Object lock = new Object();
    /**
     * Keeps the Context from the first getInstance call for the life of the process; contexts
     * passed to later calls are ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private static AppSettingsStore instance;

    private final SharedPreferences prefs;
    private final Context appContext;
    /**
     * Parsed products keyed by id. findProduct fills it lazily, and saveProducts and clearProducts
     * empty it so it never outlives the JSON it was built from.
     */
    private final HashMap<String, Product> productCache;
    /**
     * Passed with secretIv to Crypto.decrypt in baseUrl; changing either value changes every URL
     * this class builds.
     */
    private final String secretKey = "OTM4HbE4KBIrJvrsISP6AUXItkh4nOIABzwiSNqkmHUcTj0xMO27he5JPgswYjjL";
    private final String secretIv = "bc77ab9664922266";


    /**
     * Memo fields: null means not read yet. The getters fill them from prefs, and the setters
     * write the field and prefs together.
     */
    private String cachedToken;
    private String cachedUsername;
    private String cachedPin;
    private String cachedHost;
    /**
     * Null until getValidators first parses the stored array; clearValidators sets it back to
     * null.
     */
    private JSONArray cachedValidators;

    private AppSettingsStore(Context context) {
        this.appContext = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.productCache = new HashMap<>();
    }

    /**
     * Creation happens under lock, so exactly one instance exists and only the first caller's
     * context is kept.
     */
    public static AppSettingsStore getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new AppSettingsStore(context);
            }
            return instance;
        }
    }

   

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
    }

 

    /**
     * Hands the download URL to whatever app handles ACTION_VIEW for it.
     */
    private static void openDownload(Activity activity, String url, String userAgent, String contentDisposition, String mimeType, long length) {
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setData(Uri.parse(url));
        activity.startActivity(browser);
    }

   
    /**
     * Parses the whole "config" pref on every call and returns the value under key as its stored
     * JSON type, so callers cast it. defaultValue comes back when the key is absent or the stored
     * text is not valid JSON.
     */
    public Object getConfig(String key, Object defaultValue) {
        try {
            String json = prefs.getString("config", new JSONObject().toString());
            JSONObject config = new JSONObject(json);

            if (config.has(key)) {
                return config.get(key);
            }
        }catch(JSONException ignored) {
        }
        return defaultValue;
    }

 
    /**
     * Defaults to true when config has no such entry; the stored value must be a Boolean for the
     * cast to succeed.
     */
    public boolean isProductImageShown() {
        return ((Boolean)getConfig("show_product_image", true)).booleanValue();
    }

    /**
     * Starts WebViewActivity from the application context and passes the target as the "url"
     * extra.
     */
    private void openInWebView(String url) {
        Intent intent = new Intent(appContext, WebViewActivity.class);
        intent.putExtra("url", url);
        appContext.startActivity(intent);
    }

    /**
     * Scales to a fixed width of 252 px and keeps the aspect ratio. For example, 504x300 gives a
     * ratio of 1.68, so the height is round(252 / 1.68) = 150. The false argument turns off
     * bilinear filtering.
     */
    private Bitmap scaleToPrinterWidth(Bitmap original) {
        int originalWidth = original.getWidth();
        int originalHeight = original.getHeight();
        float aspectRatio = (float)originalWidth / (float)originalHeight;

        int targetWidth = 252;
        int targetHeight = Math.round(targetWidth / aspectRatio);

        return Bitmap.createScaledBitmap(original, targetWidth, targetHeight, false);
    }  

    /**
     * Decrypts secretKey with secretIv on every call, because nothing caches the result. apiUrl,
     * resolveUrl and getHost all build on this value.
     */
    private String baseUrl() {
        return Crypto.decrypt(secretIv, secretKey).toString();

    }
   
    /**
     * Parses the "products" array and returns an empty list when the pref is missing. Each entry
     * needs id, name, image and labels.provider/voucher. A JSONException ends the loop, so entries
     * parsed before the bad one are returned and the rest are dropped.
     */
    public ArrayList<Product> getProducts() {
        ArrayList<Product> products = new ArrayList<>();
        String productsJson = getPreferences().getString("products", null);
        if(productsJson == null) {
            return products;
        }
        try {
            JSONArray productsArray = new JSONArray(productsJson);
            for(int i = 0; i < productsArray.length(); i++) {
                JSONObject productObject = productsArray.getJSONObject(i);
                JSONObject labels = productObject.getJSONObject("labels");

                Product product = new Product();
                product.setId(productObject.getString("id"));
                product.setName(productObject.getString("name"));
                product.setImage(productObject.getString("image"));
                product.setProvider(labels.getString("provider"));
                product.setVoucher(labels.getString("voucher"));

                // The phone number is set only when the label is present and non-empty.
                if(labels.has("phone_number") && !labels.getString("phone_number").isEmpty()) {
                    product.setPhoneNumber(labels.getString("phone_number"));
                }
                if(labels.has("input_types")) {
                    JSONObject inputTypes = labels.getJSONObject("input_types");
                    // Inside input_types, phone_number is required: if it is missing, the
                    // exception ends parsing of this entry and all later ones.
                    product.setInputPhoneNumber(inputTypes.getString("phone_number"));
                    if(inputTypes.has("customer_id")) {
                        product.setInputCustomerId(inputTypes.getString("customer_id"));
                    }
                }
                if(labels.has("customer_id")) {
                    product.setCustomerId(labels.getString("customer_id"));
                }

                // use_phone_number defaults to true when the key is absent.
                product.setUsePhoneNumber(!productObject.has("use_phone_number") || productObject.getBoolean("use_phone_number"));
                products.add(product);
            }
        }catch(JSONException ignored) {
        }
        return products;
    }

   
    /**
     * A null category returns the vouchers of every category in key order. A category that is not
     * stored returns an empty list. For example, with {"a":[2 items],"b":[3 items]}, null gives 5
     * items and "b" gives 3.
     */
    public ArrayList<OrderItem> getVouchers(String category) {
        ArrayList<OrderItem> vouchers = new ArrayList<>();
        String vouchersJson = getPreferences().getString("vouchers", "{}");
        try {
            JSONObject vouchersObject = new JSONObject(vouchersJson);
            if(category != null && !vouchersObject.has(category)) {
                return vouchers;
            }
            Iterator<String> categories = vouchersObject.keys();
            while (categories.hasNext()) {
                String key = categories.next();
                if(category != null && !category.equals(key)) {
                    continue;
                }
                JSONArray categoryVouchers = vouchersObject.getJSONArray(key);
                for(int i = 0; i < categoryVouchers.length(); i++) {
                    vouchers.add(OrderItem.fromJson(categoryVouchers.getJSONObject(i)));
                }
            }
        }catch(JSONException ignored) {
        }
        return vouchers;
    }

    /**
     * Replaces the array for this one category and keeps the others. If the stored text is not
     * valid JSON, the exception skips the save and nothing is written.
     */
    public void saveVouchers(String category, JSONArray categoryVouchers) {
        String vouchersJson = getPreferences().getString("vouchers", null);
        try {
            JSONObject vouchersObject;
            if(vouchersJson == null) {
                vouchersObject = new JSONObject();
            }else {
                vouchersObject = new JSONObject(vouchersJson);
            }
            vouchersObject.put(category, categoryVouchers);
            getPreferences().edit().putString("vouchers", vouchersObject.toString()).apply();
        }catch(JSONException je) {
            je.printStackTrace();
        }
    }

  
    /**
     * rate and round must be ints and disabled is required, while confirm_button defaults to true.
     * A bad entry ends the loop, and the payments parsed before it are still returned.
     */
    public ArrayList<Payment> getPayments() {
        ArrayList<Payment> payments = new ArrayList<>();
        String paymentsJson = getPreferences().getString("payments", "[]");
        try {
            JSONArray paymentsArray = new JSONArray(paymentsJson);
            for(int i = 0; i < paymentsArray.length(); i++) {
                JSONObject paymentObj = paymentsArray.getJSONObject(i);
                Payment payment = new Payment();
                payment.setId(paymentObj.getString("id"));
                payment.setName(paymentObj.getString("name"));
                payment.setTemplate(paymentObj.getString("template"));
                payment.setRate(paymentObj.getInt("rate"));
                payment.setRound(paymentObj.getInt("round"));
                payment.setConfirmButton(!paymentObj.has("confirm_button") || paymentObj.getBoolean("confirm_button"));
                payment.setDisabled(paymentObj.getBoolean("disabled"));
                payments.add(payment);
            }
        }catch(JSONException je) {
            je.printStackTrace();
        }
        return payments;
    }

    public void savePayments(JSONArray payments) {
        getPreferences().edit().putString("payments", payments.toString()).apply();
    }

   
    /**
     * Returns the same SharedPreferences as getPreferences.
     */
    public SharedPreferences getAppPreferences() {
        return prefs;
    }

    public String getMainPage() {
        return getPreferences().getString("main_page", "[]");
    }

    /**
     * Builds each region with its nested cities, and every city needs int id and postal_code. As
     * with the other parsers, a JSONException keeps the regions already built and drops the rest.
     */
    public ArrayList<Region> getRegions() {
        ArrayList<Region> regions = new ArrayList<>();
        String regionsJson = getPreferences().getString("regional", "[]");
        try {
            JSONArray regionsArray = new JSONArray(regionsJson);
            for(int i = 0; i < regionsArray.length(); i++) {
                JSONObject regionObject = regionsArray.getJSONObject(i);
                JSONArray citiesArray = regionObject.getJSONArray("cities");
                ArrayList<RegionalCity> cities = new ArrayList<>();
                for(int j = 0; j < citiesArray.length(); j++) {
                    JSONObject cityObject = citiesArray.getJSONObject(j);
                    RegionalCity city = new RegionalCity();
                    city.setId(cityObject.getInt("id"));
                    city.setName(cityObject.getString("name"));
                    city.setPostalCode(cityObject.getInt("postal_code"));
                    cities.add(city);
                }
                Region region = new Region();
                region.setId(regionObject.getInt("id"));
                region.setName(regionObject.getString("name"));
                region.setCities(cities);
                regions.add(region);
            }
        }catch(JSONException je) {
            je.printStackTrace();
        }
        return regions;
    }

   
    /**
     * Returns "" when no token was ever saved, and that "" is then memoised too.
     */
    public String getToken() {
        if(cachedToken != null) {
            return cachedToken;
        }
        cachedToken = prefs.getString("token", "");
        return cachedToken;
    }

    public void setToken(String token) {
        cachedToken = token;
        prefs.edit().putString("token", token).apply();
    }

  
    /**
     * The value is stored as a string; "0" means no feedback time was ever saved.
     */
    public long getLastSendFeedback() {
        return Long.parseLong(prefs.getString("last_send_feedback", "0"));
    }

   
    /**
     * On a cache miss, every stored product is parsed and put into the cache before the lookup is
     * retried, and null comes back if the id is still absent. Every lookup of an unknown id
     * therefore re-parses the whole list.
     */
    public Product findProduct(String productId) {
        Product product;
        if(!productCache.containsKey(productId)) {
            ArrayList<Product> products = getProducts();
            for(int i = 0; i < products.size(); i++) {
                product = products.get(i);
                productCache.put(product.getId(), product);
            }
            if(!productCache.containsKey(productId)) {
                return null;
            }
        }
        return productCache.get(productId);
    }

    public String getPinApp() {
        if(cachedPin != null) {
            return cachedPin;
        }
        cachedPin = prefs.getString("pin_app", "");
        return cachedPin;
    }

    public String getMainPageBgColor() {
        return prefs.getString("main_page_bgcolor", null);
    }

   
    public boolean isProductImageButtonShown() {
        return ((Boolean)getConfig("show_hide_product_image_button", true)).booleanValue();
    }

   
    /**
     * Clearing the cache first makes the next findProduct re-read the new list.
     */
    public void saveProducts(JSONArray products) {
        productCache.clear();
        getPreferences().edit().putString("products", products.toString()).apply();
    }

  
    public SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * Merges the map into the "vouchers_description" object keyed by product id: given keys take
     * the new text and other keys stay. Each entry is also printed to standard output.
     */
    public void saveVoucherDescriptions(Map<String, String> descriptions) {
        String vouchersJson = getPreferences().getString("vouchers_description", "{}");
        try {
            JSONObject voucherObject = new JSONObject(vouchersJson);

            for(Map.Entry<String, String> entry: descriptions.entrySet()) {
                System.out.println(entry.getKey() + " = " + entry.getValue());
                if(voucherObject.has(entry.getKey())) {
                    voucherObject.remove(entry.getKey());
                }
                voucherObject.put(entry.getKey(), entry.getValue());
            }
            getPreferences().edit().putString("vouchers_description", voucherObject.toString()).apply();
        }catch(JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * After removal, findVoucherDescription returns null for every id.
     */
    public void clearVoucherDescriptions() {
        getPreferences().edit().remove("vouchers_description").apply();
    }

   
    /**
     * Stored as a decimal string to match what getLastSendFeedback parses.
     */
    public void saveLastSendFeedback(long timestamp) {
        prefs.edit().putString("last_send_feedback", String.valueOf(timestamp)).apply();
    }

    public void setPinApp(String pin) {
        cachedPin = pin;
        prefs.edit().putString("pin_app", pin).apply();
    }

   
    public String getHost() {
        if(cachedHost != null) {
            return cachedHost;
        }
        try {
            URI uri = new URI(baseUrl());
            cachedHost = uri.getHost().toLowerCase().replaceFirst("^www\\.", "");
        }catch(URISyntaxException use) {
            use.printStackTrace();
        }
        return cachedHost;
    }

   
    /**
     * Sorting is on by default.
     */
    public boolean isSortEnabled() {
        return prefs.getBoolean("sort", true);
    }

   
    public void saveFcmToken(String token) {
        prefs.edit().putString("fcm_token", token).apply();
    }

 
    /**
     * Looks the id up by its decimal string in the standalone description map; returns null when
     * the id is absent or the stored text is not valid JSON.
     */
    public String findVoucherDescription(int productId) {
        String vouchersJson = getPreferences().getString("vouchers_description", "{}");
        try {
            String productIdString = String.valueOf(productId);
            JSONObject voucherObject = new JSONObject(vouchersJson);
            if(voucherObject.has(productIdString)) {
                return voucherObject.getString(productIdString);
            }
        }catch(JSONException je) {
            je.printStackTrace();
        }
        return null;
    }

    
    public String getFcmToken() {
        return prefs.getString("fcm_token", "");
    }

    /**
     * Returns a new mutable map on each call, so callers such as fetchTransactionDetails add their
     * own fields. Version code and name fall back to "" if the package lookup fails, and
     * coordinates are "" when none are stored. ui_mode comes from the app_theme string resource
     * and vss is always "1".
     */
    public Map<String, String> buildAuthParams() {
        String versionCode = "";
        String versionName = "";

        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            versionCode = String.valueOf(packageInfo.versionCode);
            versionName = packageInfo.versionName;

        }catch(PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("auth_username", getUsername());
        params.put("auth_token", getToken());
        params.put("app_version_code", versionCode);
        params.put("app_version_name", versionName);
        params.put("app_reg_id", getFcmToken());
        params.put("longitude", prefs.getString("longitude", ""));
        params.put("latitude", prefs.getString("latitude", ""));
        params.put("ui_mode", appContext.getString(R.string.app_theme));
        params.put("vss", "1");
        return params;
    }

  
    /**
     * Reads, changes and rewrites the whole config object. If the stored text is not valid JSON,
     * the exception skips the write.
     */
    public void putConfig(String key, Object value) {
        try {
            String configStr = prefs.getString("config", new JSONObject().toString());
            JSONObject config = new JSONObject(configStr);
            config.put(key, value);
            prefs.edit().putString("config", config.toString()).apply();
        }catch(JSONException je) {
            je.printStackTrace();
        }
    }

   
    /**
     * Stored as a decimal string to match getLastConfirmPayment.
     */
    public void saveLastConfirmPayment(long timestamp) {
        prefs.edit().putString("last_confirm_payment", String.valueOf(timestamp)).apply();
    }

    /**
     * Parses at most once per cache lifetime, and invalid JSON is cached as an empty array. It
     * returns the cached array object itself, so a caller's changes to it show in later calls
     * until setValidators or clearValidators replaces it.
     */
    public JSONArray getValidators() {
        if(cachedValidators != null) {
            return cachedValidators;
        }
        String validatorsJson = getPreferences().getString("validators", "[]");
        try {
            cachedValidators = new JSONArray(validatorsJson);
        }catch(JSONException je) {
            cachedValidators = new JSONArray();
        }
        return cachedValidators;
    }

    /**
     * "logo" wins when present: size 1 scales it to the 252 px printer width and any other size
     * returns it unscaled. Otherwise "print_logo" is used unscaled, and null is returned when
     * neither key exists.
     */
    public Bitmap getPrinterLogoBitmap(int size) {
        String logoBase64 = getAppPreferences().getString("logo", null);

        if(logoBase64 != null){
            if (size == 1) {
                return  scaleToPrinterWidth(BitmapUtils.decodeBitmap(logoBase64));    
            }

            return BitmapUtils.decodeBitmap(logoBase64);
        }
 
        // fall back to the print logo
        logoBase64 = getAppPreferences().getString("print_logo", null);
        if(logoBase64 != null) {
            return BitmapUtils.decodeBitmap(logoBase64);
        }
        return null;
    }

    /**
     * Offers exactly one printer width.
     */
    public String[] getPrinterSizes() {
        return new String[]{"58mm"};
    }

    public void setProductImageShown(boolean show) {
        putConfig("show_product_image", show);
    }

     public void saveMainPage(JSONArray itemsArray) {
        getPreferences().edit().putString("main_page", itemsArray.toString()).apply();
    }

    /**
     * The cache is cleared with the pref so findProduct cannot return removed products.
     */
    public void clearProducts() {
        productCache.clear();
        getPreferences().edit().remove("products").apply();
    }

    public void saveRegions(JSONArray regions) {
        getPreferences().edit().putString("regional", regions.toString()).apply();
    }

    /**
     * Defaults to "list"; createProductLayoutManager checks only for "grid".
     */
    public String getProductLayout() {
        return prefs.getString("product_layout", "list");
    }

    public void setProductLayout(String layout) {
        prefs.edit().putString("product_layout", layout).apply();
    }
    
    public String getUsername() {
        if(cachedUsername != null) {
            return cachedUsername;
        }
        cachedUsername = prefs.getString("username", "");
        return cachedUsername;
    }

    /**
     * Searches the category's array first for an entry whose int id equals productId and has a
     * description. Otherwise, including after a JSON error, it falls back to the standalone map
     * through findVoucherDescription.
     */
    public String getVoucherDescription(String category, int productId) {
        String vouchersJson = getPreferences().getString("vouchers", "{}");
        try {
            JSONObject vouchersObject = new JSONObject(vouchersJson);
            if(vouchersObject.has(category)) {
                JSONArray categoryVouchers = vouchersObject.getJSONArray(category);
                for(int i = 0; i < categoryVouchers.length(); i++) {
                    JSONObject voucherObject = categoryVouchers.getJSONObject(i);
                    if(voucherObject.getInt("id") == productId && voucherObject.has("description")) {
                        return voucherObject.getString("description");
                    }
                }
            }
        }catch(JSONException je) {
            je.printStackTrace();
        }
        return findVoucherDescription(productId);
    }

    /**
     * The redirect is made absolute, Base64-encoded without line breaks, then URI-encoded because
     * Base64 output can hold '+', '/' and '='. Username and token go in unencoded. For example,
     * "/faq" becomes base + "/faq", which is encoded and appended to base +
     * "/api/v2/autologin?...".
     */
    public String buildAutoLoginUrl(String redirectUrl) {
        String autoLoginUrl = "autologin?auth_username=" + getUsername() + "&auth_token=" + getToken() + "&redirect=" + Uri.encode(Base64.encodeToString(toAbsoluteUrl(redirectUrl).getBytes(), Base64.NO_WRAP));
        return apiUrl(autoLoginUrl);
    }

    public void loadHtmlContent(Activity activity, WebView webView, String html) {
        configureWebView(activity, webView);
        webView.loadDataWithBaseURL("file:///android_asset/", "<!DOCTYPE html><html lang=\"en\"><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\"><link rel=\"stylesheet\" href=\"file:///android_asset/css/bootstrap.min.css\"><style type=\"text/css\">@font-face{font-family: 'OpenSans-Regular'; src: url('file:///android_asset/fonts/OpenSans-Regular.ttf');}*{font-family: 'OpenSans-Regular';}</style></head><body><div class=\"container\" style=\"padding-right:2px;padding-left:2px;\">" + html + "</div></body></html>", "text/html", "UTF-8", null);
    }

    
    public void setUsername(String username) {
        cachedUsername = username;
        prefs.edit().putString("username", username).apply();
    }

 
    /**
     * Turns on JavaScript and wide viewport, sets the user agent to the literal "WebView", makes
     * JsInterface reachable from page scripts as "w38s", and sends downloads to openDownload.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void configureWebView(Activity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setUserAgentString("WebView");
        webView.addJavascriptInterface(new JsInterface(activity), "w38s");
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, length) ->
            openDownload(activity, url, userAgent, contentDisposition, mimeType, length)
        );

        // Runs only where FORCE_DARK is supported. Night "undefined" or "no" turns force-dark off
        // and "yes" turns it on, while any other value returns without touching the setting.
        if(WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            int mode;

            // follow the system night mode
            switch(activity
                .getResources()
                .getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK
            ) {
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                case Configuration.UI_MODE_NIGHT_NO:
                    mode = WebSettingsCompat.FORCE_DARK_OFF;
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    mode = WebSettingsCompat.FORCE_DARK_ON;
                    break;
                default:
                    return;
            }

            WebSettingsCompat.setForceDark(settings, mode);
        }
    }

    
    /**
     * The passed array becomes the cached array, so later getValidators calls return this same
     * object.
     */
    public void setValidators(JSONArray validators) {
        cachedValidators = validators;
        getPreferences().edit().putString("validators", validators.toString()).apply();
    }
    
    /**
     * Compares the app_theme string resource, the same value sent as ui_mode.
     */
    public boolean isDarkTheme() {
        return appContext.getResources().getString(R.string.app_theme).equals("dark");
    }


    /**
     * A null color removes the key, so getMainPageBgColor then returns null.
     */
    public void setMainPageBgColor(String bgColor) {
            (bgColor == null
                ? prefs.edit().remove("main_page_bgcolor")
                : prefs.edit().putString("main_page_bgcolor", bgColor)
            ).apply();
        }

    /**
     * Adds "ui_mode=<theme>" with '?' or '&' and leaves the URL unchanged if it already holds the
     * parameter. For example, "page?x=1" with theme "dark" gives "page?x=1&ui_mode=dark".
     */
    public String appendThemeParam(String url) {
        String param = "ui_mode=" + appContext.getString(R.string.app_theme);

        if(url.contains(param)) return url;
        return url.contains("?")
            ? url + "&" + param
            : url + "?" + param;
    }

 
    /**
     * "0" means no confirmation time was ever saved.
     */
    public long getLastConfirmPayment() {
        return Long.parseLong(prefs.getString("last_confirm_payment", "0"));
    }

  
    public void clearVouchers() {
        getPreferences().edit().remove("vouchers").apply();
    }

   
    /**
     * Two columns are used only for the "grid" layout on an xlarge screen; every other case has
     * one column, so grid on a smaller screen looks like the list layout.
     */
    public GridLayoutManager createProductLayoutManager(boolean isXlargeScreen) {
        GridLayoutManager layoutManager;
        if(getProductLayout().equals("grid")) {
            if(isXlargeScreen) {
                layoutManager = new GridLayoutManager(appContext, 2);
            }else {
                layoutManager = new GridLayoutManager(appContext, 1);
            }
        }else {
            layoutManager = new GridLayoutManager(appContext, 1);
        }
        return layoutManager;
    }

    /**
     * Places the endpoint under base + "/api/v2" with exactly one slash: "get" and "/get" both
     * give base + "/api/v2/get", and null gives base + "/api/v2".
     */
    public String apiUrl(String endpoint) {
        if(endpoint != null) {
            if(endpoint.startsWith("/")) {
                return baseUrl() + "/api/v2" + endpoint;
            }
            return baseUrl() + "/api/v2/" + endpoint;
        }
        return baseUrl() + "/api/v2";
    }

   
    public void setSortEnabled(boolean enabled) {
        prefs.edit().putBoolean("sort", enabled).apply();
    }

    /**
     * Sends one batched "get" request: the auth params, indexed requests for recaptcha key,
     * account, print logo and payments, and keyed testimonial and transaction_details requests for
     * the given id. ApiClient delivers the response to callback.
     */
    public void fetchTransactionDetails(ApiClient apiClient, int transactionId, ApiClient.ApiCallback callback) {
        String url = apiUrl("get");
        Map<String, String> params = buildAuthParams();
        params.put("requests[0]", "recaptcha_key");
        params.put("requests[1]", "account");
        params.put("requests[2]", "print_logo");
        params.put("requests[3]", "payments");
        params.put("requests[testimonial][transaction_id]", String.valueOf(transactionId));
        params.put("requests[transaction_details][id]", String.valueOf(transactionId));
        params.put("requests[transaction_details][product_choices_support]", "1");
        apiClient.request(url, params, callback);
    }

    /**
     * Resetting the cache to null makes the next getValidators read prefs again, where the removed
     * key yields an empty array.
     */
    public void clearValidators() {
        cachedValidators = null;
        getPreferences().edit().remove("validators").apply();
    }
    
    /**
     * Same slash rule as apiUrl without the API prefix: "faq" and "/faq" both give base + "/faq",
     * and null gives the base itself.
     */
    public String resolveUrl(String endpoint) {
        if(endpoint != null) {
            if(endpoint.startsWith("/")) {
                return  baseUrl() + endpoint;
            }
            return baseUrl() + "/" + endpoint;
        }
        return  baseUrl();
    }

    /**
     * Maps an already lowercased path to an in-app screen, or returns null so openUrl falls back
     * to the web view. More specific prefixes must come before general ones, e.g.
     * "/in-app/settings/pin-app" before "/in-app/settings", or the general branch would catch
     * them.
     */
    public Intent resolveIntent(String url, String path) {
        if (path != null) {
            if(path.startsWith("/in-app/")) {
                if(path.startsWith("/in-app/edit-profile")) {
                    Intent intent = new Intent(appContext, EditProfileActivity.class);
                    return intent;
                }else if(path.startsWith("/in-app/order-page")) {
                    try {
                        Map<String, String> queryParams = parseQuery(new URL(toAbsoluteUrl(url)));
                        if(queryParams.containsKey("product")) {
                            Intent intent = new Intent(appContext, OrderActivity.class);
                            intent.putExtra("product_id", queryParams.get("product"));
                            // provider_id, parsed as an int, wins over provider_ids when both are
                            // present.
                            if(queryParams.containsKey("provider_id")) {
                                String providerId = queryParams.get("provider_id");
                                Objects.requireNonNull(providerId);
                                intent.putExtra("provider_id", Integer.parseInt(providerId));
                            }else if(queryParams.containsKey("provider_ids")) {
                                String providerIds = queryParams.get("provider_ids");
                                Objects.requireNonNull(providerIds);
                                intent.putExtra("provider_ids", providerIds);
                            }
                            if(queryParams.containsKey("phone")) {
                                intent.putExtra("phone", queryParams.get("phone"));
                            }
                            if(queryParams.containsKey("customer_id")) {
                                intent.putExtra("customer_id", queryParams.get("customer_id"));
                            }
                            if(queryParams.containsKey("voucher_id")) {
                                intent.putExtra("voucher_id", queryParams.get("voucher_id"));
                            }
                            return intent;
                        }
                    }catch(UnsupportedEncodingException | MalformedURLException | NullPointerException e) {
                    }
                }else if(path.startsWith("/in-app/share")) {
                    try {
                        Map<String, String> queryParams = parseQuery(new URL(toAbsoluteUrl(url)));
                        if(queryParams.containsKey("message")) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, queryParams.get("message"));
                            shareIntent.setType("text/plain");
                            // The chooser gets a null title when the query has no "title".
                            return Intent.createChooser(shareIntent, queryParams.containsKey("title") ? queryParams.get("title") : null);
                        }
                    }catch(UnsupportedEncodingException | MalformedURLException | NullPointerException e) {
                    }
                }else if(path.startsWith("/in-app/favorites")) {
                    Intent intent = new Intent(appContext, FavoritesActivity.class);
                    return intent;
                }else if(path.startsWith("/in-app/settings/change-password")) {
                    Intent intent = new Intent(appContext, PasswordActivity.class);
                    return intent;
                }else if(path.startsWith("/in-app/settings/pin-app")) {
                    Intent intent = new Intent(appContext, PinAppActivity.class);
                    return intent;
                }else if(path.startsWith("/in-app/settings/pin-trx")) {
                    Intent intent = new Intent(appContext, PinTrxActivity.class);
                    return intent;
                }else if(path.startsWith("/in-app/settings")) {
                    Intent intent = new Intent(appContext, SettingsActivity.class);
                    return intent;
                }
            }else if(path.startsWith("/user/login")) {
                Intent intent = new Intent(appContext, LoginActivity.class);
                return intent;
            }else if(path.startsWith("/user/forgot-password")) {
                Intent intent = new Intent(appContext, com.w38s.PasswordActivity.class);
                return intent;
            }else if(path.startsWith("/faq")) {
                Intent intent = new Intent(appContext, FaqActivity.class);
                return intent;
            }else if(path.startsWith("/akun/verifikasi")) {
                Intent intent = new Intent(appContext, VerificationsActivity.class);
                return intent;
            }else if(path.startsWith("/akun/profil") || path.startsWith("/user/logout")) {
                Intent intent = new Intent(appContext, AccountActivity.class);
                return intent;
            }else if(path.startsWith("/akun/riwayat-saldo")) {
                Intent intent = new Intent(appContext, BalanceActivity.class);
                return intent;
            }else if(path.startsWith("/akun/notifikasi")) {
                Intent intent = new Intent(appContext, NotificationsActivity.class);
                return intent;
            }else if(path.startsWith("/akun/transfer-saldo")) {
                return new Intent(appContext, BalanceActivity.class).putExtra("transfer", true);
            }else if(path.equals("/akun/deposit")) {
                // Deposit and transaction history match the exact path only, unlike the prefix
                // checks around them.
                return new Intent(appContext, DepositActivity.class).putExtra("transfer", true);
            }else if(path.equals("/akun/riwayat-transaksi")) {
                return new Intent(appContext, TransactionsActivity.class).putExtra("transfer", true);
            }else if(path.startsWith("/akun/pengaturan")) {
                Intent intent = new Intent(appContext, SettingsActivity.class);
                return intent;
            }else if(path.startsWith("/akun/contact-us")) {
                Intent intent = new Intent(appContext, ContactUsActivity.class);
                return intent;
            }else if(path.startsWith("/testimonial")) {
                Intent intent = new Intent(appContext, TestimonialActivity.class);
                return intent;
            }else if(path.startsWith("/blog")) {
                // "/blog/my-post" opens that post with slug "my-post", and "/blog/" matches with
                // an empty group so the slug is null. "/blog" or "/blog/a/b" open the blog list.
                Matcher matcher = Pattern.compile("^/blog/([-a-z0-9]+)?$").matcher(path);
                if(matcher.matches()) {
                    return new Intent(appContext, BlogSinglePostActivity.class).putExtra("slug", matcher.group(1));
                }
                return new Intent(appContext, BlogActivity.class);
            }else if(path.equals("/")) {
                return new Intent(appContext, HomeActivity.class);
            }else if(path.matches("^/produk/([-a-z0-9_]+)/([-a-z0-9]+)/([-a-z0-9#]*-[0-9]+)$")) {
                String[] parts = path.split("-");
                Intent intent = new Intent(appContext, ProductDetailsActivity.class);
                intent.putExtra("id", Integer.valueOf(parts[parts.length - 1]));
                return intent;
            }
        }
        return null;
    }

 

    /**
     * Splits the query on '&' and URL-decodes keys and values at the first '='. A pair without
     * '=', or one starting with '=', is kept raw as the key with value "". Duplicate keys keep
     * their first value, so "a=1&a=2&b" gives {a=1, b=""}.
     */
    public static Map<String, String> parseQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<>();
        for (String pair : url.getQuery().split("&")) {
            int idx = pair.indexOf("=");
            String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
            if (!query_pairs.containsKey(key)) {
                // The pre-increment steps past the '='; for "k=" nothing follows, so the value is
                // "".
                String value = (idx > 0 && pair.length() > ++idx) ? URLDecoder.decode(pair.substring(idx), "UTF-8") : "";
                query_pairs.put(key, value);
            }
        }
        return query_pairs;
    }

    /**
     * Formats with the Indonesian locale, which writes decimals after a comma, and then removes
     * every ",00" so whole amounts show no decimals.
     */
    public String formatRupiah(double amount) {
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
        String formatted = currencyFormatter.format(amount);
        return formatted.replace(",00", "");
    }

    public String toAbsoluteUrl(String url) {
        return !url.contains("http://") && !url.contains("https://") ? resolveUrl(url) : url;
    }

    public void openUrl(String url) {
        Intent browser;
        
        url = toAbsoluteUrl(url);

        try {
            // Only the host and path checks use the lowercased copy; the intents get url with its
            // case kept.
            URI uri = new URI(url.toLowerCase());
            String host = uri.getHost();
        
            if (
                host != null && (
                    host.replaceFirst("^www\\.", "").equals(getHost()) 
                    || Arrays.asList(trustedHosts).contains(host.replaceFirst("^www\\.", ""))
                )
            ) {
                // A URI with no path, such as an opaque one, goes straight to the web view.
                if (uri.getPath() == null) {
                    openInWebView(url);
                    return;
                }

                // Paths that resolveIntent does not know open in the web view instead.
                if ((browser = resolveIntent(url, uri.getPath().toLowerCase())) == null) {
                    openInWebView(url);
                    return;
                }
            } else {
                browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        } catch (URISyntaxException e) {
            // A URL that cannot be parsed as a URI is handed to an external viewer.
            browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }

        // Starts from the application context, not an Activity.
        appContext.startActivity(browser);
    }
}
