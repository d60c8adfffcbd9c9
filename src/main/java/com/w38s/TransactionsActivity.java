/*
 * Shows the signed-in user's transactions in five swipeable tabs, one per status code ("all",
 * "ok", "ip", "wp", "cl"). Each tab is a TransactionListFragment given the same TransactionFilter,
 * which is rebuilt from the launching intent's extras. A bottom-sheet search dialog edits that
 * filter in place through text watchers, a product dropdown and date pickers. Applying or
 * resetting the search relaunches this activity with the filter values as extras and finishes the
 * current instance, so onCreate rebuilds everything from the new extras. The first tab's server
 * response also carries the bottom menu layout, which is cached in app preferences and rendered.
 */
package com.w38s;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.order.dialog.AppAlertDialogBuilder;
import app.settings.TransactionListFragment;
import app.storage.Product;
import app.storage.TransactionFilter;
import adapters.TabPagerAdapter;
import util.BottomMenuHelper;
import util.MenuHelper;
import util.ToastHelper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.magnetreload.apk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionsActivity extends BottomMenuActivity {

    /**
     * Product catalogue from the store, used only to build the search dropdown; dropdown indexes
     * are one higher than indexes here because dropdown entry 0 means all products.
     */
    ArrayList<Product> products;
    /**
     * The one filter instance handed to all five fragments; the search dialog's watchers and
     * product selection change it in place before anything is applied.
     */
    TransactionFilter filter;

    /**
     * Intent extra keys that carry the filter across each relaunch. Four of them also tell a
     * FilterTextWatcher which filter field to update, and being compile-time constants lets them
     * serve as switch case labels.
     */
    final String keyParam = "s_key";
    final String nameParam = "s_name";
    final String sidParam = "s_sid";
    final String fromDateParam = "s_from_date";
    final String toDateParam = "s_to_date";

    /**
     * Parses the "dd-MM-yyyy" text that DatePickerClickListener writes into epoch milliseconds,
     * using the configuration locale. Unparsable input, such as an empty filter date, returns 0,
     * and callers read 0 as no date.
     */
    private long parseDateToMillis(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", getResources().getConfiguration().locale);
        try {
            Date convertedDate = formatter.parse(date);
            Objects.requireNonNull(convertedDate);
            return convertedDate.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both animations makes leaving instant, matching the unanimated entry in
        // onCreate.
        overridePendingTransition(0, 0);
    }

    private void onNavigationBack(View view) {
        onBackPressed();
    }

    /**
     * Handles the first tab's server response. When the response and its "bottom_menu" part both
     * report success, the "results" object is cached under "custom_bottom_menu" and rendered into
     * the bar. When only the outer part succeeds, the cache is removed. An outer failure leaves
     * the cache as it was, and malformed JSON is only logged.
     */
    private void onBottomMenuResponse(final BottomNavigationView bottomNav, String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.getBoolean("success")) {
                if (json.has("bottom_menu") && json.getJSONObject("bottom_menu").getBoolean("success")) {
                    JSONObject bottomMenu = json.getJSONObject("bottom_menu").getJSONObject("results");
                    store.getAppPreferences().edit().putString("custom_bottom_menu", bottomMenu.toString()).apply();
                    BottomMenuHelper.build(context, bottomNav, bottomMenu);
                } else {
                    store.getAppPreferences().edit().remove("custom_bottom_menu").apply();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Titles come from the adapter, in the order the fragments were added in onCreate.
     */
    private static void bindTabTitle(TabPagerAdapter adapter, TabLayout.Tab tab, int position) {
        tab.setText(adapter.getTitle(position));
    }

    private void onSearchClick(View view) {
        showSearchDialog();
    }

    /**
     * Turns product images off, confirms with a toast, then relaunches this activity with its own
     * intent and finishes, so every list is rebuilt with the new setting. The extras it was
     * launched with, the applied filter among them, carry over. Returns true to mark the item
     * handled.
     */
    private boolean onHideImagesClick(MenuItem item) {
        store.setProductImageShown(false);
        ToastHelper.make(
                context,
                getString(R.string.image_hidden),
                Toast.LENGTH_SHORT,
                ToastHelper.DEFAULT_STYLE
        ).show();
        Intent activity = getIntent();
        activity.putExtra("animation", "");
        startActivity(activity);
        finish();
        return true;
    }

    /**
     * Mirrors onHideImagesClick with the setting turned on.
     */
    private boolean onShowImagesClick(MenuItem item) {
        store.setProductImageShown(true);
        ToastHelper.make(
                context,
                getString(R.string.image_showing),
                Toast.LENGTH_SHORT,
                ToastHelper.DEFAULT_STYLE
        ).show();
        Intent activity = getIntent();
        activity.putExtra("animation", "");
        startActivity(activity);
        finish();
        return true;
    }

    /**
     * Runs from the dialog's show listener, once the sheet content has been laid out and has a
     * real height.
     */
    private void setupSearchDialog(View view, DialogInterface dlg) {
        BottomSheetDialog dialog = (BottomSheetDialog) dlg;
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // A peek height equal to the content's measured height opens the sheet fully instead
            // of half collapsed; before layout the height would be 0.
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(view.getHeight());
        }

        AutoCompleteTextView tvProdukText = view.findViewById(R.id.sProduk);
        TextInputEditText tvNomorText = view.findViewById(R.id.sNomor);
        TextInputEditText tvDate1Text = view.findViewById(R.id.sDate1);
        TextInputEditText tvDate2Text = view.findViewById(R.id.sDate2);

        // The TextInputLayout is two parents above the edit text. Its end icon clears the number
        // and reloads the built lists without closing the dialog.
        TextInputLayout tvNomorLabel = (TextInputLayout) tvNomorText.getParent().getParent();
        tvNomorLabel.setEndIconOnClickListener(view1 -> onClearEndIconClick(tvNomorText, view1));

        // Prefilling happens before the watchers are attached at the end of this method, so these
        // setText calls do not write back into the filter.
        tvProdukText.setText(filter.getName());
        tvNomorText.setText(filter.getSid());
        tvDate1Text.setText(filter.getFromDate());
        tvDate2Text.setText(filter.getToDate());

        // With no stored products, the product field's container, three parents up, is hidden, and
        // the product key stays as it came from the intent.
        if (products.size() != 0) {
            // First entry stands for "all products"
            String[] productsOptionList = new String[products.size() + 1];
            productsOptionList[0] = getString(R.string.__all__);
            for (int i = 0; i < products.size(); i++) {
                productsOptionList[i + 1] = products.get(i).getName();
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    context,
                    android.R.layout.simple_spinner_dropdown_item,
                    productsOptionList
            );
            tvProdukText.setAdapter(adapter);

            // The position is in the typed-filtered list; the option list's own index is passed on.
            tvProdukText.setOnItemClickListener((parent, view1, position, id) -> onProductSelected(parent, view1, Arrays.asList(productsOptionList).indexOf(parent.getItemAtPosition(position)), id));
        } else {
            ((LinearLayout) tvProdukText.getParent().getParent().getParent()).setVisibility(View.GONE);
        }

        // One listener class serves both fields; the title string passed here decides whether it
        // acts as the from-date or the to-date picker.
        tvDate1Text.setOnClickListener(new DatePickerClickListener(tvDate1Text, getResources().getString(R.string.from_date)));
        tvDate2Text.setOnClickListener(new DatePickerClickListener(tvDate2Text, getResources().getString(R.string.to_date)));

        // Button 1 applies and button 2 resets; both dismiss the sheet and relaunch the activity.
        view.findViewById(R.id.sButton1).setOnClickListener(view1 -> onSearchApply(dialog, view1));
        view.findViewById(R.id.sButton2).setOnClickListener(view1 -> onSearchReset(dialog, view1));

        // From here on, every keystroke, dropdown pick or picked date updates the filter at once,
        // before apply is pressed.
        tvProdukText.addTextChangedListener(new FilterTextWatcher(nameParam));
        tvNomorText.addTextChangedListener(new FilterTextWatcher(sidParam));
        tvDate1Text.addTextChangedListener(new FilterTextWatcher(fromDateParam));
        tvDate2Text.addTextChangedListener(new FilterTextWatcher(toDateParam));
    }

    /**
     * After the number field is cleared, refreshList reloads the already-built lists with whatever
     * the filter now holds.
     */
    private void onClearEndIconClick(TextInputEditText tvNomorText, View view) {
        clearField(tvNomorText);
        refreshList();
    }

    /**
     * Reloads every list already built with the current filter; lists built later read it
     * themselves.
     */
    private void refreshList() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TransactionListFragment) ((TransactionListFragment) fragment).refresh();
        }
    }

    /**
     * The position is an index into the option list, so 0 (all products) clears the key, and any
     * other index is shifted down by one. For example, option 2 sets the key to the id of
     * products.get(1). The product name reaches the filter separately, through the field's
     * watcher.
     */
    private void onProductSelected(AdapterView parent, View view, int position, long id) {
        filter.setKey(position == 0 ? "" : products.get(position - 1).getId());
    }

    /**
     * Copies the five filter values into this activity's own intent, and onCreate reads them back.
     * Finishing drops the old instance, so each search does not add to the back stack.
     */
    private void onSearchApply(DialogInterface dialog, View view) {
        dialog.dismiss();
        Intent activity = getIntent();
        activity.putExtra("animation", "");
        activity.putExtra(keyParam, filter.getKey());
        activity.putExtra(nameParam, filter.getName());
        activity.putExtra(sidParam, filter.getSid());
        activity.putExtra(fromDateParam, filter.getFromDate());
        activity.putExtra(toDateParam, filter.getToDate());
        startActivity(activity);
        finish();
    }

    /**
     * Same relaunch as onSearchApply, but with every filter extra empty, so onCreate starts from a
     * blank filter.
     */
    private void onSearchReset(DialogInterface dialog, View view) {
        dialog.dismiss();
        Intent activity = getIntent();
        activity.putExtra("animation", "");
        activity.putExtra(keyParam, "");
        activity.putExtra(nameParam, "");
        activity.putExtra(sidParam, "");
        activity.putExtra(fromDateParam, "");
        activity.putExtra(toDateParam, "");
        startActivity(activity);
        finish();
    }

    /**
     * The layout is inflated without a parent, and all wiring waits for the show listener so the
     * sheet has a measured height.
     */
    private void showSearchDialog() {
        View sheetView = View.inflate(context, R.layout.transactions_search_dialog, null);
        ((TextView) sheetView.findViewById(R.id.title)).setText(R.string.search);
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(sheetView);
        dialog.setOnShowListener(dialog1 -> setupSearchDialog(sheetView, dialog1));
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactions_activity);

        // Without a stored username and token, this screen closes and login opens; the return
        // skips setup that needs a session.
        if (store.getUsername().isEmpty() || store.getToken().isEmpty()) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        // No entry animation, so relaunches from search or the image toggle look like an in-place
        // refresh.
        overridePendingTransition(0, 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The filter is rebuilt from extras on every launch; this is how apply, reset and the
        // image toggle pass it on.
        products = store.getProducts();
        filter = new TransactionFilter();
        filter.setKey(getIntent().getStringExtra(keyParam));
        filter.setName(getIntent().getStringExtra(nameParam));
        filter.setSid(getIntent().getStringExtra(sidParam));
        filter.setFromDate(getIntent().getStringExtra(fromDateParam));
        filter.setToDate(getIntent().getStringExtra(toDateParam));

        BottomNavigationView bottomNav = findViewById(R.id.navigation_bottom);

        // When the config hides the bottom menu, the toolbar gets an up arrow that goes back, the
        // container padding is zeroed and the bar is hidden.
        if (!(Boolean) store.getConfig("hide_bottom_menu", false)) {
            setupBottomMenu(bottomNav, R.id.navb_transaksi);
        } else {
            toolbar.setNavigationOnClickListener(this::onNavigationBack);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            findViewById(R.id.constraint).setPadding(0, 0, 0,0);
            bottomNav.setVisibility(View.GONE);
        }

        ViewPager2 viewPager = findViewById(R.id.pager);
        TabLayout tabLayout = findViewById(R.id.tabs);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), getLifecycle());
        // Only the "all" tab gets the response listener, so the bottom menu is updated from that
        // tab's loads alone.
        TransactionListFragment f1 = new TransactionListFragment("all", filter);
        f1.setResponseListener(response -> onBottomMenuResponse(bottomNav, response));
        adapter.addFragment(f1, getString(R.string.all));
        // Each remaining tab filters by its own status code with the same filter instance.
        adapter.addFragment(new TransactionListFragment("ok", filter), getString(R.string.status_ok));
        adapter.addFragment(new TransactionListFragment("ip", filter), getString(R.string.status_ip));
        adapter.addFragment(new TransactionListFragment("wp", filter), getString(R.string.status_wp));
        adapter.addFragment(new TransactionListFragment("cl", filter), getString(R.string.status_cl));
        viewPager.setAdapter(adapter);

        new TabLayoutMediator(tabLayout, viewPager, (tab, position) ->
                bindTabTitle(adapter, tab, position)
        ).attach();

        // Make the tab titles bold with the app typeface
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        // This runs after attach() because the mediator creates the tab views; each tab's children
        // are scanned for the TextView holding its label.
        for (int i = 0, count = tabs.getChildCount(); i < count; i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); j++) {
                View v = tab.getChildAt(j);
                if (v instanceof TextView) {
                    ((TextView) v).setTypeface(getAppTypeface(), Typeface.BOLD);
                }
            }
        }
    }

    /**
     * The search item always sits in the bar with a custom view. Its badge stays visible when the
     * name, sid or either date is non-empty. The key is not checked, but picking a product also
     * sets the name through the field's watcher.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(R.string.search);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        View actionView = View.inflate(context, R.layout.search_menu_item, null);

        if (
            filter.getName().isEmpty() &&
            filter.getSid().isEmpty() &&
            filter.getFromDate().isEmpty() &&
            filter.getToDate().isEmpty()
        ) {
            actionView.findViewById(R.id.badge).setVisibility(View.GONE);
        }

        item.setActionView(actionView);
        // The click goes on the action view itself, because a custom action view takes its own
        // clicks instead of the menu item's.
        actionView.setOnClickListener(this::onSearchClick);

        // The image toggle appears only when the store allows it, and offers the opposite of the
        // current state in the overflow menu.
        if (store.isProductImageButtonShown()) {
            if (store.isProductImageShown()) {
                MenuItem item2 = menu.add(getString(R.string.hide_images));
                item2.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
                item2.setOnMenuItemClickListener(this::onHideImagesClick);
            } else {
                MenuItem item2 = menu.add(getString(R.string.show_images));
                item2.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
                item2.setOnMenuItemClickListener(this::onShowImagesClick);
            }
        }

        return true;
    }

    public void menuClickListener(MenuItem item) {
        MenuHelper.handleMenuItem(context, item);
    }

    /**
     * Writes one field's text into the filter after each edit; the key chooses the field, and a
     * key matching no case changes nothing.
     */
    class FilterTextWatcher implements TextWatcher {

        String key;

        FilterTextWatcher(String key) {
            this.key = key;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (key) {
                case nameParam:
                    // Picking the first dropdown entry puts its label into the field; mapping that
                    // label to an empty name keeps it out of the filter.
                    if (s.toString().equals(getResources().getString(R.string.__all__))) {
                        filter.setName("");
                    } else {
                        filter.setName(s.toString());
                    }
                    break;
                case sidParam:
                    filter.setSid(s.toString());
                    break;
                case fromDateParam:
                    filter.setFromDate(s.toString());
                    break;
                case toDateParam:
                    filter.setToDate(s.toString());
                    break;
            }
        }
    }

    /**
     * Opens a calendar dialog for one date field and writes the chosen day back in the
     * "dd-MM-yyyy" form that parseDateToMillis reads.
     */
    class DatePickerClickListener implements View.OnClickListener {

        TextInputEditText target;
        String dialogTitle;

        DatePickerClickListener(TextInputEditText target, String dialogTitle) {
            this.target = target;
            this.dialogTitle = dialogTitle;
        }

        /**
         * CalendarView months start at 0, so 1 is added, and the day and month are padded to two
         * digits. For example, d=5 and m=0 give "05-01-" followed by the year. Setting the text
         * fires the field's watcher, which stores the date in the filter, and the dialog closes on
         * the first tap.
         */
        private void setDateText(DialogInterface dialogInterface, CalendarView calendarView, int y, int m, int d) {
            String date = String.valueOf(d);
            String month = String.valueOf(m + 1);
            String year = String.valueOf(y);
            if (date.length() == 1) date = "0" + date;
            if (month.length() == 1) month = "0" + month;
            target.setText(date + "-" + month + "-" + year);
            dialogInterface.dismiss();
        }

        /**
         * Hands the shown dialog to the change listener so that picking a day can dismiss it.
         */
        private void bindDateListener(CalendarView calendar, DialogInterface dialog) {
            calendar.setOnDateChangeListener((calendarView, y, m, d) ->
                    setDateText(dialog, calendarView, y, m, d)
            );
        }

        @Override
        public void onClick(View view) {
            // A new calendar is built on each click, capped at the current time so future days
            // cannot be chosen.
            CalendarView calendar = new CalendarView(context);
            calendar.setMaxDate(Calendar.getInstance().getTimeInMillis());

            long selectedTime;

            // The from-date picker only preselects the current from-date. The to-date picker also
            // sets its minimum to the from-date, so the range cannot be reversed. A date that
            // parses to 0 gives no bound and no preselection.
            if (dialogTitle.equals(getResources().getString(R.string.from_date))) {
                if (!filter.getFromDate().isEmpty()) {
                    selectedTime = parseDateToMillis(filter.getFromDate());
                    if (selectedTime != 0) calendar.setDate(selectedTime);
                }
            } else {
                long minDate = parseDateToMillis(filter.getFromDate());
                if (minDate != 0) calendar.setMinDate(minDate);
                if (!filter.getToDate().isEmpty()) {
                    selectedTime = parseDateToMillis(filter.getToDate());
                    if (selectedTime != 0) calendar.setDate(selectedTime);
                }
            }
            // Once the calendar holds the date, the field is emptied, and its watcher clears the
            // matching filter value. If the dialog is cancelled, that value stays empty.
            target.setText("");

            AppAlertDialogBuilder builder = new AppAlertDialogBuilder(context)
                    .setTitle(dialogTitle)
                    .setView(calendar);

            Dialog dialog = builder.create();
            dialog.setOnShowListener(dialog1 -> bindDateListener(calendar, dialog1));
            dialog.show();
        }
    }
}
