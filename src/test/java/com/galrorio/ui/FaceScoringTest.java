/*
 * Drives the face-scoring screens end to end, building JPEG pictures on the fly with native
 * graphics so the decoded pixels are real. The score helper walks from the main screen's camera
 * button through the picker to MainActivity_xm, and next waits for each started activity and
 * builds it from the intent it was given. Each test then checks the result, look-alike,
 * group-photo, feed-sharing and old-result screens against what the StandIns rule's server and
 * record store hold afterwards. The only shared state is feedRefreshes, which counts FeedItem
 * events while the upload test has this object registered on EventBus.
 */
package com.galrorio.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.customview.LabelView;
import com.facepp.http.HttpRequests;
import com.facepp.http.PostParameters;
import com.galrorio.TWOFApplication;
import com.galrorio.model.Candidate;
import com.galrorio.model.FeedItem;
import com.galrorio.model.User;
import com.galrorio.picturedetect.NoticeActivity;
import com.google.gson.Gson;
import com.xiaoqiao.theworldofface.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import de.greenrobot.event.EventBus;
import standin.Qiniu;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceScoringTest {
    /**
     * Fill colour of the one face drawn by face(); the pair picture passes its own two colours
     * instead.
     */
    static final int SKIN = 0xFFF1C8A1;
    @Rule
    public final StandIns standIns = new StandIns();
    /**
     * Counts FeedItem events delivered to onEvent; only the upload test registers this object, and
     * only around its successful tap, so the count covers that one upload.
     */
    private int feedRefreshes;

    /**
     * EventBus finds this method by its name and parameter type once register(this) has run; each
     * posted FeedItem adds one.
     */
    public void onEvent(FeedItem item) {
        feedRefreshes++;
    }

    /**
     * A JPEG: a black frame w x h with faces {x, y, width, height, colour}, each with a black mouth (low, or
     * on the left of a face wider than tall), and dark grey stripes along the bottom 32 rows.
     */
    static File picture(String name, int w, int h, int... faces) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        // Faces come as groups of five ints, so a trailing partial group would read past the
        // array; face() passes the one group 48, 64, 96, 144, SKIN.
        for (int i = 0; i < faces.length; i += 5) {
            int x = faces[i], y = faces[i + 1], fw = faces[i + 2], fh = faces[i + 3];
            paint.setColor(faces[i + 4]);
            canvas.drawRect(x, y, x + fw, y + fh, paint);
            paint.setColor(Color.BLACK);
            // For face() the width 96 is not above the height 144, so the mouth is the low bar
            // from x 80 to 112 and y 176 to 184; a wider-than-tall face instead gets an
            // 8-pixel-wide vertical bar ending two ninths of the way across.
            if (fw > fh) {
                canvas.drawRect(x + fw * 2 / 9 - 8, y + fh / 3, x + fw * 2 / 9, y + fh * 2 / 3, paint);
            } else {
                canvas.drawRect(x + fw / 3, y + fh * 7 / 9, x + fw * 2 / 3, y + fh * 7 / 9 + 8, paint);
            }
        }
        paint.setColor(Color.rgb(100, 100, 100));
        // Stripes are one pixel wide at every even column, so in the bottom 32 rows neighbouring
        // columns alternate between grey (red 100) and black; the saved-picture test uses that
        // contrast to tell whether the band was blurred.
        for (int x = 0; x < w; x += 2) {
            canvas.drawRect(x, h - 32, x + 1, h, paint);
        }
        // Written into the app's files directory under the given name, so two pictures with the
        // same name overwrite each other; quality 100 keeps JPEG loss on the drawn edges low.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    static File face() throws IOException {
        return picture("face.jpg", 192, 256, 48, 64, 96, 144, SKIN);
    }

    /** From the main screen: the feed page's camera button, the picker answering with the picture, then scoring. */
    static MainActivity_xm score(File picture) {
        // setupActivity runs the main screen through create, start and resume, so the view pager's
        // first page already has its view.
        WMainActivity main = Robolectric.setupActivity(WMainActivity.class);
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
        // finds the feed page and taps its camera button.
        main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":0").getView().findViewById(R.id.fab).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the picker with a file Uri for the picture; the main screen must then start
        // MainActivity_xm, which next waits for.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return next(main, MainActivity_xm.class);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Activities may be started from background work, so this polls until one has been
        // started; if waitFor gives up, the assertion fails.
        assertTrue(StandIns.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the very intent that was started, so its data and extras reach the new
        // activity, and set up through resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Presses 10 pixels inside the row's top-left corner and lifts 50 ms later at the same spot,
     * so the list sees a short tap on that row rather than a drag.
     */
    private static void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        float x = child.getX() + 10, y = child.getY() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Logs in u1 named Tom before tapping, because the dialog opens with the nickname and a colon
     * already in the field; the field is then replaced by message, so an empty message leaves it
     * empty.
     */
    private Dialog messageDialog(View button, String message) {
        User user = new User();
        user.setId("u1");
        user.setNickname("Tom");
        TWOFApplication.shareApplication(button.getContext()).setLoginUser(user);
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.messageet);
        assertEquals("Tom:", text.getText().toString());
        text.setText(message);
        return dialog;
    }

    @Test
    public void scoringOpensTheResultOrFailsAfterTheRotatedRetriesAndLinksTheNotice() throws Exception {
        File face = face();
        MainActivity_xm found = score(face);
        // A face is found: the result screen follows, the detection result with one face is kept
        // on the application under facerResult, and the scoring screen finishes itself.
        next(found, ResultActivity.class);
        TWOFApplication app = TWOFApplication.shareApplication(found);
        assertEquals(1, ((FacerResult) app.getValues("facerResult")).face.size());
        assertTrue(found.isFinishing());

        // An all-black picture holds no face: the note text changes, nothing is started
        // (getNextStartedActivity is null), and tapping the note opens the notice screen.
        MainActivity_xm none = score(picture("dark.jpg", 200, 200));
        assertTrue(StandIns.waitFor(() -> text(none, R.id.notetext).equals("姿势不对,请另选一张照片,点我查看标准姿势")));
        assertNull(shadowOf(none).getNextStartedActivity());
        none.notetext.performClick();
        assertTrue(text(next(none, NoticeActivity.class), R.id.noticetitle).startsWith("颜值计算时基于人脸识别技术的"));
    }

    @Test
    public void resultScoresFindsTheStarSharesAndUploads() throws Exception {
        File face = face();
        ResultActivity result = next(score(face), ResultActivity.class);
        // Waits for the look-alike caption first, since the look-alike search ends after the
        // screen appears.
        assertTrue(StandIns.waitFor(() -> text(result, R.id.facetextlike).equals("点击查看更多")));
        assertEquals("年龄:21 微笑度:5 性别:女", text(result, R.id.agetv) + " " + text(result, R.id.smiletv) + " " + text(result, R.id.sextv));
        assertEquals(Arrays.asList(61, 104, 66, 52), ReflectionHelpers.getField(result.findViewById(R.id.bar_view), "data"));
        // The total adds the cube of the top candidate's similarity over 300, with integer
        // division, to 6096; a similarity of 60 gives 216000 / 300 = 720, so 6816.
        int star = result.array.get(0).getSimilarityint(), score = 6096 + star * star * star / 300;
        assertTrue(StandIns.waitFor(() -> text(result, R.id.allscore).equals(String.valueOf(score))));
        // The look-alike image is set as a TransitionDrawable once it has loaded, and the scored
        // picture must be shown too.
        assertTrue(StandIns.waitFor(() -> result.faceimglike.getDrawable() instanceof TransitionDrawable && result.mPic.getDrawable() != null));
        TextView home = result.findViewById(R.id.title_right_btn);
        // Joins the text and both visibilities into one string, so one assertion covers the home
        // button being shown and the left button being gone.
        assertEquals("首页 " + View.VISIBLE + " " + View.GONE, home.getText() + " " + home.getVisibility() + " " + result.findViewById(R.id.title_left_btn).getVisibility());

        result.findViewById(R.id.button1).performClick();
        // The share button starts a chooser; its wrapped intent carries the text with the score
        // and the scored picture's file Uri.
        Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("看看我报表的颜值 大家一起来比拼下 颜值：" + score, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(face), share.getParcelableExtra(Intent.EXTRA_STREAM));

        result.faceimglike.performClick();
        WhoLikeActivity who = next(result, WhoLikeActivity.class);
        // There is one row per candidate; row 1 shows the name, two spaces, the similarity and a
        // percent sign, and tapping it finishes the list.
        assertEquals(result.array.size(), who.mRecyclerView.getChildCount());
        Candidate chosen = result.array.get(1);
        assertEquals(chosen.getUserName() + "  相似度:" + chosen.getSimilarity() + "%", text(who.mRecyclerView.getChildAt(1), R.id.detialtextview));
        tap(who.mRecyclerView, 1);
        assertTrue(who.isFinishing());

        Dialog dialog = messageDialog(result.findViewById(R.id.upload), "");
        TextView ok = dialog.findViewById(R.id.okbtn);
        // An empty message is refused with a toast, and nothing is sent.
        ok.performClick();
        assertEquals("没表态不许发哦...", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.messageet)).setText("Tom:好看");
        // Uploads are answered by a handler built with different keys, so the upload fails: the OK
        // button's text turns into a retry prompt, and a toast reports the error.
        standIns.server.route(Qiniu.UP, new Qiniu("YOUR_QINIU_AK", "OTHER_SK", "faceimg", standIns.pictures));
        ok.performClick();
        assertTrue(StandIns.waitFor(() -> ok.getText().toString().equals("再试试")));
        assertEquals("提交出错", ShadowToast.getTextOfLatestToast());
        // Restores the normal upload route, so the third tap succeeds and returns to the main
        // screen.
        standIns.server.route(Qiniu.UP, standIns.qiniu);
        // Registered only around the successful tap, so exactly the FeedItem posted for it is
        // counted.
        EventBus.getDefault().register(this);
        ok.performClick();
        WMainActivity back = next(result, WMainActivity.class);
        EventBus.getDefault().unregister(this);
        assertEquals(1, feedRefreshes);
        // The new record shows on the feed's first page.
        assertTrue(StandIns.waitFor(() -> FeedJobsTest.row(FeedJobsTest.page(back, 0), 0).contains("Tom:好看")));
        JSONObject item = standIns.apiCloud.all("item").get(0);
        // The stored image URL is the upload host followed by the key, so stripping the prefix
        // finds the uploaded bytes; they must equal the picture file byte for byte.
        assertArrayEquals(Files.readAllBytes(face.toPath()), standIns.pictures.get(item.getString("imgurl").replace("http://faceimg.qiniudn.com/", "")));
        // The record holds the message, the total score, the right-eye position, age and gender
        // from detection, the logged-in user's id, and the chosen look-alike's name and similarity
        // as a float.
        assertEquals(Arrays.asList("Tom:好看", "" + score, "72", "46.375", "21", "女", "u1", chosen.getUserName(), "" + chosen.getSimilarityFloat()),
                Stream.of("imamessage", "score", "face_eye_right_x", "face_eye_right_y", "face_age", "face_gender", "userid",
                        "like_candidate_username", "like_candidate_simler").map(item::getString).collect(Collectors.toList()));
    }

    @Test
    public void groupPhotoComparesTheTwoFacesAndSharesThemToTheFeed() throws Exception {
        // Two faces side by side, 64 by 96 at x 32 and x 160, each taller than wide and so with a
        // low mouth, in two different colours.
        ResultActivity result = next(score(picture("pair.jpg", 256, 192, 32, 48, 64, 96, 0xFFE4C6A0, 160, 48, 64, 96, 0xFFC2C2C6)), ResultActivity.class);
        assertEquals("检测到照片为合影点击查看合影关系", text(result, R.id.tocompany));
        result.tocompany.performClick();
        CompareFaceResultActivity compare = next(result, CompareFaceResultActivity.class);
        // The compare screen's image layout ends up with four children; the three after the first
        // are label views, and the text children among each one's first two are collected.
        assertTrue(StandIns.waitFor(() -> compare.imagelayout.getChildCount() == 4));
        Set<String> labels = new HashSet<>();
        for (int i = 1; i < 4; i++) {
            LabelView label = (LabelView) compare.imagelayout.getChildAt(i);
            for (int j = 0; j < 2; j++) {
                if (label.getChildAt(j) instanceof TextView) {
                    labels.add(((TextView) label.getChildAt(j)).getText().toString());
                }
            }
        }
        // Set equality ignores the order in which the labels were added.
        assertEquals(new HashSet<>(Arrays.asList("女:24", "男:26", "相似度:96,眼睛:96,眉毛:96,鼻子:96,嘴:96")), labels);

        messageDialog(compare.sharetoface, "Tom:像吗").findViewById(R.id.okbtn).performClick();
        next(compare, WMainActivity.class);
        JSONObject item = standIns.apiCloud.all("item").get(0);
        assertEquals("Tom:像吗", item.getString("imamessage"));
        List<JSONObject> comments = standIns.apiCloud.related("item", item.getString("id"), "item_comment_item");
        // Each label becomes a comment on the new item with its position; the list returned by
        // related is polled until it holds all three.
        assertTrue(StandIns.waitFor(() -> comments.size() == 3));
        assertEquals(new HashSet<>(Arrays.asList("女:24 30,44", "男:26 80,44", "相似度:96,眼睛:96,眉毛:96,鼻子:96,嘴:96 8,80")),
                comments.stream().map(c -> c.getString("message") + " " + c.get("position_x") + "," + c.get("position_y")).collect(Collectors.toSet()));
    }

    @Test
    public void feedRowSmallPictureFindsTheLookAlikes() throws Exception {
        // Stores the face picture under key p1.jpg, so the row's image URL resolves to it.
        standIns.pictures.put("p1.jpg", Files.readAllBytes(face().toPath()));
        JSONObject item = new JSONObject();
        item.put("imgurl", "http://faceimg.qiniudn.com/p1.jpg");
        item.put("like_candidate_url", "http://www.faceplusplus.com.cn/assets/demo-img2/LiSi/1.png");
        item.put("like_candidate_username", "LiSi");
        item.put("like_candidate_simler", "79.5");
        item.put("score", "6096");
        standIns.apiCloud.create("item", item);
        WMainActivity main = Robolectric.setupActivity(WMainActivity.class);
        RecyclerView feed = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":0")
                .getView().findViewById(R.id.recycler_view);
        assertTrue(StandIns.waitFor(() -> feed.getChildCount() == 1));
        // Tapping the row's small look-alike picture opens the look-alike list, which searches
        // again and ends with four candidates.
        feed.getChildAt(0).findViewById(R.id.picturelike).performClick();
        WhoLikeActivity who = next(main, WhoLikeActivity.class);
        assertTrue(StandIns.waitFor(() -> who.mRecyclerView.getChildCount() == 4));
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            // Drops the two-space similarity suffix, which must contain a decimal point, to leave
            // only the name; the rows may come in any order, hence the set.
            names.add(text(who.mRecyclerView.getChildAt(i), R.id.detialtextview).replaceFirst("  相似度:\\d+\\.\\d+%$", ""));
        }
        assertEquals(new HashSet<>(Arrays.asList("ZhangSan", "LiSi", "WangWu", "ZhaoLiu")), names);
    }

    @Test
    public void oldResultShowsTheScoreAndSavesThePictureWithTheBlurredBanner() throws Exception {
        File face = face();
        // Runs detection on the face picture directly and turns the response into a FacerResult
        // through Gson, the shape the old result screen is started with.
        FacerResult detected = new Gson().fromJson(new HttpRequests("YOUR_FACEPP_API_KEY", "YOUR_FACEPP_API_SECRET", true, false)
                .detectionDetect(new PostParameters().setImg(Files.readAllBytes(face.toPath()))).toString(), FacerResult.class);
        Activity from = Robolectric.setupActivity(Activity.class);
        com.galrorio.picturedetect.ResultActivity.startInstance(from, detected, face.getPath());
        com.galrorio.picturedetect.ResultActivity old = next(from, com.galrorio.picturedetect.ResultActivity.class);
        // The old screen shows 6096 with no look-alike term added.
        assertEquals("年龄:21 微笑度:5 性别:女 6096", text(old, R.id.agetv) + " " + text(old, R.id.smiletv) + " " + text(old, R.id.sextv) + " " + text(old, R.id.allscore));
        assertEquals(Arrays.asList(61, 104, 66, 52), ReflectionHelpers.getField(old.findViewById(R.id.bar_view), "data"));
        // The picture is saved in the background; the file needs more than two bytes before saved
        // reads its last two, and must end with the JPEG end marker to count as complete.
        assertTrue(StandIns.waitFor(() -> old.mImage != null && old.mImage.length() > 2 && saved(old.mImage)));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "face"), old.mImage.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(old.mImage.getPath());
        // Compares width times height, which holds whichever way round the 192 by 256 picture was
        // saved.
        assertEquals(192 * 256, saved.getWidth() * saved.getHeight());
        // At row 235, inside the striped band, column 100 was drawn grey and column 101 black, 100
        // apart in red; a difference under 10 shows the band was blurred.
        assertTrue(Math.abs(Color.red(saved.getPixel(100, 235)) - Color.red(saved.getPixel(101, 235))) < 10);
        // Built without an intent and then recreated, the screen must still end with a fully saved
        // picture.
        com.galrorio.picturedetect.ResultActivity recreated = Robolectric.buildActivity(com.galrorio.picturedetect.ResultActivity.class).setup().recreate().get();
        assertTrue(StandIns.waitFor(() -> recreated.mImage != null && saved(recreated.mImage)));
        // Within x 40 to 99 and y 226 to 240 the drawn picture held only black and red-100
        // stripes, so a red value above 200 means something bright was drawn over the band.
        int brightest = 0;
        for (int x = 40; x < 100; x++) {
            for (int y = 226; y < 241; y++) {
                brightest = Math.max(brightest, Color.red(saved.getPixel(x, y)));
            }
        }
        assertTrue(brightest > 200);
    }

    /** The JPEG is written through to its end marker. */
    private static boolean saved(File jpeg) {
        try {
            byte[] data = Files.readAllBytes(jpeg.toPath());
            // FF D9 is the JPEG end-of-image marker, so a file still being written fails this; a
            // read error also counts as not saved, which keeps waitFor polling.
            return (data[data.length - 2] & 0xff) == 0xff && (data[data.length - 1] & 0xff) == 0xd9;
        } catch (IOException e) {
            return false;
        }
    }
}
