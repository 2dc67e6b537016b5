/*
 * Drives the SDK's page-opening entry points from the game side and checks what each one starts or
 * shows. FAQ pages and SDK URLs are checked through the next intent the application started. The
 * in-app web screens are checked through their WebView shadows, the Facebook share and invite
 * through the results list and the server's report log, and the update prompt through the latest
 * dialog. Where a test opens a second page, SolmeTorApi.firstClickTime is first reset to 0 so the
 * earlier open's time is not carried into it. host, server, results and game come from
 * SdkTestBase.
 */
package com.solmetor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.FAQ.EyuFaqActivity;
import com.solmetor.eyu.solmetor.activity.EyuWebJumpActivity;
import com.solmetor.eyu.solmetor.activity.EyuWebJumpOutActivity;
import com.solmetor.eyu.solmetor.dialog.UpdateDialog;
import com.solmetor.eyu.solmetor.facebook.FacebookShareManager;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.ui.FacebookInviteManager;
import com.solmetor.eyu.solmetor.util.JumpOutLauncher;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import server.SdkServer;

/** FAQ pages, SDK URLs, the in-app web page, Facebook share and invite, the update prompt. */
public class PagesTest extends SdkTestBase {

    /**
     * Pops the next intent started through the application, or null when none is queued. Each call
     * consumes one, so a test reads them in the order the opens happened.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Recovers the JSON a page was opened with. The "d" query parameter holds Base64 text
     * (standard alphabet, not URL-safe) of UTF-8 JSON. A missing parameter fails the test with an
     * exception.
     */
    private static JSONObject player(Uri page) throws Exception {
        return new JSONObject(new String(Base64.getDecoder().decode(page.getQueryParameter("d")), UTF_8));
    }

    @Test
    public void faqPagesCarryThePlayerAndStayShutWithoutLogin() throws Exception {
        // The game hands role fields under camelCase keys with a lowercase lang. The page payload
        // carries them under snake_case keys in a "data" object, with the language under "device".
        String faq = "{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"serverId\":\"s1\",\"lang\":\"zh\"}";
        EyuHWUtil.openFAQPage(faq);
        Intent index = started();
        assertEquals(Intent.ACTION_VIEW, index.getAction());
        assertTrue(index.getDataString(), index.getDataString().startsWith(server.base() + "faq/index?d="));
        // A ts parameter rides beside d; only its presence is checked.
        assertNotNull(index.getData().getQueryParameter("ts"));
        JSONObject sent = player(index.getData());
        assertEquals("r1", sent.getJSONObject("data").getString("role_id"));
        assertEquals("Ann", sent.getJSONObject("data").getString("role_name"));
        assertEquals("s1", sent.getJSONObject("data").getString("server_id"));
        // The game's lang "zh" arrives as "CN", so the opener maps the language rather than
        // copying it.
        assertEquals("CN", sent.getJSONObject("device").getString("language"));

        SolmeTorApi.firstClickTime = 0;
        // openFAQSCenter builds the same kind of URL on the faqs path instead of index.
        SolmeTorApi.openFAQSCenter(host.activity, "r2", "Bob", "s2", "EN", false);
        Intent faqs = started();
        assertTrue(faqs.getDataString(), faqs.getDataString().startsWith(server.base() + "faq/faqs?d="));
        assertEquals("r2", player(faqs.getData()).getJSONObject("data").getString("role_id"));

        SolmeTorApi.firstClickTime = 0;
        // With faqNoLoginKey set, the same open starts nothing. The key is removed before the
        // assertion, so it cannot leak into later tests even when the check fails.
        SPUtils.getInstance().put(ApiConfig.faqNoLoginKey, true);
        EyuHWUtil.openFAQPage(faq);
        SPUtils.getInstance().remove(ApiConfig.faqNoLoginKey);
        assertNull(started());
    }

