/*
 * Reports soft keyboard changes by hooking a global layout listener on the decor view. After each
 * layout it compares the view's height with the visible display frame.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard appears or goes away over an activity, judged from its root view's
 * layouts.
 */
public final class KeyboardObserver {
    private KeyboardObserver() {
    }

    /**
     * Starts observing; the listener hears only changes, so nothing is reported while the
     * keyboard stays hidden. The keyboard counts as visible when the visible display frame is
     * more than a quarter of the root's height shorter than the root.
     */
    public static void observe(Activity activity, Listener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // One Rect is reused across layouts, since getWindowVisibleDisplayFrame fills it in
            // place.
            private final Rect frame = new Rect();
            // Starts false, so the first report comes only once the keyboard is seen showing.
            private boolean visible;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(frame);
                int rootHeight = root.getHeight();
                // Example: with a 2000 px root and a 1200 px frame, 800 > 500 holds and the
                // keyboard counts as visible. With a 1900 px frame, 100 > 500 fails and it counts
                // as hidden.
                boolean nowVisible = rootHeight - frame.height() > rootHeight / 4;
                if (nowVisible != visible) {
                    visible = nowVisible;
                    listener.onVisibilityChanged(nowVisible);
                }
            }
        });
    }

    public interface Listener {
        void onVisibilityChanged(boolean visible);
    }
}
