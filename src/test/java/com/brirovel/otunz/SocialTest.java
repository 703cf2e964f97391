/*
 * Robolectric tests of likes, deleting posts, comments, signing in and out, and the notification
 * list. Each test checks both what the screen shows and what the server returns over HTTP at the
 * base in otunz.api.base. The account that signs in is chosen by setting otunz.facebook.user to
 * "id:Name" before the My feed header's login button is tapped, and tearDown clears the property.
 * Helpers are split into steps a user takes and readers of the screen and server. Server work is
 * asynchronous, so assertions poll with waitUntil. LEGACY graphics mode lets badge() read drawn
 * text back from ShadowCanvas.
 */
package com.brirovel.otunz;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brirovel.otunz.service.RegistrationIntentService;
import com.brirovel.otunz.ui.activity.CommentActivity;
import com.brirovel.otunz.ui.activity.NotificationActivity;
import com.brirovel.otunz.ui.activity.SingleFeedActivity;
import com.brirovel.otunz.ui.widget.OtunzRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static com.brirovel.otunz.OtunzHarness.idle;
import static com.brirovel.otunz.OtunzHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Likes, deleting posts, comments, sign in / out and notifications. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SocialTest {

    /**
     * Account strings are "user id:display name". signIn shows the part after the colon as the
     * profile name.
     */
    private static final String ANN = "100001:Ann A";
    private static final String BOB = "100002:Bob B";
    /**
     * Tokens for the same two users, used to call the API directly as that user, for example to
     * ask whether the user liked a post.
     */
    private static final String ANN_TOKEN = OtunzHarness.token("100001", "Ann A");
    private static final String BOB_TOKEN = OtunzHarness.token("100002", "Bob B");

    @Before
    public void setUp() {
        // Clears harness state, so post ids start again at 1, as the id comments in each test
        // assume.
        OtunzHarness.reset();
    }

    @After
    public void tearDown() {
        // Removes the chosen account so that it cannot sign in a later test.
        System.clearProperty("otunz.facebook.user");
    }

    /** The like button and a double tap move the count by one; the server keeps each user's like. */
    @Test
    public void twoUsersLikeAndUnlikeAPost() throws Exception {
        OtunzHarness.post(BOB_TOKEN, "Bob", "hi", "TH"); // id 1
        Activity feed = OtunzHarness.launch();
        RecyclerView pub = publicFeed(feed, 1);
        signIn(feed, ANN);
        // Ann's like raises the count from 0 to 1 on screen. The server is then asked, with Ann's
        // token, whether she likes post 1.
        row(pub, 0).findViewById(R.id.likebutton).performClick();
        waitUntil("Ann's like shown", () -> "1".equals(text(row(pub, 0), R.id.likecount)));
        waitUntil("Ann's like kept", () -> api("feed/1", "fb_token", ANN_TOKEN).contains("\"is_like\":true,"));

        signOut(feed);
        signIn(feed, BOB);
        // Bob owns the post, so the card's delete item becomes visible once the list has been
        // rebound for him. That change shows that his view of the feed has loaded.
        waitUntil("Bob's view of the feed", () -> deleteItem(row(pub, 0)).isVisible());
        View image = row(pub, 0).findViewById(R.id.feed_image);
        // Two taps on the image count as a double tap and like the post. The count goes from 1 to
        // 2 without opening any other screen.
        image.performClick();
        image.performClick();
        waitUntil("Bob's like shown", () -> "2".equals(text(row(pub, 0), R.id.likecount)));
        waitUntil("Bob's like kept", () -> api("feed/1", "fb_token", BOB_TOKEN).contains("\"is_like\":true,"));
        assertNull(shadowOf(feed).getNextStartedActivity());
        // The like button toggles, so Bob's second like action removes his like. The count falls
        // back to 1, and Ann's like stays on the server.
        row(pub, 0).findViewById(R.id.likebutton).performClick();
        waitUntil("Bob's unlike shown", () -> "1".equals(text(row(pub, 0), R.id.likecount)));
        waitUntil("Bob's unlike kept", () -> api("feed/1", "fb_token", BOB_TOKEN).contains("\"is_like\":false,"));
        assertTrue(api("feed/1").contains("\"like_count\":1,"));
    }

    /** The card menu offers delete on one's own post only; after the confirm the server and the list lose it. */
    @Test
    public void deleteOwnPostFromTheCardMenu() throws Exception {
        OtunzHarness.post(BOB_TOKEN, "Bob", "hi", "TH"); // id 1
        // Ann's post, the newest, is row 0. Bob's post is row 1.
        OtunzHarness.post(ANN_TOKEN, "Ann", "hello", "TH"); // id 2, first in the feed
        Activity feed = OtunzHarness.launch();
        RecyclerView pub = publicFeed(feed, 2);
        signIn(feed, ANN);
        waitUntil("Ann's view of the feed", () -> deleteItem(row(pub, 0)).isVisible());
        // Delete is offered only on one's own post, so it is hidden on Bob's card.
        assertFalse(deleteItem(row(pub, 1)).isVisible());

        menu(row(pub, 0), R.id.card_toolbar, R.id.feed_action_delete);
        // Nothing is deleted until the confirm dialog's positive button is pressed.
        confirm();
        waitUntil("the card gone", () -> pub.getAdapter().getItemCount() == 1);
        assertEquals("Bob", text(row(pub, 0), R.id.feed_credit));
        // The server reports the deleted post as not found. Bob's post, now row 0, remains.
        assertTrue(api("feed/2").contains("feed not found"));
    }

    /** The My feed header signs in and shows the profile and own posts; logout clears them and tells the server. */
    @Test
    public void signInShowsMyFeedAndLogoutClearsIt() throws Exception {
        OtunzHarness.post(ANN_TOKEN, "Ann", "hello", "TH"); // id 1
        OtunzHarness.post(BOB_TOKEN, "Bob", "hi", "TH");
        Activity feed = OtunzHarness.launch();
        // Runs the registration service started by the feed, so a push token exists to send on
        // sign-in.
        Robolectric.buildIntentService(RegistrationIntentService.class, shadowOf(feed).getNextStartedService())
                .create().handleIntent();
        System.setProperty("otunz.facebook.user", ANN);
        page(feed, 1);
        RecyclerView mine = list(feed, 1);
        // Signs in from the My feed header directly, without the signIn helper, so the test can
        // inspect My feed afterwards.
        row(mine, 0).findViewById(R.id.layout_profile_authButton).performClick();
        // My feed holds the header plus Ann's one post, so two rows. Bob's post is not in it.
        waitUntil("Ann's posts", () -> mine.getAdapter().getItemCount() == 2);
        assertEquals("Ann A", text(row(mine, 0), R.id.layout_profile_name));
        assertEquals("1", text(row(mine, 0), R.id.layout_profile_post_count));
        assertEquals("Ann", text(row(mine, 1), R.id.feed_credit));
        waitUntil("the push token sent", () -> OtunzHarness.SERVER.getPushTokens("100001").size() == 1);

        shadowOf(feed).clickMenuItem(R.id.feed_action_logout);
        // Logout tells the server, and the server drops Ann's push token.
        waitUntil("the server told", () -> OtunzHarness.SERVER.getPushTokens("100001").isEmpty());
        idle(200);
        // After logout only the header row is left, with the login button shown again.
        assertEquals(1, mine.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(mine, 0).findViewById(R.id.layout_profile_authButton).getVisibility());
        // Signed out, the bell shows the not-logged-in dialog and starts no activity.
        shadowOf(feed).clickMenuItem(R.id.feed_action_notification);
        assertEquals(feed.getString(R.string.notification_not_login), dialogText());
        assertNull(shadowOf(feed).getNextStartedActivity());

        page(feed, 0);
        // Row 1 of the public feed is Ann's older post. Liking it while signed out shows the like
        // warning.
        row(list(feed, 0), 1).findViewById(R.id.likebutton).performClick();
        assertEquals(feed.getString(R.string.android_alert_oops_like), dialogText());
    }

    /** From a card's comment icon, add, edit and delete one's own comment. */
    @Test
    public void addEditAndDeleteOwnComment() throws Exception {
        OtunzHarness.post(BOB_TOKEN, "Bob", "hi", "TH"); // id 1
        Activity feed = OtunzHarness.launch();
        RecyclerView pub = publicFeed(feed, 1);
        signIn(feed, ANN);
        // Opens the comment screen for Bob's post from the card's comment area.
        Activity comments = openComments(feed, pub, 0);
        RecyclerView list = comments(comments);

        send(comments, "nice");
        waitUntil("the comment", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("nice", text(row(list, 0), R.id.comment_message));
        // Post 1's comments on the server now include the new message.
        assertTrue(api("comments", "feed_id", "1").contains("\"message\":\"nice\""));

        // Editing works on the last row, which here is the only comment.
        editComment(comments, list, "nicer");
        waitUntil("the edit", () -> "nicer".equals(text(row(list, 0), R.id.comment_message)));
        assertTrue(api("comments", "feed_id", "1").contains("\"message\":\"nicer\""));

        menu(row(list, 0), R.id.comment_toolbar, R.id.comment_action_delete);
        confirm();
        waitUntil("the comment gone", () -> list.getAdapter().getItemCount() == 0);
        assertTrue(api("comments", "feed_id", "1").contains("\"data\":[]"));

        // Bob comments and then deletes it from his phone: a pull-to-refresh shows each
        OtunzRecyclerView swipeList = comments.findViewById(R.id.comment_list);
        // Bob comments through the API. The response holds the new comment's id, which is used to
        // delete it below.
        String bobs = api("add_comment", "feed_id", "1", "message", "hi", "fb_token", BOB_TOKEN);
        // The open screen does not update by itself. Only a pull-to-refresh shows the added
        // comment and, later, its removal.
        OtunzHarness.pullToRefresh(swipeList);
        waitUntil("Bob's comment", () -> list.getAdapter().getItemCount() == 1);
        api("del_comment", "comment_id", OtunzHarness.data(bobs, "comment_id"), "fb_token", BOB_TOKEN);
        OtunzHarness.pullToRefresh(swipeList);
        waitUntil("Bob's comment gone", () -> list.getAdapter().getItemCount() == 0);
    }

    /** Bob likes and comments on Ann's post through the app; Ann's bell lists both and opens the post. */
    @Test
    public void notificationsShowOthersActionsAndOpenThePost() throws Exception {
        OtunzHarness.post(ANN_TOKEN, "Ann", "hello", "TH"); // id 1
        Activity feed = OtunzHarness.launch();
        RecyclerView pub = publicFeed(feed, 1);
        signIn(feed, BOB);
        // Bob likes Ann's post and then comments on it, so Ann receives two notifications, newest
        // first.
        row(pub, 0).findViewById(R.id.likebutton).performClick();
        Activity comments = openComments(feed, pub, 0);
        send(comments, "great");
        waitUntil("Bob's comment", () -> comments(comments).getAdapter().getItemCount() == 1);
        // Closes the comment screen before signing out, so that the feed is current again.
        comments.finish();
        signOut(feed);

        signIn(feed, ANN);
        shadowOf(feed).clickMenuItem(R.id.feed_action_notification);
        Activity notes = OtunzHarness.startNext(feed);
        assertTrue(notes instanceof NotificationActivity);
        RecyclerView list = notifications(notes);
        waitUntil("the notifications", () -> list.getAdapter().getItemCount() == 2);
        // The comment came after the like, so it is row 0 and the like is row 1.
        assertEquals("Bob B commented on your photo", text(row(list, 0), R.id.notification_msg));
        assertEquals("Bob B liked your photo", text(row(list, 1), R.id.notification_msg));

        // Tapping a notification row opens the post in SingleFeedActivity. That screen shows the
        // one comment made above.
        row(list, 1).findViewById(R.id.notification_row).performClick();
        Activity single = OtunzHarness.startNext(notes);
        assertTrue(single instanceof SingleFeedActivity);
        RecyclerView post = ((OtunzRecyclerView) single.findViewById(R.id.fragment_single_feed)
                .findViewById(R.id.feed)).getRealRecyclerView();
        waitUntil("the post", () -> post.getAdapter().getItemCount() == 1);
        assertEquals("Ann", text(row(post, 0), R.id.feed_credit));
        assertEquals("1", text(row(post, 0), R.id.comment_count));
    }

    /** Signed out: like, the bell, the drawer's notifications and sending a comment give a dialog and send nothing. */
    @Test
    public void signedOutActionsShowDialogsAndSendNothing() throws Exception {
        OtunzHarness.post(BOB_TOKEN, "Bob", "hi", "TH"); // id 1
        Activity feed = OtunzHarness.launch();
        RecyclerView pub = publicFeed(feed, 1);

        row(pub, 0).findViewById(R.id.likebutton).performClick();
        assertEquals(feed.getString(R.string.android_alert_oops_like), dialogText());
        // The refused like leaves the count at 0 on screen.
        assertEquals("0", text(row(pub, 0), R.id.likecount));
        shadowOf(feed).clickMenuItem(R.id.feed_action_notification);
        assertEquals(feed.getString(R.string.notification_not_login), dialogText());
        // Dismissed, so the next dialogText call reads the drawer's dialog and not this one.
        ShadowDialog.getLatestDialog().dismiss();
        ((NavigationView) feed.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.main_menu_notification, 0);
        assertEquals(feed.getString(R.string.notification_not_login), dialogText());

        Activity comments = openComments(feed, pub, 0);
        send(comments, "hi");
        // Sending while signed out shows the comment warning. After a pause, the server still
        // shows no likes and no comments for post 1.
        assertEquals(feed.getString(R.string.android_alert_oops_comment), dialogText());
        idle(300);
        assertTrue(api("feed/1").contains("\"like_count\":0,\"comment_count\":0"));
    }

    /** Comments page by 50; only one's own have the menu; empty text shakes the button or, when editing, shows a dialog. */
    @Test
    public void commentsPageAndOwnRules() throws Exception {
        OtunzHarness.post(ANN_TOKEN, "Ann", "hello", "TH"); // id 1
        // 51 comments from Bob, one more than a page of 50.
        bobComments(51);
        Activity feed = OtunzHarness.launch();
        RecyclerView pub = publicFeed(feed, 1);
        signIn(feed, ANN);
        Activity comments = openComments(feed, pub, 0);
        RecyclerView list = comments(comments);
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 50);
        // Scrolling to the last loaded row fetches the next page. The page holds the single
        // comment c50, which is row 50.
        list.scrollToPosition(49);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 51);
        assertEquals("c50", text(row(list, 50), R.id.comment_message));
        // Bob's comment has no menu for Ann: the comment toolbar is GONE on comments that are not
        // her own.
        assertEquals(View.GONE, row(list, 50).findViewById(R.id.comment_toolbar).getVisibility());

        // An empty message is not sent. It starts an animation on the send button instead.
        send(comments, "");
        assertNotNull(comments.findViewById(R.id.comment_btn_send).getAnimation());
        send(comments, "mine");
        // Her own comment is appended as row 51, and the menu is visible on it.
        waitUntil("my comment", () -> list.getAdapter().getItemCount() == 52);
        assertEquals(View.VISIBLE, row(list, 51).findViewById(R.id.comment_toolbar).getVisibility());
        // Saving an empty edit shows a dialog and leaves the comment unchanged, both on screen and
        // in the server's count of 52.
        editComment(comments, list, "");
        assertEquals(comments.getString(R.string.comment_alert_edit_failed_insert_text), dialogText());
        assertEquals("mine", text(row(list, 51), R.id.comment_message));
        assertTrue(api("feed/1").contains("\"comment_count\":52"));
    }

    /** Notifications page by 40; opening them marks all read on the server and the bell's badge resets. */
    @Test
    public void notificationsPageAndResetTheBadge() throws Exception {
        OtunzHarness.post(ANN_TOKEN, "Ann", "hello", "TH"); // id 1
        // 41 comments from Bob produce 41 unread notifications for Ann, one more than a page of
        // 40.
        bobComments(41);
        Activity feed = OtunzHarness.launch();
        signIn(feed, ANN);
        // The badge count is read from the drawn text. It shows 41 after sign-in.
        waitUntil("the badge", () -> "41".equals(badge(feed)));
        shadowOf(feed).clickMenuItem(R.id.feed_action_notification);
        // Opening the bell resets the badge to no text.
        waitUntil("the badge reset", () -> "".equals(badge(feed)));
        Activity notes = OtunzHarness.startNext(feed);
        RecyclerView list = notifications(notes);
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 40);
        // Opening the list marks every notification read on the server.
        waitUntil("all read", () -> api("notification_unread_count", "fb_token", ANN_TOKEN).contains("\"unread_count\":0"));
        // Scrolling to row 39 loads the second page, which holds the 41st notification.
        list.scrollToPosition(39);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 41);
    }

    /** In My feed the header is row 0: a card's menu acts on its own post, and a failed delete shows a dialog. */
    @Test
    public void myFeedDeletesTheTappedPostAndReportsFailure() throws Exception {
        OtunzHarness.post(ANN_TOKEN, "Ann", "first", "TH"); // id 1
        OtunzHarness.post(ANN_TOKEN, "Ann", "second", "TH"); // id 2, first in the list
        Activity feed = OtunzHarness.launch();
        signIn(feed, ANN);
        page(feed, 1);
        RecyclerView mine = list(feed, 1);
        // Header plus two posts: row 1 is post 2, the newer one, and row 2 is post 1.
        waitUntil("Ann's posts", () -> mine.getAdapter().getItemCount() == 3);

        // Deleting from row 2 must remove post 1, the tapped post, and leave post 2 alone. The
        // header offset must therefore not shift the target.
        menu(row(mine, 2), R.id.card_toolbar, R.id.feed_action_delete);
        confirm();
        waitUntil("the card gone", () -> mine.getAdapter().getItemCount() == 2);
        assertTrue(api("feed/1").contains("feed not found"));
        assertFalse(api("feed/2").contains("feed not found"));

        // Post 2 is deleted on the server behind the app's back, so the app's own delete of it
        // fails.
        api("delete_feed", "feed_id", "2", "fb_token", ANN_TOKEN); // gone from another device
        menu(row(mine, 1), R.id.card_toolbar, R.id.feed_action_delete);
        confirm();
        waitUntil("the failure dialog",
                () -> feed.getString(R.string.feed_alert_delete_failed).equals(dialogText()));
        // On failure the card stays, so the list still holds the header and post 2.
        assertEquals(2, mine.getAdapter().getItemCount());
    }

    // ---- steps a user takes ----

    /** Signs in {@code account} with the My feed header's button, then goes back to the public feed. */
    private static void signIn(Activity feed, String account) {
        // Must be set before the login button is tapped, because the tap signs in whichever
        // account the property names.
        System.setProperty("otunz.facebook.user", account);
        page(feed, 1);
        RecyclerView mine = list(feed, 1);
        row(mine, 0).findViewById(R.id.layout_profile_authButton).performClick();
        // The display name is the part after the first colon, for example "100001:Ann A" gives
        // "Ann A".
        String name = account.substring(account.indexOf(':') + 1);
        // Waits until the header shows that name, so the sign-in has finished before the test goes
        // back to page 0.
        waitUntil("the profile", () -> name.equals(text(row(mine, 0), R.id.layout_profile_name)));
        page(feed, 0);
    }

    private static void signOut(Activity feed) {
        page(feed, 1);
        // Logs out from the My feed page and then allows 300 ms for the sign-out to settle.
        shadowOf(feed).clickMenuItem(R.id.feed_action_logout);
        idle(300);
    }

    private static void page(Activity feed, int page) {
        ((ViewPager) feed.findViewById(R.id.activity_feed_pager)).setCurrentItem(page);
        idle(500);
    }

    private static Activity openComments(Activity feed, RecyclerView list, int position) {
        row(list, position).findViewById(R.id.comment_container).performClick();
        // The comment area starts the comment screen. The 300 ms idle gives its first load time to
        // begin.
        Activity comments = OtunzHarness.startNext(feed);
        assertTrue(comments instanceof CommentActivity);
        idle(300);
        return comments;
    }

    private static void send(Activity comments, String message) {
        ((EditText) comments.findViewById(R.id.comment_text)).setText(message);
        // Sends without waiting, so callers poll for the result or read the dialog themselves.
        comments.findViewById(R.id.comment_btn_send).performClick();
    }

    /** Edits the last comment in its EditCommentDialog. */
    private static void editComment(Activity comments, RecyclerView list, String message) {
        // The edit item opens a dialog fragment, tagged "fragment_edit_name", that has its own
        // text field and send button.
        menu(row(list, list.getAdapter().getItemCount() - 1), R.id.comment_toolbar, R.id.comment_action_edit);
        idle(100);
        // The dialog is a framework DialogFragment, so it is found through getFragmentManager.
        DialogFragment edit = (DialogFragment) comments.getFragmentManager().findFragmentByTag("fragment_edit_name");
        ((EditText) edit.getDialog().findViewById(R.id.comment_text)).setText(message);
        edit.getDialog().findViewById(R.id.comment_btn_send).performClick();
        idle(100);
    }

    private static void menu(View row, int toolbar, int item) {
        ((Toolbar) row.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
        idle(100);
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);
    }

    // ---- what the screen and the server show ----

    private static RecyclerView publicFeed(Activity feed, int posts) {
        // Returns the public list after waiting for the given number of posts. Later positions can
        // then be read without nulls.
        RecyclerView pub = list(feed, 0);
        waitUntil("the feed", () -> pub.getAdapter().getItemCount() == posts);
        return pub;
    }

    private static RecyclerView list(Activity feed, int page) {
        // The pager's fragment at index page owns the list: 0 is the public feed, 1 is My feed.
        View root = ((FragmentActivity) feed).getSupportFragmentManager().getFragments().get(page).getView();
        // OtunzRecyclerView wraps the RecyclerView, and view holders are looked up on the inner
        // one.
        return ((OtunzRecyclerView) root.findViewById(R.id.feed)).getRealRecyclerView();
    }

    private static RecyclerView notifications(Activity notes) {
        return ((OtunzRecyclerView) notes.findViewById(R.id.fragment_notification)).getRealRecyclerView();
    }

    private static RecyclerView comments(Activity comments) {
        return ((OtunzRecyclerView) comments.findViewById(R.id.comment_list)).getRealRecyclerView();
    }

    private static View row(RecyclerView list, int position) {
        // A view holder exists only for laid-out positions. The helper scrolls and idles first,
        // because findViewHolderForAdapterPosition otherwise returns null.
        list.scrollToPosition(position);
        idle(40);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static android.view.MenuItem deleteItem(View card) {
        return ((Toolbar) card.findViewById(R.id.card_toolbar)).getMenu().findItem(R.id.feed_action_delete);
    }

    private static String dialogText() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Returns null when no dialog exists or the latest one is closed, so a closed dialog never
        // matches an expected text.
        return dialog != null && dialog.isShowing() ? dialog.getContentView().getText().toString() : null;
    }

    /** The count the bell's badge draws ("" when none). */
    private static String badge(Activity feed) {
        Toolbar toolbar = feed.findViewById(R.id.activity_feed_toolbar);
        // The bell's icon is a layer list, and its ic_badge layer draws the count.
        Drawable badge = ((LayerDrawable) toolbar.getMenu().findItem(R.id.feed_action_notification).getIcon())
                .findDrawableByLayerId(R.id.ic_badge);
        // Draws the badge layer onto a 48 by 48 bitmap. In LEGACY mode the shadow canvas records
        // each text draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        badge.setBounds(0, 0, 48, 48);
        badge.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // The first recorded text is the count. No text drawn means no badge, returned as "".
        return drawn.getTextHistoryCount() == 0 ? "" : drawn.getDrawnTextEvent(0).text;
    }

    /** Comments c0, c1, ... by Bob on post 1, as from his phone. */
    private static void bobComments(int count) {
        for (int i = 0; i < count; i++) {
            // Each message is "c" plus its index, so 3 comments are c0, c1 and c2, in that order.
            api("add_comment", "feed_id", "1", "message", "c" + i, "fb_token", BOB_TOKEN);
        }
    }

    private static String api(String endpoint, String... params) {
        // The URL is the configured base, then /api_otunz/, then the endpoint, then a query.
        StringBuilder url = new StringBuilder(System.getProperty("otunz.api.base") + "/api_otunz/" + endpoint + "?");
        try {
            // params are name and value pairs and must have an even length. Each value is
            // URL-encoded, and a trailing & is left. For example, ("feed/1", "fb_token", T) gives
            // base/api_otunz/feed/1?fb_token=T&.
            for (int i = 0; i < params.length; i += 2) {
                url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
            }
            try (InputStream in = new URL(url.toString()).openStream()) {
                // Returns the whole response body as UTF-8 text, which the tests search for JSON
                // fragments.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // IOException is checked, so it is wrapped as unchecked. api can then be called inside
            // the waitUntil lambdas.
            throw new UncheckedIOException(e);
        }
    }
}
