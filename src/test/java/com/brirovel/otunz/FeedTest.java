package com.brirovel.otunz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirovel.otunz.network.OtunzFileAsyncHttpResponseHandler;
import com.brirovel.otunz.network.OtunzTextHttpResponseHandler;
import com.brirovel.otunz.network.ResponseHandlerFactory;
import com.brirovel.otunz.ui.activity.ImageActivity;
import com.brirovel.otunz.ui.activity.TopFeedActivity;
import com.brirovel.otunz.ui.widget.OtunzRecyclerView;
import com.brirovel.otunz.util.DateTimeUtil;
import com.brirovel.otunz.util.NetworkUtil;
import com.brirovel.otunz.util.SharePreferenceUtils;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import junit.framework.AssertionFailedError;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private static final String POSTER = OtunzHarness.token("100002", "Poster");

    @Before
    public void setUp() {
        OtunzHarness.reset();
    }

    /** Cards, the next page at the end, pull-to-refresh, the menu's refresh and the country filter. */
    @Test
    public void publicFeedPagesRefreshesAndFilters() throws Exception {
        String[] answers = new String[21];
        for (int i = 0; i < 21; i++) {
            answers[i] = OtunzHarness.post(POSTER, "Ann " + i, "hi", i == 0 ? "JP" : "TH");
        }
        String id = OtunzHarness.data(answers[0], "id");
        api("like", "feed_id=" + id + "&fb_token=" + enc(OtunzHarness.token("100003", "Liker")));
        api("add_comment", "feed_id=" + id + "&message=nice&fb_token=" + enc(POSTER));
        Activity activity = OtunzHarness.launch();
        OtunzRecyclerView feed = feedOf(activity.findViewById(R.id.activity_feed_pager), 0);
        OtunzHarness.waitUntil("the first page", () -> count(feed) == 20);
        View card = cardAt(feed, 0);
        assertEquals("Ann 20", text(card, R.id.feed_credit));
        assertEquals(DateTimeUtil.formatTime(OtunzHarness.data(answers[20], "created_utc")), text(card, R.id.feed_datetime));
        ImageView image = card.findViewById(R.id.feed_image);
        OtunzHarness.waitUntil("the card's image", () -> image.getDrawable() instanceof GlideDrawable);

        // the menu's refresh while page two is on its way: page one comes back, not page two alone
        Toolbar toolbar = activity.findViewById(R.id.activity_feed_toolbar);
        feed.getRealRecyclerView().scrollBy(0, 100000);
        toolbar.getMenu().performIdentifierAction(R.id.feed_action_refresh, 0);
        OtunzHarness.idle(1500);
        assertEquals(20, count(feed));
        assertEquals("Ann 20", text(cardAt(feed, 0), R.id.feed_credit));

        // the end of the list loads page two; the end of page two gets an empty page
        feed.getRealRecyclerView().scrollToPosition(19);
        OtunzHarness.waitUntil("the second page", () -> count(feed) == 21);
        View last = cardAt(feed, 20);
        assertEquals("Ann 0", text(last, R.id.feed_credit));
        assertEquals("1", text(last, R.id.likecount));
        assertEquals("1", text(last, R.id.comment_count));
        OtunzHarness.idle(1500);
        assertEquals(21, count(feed));

        // pulled down: page one again with the new post first, and paging works again
        OtunzHarness.post(POSTER, "New", "hi", "TH");
        feed.getRealRecyclerView().scrollToPosition(0);
        OtunzHarness.idle(100);
        OtunzHarness.pullToRefresh(feed);
        OtunzHarness.waitUntil("the refreshed feed", () -> count(feed) == 20);
        assertEquals("New", text(cardAt(feed, 0), R.id.feed_credit));
        feed.getRealRecyclerView().scrollToPosition(19);
        OtunzHarness.waitUntil("page two after the refresh", () -> count(feed) == 22);

        SharePreferenceUtils.setPersistenceObject("feed_country", "JP", activity);
        toolbar.getMenu().performIdentifierAction(R.id.feed_action_refresh, 0);
        OtunzHarness.waitUntil("the JP feed", () -> count(feed) == 1);
        assertEquals("Ann 0", text(cardAt(feed, 0), R.id.feed_credit));
    }

    /** A tapped image opens full screen there, paging the feed; back scrolls the list to the last one. */
    @Test
    public void imageFullScreenReturnsItsPosition() throws Exception {
        for (int i = 0; i < 8; i++) {
            OtunzHarness.post(POSTER, "Ann " + i, "hi", "TH");
        }
        Activity activity = OtunzHarness.launch();
        OtunzRecyclerView feed = feedOf(activity.findViewById(R.id.activity_feed_pager), 0);
        OtunzHarness.waitUntil("the feed", () -> count(feed) == 8);
        ViewPager pager = openImage(activity, feed, 1);
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(6);
        OtunzHarness.idle(100);
        LinearLayoutManager layout = (LinearLayoutManager) feed.getRealRecyclerView().getLayoutManager();
        assertTrue(layout.findLastVisibleItemPosition() < 6);
        backFromImages(activity);
        OtunzHarness.waitUntil("the list at image 6", () -> layout.findViewByPosition(6) != null);
    }

    /** In My feed, whose header row comes before the cards: back scrolls to the card, not the row above. */
    @Test
    public void imageReturnInMyFeedCountsTheHeader() throws Exception {
        for (int i = 0; i < 8; i++) {
            OtunzHarness.post(OtunzHarness.token("100005", "Me"), "Me " + i, "hi", "TH");
        }
        System.setProperty("otunz.facebook.user", "100005:Me");
        Activity activity = OtunzHarness.launch();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.activity_feed_title_strip)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        OtunzRecyclerView mine = feedOf(activity.findViewById(R.id.activity_feed_pager), 1);
        cardAt(mine, 0).findViewById(R.id.layout_profile_authButton).performClick();
        OtunzHarness.waitUntil("my posts", () -> count(mine) == 9);
        ViewPager pager = openImage(activity, mine, 2);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(6);
        backFromImages(activity);
        OtunzHarness.idle(100);
        LinearLayoutManager layout = (LinearLayoutManager) mine.getRealRecyclerView().getLayoutManager();
        assertTrue(layout.findLastVisibleItemPosition() >= 7);
        System.clearProperty("otunz.facebook.user");
    }

    /** Save downloads to OTUNZ/otunz_<sha256>.jpg and tells the gallery; share and a second save reuse it. */
    @Test
    public void saveAndShareAFeedImage() throws Exception {
        String url = OtunzHarness.data(OtunzHarness.post(POSTER, "Ann", "hi", "TH"), "url");
        String other = OtunzHarness.data(OtunzHarness.post(POSTER, "Bob", "hi", "TH"), "url");
        File file = saved(url);
        file.delete();
        saved(other).delete();
        Activity activity = OtunzHarness.launch();
        OtunzRecyclerView feed = feedOf(activity.findViewById(R.id.activity_feed_pager), 0);
        OtunzHarness.waitUntil("the feed", () -> count(feed) == 2);
        Toolbar menu = cardAt(feed, 1).findViewById(R.id.card_toolbar);

        menu.getMenu().performIdentifierAction(R.id.feed_action_save, 0);
        String done = activity.getString(R.string.feed_save_image_success);
        OtunzHarness.waitUntil("the saved toast", () -> done.equals(ShadowToast.getTextOfLatestToast()));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());

        menu.getMenu().performIdentifierAction(R.id.feed_action_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The server has lost both images: the saved one still saves from disk, the other fails
        // and leaves no file behind that a later save would take for the picture.
        OtunzHarness.reset();
        ShadowToast.reset();
        menu.getMenu().performIdentifierAction(R.id.feed_action_save, 0);
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        Toolbar otherMenu = cardAt(feed, 0).findViewById(R.id.card_toolbar);
        otherMenu.getMenu().performIdentifierAction(R.id.feed_action_save, 0);
        String failed = activity.getString(R.string.feed_save_image_failed);
        OtunzHarness.waitUntil("the failed toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(saved(other).exists());
    }

    /** The drawer opens the top feeds; each tab is the server's ranking for its period. */
    @Test
    public void topFeedsRankEachPeriod() throws Exception {
        String a = OtunzHarness.data(OtunzHarness.post(POSTER, "A", "hi", "TH"), "id");
        String b = OtunzHarness.data(OtunzHarness.post(POSTER, "B", "hi", "TH"), "id");
        OtunzHarness.post(POSTER, "C", "hi", "TH");
        for (String[] like : new String[][] {{b, "100003"}, {b, "100004"}, {a, "100004"}}) {
            api("like", "feed_id=" + like[0] + "&fb_token=" + enc(OtunzHarness.token(like[1], "Liker")));
        }
        Activity activity = OtunzHarness.launch();
        NavigationView drawer = activity.findViewById(R.id.navigation);
        drawer.getMenu().performIdentifierAction(R.id.main_menu_top_feed, 0);
        Activity top = OtunzHarness.startNext(activity);
        assertTrue(top instanceof TopFeedActivity);
        ViewPager pager = top.findViewById(R.id.activity_feed_pager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) top.findViewById(R.id.activity_feed_title_strip)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());

        OtunzRecyclerView today = feedOf(pager, 0);
        OtunzHarness.waitUntil("today", () -> count(today) == 3);
        today.getRealRecyclerView().scrollToPosition(2);
        OtunzHarness.idle(100);
        LinearLayoutManager layout = (LinearLayoutManager) today.getRealRecyclerView().getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        tabs.getChildAt(0).performClick();
        OtunzHarness.waitUntil("today back at the top", () -> layout.findFirstVisibleItemPosition() == 0);

        String[] expected = {"B A C", "", "B A C", "B A C"};
        for (int tab : new int[] {0, 2, 3, 1}) { // yesterday last: its page loaded beside today's
            tabs.getChildAt(tab).performClick();
            OtunzRecyclerView feed = feedOf(pager, tab);
            OtunzHarness.waitUntil("tab " + tab, () -> count(feed) == (expected[tab].isEmpty() ? 0 : 3));
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < count(feed); i++) {
                names.append(i == 0 ? "" : " ").append(text(cardAt(feed, i), R.id.feed_credit));
            }
            assertEquals("tab " + tab, expected[tab], names.toString());
        }
    }

    /** What every feed request rests on: the sorted, encoded GET query, the bare POST url, the factory's refusals. */
    @Test
    public void requestRules() {
        Map<String, Object> params = new HashMap<>();
        params.put("offset", 20);
        params.put("country", "JP,TH");
        params.put("fb_token", "fbstub:1:A B");
        assertEquals("country=JP%2CTH&fb_token=fbstub%3A1%3AA+B&offset=20", NetworkUtil.serializeGetParams(params));
        assertEquals("", NetworkUtil.serializeGetParams(new HashMap<>()));

        String url = OtunzConfig.API.PUBLIC_FEEDS;
        for (int type : new int[] {ResponseHandlerFactory.GET, ResponseHandlerFactory.POST}) {
            OtunzTextHttpResponseHandler handler = (OtunzTextHttpResponseHandler) ResponseHandlerFactory
                    .createResponseHandler(OtunzTextHttpResponseHandler.class, null, url, null, type, "feed", null);
            handler.setParams("limit", 20);
            String built = handler.getRequestURL();
            assertTrue(built, built.matches(Pattern.quote(url) + (type == ResponseHandlerFactory.GET ? "\\?kuy=\\d+&limit=20" : "")));
        }
        for (Class<?> type : new Class<?>[] {OtunzFileAsyncHttpResponseHandler.class, String.class}) {
            try {
                ResponseHandlerFactory.createResponseHandler(type, RuntimeEnvironment.getApplication(), url, null, 0, "x", null);
                fail(type.getName());
            } catch (AssertionFailedError expected) {
                // Assert.fail in the factory
            }
        }
    }

    /** The card's date: UTC from the server, "n minutes ago" today, else date and time in the device's zone. */
    @Test
    public void cardDates() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
        try {
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            String fiveMinutesAgo = utc.format(new Date(ShadowSystem.currentTimeMillis() - 5 * 60000));
            assertEquals("5 minutes ago", DateTimeUtil.formatTime(fiveMinutesAgo));
            assertEquals("2020-01-01 07:00", DateTimeUtil.formatTime("2020-01-01 00:00:00"));
            assertEquals("soon", DateTimeUtil.formatTime("soon"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private Activity images;
    private Intent imageRequest;

    private ViewPager openImage(Activity activity, OtunzRecyclerView feed, int row) {
        cardAt(feed, row).findViewById(R.id.feed_image).performClick();
        OtunzHarness.idle(300);
        imageRequest = shadowOf(activity).peekNextStartedActivity();
        images = OtunzHarness.startNext(activity);
        assertTrue(images instanceof ImageActivity);
        return images.findViewById(R.id.image_pager);
    }

    /** Back: the system's back ends in finish(); Robolectric's onBackPressed marks the activity finished without calling it. */
    private void backFromImages(Activity activity) {
        images.finish();
        assertEquals(ImageActivity.RESULT_IMAGE, shadowOf(images).getResultCode());
        shadowOf(activity).receiveResult(imageRequest, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
    }

    private static OtunzRecyclerView feedOf(ViewPager pager, int position) {
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        return page.getView().findViewById(R.id.feed);
    }

    private static int count(OtunzRecyclerView feed) {
        return feed.getAdapter().getItemCount();
    }

    private static View cardAt(OtunzRecyclerView feed, int position) {
        RecyclerView list = feed.getRealRecyclerView();
        list.scrollToPosition(position);
        OtunzHarness.idle(50);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** Seeds the server the way other devices would, through its own endpoint. */
    private static void api(String endpoint, String query) throws Exception {
        new URL(System.getProperty("otunz.api.base") + "/api_otunz/" + endpoint + "?" + query).openStream().close();
    }

    private static File saved(String url) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(url.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return new File(OtunzConfig.Storage.SAVE_PATH, "otunz_" + hex + ".jpg");
    }
}
