package app.order.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.magnetreload.apk.R;

import o3.b_2;

/**
 * Wraps b_2 so that every setter returns this type, keeping chained calls on
 * AppAlertDialogBuilder.
 */
public class AppAlertDialogBuilder extends b_2 {

    public AppAlertDialogBuilder(final Context context) {
        // Every dialog built here uses R.style.AlertDialogTheme, and callers cannot choose another
        // theme.
        super(context, R.style.AlertDialogTheme);
    }

    /**
     * Named wrappers forward to the single-letter super methods. The overrides only narrow the
     * return type so calls can chain.
     */
    public AppAlertDialogBuilder setNegativeButtonRes(
            int res,
            DialogInterface.OnClickListener listener) {

        super.H(res, listener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder h(CharSequence message) {
        super.h(message);
        return this;
    }

    public AppAlertDialogBuilder setIconRes(int iconId) {
        super.E(iconId);
        return this;
    }

    public AppAlertDialogBuilder setNeutralButtonRes(
            int res,
            DialogInterface.OnClickListener listener) {

        super.N(res, listener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder q(CharSequence text, DialogInterface.OnClickListener listener) {
        super.q(text, listener);
        return this;
    }

    public AppAlertDialogBuilder setMessageRes(int msgResId) {
        super.R(msgResId);
        return this;
    }

    @Override
    public AppAlertDialogBuilder k(CharSequence text, DialogInterface.OnClickListener listener) {
        super.k(text, listener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder u(CharSequence title) {
        super.u(title);
        return this;
    }

    public AppAlertDialogBuilder setNeutralButtonText(
            CharSequence text,
            DialogInterface.OnClickListener listener) {

        super.K(text, listener);
        return this;
    }

    /**
     * Builds the AlertDialog without showing it, so callers call show() on the result.
     */
    @Override
    public AlertDialog a() {
        return super.a();
    }

    @Override
    public AppAlertDialogBuilder e(View view) {
        super.e(view);
        return this;
    }

    @Override
    public AppAlertDialogBuilder o(DialogInterface.OnKeyListener onKeyListener) {
        super.o(onKeyListener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder f(Drawable drawable) {
        super.f(drawable);
        return this;
    }

    @Override
    public AppAlertDialogBuilder r(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        super.r(adapter, checkedItem, listener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder c(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        super.c(adapter, listener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder i(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        super.i(items, checkedItems, listener);
        return this;
    }

    public AppAlertDialogBuilder setCancelableFlag(boolean cancel) {
        super.B(cancel);
        return this;
    }

    public AppAlertDialogBuilder setPositiveButtonRes(int res, DialogInterface.OnClickListener listener) {
        super.J(res, listener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder s(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        super.s(items, checkedItem, listener);
        return this;
    }

    public AppAlertDialogBuilder setDismissCallback(DialogInterface.OnDismissListener onDismissListener) {
        super.L(onDismissListener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder v(View mCustomTitleView) {
        super.v(mCustomTitleView);
        return this;
    }
}
