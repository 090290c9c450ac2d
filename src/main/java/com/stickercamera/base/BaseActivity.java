package com.stickercamera.base;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galrorio.camera.CameraManager;
import com.xiaoqiao.theworldofface.R;

/**
 * Base of the app's screens: titleBar is set when the layout has a title_bar; a picked picture
 * goes to CameraManager.
 */
public class BaseActivity extends AppCompatActivity {
    protected TitleBar titleBar;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View bar = findViewById(R.id.title_bar);
        if (bar != null) {
            titleBar = new TitleBar(bar);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CameraManager.getInst().onActivityResult(this, requestCode, resultCode, data);
    }

    public static class TitleBar {
        private final View leftBtn;
        private final View rightBtn;

        TitleBar(View bar) {
            leftBtn = bar.findViewById(R.id.title_left_btn);
            rightBtn = bar.findViewById(R.id.title_right_btn);
        }

        public void hideRightBtn() {
            rightBtn.setVisibility(View.GONE);
        }

        /**
         * The buttons are hidden in title_bar; a screen that gives one work shows it.
         */
        public void setLeftBtnOnclickListener(View.OnClickListener listener) {
            leftBtn.setVisibility(View.VISIBLE);
            leftBtn.setOnClickListener(listener);
        }

        public void setRightBtnOnclickListener(View.OnClickListener listener) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(listener);
        }
    }
}
