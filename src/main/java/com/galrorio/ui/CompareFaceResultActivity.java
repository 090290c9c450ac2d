/*
 * Shows how alike two detected faces are, drawing labels over the photo. startInstance must run
 * first, because onCreate reads the stored FacerResult and image path back from the application
 * object. The photo is decoded on a worker thread while FaceppDetect sends both face ids to the
 * Face++ compare call, retrying on failure, and the parsed scores become labels in initBar. The
 * share button logs in and opens a message dialog, uploads the image to Qiniu and posts an item to
 * APICloud, then posts one record per label under the returned id before going to the main screen.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.common.util.DiolgAnimator;
import com.common.util.QiniuUploadUitls;
import com.customview.LabelView;
import com.dd.processbutton.iml.ActionProcessButton;
import com.facepp.http.HttpRequests;
import com.facepp.http.PostParameters;
import com.galrorio.Op4apicloud;
import com.galrorio.TWOFApplication;
import com.galrorio.model.CompareFaceResultValue;
import com.galrorio.model.FeedItem;
import com.galrorio.model.TagItem;
import com.galrorio.util.HTTPRequest;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.google.gson.Gson;
import com.stickercamera.base.BaseActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.xiaoqiao.theworldofface.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the Face++ comparison result of two faces.
 */
public class CompareFaceResultActivity extends BaseActivity {

    /**
     * No extras go on the Intent; both values travel through the application store under the keys
     * that onCreate reads back.
     */
    public static void startInstance(Activity activity, FacerResult facerResult, String path) {
        ((TWOFApplication) activity.getApplication()).putValues("facerResult", facerResult);
        ((TWOFApplication) activity.getApplication()).putValues("mSrc", path);
        Intent intent = new Intent(activity, CompareFaceResultActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Filled by the generated injector during ButterKnife.inject in onCreate, so these are null
     * before that call.
     */
    @InjectView(R.id.sharetoface)
    Button sharetoface;
    @InjectView(R.id.faceimg)
    ImageView faceimg;
    @InjectView(R.id.imagelayout)
    RelativeLayout imagelayout;

    private TWOFApplication mApplication;
    private FacerResult facerResult;
    private String mSrc;
    /**
     * Filled by initBar with the two face tags and the similarity tag; uploadsimaler sends one
     * record per entry, so it stays empty until a comparison succeeds.
     */
    ArrayList<TagItem> tagList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_face_result);
        ButterKnife.inject(this);
        mApplication = (TWOFApplication) getApplication();
        // The result is read with getValues and the path with removeValues, each under the key
        // that startInstance used.
        facerResult = (FacerResult) mApplication.getValues("facerResult");
        mSrc = (String) mApplication.removeValues("mSrc");
        initView();
    }

    private void initView() {
        // The decode and the compare call run on separate threads, so the photo and the labels can
        // appear in either order.
        showBitmapToPNG();
        FaceppDetect faceppDetect = new FaceppDetect();
        faceppDetect.setDetectCallback(new DetectCallback() {
            @Override
            public void detectResult(String result) {
                // This runs on FaceppDetect's worker thread, so only initBar, which touches views,
                // is posted back to the UI thread.
                CompareFaceResultValue compareResultValue = new Gson().fromJson(result, CompareFaceResultValue.class);
                runOnUiThread(() -> initBar(compareResultValue));
            }

            @Override
            public void detectFailed(Boolean failed) {
                // maxcount starts at 5, so failures at 5, 4, 3, 2 and 1 each trigger one more
                // call; at 0 the toast shows. That makes at most six attempts in all.
                if (maxcount < 1) {
                    runOnUiThread(() -> Toast.makeText(CompareFaceResultActivity.this, "加载失败", Toast.LENGTH_SHORT).show());
                    return;
                }
                maxcount--;
                faceppDetect.detect();
            }
        }).detect();
        titleBar.setRightBtnOnclickListener(v -> startMain());
        // Login comes first; only its onComplete opens the message dialog, and an error or cancel
        // does nothing.
        sharetoface.setOnClickListener(v -> LoginActivity.login(this, new IUiListener() {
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
        }));
    }

