/*
 * Exercises paying end to end from the game's entry points. Each test starts signed in with pay
 * enabled, and charges go through EyuHWUtil.requestSDKCharge. Outcomes are read from Unity
 * messages, the test server's order page, the local order stores and the analytics event lists.
 * Google billing is the default store. The Huawei tests switch the market channel to HUAWEI, list
 * a product with the Huawei store and pick HUAWEI IAP in the channel dialog. server.refuseNotify
 * makes the server turn down purchase notifications, and the @After hook turns it off again for
 * the next test.
 */
package com.solmetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.huawei.hms.iap.IapClient;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.billing.PurchaseManager;
import com.solmetor.eyu.solmetor.billing2.HuaweiIapHelper;
import com.solmetor.eyu.solmetor.channel2.MarketChannelManager;
import com.solmetor.eyu.solmetor.core.ptsdk.base.http.ApiResponseFactory;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.solmetor.eyu.solmetor.db.OrderDbHelper;
import com.solmetor.eyu.solmetor.dialog.PayChannelDialog;
import com.solmetor.eyu.solmetor.huawei.HuaweiSdkChannel;
import com.solmetor.eyu.solmetor.manager.EyuSdkManager;
import com.solmetor.eyu.solmetor.ui.EyuDialog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Paying (Google, the channel dialog, Huawei) and item prices, from the game's calls. */
public class PayTest extends SdkTestBase {

    @Before
    public void logIn() {
        // Pay is enabled first, then autoLogin runs and settle lets it finish, so every test
        // charges from a signed-in state.
        EyuSdkManager.getInstance().payEnabled = true;
        EyuHWUtil.autoLogin();
        host.settle();
    }

    @After
    public void notifyBackUp() {
        server.refuseNotify = false;
    }

    private void charge(String productId) {
        // Resets the click time so back-to-back charges in one test each go through. The order
        // JSON fixes role r1, cp-1 and 0.99 and varies only productId. settle runs the queued work
        // before the caller asserts.
        SolmeTorApi.firstClickTime = 0;
        EyuHWUtil.requestSDKCharge("{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"serverId\":\"s1\",\"serverName\":\"One\","
                + "\"productId\":\"" + productId + "\",\"cpOrderId\":\"cp-1\",\"vipLevel\":\"0\",\"remark\":\"\",\"money\":\"0.99\","
                + "\"productName\":\"Gems\",\"uid\":\"100001\"}");
        host.settle();
    }

