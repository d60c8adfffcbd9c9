/*
 * Shows a list of products as a four-column grid in a bottom sheet, with an optional title. The
 * Builder gathers the activity, title, product list and close-on-select flag, and create() passes
 * it to the private constructor, which inflates the layout and binds the adapter. Item clicks are
 * wired only when the sheet is shown; each click dismisses the sheet and hands the chosen product
 * to MenuHelper.
 */
package app.order.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ProductMenuAdapter;
import app.storage.Product;
import util.MenuHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.magnetreload.apk.R;

import java.util.ArrayList;

public class BottomSheetMenuDialog extends BottomSheetDialog {
    
    private BottomSheetMenuDialog(Builder builder) {
        super(builder.activity);
        View contentView = View.inflate(builder.activity, R.layout.bottom_sheet_dialog_menu, null);
        // An empty title hides the title view; a null title throws NullPointerException here, so
        // Builder callers must pass at least an empty string.
        if (!builder.title.isEmpty()) {
            TextView title = contentView.findViewById(R.id.title);
            title.setText(builder.title);
        } else contentView.findViewById(R.id.title).setVisibility(View.GONE);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        ProductMenuAdapter adapter = new ProductMenuAdapter(builder.items, 0, builder.closeOnSelect, false);
        recyclerView.setLayoutManager(new GridLayoutManager(builder.activity, 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        super.setContentView(contentView);
        // Deferred to the show listener because the content view has no measured height until it
        // is laid out.
        super.setOnShowListener(di -> onSheetShown(contentView, adapter, builder, di));
    }
    
    private void onSheetShown(View contentView, ProductMenuAdapter adapter, Builder builder, DialogInterface di) {
        BottomSheetDialog sheet = (BottomSheetDialog) di;
        FrameLayout sheetContainer = sheet.findViewById(R.id.design_bottom_sheet);
        if (sheetContainer != null) {
            BottomSheetBehavior<FrameLayout> sheetBehavior = BottomSheetBehavior.from(sheetContainer);
            // Sets the collapsed height to the full content height, so the sheet opens showing the
            // whole grid rather than part of it.
            sheetBehavior.setPeekHeight(contentView.getHeight());
        }
        adapter.setOnItemClickListener(new ProductMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemLongClick(int position) {
            }
    
            @Override
            public void onItemClick(int position) {
                // Dismissal is requested before the click is handled, and the position indexes the
                // same list the adapter was built from.
                sheet.dismiss();
                MenuHelper.handleProductClick(builder.activity, builder.closeOnSelect, builder.items.get(position));
            }
        });
    }
    
    @Override
    public void show() {
        super.show();
    }
    
    public static class Builder {
        private final Activity activity;
        private final String title;
        private final ArrayList<Product> items;
        private final boolean closeOnSelect;
        
        public Builder(Activity activity, String title, ArrayList<Product> items, boolean closeOnSelect) {
            this.activity = activity;
            this.title = title;
            this.items = items;
            this.closeOnSelect = closeOnSelect;
        }
        
        public BottomSheetMenuDialog create() {
            return new BottomSheetMenuDialog(this);
        }
    }
}
