/*
 * Tests sign-in, accounts and account switching, driven through EyuHWUtil and SolmeTorApi; the
 * inherited host answers each sign-in from its account field. Results are read three ways: the
 * last Unity message of a given method after a recorded index into UnityPlayer.messages, the JSON
 * or error that the shared callback stores in answer, and stored preferences through SPUtils. Each
 * test starts from cleared preferences, a closed user center and no Facebook friends. setPrefs
 * seeds the token and last login type so that autoLogin takes a chosen path.
 */
package com.solmetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.blankj.utilcode.util.SPUtils;
import com.facebook.GraphRequest;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.activity.EyuUserCenterActivity;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.solmetor.eyu.solmetor.dialog.BindUserDialog;
import com.solmetor.eyu.solmetor.dialog.TipsDialog;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.unity3d.player.UnityPlayer;
import com.vk.superapp.sessionmanagment.api.domain.Token;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Login, accounts and account switching, as the game and the player run them. */
public class LoginTest extends SdkTestBase {

    /**
     * Login type names. They are paired by index with the errors array of the cancel test, and the
     * same strings come back as login_type and as the stored last login type.
     */
    private static final String[] PROVIDERS = {"google", "facebook", "twitter", "huawei", "vkontakte"};

    /** What an SDK call handed back to its callback: the success JSON, or "fail " and the error. */
    private String answer;
    /**
     * Shared by every SolmeTorApi call; each call overwrites answer, so read it after settle and
     * before the next call.
     */
    private final EyuApiCallback callback = new EyuApiCallback() {
        @Override
        public void EyuApiSuccessCallBack(JSONObject jsonObject) {
            answer = jsonObject.toString();
        }

        @Override
        public void EyuApiFailCallBack(Error error) {
            answer = "fail " + error.getMessage();
        }
    };

    @Before
    public void freshDevice() {
        // The preferences and these flags outlive a test under Robolectric.
        SPUtils.getInstance().clear();
        EyuHeader.isCenterActivityshow = false;
        // friends is a static list that outlives a test like the preferences, so it is emptied
        // here too.
        GraphRequest.friends.clear();
    }

    /** EyuHWUtil.autoLogin, with this account answering a sign-in; Unity's loginSuccess, or null. */
    private JSONObject autoLogin(String account) throws Exception {
        // from marks the end of the message list before the call, so only messages caused by this
        // login are searched.
        int from = UnityPlayer.messages.size();
        // Must be set before the call, because the sign-in is answered during settle.
        host.account = account;
        EyuHWUtil.autoLogin();
        host.settle();
        // null when no loginSuccess arrived, as after a cancel or a loginfail.
        String ok = unitySince(from, "loginSuccess");
        return ok == null ? null : new JSONObject(ok);
    }

    /**
     * Returns the message of the last entry with that method from index from onward, or null if
     * there is none; later entries win.
     */
    private static String unitySince(int from, String method) {
        String last = null;
        for (String[] m : UnityPlayer.messages.subList(from, UnityPlayer.messages.size())) {
            last = m[1].equals(method) ? m[2] : last;
        }
        return last;
    }

    private static String pref(String key) {
        return SPUtils.getInstance().getString(key);
    }

    /**
     * With an empty token and a provider as the last login type, autoLogin signs in with that
     * provider, as the provider tests below rely on.
     */
    private static void setPrefs(String token, String lastLoginType) {
        SPUtils.getInstance().put(ApiConfig.eyuUserTokenKey, token);
        SPUtils.getInstance().put(ApiConfig.sharedPrefsLastLoginTypeKey, lastLoginType);
    }

    private static String uid(JSONObject login) throws Exception {
        return login.getJSONObject("data").getString("uid");
    }

    private static String type(JSONObject login) throws Exception {
        return login.getJSONObject("data").getString("login_type");
    }

    /**
     * Finds the view by resource name under root, clicks it, then settles so the dialogs, screens
     * and results it causes are handled before the next assertion.
     */
    private void tap(View root, String id) {
        root.findViewById(ResourceUtil.getId(host.activity, id)).performClick();
        host.settle();
    }

    private EyuUserCenterActivity userCenter() {
        EyuHWUtil.userCenter();
        host.settle();
        // Assumes the user center is the newest screen the host built.
        return (EyuUserCenterActivity) host.screens.get(host.screens.size() - 1);
    }

    @Test
    public void autoLoginIsAGuestFirstThenTheSameUserByToken() throws Exception {
        // No stored token and a null account give a guest login. Its gameToken sits at the top
        // level, not inside data, and is what is stored as the user token.
        JSONObject guest = autoLogin(null);
        assertEquals("guest", type(guest));
        assertFalse(guest.getString("gameToken").isEmpty());
        assertFalse(guest.getJSONObject("data").has("gameToken"));
        assertEquals(guest.getString("gameToken"), pref(ApiConfig.eyuUserTokenKey));

        // The second login finds the stored token, so its type is "token" and the same uid and
        // gameToken return.
        JSONObject again = autoLogin(null);
        assertEquals("token", type(again));
        assertEquals(uid(guest), uid(again));
        assertEquals(guest.getString("gameToken"), again.getString("gameToken"));
    }

