/*
 * Every dialog built here gets the app's alert dialog theme from the constructor, and each method
 * forwards to the matching MaterialAlertDialogBuilder call. Methods with a Res, Text, Flag or
 * Callback suffix are new names that take resource ids, text, a flag or a listener, while the
 * overrides keep the parent signatures. Callers in this package chain them and finish with
 * create() or show().
 */
package app.order.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.magnetreload.apk.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Wraps MaterialAlertDialogBuilder so that every setter returns this type, keeping chained calls on
 * AppAlertDialogBuilder.
 */
public class AppAlertDialogBuilder extends MaterialAlertDialogBuilder {

    /**
     * Fixes the theme to R.style.AlertDialogTheme; no constructor here takes another style.
     */
    public AppAlertDialogBuilder(final Context context) {
        super(context, R.style.AlertDialogTheme);
    }

    /**
     * Named wrappers forward to the builder's super methods. The overrides only narrow the
     * return type so calls can chain.
     */
    public AppAlertDialogBuilder setNegativeButtonRes(
            int res,
            DialogInterface.OnClickListener listener) {

        super.setNegativeButton(res, listener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    /**
     * Takes a drawable resource id, unlike setIcon(Drawable) further down.
     */
    public AppAlertDialogBuilder setIconRes(int iconId) {
        super.setIcon(iconId);
        return this;
    }

    public AppAlertDialogBuilder setNeutralButtonRes(
            int res,
            DialogInterface.OnClickListener listener) {

        super.setNeutralButton(res, listener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    /**
     * Takes a string resource id; setMessage takes the text itself.
     */
    public AppAlertDialogBuilder setMessageRes(int msgResId) {
        super.setMessage(msgResId);
        return this;
    }

    @Override
    public AppAlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    public AppAlertDialogBuilder setNeutralButtonText(
            CharSequence text,
            DialogInterface.OnClickListener listener) {

        super.setNeutralButton(text, listener);
        return this;
    }

    /**
     * Returns the parent's dialog unchanged; the inherited show() also builds through this method.
     */
    @Override
    public AlertDialog create() {
        return super.create();
    }

    @Override
    public AppAlertDialogBuilder setView(View view) {
        super.setView(view);
        return this;
    }

    /**
     * The listener receives key events while the dialog has focus, and returning true from it
     * consumes them.
     */
    @Override
    public AppAlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        super.setOnKeyListener(onKeyListener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder setIcon(Drawable drawable) {
        super.setIcon(drawable);
        return this;
    }

    /**
     * A checkedItem of -1 leaves no row selected.
     */
    @Override
    public AppAlertDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        super.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        super.setAdapter(adapter, listener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        super.setMultiChoiceItems(items, checkedItems, listener);
        return this;
    }

    /**
     * With false, as AccountErrorDialog passes, the back key and a touch outside do not close the
     * dialog, so only its buttons do.
     */
    public AppAlertDialogBuilder setCancelableFlag(boolean cancel) {
        super.setCancelable(cancel);
        return this;
    }

    /**
     * Takes a string resource id for the label; setPositiveButton takes the label text.
     */
    public AppAlertDialogBuilder setPositiveButtonRes(int res, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(res, listener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        super.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    /**
     * The listener runs on every dismissal, whether by a button, by cancelling or by dismiss().
     */
    public AppAlertDialogBuilder setDismissCallback(DialogInterface.OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
        return this;
    }

    /**
     * Replaces the standard title area with the given view.
     */
    @Override
    public AppAlertDialogBuilder setCustomTitle(View mCustomTitleView) {
        super.setCustomTitle(mCustomTitleView);
        return this;
    }
}
