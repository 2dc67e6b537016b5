package com.solmetor;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.huawei.hms.iap.IapClient;
import com.solmetor.example.Host;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import server.SdkServer;

/**
 * Each test starts where the game starts: the stand-in server up (once for the run), the store
 * stand-ins back to unpaid with the server's items, and SDKAcivity launched by the host. The SDK's
 * statics outlive a test under Robolectric, so the ones that gate a job are put back first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static SdkServer server;
    protected Host host;

    /** What the game's callback got: "ok <json>" or "fail <message>". */
    protected final List<String> results = new ArrayList<>();
    protected final EyuApiCallback game = new EyuApiCallback() {
        @Override
        public void EyuApiSuccessCallBack(JSONObject json) {
            results.add("ok " + json);
        }

        @Override
        public void EyuApiFailCallBack(Error error) {
            results.add("fail " + error.getMessage());
        }
    };

    /** The screen the host opened last. */
    protected Activity top() {
        return host.screens.get(host.screens.size() - 1);
    }

    @Before
    public void startGame() throws IOException {
        if (server == null) {
            server = SdkServer.start(Host.serverPort());
        }
        BillingClient.StandIn.reset();
        IapClient.StandIn.reset();
        Host.stockStore();
        UnityPlayer.messages.clear();
        SolmeTorApi.firstClickTime = 0;
        EyuHeader.isInitSdk = false;
        host = new Host();
        host.launch();
    }

    /** The last message that Unity got under this name, or null. */
    protected static String unity(String method) {
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
            if (UnityPlayer.messages.get(i)[1].equals(method)) {
                return UnityPlayer.messages.get(i)[2];
            }
        }
        return null;
    }
}