    @Test
    public void eachProviderSignsInThroughTheActivityResultAndIsStoredAsTheLastLoginType() throws Exception {
        for (String provider : PROVIDERS) {
            setPrefs("", provider);
            // One account line carries id, token, name and secret, so the same answer serves every
            // provider in the loop.
            JSONObject ok = autoLogin("id=" + provider + "-1 token=t name=Ann secret=s");
            assertEquals(provider, type(ok));
            assertEquals(provider, pref(ApiConfig.sharedPrefsLastLoginTypeKey));
        }
    }

    @Test
    public void aCancelledSignInTakesEachProvidersErrorPath() throws Exception {
        // errors[i] is the text expected in loginfail when the sign-in for PROVIDERS[i] is
        // cancelled; both arrays must stay in the same order.
        String[] errors = {"11027", "11031", "21029", "sign in failed:2012", "sign in failed:cancelled"};
        for (int i = 0; i < PROVIDERS.length; i++) {
            setPrefs("", PROVIDERS[i]);
            int from = UnityPlayer.messages.size();
            // A null account answers the sign-in with RESULT_CANCELED, so no loginSuccess arrives.
            assertNull(autoLogin(null));
            assertTrue(PROVIDERS[i], unitySince(from, "loginfail").contains(errors[i]));
            if (PROVIDERS[i].equals("facebook")) {
                // its cancel forgets the last login type (handleCancleOrTokenOutTime): the next login is a guest
                assertEquals("", pref(ApiConfig.sharedPrefsLastLoginTypeKey));
            }
        }
    }

