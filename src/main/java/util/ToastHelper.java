/*
 * Builds a Toast with a custom TextView whose rounded background colour is picked from the message
 * type, sizing radius and padding from the screen density.
 */
package util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts whose background colour tells the kind of message.
 */
public final class ToastHelper {
    /**
     * DEFAULT_STYLE is not matched by the switch; it and every other unknown value land in the
     * default branch.
     */
    public static final int DEFAULT_STYLE = 0;
    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_ERROR = 2;

    private ToastHelper() {
    }

    /**
     * Returns the toast unshown. A type other than TYPE_SUCCESS or TYPE_ERROR (the server may send
     * any number) gets the default style.
     */
    public static Toast make(Context context, String text, int duration, int type) {
        Toast toast = Toast.makeText(context, text, duration);
        // Density converts dp to pixels, so at density 2.0 the corner radius is 48 px and the
        // padding 32 by 20 px.
        float density = context.getResources().getDisplayMetrics().density;

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(24 * density);
        switch (type) {
            case TYPE_SUCCESS:
                background.setColor(0xFF2E7D32);
                break;
            case TYPE_ERROR:
                background.setColor(0xFFC62828);
                break;
            default:
                background.setColor(0xFF323232);
                break;
        }

        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        // setTextSize with one argument takes scaled pixels, so the text follows the user's font
        // size setting.
        view.setTextSize(14);
        // The cast truncates, so at density 1.33 the horizontal padding becomes 21 px, not 21.28.
        int horizontal = (int) (16 * density);
        int vertical = (int) (10 * density);
        view.setPadding(horizontal, vertical, horizontal, vertical);
        view.setBackground(background);

        // The custom view replaces the standard toast layout; text is set on it directly because
        // the toast's own view is no longer shown.
        toast.setView(view);
        return toast;
    }
}
