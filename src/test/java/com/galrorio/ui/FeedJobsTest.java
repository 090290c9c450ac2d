/*
 * Exercises the feed lists: paging newest first with comment labels, pull-to-refresh, loading
 * more, storing a comment at a tapped spot, the fun cards page, the user's own photos with hiding,
 * and the old main screen. Records are created through the StandIns rule's apiCloud before a
 * screen starts, and the helpers read back what the screen shows: row collects a laid-out row's
 * texts, page finds a pager page's list, pull drives a refresh by touch, and offAndBack scrolls a
 * row away and back. Thread snapshots taken before a screen starts let each test count the Volley
 * dispatcher threads that screen created.
 */
package com.galrorio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkDispatcher;
import com.galrorio.TWOFApplication;
import com.galrorio.camera.ui.PhotoProcessActivity;
import com.galrorio.model.FeedItem;
import com.galrorio.model.User;
import com.xiaoqiao.theworldofface.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Start;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    /**
     * Relation that links an item to its comments; FeedRulesTest uses it too.
     */
    static final String COMMENTS = "item_comment_item";
    @Rule
    public final StandIns standIns = new StandIns();

    /**
     * Every item gets score 60, which rows show as the 颜值:60 label, and a right-eye position; the
     * created record is returned so a test can set states on it afterwards.
     */
    JSONObject item(String userid, String message) {
        return standIns.apiCloud.create("item", new JSONObject().fluentPut("userid", userid).fluentPut("imamessage", message)
                .fluentPut("score", 60).fluentPut("face_eye_right_x", 85).fluentPut("face_eye_right_y", 40));
    }

    /** The visible texts of the row at that adapter position (none while it is not laid out). */
    static List<String> row(RecyclerView list, int position) {
        // Null while the row is not laid out, which gives an empty list rather than an exception.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? new ArrayList<>() : Start.texts(holder.itemView, new ArrayList<>());
    }

    /** The visibility of the title bar's left and right buttons. */
    static List<Integer> buttons(View titleBar) {
        return Arrays.asList(titleBar.findViewById(R.id.title_left_btn).getVisibility(), titleBar.findViewById(R.id.title_right_btn).getVisibility());
    }

    static Set<Thread> threads() {
        // A copy, so later thread changes don't alter the snapshot.
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /** The live Volley network threads that were not there before: one request queue has four. */
    static long newVolleyThreads(Set<Thread> before) {
        // Four new dispatcher threads mean every request of the screen went through one queue;
        // each further queue would add four more.
        return threads().stream().filter(t -> !before.contains(t) && t instanceof NetworkDispatcher).count();
    }

    /** Scrolls the first row off screen and back (from the view cache, not bound again), then waits out its labels. */
    static void offAndBack(RecyclerView list) {
        // Scrolling by the row height plus 50 takes the row fully off screen; the 300 ms idle lets
        // delayed label drawing finish before the caller checks that the labels are still there.
        int by = list.getChildAt(0).getHeight() + 50;
        list.scrollBy(0, by);
        list.scrollBy(0, -by);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static RecyclerView page(AppCompatActivity activity, int page) {
        // Same switcher tag FragmentPagerAdapter gives each page, so page 0 is the feed and page 1
        // the fun cards.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":" + page)
                .getView().findViewById(R.id.recycler_view);
    }

    /**
     * Pulls the list down by hand, far enough to start a refresh. The layout calls its listener when the
     * spinner's view animation ends, which needs drawing that Robolectric does not do: that call is made here.
     */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, then moves to 60 and 800 and up at 800, all at one timestamp; a drag that
        // long starts a refresh.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_UP, 800}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        assertTrue(swipe.isRefreshing());
        // Reads the listener from the private mListener field and calls onRefresh directly, only
        // after isRefreshing has confirmed the drag was taken.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void feedShowsNewestFirstWithLabelsRefreshesAndLoadsMore() throws Exception {
        // 45 items plus a hidden one and a top one are more than two pages of 20.
        for (int i = 0; i < 45; i++) {
            item("u1", "m" + i);
        }
        // states 1 marks the record hidden; it must never appear in the list.
        item("u1", "hidden").put("states", 1);
        JSONObject top = item("u2", "top");
        standIns.apiCloud.relate("item", top.getString("id"), COMMENTS, new JSONObject().fluentPut("message", "nice").fluentPut("position_x", 20));
        Set<Thread> before = threads();
        WMainActivity activity = Robolectric.buildActivity(WMainActivity.class).setup().get();
        RecyclerView list = page(activity, 0);
        // A page holds 20 rows, newest first; row 0 is top with its comment label after the score
        // and message, and row 1 is m44.
        assertTrue(StandIns.waitFor(() -> list.getAdapter().getItemCount() == 20 && row(list, 1).size() == 2));
        assertEquals(Arrays.asList("颜值:60", "top", "nice"), row(list, 0));
        assertEquals(Arrays.asList("颜值:60", "m44"), row(list, 1));
        offAndBack(list);
        assertEquals(Arrays.asList("颜值:60", "top", "nice"), row(list, 0));

        // After the refresh the newest item comes first and the list still holds 20 rows: the page
        // is replaced, not added to.
        item("u2", "fresh");
        pull((SwipeRefreshLayout) activity.findViewById(R.id.swiperefresh_layout));
        assertTrue(StandIns.waitFor(() -> row(list, 0).contains("fresh")));
        assertEquals(20, list.getAdapter().getItemCount());

        // Reaching the last row loads the next 20.
        list.scrollToPosition(19);
        assertTrue(StandIns.waitFor(() -> list.getAdapter().getItemCount() == 40));
        list.scrollToPosition(39);
        // Counting from newest, fresh is at 0, top at 1 and m44 at 2, so position 39 is m44 minus
        // 37, that is m7.
        assertTrue(StandIns.waitFor(() -> row(list, 39).contains("m7")));
        // Load, refresh and load-more all shared one queue.
        assertEquals(4, newVolleyThreads(before));
    }

    @Test
    public void itemScreenStoresACommentAtTheTappedSpotAndTheFeedRowShowsIt() {
        JSONObject item = item("u1", "hello");
        WMainActivity main = Robolectric.buildActivity(WMainActivity.class).setup().get();
        RecyclerView feed = page(main, 0);
        assertTrue(StandIns.waitFor(() -> row(feed, 0).size() == 2));
        // Tapping the row's picture opens PhotoProcessActivity for that item.
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.picture).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoProcessActivity.class.getName(), open.getComponent().getClassName());
        PhotoProcessActivity activity = Robolectric.buildActivity(PhotoProcessActivity.class, open).setup().get();
        View picture = activity.findViewById(R.id.picture);
        assertTrue(StandIns.waitFor(() -> Start.texts(activity.findViewById(R.id.pictureLayout), new ArrayList<>())
                .equals(Arrays.asList("颜值:60", "hello"))));

        long t = SystemClock.uptimeMillis();
        // A tap at (80, 48) on the picture opens the comment dialog, possibly after a delay, hence
        // the wait.
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 80, 48, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 80, 48, 0));
        assertTrue(StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.messageet) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.okbtn).performClick();
        // An empty message is refused and the dialog stays open for another try.
        assertEquals("没表态不许发哦...", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.messageet)).setText("好看");
        dialog.findViewById(R.id.okbtn).performClick();
        List<JSONObject> stored = standIns.apiCloud.related("item", item.getString("id"), COMMENTS);
        assertTrue(StandIns.waitFor(() -> stored.size() == 1));
        // The tapped spot is stored as 25 and 15 rather than the raw pixel values, with comment
        // type 0.
        assertEquals(Arrays.asList("好看", 25, 15, 0), Arrays.asList(stored.get(0).get("message"),
                stored.get(0).get("position_x"), stored.get(0).get("position_y"), stored.get(0).get("commentype")));
        // The label is added on the item screen at once, while the feed row shows it only after
        // reloading.
        assertTrue(Start.texts(activity.findViewById(R.id.pictureLayout), new ArrayList<>()).contains("好看"));
        assertTrue(StandIns.waitFor(() -> row(feed, 0).contains("好看")));
    }

    @Test
    public void funListShowsTheCardsAndOpensTheCardsPage() {
        // Two cards created oldest first; the list shows the newest first.
        standIns.apiCloud.create("fun", new JSONObject().fluentPut("title", "old").fluentPut("content", "c0").fluentPut("url", "http://a.test/0"));
        standIns.apiCloud.create("fun", new JSONObject().fluentPut("title", "new").fluentPut("content", "c1").fluentPut("url", "http://a.test/1"));
        WMainActivity main = Robolectric.buildActivity(WMainActivity.class).setup().get();
        // ImageView2 switches the pager to the fun page.
        main.findViewById(R.id.ImageView2).performClick();
        RecyclerView list = page(main, 1);
        assertTrue(StandIns.waitFor(() -> list.getAdapter().getItemCount() == 2 && row(list, 1).size() == 2));
        assertEquals(Arrays.asList("new", "c1"), row(list, 0));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.picture).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The card's URL travels in the deal extra, and the web screen loads it in its only
        // content view.
        assertEquals("http://a.test/1", open.getStringExtra("deal"));
        Activity web = Robolectric.buildActivity(WebcastActivity.class, open).setup().get();
        WebView view = (WebView) ((FrameLayout) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://a.test/1", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void myPhotosListsTheUsersItemsAndHidesOneOnLongPress() {
        User user = new User();
        user.setId("u1");
        // Logs in u1 before the screen starts, since the list is limited to that user.
        TWOFApplication.shareApplication(RuntimeEnvironment.getApplication()).setLoginUser(user);
        // Of these four, only a and b are u1's and visible, so two rows show: b, then a.
        item("u1", "a");
        item("u1", "gone").put("states", 1);
        item("u2", "other");
        JSONObject b = item("u1", "b");
        Set<Thread> before = threads();
        MyFace activity = Robolectric.buildActivity(MyFace.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Neither title button is shown on this screen.
        assertEquals(Arrays.asList(View.GONE, View.GONE), buttons(activity.findViewById(R.id.title_bar)));
        assertTrue(StandIns.waitFor(() -> row(list, 1).size() == 2));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("颜值:60", "b"), row(list, 0));
        assertEquals(Arrays.asList("颜值:60", "a"), row(list, 1));

        // Long press then confirm hides b by setting its states to 1, leaving one row.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.picture).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIns.waitFor(() -> list.getAdapter().getItemCount() == 1 && row(list, 0).contains("a")));
        assertEquals(1, b.get("states"));

        // Rows recycled before their labels are drawn keep none in the pool.
        MyFace.PictureAdapter adapter = (MyFace.PictureAdapter) list.getAdapter();
        // Shows a copy of the rows, then empties the list after 50 ms, before the labels are
        // drawn, so both rows go to the recycled pool; after 300 ms each pooled row's picture
        // layout still has exactly 3 children.
        List<FeedItem> shown = new ArrayList<>(adapter.getItems());
        adapter.setList(shown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, list.getRecycledViewPool().getRecycledViewCount(0));
        for (int i = 0; i < 2; i++) {
            assertEquals(3, ((ViewGroup) list.getRecycledViewPool().getRecycledView(0).itemView.findViewById(R.id.pictureLayout)).getChildCount());
        }
        // One queue served the load, the hide and the relist.
        assertEquals(4, newVolleyThreads(before));
    }

    @Test
    public void oldMainScreenListsTheFeedOpensSettingsAndScoresAPickedPicture() throws Exception {
        // Four items, of which hello is newest and so shows first.
        for (int i = 0; i < 3; i++) {
            item("u1", "m" + i);
        }
        item("u1", "hello");
        Set<Thread> before = threads();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The left button (settings) is shown and the right one gone.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), buttons(activity.findViewById(R.id.title_bar)));
        assertTrue(StandIns.waitFor(() -> row(list, 0).size() == 2));
        assertEquals(Arrays.asList("颜值:60", "hello"), row(list, 0));
        offAndBack(list);
        assertEquals(Arrays.asList("颜值:60", "hello"), row(list, 0));
        pull((SwipeRefreshLayout) activity.findViewById(R.id.swiperefresh_layout));
        // The refresh ends by itself once its request is answered.
        assertTrue(StandIns.waitFor(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.swiperefresh_layout)).isRefreshing()));
        assertEquals(4, newVolleyThreads(before));

        activity.findViewById(R.id.title_left_btn).performClick();
        assertEquals(SetingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.fab).performClick();
        // The camera button uses startActivityForResult for the picker.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content Uri is passed unchanged as the scoring screen's data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent score = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity_xm.class.getName(), score.getComponent().getClassName());
        assertEquals(picked, score.getData());
    }
}