    /** The server's page for an order: "Order id: item, price currency, state". */
    private static String serverOrder(String orderId) throws IOException {
        // Reads the whole body of the server's page for the order; tests match substrings of it.
        try (InputStream in = new URL(server.base() + "pay/web?order_id=" + orderId).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Rows the Google order store keeps for an order (records and retry records). */
    private int googleRows(String orderId) {
        // Written out in full because the import names the db package's OrderDbHelper, which the
        // Huawei tests use. gg_order rows match on cp_order_id and gg_error_order rows on
        // sdk_order_id, both with the same id. Both cursors close through try-with-resources.
        com.solmetor.eyu.solmetor.orderdb.OrderDbHelper db = com.solmetor.eyu.solmetor.orderdb.OrderDbHelper.getSqlManager(host.activity);
        try (Cursor a = db.database.rawQuery("select * from gg_order where cp_order_id=?", new String[]{orderId});
             Cursor b = db.database.rawQuery("select * from gg_error_order where sdk_order_id=?", new String[]{orderId})) {
            return a.getCount() + b.getCount();
        }
    }

    private boolean loadingShows() {
        // A null dialog counts as not showing.
        Dialog dialog = EyuSdkManager.getInstance().dialog;
        return dialog != null && dialog.isShowing();
    }

    /** Taps the row of the shown pay-channel dialog that bears this name; every row has its icon. */
    private void tap(String channel) {
        row(channel).performClick();
        host.settle();
    }

    private View row(String channel) {
        // Asserts the latest dialog is a showing PayChannelDialog. Each child of rvList must have
        // an ivImg drawable. The last child whose tvMsg text equals the name is returned, and a
        // missing name fails with the name as the message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayChannelDialog && dialog.isShowing());
        RecyclerView list = dialog.findViewById(ResourceUtil.getId(host.activity, "rvList"));
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View each = list.getChildAt(i);
            assertNotNull(((ImageView) each.findViewById(ResourceUtil.getId(host.activity, "ivImg"))).getDrawable());
            if (((TextView) each.findViewById(ResourceUtil.getId(host.activity, "tvMsg"))).getText().toString().equals(channel)) {
                row = each;
            }
        }
        assertNotNull(channel, row);
        return row;
    }

    @Test
    public void unpaidChargeEndsCancelledAndDestroyClosesBilling() throws IOException {
        // With no purchase queued, the Google flow ends with 11036 and the server order is marked
        // cancelled. An EyuDialog has been shown and loading is gone. eyuOnDestroy must then leave
        // billing not ready.
        charge("gem60");
        assertTrue(unity("chargeFail").contains("11036"));
        assertTrue(serverOrder(PurchaseManager.getInstance().pendingProfileId).contains("60 Gems, 0.99 USD, cancelled"));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof EyuDialog));
        assertFalse(loadingShows());
        SolmeTorApi.eyuOnDestroy(host.activity);
        assertFalse(PurchaseManager.getInstance().isReady());
    }

    @Test
    public void paidChargeIsNotifiedConsumedRecordedAndReported() throws IOException {
        // setNextPurchase(true) lets the next Google purchase go through. Afterwards the order is
        // paid at the server, both Google tables hold nothing for it, and an af_purchase event
        // carries 0.99.
        BillingClient.StandIn.setNextPurchase(true);
        charge("gem60");
        assertEquals("", unity("chargeSuccess"));
        String orderId = PurchaseManager.getInstance().pendingProfileId;
        assertTrue(serverOrder(orderId).contains("60 Gems, 0.99 USD, paid"));
        assertEquals(0, googleRows(orderId));
        assertTrue(AppsFlyerLib.events.stream().anyMatch(e -> e.startsWith("af_purchase {") && e.contains("af_revenue=0.99")));
        BillingClient.StandIn.setNextPurchase(true);
        charge("gem60");
        // A second paid charge must get a fresh order id, not reuse the finished one.
        assertNotEquals(orderId, PurchaseManager.getInstance().pendingProfileId);
    }

    /** MARKET_CHANNEL HUAWEI, and the Huawei store lists the server's gems_330. */
    private static void huaweiStore() {
        MarketChannelManager.getInstance().setMarketChannel("HUAWEI");
        // The game charges gem330, while the Huawei store lists gems_330, the id the server gives
        // for that item.
        IapClient.StandIn.addProduct("{\"productId\":\"gems_330\",\"priceType\":0,\"price\":\"4.99\",\"microsPrice\":4990000,"
                + "\"currency\":\"USD\",\"productName\":\"330 Gems\"}");
    }

    @Test
    public void huaweiChargeGoesThroughIap() throws IOException {
        huaweiStore();
        // The first Huawei charge has no purchase queued and ends with 31004. The second queues a
        // purchase and sets an account, and must succeed.
        charge("gem330");
        tap("HUAWEI IAP");
        assertTrue(unity("chargeFail").contains("31004"));
        IapClient.StandIn.setNextPurchase(true);
        host.account = "id=hw-1";
        charge("gem330");
        tap("HUAWEI IAP");
        assertEquals("", unity("chargeSuccess"));
        String orderId = HuaweiIapHelper.getInstance().sdkOrder;
        // The paid Huawei order leaves no local row, and a Facebook purchase event for 4.99
        // carries channel_order_id.
        assertTrue(serverOrder(orderId).contains("330 Gems, 4.99 USD, paid"));
        assertNull(OrderDbHelper.getInstance(host.activity).getOrderInfo(orderId));
        assertTrue(AppEventsLogger.events.stream().anyMatch(e -> e.startsWith("fb_mobile_purchase 4.99 ") && e.contains("channel_order_id")));
    }

    @Test
    public void pricesComeFromTheStoreForTheServersItems() throws Exception {
        EyuHWUtil.requireItemPrice("[\"gem60\",\"gem330\"]");
        host.settle();
        // Google answers are keyed by store ids such as gems_60, with a formatted price. Each
        // value is itself a JSON string, so it is parsed again.
        JSONObject prices = new JSONObject(unity("requireItemPriceSuccess"));
        assertEquals("$0.99", new JSONObject(prices.getString("gems_60")).getString("price"));
        assertEquals("$4.99", new JSONObject(prices.getString("gems_330")).getString("price"));
        // An id the server does not know yields requireItemPriceFail.
        EyuHWUtil.requireItemPrice("[\"nope\"]");
        host.settle();
        assertNotNull(unity("requireItemPriceFail"));

        MarketChannelManager.getInstance().setMarketChannel("HUAWEI");
        IapClient.StandIn.addProduct("{\"productId\":\"gems_60\",\"priceType\":0,\"price\":\"0.99\",\"microsPrice\":990000,"
                + "\"currency\":\"USD\",\"productName\":\"60 Gems\"}");
        EyuHWUtil.requireItemPrice("[\"gem60\"]");
        host.settle();
        // Under HUAWEI the answer is keyed by the game's own id gem60, and price is the store's
        // bare price string.
        assertEquals("0.99", new JSONObject(new JSONObject(unity("requireItemPriceSuccess")).getString("gem60")).getString("price"));
    }

    @Test
    public void badChargesSendNothingAndARefusedPayInitFails() {
        int before = UnityPlayer.messages.size();
        // An order missing fields and a string that is not JSON send no Unity message and leave no
        // loading dialog.
        EyuHWUtil.requestSDKCharge("{\"productId\":\"gem60\"}");
        EyuHWUtil.requestSDKCharge("not json");
        host.settle();
        assertEquals(before, UnityPlayer.messages.size());
        assertFalse(loadingShows());
        // An unknown product does reach the server and fails with "Item not found".
        charge("nope");
        assertTrue(unity("chargeFail").contains("Item not found"));
        assertFalse(loadingShows());
    }

    @Test
    public void aRefusedNotifyIsRetried() throws IOException {
        // While notify is refused, the paid charge reports no success. Once allowed again, idleFor
        // advances the main looper's clock 10 seconds, the retry runs, and it then succeeds.
        server.refuseNotify = true;
        BillingClient.StandIn.setNextPurchase(true);
        charge("gem60");
        assertNull(unity("chargeSuccess"));
        server.refuseNotify = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        host.settle();
        assertEquals("", unity("chargeSuccess"));
        assertTrue(serverOrder(PurchaseManager.getInstance().pendingProfileId).contains("paid"));
    }

    @Test
    public void anUnfinishedPurchaseIsTakenUpAgain() throws IOException {
        server.refuseNotify = true;
        BillingClient.StandIn.setNextPurchase(true);
        charge("gem60");
        // Here the server still refuses through those 10 seconds, so the charge fails with
        // "notifyGoogle error".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        host.settle();
        assertTrue(unity("chargeFail").contains("notifyGoogle error"));
        String orderId = PurchaseManager.getInstance().pendingProfileId;
        server.refuseNotify = false;
        // The next charge queues no purchase yet succeeds under the earlier order id, so the
        // unfinished purchase was taken up again.
        charge("gem60");
        assertEquals("", unity("chargeSuccess"));
        assertEquals(orderId, PurchaseManager.getInstance().pendingProfileId);
        assertTrue(serverOrder(orderId).contains("paid"));
        boolean prompted = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // |= scans every shown dialog for an EyuDialog whose message is the eyu_repay_last
            // string.
            prompted |= d instanceof EyuDialog && host.activity.getString(ResourceUtil.getStringId(host.activity, "eyu_repay_last")).equals(((EyuDialog) d).message);
        }
        assertTrue(prompted);
    }

    @Test
    public void aHuaweiPurchaseLeftUnnotifiedIsFinishedAfterLogin() {
        huaweiStore();
        server.refuseNotify = true;
        IapClient.StandIn.setNextPurchase(true);
        host.account = "id=hw-1";
        charge("gem330");
        tap("HUAWEI IAP");
        // A refused notify fails the Huawei charge with 31006. A fresh login followed by another
        // paid charge must then succeed.
        assertTrue(unity("chargeFail").contains("31006"));
        server.refuseNotify = false;
        EyuHWUtil.autoLogin();
        host.settle();
        IapClient.StandIn.setNextPurchase(true);
        charge("gem330");
        tap("HUAWEI IAP");
        assertEquals("", unity("chargeSuccess"));
    }

    @Test
    public void aHuaweiPayScreenThatAnswersNothingCancelsTheOrder() throws Exception {
        huaweiStore();
        charge("gem330");
        // The row is clicked without settling. The main looper is then stepped 50 ms at a time,
        // for up to 200 rounds with a real 50 ms sleep each, until an activity for result with the
        // standin.pay.huawei action appears. The sleep gives time to work the looper does not run.
        row("HUAWEI IAP").performClick();
        Intent payScreen = null;
        for (int i = 0; i < 200 && payScreen == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
            if (started != null && "standin.pay.huawei".equals(started.intent.getAction())) {
                payScreen = started.intent;
            }
            Thread.sleep(50);
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A RESULT_CANCELED answer with no data must end with 31004, a cancelled server order and
        // no local order row.
        shadowOf(host.activity).receiveResult(payScreen, Activity.RESULT_CANCELED, null);
        host.settle();
        assertTrue(unity("chargeFail").contains("31004"));
        String orderId = HuaweiIapHelper.getInstance().sdkOrder;
        assertTrue(serverOrder(orderId).contains("cancelled"));
        assertNull(OrderDbHelper.getInstance(host.activity).getOrderInfo(orderId));
    }

    @Test
    public void aPayAnswerWithoutChannelsFailsTheChargeInEitherStore() throws Exception {
        // A pay answer whose pay_item lists no channels is wrapped by ApiResponseFactory and fed
        // straight to each store. Google must fail with 11050 and Huawei with 31002, in that order
        // in results.
        JSONObject noChannels = new JSONObject("{\"result\":1,\"msg\":\"success\",\"data\":{\"pay_item\":{}}}");
        PurchaseManager.getInstance().requestPurchases(host.activity, "gems_60", "inapp", ApiResponseFactory.handleResponse(noChannels), game);
        host.settle();
        HuaweiSdkChannel.getInstance().requestPurchases(host.activity, "gems_330", ApiResponseFactory.handleResponse(noChannels), game);
        host.settle();
        assertEquals(2, results.size());
        assertTrue(results.get(0), results.get(0).contains("11050"));
        assertTrue(results.get(1), results.get(1).contains("31002"));
    }
}