    /**
     * Needs at least two entries in facerResult.face. Each face tag reads gender and age and sits
     * at that face's right eye, with coordinates truncated by string2Int.
     */
    final void initBar(CompareFaceResultValue value) {
        TagItem tagItem = new TagItem(0, facerResult.face.get(0).attribute.getGender() + ":" + facerResult.face.get(0).attribute.getAgeint());
        tagItem.setX(string2Int(facerResult.face.get(0).position.eye_right.x));
        tagItem.setY(string2Int(facerResult.face.get(0).position.eye_right.y));
        tagList.add(tagItem);
        TagItem tagItem2 = new TagItem(0, facerResult.face.get(1).attribute.getGender() + ":" + facerResult.face.get(1).attribute.getAgeint());
        tagItem2.setX(string2Int(facerResult.face.get(1).position.eye_right.x));
        tagItem2.setY(string2Int(facerResult.face.get(1).position.eye_right.y));
        tagList.add(tagItem2);
        TagItem SimilarityItem = new TagItem(0, "相似度:" + value.getSimilarity()
                        + ",眼睛:" + value.getComponent_similarity().getEye()
                        + ",眉毛:" + value.getComponent_similarity().getEyebrow()
                        + ",鼻子:" + value.getComponent_similarity().getNose()
                        + ",嘴:" + value.getComponent_similarity().getMouth()
        );
        // Uses the same 0–100 units as the face tags, scaled in the loop below.
        SimilarityItem.setX(8);
        SimilarityItem.setY(80);
        tagList.add(SimilarityItem);
        for (TagItem tag : tagList) {
            LabelView labelView = new LabelView(this);
            labelView.init(tag);
            // Both axes scale by the layout width. With x 30, y 40 and a width of 1000, width/100d
            // is 10.0, so the label is drawn at 300, 400. If the layout has not been measured yet,
            // the width is 0 and every label lands at 0, 0.
            labelView.draw(imagelayout, (int) (tag.getX() * (imagelayout.getWidth() / 100d)), (int) (tag.getY() * (imagelayout.getWidth() / 100d)), tag.isLeft());
            labelView.wave();
        }
    }


