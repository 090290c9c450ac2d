/*
 * Settings screen with three actions: a manual update check, opening the feedback screen, and
 * going back with a custom transition. The update check installs a listener before starting the
 * check, so the returned status decides whether an update dialog or a short toast appears.
 */
package com.galrorio.picturedetect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.xiaoqiao.theworldofface.R;

public class SetingActivity extends Activity{
	public static void startInstance(Activity context){
		context.startActivity(new Intent(context,SetingActivity.class));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seting);
		initView();
	}
	private void initView(){
		findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				update();
			}
		});
		findViewById(R.id.feedbackbt).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FeedbackAgent agent = new FeedbackAgent(SetingActivity.this);
				agent.startFeedbackActivity();
			}
		});
		findViewById(R.id.setingback).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetingActivity.this.finish();
				overridePendingTransition(R.animator.get_in, R.animator.get_out);
			}
		});
	}
	private void update(){
		// Auto popup is turned off so the listener below decides what to show. Wi-Fi-only is
		// turned off so a check runs on any connection.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					
					UmengUpdateAgent.showUpdateDialog(SetingActivity.this, updateInfo);
					// Turns automatic popups back on once a found update has been shown.
					UmengUpdateAgent.setUpdateAutoPopup(true);
					break;
				case 1: // has no update
					Toast.makeText(SetingActivity.this, "没有更新", Toast.LENGTH_SHORT)
							.show();
					break;
				case 2: // none wifi
					Toast.makeText(SetingActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT)
							.show();
					break;
				case 3: // time out
					Toast.makeText(SetingActivity.this, "超时", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		});

		// Starts the check; the listener must already be set to receive its status.
		UmengUpdateAgent.update(this);
	}
	@Override
	public void finish() {
		// Overriding finish gives every way of closing this screen, the back key included, the
		// same transition pair.
		super.finish();
		overridePendingTransition(R.animator.get_in, R.animator.get_out);
	}
}
