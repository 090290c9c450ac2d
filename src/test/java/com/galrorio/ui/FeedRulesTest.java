/*
 * Checks two feed rules end to end: how comments stored through Op4apicloud come back as a feed
 * item's tags and user count, and that a refresh returning an empty page keeps the rows already
 * shown. The first test stores comments one at a time under changing logged-in users and then
 * fetches the first page through MyStringRequest; the second hides the only item before pulling to
 * refresh, using FeedJobsTest's helpers.
 */
package com.galrorio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galrorio.Op4apicloud;
import com.galrorio.TWOFApplication;
import com.galrorio.model.FeedItem;
import com.galrorio.model.TagItem;
import com.galrorio.model.User;
import com.galrorio.util.MyStringRequest;
import com.xiaoqiao.theworldofface.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void commentsStoredThroughOp4apicloudComeBackAsLabelsAndCountOncePerUser() {
        // An item with score 77, message hi and a right-eye position, read back below as its first
        // two tags.
        JSONObject item = standIns.apiCloud.create("item", new JSONObject().fluentPut("score", 77).fluentPut("imamessage", "hi")
                .fluentPut("face_eye_right_x", 90).fluentPut("face_eye_right_y", 33));
        String id = item.getString("id");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] names = {"one", "two", "star", "anon"};
        // Each spot is two coordinates and two flags passed to upLoadDetialItem; the first flag is
        // 1 only for two, which comes back as the one tag not on the left.
        int[][] spots = {{40, 10, 0, 0}, {50, 80, 1, 0}, {60, 30, 0, 1}, {70, 20, 0, 0}};
        for (int i = 0; i < 4; i++) {
            User user = new User();
            // The first three comments come from u7 and the last from a user with no id.
            user.setId(i < 3 ? "u7" : null);
            TWOFApplication.shareApplication(activity).setLoginUser(user);
            Op4apicloud.upLoadDetialItem(activity, spots[i][0], spots[i][1], names[i], id, spots[i][2], spots[i][3]);
            int n = i + 1;
            // Waits for each comment to be stored before sending the next, so they are stored in
            // this order.
            assertTrue(StandIns.waitFor(() -> standIns.apiCloud.related("item", id, FeedJobsTest.COMMENTS).size() == n));
        }

        List<FeedItem> got = new ArrayList<>();
        MyStringRequest.request(activity, Op4apicloud.getMainShowUrl(0, 0), r -> got.addAll(JSON.parseArray(r, FeedItem.class)), null);
        assertTrue(StandIns.waitFor(() -> got.size() == 1));
        FeedItem feedItem = got.get(0);
        // Three comments from u7 count as one and the comment without a user id as another, giving
        // 2.
        assertEquals(2, feedItem.getPreitem_comment_itemsize());
        List<String> tags = new ArrayList<>();
        for (TagItem tag : feedItem.getTagList()) {
            // Tags come back as score, message, then comments in stored order; each comment's two
            // uploaded coordinates are swapped, so spot 40, 10 becomes 10.0, 40.0.
            tags.add(tag.getTrueName() + "@" + tag.getX() + "," + tag.getY() + (tag.isLeft() ? "L" : "R"));
        }
        assertEquals(Arrays.asList("颜值:77@70.0,33.0L", "hi@8.0,90.0L", "one@10.0,40.0L", "two@80.0,50.0R", "star@30.0,60.0L",
                "anon@20.0,70.0L"), tags);
    }

    @Test
    public void refreshThatGetsAnEmptyPageKeepsTheOldRows() throws Exception {
        JSONObject item = standIns.apiCloud.create("item", new JSONObject().fluentPut("imamessage", "kept"));
        WMainActivity activity = Robolectric.buildActivity(WMainActivity.class).setup().get();
        RecyclerView list = FeedJobsTest.page(activity, 0);
        assertTrue(StandIns.waitFor(() -> FeedJobsTest.row(list, 0).contains("kept")));
        // Hiding the only item makes the refresh return an empty page.
        item.put("states", 1);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swiperefresh_layout);
        FeedJobsTest.pull(swipe);
        assertTrue(StandIns.waitFor(() -> !swipe.isRefreshing()));
        // The empty page leaves the old row in place rather than clearing the list.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(FeedJobsTest.row(list, 0).contains("kept"));
    }
}
