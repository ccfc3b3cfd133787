package com.pelvoto.bbbuy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvoto.bbbuy.model.MyFav;
import com.pelvoto.bbbuy.model.Opinion;
import com.pelvoto.bbbuy.ui.good.GoodDetailActivity;
import com.pelvoto.bbbuy.ui.WelcomActivity;
import com.pelvoto.bbbuy.ui.main.UpdateDialog;
import com.pelvoto.bbbuy.ui.settings.AboutActivity;
import com.pelvoto.bbbuy.ui.settings.FeedBackActivity;
import com.pelvoto.bbbuy.ui.settings.FeedBackDetailActivity;
import com.pelvoto.bbbuy.ui.user.ForgetPwdActivity;
import com.pelvoto.bbbuy.ui.user.LoginActivity;
import com.pelvoto.bbbuy.ui.user.RegisterActivity;
import com.pelvoto.bbbuy.ui.user.UpdatePwdActivity;
import com.pelvoto.bbbuy.ui.user.UserCenterActivity;
import com.pelvoto.bbbuy.ui.user.UserSetingsActivity;
import com.pelvoto.bbbuy.utils.DataStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestSupport {

    /**
     * Reads the newest dialog's message text; this only works for dialogs whose layout contains
     * dialog_message.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    private static void confirmDialog() {
        // Idling after the click lets the request that the confirmation starts answer before the
        // caller asserts.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        idle();
    }

    /** Registers a new user through the register screen and returns its name. */
    private static String register(String password) {
        // The nanoTime suffix gives each call a name nobody has registered yet, unlike "test",
        // which the register screen refuses as already taken.
        String name = "user" + System.nanoTime();
        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.register_name, name);
        type(reg, R.id.register_email, name + "@shop.example");
        type(reg, R.id.register_pwd, password);
        type(reg, R.id.register_pwd_confirm, password);
        click(reg, R.id.btn_register_submit);
        // Failing here points at registration itself rather than at a later login step.
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        return name;
    }

    /**
     * Makes no assertion; callers read the toast or dialog that follows.
     */
    private static void changePassword(String old, String fresh, String repeat) {
        UpdatePwdActivity pwd = start(UpdatePwdActivity.class);
        type(pwd, R.id.reset_old_pwd, old);
        type(pwd, R.id.reset_new_pwd, fresh);
        type(pwd, R.id.reset_pwd_confirm, repeat);
        click(pwd, R.id.btn_reset_pwd);
    }

    @Test
    public void loginStoresTheUserWithTheDoubleMd5AndOpensTheUserCenter() {
        LoginActivity login = start(LoginActivity.class);
        // The checks run in order: an empty name first, then an empty password, and only then the
        // backend's refusal.
        click(login, R.id.btn_login);
        assertEquals("请输入用户名", toast());
        type(login, R.id.login_name, "test");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", toast());
        type(login, R.id.login_pwd, "wrong");
        click(login, R.id.btn_login);
        assertEquals("登录失败！", toast());
        assertNull(DataStore.getUser(login));

        type(login, R.id.login_pwd, "123456");
        click(login, R.id.btn_login);
        assertEquals("登录成功！", toast());
        // requested records each URL passing through the response cache, query included, so a
        // password sent as a parameter would show up here.
        assertFalse("the password stays out of the URL", requested.toString().contains("Password"));
        // The stored password is this hex value, which the test name calls a double MD5, rather
        // than the typed "123456".
        assertEquals("F5D2B6497271CA48DEBCB94F229D8C67", DataStore.getUser(login).getPassword());
        assertEquals("test", DataStore.getString(login, "USER_NAME"));
        // nextStarted returns the next intent the activity started, in order.
        assertEquals(UserCenterActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginOpensRegisterAndForgottenPasswordAndClosesOnTheirOk() {
        LoginActivity login = start(LoginActivity.class);
        ShadowActivity shadow = shadowOf(login);
        click(login, R.id.login_reg);
        // Register is started for a result with request code 1; the forgotten-password screen is
        // started for a result too.
        ShadowActivity.IntentForResult reg = shadow.getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), reg.intent.getComponent().getClassName());
        assertEquals(1, reg.requestCode);
        click(login, R.id.btn_register);
        assertEquals(ForgetPwdActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A RESULT_OK answer from register is enough to close the login screen.
        shadow.receiveResult(reg.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerChecksItsFieldsAndTheNewUserCanLogIn() {
        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.register_name, "test");
        click(reg, R.id.btn_register_submit);
        // With only the name filled in, the completeness check fires before the two passwords are
        // compared.
        assertEquals("请填写完整的注册信息", toast());
        type(reg, R.id.register_email, "x@shop.example");
        type(reg, R.id.register_pwd, "abc123");
        type(reg, R.id.register_pwd_confirm, "abc124");
        click(reg, R.id.btn_register_submit);
        assertEquals("您两次输入的密码不一样！", toast());
        type(reg, R.id.register_pwd_confirm, "abc123");
        click(reg, R.id.btn_register_submit);
        // All fields are valid here, so the request reaches the backend, which refuses the
        // existing name, and the screen stays open.
        assertEquals("注册失败，该用户名已被使用", toast());
        assertFalse(reg.isFinishing());

        String name = register("abc123");
        // A successful registration stores the new user itself; clearUser then forces a real login
        // with the new name.
        assertEquals(name, DataStore.getUser(reg).getName());
        DataStore.clearUser(reg);
        login(name, "abc123");
        assertEquals("登录成功！", toast());
    }

    @Test
    public void forgottenPasswordSaysWhetherNameAndMailBelongTogether() {
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        click(forget, R.id.btn_forget_submit);
        assertEquals("请输入用户名和注册邮箱", toast());
        type(forget, R.id.forget_name, "test");
        type(forget, R.id.forget_email, "demo@shop.example");
        click(forget, R.id.btn_forget_submit);
        assertEquals("用户名与注册邮箱不匹配", toast());
        type(forget, R.id.forget_email, "test@shop.example");
        click(forget, R.id.btn_forget_submit);
        // Only the opening of the success text is fixed; the rest is not checked.
        assertTrue(toast().startsWith("验证成功"));
    }

    @Test
    public void userCenterLogsInThenShowsAndDeletesFavourites() {
        UserCenterActivity center = start(UserCenterActivity.class);
        assertEquals("未登录，点击登录", text(center, R.id.user_name));
        assertEquals(View.INVISIBLE, center.findViewById(R.id.user_unlogin).getVisibility());
        click(center, R.id.user_login);
        ShadowActivity.IntentForResult toLogin = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        login("test", "123456");
        // The centre gets RESULT_CANCELED, yet it shows the user at the next check, so it re-reads
        // the stored user whatever the result code.
        shadowOf(center).receiveResult(toLogin.intent, Activity.RESULT_CANCELED, null);
        idle();

        assertEquals("test", text(center, R.id.user_name));
        CharSequence count = ((TextView) center.findViewById(R.id.user_collection)).getText();
        // Stripping non-digits yields the favourite count. The next line then checks that the
        // whole text has exactly that number in its place.
        String total = count.toString().replaceAll("\\D", "");
        assertEquals("收藏宝贝 " + total + " 件", count.toString());
        Spanned span = (Spanned) count;
        ForegroundColorSpan highlight = span.getSpans(0, span.length(), ForegroundColorSpan.class)[0];
        // The coloured span covers the leading space plus the number, for example " 12".
        assertEquals(" " + total, count.subSequence(span.getSpanStart(highlight), span.getSpanEnd(highlight)).toString());
        ListView list = (ListView) center.findViewById(R.id.user_list);
        // The first page holds 10 rows; the loading footer is left out of the count.
        assertEquals(10, list.getCount() - list.getFooterViewsCount());
        scrollToBottom(list);
        // Once every favourite has loaded, the footer is removed, so getCount alone equals the
        // total.
        assertEquals(Integer.parseInt(total), list.getCount());

        list.getChildAt(0).findViewById(R.id.adapter_del).performClick();
        assertTrue(dialogMessage().startsWith("确定删除收藏的宝贝"));
        confirmDialog();
        assertEquals("删除成功", toast());
        // The row disappears at once, and a freshly opened centre shows the backend's lowered
        // count.
        assertEquals(Integer.parseInt(total) - 1, list.getCount());
        UserCenterActivity reopened = start(UserCenterActivity.class);
        assertTrue(text(reopened, R.id.user_collection).contains(" " + (Integer.parseInt(total) - 1) + " "));

        click(center, R.id.user_settings);
        ShadowActivity.IntentForResult toSettings = shadowOf(center).getNextStartedActivityForResult();
        // Logging out from a separate settings screen, then handing RESULT_OK back, makes the
        // centre show the logged-out state.
        click(start(UserSetingsActivity.class), R.id.btn_exit);
        confirmDialog();
        shadowOf(center).receiveResult(toSettings.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("未登录，点击登录", text(center, R.id.user_name));
        click(center, R.id.user_login);
        toLogin = shadowOf(center).getNextStartedActivityForResult();
        login("test", "123456");
        shadowOf(center).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        idle();
        // After a second login the first page appears once, not appended to the rows shown before.
        assertEquals("each favourite once", 10, list.getCount() - list.getFooterViewsCount());

        click(detail(21), R.id.btn_fav);
        ListView favs = (ListView) start(UserCenterActivity.class).findViewById(R.id.user_list);
        // The newest favourite comes first, so good 21 heads the list.
        assertEquals(21, ((MyFav) favs.getItemAtPosition(0)).getGoods().getID());
        favs.getChildAt(0).findViewById(R.id.adapter_del).performClick();
        confirmDialog();
        GoodDetailActivity detail = detail(21);
        // Deleting from the centre also clears the device's favourite list, so the detail shows
        // the good unselected and a new tap adds it again.
        assertFalse("the device forgets it too", detail.findViewById(R.id.btn_fav).isSelected());
        click(detail, R.id.btn_fav);
        assertEquals("收藏成功", toast());
    }

    @Test
    public void settingsLogoutAsksClearsTheUserAndReturnsOk() {
        login("test", "123456");
        // Adds a favourite so that the device list is non-empty before logout; the later null
        // check then proves logout removed it.
        click(detail(23), R.id.btn_fav);
        UserSetingsActivity settings = start(UserSetingsActivity.class);
        click(settings, R.id.btn_exit);
        assertEquals("是否确认退出？", dialogMessage());
        confirmDialog();
        assertNull(DataStore.getUser(settings));
        assertNull("the user's favourites are forgotten", DataStore.getFavValues(settings));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        // A logged-out settings screen hides the exit button.
        assertEquals(View.GONE, start(UserSetingsActivity.class).findViewById(R.id.btn_exit).getVisibility());
    }

    @Test
    public void settingsOpenPasswordFeedbackVersionAndAbout() {
        UserSetingsActivity settings = start(UserSetingsActivity.class);
        click(settings, R.id.settings_update_pwd);
        assertEquals("logged out: login first", LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        click(settings, R.id.settings_feed_back);
        assertEquals(FeedBackActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        click(settings, R.id.settings_about);
        assertEquals(AboutActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        click(settings, R.id.settings_check_version);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        login("test", "123456");
        UserSetingsActivity loggedIn = start(UserSetingsActivity.class);
        click(loggedIn, R.id.settings_update_pwd);
        ShadowActivity.IntentForResult pwd = shadowOf(loggedIn).getNextStartedActivityForResult();
        assertEquals(UpdatePwdActivity.class.getName(), pwd.intent.getComponent().getClassName());
        // Even a cancelled password screen ends settings with RESULT_OK and closes it.
        shadowOf(loggedIn).receiveResult(pwd.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_OK, shadowOf(loggedIn).getResultCode());
        assertTrue(loggedIn.isFinishing());
    }

    @Test
    public void passwordChangeChecksItsFieldsAndEachBackendAnswer() {
        String name = register("old111");
        changePassword("", "new222", "new222");
        assertEquals("请输入您现在正使用的密码", toast());
        changePassword("old111", "new222", "new223");
        assertEquals("您两次输入的密码不一样！", toast());
        // Two empty new passwords are refused with the same mismatch message.
        changePassword("old111", "", "");
        assertEquals("您两次输入的密码不一样！", toast());
        changePassword("old111", "new222", "new222");
        assertEquals("no RSA key yet: the backend can't read the user", "发生未知错误，请稍后再试", dialogMessage());

        // Per the assertion messages, the password change needs the RSA key, and starting the
        // splash screen is what makes it available. After this, the backend checks the old
        // password.
        start(WelcomActivity.class);
        changePassword("bad000", "new222", "new222");
        assertEquals("您输入的原密码有误", dialogMessage());
        changePassword("old111", "new222", "new222");
        assertEquals("密码修改成功，请用新密码重新登录", dialogMessage());
        // Confirming the success dialog logs the user out of the device.
        confirmDialog();
        assertNull(DataStore.getUser(org.robolectric.RuntimeEnvironment.getApplication()));
        assertFalse("the passwords stay out of the URL", requested.toString().contains("Password"));

        // After the change, the old password is refused and the new one is accepted.
        login(name, "old111");
        assertEquals("登录失败！", toast());
        login(name, "new222");
        assertEquals("登录成功！", toast());
    }

    @Test
    public void feedbackListsAnsweredOnesSendsNewOnesAndShowsADetail() {
        FeedBackActivity feedback = start(FeedBackActivity.class);
        ListView list = (ListView) feedback.findViewById(R.id.feedback_list);
        int answered = list.getCount() - list.getFooterViewsCount();
        assertTrue(answered > 1);
        Opinion first = (Opinion) list.getItemAtPosition(0);
        assertFalse(first.getReply().isEmpty());

        click(feedback, R.id.btn_feedback);
        // The feedback button swaps the list for the send form.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.send_feed_back).getVisibility());
        click(feedback, R.id.btn_submit);
        assertEquals("标题或者内容不能为空！", toast());
        type(feedback, R.id.et_title, "建议");
        type(feedback, R.id.et_content, "希望增加更多海淘商品");
        click(feedback, R.id.btn_submit);
        // A successful send clears the form and shows the list again.
        assertEquals("发布成功，请等待回复", toast());
        assertEquals("", text(feedback, R.id.et_title));
        assertEquals(View.VISIBLE, list.getVisibility());
        click(feedback, R.id.btn_feedback);
        // Back while the form is open returns to the list instead of leaving the screen.
        feedback.onBackPressed();
        assertEquals("back from the form shows the list", View.VISIBLE, list.getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = nextStarted(feedback);
        // Robolectric records started activities but does not launch them, so the detail is built
        // from the recorded intent.
        FeedBackDetailActivity detail = start(FeedBackDetailActivity.class, intent);
        assertEquals(first.getName(), text(detail, R.id.feedback_detail_title));
        assertEquals(first.getContent(), text(detail, R.id.feedback_detail_content));
        assertEquals(first.getReply(), text(detail, R.id.feedback_detail_reply));
    }

    @Test
    public void feedbackListReachesItsSecondPageAtTheBottom() {
        FeedBackActivity feedback = start(FeedBackActivity.class);
        ListView list = (ListView) feedback.findViewById(R.id.feedback_list);
        assertEquals(10, list.getCount() - list.getFooterViewsCount());
        scrollToBottom(list);
        // The two pages hold 10 and 2 rows; the short second page removes the footer.
        assertEquals("all answered feedback, footer gone", 12, list.getCount());
    }

    @Test
    public void aboutShowsTheVersionName() {
        assertEquals("版本：1.0", text(start(AboutActivity.class), R.id.version_name));
    }
}
