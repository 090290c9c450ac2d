/*
 * Runs the main screen: a drawer whose navigation header shows login state, a ViewPager of two
 * fragments, and three tab icons kept in step with the current page. onCreate injects the views,
 * starts a silent update check, finds the header views by hand and builds the fragment list before
 * the adapter that reads it. onResume refreshes the header from the application's login user. Page
 * changes and icon taps update the icons' selected state. Menu items open a screen after login,
 * run a manual update check, open feedback, or show an about dialog.
 */
package com.galrorio.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.common.util.DiolgAnimator;
import com.galrorio.TWOFApplication;
import com.galrorio.model.User;
import com.galrorio.ui.fragment.FunFragement;
import com.galrorio.ui.fragment.TimeLineFM;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.iflytek.autoupdate.IFlytekUpdate;
import com.iflytek.autoupdate.IFlytekUpdateListener;
import com.iflytek.autoupdate.UpdateInfo;
import com.iflytek.autoupdate.UpdateType;
import com.stickercamera.base.BaseActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.fb.FeedbackAgent;
import com.xiaoqiao.theworldofface.R;

import java.util.ArrayList;
import java.util.List;

public class WMainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    MainAdapter mainAdapter;
    /**
     * MainAdapter serves pages straight from this list, so its size is the page count; onCreate
     * adds two fragments.
     */
    List<Fragment> fragmentList = new ArrayList<>(3);
    /**
     * Filled by ButterKnife.inject in onCreate, so these are null before that call and after
     * reset.
     */
    @InjectView(R.id.mDrawerLayout)
    DrawerLayout mDrawerLayout;
    @InjectView(R.id.navigation_view)
    NavigationView navigation_view;
    @InjectView(R.id.main_viewpager)
    ViewPager main_viewpager;
    @InjectView(R.id.ImageView1)
    ImageView ImageView1;
    @InjectView(R.id.ImageView2)
    ImageView ImageView2;
    @InjectView(R.id.ImageView3)
    ImageView ImageView3;
    /**
     * The login button and avatar sit in the navigation header, so onCreate looks them up by hand
     * instead of injecting them.
     */
    Button mLoginBtn;
    Toolbar mtoolbar;
    ImageView user_head;
    /**
     * Replaced on every update call; both listeners use the latest instance to show update info.
     */
    IFlytekUpdate updManager;

    /**
     * A user counts as logged in only when both the user and its id are non-null. A fresh User
     * left by logout therefore reads as logged out. mLoginBtn is assigned in onCreate, which runs
     * before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (TWOFApplication.shareApplication(this).getLoginUser() == null ||
                TWOFApplication.shareApplication(this).getLoginUser().getId() == null)
            mLoginBtn.setText("使用QQ登录");
        else {
            mLoginBtn.setText("注销:" + TWOFApplication.shareApplication(this).
                    getLoginUser().getNickname());
            // Only the logged-in branch loads the photo; when logged out, the avatar keeps
            // whatever image it already has.
            Glide.with(this).load(TWOFApplication.shareApplication(this).
                    getLoginUser().getPhoto()).asBitmap().into(user_head);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before inject, because the injector finds required views in it
        // and fails if they are absent.
        setContentView(R.layout.activity_wmain);
        ButterKnife.inject(this);
        // The silent check shows update info only when an update exists, and a toast only on
        // failure.
        update();
        // The page listener is attached further down, so the first icon is marked here to match
        // page 0.
        ImageView1.setSelected(true);

        mLoginBtn = navigation_view.getHeaderView(0).findViewById(R.id.loginbtn);
        user_head = navigation_view.getHeaderView(0).findViewById(R.id.user_head);
        findViewById(R.id.NavigationImageView).setOnClickListener(this);
        // List order fixes the page positions: 0 is TimeLineFM, 1 is FunFragement.
        fragmentList.add(new TimeLineFM());
        fragmentList.add(new FunFragement());
        // The adapter is created after both fragments are added, since getCount and getItem read
        // the list directly.
        mainAdapter = new MainAdapter(getSupportFragmentManager());
        main_viewpager.setAdapter(mainAdapter);
        mLoginBtn.setOnClickListener((v) -> {
            if (TWOFApplication.shareApplication(this).getLoginUser() == null ||
                    TWOFApplication.shareApplication(this).getLoginUser().getId() == null)
                LoginActivity.login(this, null);
            else {
                // Logout clears both the stored user and the QQ session; the button text and the
                // avatar are reset here because onResume does not run again.
                TWOFApplication.shareApplication(this).setLoginUser(new User());
                Tencent.createInstance("YOUR_QQ_APP_ID", this).logout(this);
                mLoginBtn.setText("使用QQ登录");
                Glide.clear(user_head);
                user_head.setImageResource(R.drawable.default_img);
            }
        });
        main_viewpager.addOnPageChangeListener(this);
        navigation_view.setNavigationItemSelectedListener(
                (item) -> {
                    // Ids not matched here do nothing, but the listener still returns true, so the
                    // item is treated as handled and shown as selected.
                    switch (item.getItemId()) {
                        case R.id.item_green:
                            // Goes through login first, passing a listener whose onComplete opens
                            // MyFace; errors and cancellation do nothing here.
                            LoginActivity.login(this, new IUiListener() {
                                @Override
                                public void onComplete(Object o) {
                                    startActivity(new Intent(WMainActivity.this, MyFace.class));
                                }

                                @Override
                                public void onError(UiError uiError) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            break;
                        case R.id.subitem_01:
                            // The manual check uses updateListenerhead, which also tells the user
                            // when no update is needed.
                            update(true);
                            break;
                        case R.id.item_blue:
                            FeedbackAgent agent = new FeedbackAgent(this);
                            agent.startFeedbackActivity();
                            break;
                        case R.id.item_pink:
                            getDialogbyId(R.layout.dialog_about).show();
                            break;
                    }
                    return true;
                });
    }

    /**
     * @param resid dialog resource id
     * @return a new dialog
     */
    private Dialog getDialogbyId(int resid) {
        // A new dialog is built on every call. The layout must contain a view with id rootview,
        // because its click listener and animations are set on it without a null check.
        Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(resid);
        dialog.setCanceledOnTouchOutside(true);
        View view = dialog.findViewById(R.id.rootview);
        view.setOnClickListener((View v) -> {
            dialog.dismiss();
        });

        // Showing the dialog plays a slide-from-bottom animation on the root view, and dismissing
        // it plays a fall animation on the same view.
        dialog.setOnShowListener((DialogInterface di) -> {
            DiolgAnimator.start(Effectstype.SlideBottom, 1, view);
        });

        dialog.setOnDismissListener((DialogInterface di) -> {
            DiolgAnimator.start(Effectstype.Fall, 1, view);
        });

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // This is registered only on NavigationImageView, so every click handled here opens the
        // drawer.
        mDrawerLayout.openDrawer(navigation_view);
    }

    /**
     * An inner class so it can read the activity's fragmentList; page positions follow the list
     * order.
     */
    class MainAdapter extends FragmentPagerAdapter {

        public MainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With two fragments, only positions 0 and 1 arrive; any other value leaves the icons
        // unchanged.
        switch (position) {
            case 0:
                ImageView1.setSelected(true);
                ImageView2.setSelected(false);
                ImageView3.setSelected(false);
                break;
            case 1:
                ImageView1.setSelected(false);
                ImageView2.setSelected(true);
                ImageView3.setSelected(false);
                break;
            case 2:
                ImageView1.setSelected(false);
                ImageView2.setSelected(false);
                ImageView3.setSelected(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The icon states are also set directly, so they stay correct even when the page does not
     * change and no onPageSelected call follows.
     */
    public void one_iv(View view) {
        main_viewpager.setCurrentItem(0);
        ImageView1.setSelected(true);
        ImageView2.setSelected(false);
        ImageView3.setSelected(false);
    }

    public void two_iv(View view) {
        main_viewpager.setCurrentItem(1);
        ImageView1.setSelected(false);
        ImageView2.setSelected(true);
        ImageView3.setSelected(false);
    }

    /**
     * The pager has no third page while the adapter holds two fragments: the icons follow the page
     * it stays on.
     */
    public void three_iv(View view) {
        main_viewpager.setCurrentItem(2);
        // For example, from page 1, setCurrentItem(2) is clamped to the last index, 1, so the
        // current item reads 1 and ImageView2 stays selected.
        ImageView1.setSelected(main_viewpager.getCurrentItem() == 0);
        ImageView2.setSelected(main_viewpager.getCurrentItem() == 1);
        ImageView3.setSelected(main_viewpager.getCurrentItem() == 2);
    }

    /**
     * 更新
     */
    private void update() {
        update(false);
    }

    /**
     * 自动更新
     */
    private void update(boolean byhead) {
        // The manager is fetched again on each check. byhead only chooses which listener receives
        // the result.
        updManager = IFlytekUpdate.getInstance(this);
        updManager.setParameter("update_style", "update_style");
        if (byhead)
            updManager.autoUpdate(this, updateListenerhead);
        else
            updManager.autoUpdate(this, updateListener);
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so update() called
     * from onCreate already sees this listener.
     */
    IFlytekUpdateListener updateListener = new IFlytekUpdateListener() {
        @Override
        public void onResult(int errorcode, UpdateInfo result) {
            // The result is moved to the UI thread before showing a dialog or toast. A zero code
            // with a non-null result counts as success.
            runOnUiThread(() -> {
                if (errorcode == 0 && result != null) {
                    if (result.getUpdateType() != UpdateType.NoNeed) {
                        updManager.showUpdateInfo(WMainActivity.this, result);
                    }
                } else {
                    // 返回值0表示正常,否则请求失败
                    Toast.makeText(WMainActivity.this,
                            "请求更新失败！" + "\n" +
                                    "更新错误码", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    /**
     * Differs from updateListener only in success with no update needed, where it reports that the
     * app is current instead of staying silent.
     */
    IFlytekUpdateListener updateListenerhead = new IFlytekUpdateListener() {
        @Override
        public void onResult(int errorcode, UpdateInfo result) {
            runOnUiThread(() -> {
                if (errorcode == 0 && result != null) {
                    if (result.getUpdateType() == UpdateType.NoNeed) {
                        Toast.makeText(WMainActivity.this,
                                "当前是最新版本,不需要更新", Toast.LENGTH_SHORT).show();
                    } else {
                        updManager.showUpdateInfo(WMainActivity.this, result);
                    }
                } else {
                    // 返回值0表示正常,否则请求失败
                    Toast.makeText(WMainActivity.this,
                            "请求更新失败！" + "\n" +
                                    "更新错误码", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
}
