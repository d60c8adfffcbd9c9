/*
 * Shows a bottom sheet of product choices read from a JSON config and, on confirm, posts the
 * selected choice for a transaction to a configured URL. The user picks one row in the
 * ChoiceAdapter list; the confirm button sends auth parameters, the transaction id and the choice
 * id. The response decides the next step: open the transaction details screen, open a redirect
 * URL, show a message, or resubmit after five seconds. The loadingDialog field is shared state:
 * the request callbacks act only while it is non-null, so dismissLoading ends any pending work.
 * show() must run before the buttons or response handling can reach bottomSheet.
 */
package app.order.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.ApiClient;
import util.ToastHelper;
import app.storage.AppSettingsStore;
import app.widget.LoadingDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.magnetreload.apk.R;
import com.w38s.TransactionDetailsActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductChoicesDialog {

    private final Activity activity;
    private final int transactionId;
    /**
     * Keys read: items (each with id, name, description and price), title, an optional message,
     * button (order_negative, order_positive, show_list) and url. Apart from message, show_list
     * and url, a missing key makes show() throw JSONException before the sheet appears.
     */
    private final JSONObject dialogConfig;
    /**
     * Assigned only in show(); dismissSheet and the success handler call dismiss on it, so they
     * need show() to have run first.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Created lazily by submitOrder and set back to null only by dismissLoading. onError and the
     * other failure paths dismiss it but keep the reference, so isLoading stays true and a later
     * submit reuses the same dialog.
     */
    private LoadingDialog loadingDialog;

    public ProductChoicesDialog(Activity activity, int transactionId, JSONObject dialogConfig) {
        this.activity = activity;
        this.transactionId = transactionId;
        this.dialogConfig = dialogConfig;
    }
    
    private void dismissSheet(View view) {
        bottomSheet.dismiss();
    }
    
    public String getListButtonText() {
        try {
            // Falls back to the fixed label when either the button object or its show_list key is
            // missing.
            return dialogConfig.getJSONObject("button").getString("show_list");
        } catch (JSONException e) {
            return "TAMPILKAN DAFTAR";
        }
    }

    private void onConfirmClick(ChoiceAdapter adapter, String dialogUrl, View view) {
        ChoiceAdapter.Choice choice = adapter.getSelectedItem();
        // With nothing selected, the confirm button shows an error toast and sends no request.
        if (choice == null) {
            ToastHelper.make(activity, "Silakan pilih item terlebih dahulu!", Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
            return;
        }
        submitOrder(dialogUrl, choice);
    }
    
    public boolean isLoading() {
        // Reports whether a loading dialog exists, not whether it is currently on screen.
        return this.loadingDialog != null;
    }
    
    /**
     * Clearing the field also stops the retry loop: a response that arrives afterwards finds it
     * null and returns before retrying or navigating, and a retry still waiting out its five
     * seconds is dropped.
     */
    public void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    /**
     * Builds the list, texts and buttons from dialogConfig and returns this so calls can be
     * chained.
     */
    public ProductChoicesDialog show() throws JSONException {
        View v = View.inflate(activity, R.layout.product_choices_dialog, null);
        
        RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
        ChoiceAdapter adapter = new ChoiceAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // A tap is routed back to the adapter's own selectItem, so selection lives entirely inside
        // the adapter.
        adapter.setOnItemSelectedListener(adapter::selectItem);
        
        JSONArray items = dialogConfig.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            // Every item must carry all four string keys; one missing key aborts show() partway,
            // before the sheet is created.
            var item = items.getJSONObject(i);
            ChoiceAdapter.Choice choice = new ChoiceAdapter.Choice();
            choice.setId(item.getString("id"));
            choice.setName(item.getString("name"));
            choice.setDescription(item.getString("description"));
            choice.setPrice(item.getString("price"));
            adapter.addItem(choice);
        }
        
        TextView title = v.findViewById(R.id.title);
        title.setText(dialogConfig.getString("title"));
        
        if (dialogConfig.has("message") && !dialogConfig.getString("message").isEmpty()) {
            TextView message = v.findViewById(R.id.message);
            // The optional message is rendered as HTML, using FROM_HTML_MODE_LEGACY on API 24 and
            // later and the one-argument form on older versions.
            message.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(dialogConfig.getString("message"), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(dialogConfig.getString("message")));
            message.setVisibility(View.VISIBLE);
        }
        
        MaterialButton button2 = v.findViewById(R.id.sButton2);
        button2.setText(dialogConfig.getJSONObject("button").getString("order_negative"));
        
        MaterialButton button1 = v.findViewById(R.id.sButton1);
        button1.setText(dialogConfig.getJSONObject("button").getString("order_positive"));
        
        bottomSheet = new BottomSheetDialog(activity);
        bottomSheet.setContentView(v);
        // Buttons are wired in the show listener so that the content view has been laid out and
        // v.getHeight() returns its measured height.
        bottomSheet.setOnShowListener(dialog -> setupButtons(v, button2, button1, adapter, dialog));
        bottomSheet.show();
        
        return this;
    }
    
    private void setupButtons(View v, MaterialButton button2, MaterialButton button1, ChoiceAdapter adapter, DialogInterface dialog) {
        FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // A peek height equal to the full content height makes the sheet open showing all of
            // its content rather than a partial peek.
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(v.getHeight());
        }
        // The negative button only closes the sheet; it does not touch any pending request or
        // loading dialog.
        button2.setOnClickListener(this::dismissSheet);
        
        // "url" is read here rather than in show(). When it is missing, the error is toasted and
        // the confirm button gets no listener.
        try {
            final String dialogUrl = dialogConfig.getString("url");
            button1.setOnClickListener(view -> onConfirmClick(adapter, dialogUrl, view));
        } catch (JSONException e) {
            ToastHelper.make(activity, e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
        }
    }
    
    private void submitOrder(String url, ChoiceAdapter.Choice choice) {
        // Retries call this method again, so an existing loading dialog is reused and only shown
        // again if hidden. setCancelable(false) keeps the user from dismissing it while waiting.
        if (loadingDialog == null) {
            this.loadingDialog = (new LoadingDialog.LoadingDialogBuilder(activity))
                    .setMessage(activity.getString(R.string.processing))
                    .setCancelable(false).build();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        
        var settings = AppSettingsStore.getInstance(activity);
        // The parameter map is built fresh on each call, so every retry sends the current auth
        // parameters along with the same transaction_id and choice id.
        Map<String, String> params = settings.buildAuthParams();
        params.put("transaction_id", String.valueOf(transactionId));
        params.put("id", choice.getId());
        
        new ApiClient(activity).request(url, params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String errorMessage) {
                // A reply that arrives after dismissLoading is ignored.
                if (loadingDialog == null) return;
                loadingDialog.dismiss();
                ToastHelper.make(activity, errorMessage, Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    var json = new JSONObject(response);
                    // Outcomes are checked in order: a nonzero transaction_id, then a non-empty
                    // redirect_url, then a message array, otherwise a retry. For example,
                    // {"success":true} with none of those keys schedules another submit after 5000
                    // ms.
                    if (json.getBoolean("success")) {
                        String redirectUrl = json.has("redirect_url") ? json.getString("redirect_url") : "",
                            message = "";
                        JSONArray messageParts = null;
                        if (json.has("message")) messageParts = json.getJSONArray("message");
                        int id = json.has("transaction_id") ? json.getInt("transaction_id") : 0;
                        // Placed after parsing, so a malformed success body still reaches the
                        // catch block, which applies its own null check.
                        if (loadingDialog == null) return;
                        if (id != 0) {
                            loadingDialog.dismiss();
                            bottomSheet.dismiss();
                            var intent = new Intent(activity, TransactionDetailsActivity.class);
                            intent.putExtra("id", id);
                            // The new screen is opened with the id from the response, not the
                            // transactionId this dialog was built with.
                            activity.startActivity(intent);
                        } else if (!redirectUrl.isEmpty()) {
                            loadingDialog.dismiss();
                            bottomSheet.dismiss();
                            settings.openUrl(redirectUrl);
                        } else {
                            // Retries continue with no count limit until a response carries one of
                            // the three outcomes or dismissLoading is called.
                            if (messageParts == null) {
                                // No result yet: submit again after five seconds, unless
                                // dismissLoading() was called meanwhile
                                new Handler(Looper.getMainLooper()).postDelayed(() -> activity.runOnUiThread(() -> resubmit(url, choice)), 5000);
                            } else {
                                loadingDialog.dismiss();
                                bottomSheet.dismiss();
                                // The message array holds the text at index 0 and the toast type
                                // at index 1, which is passed straight to ToastHelper.
                                message = messageParts.getString(0);
                                int type = messageParts.getInt(1);
                                ToastHelper.make(activity, message, Toast.LENGTH_SHORT, type).show();
                            }
                        }
                    } else {
                        if (loadingDialog == null) return;
                        loadingDialog.dismiss();
                        // A failure body without a message key throws here, and the catch block
                        // shows the exception text instead.
                        ToastHelper.make(activity, json.getString("message"), Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
                    }
                } catch (JSONException e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        ToastHelper.make(activity, e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.TYPE_ERROR).show();
                    }
                }
            }

            private void resubmit(String url, ChoiceAdapter.Choice choice) {
                // Checked again because dismissLoading may have run during the five-second wait.
                if (loadingDialog == null) return;
                submitOrder(url, choice);
            }
        });
    }
    
    /**
     * Backs the choice list and keeps at most one Choice selected; selection is stored on the
     * Choice objects, not as a separate index.
     */
    static class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceViewHolder> {
        ArrayList<Choice> items;
        OnChoiceSelectedListener listener;
        
        public ChoiceAdapter() {
            items = new ArrayList<Choice>();
        }
        
        public void addItem(Choice c) {
            items.add(c);
            notifyItemInserted(items.size() - 1);
        }
        
        public void selectItem(int position) {
            // Integer.MAX_VALUE never equals a real position, so it marks "nothing was selected".
            int oldPosition = Integer.MAX_VALUE;
            // Clears every selected row; normally there is at most one.
            for (int x = 0; x < items.size(); x++) {
                var c = items.get(x);
                if (c.isSelected()) {
                    c.setSelected(false);
                    items.set(x, c);
                    notifyItemChanged(x);
                    oldPosition = x;
                }
            }
            // Tapping the row that was just cleared leaves it unselected, so a second tap toggles
            // it off. Example: row 2 selected, tap 2, and oldPosition becomes 2, so nothing is
            // selected; tap 3 instead, and 2 is cleared and 3 is selected.
            if (oldPosition != position) {
                var c = items.get(position);
                c.setSelected(true);
                items.set(position, c);
                notifyItemChanged(position);
            }
        }
        
        /**
         * Returns the first selected Choice, or null when none is selected or the list is empty.
         */
        public Choice getSelectedItem() {
            for (int x = 0; x < items.size(); x++) {
                var c = items.get(x);
                if (c.isSelected()) {
                    return c;
                }
            }
            return null;
        }

        @Override
        public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            var view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_choices_list_item, parent, false);
            return new ChoiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChoiceViewHolder holder, int position) {
            var c = items.get(position);
            holder.nameView.setText(c.getName());
            holder.priceView.setText(c.getPrice());
            
            MaterialCardView layout = (MaterialCardView) holder.itemView;
            
            int color;
            if (c.isSelected()) {
                color = holder.itemView.getContext().getResources().getColor(R.color.colorPrimary);
                layout.setStrokeColor(color);
                // A selected row opens its body only when it has a non-empty description;
                // otherwise the body stays hidden.
                if (c.getDescription() != null && !c.getDescription().isEmpty()) {
                    holder.descriptionView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(c.getDescription(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(c.getDescription()));
                    holder.bodyLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.descriptionView.setText("");
                    holder.bodyLayout.setVisibility(View.GONE);
                }
            } else {
                color = holder.itemView.getContext().getResources().getColor(R.color.gray);
                layout.setStrokeColor(color);
                holder.descriptionView.setText("");
                holder.bodyLayout.setVisibility(View.GONE);
            }
            // The stroke color is reused for the icon tint and the divider, so all three switch
            // between colorPrimary and gray together.
            holder.iconView.setImageTintList(ColorStateList.valueOf(color));
            holder.dividerView.setBackgroundColor(color);
            
            // The click listener is attached only when one was set before binding; show sets it
            // before adding items.
            if (listener != null) {
                // The position is captured at bind time; the list is only appended to and rows are
                // rebound on each change, so it matches the row.
                holder.itemView.setOnClickListener(view -> onItemClicked(position, view));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
        
        public void setOnItemSelectedListener(OnChoiceSelectedListener listener) {
            this.listener = listener;
        }
        
        private void onItemClicked(int position, View view) {
            // Called only from listeners attached while listener was non-null.
            listener.onItemSelected(position);
        }
        
        interface OnChoiceSelectedListener {
            void onItemSelected(int pos);
        }
        
        /**
         * Holds one row's values as strings from the config; selected is the only field the
         * adapter changes after the Choice is added.
         */
        static class Choice {
            private String id;
            private String name;
            private String description;
            private String price;
            private boolean selected;
            
            public String getDescription() {
                return description;
            }
            
            public String getId() {
                return id;
            }
            
            public String getName() {
                return name;
            }
            
            public String getPrice() {
                return price;
            }
            
            public boolean isSelected() {
                return selected;
            }
            
            public void setDescription(String description) {
                this.description = description;
            }
            
            public void setId(String id) {
                this.id = id;
            }
            
            public void setName(String name) {
                this.name = name;
            }
            
            public void setPrice(String price) {
                this.price = price;
            }
            
            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
        
        /**
         * Looks up the row's child views once, so binding does not repeat findViewById for each
         * row.
         */
        static class ChoiceViewHolder extends RecyclerView.ViewHolder {
            private final TextView nameView;
            private final TextView priceView;
            private final ImageView iconView;
            private final LinearLayout bodyLayout;
            private final View dividerView;
            private final TextView descriptionView;
            
            ChoiceViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                priceView = itemView.findViewById(R.id.price);
                iconView = itemView.findViewById(R.id.icon);
                bodyLayout = itemView.findViewById(R.id.body);
                dividerView = itemView.findViewById(R.id.divider);
                descriptionView = itemView.findViewById(R.id.description);
            }
        }
    }
}
