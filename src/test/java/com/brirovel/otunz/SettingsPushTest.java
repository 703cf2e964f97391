/*
 * Robolectric tests that drive the feed screen's drawer and toolbar menus, the settings screen,
 * the feed-country picker, push-token registration and the push listener service. They check the
 * results in shared preferences, posted notifications, started intents and the harness server.
 * Each test starts from OtunzHarness.reset() with no Facebook account property set. The private
 * helpers find views by id and click them, then idle so that posted work has run before the next
 * assertion. signInOrOut toggles the sign-in state, so tests that call it depend on how many times
 * it has been called: odd calls sign in, even calls sign out.
 */
package com.brirovel.otunz;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brirovel.otunz.bean.PushNotification;
import com.brirovel.otunz.service.OtunzGcmListenerService;
import com.brirovel.otunz.service.RegistrationIntentService;
import com.brirovel.otunz.ui.activity.FeedActivity;
import com.brirovel.otunz.ui.activity.NotificationActivity;
import com.brirovel.otunz.ui.activity.SettingActivity;
import com.brirovel.otunz.ui.activity.SettingFeedCountryActivity;
import com.brirovel.otunz.ui.fragment.FeedFragment;
import com.brirovel.otunz.ui.widget.OtunzRecyclerView;
import com.brirovel.otunz.util.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsPushTest {

    /**
     * Posts are made under user 100002, a different id from the 100001 whose push tokens the tests
     * read from the server.
     */
    private static final String POSTER = OtunzHarness.token("100002", "Poster");

    @Before
    public void setUp() {
        // Clears the harness state before each test, so that posts, preferences and server tokens
        // from an earlier test do not change counts here.
        OtunzHarness.reset();
        // SocialTest sets this property to choose a Facebook account. Clearing it keeps a leftover
        // account from deciding who signs in here.
        System.clearProperty("otunz.facebook.user");
    }

    /** The drawer opens the settings; the like switch silences like pushes; the country entry opens its screen. */
    @Test
    public void settingsSwitchAndCountryEntry() {
        Activity feed = OtunzHarness.launch();
        // The drawer's settings item should start SettingActivity. startNext then returns the
        // activity that the feed started.
        drawer(feed, R.id.main_menu_setting);
        Activity settings = OtunzHarness.startNext(feed);
        assertTrue(settings instanceof SettingActivity);

        // The like switch starts on, so one tap turns it off.
        tapPreference(settings, "notification_like");
        // The default of true means a missing value counts as on. The assertion therefore proves
        // that the tap wrote an explicit false.
        assertFalse(SharePreferenceUtils.getBooleanValue(settings, SettingActivity.PREF_KEY_LIKE, true));
        push("like", "Bob likes your post");
        // With the like switch off, a like push must post no notification at all.
        assertEquals(0, notifications().size());

        // The only settings row with no key is the feed-countries entry, so a null key selects it.
        tapPreference(settings, null);
        assertTrue(OtunzHarness.startNext(settings) instanceof SettingFeedCountryActivity);
    }

    /** Countries ticked in the settings are stored on leaving and filter the feed after a refresh. */
    @Test
    public void feedCountriesFilterTheFeed() throws Exception {
        // Three posts from three countries. The newest post is shown first, so the unfiltered
        // order is TH, US, JP.
        OtunzHarness.post(POSTER, "Jun", "a", "JP");
        OtunzHarness.post(POSTER, "Sam", "b", "US");
        OtunzHarness.post(POSTER, "Tida", "c", "TH");
        Activity feed = OtunzHarness.launch();
        OtunzRecyclerView list = feed.findViewById(R.id.activity_feed_pager).findViewById(R.id.feed);
        // Waits for the unfiltered load so that the later count of 2 comes from the filter and not
        // from a partial load.
        OtunzHarness.waitUntil("the whole feed", () -> list.getAdapter().getItemCount() == 3);

        menu(feed, R.id.feed_action_setting);
        Activity settings = OtunzHarness.startNext(feed);
        tapPreference(settings, null);
        Activity countries = OtunzHarness.startNext(settings);
        RecyclerView rows = countries.findViewById(R.id.list_country);
        // Rows 9 and 16 are the JP and TH rows: the stored value below is exactly "JP,TH".
        row(rows, 9).performClick();
        row(rows, 16).performClick();
        // The selection is written when the picker finishes, not on each tick.
        countries.finish();
        assertEquals("JP,TH", SharePreferenceUtils.getPersistenceObject("feed_country", String.class, feed));

        // The stored filter only takes effect after a refresh. Filtering out US leaves two posts,
        // newest first: Tida (TH), then Jun (JP).
        menu(feed, R.id.feed_action_refresh);
        OtunzHarness.waitUntil("the filtered feed", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Tida", credit(list.getRealRecyclerView(), 0));
        assertEquals("Jun", credit(list.getRealRecyclerView(), 1));
    }

    /** Row 0 ticks and unticks every row; only codes in the list are written back. */
    @Test
    public void countryRowZeroAndStoredCodes() {
        // Stores the value before the activity is created, so the picker reads it in setup. ZZ
        // matches no row in the list.
        SharePreferenceUtils.setPersistenceObject("feed_country", "AU,ZZ", RuntimeEnvironment.getApplication());
        ActivityController<SettingFeedCountryActivity> controller =
                Robolectric.buildActivity(SettingFeedCountryActivity.class).setup();
        RecyclerView rows = controller.get().findViewById(R.id.list_country);
        // Only row 1 (AU) is ticked. ZZ is ignored, and row 0, the tick-all row, stays off.
        assertEquals(Arrays.asList(1), ticked(rows));
        controller.get().finish();
        // On finish only the codes that exist in the list are written back, so "AU,ZZ" becomes
        // "AU".
        assertEquals("AU", SharePreferenceUtils.getPersistenceObject("feed_country", String.class, controller.get()));

        // A new picker is built and reads the stored "AU".
        controller = Robolectric.buildActivity(SettingFeedCountryActivity.class).setup();
        rows = controller.get().findViewById(R.id.list_country);
        // Tapping row 0 ticks every row, row 0 included, so the ticked count equals the item
        // count.
        row(rows, 0).performClick();
        assertEquals(rows.getAdapter().getItemCount(), ticked(rows).size());
        // Unticking one row leaves row 0 checked. Row 0 does not track whether every other row is
        // ticked.
        row(rows, 5).performClick();
        assertTrue(row(rows, 0).isChecked());
        // A second tap on row 0 unticks everything, including AU.
        row(rows, 0).performClick();
        assertEquals(Collections.emptyList(), ticked(rows));
        controller.get().finish();
        // With nothing ticked, the picker stores an empty string rather than removing the key.
        assertEquals("", SharePreferenceUtils.getPersistenceObject("feed_country", String.class, controller.get()));
    }

    /** The drawer's fan page, rate and share items. */
    @Test
    public void drawerExtras() {
        Activity feed = OtunzHarness.launch();
        drawer(feed, R.id.main_menu_facebook);
        // The fan-page item starts a VIEW intent whose data is the configured fan-page address.
        Intent browser = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(OtunzConfig.FACEBOOK_FANPAGE, browser.getDataString());

        drawer(feed, R.id.main_menu_rate_this_app);
        // The rate item opens a dialog in place instead of starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        drawer(feed, R.id.main_menu_share);
        // Share is wrapped in a chooser. The SEND intent travels inside it as EXTRA_INTENT, and
        // its text carries the app's package id.
        Intent chooser = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.brirovel.otunz"));
    }

    /** The start registers the push token once signed in; a comment push notifies and opens the notifications once. */
    @Test
    public void pushTokenAndCommentNotification() throws Exception {
        OtunzHarness.post(POSTER, "Tida", "c", "TH");
        Activity feed = OtunzHarness.launch();
        // FeedActivity starts the registration service but does not run it. Running it stores a
        // token while still unsent.
        runRegistration(feed);
        // The token is read while signed out. The assertion below shows that signing in sends this
        // same token.
        String token = storedPush().token;
        signInOrOut(feed);
        // The token is sent in the background, so the test polls the stored isSent flag.
        OtunzHarness.waitUntil("register_push", () -> storedPush().isSent);
        assertEquals(Arrays.asList(token), OtunzHarness.SERVER.getPushTokens("100001"));

        push("comment", "Bob commented on your post");
        Notification note = notifications().get(0);
        // The notification's PendingIntent is unwrapped to the Intent it would fire, and
        // FeedActivity is launched with that Intent, as a tap would do.
        Intent tapped = shadowOf(note.contentIntent).getSavedIntent();
        ActivityController<FeedActivity> opened = Robolectric.buildActivity(FeedActivity.class, tapped).setup();
        OtunzHarness.idle(700);
        // After a short delay, the reopened feed forwards to NotificationActivity.
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(opened.get()).getNextStartedActivity().getComponent().getClassName());
        // Opening from the notification also clears it from the notification manager.
        assertEquals(0, notifications().size());
        OtunzRecyclerView list = opened.get().findViewById(R.id.activity_feed_pager).findViewById(R.id.feed);
        OtunzHarness.waitUntil("the feed of the reopened app", () -> list.getAdapter().getItemCount() == 1);
        // Pausing and resuming must not forward a second time: the intent is handled only once.
        opened.pause().resume();
        OtunzHarness.idle(700);
        assertNull(shadowOf(opened.get()).getNextStartedActivity());
    }

    /** Signing out marks the token unsent and the next sign-in sends it again; while marked sent it is not re-sent. */
    @Test
    public void pushTokenResentOnlyAfterSignOut() {
        Activity feed = OtunzHarness.launch();
        runRegistration(feed);
        signInOrOut(feed);
        OtunzHarness.waitUntil("register_push", () -> storedPush().isSent);
        // The second toggle signs out. That marks the stored token unsent and removes it from the
        // server for user 100001.
        signInOrOut(feed);
        assertFalse(storedPush().isSent);
        assertEquals(Collections.emptyList(), OtunzHarness.SERVER.getPushTokens("100001"));
        // The third toggle signs in again. Because the token is unsent, it is registered once
        // more.
        signInOrOut(feed);
        OtunzHarness.waitUntil("register_push again", () -> storedPush().isSent);
        assertEquals(Arrays.asList(storedPush().token), OtunzHarness.SERVER.getPushTokens("100001"));

        // Empties the server, so that any re-send from the refresh would show up as a token again.
        OtunzHarness.SERVER.reset();
        ((ViewPager) feed.findViewById(R.id.activity_feed_pager)).setCurrentItem(0);
        // While isSent is true, a refresh of the public feed does not send the token again, so the
        // server list stays empty.
        menu(feed, R.id.feed_action_refresh);
        OtunzHarness.idle(500);
        assertEquals(Collections.emptyList(), OtunzHarness.SERVER.getPushTokens("100001"));
    }

    /** Only comment and like pushes notify, each unless its switch is off; signed out, opening it shows a dialog. */
    @Test
    public void pushTypesSwitchesAndSignedOutOpen() {
        // Turns the comment switch off before any push arrives.
        SharePreferenceUtils.setPreferencesValue(RuntimeEnvironment.getApplication(), SettingActivity.PREF_KEY_COMMENT, false);
        push("comment", "Bob commented");
        // A type other than comment or like never notifies, whatever the switches say.
        push("news", "Something else");
        assertEquals(0, notifications().size());
        // The like switch is still at its default of on, so this push posts the only notification.
        push("like", "Bob likes your post");
        assertEquals("Bob likes your post",
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tapped = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        Activity opened = Robolectric.buildActivity(FeedActivity.class, tapped).setup().get();
        OtunzHarness.idle(700);
        // Signed out, the feed does not forward to NotificationActivity. It shows a not-logged-in
        // dialog instead.
        assertNull(shadowOf(opened).getNextStartedActivity());
        assertEquals(opened.getString(R.string.notification_not_login),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    /** The rate prompt shows on the tenth start; closing the exit ad finishes; the editor needs back twice. */
    @Test
    public void ratePromptAndExitAd() {
        // setup counts as the first start. The loop adds starts 2 to 9, so no rate dialog shows
        // yet.
        ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class).setup();
        for (int start = 2; start <= 9; start++) {
            controller.pause().stop().restart().resume();
        }
        assertNull(ShadowDialog.getLatestDialog());
        // The tenth start shows the rate prompt. It is dismissed so that later dialog checks see
        // only new dialogs.
        controller.pause().stop().restart().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        FeedActivity feed = controller.get();
        // The FAB starts the next activity, the editor that needs back twice.
        feed.findViewById(R.id.activity_feed_fab).performClick();
        Activity main = OtunzHarness.startNext(feed);
        OtunzHarness.idle(100);
        // The first back only arms the exit, so the editor is not yet finishing.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The second back either finishes at once or shows an exit-ad dialog first. When the ad
        // dialog shows, closing it finishes the editor.
        if (!main.isFinishing()) {
            closeAd();
        }
        assertTrue(main.isFinishing());

        // The interstitial loads asynchronously. show() before it has loaded would have nothing to
        // display.
        OtunzHarness.waitUntil("the exit ad", () -> feed.mInterstitial.isLoaded());
        feed.mInterstitial.show();
        assertFalse(feed.isFinishing());
        // Closing the exit ad is what finishes the feed: showing the ad alone leaves it running.
        closeAd();
        assertTrue(feed.isFinishing());
    }

    private static void drawer(Activity activity, int itemId) {
        NavigationView drawer = activity.findViewById(R.id.navigation);
        // Fires the drawer item as if tapped. The result is not asserted, because some items only
        // open dialogs.
        drawer.getMenu().performIdentifierAction(itemId, 0);
        OtunzHarness.idle(100);
    }

    private static void menu(Activity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.activity_feed_toolbar);
        // performIdentifierAction returns false when no item has this id, so the assertion catches
        // a missing or renamed menu item.
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
        OtunzHarness.idle(100);
    }

    /** Taps the settings row of {@code key}, or the row without a key (the feed countries). */
    private static void tapPreference(Activity settings, String key) {
        // The settings list is a framework PreferenceFragment, so it is reached through
        // getFragmentManager, not the support manager.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_setting);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference preference = (Preference) list.getAdapter().getItem(i);
            // Matches a row by key. A null key matches the first row whose own key is null.
            if (key == null ? preference.getKey() == null : key.equals(preference.getKey())) {
                // Clicks through the ListView, as a tap does, so the preference's own click
                // handling runs. Then the test idles so that any activity start is queued.
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                OtunzHarness.idle(100);
                return;
            }
        }
        // Fails the test when no row has the key, instead of silently doing nothing.
        throw new AssertionError("no setting " + key);
    }

    private static CheckBox row(RecyclerView rows, int position) {
        // A view holder exists only for laid-out positions. The helper scrolls and idles first,
        // because findViewHolderForAdapterPosition otherwise returns null.
        rows.scrollToPosition(position);
        OtunzHarness.idle(50);
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.country_checkbox);
    }

    private static String credit(RecyclerView cards, int position) {
        cards.scrollToPosition(position);
        OtunzHarness.idle(50);
        // Reads the poster name on the card at the position. The list order is newest first.
        TextView credit = cards.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.feed_credit);
        return credit.getText().toString();
    }

    private static List<Integer> ticked(RecyclerView rows) {
        List<Integer> ticked = new ArrayList<>();
        // Visits every row, scrolling to each one, and returns the positions whose checkbox is
        // ticked. For example, with only AU ticked the result is [1].
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (row(rows, i).isChecked()) {
                ticked.add(i);
            }
        }
        return ticked;
    }

    /** Runs the service FeedActivity started, as the system would. */
    private static void runRegistration(Activity feed) {
        // Takes the next service started on the application and checks that it is the registration
        // service.
        Intent started = shadowOf(feed.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // Runs the captured intent through a real service instance, as the system would.
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        OtunzHarness.idle(200);
    }

    /** Taps the LoginButton in the My feed header. */
    private static void signInOrOut(Activity feed) {
        ((ViewPager) feed.findViewById(R.id.activity_feed_pager)).setCurrentItem(1);
        OtunzHarness.idle(200);
        // Page 1 of the pager is the My feed fragment. Row 0 of its list is the header that holds
        // the login button.
        OtunzRecyclerView mine = ((FragmentActivity) feed).getSupportFragmentManager().getFragments().get(1)
                .getView().findViewById(R.id.feed);
        // The same button signs in when signed out and signs out when signed in.
        mine.getRealRecyclerView().getChildAt(0).findViewById(R.id.layout_profile_authButton).performClick();
        OtunzHarness.idle(500);
    }

    private static PushNotification storedPush() {
        // Reads the persisted PushNotification that holds the token and its isSent flag. It can be
        // empty before the registration service has run.
        return SharePreferenceUtils.getPersistenceObject(FeedFragment.PREF_PUSH_TOKEN, PushNotification.class,
                RuntimeEnvironment.getApplication());
    }

    /** Delivers a push message as the GCM stand-in does. */
    private static void push(String type, String message) {
        // The service reads the type, feed_id and message extras. Type selects whether a
        // notification is posted, and message becomes its text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtunzGcmListenerService.class)
                .putExtra("from", "sender").putExtra("type", type).putExtra("feed_id", "1").putExtra("message", message);
        Robolectric.buildService(OtunzGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns every notification posted so far through the shadow manager. An empty list means
        // nothing was posted.
        return shadowOf(manager).getAllNotifications();
    }

    private static void closeAd() {
        // The exit ad shows as a framework AlertDialog. Its positive button closes the ad.
        Dialog ad = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) ad).getButton(Dialog.BUTTON_POSITIVE).performClick();
        OtunzHarness.idle(100);
    }
}
