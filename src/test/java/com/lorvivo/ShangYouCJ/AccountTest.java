/*
 * Exercises login, registration, password reset and the login-gated pages against the stub server.
 * Pages open by publishing NAVIGATETOPAGE with a fragment; the tests then drive the fragment on
 * top of the PopActivity returned by openedPage, using view lookups, setText and performClick.
 * Progress is observed through the user stored in Database, the latest dialog and toast from
 * Robolectric's shadows, and the page's fragment stack. The server's sentCode supplies the
 * verification codes a real user would receive.
 */
package com.lorvivo.ShangYouCJ;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.PopActivity;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.lorvivo.ShangYouCJ.fragment.BaoLiaoFragment;
import com.lorvivo.ShangYouCJ.fragment.ForgetPwdFragment;
import com.lorvivo.ShangYouCJ.fragment.GeRenZiLiaoFragment;
import com.lorvivo.ShangYouCJ.fragment.LoginFragment;
import com.lorvivo.ShangYouCJ.fragment.RegistFragment;
import com.lorvivo.ShangYouCJ.fragment.SettingPwdFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import newsportal.NewsPortalServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    /**
     * An account the register flow accepts as free, whereas ACCOUNT is one the server already
     * knows.
     */
    private static final String NEW_PHONE = "13900139000";

    @Test
    public void logInWithAccountAndPassword() {
        startMain();
        PopActivity page = open(LoginFragment.newInstance());
        // A wrong password first: once the wait dialog closes, no user is stored and the login
        // page is still on top.
        Dialog wait = logIn(page, ACCOUNT, "654321");
        waitFor(() -> !wait.isShowing());
        assertNull(Database.getUser());
        assertTrue(top(page) instanceof LoginFragment);

        logIn(page, ACCOUNT, PASSWORD);
        // A successful login finishes the page host, so isDestroyed marks the end of the flow.
        waitFor(() -> Database.getUser() != null && page.isDestroyed());
        // The stored address object reads as the JSON text the profile page parses.
        PopActivity profile = open(GeRenZiLiaoFragment.newInstance());
        assertEquals("上海市浦东新区世纪大道100号", text(profile, R.id.tv_wodedizhidata));
    }

    @Test
    public void loginNeedsBothFields() {
        startMain();
        PopActivity page = open(LoginFragment.newInstance());
        type(page, R.id.username, ACCOUNT);
        // The login button only becomes clickable once both fields have text.
        assertFalse(view(page, R.id.login).isClickable());
        type(page, R.id.password, PASSWORD);
        assertTrue(view(page, R.id.login).isClickable());
    }

    @Test
    public void registerANewAccountWithItsCodeThenLogInAgain() {
        startMain();
        PopActivity page = open(LoginFragment.newInstance());
        view(page, R.id.regist).performClick();
        waitFor(() -> top(page) instanceof RegistFragment);
        assertEquals("账号注册", text(page, R.id.title_TextView));

        type(page, R.id.et_Email, ACCOUNT);
        // Typing an account starts the existence check; a taken account gets this toast and the
        // code button stays disabled.
        waitFor(() -> "该账户已存在,请直接登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(view(page, R.id.bt_verify).isClickable());
        askCode(page, NEW_PHONE);
        // The user reads the message elsewhere and comes back: the countdown goes on.
        returnTo(page);
        // Advancing the main looper 60 s runs the countdown out, which restores the button's
        // original label.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text(page, R.id.bt_verify));

        // sentCode reads from the server the code it issued for that number, which stands in for
        // the message the user reads.
        submit(page, server.sentCode(NEW_PHONE), "abcdef");
        waitFor(() -> Database.getUser() != null && top(page) instanceof LoginFragment);
        assertEquals(NEW_PHONE, Database.getUser().getValue("UserName"));

        // The stored user is cleared so that the wait below can only pass through the new login.
        Database.setUser(null);
        logIn(page, NEW_PHONE, "abcdef");
        waitFor(() -> Database.getUser() != null && page.isDestroyed());
    }

    @Test
    public void resetThePasswordWithACode() {
        startMain();
        PopActivity page = open(LoginFragment.newInstance());
        view(page, R.id.forgetPwd).performClick();
        waitFor(() -> top(page) instanceof RegistFragment);
        assertEquals("忘记密码", text(page, R.id.title_TextView));

        // For a reset the check must find the account taken, which is the opposite of
        // registration.
        askCode(page, ACCOUNT);
        waitFor(() -> ("验证码已经发送至" + ACCOUNT).equals(ShadowToast.getTextOfLatestToast()));
        // The check's wait dialog has already closed by the time the code is sent.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        submit(page, server.sentCode(ACCOUNT), "abcdef");
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()) && top(page) instanceof LoginFragment);

        // After the reset the old password is refused and no user is stored.
        Dialog wait = logIn(page, ACCOUNT, PASSWORD);
        waitFor(() -> !wait.isShowing());
        assertNull(Database.getUser());
        logIn(page, ACCOUNT, "abcdef");
        waitFor(() -> Database.getUser() != null && page.isDestroyed());
    }

    @Test
    public void aFailedAccountCheckEndsItsWaitAndSaysSo() {
        startMain();
        PopActivity page = open(LoginFragment.newInstance());
        view(page, R.id.regist).performClick();
        waitFor(() -> top(page) instanceof RegistFragment);
        // The port is kept so the server can restart where the app already points. With the server
        // down, the check fails and must close its dialog and show the network toast.
        int port = server.getPort();
        server.stop();
        type(page, R.id.et_Email, NEW_PHONE);
        Dialog check = ShadowDialog.getLatestDialog();
        waitFor(() -> "访问失败，请检查网络!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(check.isShowing());
        server = NewsPortalServer.start(port);
    }

    @Test
    public void aThirdPartyIconEndsInTheCancelPath() {
        startMain();
        PopActivity page = open(LoginFragment.newInstance());
        // The icon opens a wait dialog that then closes with a toast about the missing client,
        // leaving no user and the login page on top.
        view(page, R.id.qq).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        waitFor(() -> !wait.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("client is not installed"));
        assertNull(Database.getUser());
        assertTrue(top(page) instanceof LoginFragment);
    }

    @Test
    public void aSessionPageLoggedOutOpensTheLoginPage() {
        startMain();
        PopActivity page = open(BaoLiaoFragment.newInstance());
        waitFor(() -> top(page) instanceof LoginFragment);
        // Both of the list's requests got NEEDLOGIN; one login page opened.
        assertEquals(2, page.getFm().getFragments().size());
        logIn(page, ACCOUNT, PASSWORD);
        waitFor(() -> Database.getUser() != null && top(page) instanceof BaoLiaoFragment);
    }

    @Test
    public void theLoginPageLogsInAgainWithTheStoredUser() {
        startMain();
        login();
        // The server restarts and forgets the session; the app keeps its stored user.
        int port = server.getPort();
        server.stop();
        server = NewsPortalServer.start(port);
        // news records broadcast titles in arrival order, so the test can check that NEEDLOGIN
        // came before LOGINSUCCESS.
        List<BroadcastCenter.TITLE> news = new ArrayList<>();
        BroadcastCenter.Reader reader = (title, content) -> news.add(title);
        BroadcastCenter.subscribe(BroadcastCenter.TITLE.NEEDLOGIN, reader);
        BroadcastCenter.subscribe(BroadcastCenter.TITLE.LOGINSUCCESS, reader);
        try {
            PopActivity page = open(BaoLiaoFragment.newInstance());
            waitFor(() -> news.contains(BroadcastCenter.TITLE.LOGINSUCCESS) && top(page) instanceof BaoLiaoFragment);
            assertEquals(BroadcastCenter.TITLE.NEEDLOGIN, news.get(0));
        } finally {
            // BroadcastCenter is used statically, so without this the reader would stay subscribed
            // beyond this test.
            BroadcastCenter.unSubscribe(BroadcastCenter.TITLE.NEEDLOGIN, reader);
            BroadcastCenter.unSubscribe(BroadcastCenter.TITLE.LOGINSUCCESS, reader);
        }
    }

    @Test
    public void forgetPwdPageLeadsToLogin() {
        startMain();
        PopActivity page = open(ForgetPwdFragment.newInstance());
        assertEquals("忘记密码", text(page, R.id.title_TextView));
        view(page, R.id.bt_ForgetPwd).performClick();
        waitFor(() -> top(page) instanceof LoginFragment);
    }

    @Test
    public void settingPwdPageRegistersWithoutACodeAndTheServerRefuses() {
        startMain();
        Bundle args = new Bundle();
        args.putString("username", NEW_PHONE);
        // The page takes the account from the "username" argument rather than from a code step.
        PopActivity page = open(SettingPwdFragment.newInstance(args));
        assertEquals("设置密码", text(page, R.id.title_TextView));
        type(page, R.id.et_pwd, "abcdef");
        type(page, R.id.et_pwdAgain, "abcdeg");
        view(page, R.id.btn_next).performClick();
        // The mismatch is caught locally, so the toast is present straight after the click with no
        // wait.
        assertEquals("两次输入的密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
        type(page, R.id.et_pwdAgain, "abcdef");
        view(page, R.id.btn_next).performClick();
        // The server refuses this registration because no verification code was given.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    private PopActivity open(Fragment fragment) {
        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, fragment);
        return openedPage();
    }

    private static Fragment top(PopActivity page) {
        List<Fragment> fragments = page.getFm().getFragments();
        // The last fragment in the manager's list is the page on top, or null when the list is
        // empty.
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /** A view of the page on top. */
    private static View view(PopActivity page, int id) {
        // Looks only in the top fragment's view, so ids shared with pages underneath resolve to
        // the visible page.
        return top(page).getView().findViewById(id);
    }

    private static String text(PopActivity page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    private static void type(PopActivity page, int id, String text) {
        ((TextView) view(page, id)).setText(text);
    }

    /** Types and taps login; answers the wait dialog the request opens. */
    private static Dialog logIn(PopActivity page, String account, String password) {
        type(page, R.id.username, account);
        type(page, R.id.password, password);
        view(page, R.id.login).performClick();
        // Read straight after the click, so it returns the wait dialog that the click opened.
        return ShadowDialog.getLatestDialog();
    }

    /** On the register or reset page: a free (or, to reset, a taken) account enables the code button. */
    private void askCode(PopActivity page, String account) {
        type(page, R.id.et_Email, account);
        // Typing starts an account check with its own dialog; once that closes, the check's answer
        // has been applied to the button.
        Dialog check = ShadowDialog.getLatestDialog();
        waitFor(() -> !check.isShowing());
        assertTrue(view(page, R.id.bt_verify).isClickable());
        view(page, R.id.bt_verify).performClick();
        // The code counts as sent once the server holds one for the account; the button then shows
        // a countdown ending in its seconds suffix and stays disabled.
        waitFor(() -> server.sentCode(account) != null);
        assertTrue(text(page, R.id.bt_verify).endsWith("秒后再试"));
        assertFalse(view(page, R.id.bt_verify).isClickable());
    }

    private static void submit(PopActivity page, String code, String password) {
        // Both password fields get the same text, so the match check passes and only the code
        // decides the result.
        type(page, R.id.et_verify, code);
        type(page, R.id.et_pwd, password);
        type(page, R.id.et_pwdAgain, password);
        view(page, R.id.btn_Regist).performClick();
    }
}
