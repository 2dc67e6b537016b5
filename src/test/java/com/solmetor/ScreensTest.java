/*
 * Drives the SDK's screens and dialogs through the same calls the game makes: EyuHWUtil.autoLogin,
 * userCenter, requestSDKCharge, the JumpOutLauncher and SolmeTorApi openers, or a screen started
 * by hand. Each test then clicks their views and reads their fields directly. A step that opens a
 * screen or talks to the server is followed by host.settle(), and top() then yields the screen
 * that step opened. Pages sent to a browser are read with browsed(). Taps are gated by a click
 * time, held both by the user center (lastClickTime) and by SolmeTorApi.firstClickTime, so a test
 * zeroes these before each tap it needs honoured. Stored prefs and the static server outlive a
 * test, so whatever a test changes in them is put back in a finally block.
 */
package com.solmetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.FAQ.EyuFaqActivity;
import com.solmetor.eyu.solmetor.activity.EyuAccountLoginActivity;
import com.solmetor.eyu.solmetor.activity.EyuReLoginActivity;
import com.solmetor.eyu.solmetor.activity.EyuUserCenterActivity;
import com.solmetor.eyu.solmetor.activity.EyuWebJumpOutActivity;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.solmetor.eyu.solmetor.dialog.PayChannelDialog;
import com.solmetor.eyu.solmetor.login.SelectLoginFragment;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.util.JumpOutLauncher;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** The SDK's own screens and dialogs, opened the way the code opens them, and their buttons. */
public class ScreensTest extends SdkTestBase {

    /** Stored prefs outlive a test: a stale token falls back to the last login type, here guest. */
    @Before
    public void lastLoginWasGuest() {
        SPUtils.getInstance().put(ApiConfig.sharedPrefsLastLoginTypeKey, ApiConfig.guestLoginType);
    }

    /** The next page the code hands to a browser (ACTION_VIEW), read before the host takes it. */
    private static String browsed() {
        // getNextStartedActivity removes the intent it returns, so each call reads the next page
        // opened; if none was opened it yields null and getAction throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private EyuUserCenterActivity openUserCenter() {
        // Logging in first gives the center a user whose ID it can show.
        EyuHWUtil.autoLogin();
        host.settle();
        EyuHWUtil.userCenter();
        host.settle();
        return (EyuUserCenterActivity) top();
    }

    @Test
    public void userCenterShowsTheUserAndOpensItsDialogsAndPagesFromItsButtons() {
        EyuUserCenterActivity center = openUserCenter();
        String uid = EyuTool.getUserLoginName();
        // Both labels show the logged-in name from EyuTool.getUserLoginName(); the name label may
        // carry any caption before " : ".
        assertEquals("UID : " + uid, center.userIdView.getText().toString());
        assertTrue(center.userNameView.getText().toString().endsWith(" : " + uid));

        center.userBindLayout.performClick();
        // The two taps come back to back with no settle in between, so the switch tap falls inside
        // the window opened by the bind tap.
        center.userSwitchLayout.performClick();
        host.settle();
        assertTrue(center.bindDialog.isShowing() && center.bindDialog.userInfoLoaded);
        assertEquals("a second tap within 2 s is dropped", null, center.switchDialog);
        center.bindDialog.closeIcon.performClick();
        assertFalse(center.bindDialog.isShowing());

        // Zeroing the last click time makes the next tap count as outside the window.
        center.lastClickTime = 0;
        center.userSwitchLayout.performClick();
        assertTrue(center.switchDialog.isShowing());
        // OK closes the switch dialog and opens a second dialog for choosing the user.
        center.switchDialog.okButton.performClick();
        assertFalse(center.switchDialog.isShowing());
        assertTrue(center.switchDialog.switchUserDialog.isShowing());
        // Dismissed so it is not left showing over the later steps.
        center.switchDialog.switchUserDialog.dismiss();

        // buttons and pages pair by index: faqsLayout must open a URL starting with server.base()
        // + "faq/faqs?d=", privacyLayout one starting with server.base() + "privacy.html".
        View[] buttons = {center.faqLayout, center.faqsLayout, center.privacyLayout, center.protocolLayout};
        String[] pages = {"faq/index?d=", "faq/faqs?d=", "privacy.html", "protocol.html"};
        for (int i = 0; i < buttons.length; i++) {
            // Both click gates are zeroed on every pass; otherwise each button after the first
            // would be dropped as a quick second tap.
            center.lastClickTime = 0;
            SolmeTorApi.firstClickTime = 0;
            buttons[i].performClick();
            assertTrue(browsed().startsWith(server.base() + pages[i]));
        }

        center.lastClickTime = 0;
        // Back is also gated, so its click time is cleared first.
        center.backButton.performClick();
        assertTrue(center.isFinishing());
    }

