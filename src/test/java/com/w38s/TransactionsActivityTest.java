/*
 * Tests the transactions screen, a ViewPager2 of status tabs whose fragments load lists from the
 * server. signInWithProducts seeds the token and the product list the screen reads from
 * preferences. The filter and hide-image actions finish the activity and start a new one, which
 * relaunch() checks and the test then builds from that intent. The tall screen qualifier lets each
 * RecyclerView lay out every row at once, which rows() depends on. Other checks cover the filter
 * sheet, clearing the number without a relaunch, product picking, the cached bottom menu and the
 * signed-out path.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.magnetreload.apk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.ShopServerRule;
import stub.ShopState;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class TransactionsActivityTest {
    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /** Signs in and puts the server's products into the store, as the app's start leaves them. */
    private void signInWithProducts() {
        shop.signIn();
        JSONArray products = new JSONArray();
        for (ShopState.Product p : shop.state().products) {
            // Each product's JSON is built with the server's base URL, so its data matches what
            // this test's server serves.
            products.put(new JSONObject(p.json(shop.server.baseUrl())));
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("products", products.toString()).commit();
    }

    private static TransactionsActivity launch(Intent intent) {
        // setup() runs create, start and resume, so the pager and options menu exist on return.
        return Robolectric.buildActivity(TransactionsActivity.class, intent).setup().get();
    }

    /** The tab's row views once its list has loaded. */
    private static List<View> rows(TransactionsActivity activity, int tab) {
        ViewPager2 pager = activity.findViewById(R.id.pager);
        // Switches tabs without animation. Idling the main looper then lets ViewPager2 create and
        // attach the tab's fragment.
        pager.setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager2's FragmentStateAdapter tags each page's fragment "f" followed by its
        // position, so tab 1 is "f1".
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("f" + tab);
        assertNotNull(fragment);
        RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);
        // Every row must be an attached child. On a shorter screen the child count would stay
        // below the item count and the wait would fail.
        ShopServerRule.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Menu optionsMenu(TransactionsActivity activity) {
        // The options menu lives on the toolbar, so its items are read from there.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** The relaunch the activity asked for, after it finished itself. */
    private static Intent relaunch(TransactionsActivity activity) {
        // A filter or display change finishes this activity and starts its replacement. The test
        // must launch the returned intent itself.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionsActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void signedOutUserGoesToLoginAndNothingIsBuilt() {
        // Only create() runs. The signed-out check happens there, so nothing after it must be
        // built.
        TransactionsActivity activity = Robolectric.buildActivity(TransactionsActivity.class).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Exactly one activity was started, because the login intent was already consumed by the
        // line above.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(((ViewPager2) activity.findViewById(R.id.pager)).getAdapter());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void tabsListTheUsersTransactionsByStatusAndOpenDetails() {
        signInWithProducts();
        TransactionsActivity activity = launch(new Intent());

        List<View> all = rows(activity, 0);
        // All five of the user's transactions appear on the first tab.
        assertEquals(5, all.size());
        // Newest first: the shipped starter pack of 15-03-2025.
        assertEquals("Kartu Perdana", text(all.get(0), R.id.product));
        assertEquals("Perdana 5GB", text(all.get(0), R.id.voucher));
        assertEquals("Rp15.000", text(all.get(0), R.id.price));
        assertEquals("15-03-2025 16:20", text(all.get(0), R.id.date));
        assertEquals("12345678901", text(all.get(3), R.id.sid));

        // The second tab keeps only the successful transactions.
        List<View> ok = rows(activity, 1);
        assertEquals(2, ok.size());
        for (View row : ok) assertEquals("Sukses", text(row, R.id.status));
        assertEquals("081234567890", text(ok.get(1), R.id.sid));

        ok.get(1).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The row's transaction id travels as the int extra "id". The default of 0 makes a missing
        // extra fail.
        assertEquals(1001, details.getIntExtra("id", 0));
    }

    @Test
    public void numberFilterRelaunchesFilteredWithBadgeAndItsClearIconRefreshes() {
        signInWithProducts();
        TransactionsActivity activity = launch(new Intent());
        // The first menu item's action view is the filter button, with a badge that stays hidden
        // while no filter is set.
        View search = optionsMenu(activity).getItem(0).getActionView();
        assertEquals(View.GONE, search.findViewById(R.id.badge).getVisibility());

        search.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.sNomor)).setText("0812");
        // The sheet's first button applies the filter by relaunching, not by reloading in place.
        sheet.findViewById(R.id.sButton1).performClick();

        Intent next = relaunch(activity);
        assertEquals("0812", next.getStringExtra("s_sid"));
        // Unset filters are passed as empty strings, not left out, so the next launch reads ""
        // rather than null.
        assertEquals("", next.getStringExtra("s_key"));
        assertEquals("", next.getStringExtra("s_from_date"));

        TransactionsActivity filtered = launch(next);
        // The relaunched screen shows the badge because a filter extra is non-empty.
        assertEquals(View.VISIBLE, optionsMenu(filtered).getItem(0).getActionView().findViewById(R.id.badge).getVisibility());
        List<View> rows = rows(filtered, 0);
        assertEquals(2, rows.size());
        // Only the two transactions whose number starts with "0812" are left.
        for (View row : rows) assertTrue(text(row, R.id.sid).startsWith("0812"));

        // The number's clear icon reloads the lists at once, without a relaunch.
        optionsMenu(filtered).getItem(0).getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextInputEditText number = ShadowDialog.getLatestDialog().findViewById(R.id.sNomor);
        // The sheet opens with the current filter number already filled in.
        assertEquals("0812", number.getText().toString());
        ((View) number.getParent().getParent()).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        RecyclerView list = filtered.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.recyclerView);
        // Clearing the number reloads in place, back to all five rows. The next line proves no
        // relaunch was started.
        ShopServerRule.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        assertNull(shadowOf(filtered).getNextStartedActivity());
    }

    @Test
    public void productPickedFromTheTypedDropDownIsTheOneFiltered() {
        signInWithProducts();
        TransactionsActivity activity = launch(new Intent());
        optionsMenu(activity).getItem(0).getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        AutoCompleteTextView product = sheet.findViewById(R.id.sProduk);
        product.setText("Tag");
        // Typing narrows the adapter asynchronously. The wait ends once "Tag" matches exactly one
        // product.
        ShopServerRule.waitUntil(() -> product.getAdapter().getCount() == 1);
        // The drop-down's list shows the narrowed adapter; its first row is tapped.
        ListView dropDown = new ListView(activity);
        dropDown.setAdapter(product.getAdapter());
        product.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        sheet.findViewById(R.id.sButton1).performClick();
        // The picked product's id becomes the "s_key" extra, not the text that was typed.
        assertEquals("tagihan_listrik", relaunch(activity).getStringExtra("s_key"));
    }

    @Test
    public void customBottomMenuIsCachedAndItsItemOpensItsScreen() throws Exception {
        signInWithProducts();
        TransactionsActivity activity = launch(new Intent());
        BottomNavigationView nav = activity.findViewById(R.id.navigation_bottom);
        // Four items means the server's custom menu has arrived and been applied.
        ShopServerRule.waitUntil(() -> nav.getMenu().size() == 4);

        // The reply is cached under "custom_bottom_menu". The "{}" default would make getJSONArray
        // throw if nothing were cached.
        JSONObject cached = new JSONObject(activity.store.getAppPreferences().getString("custom_bottom_menu", "{}"));
        assertEquals("/akun/profil", cached.getJSONArray("items").getJSONObject(0).getString("url"));

        // The next launch applies the cached menu before any reply.
        TransactionsActivity again = Robolectric.buildActivity(TransactionsActivity.class).create().get();
        Menu menu = ((BottomNavigationView) again.findViewById(R.id.navigation_bottom)).getMenu();
        assertEquals(4, menu.size());
        assertEquals("Akun", menu.getItem(2).getTitle().toString());

        // The navigation view's first child holds one view per menu item, in menu order.
        ViewGroup items = (ViewGroup) nav.getChildAt(0);
        items.getChildAt(2).performClick();
        // Each tap is checked right away, because the next getNextStartedActivity call would
        // return only a later start.
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        items.getChildAt(0).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hideImagesHidesTheRowImagesAfterTheRelaunch() {
        signInWithProducts();
        TransactionsActivity activity = launch(new Intent());
        // Row images are shown by default.
        for (View row : rows(activity, 0)) assertEquals(View.VISIBLE, row.findViewById(R.id.image).getVisibility());

        MenuBuilder menu = (MenuBuilder) optionsMenu(activity);
        MenuItem hide = menu.getItem(1);
        assertEquals("Sembunyikan Gambar", hide.getTitle().toString());
        // performItemAction dispatches the item as if it were tapped. This toggle also relaunches
        // the screen.
        menu.performItemAction(hide, 0);

        TransactionsActivity relaunched = launch(relaunch(activity));
        for (View row : rows(relaunched, 0)) assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());
        // After hiding, the same item offers to show the images again.
        assertEquals("Tampilkan Gambar", optionsMenu(relaunched).getItem(1).getTitle().toString());
    }
}
