/*
 * Builds WMainActivity and checks its ViewPager pages, the tab image views that switch between
 * them, the hidden title-bar buttons and the action button of the second page. Fragments are found
 * by the tag "android:switcher:<pager id>:<position>", the name FragmentPagerAdapter gives each
 * fragment it adds, so the check depends on the pager using that adapter.
 */
package com.galrorio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.galrorio.ui.fragment.FunFragement;
import com.galrorio.ui.fragment.TimeLineFM;
import com.xiaoqiao.theworldofface.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class WMainActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void mainScreenShowsBothPagesAndFollowsTheTabs() {
        WMainActivity activity = Robolectric.setupActivity(WMainActivity.class);
        // Page 0 must be TimeLineFM, and with no login the header shows the logged-out label.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":0") instanceof TimeLineFM);
        assertEquals("使用QQ登录", ((Button) activity.navigation_view.getHeaderView(0).findViewById(R.id.loginbtn)).getText().toString());
        // Both visibilities that FeedJobsTest.buttons reports for the title bar must be GONE.
        assertEquals(Arrays.asList(View.GONE, View.GONE), FeedJobsTest.buttons(activity.findViewById(R.id.title_bar)));
        activity.findViewById(R.id.ImageView2).performClick();
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        // ImageView2 moves the pager to page 1 and becomes selected.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.ImageView2.isSelected());
        activity.findViewById(R.id.ImageView3).performClick();
        // Clicking ImageView3 afterwards changes nothing: the pager stays on page 1 and ImageView2
        // stays the only selected tab.
        assertEquals(Arrays.asList(1, false, true, false), Arrays.asList(pager.getCurrentItem(),
                activity.ImageView1.isSelected(), activity.ImageView2.isSelected(), activity.ImageView3.isSelected()));
        Fragment fun = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":1");
        assertTrue(fun instanceof FunFragement);
        assertEquals(Arrays.asList(View.GONE, View.GONE), FeedJobsTest.buttons(fun.getView().findViewById(R.id.title_bar)));
        // The fab on the second page must start an ACTION_PICK intent.
        fun.getView().findViewById(R.id.fab).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
