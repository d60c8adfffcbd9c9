/*
 * Shows Coupon objects in a RecyclerView, added one at a time, with each add notifying a single
 * inserted row. Binding fills name, code and description and hides an empty description. For a
 * disabled coupon it drops the click handler and halves the alpha. Enabled rows report taps to the
 * listener as the row's current adapter position, which getItem turns back into the Coupon.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.magnetreload.apk.R;

import java.util.ArrayList;

/**
 * Coupon rows (name, code, description). A disabled coupon is dimmed and can't be picked.
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    private final ArrayList<Coupon> coupons = new ArrayList<>();
    private OnItemClickListener listener;

    public void addCoupon(Coupon coupon) {
        coupons.add(coupon);
        // The new coupon sits at the last index, size minus one, so only that row is inserted and
        // bound.
        notifyItemInserted(coupons.size() - 1);
    }

    public Coupon getItem(int position) {
        return coupons.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Coupon coupon = coupons.get(position);
        holder.name.setText(coupon.getName());
        holder.code.setText(coupon.getCode());
        holder.description.setText(coupon.getDescription());
        // A description must be set, since isEmpty is called on it; an empty one hides the view.
        holder.description.setVisibility(coupon.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        holder.itemView.setEnabled(coupon.isEnabled());
        holder.itemView.setAlpha(coupon.isEnabled() ? 1f : 0.5f);
        // Holders are recycled, so the disabled branch clears any handler left by an enabled
        // coupon bound earlier. Without it, a dimmed row could still be tapped.
        if (coupon.isEnabled()) {
            holder.itemView.setOnClickListener(v -> onClick(holder));
        } else {
            holder.itemView.setOnClickListener(null);
            // setOnClickListener makes a view clickable even when given null, so clickable is
            // turned off afterwards.
            holder.itemView.setClickable(false);
        }
    }

    private void onClick(ViewHolder holder) {
        // The position is read at tap time, so it follows rows inserted since binding. It is
        // NO_POSITION (-1) while the row is being removed.
        if (listener != null) listener.onItemClick(holder.getBindingAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Setters return this so a coupon can be built in one chained expression. A new coupon is
     * disabled until setEnabled(true).
     */
    public static class Coupon {
        private String code;
        private String refId;
        private String name;
        private String description;
        private boolean enabled;

        public String getCode() {
            return code;
        }

        public Coupon setCode(String code) {
            this.code = code;
            return this;
        }

        public String getRefId() {
            return refId;
        }

        public Coupon setRefId(String refId) {
            this.refId = refId;
            return this;
        }

        public String getName() {
            return name;
        }

        public Coupon setName(String name) {
            this.name = name;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public Coupon setDescription(String description) {
            this.description = description;
            return this;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Coupon setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            code = itemView.findViewById(R.id.code);
            description = itemView.findViewById(R.id.description);
        }
    }
}
