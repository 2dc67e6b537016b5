package com.solmetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solmetor.example.Host;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.network.NetworkApi;

import org.junit.Test;

public class StartTest extends SdkTestBase {

    @Test
    public void startInitsAgainstTheServerAndReadsTheHealthTips() {
        assertTrue(EyuHeader.isInitSdk);
        assertEquals(server.base() + "protocol.html", ApiConfig.protocolUrl);
        assertEquals(host.activity.getString(com.solmetor.ad_demo.R.string.healthtips1) + "|"
                + host.activity.getString(com.solmetor.ad_demo.R.string.healthtips2), EyuHWUtil.GetHealthTips());
        assertFalse(EyuHWUtil.GetHealthTips().startsWith("|"));
    }

    @Test
    public void initWithTheServerDownFailsThroughItsErrorPath() {
        server.stop();
        server = null;
        EyuHeader.isInitSdk = false;
        NetworkApi.retryCounter[0] = 0;
        EyuHWUtil.autoLogin();
        host.settle();
        assertFalse(EyuHeader.isInitSdk);
        assertTrue(unity("loginfail").contains("11028"));
    }
}