    @Test
    public void userCenterRules_titleLongPressShowsTheVersion_faqButtonsFollowTheServerFlags() {
        // The server flags are read at init. With these two settings the center hides both FAQ
        // buttons but still shows privacy.
        server.faqsStatus = false;
        server.packageAuditingStatus = true;
        try {
            // The host launch has already run init with the default flags, so init runs again to
            // pick up the changed ones.
            EyuHWUtil.init(host.activity);
            EyuUserCenterActivity center = openUserCenter();
            assertEquals(View.GONE, center.faqsLayout.getVisibility());
            assertEquals(View.GONE, center.faqLayout.getVisibility());
            assertEquals(View.VISIBLE, center.privacyLayout.getVisibility());

            assertEquals(View.GONE, center.versionView.getVisibility());
            // The version line stays hidden until the title is long-pressed.
            center.titleView.performLongClick();
            assertEquals(View.VISIBLE, center.versionView.getVisibility());
            // The text is "sdkVersion:" followed by the sdk_version string resource.
            assertEquals("sdkVersion:" + center.getString(com.solmetor.eyugame.solmetor.R.string.sdk_version),
                    center.versionView.getText().toString());
        } finally {
            // The server is static and shared by every test, so its flags go back to their
            // defaults even when an assert fails.
            server.faqsStatus = true;
            server.packageAuditingStatus = false;
        }
    }