    /**
     * Parses as a float and truncates toward zero, so "12.7" gives 12 and "-3.9" gives -3. Text
     * that is not a number prints the stack trace and gives 0.
     */
    private int string2Int(String x) {
        int p = 0;
        try {
            p = (int) Float.parseFloat(x);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return p;
    }

    /**
     * Number of retries left for the compare call; the failure callback decrements it.
     */
    int maxcount = 5;
    /**
     * Set by additem(String) before any upload can start, and dismissed by the upload's success
     * handler.
     */
    private Dialog messageDialog;

    /**
     * finish only marks this screen to close, so the main screen still starts after it.
     */
    void startMain() {
        finish();
        startActivity(new Intent(this, WMainActivity.class));
    }

    /**
     * inJustDecodeBounds false makes decodeFile return the full bitmap, not just its size. If the
     * file cannot be decoded, the bitmap is null and the image view is cleared.
     */
    public void showBitmapToPNG() {
        new Thread(() -> {
            BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
            factoryOptions.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(mSrc, factoryOptions);
            runOnUiThread(() -> {
                faceimg.setImageBitmap(bitmap);
            });
        }).start();
    }

    /**
     * Stops early with a toast when no user is logged in. Otherwise the upload's success hands the
     * remote URL on to upLoadDetialItem, and an error puts loadbtn in its failed state so it can
     * be pressed again.
     */
    private void additem(String path, String message, boolean isphoto, ActionProcessButton loadbtn) {
        if (mApplication.getLoginUser() == null) {
            Toast.makeText(CompareFaceResultActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        QiniuUploadUitls.getInstance().uploadImage(path, new QiniuUploadUitls.QiniuUploadUitlsListener() {
            @Override
            public void onSucess(String uploadurl) {
                // The score always comes from the first face.
                upLoadDetialItem(CompareFaceResultActivity.this, uploadurl, facerResult.face.get(0).getScores(), message, isphoto, loadbtn);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int errorCode, String msg) {
                Toast.makeText(CompareFaceResultActivity.this, "提交出错", Toast.LENGTH_SHORT).show();
                // Progress -1 is the button's error state, and the new text invites a retry.
                loadbtn.setProgress(-1);
                loadbtn.setText("再试试");
            }
        });
    }

    /**
     * Sends one item as JSON. All map values are strings, so the score is turned into text and the
     * eye x is truncated to an int.
     */
    public void upLoadDetialItem(Activity context, String imgurl, int score, String imamessage, Boolean ismain, ActionProcessButton loadbtn) {
        String url = "http://www.apicloud.com/mcm/api/item";
        Map<String, String> p = new HashMap<>();
        p.put("imgurl", imgurl);
        p.put("score", "" + score);
        p.put("imamessage", imamessage);
        float eye_x = Float.parseFloat(facerResult.face.get(0).position.eye_right.x);
        // The label is shifted right by a quarter of the face width. With eye x "40.5" and width
        // "20" the sum is 45.5, which is sent as "45".
        eye_x += Float.parseFloat(facerResult.face.get(0).position.width) / 4;
        p.put("face_eye_right_x", (int) eye_x + "");
        p.put("face_eye_right_y", facerResult.face.get(0).position.eye_right.y);
        p.put("face_age", facerResult.face.get(0).attribute.getAge());
        p.put("face_gender", facerResult.face.get(0).attribute.getGender());
        p.put("userid", TWOFApplication.shareApplication(context).getLoginUser().getId());
        JSONObject object = new JSONObject(p);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonRequest.Method.POST, url, object,
                response -> {
                    loadbtn.setProgress(100);
                    EventBus.getDefault().post(new FeedItem());
                    try {
                        // The returned id becomes the parent of the label records. If reading it
                        // fails, the trace is printed and the dialog still closes.
                        uploadsimaler(response.getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    messageDialog.dismiss();
                    startMain();
                }, error -> {
            loadbtn.setProgress(-1);
            loadbtn.setText("再试试");
        }) {
            // Every request carries the app id and a key from HTTPRequest, along with JSON accept
            // and content types.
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
        TWOFApplication.shareApplication(context).getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Sends each tag with its y before its x, together with its true name and the parent id, then
     * posts a second FeedItem event.
     */
    private void uploadsimaler(String id) {
        for (TagItem tagItem : tagList) {
            //上传item与simile
            Op4apicloud.upLoadDetialItem(CompareFaceResultActivity.this,
                    (int) tagItem.getY(),
                    (int) tagItem.getX(),
                    tagItem.getTrueName(),
                    id,
                    0,
                    1);
        }
        EventBus.getDefault().post(new FeedItem());
    }

    /**
     * 添加对话框
     *
     * @param path
     */
    private void additem(String path) {
        // Kept so that a successful upload closes it before the screen finishes.
        final Dialog dialog = messageDialog = new Dialog(this, R.style.MyDialog);
        // All views below are looked up inside rootview, the same view the show and dismiss
        // animations play on.
        dialog.setContentView(R.layout.dialog_additem);
        final View rootview = dialog.findViewById(R.id.rootview);
        final ActionProcessButton btnok = rootview.findViewById(R.id.okbtn);
        final Button btncancel = rootview.findViewById(R.id.cancellbtn);
        final EditText messageet = rootview.findViewById(R.id.messageet);
        {
            // Prefills the message with the nickname and a colon, with the cursor at the end. For
            // example "abc" becomes "abc:" with the cursor at 4. An empty nickname, or one equal
            // to the checked string, gives an empty field.
            String hinttext = mApplication.getLoginUser().getNickname();
            if (hinttext.equals("注销") || hinttext.isEmpty()) {
                hinttext = "";
            } else {
                hinttext += ":";
            }
            messageet.setText(hinttext);
            messageet.setSelection(hinttext.length());
        }
        btnok.setOnClickListener(v -> {
            String msg = messageet.getText().toString();
            // An empty message is refused, so nothing is uploaded without text.
            if (msg.equals("")) {
                Toast.makeText(this, "没表态不许发哦...", Toast.LENGTH_SHORT).show();
                return;
            }
            // A progress of 1 shows the button as busy until the upload reports success (100) or
            // failure (-1).
            btnok.setProgress(1);
            additem(path, msg, true, btnok);
        });
        btncancel.setOnClickListener(v -> dialog.dismiss());
        // Focus is requested and the soft keyboard shown only after the dialog is visible, because
        // the text field cannot take focus earlier.
        dialog.setOnShowListener(dialog1 -> {
            DiolgAnimator.start(Effectstype.SlideBottom, 1, rootview);
            messageet.requestFocus();
            messageet.setFocusableInTouchMode(true);
            messageet.setFocusable(true);
            InputMethodManager imm = (InputMethodManager) messageet.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(messageet, InputMethodManager.SHOW_IMPLICIT);
        });
        dialog.setOnDismissListener(dialog1 -> DiolgAnimator.start(Effectstype.Fall, 1, rootview));
        dialog.show();
    }

    /**
     * Each detect call starts a new thread that reads the first two face ids from facerResult and
     * reports to the single stored callback on that worker thread.
     */
    class FaceppDetect {
        DetectCallback callback = null;

        private FaceppDetect() {
        }

        public FaceppDetect setDetectCallback(DetectCallback detectCallback) {
            callback = detectCallback;
            return this;
        }

        public void detect() {
            new Thread(() -> {
                // The Face++ client is built inside each worker thread, so retries share no
                // connection state.
                HttpRequests httpRequests = new HttpRequests("YOUR_FACEPP_API_KEY", "YOUR_FACEPP_API_SECRET", true, false);
                PostParameters postParameters = new PostParameters();
                postParameters.addAttribute("face_id1", facerResult.face.get(0).face_id);
                postParameters.addAttribute("face_id2", facerResult.face.get(1).face_id);
                try {
                    JSONObject result = httpRequests.recognitionCompare(postParameters);
                    if (callback != null) {
                        callback.detectResult(result.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.detectFailed(true);
                    }
                }
            }).start();
        }
    }

    /**
     * detectResult receives the raw JSON text from a successful compare call, and detectFailed is
     * called once for each failed attempt.
     */
    interface DetectCallback {
        void detectResult(String result);

        void detectFailed(Boolean failed);
    }

}
