/*
 * Runs the app once under Robolectric against the shop server that ShopServerRule starts,
 * optionally signing in and opening a path, then reports the screen it settles on. start drives
 * StartupActivity through follow, which pumps the main looper and chases each launched activity
 * until the visible texts stop changing. texts and collectTexts walk the view tree of that screen
 * and of any showing dialog. The final screen is drawn into a bitmap, with a dimmed and centred
 * dialog on top when shownDialog finds one, and written as a PNG.
 */
package com.w38s;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.storage.AppSettingsStore;

import com.google.android.material.textfield.TextInputLayout;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stub.ShopServerRule;

/**
 * The start command (README, "Start"): runs the app in its host, Robolectric, against the
 * stand-in shop server, prints the texts of the screen it reaches and saves it as
 * target/app-start.png. Signed out it shows the login screen; with -Dapp.url=/some/path it signs
 * in, syncs through StartupActivity and opens that path through AppSettingsStore.openUrl.
 * Its name is none of Surefire's test patterns, so only -Dtest=AppStart runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Rule
    public ShopServerRule shop = new ShopServerRule();

    @Test
    public void start() throws Exception {
        // An empty default means no path: the app runs signed out and stops wherever
        // StartupActivity leads.
        String url = System.getProperty("app.url", "");
        // Signing in has to come before StartupActivity is built, since setup() creates it and
        // starts its work at once.
        if (!url.isEmpty()) shop.signIn();
        Activity screen = follow(Robolectric.buildActivity(StartupActivity.class).setup().get());
        if (!url.isEmpty()) {
            // openUrl needs a Context, so the settled screen serves; the second follow then picks
            // up whatever activity the path starts.
            AppSettingsStore.getInstance(screen).openUrl(url);
            screen = follow(screen);
        }

        View decor = screen.getWindow().getDecorView();
        // The looper runs in follow have laid the decor view out, so its width and height size the
        // bitmap at the density and size set by the @Config qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // A dialog has its own window, so drawing the activity's decor leaves it out; it is
        // painted onto the same canvas separately.
        Dialog dialog = shownDialog();
        if (dialog != null) {
            View dialogDecor = dialog.getWindow().getDecorView();
            // The alpha byte 0x99 (153 of 255, about 60%) over black dims the screen beneath the
            // dialog.
            canvas.drawColor(0x99000000);
            // Shifting by half the size difference centres the dialog; for example, a
            // 600-pixel-wide dialog on a 720-pixel bitmap starts 60 pixels in.
            canvas.translate((bitmap.getWidth() - dialogDecor.getWidth()) / 2f, (bitmap.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
        }
        // The path is relative to the working directory, so a target folder must exist there;
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " (shop stand-in at " + shop.server.baseUrl() + ")\n" + texts(screen)
                + "== saved target/app-start.png");
    }

    /**
     * Runs the main looper until the screen has not changed for two seconds (replies arrived),
     * launching each activity that the current one starts; returns the last one.
     */
    private static Activity follow(Activity activity) throws Exception {
        // The 30-second cap ends the loop even when the texts never stop changing.
        long end = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        String seen = "";
        while (System.currentTimeMillis() - quietSince < 2000 && System.currentTimeMillis() < end) {
            // idleFor advances the main looper's clock by 100 ms and runs the tasks that fall due,
            // including delayed posts; the real sleep gives network threads time to post their
            // replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent without a component is implicit, meant for another app, so it is only
            // logged and the current activity is kept.
            if (next != null && next.getComponent() == null) {
                System.out.println("== opens outside the app: " + next);
            } else if (next != null) {
                // Resetting quietSince gives the newly opened screen its own two quiet seconds.
                activity = StartupActivityTest.open(next);
                quietSince = System.currentTimeMillis();
            }
            String texts = texts(activity);
            // Change is detected only through the text dump, so a layout change that alters no
            // text does not extend the wait.
            if (!texts.equals(seen)) {
                seen = texts;
                quietSince = System.currentTimeMillis();
            }
        }
        return activity;
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already have been dismissed; isShowing filters it out.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The screen's texts, then those of a dialog shown over it. */
    private static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), out);
        if (shownDialog() != null) {
            out.append("-- dialog --\n");
            collectTexts(shownDialog().getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    /** The texts of the shown TextViews (and the hints of text field layouts), one a line. */
    private static void collectTexts(View view, StringBuilder out) {
        // Returning on a hidden view skips its whole subtree, as GONE or INVISIBLE parents hide
        // their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // An EditText is a TextView, so typed input is included; a TextInputLayout is not a
        // TextView, so its hint is taken instead.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText()
                : view instanceof TextInputLayout ? ((TextInputLayout) view).getHint() : null;
        if (text != null && text.length() > 0) out.append(text).append('\n');
        // Recursing depth-first in child order lists the texts in layout-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
