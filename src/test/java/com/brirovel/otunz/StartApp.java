package com.brirovel.otunz;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way a user does: the manifest's launcher activity with OtunzApplication,
 * against the stand-in API server (or the one that -Dotunz.api.base names), then prints what
 * the screen shows; taps the FAB and prints the first step of the picture flow. Where the
 * machine renders natively (-Drobolectric.graphicsMode=NATIVE), each screen is also written
 * as a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity feed = OtunzHarness.launch();
        OtunzHarness.idle(2000);
        show(feed, "feed");
        NavigationView drawer = feed.findViewById(R.id.navigation);
        Menu items = drawer.getMenu();
        StringBuilder line = new StringBuilder("drawer:");
        for (int i = 0; i < items.size(); i++) {
            line.append(" [").append(items.getItem(i).getTitle()).append(']');
        }
        System.out.println(line);

        feed.findViewById(R.id.activity_feed_fab).performClick();
        Activity main = OtunzHarness.startNext(feed);
        OtunzHarness.idle(500);
        show(main, "main");
    }

    static void show(Activity activity, String name) throws Exception {
        System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
        dump(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("---- dialog ----");
            dump(dialog.getWindow().getDecorView(), "");
        }
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target", "screen-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to " + png.getAbsolutePath());
        }
    }

    /** Prints the visible views with their text, one a line, indented by depth. */
    static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = "";
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            text = " title=\"" + ((Toolbar) view).getTitle() + "\"";
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text = " \"" + ((TextView) view).getText() + "\"";
        }
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
