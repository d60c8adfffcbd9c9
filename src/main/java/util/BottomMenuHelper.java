/*
 * Rebuilds the server-driven part of a bottom navigation: old custom items are dropped, then
 * entries from the JSON are appended with a generic icon and their url stored in an intent.
 * MenuHelper later reads that url back when an item is clicked.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.w38s.BottomMenuActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the server's custom items to a bottom navigation, after its default items.
 */
public class BottomMenuHelper {

    /**
     * Group of the custom items, so a new build replaces the previous one.
     */
    private static final int CUSTOM_GROUP = 1;

    /**
     * menu is the bottom_menu result: {"items":[{"title","url"}]}. Items are added only while the
     * navigation has room. Each keeps its url in its intent for MenuHelper.handleMenuItem; on a
     * BottomMenuActivity its clicks go to the activity's menuClickListener.
     */
    public static void build(Context context, BottomNavigationView navigation, JSONObject menu) throws JSONException {
        Menu navMenu = navigation.getMenu();
        // Removing the group first lets build run again after a new menu arrives without piling up
        // duplicates; default items sit outside the group and stay.
        navMenu.removeGroup(CUSTOM_GROUP);
        JSONArray items = menu.getJSONArray("items");
        // Both counts are checked on every pass, so with three default items and a maximum of
        // five, only the first two entries are added and the rest are ignored.
        for (int i = 0; i < items.length() && navMenu.size() < navigation.getMaxItemCount(); i++) {
            // A missing title or url throws JSONException part-way, and items added before it stay
            // in the menu.
            JSONObject entry = items.getJSONObject(i);
            MenuItem item = navMenu.add(CUSTOM_GROUP, Menu.NONE, Menu.NONE, entry.getString("title"));
            item.setIcon(android.R.drawable.ic_menu_view);
            item.setIntent(new Intent().putExtra("url", entry.getString("url")));
            if (context instanceof BottomMenuActivity) {
                ((BottomMenuActivity) context).setupBottomNavItem(item);
            }
        }
    }
}
