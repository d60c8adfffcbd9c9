/*
 * Shows Product cells from a list given at construction, loading each image with Picasso from a
 * URL that AppSettingsStore makes absolute. Every cell reports the view type chosen by the caller,
 * yet onCreateViewHolder inflates one layout for any type. Taps, and long taps when enabled at
 * construction, go to a listener that can be set at any time, as the cell's current adapter
 * position.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.AppSettingsStore;
import app.storage.Product;

import com.magnetreload.apk.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Product grid cells (image and name). Clicks report the position in the given list.
 */
public class ProductMenuAdapter extends RecyclerView.Adapter<ProductMenuAdapter.ViewHolder> {

    private final ArrayList<Product> items;
    /** View type of the cells; 0 is the grid cell. */
    private final int viewType;
    /** Whether a pick closes the calling screen; the listener passes it on to MenuHelper. */
    private final boolean closeOnSelect;
    /** Whether long clicks reach onItemLongClick. */
    private final boolean longClickEnabled;
    private OnItemClickListener listener;

    public ProductMenuAdapter(ArrayList<Product> items, int viewType, boolean closeOnSelect, boolean longClickEnabled) {
        this.items = items;
        this.viewType = viewType;
        this.closeOnSelect = closeOnSelect;
        this.longClickEnabled = longClickEnabled;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the constructor's value, so RecyclerView pools all holders under
        // that one type.
        return viewType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_menu_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Product product = items.get(position);
        // The store is fetched on each bind with the cell's context; it turns the product's image
        // path into an absolute URL for Picasso.
        AppSettingsStore store = AppSettingsStore.getInstance(holder.itemView.getContext());
        holder.name.setText(product.getName());
        Picasso.get().load(store.toAbsoluteUrl(product.getImage())).into(holder.image);
        // The listener is read at click time, so one set after binding still receives clicks.
        holder.itemView.setOnClickListener(v -> onClick(holder));
        // longClickEnabled is fixed per adapter, so either all of its holders get the long-click
        // handler or none do.
        if (longClickEnabled) {
            holder.itemView.setOnLongClickListener(v -> onLongClick(holder));
        }
    }

    private void onClick(ViewHolder holder) {
        if (listener != null) listener.onItemClick(holder.getBindingAdapterPosition());
    }

    private boolean onLongClick(ViewHolder holder) {
        if (listener != null) listener.onItemLongClick(holder.getBindingAdapterPosition());
        // Returning true marks the long click as handled, so the same press isn't also taken as a
        // normal click, even with no listener set.
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
        }
    }
}