    @Test
    public void aRefusedTokenFallsBackToTheLastProviderAndARefusalEndsInLoginfail() throws Exception {
        host.account = "id=tw-7 token=t secret=s";
        // This first twitter login creates the user that the fallback below must return.
        SolmeTorApi.twitterLogin(host.activity, callback);
        host.settle();
        String twitterUser = new JSONObject(answer).getJSONObject("data").getString("uid");

        // A stale token is refused, and the login falls back to twitter, the last provider, which
        // gives the same uid.
        SPUtils.getInstance().put(ApiConfig.eyuUserTokenKey, "stale");
        JSONObject ok = autoLogin("id=tw-7 token=t secret=s");
        assertEquals("twitter", type(ok));
        assertEquals(twitterUser, uid(ok));

        SPUtils.getInstance().put(ApiConfig.eyuUserTokenKey, "stale");
        int from = UnityPlayer.messages.size();
        // "id=" sends an empty id extra; that login is refused with "login_id missing" in
        // loginfail, and the latest dialog is a TipsDialog.
        assertNull(autoLogin("id= token=t"));
        assertTrue(unitySince(from, "loginfail").contains("login_id missing"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipsDialog);
    }

    @Test
    public void loginBeforeInitRunsInitFirst() throws Exception {
        // With the init flag cleared, autoLogin must run init itself before logging in as a guest.
        EyuHeader.isInitSdk = false;
        JSONObject ok = autoLogin(null);
        assertTrue(EyuHeader.isInitSdk);
        assertEquals("guest", type(ok));
    }

    @Test
    public void theBindDialogBindsAProviderThatUserInfoThenMarks() throws Exception {
        autoLogin(null);
        EyuUserCenterActivity center = userCenter();
        tap(center.getWindow().getDecorView(), "llUserBind");
        BindUserDialog bind = center.bindDialog;
        // Before any bind, the dialog's google bind icon is hidden.
        assertEquals(View.GONE, bind.googleBindIcon.getVisibility());

        host.account = "id=g-bind token=t";
        tap(bind.getWindow().getDecorView(), "ivGgLogin");
        assertFalse(bind.isShowing());
        assertEquals("1", pref(ApiConfig.eyuUserBindStatusKey));
        // lastClickTime is reset before the same row is tapped again; the reopened dialog then
        // shows the google icon as bound.
        center.lastClickTime = 0;
        tap(center.getWindow().getDecorView(), "llUserBind");
        assertEquals(View.VISIBLE, bind.googleBindIcon.getVisibility());

        // Unbinding type 1 leaves user_bind empty in the answer.
        SolmeTorApi.unBind(1, callback, center);
        host.settle();
        assertEquals(0, new JSONObject(answer).getJSONObject("data").getJSONArray("user_bind").length());
    }

    @Test
    public void theSwitchDialogsAndUserToChangeLogInAsAnotherUser() throws Exception {
        String guest = uid(autoLogin(null));
        EyuUserCenterActivity center = userCenter();
        // Opens the switch dialog and confirms it, which leads to the switch user dialog where
        // facebook is tapped.
        tap(center.getWindow().getDecorView(), "llUserSwith");
        tap(center.switchDialog.getWindow().getDecorView(), "btnOk");
        host.account = "id=fb-switch token=t name=Bob";
        int from = UnityPlayer.messages.size();
        tap(center.switchDialog.switchUserDialog.getWindow().getDecorView(), "ivFbLogin");
        // After the facebook sign-in, the center is finishing, switchAccount arrives with an empty
        // message, and the stored user id and last login type change.
        assertTrue(center.isFinishing());
        assertEquals("", unitySince(from, "switchAccount"));
        String switched = pref(ApiConfig.eyuUserIdKey);
        assertNotEquals(guest, switched);
        assertEquals("facebook", pref(ApiConfig.sharedPrefsLastLoginTypeKey));

        host.account = "id=g-change token=t";
        // userToChange with type 1 signs in through google and changes the stored user again.
        SolmeTorApi.userToChange(1, callback, host.activity);
        host.settle();
        assertEquals("google", pref(ApiConfig.sharedPrefsLastLoginTypeKey));
        assertNotEquals(switched, pref(ApiConfig.eyuUserIdKey));
    }

    @Test
    public void aVkLoginAnswersAfterTheUserCenterHasClosed() throws Exception {
        EyuUserCenterActivity center = userCenter();
        tap(center.getWindow().getDecorView(), "eyu_iv_back");
        // The center is finishing and destroyed, so the host answers the vkontakte sign-in from
        // the SDKAcivity, the newest screen still open.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(center);
        setPrefs("", "vkontakte");
        assertEquals("vkontakte", type(autoLogin("id=vk-2 token=t")));
    }

    @Test
    public void signOutForgetsTheProviderSessionsButNotTheToken() throws Exception {
        setPrefs("", "facebook");
        autoLogin("id=fb-out token=t");
        assertEquals("fb-out", pref(ApiConfig.facebookUserIdKey));
        // SignOut answers at once with "{}", with no settle needed, clearing the stored facebook
        // id but keeping the token.
        SolmeTorApi.SignOut(host.activity, callback);
        assertEquals("{}", answer);
        assertEquals("", pref(ApiConfig.facebookUserIdKey));
        assertFalse(pref(ApiConfig.eyuUserTokenKey).isEmpty());
    }

    @Test
    public void userDelDeletesTheUserAndClearsItsToken() throws Exception {
        String guest = uid(autoLogin(null));
        // userDel answers result 1 and clears the token, so the next autoLogin makes a new guest
        // with a different uid.
        SolmeTorApi.userDel(host.activity, callback);
        host.settle();
        assertEquals(1, new JSONObject(answer).getInt("result"));
        assertEquals("", pref(ApiConfig.eyuUserTokenKey));
        assertNotEquals(guest, uid(autoLogin(null)));
    }

    @Test
    public void friendsAreTheFacebookFriendsThatTheServerMaps() throws Exception {
        setPrefs("", "facebook");
        // fb-friend logs in first so it has a user; fb-me then asks for friends. fb-stranger never
        // logged in, so the list holds only fb-friend.
        String friend = uid(autoLogin("id=fb-friend token=t"));
        setPrefs("", "facebook");
        autoLogin("id=fb-me token=t");
        GraphRequest.friends.add(new JSONObject().put("id", "fb-friend").put("name", "Ann"));
        GraphRequest.friends.add(new JSONObject().put("id", "fb-stranger").put("name", "Cid"));
        SolmeTorApi.getUserFriends(pref(ApiConfig.eyuUserIdKey), 10, 1, callback);
        host.settle();
        JSONObject friends = new JSONObject(answer);
        assertEquals(1, friends.getJSONArray("friends_list").length());
        assertEquals(friend, friends.getJSONArray("friends_list").getJSONObject(0).getString("userid"));
        assertEquals("Ann", friends.getJSONArray("friends_list").getJSONObject(0).getString("nickname"));
    }

    @Test
    public void vkTokensLastTheirWholeLifetime() {
        long now = System.currentTimeMillis();
        // Going by the numbers, the second argument is a lifetime in seconds and the third is a
        // creation time in ms. A 30-day token made now is valid, while a 60 s token made 120 s ago
        // is not.
        assertTrue(new Token.AccessToken("t", 30 * 24 * 3600, now, null).isValid());
        assertFalse(new Token.AccessToken("t", 60, now - 120000, null).isValid());
        // WebviewToken takes an expiry in epoch seconds: an hour ahead is valid, and 60 s past is
        // not.
        int nowSec = (int) (now / 1000);
        assertTrue(new Token.AccessToken.WebviewToken("a", "r", nowSec + 3600, 0).isValidWebviewToken());
        assertFalse(new Token.AccessToken.WebviewToken("a", "r", nowSec - 60, 0).isValidWebviewToken());
    }
}
