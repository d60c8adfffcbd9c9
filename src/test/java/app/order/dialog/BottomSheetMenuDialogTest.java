/*
 * Goes from a signed-in startup to the home screen, opens the all-products sheet and checks that
 * its grid lists every product and that tapping one closes the sheet and opens the order screen.
 */
package app.order.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.magnetreload.apk.R;
import com.w38s.HomeActivity;
import com.w38s.OrderActivity;
import com.w38s.StartupActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetMenuDialogTest {
    @Rule
    public ShopServerRule shop = new ShopServerRule();

    @Test
    public void homeProductSheetOpensTheOrderOfTheTappedProduct() {
        shop.signIn();
        // Startup finishes once it has launched home, and its started intent is reused so home
        // gets the same extras.
        Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ShopServerRule.waitUntil(startup::isFinishing);
        Intent home = shadowOf(startup).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();

        activity.findViewById(R.id.all_products).performClick();
        // Idling lets the click's posted work show the sheet before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertEquals("Semua Produk", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        RecyclerView grid = sheet.findViewById(R.id.recyclerView);
        // The grid uses four columns.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Every product in the server state appears, one cell each.
        assertEquals(shop.state().products.size(), grid.getAdapter().getItemCount());

        // Position 1 picks the second product, so a handler that always took the first would fail.
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(1);
        assertEquals(shop.state().products.get(1).name(), ((TextView) cell.itemView.findViewById(R.id.name)).getText().toString());
        cell.itemView.performClick();
        // The tap dismisses the sheet before opening the order screen.
        assertFalse(sheet.isShowing());
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // The product id reaches OrderActivity as a string extra, matching the server product.
        assertEquals(shop.state().products.get(1).id(), order.getStringExtra("product_id"));
        // The home screen stays open, so this sheet passes false for closeOnSelect.
        assertFalse(activity.isFinishing());
    }
}
