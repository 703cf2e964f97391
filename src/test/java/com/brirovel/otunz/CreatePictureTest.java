/*
 * Robolectric tests of the picture editor that the feed's floating button opens. The private
 * helpers drive its pages in order: first colour, second colour, text, icon, name and preview.
 * next asserts that the pager moved exactly one page, and stays asserts that Next is disabled and
 * a tap leaves the page as it is. The tests also use the toolbar's save and share items, back
 * presses, activity recreation, and a signed-in user named through the otunz.facebook.user
 * property. They check the results through toasts, broadcasts, dialogs, the EXIF of saved files
 * and the harness's API.
 */
package com.brirovel.otunz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brirovel.otunz.ui.activity.MainActivity;
import com.brirovel.otunz.ui.fragment.dialogfragment.IconSelectorFragment;
import com.brirovel.otunz.ui.widget.OtunzRecyclerView;
import com.brirovel.otunz.util.FragmentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreatePictureTest {

    @Before
    public void setUp() {
        OtunzHarness.reset();
        // Clears the signed-in user property, so a test that sets it does not carry it into the
        // next test.
        System.clearProperty("otunz.facebook.user");
    }

    /** Both colours, a text, an icon and a name make a JPEG whose EXIF carries name and text. */
    @Test
    public void savesPictureWithExif() throws Exception {
        MainActivity main = toIconStep(openEditor(OtunzHarness.launch()).get(), "Hello world");
        pickIcon(main, 1);
        next(main);
        type(main, "Ann B");
        next(main);

        File file = menu(main, R.id.action_save);
        assertEquals(main.getString(R.string.android_label_save), ShadowToast.getTextOfLatestToast());
        // The expected name and text are the typed strings with their spaces written as '+'.
        assertExif(file, "Ann+B", "Hello+world");
        // The app never asks for WRITE_EXTERNAL_STORAGE at run time: on a phone the save writes
        // only while the target keeps that permission an install-time grant.
        assertTrue(main.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M);
        // The last broadcast sent must be the media scan for the file just saved.
        List<Intent> told = shadowOf(main.getApplication()).getBroadcastIntents();
        Intent scan = told.get(told.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + file.getAbsolutePath(), scan.getDataString());

        // the folder was cleared away before saving again: the save is told as failed
        File folder = new File(OtunzConfig.Storage.SAVE_PATH);
        for (File f : folder.listFiles()) {
            f.delete();
        }
        // File.delete removes only an empty folder, which is why the files are deleted first.
        folder.delete();
        Toolbar toolbar = main.findViewById(R.id.activity_feed_toolbar);
        // Taps save directly rather than through menu, because menu would list the folder that was
        // just removed.
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        assertEquals(main.getString(R.string.feed_save_image_failed), ShadowToast.getTextOfLatestToast());
    }

    /** Signed in at the icon step, "post to feed" uploads the picture; it shows in both feeds. */
    @Test
    public void postsPictureToFeeds() throws Exception {
        // The value is a user id and a display name separated by a colon; the token checked below
        // is built from the same pair.
        System.setProperty("otunz.facebook.user", "100007:Kim Lee");
        Activity feed = OtunzHarness.launch();
        MainActivity main = toIconStep(openEditor(feed).get(), "Hello feed");
        // Signs in at the icon step; the idle gives the login time to finish before the icon grid
        // is opened.
        page(main).findViewById(R.id.authButton).performClick();
        OtunzHarness.idle(200);
        assertEquals(15, pickIcon(main, 0));
        next(main);
        // The name page starts filled with the signed-in user's name.
        assertEquals("Kim Lee", text(main));
        next(main);
        menu(main, R.id.action_share);
        // Item 0 of the share dialog posts to the feed; item 1 hands the file to another app, as
        // shareSignedOutAndToOtherApp uses it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The newest dialog is the upload progress, which must close by the time the success toast
        // appears.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        String sent = main.getString(R.string.android_label_share_send_success);
        OtunzHarness.waitUntil("the upload", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());

        Toolbar feedBar = feed.findViewById(R.id.activity_feed_toolbar);
        // Refreshes from the feed's toolbar so that the feed reloads and includes the new post.
        feedBar.getMenu().performIdentifierAction(R.id.feed_action_refresh, 0);
        OtunzRecyclerView list = feed.findViewById(R.id.activity_feed_pager).findViewById(R.id.feed);
        OtunzHarness.waitUntil("the post in the feed", () -> list.getAdapter().getItemCount() == 1);
        OtunzHarness.idle(100);
        assertEquals("Kim Lee", ((TextView) list.findViewById(R.id.feed_credit)).getText().toString());
        // The myfeed endpoint, queried with the user's URL-encoded token, must list the post under
        // that name.
        assertTrue(api("myfeed?fb_token=" + URLEncoder.encode(OtunzHarness.token("100007", "Kim Lee"), "UTF-8"))
                .contains("\"name\":\"Kim Lee\""));
    }

    /** Back: two presses leave; the next editor has the last colours, icon and name, not the text. */
    @Test
    public void editorKeepsLastChoices() throws Exception {
        // The controller is kept so the first editor can be taken through its lifecycle before a
        // second editor opens.
        ActivityController<MainActivity> editor = openEditor(OtunzHarness.launch());
        MainActivity main = toIconStep(editor.get(), "Only once");
        pickIcon(main, 2);
        next(main);
        type(main, "Ann B");
        next(main);
        String exit = "Please click BACK again to exit";
        main.onBackPressed();
        assertEquals(exit, ShadowToast.getTextOfLatestToast());
        // Idling 2.1 seconds lets the first back press expire, so the next press shows the exit
        // toast again instead of counting as the second press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals(exit, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The third press may finish the editor directly or first ask in a dialog; in the dialog
        // case its positive button leads to finishing.
        if (!main.isFinishing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            OtunzHarness.idle(100);
        }
        assertTrue(main.isFinishing());
        // Takes the finished editor through pause, stop and destroy before the second launch.
        editor.pause().stop().destroy();

        main = openEditor(OtunzHarness.launch()).get();
        // The colours come back from the first editor, and Next moves on without picking them
        // again.
        assertColours(main);
        next(main);
        next(main);
        // The text is not kept, so this page starts empty and Next stays blocked until something
        // is typed.
        assertEquals("", text(main));
        stays(main);
        type(main, "Again");
        next(main);
        next(main);
        assertEquals("Ann B", text(main));
    }

    /** Next moves only when the step holds; the name may stay empty; the preview hides Next. */
    @Test
    public void nextOnlyWhenStepIsValid() {
        MainActivity main = openEditor(OtunzHarness.launch()).get();
        View prev = main.findViewById(R.id.btn_Prev);
        assertEquals(View.INVISIBLE, prev.getVisibility());
        stays(main);
        pickColour(main, RED);
        next(main);
        stays(main);
        pickColour(main, WHITE);
        next(main);
        stays(main);
        // Typing and then clearing the text disables Next again, so the check follows the current
        // text.
        type(main, "x");
        type(main, "");
        stays(main);
        type(main, "x");
        next(main);
        stays(main);
        pickIcon(main, 1);
        next(main);
        // The name page is left empty and Next still moves on to the preview.
        next(main);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_Next).getVisibility());
        prev.performClick();
        OtunzHarness.idle(100);
        // The pages run 0 first colour, 1 second colour, 2 text, 3 icon, 4 name and 5 preview, so
        // Prev from the preview returns to the name page.
        assertEquals(4, pageIndex(main));
    }

    /** Share signed out: "post to feed" shows the oops dialog and sends nothing; "other app" hands the file to a chooser. */
    @Test
    public void shareSignedOutAndToOtherApp() throws Exception {
        MainActivity main = toIconStep(openEditor(OtunzHarness.launch()).get(), "Hi");
        pickIcon(main, 1);
        next(main);
        next(main);
        // menu returns the newest saved file, which the share is expected to have written.
        File file = menu(main, R.id.action_share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        OtunzHarness.idle(300);
        assertTrue(shows(ShadowDialog.getLatestDialog(), main.getString(R.string.android_alert_oops)));
        // Nothing was posted: the feeds listing has no url field at all.
        assertFalse(api("feeds").contains("\"url\""));

        menu(main, R.id.action_share);
        // Item 1 starts a chooser that wraps a send intent whose stream is the shared file's URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("file://" + file.getAbsolutePath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /** A recreated editor keeps its work through the bean's parcel: colours, text and name reach the preview and EXIF. */
    @Test
    public void recreatedEditorKeepsItsWork() throws Exception {
        ActivityController<MainActivity> editor = openEditor(OtunzHarness.launch());
        MainActivity main = toIconStep(editor.get(), "Kept text");
        pickIcon(main, 1);
        next(main);
        type(main, "Ann B");
        editor.recreate();
        main = editor.get();
        OtunzHarness.idle(100);
        // After recreation, one next reaches the preview, where the colours and the EXIF are
        // checked.
        next(main);
        assertColours(main);
        assertExif(menu(main, R.id.action_save), "Ann+B", "Kept+text");
    }

    /**
     * The colours the tests pick and later expect to see in the preview.
     */
    private static final int RED = 0xFFF44336;
    private static final int WHITE = 0xFFFFFFFF;

    /** Taps the feed's FAB and starts the editor it asks for. */
    private static ActivityController<MainActivity> openEditor(Activity feed) {
        // The FAB must start MainActivity, and the intent it asked for is built into a fully
        // set-up controller.
        feed.findViewById(R.id.activity_feed_fab).performClick();
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> editor = Robolectric.buildActivity(MainActivity.class, intent).setup();
        OtunzHarness.idle(100);
        return editor;
    }

    /** Picks both colours and types the text: the icon step is showing. */
    private static MainActivity toIconStep(MainActivity main, String text) {
        pickColour(main, RED);
        next(main);
        pickColour(main, WHITE);
        next(main);
        type(main, text);
        next(main);
        return main;
    }

    private static View page(MainActivity main) {
        // The current page's view is reached through the fragment at the pager's current index.
        return FragmentUtils.getCurrentFragment(main, pageIndex(main)).getView();
    }

    private static int pageIndex(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
    }

    private static void next(MainActivity main) {
        int before = pageIndex(main);
        main.findViewById(R.id.btn_Next).performClick();
        OtunzHarness.idle(100);
        // Fails the test unless the tap moved exactly one page.
        assertEquals(before + 1, pageIndex(main));
    }

    /** Next is greyed out, and a tap on it anyway stays on the step. */
    private static void stays(MainActivity main) {
        int before = pageIndex(main);
        assertFalse(main.findViewById(R.id.btn_Next).isEnabled());
        main.findViewById(R.id.btn_Next).performClick();
        OtunzHarness.idle(100);
        assertEquals(before, pageIndex(main));
    }

    private static void pickColour(MainActivity main, int colour) {
        // Tapping the preview background opens the colour dialog, which is found in the platform
        // fragment manager by its tag.
        page(main).findViewById(R.id.layout_preview_bg).performClick();
        OtunzHarness.idle(100);
        Dialog dialog = ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("cal")).getDialog();
        ArrayList<View> found = new ArrayList<>();
        // Swatches are matched by content description, written as # followed by eight uppercase
        // hex digits of the colour, so the constant has to be formatted the same way.
        dialog.getWindow().getDecorView().findViewsWithText(found, String.format("#%08X", colour),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The first match is tapped; a colour that has no swatch fails here with an index error on
        // the empty list.
        found.get(0).performClick();
        OtunzHarness.idle(100);
    }

    private static void type(MainActivity main, String text) {
        ((EditText) page(main).findViewById(R.id.fragment_inserttext_edit_quote)).setText(text);
    }

    private static String text(MainActivity main) {
        return ((EditText) page(main).findViewById(R.id.fragment_inserttext_edit_quote)).getText().toString();
    }

    /** Opens the icon grid and taps a cell; returns how many cells it offered. */
    private static int pickIcon(MainActivity main, int position) {
        page(main).findViewById(R.id.select_icon_button).performClick();
        OtunzHarness.idle(100);
        // The icon grid is a support dialog fragment tagged with IconSelectorFragment's class
        // name.
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(IconSelectorFragment.class.getName());
        GridView grid = picker.getDialog().findViewById(R.id.gridview);
        int count = grid.getAdapter().getCount();
        // performItemClick is given the child view at that position, so the position must be among
        // the grid's laid-out children.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        OtunzHarness.idle(100);
        return count;
    }

    /** Taps a toolbar menu item; returns the newest saved picture. */
    private static File menu(MainActivity main, int id) {
        Toolbar toolbar = main.findViewById(R.id.activity_feed_toolbar);
        assertNotNull(toolbar.getMenu().findItem(id));
        toolbar.getMenu().performIdentifierAction(id, 0);
        OtunzHarness.idle(100);
        File newest = null;
        // The newest file is the one with the latest modified time; on a tie, the one listed later
        // wins because of >=.
        for (File f : new File(OtunzConfig.Storage.SAVE_PATH).listFiles()) {
            if (newest == null || f.lastModified() >= newest.lastModified()) {
                newest = f;
            }
        }
        return newest;
    }

    /** A real JPEG that ExifInterface reads back with the app's model and credit comment. */
    private static void assertExif(File file, String name, String message) throws Exception {
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(head);
        }
        // The first two bytes must be 0xFFD8, the JPEG start-of-image marker.
        assertEquals(0xFFD8, ((head[0] & 0xFF) << 8) | (head[1] & 0xFF));
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        assertTrue(exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0) > 0);
        assertEquals("OTUNZ", exif.getAttribute("Model"));
        // UserComment holds a small JSON object with the name first and then the message.
        assertEquals("{\"name\":\"" + name + "\",\"message\":\"" + message + "\"}", exif.getAttribute("UserComment"));
    }

    /** The current step's preview shows the red background and white text. */
    private static void assertColours(MainActivity main) {
        View preview = page(main);
        // The cast only holds if the preview's background is a plain ColorDrawable.
        assertEquals(RED, ((ColorDrawable) preview.findViewById(R.id.layout_preview_previewcolor).getBackground()).getColor());
        assertEquals(WHITE, ((TextView) preview.findViewById(R.id.layout_preview_autofit)).getCurrentTextColor());
    }

    private static boolean shows(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // True only if the dialog is still showing and some view in it carries the text.
        return dialog.isShowing() && !found.isEmpty();
    }

    private static String api(String pathAndQuery) throws Exception {
        // The API base comes from the otunz.api.base system property, and every path sits under
        // /api_otunz/.
        try (InputStream in = new URL(System.getProperty("otunz.api.base") + "/api_otunz/" + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
