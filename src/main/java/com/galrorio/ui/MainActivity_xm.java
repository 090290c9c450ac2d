/*
 * Takes an image from the intent's data URI, sends it to the Face++ detection service on a worker
 * thread, and opens ResultActivity once a face is found. When the bitmap is decoded, detetchimage
 * starts a FaceppDetect. Its thread JPEG-encodes the bitmap, possibly rotated, posts it and hands
 * the JSON reply to one shared DetectCallback. The callback parses the reply with Gson; on failure
 * it reports through onerr and retries with the next rotation, up to three attempts in all. rote
 * is the state the threads share to step through attempts, and finish() flags the callback so late
 * results do nothing.
 */
package com.galrorio.ui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.common.util.ImageUtils;
import com.facepp.http.HttpRequests;
import com.facepp.http.PostParameters;
import com.galrorio.picturedetect.NoticeActivity;
import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;
import com.google.gson.Gson;
import com.stickercamera.base.BaseActivity;
import com.umeng.fb.FeedbackAgent;
import com.xiaoqiao.theworldofface.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity_xm extends BaseActivity {
    /**
     * Decoded image set by initIntent; every detection attempt reads it, so it must be set before
     * detetchimage runs.
     */
    private Bitmap mSBitmap;

    @InjectView(R.id.showimage)
    ImageView showimage;

    @InjectView(R.id.circle_loading_view)
    AnimatedCircleLoadingView circle_loading_view;

    @InjectView(R.id.notetext)
    TextView notetext;

    // Rotation for the next detection attempt: 0, then 90, then -90; 1 marks the last attempt
    private int rote = 0;

    /**
     * Last callback made by detetchimage; retries pass the same object on, so finish() can silence
     * every pending attempt through it.
     */
    DetectCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Injection must follow setContentView, since the views are looked up in the inflated
        // layout, and precede any use of the three view fields.
        ButterKnife.inject(this);
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();
        // The spinner runs until a detection result calls stopOk or stopFailure.
        circle_loading_view.startIndeterminate();
        initIntent();
        notetext.setOnClickListener(v -> {
            NoticeActivity.startInstance(MainActivity_xm.this,"http://mp.weixin.qq.com/s?__biz=MjM5MDAwMTAwMA==&mid=838446314&idx=1&sn=59564614e51a034d151e9bb88e5e9093","颜值计算时基于人脸识别技术的，在这里借鉴腾讯的一篇文章来解释正确的姿势，虽然我们颜值应用不用文章所说的标准，但也得五官清晰");
            overridePendingTransition(R.animator.move_in, R.animator.move_out);

        });

    }



    /**
     * Turns a URI into a file path by querying the media store's DATA column and reading the first
     * row; only called when the URI's own path is not an existing file.
     */
    public static String Uri2Path(Uri uri, Activity act) {//Uri 转path
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = act.managedQuery(uri, proj, null, null, null);
        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();
        return actualimagecursor.getString(actual_image_column_index);
    }

    private void initIntent() {
        // The intent's data URI is the image to rate; mSBitmap is assigned before detetchimage
        // because the detection thread reads it.
        ImageUtils.asyncLoadSmallImage(this, getIntent().getData(), (result) -> {
            mSBitmap = result;
            detetchimage();

            showimage.setImageBitmap(result);
        });
    }



    private void detetchimage() {
        FaceppDetect faceppDetect = new FaceppDetect();

        // One callback handles every attempt: a reply with at least one face plays the success
        // animation and switches screens; otherwise it reports through onerr and, unless rote is
        // 1, starts a new FaceppDetect at the next rotation. Trace: attempts send rotations 0, 90
        // and -90; after the third fails, rote is 1, so onerr shows the final failure text and no
        // retry starts.
        faceppDetect.setDetectCallback(callback = new DetectCallback() {
            volatile Boolean isInterupt = false;

            @Override
            public void detectResult(String rst) {
                // Set by finish(); results arriving after the screen closed are dropped.
                if (isInterupt) { return;}
                try {
                    final FacerResult facerResult = new Gson().fromJson(rst, FacerResult.class);
                    if (facerResult.face != null && facerResult.face.size() > 0) {
                        MainActivity_xm.this.circle_loading_view.stopOk();
                        // The success animation gets 2.5 s to play before the screen switches. The
                        // switch runs on the timer thread, which ends with this one task; a screen
                        // finished in the meantime (back) opens nothing.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                if (isInterupt) {
                                    return;
                                }
                                // A URI whose path is an existing file is passed on as is;
                                // otherwise the path is resolved through the media store.
                                if (new File(getIntent().getData().getPath()).exists()) {
                                    ResultActivity.startInstance(MainActivity_xm.this, facerResult, getIntent().getData().getPath());
                                } else {
                                    ResultActivity.startInstance(MainActivity_xm.this, facerResult, Uri2Path(getIntent().getData(), MainActivity_xm.this));
                                }
                                finish();
                            }
                        }, 2500);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when the reply had no face or parsing threw.
                onerr();
                if (rote != 1) {
                    FaceppDetect faceppDetect = new FaceppDetect();
                    faceppDetect.setDetectCallback(callback);
                    faceppDetect.detect();
                }
            }

            @Override
            public void setInterupt(Boolean isinterupt) {
                isInterupt = isinterupt;
            }
        });
        faceppDetect.detect();
    }

    /**
     * Results arrive on worker threads, hence the hop to the UI thread. The text depends on
     * whether another attempt is still pending; rote is read before the hop, as the next attempt
     * advances it.
     */
    void onerr() {
        final int attempt = rote;
        runOnUiThread(() -> {
            if (attempt == 1) {
                circle_loading_view.stopFailure();
                notetext.setText("姿势不对,请另选一张照片,点我查看标准姿势");
            }else{
                notetext.setText("第一次分析失败,正在尝试深度分析,也可以另选一张,点我查看标准姿势");
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        if (callback != null) {
            callback.setInterupt(true);
        }
    }

    interface DetectCallback {
        void detectResult(String rst);

        void setInterupt(Boolean isInterupt);
    }

    /**
     * Inner class, so detect reads the activity's mSBitmap and rote; each call to detect starts
     * its own thread.
     */
    class FaceppDetect {
        DetectCallback callback = null;

        private FaceppDetect() {}

        public void setDetectCallback(DetectCallback detectCallback) {
            callback = detectCallback;
        }

        public void detect() {
            new Thread(() -> {
                HttpRequests httpRequests = new HttpRequests("YOUR_FACEPP_API_KEY", "YOUR_FACEPP_API_SECRET", true, false);
                PostParameters params = new PostParameters();
                params.addAttribute("attribute", "gender,age,race,smiling,glass,pose");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                Bitmap img = mSBitmap;
                // Later attempts rotate by rote degrees into a new bitmap; mSBitmap itself stays
                // unrotated.
                if (rote != 0) {
                    Matrix m = new Matrix();
                    m.setRotate(rote, img.getHeight() / 2.0F, img.getWidth() / 2);
                    img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), m, false);
                }
                img.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] array = stream.toByteArray();

                // rote advances before the request, so the callback, which runs after it, sees the
                // following step: 0 to 90, 90 to -90, -90 to 1, and 1 stops further retries.
                if (rote == 0) {
                    rote = 90;
                } else if (rote == 90) {
                    rote = -90;
                } else
                    rote = 1;

                try {
                    // Blocking network call, so it must stay off the UI thread; an exception here
                    // also reaches the callback, as a failed attempt.
                    JSONObject result = httpRequests.detectionDetect(params.setImg(array));
                    if (callback != null)
                        callback.detectResult(result.toString());
                    else
                        callback.detectResult(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.detectResult(null);
                }
            }).start();
        }
    }


}
