/*
 * Shows BankItem rows from a list given at construction, narrowed by NameFilter. shownItems starts
 * as that same list and is replaced by a new filtered list each time the filter publishes; the
 * adapter never changes items itself. Binding, item count and taps all read shownItems, so the
 * position a tap reports indexes the filtered list, not the full one.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.BankItem;

import com.magnetreload.apk.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of icon, name and description, filtered by name. A tap reports the item and its position
 * in the shown (filtered) list.
 */
public class FilterableListAdapter extends RecyclerView.Adapter<FilterableListAdapter.ViewHolder> implements Filterable {

    private final ArrayList<BankItem> items;
    /**
     * Either items itself or the list from the last filter result.
     */
    private ArrayList<BankItem> shownItems;
    private final OnItemClickListener listener;
    private final Filter filter = new NameFilter();

    public FilterableListAdapter(ArrayList<BankItem> items, OnItemClickListener listener) {
        this.items = items;
        this.shownItems = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filterable_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BankItem item = shownItems.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.name.setText(item.getName());
        holder.description.setText(item.getDescription());
        // An empty description hides its line, leaving icon and name; the description must not be
        // null.
        holder.description.setVisibility(item.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> onClick(holder));
    }

    private void onClick(ViewHolder holder) {
        // The position comes from the holder at tap time and indexes shownItems, so after a new
        // filter result it names the item shown there now.
        int position = holder.getBindingAdapterPosition();
        listener.onItemClick(position, shownItems.get(position));
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    /**
     * One filter for the adapter, so requests made while typing are handled in order.
     */
    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Keeps the items whose name contains the typed text, ignoring case. Empty text shows all.
     */
    private class NameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs off the main thread. Query and names are lower-cased with Locale.ROOT so
            // matching doesn't depend on the device language. A null constraint becomes empty
            // text, which every name contains, so all items pass; "ank" keeps "Bank One".
            String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
            ArrayList<BankItem> filtered = new ArrayList<>();
            for (BankItem item : items) {
                if (item.getName().toLowerCase(Locale.ROOT).contains(query)) filtered.add(item);
            }
            FilterResults results = new FilterResults();
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread. The cast holds because performFiltering always stores an
            // ArrayList<BankItem> in values. The whole list may change, so every row is rebound.
            shownItems = (ArrayList<BankItem>) results.values;
            notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, BankItem item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.description);
        }
    }
}
