/*
 * Drives the app's login, logout, update, feedback and about screens under Robolectric, with the
 * StandIns rule s giving the customer store (apiCloud), the update service (updates) and the
 * feedback service (feedback) that tests seed and read back. The QQ sign-in is answered by qq(),
 * which takes the LoginActivity intent a screen started, builds that activity and feeds it a
 * result carrying a JSON answer. Login state lives in the shared TWOFApplication reached through
 * app(), so a user stored by one screen is what the next screen built reads. The toast and dialog
 * helpers poll with StandIns.waitFor because some answers arrive later, such as the update check,
 * which answers on a background thread.
 */
package com.galrorio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrorio.TWOFApplication;
import com.galrorio.model.User;
import com.umeng.fb.ConversationActivity;
import com.xiaoqiao.theworldofface.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LoginSettingsTest {
    /**
     * PHOTO is the same value qq() sends as figureurl_qq_2, so tests can check that the photo
     * reaches the User and the customer record unchanged; PKG is the key under which tests publish
     * updates and read feedback.
     */
    static final String PKG = "com.xiaoqiao.theworldofface", PHOTO = "http://q.qlogo.cn/qqapp/1/OPENID1/100";
    /**
     * JUnit makes a new test object, and so a new StandIns, for every test method.
     */
    @Rule
    public final StandIns s = new StandIns();

    /** Plays the QQ app: answers the sign-in that the LoginActivity started from `from` asks for. */
    private static void qq(Activity from, int result) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each qq() call must follow
        // exactly one click that started LoginActivity; a click without a matching call leaves its
        // intent for the next caller.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is passed in so LoginActivity gets the extras the screen sent;
        // setup() runs it through create, start and resume, and it must have asked for the sign-in
        // by then.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // The sign-in must be asked with request code 11101, or this fails before any answer is
        // sent.
        assertEquals(11101, signIn.requestCode);
        // openid comes back as both the user id and the customer id, and nickname and
        // figureurl_qq_2 become the nickname and photo, as the first test checks.
        JSONObject answer = new JSONObject().put("openid", "OPENID1").put("access_token", "TOKEN1")
                .put("expires_in", "7776000").put("nickname", "小乔").put("figureurl_qq_2", PHOTO);
        // A cancelled result carries the same answer, so the cancel case shows LoginActivity
        // ignores the payload unless the result code is RESULT_OK.
        shadowOf(login).receiveResult(signIn.intent, result, new Intent().putExtra("response", answer.toString()));
        // LoginActivity must finish itself whether the sign-in was accepted or cancelled.
        assertTrue(login.isFinishing());
    }

    private static TWOFApplication app() {
        // Every test reaches the login user through this application object, so what one screen
        // stores is what the next screen reads.
        return TWOFApplication.shareApplication(RuntimeEnvironment.getApplication());
    }

    /**
     * Consumes the next started intent and gives its class name; if nothing was started,
     * getNextStartedActivity gives null and this throws NullPointerException.
     */
    private static String next(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static boolean toast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text does not
        // satisfy a later wait.
        return StandIns.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static boolean dialogSays(String text) {
        // The latest alert dialog must still be showing, so a dismissed dialog with the same
        // message does not match.
        return StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(text));
    }

    @Test
    public void loginFromHeaderSavesTheUserAndCustomerThenLogsOut() throws Exception {
        // The controller is kept so the test can run pause().resume(), after which the header
        // button must show the logged-in label.
        ActivityController<WMainActivity> controller = Robolectric.buildActivity(WMainActivity.class).setup();
        WMainActivity main = controller.get();
        Button button = main.navigation_view.getHeaderView(0).findViewById(R.id.loginbtn);
        button.performClick();
        // The first click is cancelled, which must leave no login user at all.
        qq(main, Activity.RESULT_CANCELED);
        assertNull(app().getLoginUser());
        button.performClick();
        // The same button is clicked a second time, this time answered with RESULT_OK.
        qq(main, Activity.RESULT_OK);
        User user = app().getLoginUser();
        assertEquals(Arrays.asList("OPENID1", "OPENID1", "小乔", PHOTO), Arrays.asList(user.getId(), user.getCustomer_id(), user.getNickname(), user.getPhoto()));
        // Polls until there is exactly one customer record, so a second insert for the same openid
        // makes the wait fail.
        assertTrue(StandIns.waitFor(() -> s.apiCloud.all("customer").size() == 1));
        com.alibaba.fastjson.JSONObject customer = s.apiCloud.all("customer").get(0);
        assertEquals(Arrays.asList("OPENID1", "小乔", PHOTO), Arrays.asList(customer.getString("customer_id"), customer.getString("nickname"), customer.getString("photo")));
        // The label is read after a resume, which is when the test expects the screen to pick up
        // the new login.
        controller.pause().resume();
        assertEquals("注销:小乔", button.getText().toString());
        // With a user logged in, the item_green drawer entry opens MyFace.
        main.navigation_view.getMenu().performIdentifierAction(R.id.item_green, 0);
        assertEquals(MyFace.class.getName(), next(main));
        // Clicking while logged in logs out and puts the login label back.
        button.performClick();
        assertEquals("使用QQ登录", button.getText().toString());
        // Logout keeps a User object in the application but clears its id, so getLoginUser() is
        // not null here; a user without id counts as logged out, as the next tests show.
        assertNull(app().getLoginUser().getId());
    }

    @Test
    public void createUserUpdatesTheCustomerWhenTheNicknameChanged() {
        // Seeds a customer with the same customer_id but an older nickname, so createUser must
        // update it instead of adding another.
        s.apiCloud.create("customer", new com.alibaba.fastjson.JSONObject().fluentPut("customer_id", "OPENID1")
                .fluentPut("nickname", "旧名").fluentPut("photo", PHOTO));
        User user = new User();
        user.setId("OPENID1");
        user.setCustomer_id("OPENID1");
        user.setNickname("小乔");
        user.setPhoto(PHOTO);
        app().setLoginUser(user);
        // createUser is static and here is given a bare Activity, so it needs nothing from a
        // particular screen.
        LoginActivity.createUser(Robolectric.setupActivity(Activity.class));
        // Polls because the update reaches the store later; the size check after it proves the
        // record was changed in place, not duplicated.
        assertTrue(StandIns.waitFor(() -> "小乔".equals(s.apiCloud.all("customer").get(0).getString("nickname"))));
        assertEquals(1, s.apiCloud.all("customer").size());
    }

    @Test
    public void aUserWithoutIdIsLoggedOut() {
        // A user with a nickname but no id must be shown as logged out on both the main screen and
        // the settings screen.
        User user = new User();
        user.setNickname("小乔");
        app().setLoginUser(user);
        WMainActivity main = Robolectric.setupActivity(WMainActivity.class);
        assertEquals("使用QQ登录", ((Button) main.navigation_view.getHeaderView(0).findViewById(R.id.loginbtn)).getText().toString());
        SetingActivity settings = Robolectric.setupActivity(SetingActivity.class);
        assertEquals("使用QQ登录", ((Button) settings.findViewById(R.id.singin)).getText().toString());
        // While logged out, myface starts LoginActivity instead of MyFace.
        settings.findViewById(R.id.myface).performClick();
        assertEquals(LoginActivity.class.getName(), next(settings));
    }

    @Test
    public void updateCheckAtStartAndFromTheDrawer() {
        WMainActivity main = Robolectric.setupActivity(WMainActivity.class);
        // Nothing is published yet, so the drawer's update entry must answer with the up-to-date
        // toast.
        main.navigation_view.getMenu().performIdentifierAction(R.id.subitem_01, 0);
        assertTrue(toast("当前是最新版本,不需要更新"));
        // Version code 2 counts as newer only because the app's own version code is below 2, which
        // these update tests rely on.
        s.updates.publish(PKG, 2, "2.0", "新增合影比对");
        main.navigation_view.getMenu().performIdentifierAction(R.id.subitem_01, 0);
        assertTrue(dialogSays("新增合影比对"));
        // Still one toast: the second check shows a dialog instead of another toast.
        assertEquals(1, ShadowToast.shownToastCount());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Starting MainActivity must run its own update check and show the dialog again after the
        // first was dismissed.
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(dialogSays("新增合影比对"));
    }

    @Test
    public void settingsUpdateButtonAnswers() {
        View update = Robolectric.setupActivity(SetingActivity.class).findViewById(R.id.update);
        update.performClick();
        assertTrue(toast("已经是最新版本！"));
        // failWith makes the update service answer with that status; the settings screen must show
        // it in its toast, and 0 turns the failure off again.
        s.updates.failWith = 500;
        update.performClick();
        assertTrue(toast("请求更新失败！\n更新错误码500"));
        s.updates.failWith = 0;
        s.updates.publish(PKG, 2, "2.0", "新增合影比对");
        update.performClick();
        assertTrue(dialogSays("新增合影比对"));
    }

    @Test
    public void oldSettingsUmengUpdateAndBack() {
        // The older SetingActivity in the picturedetect package answers the same checks with its
        // own toast texts.
        com.galrorio.picturedetect.SetingActivity old = Robolectric.setupActivity(com.galrorio.picturedetect.SetingActivity.class);
        View update = old.findViewById(R.id.update);
        update.performClick();
        assertTrue(toast("没有更新"));
        // With this failing status the old screen must toast 超时 instead of showing the status.
        s.updates.failWith = 504;
        update.performClick();
        assertTrue(toast("超时"));
        s.updates.failWith = 0;
        s.updates.publish(PKG, 2, "2.0", "新增合影比对");
        update.performClick();
        assertTrue(dialogSays("新增合影比对"));
        old.findViewById(R.id.setingback).performClick();
        assertTrue(old.isFinishing());
    }

    /** Types text into the feedback screen that `from` started and sends it. */
    private void feedback(Activity from, String text) {
        // Reads the screen's layout by position: the first child of the content view must be a
        // ViewGroup whose children are the reply text, the input field and the send button, in
        // that order, or the casts below fail.
        ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Waits for the seeded reply to show, which proves the conversation loaded before text is
        // typed.
        assertTrue(StandIns.waitFor(() -> ((TextView) root.getChildAt(0)).getText().toString().equals("谢谢，已修好")));
        ((EditText) root.getChildAt(1)).setText(text);
        root.getChildAt(2).performClick();
        assertTrue(StandIns.waitFor(() -> s.feedback.messages(PKG).contains(text)));
    }

    @Test
    public void feedbackFromTheDrawerAndBothSettingsReachesTheService() {
        // The reply is seeded before any screen opens so every feedback() call can wait for it.
        s.feedback.reply(PKG, "谢谢，已修好");
        WMainActivity main = Robolectric.setupActivity(WMainActivity.class);
        main.navigation_view.getMenu().performIdentifierAction(R.id.item_blue, 0);
        feedback(main, "抽屉里的意见");
        SetingActivity settings = Robolectric.setupActivity(SetingActivity.class);
        settings.findViewById(R.id.feedbackbt).performClick();
        feedback(settings, "设置里的意见");
        com.galrorio.picturedetect.SetingActivity old = Robolectric.setupActivity(com.galrorio.picturedetect.SetingActivity.class);
        old.findViewById(R.id.feedbackbt).performClick();
        feedback(old, "旧设置里的意见");
        // All three messages must arrive once each and in the order sent, so each screen must send
        // to the same PKG.
        assertEquals(Arrays.asList("抽屉里的意见", "设置里的意见", "旧设置里的意见"), s.feedback.messages(PKG));
    }

    private static void tapAbout() {
        // Takes the latest dialog of any kind, so it must be called right after the click that
        // opened the about dialog.
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        about.findViewById(R.id.rootview).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void aboutFromTheDrawerAndSettingsClosesOnATap() {
        WMainActivity main = Robolectric.setupActivity(WMainActivity.class);
        // The item_pink drawer entry opens the about dialog.
        main.navigation_view.getMenu().performIdentifierAction(R.id.item_pink, 0);
        tapAbout();
        Robolectric.setupActivity(SetingActivity.class).findViewById(R.id.about).performClick();
        tapAbout();
    }

    @Test
    public void settingsLoginLogoutMyPhotosAndBack() throws Exception {
        // Kept as a controller for the same pause().resume() label refresh the header test uses.
        ActivityController<SetingActivity> controller = Robolectric.buildActivity(SetingActivity.class).setup();
        SetingActivity settings = controller.get();
        Button singin = settings.findViewById(R.id.singin);
        assertEquals("使用QQ登录", singin.getText().toString());
        singin.performClick();
        qq(settings, Activity.RESULT_OK);
        controller.pause().resume();
        assertEquals("注销:小乔", singin.getText().toString());
        // While logged in, myface opens MyFace instead of LoginActivity.
        settings.findViewById(R.id.myface).performClick();
        assertEquals(MyFace.class.getName(), next(settings));
        singin.performClick();
        assertEquals("使用QQ登录", singin.getText().toString());
        // As in the header test, logout leaves a User whose id is null.
        assertNull(app().getLoginUser().getId());
        settings.findViewById(R.id.setingback).performClick();
        assertTrue(settings.isFinishing());
    }
}
