package com.galrorio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.galrorio.TWOFApplication;
import com.galrorio.model.User;
import com.galrorio.picturedetect.SetingActivity;
import com.galrorio.ui.fragment.FunFragement;
import com.galrorio.ui.fragment.TimeLineFM;
import com.xiaoqiao.theworldofface.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class WMainActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void mainScreenShowsBothPagesAndFollowsTheTabs() {
        WMainActivity activity = Robolectric.setupActivity(WMainActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":0") instanceof TimeLineFM);
        assertEquals("使用QQ登录", ((Button) activity.navigation_view.getHeaderView(0).findViewById(R.id.loginbtn)).getText().toString());
        activity.findViewById(R.id.ImageView2).performClick();
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.ImageView2.isSelected());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":1") instanceof FunFragement);
    }

    @Test
    public void otherScreensStart() {
        assertNotNull(Robolectric.setupActivity(MainActivity.class));
        assertNotNull(Robolectric.setupActivity(com.galrorio.ui.SetingActivity.class));
        User user = new User();
        user.setId("u1");
        TWOFApplication.shareApplication(RuntimeEnvironment.getApplication()).setLoginUser(user);
        assertNotNull(Robolectric.setupActivity(MyFace.class));
        assertNotNull(Robolectric.setupActivity(SetingActivity.class));
    }
}
