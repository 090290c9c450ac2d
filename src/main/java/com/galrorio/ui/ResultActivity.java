/*
 * Shows the analysis of the first detected face: age, smile, gender, an animated total score, a
 * bar chart of part scores and a look-alike candidate fetched through WhoLikeActivity.detchImg.
 * startInstance puts the result and image path into the application's value store, and onCreate
 * reads them before initView wires every view and listener. Publishing runs from login, through
 * the message dialog of additem(String), to the image upload in additem with four arguments, and
 * then the JSON POST in upLoadDetialItem. The activity is registered on EventBus between onCreate
 * and onDestroy, so a posted Candidate replaces the shown look-alike.
 */
package com.galrorio.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.bumptech.glide.Glide;
import com.common.util.DiolgAnimator;
import com.common.util.QiniuUploadUitls;
import com.dacer.androidcharts.BarView;
import com.dd.processbutton.iml.ActionProcessButton;
import com.galrorio.TWOFApplication;
import com.galrorio.model.Candidate;
import com.galrorio.model.FeedItem;
import com.galrorio.util.HTTPRequest;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.risenumber.lib.RiseNumberTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stickercamera.base.BaseActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.xiaoqiao.theworldofface.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResultActivity extends BaseActivity {

    /**
     * Read with getValues, so it stays in the application store; code here reads face.get(0)
     * directly, so the result must hold at least one face.
     */
    private FacerResult facerResult;
    /**
     * Receives the downsampled photo once the decode thread in saveBitmapToPNG posts it back.
     */
    public ImageView mPic;
    public static final int RADIUS = 15;

    /**
     * Stays null until the background decode finishes, so the enlarge dialog and the look-alike
     * screen get null if tapped earlier.
     */
    public Bitmap showBitmap;
    private TWOFApplication mApplication;
    /**
     * Candidates parsed from the detchImg response; null until then, which the faceimglike click
     * checks.
     */
    ArrayList<Candidate> array;
    /**
     * Either the first parsed candidate or one posted over EventBus; its fields are added to the
     * upload only when non-null.
     */
    private Candidate currentCandidate;
    /**
     * Passes data through the application store instead of Intent extras; onCreate reads back both
     * keys.
     */
    public static void startInstance(Activity context, FacerResult facerResult, String mSrc) {
        ((TWOFApplication) context.getApplication()).putValues("facerResult", facerResult);
        ((TWOFApplication) context.getApplication()).putValues("mSrc", mSrc);
        context.startActivity(new Intent(context, ResultActivity.class));
    }

    private BarView barView;
    private View upload;
    private RequestQueue mRequestQueue;
    private String mSrc;
    /**
     * Set by additem(String) so a successful POST can dismiss the dialog before leaving the
     * screen.
     */
    private Dialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // Must run before any injected field is used below.
        ButterKnife.inject(this);
        // Paired with the unregister in onDestroy; onEventMainThread is the receiving method.
        EventBus.getDefault().register(this);
        mApplication = (TWOFApplication) getApplication();
        mRequestQueue = mApplication.getRequestQueue();

        facerResult = (FacerResult) mApplication.getValues("facerResult");
        // Unlike facerResult, the path is removed from the store, so it lives only in this field.
        mSrc = (String) mApplication.removeValues("mSrc");
        // Placeholder text until the look-alike request answers and replaces it.
        facetextlike.setText("正在查找和你脸型相似的明星");

        initView();
    }
    @InjectView(R.id.tocompany)
    TextView tocompany;

    @InjectView(R.id.facetextlike)
    TextView facetextlike;
    @InjectView(R.id.faceimglike)
    ImageView faceimglike;

    @SuppressWarnings("deprecation")
    private void initView() {
        // More than one face turns the label into a link to the group comparison screen.
        if (facerResult.face.size() > 1) {
            tocompany.setText("检测到照片为合影点击查看合影关系");
            tocompany.setOnClickListener(v -> CompareFaceResultActivity.startInstance(ResultActivity.this, facerResult, mSrc));
        } else {
            tocompany.setText("使用合影可以检测两人长得像不像哦");
        }
        // Runs asynchronously; the views below are set up before this response arrives.
        WhoLikeActivity.detchImg(ResultActivity.this, mSrc, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    array = new Gson().fromJson(object.getString("candidate"), new TypeToken<ArrayList<Candidate>>() {
                    }.getType());
                } catch (Exception e) {
                    // On a parse failure array keeps its previous value, null the first time, and
                    // nothing is shown.
                    e.printStackTrace();
                }
                if (array != null && !array.isEmpty()) {
                    currentCandidate = array.get(0);
                    Glide.with(ResultActivity.this).load(currentCandidate.getPicUrl()).placeholder(R.drawable.default_img).crossFade().into(faceimglike);
                    facetextlike.setText("点击查看更多");
                    // Stores the candidate's similarity on the first face and restarts the score
                    // animation, this time over 2000 ms.
                    facerResult.face.get(0).setSimler(currentCandidate.getSimilarityint());
                    RiseNumberTextView tv = findViewById(R.id.allscore);
                    tv.setDuration(2000);
                    tv.withNumber(facerResult.face.get(0).getScores()).start();
                }
            }
        });

        titleBar.setRightBtnOnclickListener(v -> startMain());
        upload = findViewById(R.id.upload);
        mPic = findViewById(R.id.faceimg);
        ((TextView) findViewById(R.id.agetv)).setText("年龄:" + facerResult.face.get(0).attribute.getAge());
        ((TextView) findViewById(R.id.smiletv)).setText("微笑度:" + facerResult.face.get(0).attribute.getSmiling());
        ((TextView) findViewById(R.id.sextv)).setText("性别:" + facerResult.face.get(0).attribute.getGender());


        // First score animation runs for 300 ms; a later candidate response restarts it more
        // slowly.
        try {
            RiseNumberTextView tv = findViewById(R.id.allscore);
            tv.setDuration(300);
            tv.withNumber(facerResult.face.get(0).getScores()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a completed login moves on to the message dialog; error and cancel leave the screen
        // as it is.
        upload.setOnClickListener(v -> {
            LoginActivity.login(ResultActivity.this, new IUiListener() {

                @Override
                public void onComplete(Object o) {
                    additem(mSrc);
                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            });
        });

        barView = findViewById(R.id.bar_view);
        initBar(barView);

        // Only finishes this screen, unlike back and the title bar, which also open the main
        // screen.
        findViewById(R.id.againtv).setOnClickListener(v -> {
            finish();
            ResultActivity.this.overridePendingTransition(
                    R.animator.get_in, R.animator.get_out);
        });

        findViewById(R.id.dectv).setOnClickListener(v -> {
            Dialog other_dialog = new Dialog(ResultActivity.this, R.style.MyDialog);
            other_dialog.setCanceledOnTouchOutside(true);
            other_dialog.setContentView(R.layout.dialog_des);
            final View dialoge = other_dialog.findViewById(R.id.rootview);
            dialoge.setOnClickListener(v2 -> other_dialog.dismiss());
            other_dialog.setOnShowListener(dialog -> DiolgAnimator.start(Effectstype.SlideBottom, 1, dialoge));
            other_dialog.setOnDismissListener(dialog -> DiolgAnimator.start(Effectstype.Fall, 1, dialoge));
            other_dialog.show();
        });

        // Shows showBitmap enlarged in a dialog that tapping its root view or outside it closes.
        findViewById(R.id.faceimg).setOnClickListener(v -> {
            Dialog other_dialog = new Dialog(ResultActivity.this, R.style.MyDialog);
            other_dialog.setContentView(R.layout.dialog_pic);
            other_dialog.setCanceledOnTouchOutside(true);

            ImageView img = other_dialog.findViewById(R.id.contentv);
            img.setImageBitmap(showBitmap);
            View rootview = other_dialog.findViewById(R.id.rootview);
            rootview.setOnClickListener(v2 -> other_dialog.dismiss());
            other_dialog.setOnShowListener(dialog -> DiolgAnimator.start(Effectstype.SlideBottom, 1, rootview));
            other_dialog.setOnDismissListener(dialog -> DiolgAnimator.start(Effectstype.Fall, 1, rootview));
            other_dialog.show();
        });

        findViewById(R.id.button1).setOnClickListener(v -> showShare());

        try {
            // The catch only covers starting the thread; errors inside the decode thread are not
            // caught here.
            saveBitmapToPNG();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opens the candidate list only once the response has been parsed.
        faceimglike.setOnClickListener(v -> {
            if (array != null) {
                WhoLikeActivity.startInstance(ResultActivity.this, array, showBitmap);
            }
        });
    }

    /**
     * Decodes in two passes: a bounds-only pass fills outWidth and outHeight without pixels, then
     * a sampled pass loads the image. For 2000x1500 the ratios are 3.39 and 2.54, ceil gives 4,
     * and the result is about 500x375; for 1180x800 the factor is 2, giving 590x400. Math.max
     * keeps the factor at least 1 when the file is small or unreadable.
     */
    public void saveBitmapToPNG() {
        new Thread(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap bm = BitmapFactory.decodeFile(mSrc, options);//此时返回bm为空
            // downsample so the longer side is at most about 590px
            options.inSampleSize = Math.max(1, (int) Math.ceil(Math.max(
                    (double) options.outWidth / 590, (double) options.outHeight / 590)));
            options.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(mSrc, options);
            showBitmap = bm;
            // The ImageView may only be changed on the UI thread, so the bitmap is handed back
            // there.
            runOnUiThread(() -> mPic.setImageBitmap(showBitmap));
        }).start();

    }

    /**
     * Opens the share sheet with the first face's score in the text and comment; the photo is
     * attached only when mSrc is non-null.
     */
    private void showShare() {
        // The SDK is set up before the share builder is created.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitleUrl("http://android.myapp.com/myapp/detail.htm?apkName=com.xiaoqiao.theworldofface");
        oks.setText("看看我报表的颜值 大家一起来比拼下 颜值：" + facerResult.face.get(0).getScores());
        // imagePath是图片的本地路径
        if (mSrc != null) {
            oks.setImagePath(mSrc);
        }
        oks.setUrl("http://shouji.baidu.com/software/item?docid=7665167");
        oks.setComment("看看我爆表的颜值 大家一起来比拼下 颜值:" + facerResult.face.get(0).getScores());
        oks.setSite(getString(R.string.app_name));

        oks.setSiteUrl("http://shouji.baidu.com/software/item?docid=7665167");

        oks.show(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics library can time the screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Four labels line up in order with the four values added below; each part score is scaled by
     * 100 and truncated, so 0.857 becomes 85, on a chart whose maximum is 100.
     */
    private void initBar(BarView barView) {
        String[] listS = {"眼睛", "鼻子", "嘴", "气质"};
        barView.setBottomTextList(new ArrayList<>(Arrays.asList(listS)));
        ArrayList<Integer> barDataList = new ArrayList<>();
        facerResult.face.get(0).getScores();

        barDataList.add((int) (facerResult.face.get(0).eye * 100));
        barDataList.add((int) (facerResult.face.get(0).nose * 100));
        barDataList.add((int) (facerResult.face.get(0).mouth * 100));
        barDataList.add((int) (facerResult.face.get(0).otherpoint2 * 100));
        barView.setDataList(barDataList, 100);
    }

    /**
     * Returns with a toast when no user is logged in; otherwise it uploads the local image first
     * and posts the item only once the upload returns a URL.
     */
    private void additem(String mSrc, String imamessage, boolean isclose, ActionProcessButton actionProcessButton) {
        if (mApplication.getLoginUser() == null) {
            Toast.makeText(ResultActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        QiniuUploadUitls.getInstance().uploadImage(mSrc, new QiniuUploadUitls.QiniuUploadUitlsListener() {
            @Override
            public void onProgress(int percentage) {

            }

            @Override
            public void onSucess(String url) {
                // The score sent is the first face's total score.
                upLoadDetialItem(ResultActivity.this, url, facerResult.face.get(0).getScores(), imamessage, isclose, actionProcessButton);

            }

            @Override
            public void onError(int errorCode, String msg) {
                Toast.makeText(ResultActivity.this, "提交出错", Toast.LENGTH_SHORT).show();
                // A progress of -1 puts the button in its error state, and the new text invites a
                // retry.
                actionProcessButton.setProgress(-1);
                actionProcessButton.setText("再试试");
            }
        });
    }


    /**
     * Builds the item as a JSON object from the first face's fields and the logged-in user; the
     * caller has already checked that a user is logged in.
     */
    public void upLoadDetialItem(Activity activity, String imgurl, int score, String imamessage, Boolean isclose,
                                 final ActionProcessButton actionProcessButton) {
        Map<String, String> params = new HashMap<>();
        params.put("imgurl", imgurl);
        params.put("score", "" + score);
        params.put("imamessage", imamessage);
        // Position values are strings: an eye_right.x of "40.5" and a width of "20" give 40.5 + 5
        // = 45.5, truncated to 45.
        int temp = (int) (Float.parseFloat(facerResult.face.get(0).position.eye_right.x) + (Float.parseFloat(facerResult.face.get(0).position.width) / 4));
        params.put("face_eye_right_x", temp + "");
        params.put("face_eye_right_y", facerResult.face.get(0).position.eye_right.y);
        params.put("face_age", facerResult.face.get(0).attribute.getAge());
        params.put("face_gender", facerResult.face.get(0).attribute.getGender());
        params.put("userid", TWOFApplication.shareApplication(activity).getLoginUser().getId());
        // Look-alike fields are sent only when a candidate is known.
        if (currentCandidate != null) {
            params.put("like_candidate_url", currentCandidate.getPicUrl());
            params.put("like_candidate_simler", "" + currentCandidate.getSimilarityFloat());
            params.put("like_candidate_username", currentCandidate.getUserName());
        }

        JSONObject jsonObject = new JSONObject(params);
        JsonRequest<JSONObject> request = new JsonObjectRequest(Request.Method.POST,
                "http://www.apicloud.com/mcm/api/item",
                jsonObject, response -> {
            // On success: mark the button done, post a FeedItem for subscribers, close the message
            // dialog and return to the main screen.
            actionProcessButton.setProgress(100);
            EventBus.getDefault().post(new FeedItem());
            messageDialog.dismiss();
            startMain();

        }, error -> {
            actionProcessButton.setProgress(-1);
            actionProcessButton.setText("再试试");
        }) {
            // Every request carries JSON content headers and the app id and key from HTTPRequest.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("X-APICloud-AppId", HTTPRequest.APP_ID);
                headers.put("X-APICloud-AppKey", HTTPRequest.getkey());
                return headers;
            }
        };
        // Queued on the application-wide Volley queue, which delivers both callbacks on the main
        // thread.
        mRequestQueue.add(request);
    }

    /**
     * Opens the message dialog with the user's nickname filled in; its OK button leads to the
     * upload.
     */
    private void additem(String mSrc) {
        // Kept so that a successful upload closes it before the screen finishes.
        Dialog dialog = messageDialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_additem);
        View rootview = dialog.findViewById(R.id.rootview);
        final ActionProcessButton okbtn = rootview.findViewById(R.id.okbtn);
        Button cancellbtn = rootview.findViewById(R.id.cancellbtn);
        final EditText messageet = rootview.findViewById(R.id.messageet);
        String nickname = mApplication.getLoginUser().getNickname();
        // The fixed string or an empty nickname gives a blank prefill; otherwise "Amy" becomes
        // "Amy:", and the cursor is placed after it at position 4.
        if (nickname.equals("注销") || nickname.isEmpty()) {
            nickname = "";
        } else {
            nickname += ":";
        }
        messageet.setText(nickname);
        messageet.setSelection(nickname.length());
        okbtn.setOnClickListener(v -> {
            String imamessage = messageet.getText().toString();
            // Only a fully empty field is rejected, so a prefilled "name:" counts as a message.
            if (imamessage.equals("")) {
                Toast.makeText(ResultActivity.this, "没表态不许发哦...", Toast.LENGTH_SHORT).show();
            } else {
                // A progress of 1 shows the button as busy while the upload runs.
                okbtn.setProgress(1);
                additem(mSrc, imamessage, true, okbtn);
            }

        });
        cancellbtn.setOnClickListener(v -> dialog.dismiss());
        // Focus and the soft keyboard are requested once the dialog is shown, when its window
        // exists.
        dialog.setOnShowListener(dialog1 -> {
            DiolgAnimator.start(Effectstype.SlideBottom, 1, rootview);
            messageet.requestFocus();
            messageet.setFocusableInTouchMode(true);
            messageet.setFocusable(true);
            InputMethodManager imm = (InputMethodManager) messageet.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(messageet, InputMethodManager.SHOW_IMPLICIT);
        });
        dialog.setOnDismissListener(dialog12 -> DiolgAnimator.start(Effectstype.Fall, 1, rootview));

        dialog.show();
    }


    /**
     * Multiplies by screen density and adds 0.5 to round: 15 dp at density 1.5 gives 22.5 + 0.5,
     * which is 23 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 45 px at density 3 gives 15.5, which is 15 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen; startMain then also opens the main screen.
        super.onBackPressed();
        startMain();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shared exit used by the title bar, the back key and a successful upload; it finishes this
     * screen before opening the main one.
     */
    void startMain() {
        finish();
        startActivity(new Intent(this, WMainActivity.class));
    }

    /**
     * EventBus calls this on the main thread for each posted Candidate; it swaps the shown
     * look-alike but leaves array and the stored similarity unchanged.
     */
    public void onEventMainThread(Candidate can) {
        currentCandidate = can;
        Glide.with(ResultActivity.this).load(currentCandidate.getPicUrl()).placeholder(R.drawable.default_img).crossFade().into(faceimglike);
        facetextlike.setText("点击查看更多");
    }
}
