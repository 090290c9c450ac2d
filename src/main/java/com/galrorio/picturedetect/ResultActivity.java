/*
 * Shows a face-scoring result. The caller decodes a downscaled photo and stores it, the score
 * object and the source path as shared values on the application object, then starts the screen.
 * On creation the screen fills in age, smile, gender and total score from the first face, draws a
 * four-bar chart of feature scores, and wires buttons for going back, a description dialog, a
 * full-size view and sharing. A background thread blurs a strip at the bottom of a copy of the
 * photo and writes the score and a percentile line onto it. It then displays the result and saves
 * it as a file, whose path sharing later uses.
 */
package com.galrorio.picturedetect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dacer.androidcharts.BarView;
import com.umeng.analytics.MobclickAgent;
import com.xiaoqiao.theworldofface.R;
import com.galrorio.TWOFApplication;
import com.galrorio.ui.FacerResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import net.qiujuer.imageblurring.util.FastBlur;

public class ResultActivity extends Activity {
	private TWOFApplication mApplication;
	private FacerResult facerResult;
	private BarView barView;
	public ImageView mPic;
	// 高斯模糊的比率
	public static final int RADIUS = 15;
	// 模糊后的图片
	public Bitmap showBitmap;
	// 将模糊后的图片保存到指定位置
	public File mImage;
	/**
	 * Static entry point. All three values must be stored before startActivity, because onCreate
	 * reads them back from the application and not from the Intent.
	 */
	public static void startInstance(Activity context,FacerResult facerResult,String src){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 只返回宽高 不解码
		options.inJustDecodeBounds = true;
		// The first pass fills only outWidth and outHeight. The sample size then divides the
		// larger side down to about 1200 pixels or less: 4000x3000 gives max(about 3.33, 2.5),
		// rounded up to 4, while anything 1200 or less on both sides gives 1.
		BitmapFactory.decodeFile(src, options);
		// 设置压缩后的分辨率
		options.inSampleSize = Math.max(
				1,
				(int) Math.ceil(Math.max((double) options.outWidth / 1200,
						(double) options.outHeight / 1200)));
		// 解码返回
		options.inJustDecodeBounds = false;
		((TWOFApplication)context.getApplication()).putValues("img", BitmapFactory.decodeFile(src, options));
		((TWOFApplication)context.getApplication()).putValues("facerResult", facerResult);
		((TWOFApplication)context.getApplication()).putValues("src",src);
		context.startActivity(new Intent(context,ResultActivity.class));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		mApplication = ((TWOFApplication) getApplication());
		// initView and the worker thread read only the first face of this result, so it must hold
		// at least one.
		facerResult = (FacerResult) mApplication.getValues("facerResult");
		initView();
	}
	private void initView(){
		mPic = findViewById(R.id.faceimg);
		((TextView)findViewById(R.id.agetv)).setText("年龄:"+facerResult.face.get(0).attribute.getAge());
		((TextView)findViewById(R.id.smiletv)).setText("微笑度:"+facerResult.face.get(0).attribute.getSmiling());
		((TextView)findViewById(R.id.sextv)).setText("性别:"+facerResult.face.get(0).attribute.getGender());
		((TextView)findViewById(R.id.allscore)).setText(facerResult.face.get(0).getScores()+"");
		barView = findViewById(R.id.bar_view);
		initBar(barView);
		findViewById(R.id.againtv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ResultActivity.this.finish();
				overridePendingTransition(R.animator.get_in, R.animator.get_out);
			}
		});
		findViewById(R.id.dectv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(ResultActivity.this,R.style.MyDialog);
				dialog.setContentView(R.layout.dialog_des);
				dialog.findViewById(R.id.contentv).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();						
					}
				});
				dialog.show();
			}
		});
		findViewById(R.id.faceimg).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows whatever showBitmap holds at the moment of the tap; until the worker
				// thread has finished it is still null.
				final Dialog dialog = new Dialog(ResultActivity.this,R.style.MyDialog);
				dialog.setContentView(R.layout.dialog_pic);
				ImageView show = dialog.findViewById(R.id.contentv);
				show.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();						
					}
				});
				show.setImageBitmap(showBitmap);
				dialog.show();
			}
		});
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare();				
			}
		});
		// A copy: the worker recycles the bitmap it is given, and a recreated screen reads the
		// stored one again.
		saveBitmapToPNG(((Bitmap) mApplication.getValues("img")).copy(Bitmap.Config.ARGB_8888, false));
	}
	// 保存图片并显示 模糊
	public void saveBitmapToPNG(final Bitmap bitmap) {
		// The copying, native blurring and file writing run off the UI thread. The only view
		// update, setting the image, is posted back with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 保存到外部空间
				File path = Environment.getExternalStorageDirectory();
				// 要保存的位置
				File imageDir = new File(path, "face");
				// mImage is set only once the file is written, so share never sends a missing or
				// partial picture.
				File image = new File(imageDir, new Date().getTime() + ".png");
				// If the folder cannot be made, opening the stream below throws
				// FileNotFoundException, which is caught, and nothing is saved.
				if (!image.getParentFile().exists()) {
					image.getParentFile().mkdirs();
				}
				// 得到可以编辑的bitmap
				Bitmap mut = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				// 开启一个 cavnas
				Canvas canvas = new Canvas(mut);
				// bitmap回收
				if (!bitmap.isRecycled()) {
					// The incoming bitmap is released only after its mutable copy exists; all
					// drawing from here on goes to the copy.
					bitmap.recycle();
					System.gc();
				}
				// 开启一个 paint 用于画原图
				Paint paint = new Paint();
				// The band below is width/10 + width/15 tall, with integer division, cut from the
				// bottom edge: a 1200-wide picture gives 120 + 80 = 200 pixels.
				paint.setFlags(Paint.FILTER_BITMAP_FLAG);
				// 设置模糊起始位置称
				int hight = mut.getWidth() / 10 + mut.getWidth() / 15;
				// 创建一个 要模糊的 图片
				Bitmap blurp = Bitmap.createBitmap(mut, 0, mut.getHeight()
						- hight, mut.getWidth(), hight);
				// 调用 native 处理
				blurp = FastBlur.doBlurJniArray(blurp, RADIUS, true);
				// 新建一个canvase 只盖其 blurp
				Canvas blur_canvas = new Canvas(blurp);
				// 是哟用来作为 画笔的
				Paint streakPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				// Text sizes scale with the width. At 1200 pixels the score is drawn at size 120
				// at x 40 with baseline 100 (half the band), and the percentile line at size 66
				// with baseline (200/6)*5 = 165.
				streakPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
				// 设置字体大小
				streakPaint.setTextSize(mut.getWidth() / 10);
				streakPaint.setColor(Color.WHITE);
				// 画得分
				blur_canvas.drawText(
						facerResult.face.get(0).getScores() + "", 40,
						hight / 2, streakPaint);
				// The percentile is tan((s-3700)/(s+6300)) + 0.5, truncated to a whole percent: a
				// score of 3700 gives 50%, and 8700 gives tan(5000/15000) ≈ 0.346, so 84%.
				streakPaint.setTextSize(mut.getWidth() / 18);
				// 超过多少人的公式
				Float fc = 	(float) Math.tan((float) (facerResult.face.get(0).getScores() - 3700) / (facerResult.face.get(0).getScores() + 6300)) + 0.5f;
				// 画超过多少百分比 的人
				blur_canvas.drawText("~^_^~我的颜值超过了全国"
						+ (int) (fc * 100) + "%的人", 20,
						(hight / 6) * 5, streakPaint);
				// 保存
				blur_canvas.save();
				blur_canvas.restore();
				// 将模糊的部门画到腰作用上
				canvas.drawBitmap(blurp, 0, mut.getHeight() - hight, paint);
				// 回收模糊的图
				if (!blurp.isRecycled()) {
					// Only mut is kept; drawBitmap has already copied the blurred strip onto it,
					// so the strip can be released.
					blurp.recycle();
					System.gc();
				}
				canvas.save(Canvas.ALL_SAVE_FLAG);
				canvas.restore();
				// showBitmap is written on the worker thread and read on the UI thread, both by
				// the posted runnable and by the full-view dialog.
				showBitmap = mut;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mPic.setImageBitmap(showBitmap);							
					}
				});
				// 保持到 指定位置
				OutputStream outStream = null;
				try {
					outStream = new FileOutputStream(image);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (outStream != null) {
					// Saved as JPEG at quality 80; if the stream could not be opened, nothing is
					// written and mImage stays unset.
					mut.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
					// 关闭
					try {
						outStream.close();
						mImage = image;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**
	 * Builds the share dialog from the first face's score. The image path is attached only if the
	 * worker has already finished saving, so an earlier tap shares text and links only.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		//分享标题
		 oks.setTitle(getString(R.string.share));
		 oks.setTitleUrl("http://shouji.baidu.com/software/item?docid=7665167");  
		// 分享文本
		 oks.setText("看看我报表的颜值 大家一起来比拼下 颜值："+facerResult.face.get(0).getScores()); 
		 // 分享路径
		 if(mImage!=null){
			 oks.setImagePath(mImage.getAbsolutePath());  
		 }
	
		 oks.setUrl("http://shouji.baidu.com/software/item?docid=7665167");  
		 oks.setComment("看看我报表的颜值 大家一起来比拼下 颜值:"+facerResult.face.get(0).getScores());
		 oks.setSite(getString(R.string.app_name));  
		 oks.setSiteUrl("http://shouji.baidu.com/software/item?docid=7665167");
		// 启动分享GUI
		 oks.show(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent sees when this screen is visible.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Each bar is a feature field of the first face times 100, truncated, against a maximum of
	 * 100, so 0.876 becomes 87. The labels follow the same order as the data list.
	 */
	private void initBar(BarView barView){
		//init title
		String[] titles = { "眼睛", "鼻子", "嘴", "气质" };
		barView.setBottomTextList(new ArrayList<String>(Arrays.asList(titles)));
		//init data
		ArrayList<Integer> data = new ArrayList<Integer>();
		facerResult.face.get(0).getScores();
		data.add((int) (facerResult.face.get(0).eye * 100));
		data.add((int) (facerResult.face.get(0).nose * 100));
		data.add((int) (facerResult.face.get(0).mouth * 100));
		data.add((int) (facerResult.face.get(0).otherpoint2 * 100));
		barView.setDataList(data, 100);
	}
	/** 
	  * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	  */  
	public static int dip2px(Context context, float dpValue) {  
	    // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
	    // density 1.5 is 4.5, which gives 5.
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (dpValue * scale + 0.5f);  
	} 
	/** 
	  * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	  */  
	public static int px2dip(Context context, float pxValue) {  
	    // Same rounding in the other direction: 5px at density 1.5 is about 3.33, which gives 3.
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (pxValue / scale + 0.5f);  
	} 
}