    @Test
    public void webPayScreenLoadsTheOrderPageFromThePayChannelDialogAndCloses() {
        EyuHWUtil.autoLogin();
        host.settle();
        // The uid must be the name that autoLogin just logged in.
        EyuHWUtil.requestSDKCharge("{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"serverId\":\"s1\","
                + "\"serverName\":\"One\",\"productId\":\"gem330\",\"cpOrderId\":\"cp-w\",\"vipLevel\":\"0\",\"remark\":\"\","
                + "\"money\":\"4.99\",\"productName\":\"330 Gems\",\"uid\":\"" + EyuTool.getUserLoginName() + "\"}");
        host.settle();
        // The charge opens a pay-channel dialog instead of going straight to a store.
        PayChannelDialog channels = (PayChannelDialog) ShadowDialog.getLatestDialog();
        assertTrue(channels.isShowing());
        RecyclerView list = channels.findViewById(ResourceUtil.getId(host.activity, "rvList"));
        // The server hands out three channels; position 2, the third row, is the one whose extra
        // is "web".
        assertEquals(3, list.getChildCount());
        int web = 2;
        assertEquals("web", channels.adapter.getItem(web).extra);
        View row = list.findViewHolderForAdapterPosition(web).itemView;
        // findViewHolderForAdapterPosition works here because the list has laid out all three
        // rows.
        assertNotNull("the icon the server hands out is shown", ((ImageView) row.findViewById(ResourceUtil.getId(host.activity, "ivImg"))).getDrawable());

        // Picking the web channel closes the dialog and opens a screen that loads the order page.
        row.performClick();
        host.settle();
        assertFalse(channels.isShowing());
        EyuWebJumpOutActivity screen = (EyuWebJumpOutActivity) top();
        ShadowWebView page = shadowOf(screen.webView);
        assertTrue(page.getLastLoadedUrl().startsWith(server.base() + "pay/web?order_id="));
        // While the page loads, the progress bar shows and the web view stays invisible.
        assertEquals(View.VISIBLE, screen.progressBar.getVisibility());
        assertEquals(View.INVISIBLE, screen.webView.getVisibility());
        // Nothing really loads under Robolectric, so the chrome client is called with progress 100
        // by hand; that swaps the two views.
        page.getWebChromeClient().onProgressChanged(screen.webView, 100);
        assertEquals(View.INVISIBLE, screen.progressBar.getVisibility());
        assertEquals(View.VISIBLE, screen.webView.getVisibility());

        // Two history entries make the web view able to go back, so Back steps back one page
        // rather than closing the screen.
        page.pushEntryToHistory(page.getLastLoadedUrl());
        page.pushEntryToHistory(server.base() + "pay/web?step=2");
        screen.backButton.performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(screen.isFinishing());
        // Close finishes the screen whatever history there is.
        screen.closeButton.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void launcherRules_inAppOpensTheWebOrFaqScreen_elseTheBrowser_backWithoutHistoryCloses() {
        String url = server.base() + "faq/index";
        // With inApp false, both openJumpOut and open hand the URL to a browser unchanged.
        JumpOutLauncher.openJumpOut(host.activity, url, false);
        assertEquals(url, browsed());
        JumpOutLauncher.open(host.activity, url, false);
        assertEquals(url, browsed());

        // An in-app open of a FAQ URL through SolmeTorApi shows the FAQ screen, which loads the
        // URL as given.
        SolmeTorApi.openPurposeUrl(host.activity, url, true);
        host.settle();
        EyuFaqActivity faq = (EyuFaqActivity) top();
        assertEquals(url, shadowOf(faq.webView).getLastLoadedUrl());

        // An in-app openJumpOut shows the web screen instead.
        JumpOutLauncher.openJumpOut(host.activity, url, true);
        host.settle();
        EyuWebJumpOutActivity screen = (EyuWebJumpOutActivity) top();
        assertEquals(url, shadowOf(screen.webView).getLastLoadedUrl());
        // This web view has only loaded one page and has no history to go back to, so Back closes
        // the screen.
        screen.backButton.performClick();
        assertTrue(screen.isFinishing());
    }

    /** Started as a screen is, short of visible(), which runs the looper on past their 1.5 s countdowns. */
    private <T extends Activity> T start(Class<T> screen) {
        T started = Robolectric.buildActivity(screen).create().start().postCreate(null).resume().get();
        // Added to host.screens so that top() and later steps see it as the screen opened last.
        host.screens.add(started);
        return started;
    }

    @Test
    public void loginScreenGuestButtonLogsInAgainstTheServer() {
        // After a prior login, the login screen opens with its re-login dialog showing.
        EyuHWUtil.autoLogin();
        host.settle();
        // Cleared so the later isEmpty check sees only what this screen sends to Unity.
        UnityPlayer.messages.clear();
        EyuAccountLoginActivity screen = start(EyuAccountLoginActivity.class);
        SelectLoginFragment login = (SelectLoginFragment) screen.getSupportFragmentManager().getFragments().get(0);
        assertTrue(login.reLoginDialog.isShowing());
        login.reLoginDialog.loginButton.performClick();
        // Moves the main looper's clock on 1500 ms, the length of the countdown, so whatever the
        // countdown would run has had its turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        host.settle();
        assertFalse("the re-login dialog closes", login.reLoginDialog.isShowing());
        assertTrue("and its Login stops the replay of the last login", UnityPlayer.messages.isEmpty());

        // The guest button shows a progress dialog until the server answers the login.
        login.guestButton.performClick();
        assertTrue(login.progressDialog.isShowing());
        host.settle();
        // The loginSuccess message to Unity names the login type and the uid of the user now
        // logged in.
        assertTrue(unity("loginSuccess").contains("\"login_type\":\"guest\""));
        assertTrue(unity("loginSuccess").contains("\"uid\":\"" + EyuTool.getUserLoginName() + "\""));
        assertFalse(login.progressDialog.isShowing());
        // A successful login finishes the login screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginScreenRules_reLoginButtonOpensTheLoginScreen_whichReplaysTheLastLogin() {
        // The stored last login type decides which login the screen replays; here it is Google.
        SPUtils.getInstance().put(ApiConfig.sharedPrefsLastLoginTypeKey, ApiConfig.googleLoginType);
        try {
            // The Google sign-in is answered with this account.
            host.account = "id=g-screens token=tok-g name=Ann";
            EyuReLoginActivity relogin = start(EyuReLoginActivity.class);
            // Login on the re-login screen starts a countdown; when it ends, the screen finishes
            // and opens the login screen.
            relogin.loginButton.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertTrue(relogin.isFinishing());
            host.settle();
            EyuAccountLoginActivity screen = (EyuAccountLoginActivity) top();
            SelectLoginFragment login = (SelectLoginFragment) screen.getSupportFragmentManager().getFragments().get(0);
            // The last login type picks the icon: the Google mark shows and the guest mark is
            // hidden.
            assertEquals(View.VISIBLE, login.ggBindIcon.getVisibility());
            assertEquals(View.GONE, login.guestBindIcon.getVisibility());

            // A second countdown on the login screen runs out and replays the Google login, which
            // closes the dialog and finishes the screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            host.settle();
            assertFalse(login.reLoginDialog.isShowing());
            assertTrue("logged in with the Google account the host gave", screen.isFinishing());
        } finally {
            // Puts the stored last login type back to guest for the tests that follow.
            lastLoginWasGuest();
        }
    }
}