    @Test
    public void sdkUrlsOpenPrivacyProtocolOrThemselves() {
        // sdkurl_1 and sdkurl_2 are keys resolved to pages under server.base(). Any other string
        // is opened as its own ACTION_VIEW URL.
        EyuHWUtil.openSDKURL("sdkurl_1");
        assertEquals(server.base() + "privacy.html", started().getDataString());
        EyuHWUtil.openSDKURL("sdkurl_2");
        assertEquals(server.base() + "protocol.html", started().getDataString());
        EyuHWUtil.openSDKURL("https://example.org/news");
        Intent other = started();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("https://example.org/news", other.getDataString());
    }

    @Test
    public void activityWebLoadsTheUrlAndThePageClosesIt() throws Exception {
        String url = server.base() + "activity?role_id=r1";
        EyuHWUtil.openActivityWeb(url);
        // settle lets the screen come up; the newest entry of host.screens is taken as that
        // screen.
        host.settle();
        EyuWebJumpActivity page = (EyuWebJumpActivity) host.screens.get(host.screens.size() - 1);
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        // The page's script calls custom.closeWebviewPage().
        Object custom = shadowOf(page.webView).getJavascriptInterface("custom");
        // getMethod finds only public methods. The annotation check ensures the method is exposed
        // to page script, since WebView calls only @JavascriptInterface methods from script.
        Method close = custom.getClass().getMethod("closeWebviewPage");
        assertNotNull(close.getAnnotation(JavascriptInterface.class));
        // Lets the reflective call run even when the interface object's class itself is not
        // public.
        close.setAccessible(true);
        close.invoke(custom);
        assertTrue(page.isFinishing());
    }

    @Test
    public void facebookShareReportsToTheServerOrCancels() {
        // With no account the share fails with code 11033. Reports are cleared afterwards so only
        // the signed-in share's report is counted.
        host.account = null;
        FacebookShareManager.getInstance().shareWithContent(host.activity, "Come play", "https://example.org/game", game);
        host.settle();
        assertTrue(results.toString(), results.get(0).startsWith("fail ") && results.get(0).contains("11033"));
        server.reports.clear();
        // With an account the share succeeds, and exactly one report must reach fbShare, carrying
        // the title and the given link as fb_imageUrl.
        host.account = "id=fb-1";
        FacebookShareManager.getInstance().shareWithContent(host.activity, "Come play", "https://example.org/game", game);
        host.settle();
        // results accumulates across calls, so index 1 is the second share's answer.
        assertTrue(results.toString(), results.get(1).startsWith("ok ") && results.get(1).contains("\"result\":1"));
        assertEquals(1, server.reports.size());
        assertTrue(server.reports.get(0), server.reports.get(0).startsWith("account/FbLogin/fbShare ")
                && server.reports.get(0).contains("fb_title=Come play") && server.reports.get(0).contains("fb_imageUrl=https://example.org/game"));
    }

    @Test
    public void facebookInviteAnswersSentOrCancelled() {
        // Both answers land in results in call order: the signed-in invite first, then the one
        // without an account.
        host.account = "id=fb-1";
        FacebookInviteManager.getInstance().facebookInviteFriends(host.activity, "Join me", game);
        host.settle();
        host.account = null;
        FacebookInviteManager.getInstance().facebookInviteFriends(host.activity, "Join me", game);
        host.settle();
        assertEquals(2, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("ok ") && results.get(0).contains("invite success"));
        assertTrue(results.get(1), results.get(1).startsWith("fail ") && results.get(1).contains("11039"));
    }

