/*
 * Settings screen that shows the login state kept by the shared application object and wires
 * buttons for update checks, feedback, QQ login or logout, an animated about dialog and a face
 * page. onCreate binds the myface button, caches the application, syncs feedback, then runs
 * initView. initView looks up the sign-in button that onResume relabels each time the screen
 * returns. The update button fetches the updater and starts a check whose result the shared
 * listener reports on the UI thread.
 */
package com.galrorio.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.common.util.DiolgAnimator;
import com.galrorio.TWOFApplication;
import com.galrorio.model.User;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.iflytek.autoupdate.IFlytekUpdate;
import com.iflytek.autoupdate.IFlytekUpdateListener;
import com.iflytek.autoupdate.UpdateInfo;
import com.iflytek.autoupdate.UpdateType;
import com.stickercamera.base.BaseActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.xiaoqiao.theworldofface.R;

public class SetingActivity extends BaseActivity {
    private TWOFApplication mApplication;

    /**
     * Opens this screen from the given activity with a plain intent that carries no extras.
     */
    public static void startInstance(Activity context) {
        Intent mIntent = new Intent(context, SetingActivity.class);
        context.startActivity(mIntent);
    }

    @InjectView(R.id.myface)
    Button myface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seting);
        // Binding must happen before initView, which attaches a listener to myface and would fail
        // on a null field.
        ButterKnife.inject(this);
        mApplication = (TWOFApplication) getApplication();

        // Feedback is synced once on creation; the feedback button builds its own agent when
        // clicked.
        FeedbackAgent mFeedbackAgent = new FeedbackAgent(this);
        mFeedbackAgent.sync();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user counts as logged out both with no user and with a user lacking an id, so the
        // button offers QQ login. Otherwise it reads "注销:" plus the nickname, which is refreshed
        // here after returning from login.
        if (mApplication.getLoginUser() == null || mApplication.getLoginUser().getId() == null) {
            mSinginbtn.setText("使用QQ登录");
        } else {
            mSinginbtn.setText("注销:" + mApplication.getLoginUser().getNickname());
        }
        // Paired with MobclickAgent.onPause so the analytics session spans the time this screen is
        // in front.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private Button mSinginbtn;

    private void initView() {
        // Kept in a field so onResume and the logout branch can relabel it.
        mSinginbtn = findViewById(R.id.singin);
        findViewById(R.id.update).setOnClickListener((View v) -> update());
        findViewById(R.id.feedbackbt).setOnClickListener((View v) -> {
            FeedbackAgent mFeedbackAgent = new FeedbackAgent(SetingActivity.this);
            mFeedbackAgent.startFeedbackActivity();
        });
        findViewById(R.id.setingback).setOnClickListener((View v) -> finish());
        findViewById(R.id.singin).setOnClickListener((View v) -> {
            // Uses the same logged-out test as onResume; passing null gives the login no
            // completion callback.
            if (mApplication.getLoginUser() == null || mApplication.getLoginUser().getId() == null) {
                LoginActivity.login(SetingActivity.this, null);
            } else {
                // Logout puts a new User object in place of the shared login user, logs out of QQ,
                // then resets the label at once instead of waiting for onResume.
                TWOFApplication.shareApplication(SetingActivity.this).setLoginUser(new User());
                Tencent.createInstance("YOUR_QQ_APP_ID", SetingActivity.this).logout(SetingActivity.this);
                mSinginbtn.setText("使用QQ登录");
            }
        });

        findViewById(R.id.about).setOnClickListener((View v) -> {
            // Tapping the dialog's root view dismisses it. Showing it plays a slide-from-bottom
            // animation on that view, and dismissing it plays a fall animation on the same view.
            Dialog dialog = new Dialog(SetingActivity.this, R.style.MyDialog);
            dialog.setContentView(R.layout.dialog_about);
            dialog.setCanceledOnTouchOutside(true);
            View view = dialog.findViewById(R.id.rootview);
            view.setOnClickListener((View v1) -> dialog.dismiss());
            dialog.setOnShowListener((DialogInterface di) ->
                    DiolgAnimator.start(Effectstype.SlideBottom, 1, view));

            dialog.setOnDismissListener((DialogInterface di) ->
                    DiolgAnimator.start(Effectstype.Fall, 1, view));
            dialog.show();
        });
        // The face page needs a login first, so MyFace opens only from the login's onComplete
        // callback.
        myface.setOnClickListener((View v)-> LoginActivity.login(SetingActivity.this, new IUiListener() {
            @Override
            public void onComplete(Object o) {
              startActivity(new Intent(SetingActivity.this , MyFace.class));
            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        }));
    }

    IFlytekUpdateListener updateListener = new IFlytekUpdateListener() {

        @Override
        public void onResult(int errorcode, UpdateInfo result) {
            // The updater may call back off the UI thread, so the toasts and the update dialog are
            // posted to it.
            runOnUiThread(() -> {
                // Success needs code 0 and a non-null result. Code 0 with a null result still
                // shows the failure toast with code 0.
                if (errorcode == 0 && result != null) {
                    if (result.getUpdateType() == UpdateType.NoNeed) {
                        Toast.makeText(SetingActivity.this, "已经是最新版本！", Toast.LENGTH_SHORT).show();
                    } else {
                        updManager.showUpdateInfo(SetingActivity.this, result);
                    }
                } else {
                    Toast.makeText(SetingActivity.this, "请求更新失败！\n更新错误码" + errorcode,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    /**
     * Set only in update(); the listener reads it, so onResult depends on update() having run
     * first.
     */
    IFlytekUpdate updManager;

    private void update() {
        // Assigned before autoUpdate starts, so the listener finds it when showing update info.
        updManager = IFlytekUpdate.getInstance(this);
        updManager.setParameter("update_style", "update_style");
        updManager.autoUpdate(this, updateListener);
    }
}
