/*
 * Shows a notice screen with a title text above a WebView page. startInstance puts the URL and
 * message into the application's shared values and launches the activity, and onCreate reads both
 * back with removeValues, so the values must be put before the launch. Umeng analytics is told of
 * each resume and pause.
 */
package com.galrorio.picturedetect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrorio.TWOFApplication;
import com.stickercamera.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.xiaoqiao.theworldofface.R;

public class NoticeActivity extends BaseActivity {
	private TWOFApplication mApplication;
	WebView webView;

	/**
	 * Both values travel through the application object rather than Intent extras, and onCreate
	 * expects the keys "url" and "message".
	 */
	public static void startInstance(Activity content, String url,
			String message) {
		((TWOFApplication) content.getApplication()).putValues("url", url);
		((TWOFApplication) content.getApplication()).putValues("message",
				message);
		content.startActivity(new Intent(content, NoticeActivity.class));
	}

	public void onResume() {
		super.onResume();
		// onResume and onPause stay paired so analytics sees where each visit to this screen
		// starts and ends.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();
		mApplication = (TWOFApplication) getApplication();
		((TextView)findViewById(R.id.noticetitle)).setText(mApplication.removeValues("message").toString());
		webView = findViewById(R.id.noticeweb);
		webView.loadUrl(mApplication.removeValues("url").toString());
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkImage(false);
		findViewById(R.id.setingbt).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NoticeActivity.this.finish();
						overridePendingTransition(R.animator.get_in, R.animator.get_out);
					}
				});

	}
	/**
	 * Every call to finish, from the title button or elsewhere, plays the get_in/get_out
	 * transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.animator.get_in, R.animator.get_out);
	}
}