    @Test
    public void updatePromptForcedKeepsSkipHiddenOptionalSkipsToLogin() {
        try {
            // updateIsForce picks the update answer the test server gives. The finally block puts
            // back -1 so the setting does not carry into later tests.
            SdkServer.updateIsForce = 1;
            // isInitSdk is cleared before each autoLogin; the update prompt is then checked after
            // that login.
            EyuHeader.isInitSdk = false;
            EyuHWUtil.autoLogin();
            host.settle();
            UpdateDialog forced = (UpdateDialog) ShadowDialog.getLatestDialog();
            assertEquals("Update", forced.titleView.getText().toString());
            assertTrue(shadowOf(forced.webView).getLastLoadDataWithBaseURL().data.startsWith("A newer version of "));
            // A forced update hides cancel. Tapping update opens the market page for the host's
            // package, yet the dialog must stay up.
            assertEquals(View.GONE, forced.cancelButton.getVisibility());
            forced.updateButton.performClick();
            Intent update = started();
            assertEquals(Intent.ACTION_VIEW, update.getAction());
            assertEquals("market://details?id=" + host.activity.getPackageName(), update.getDataString());
            assertTrue(forced.isShowing());

            SdkServer.updateIsForce = 0;
            EyuHeader.isInitSdk = false;
            EyuHWUtil.autoLogin();
            host.settle();
            UpdateDialog optional = (UpdateDialog) ShadowDialog.getLatestDialog();
            // Each prompt is a new dialog instance. loginSuccess must not reach Unity while the
            // optional prompt is open, and arrives only after cancel dismisses it and the queued
            // work runs.
            assertFalse(optional == forced);
            assertNull(unity("loginSuccess"));
            optional.cancelButton.performClick();
            assertFalse(optional.isShowing());
            host.settle();
            assertNotNull(unity("loginSuccess"));
        } finally {
            SdkServer.updateIsForce = -1;
        }
    }

    @Test
    public void webScreensRefuseACertificateErrorEvenOnConfirmAndLoadNoMixedContent() {
        // One URL is opened in each of the three web screens: the FAQ screen via openPurposeUrl,
        // the in-app page via openActivityWeb, and the jump-out page via JumpOutLauncher. top()
        // gives the screen just started.
        String url = server.base() + "faq/index";
        SolmeTorApi.openPurposeUrl(host.activity, url, true);
        host.settle();
        EyuFaqActivity faq = (EyuFaqActivity) top();
        EyuHWUtil.openActivityWeb(url);
        host.settle();
        EyuWebJumpActivity web = (EyuWebJumpActivity) top();
        JumpOutLauncher.openJumpOut(host.activity, url, true);
        host.settle();
        EyuWebJumpOutActivity out = (EyuWebJumpOutActivity) top();
        List<String> said = new ArrayList<>();
        for (WebView page : new WebView[]{faq.webView, web.webView, out.webView}) {
            // Each client gets a certificate error with a handler that records which method it
            // called, and a null SslError. The positive button of the resulting alert is then
            // tapped and the main looper idled so the click's work runs. Even so, every screen
            // must answer cancel.
            shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
                @Override
                public void proceed() {
                    said.add("proceed");
                }

                @Override
                public void cancel() {
                    said.add("cancel");
                }
            }, null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("cancel", "cancel", "cancel"), said);
        // Mixed-content mode is checked only on the FAQ and jump-out screens.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, faq.webView.getSettings().getMixedContentMode());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, out.webView.getSettings().getMixedContentMode());
    }

    @Test
    public void theJumpOutPageOpensAnIntentLinkOnlyAsABrowsableActivity() {
        JumpOutLauncher.openJumpOut(host.activity, server.base() + "pay/web", true);
        host.settle();
        EyuWebJumpOutActivity out = (EyuWebJumpOutActivity) top();
        assertTrue(shadowOf(out.webView).getWebViewClient().shouldOverrideUrlLoading(out.webView,
                "intent://details?id=com.example.game#Intent;scheme=market;package=com.android.vending;end"));
        Intent opened = started();
        assertEquals("market://details?id=com.example.game", opened.getDataString());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(opened.getComponent());
    }

    @Test
    public void theFaqFilePickerAnswersThePageWhenNothingIsPicked() {
        SolmeTorApi.openPurposeUrl(host.activity, server.base() + "faq/index", true);
        host.settle();
        EyuFaqActivity faq = (EyuFaqActivity) top();
        List<Uri[]> answers = new ArrayList<>();
        // The callback is answers::add. The picker started for a result is answered
        // RESULT_CANCELED, and the page must receive exactly one null answer rather than never
        // hearing back.
        shadowOf(faq.webView).getWebChromeClient().onShowFileChooser(faq.webView, answers::add, null);
        ShadowActivity.IntentForResult chooser = shadowOf(faq).getNextStartedActivityForResult();
        shadowOf(faq).receiveResult(chooser.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }
}
