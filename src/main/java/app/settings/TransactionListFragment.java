/*
 * Loads the transactions for one fixed status from the server's get endpoint and shows them in a
 * RecyclerView, or shows a message in emptyText. onCreateView builds the views, then onViewCreated
 * starts the first load. refresh repeats the load only while a view exists, since load touches the
 * views at once. The callback shows rows through RowAdapter, or a message taken from the reply,
 * the JSON error or the network error. Tapping a row opens TransactionDetailsActivity with its id.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.AppSettingsStore;
import app.storage.Product;
import app.storage.TransactionFilter;
import util.ApiClient;

import com.magnetreload.apk.R;
import com.squareup.picasso.Picasso;
import com.w38s.TransactionDetailsActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's transactions with one status, filtered by the shared TransactionFilter. The filter
 * values are read at each load, so refresh() applies the current ones.
 */
public class TransactionListFragment extends Fragment {

    /**
     * The status code sent to the server, such as "ok", and labelled by statusLabel.
     */
    private final String status;
    private final TransactionFilter filter;
    private ResponseListener responseListener;

    private AppSettingsStore store;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyText;

    public TransactionListFragment(String status, TransactionFilter filter) {
        this.status = status;
        this.filter = filter;
    }

    /**
     * With a listener set, the request also asks for the bottom menu and the listener gets the
     * whole reply body.
     */
    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.transaction_list_fragment, container, false);
        // The store and the views are set before onViewCreated runs, and load relies on them.
        store = AppSettingsStore.getInstance(requireContext());
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.emptyText);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        load();
    }

    /**
     * Reloads the list with the filter's current values. A fragment without a view loads when
     * its view is created.
     */
    public void refresh() {
        if (getView() != null) load();
    }

    private void load() {
        // Every load starts from the same state: only the progress bar shows until the callback
        // shows rows or a message.
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Starts from the store's auth params; the nested keys put each value under the
        // transactions request of the get call.
        Map<String, String> params = store.buildAuthParams();
        params.put("requests[transactions][status]", status);
        params.put("requests[transactions][product]", filter.getKey());
        params.put("requests[transactions][sid]", filter.getSid());
        params.put("requests[transactions][from_date]", filter.getFromDate());
        params.put("requests[transactions][to_date]", filter.getToDate());
        // The extra block is requested only when a listener will read the raw body.
        if (responseListener != null) params.put("requests[0]", "bottom_menu");

        new ApiClient(requireContext()).request(store.apiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String body) {
                // The listener gets the raw body before any check, even when the reply reports
                // failure or isn't JSON.
                if (responseListener != null) responseListener.onResponse(body);
                try {
                    JSONObject json = new JSONObject(body);
                    // There are two success flags: one for the whole call and one inside the
                    // transactions block, and either being false shows that level's message.
                    // getBoolean throws if a flag is missing, which also ends in showMessage.
                    if (!json.getBoolean("success")) {
                        showMessage(json.getString("message"));
                        return;
                    }
                    JSONObject transactions = json.getJSONObject("transactions");
                    if (!transactions.getBoolean("success")) {
                        showMessage(transactions.getString("message"));
                        return;
                    }
                    showRows(transactions.getJSONArray("results"));
                } catch (JSONException e) {
                    // A malformed reply or a missing key shows the exception's message in place of
                    // the list.
                    showMessage(e.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                showMessage(message);
            }
        });
    }

    private void showRows(JSONArray results) throws JSONException {
        // Every field must be present; a single missing key throws, and the whole page becomes an
        // error message rather than a partial list.
        ArrayList<Row> rows = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            JSONObject item = results.getJSONObject(i);
            Row row = new Row();
            row.id = item.getInt("id");
            row.productId = item.getString("product");
            // findProduct may give null for an unknown product; the row then shows the raw id and
            // no image.
            row.product = store.findProduct(row.productId);
            row.voucher = item.getString("voucher");
            row.sid = item.getString("sid");
            row.price = item.getString("price_str");
            row.status = item.getString("status");
            row.date = item.getString("date");
            rows.add(row);
        }
        progressBar.setVisibility(View.GONE);
        if (rows.isEmpty()) {
            // The view's context: the reply may come after the fragment has left its activity.
            showMessage(emptyText.getContext().getString(R.string.no_transactions));
            return;
        }
        // A new adapter is built on every load, so a refresh never mixes old and new rows. The
        // image setting is read once here, not per row.
        recyclerView.setAdapter(new RowAdapter(rows, store.isProductImageShown()));
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showMessage(String message) {
        // Also hides the progress bar, so a message always replaces the spinner.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }

    private void openDetails(int id) {
        // The details screen receives the transaction id as the int extra "id".
        startActivity(new Intent(requireContext(), TransactionDetailsActivity.class).putExtra("id", id));
    }

    /**
     * The tab status codes have their tab names; any other status is shown as sent.
     */
    private static String statusLabel(Context context, String code) {
        // For example, "ip" gives the status_ip string, while an unknown "xx" is shown as xx.
        switch (code) {
            case "ok":
                return context.getString(R.string.status_ok);
            case "ip":
                return context.getString(R.string.status_ip);
            case "wp":
                return context.getString(R.string.status_wp);
            case "cl":
                return context.getString(R.string.status_cl);
            default:
                return code;
        }
    }

    public interface ResponseListener {
        void onResponse(String response);
    }

    private static class Row {
        int id;
        /** null when the store doesn't know the product. */
        Product product;
        String productId;
        String voucher;
        String sid;
        String price;
        String status;
        String date;
    }

    /**
     * Inner rather than static, so it can use the fragment's store and openDetails.
     */
    private class RowAdapter extends RecyclerView.Adapter<RowHolder> {
        private final ArrayList<Row> rows;
        private final boolean showImages;

        RowAdapter(ArrayList<Row> rows, boolean showImages) {
            this.rows = rows;
            this.showImages = showImages;
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            Row row = rows.get(position);
            // The image shows only when the setting is on and the product is known. The else
            // branch also hides an image left on a recycled holder.
            if (showImages && row.product != null) {
                holder.image.setVisibility(View.VISIBLE);
                Picasso.get().load(store.toAbsoluteUrl(row.product.getImage())).into(holder.image);
            } else {
                holder.image.setVisibility(View.GONE);
            }
            holder.product.setText(row.product != null ? row.product.getName() : row.productId);
            holder.voucher.setText(row.voucher);
            holder.sid.setText(row.sid);
            holder.price.setText(row.price);
            holder.status.setText(statusLabel(holder.itemView.getContext(), row.status));
            holder.date.setText(row.date);
            // The lambda captures the row, so a tap opens the transaction bound here even if
            // positions shift.
            holder.itemView.setOnClickListener(v -> openDetails(row.id));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    private static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView product;
        final TextView voucher;
        final TextView sid;
        final TextView price;
        final TextView status;
        final TextView date;

        RowHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            product = itemView.findViewById(R.id.product);
            voucher = itemView.findViewById(R.id.voucher);
            sid = itemView.findViewById(R.id.sid);
            price = itemView.findViewById(R.id.price);
            status = itemView.findViewById(R.id.status);
            date = itemView.findViewById(R.id.date);
        }
    }
}
