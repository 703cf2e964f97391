/*
 * Robolectric test of the launch screen. It seeds one post through the test harness, launches the
 * app and checks the feed activity's toolbar title, tab strip, drawer menu and ad view. It then
 * waits for the seeded post to reach the feed list and checks that the floating button starts the
 * editor.
 */
package com.brirovel.otunz;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirovel.otunz.ui.activity.FeedActivity;
import com.brirovel.otunz.ui.activity.MainActivity;
import com.brirovel.otunz.ui.widget.OtunzRecyclerView;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Every test begins with the harness reset, before it seeds or launches anything.
        OtunzHarness.reset();
    }

    /** The launcher shows the toolbar, drawer, two tabs, the ad and the FAB, and loads the feed. */
    @Test
    public void launcherShowsTheFeedScreen() throws Exception {
        OtunzHarness.post(OtunzHarness.token("100002", "Poster"), "Ann", "hello", "TH");
        Activity activity = OtunzHarness.launch();
        assertTrue(activity instanceof FeedActivity);
        assertTrue(activity.getApplication() instanceof OtunzApplication);

        Toolbar toolbar = activity.findViewById(R.id.activity_feed_toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        // The strip's first child holds one child view per tab, so its child count is the number
        // of tabs.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.activity_feed_title_strip)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals(activity.getString(R.string.android_title_otunzfeed), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.android_title_myfeed), ((TextView) tabs.getChildAt(1)).getText().toString());
        NavigationView drawer = activity.findViewById(R.id.navigation);
        assertNotNull(drawer.getMenu().findItem(R.id.main_menu_top_feed));
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);

        // The feed list is looked up inside the pager's view tree, where the pages are hosted.
        OtunzRecyclerView feed = activity.findViewById(R.id.activity_feed_pager).findViewById(R.id.feed);
        // The list fills after launch returns, so the test polls until the adapter holds exactly
        // the one seeded post.
        OtunzHarness.waitUntil("the feed", () -> feed.getAdapter().getItemCount() == 1);

        activity.findViewById(R.id.activity_feed_fab).performClick();
        assertTrue(OtunzHarness.startNext(activity) instanceof MainActivity);
    }
}
