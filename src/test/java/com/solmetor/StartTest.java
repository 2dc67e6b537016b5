/*
 * Start-up checks. The host launch in SdkTestBase must have run the SDK's init against the server,
 * and with the server stopped init must fail and report to Unity through loginfail. The device-id
 * provider must query its bound service again on each call. VeDateUtil.IsToday must accept only
 * today's date.
 */
package com.solmetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.solmetor.example.Host;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.VeDateUtil;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.network.NetworkApi;
import com.solmetor.eyu.solmetor.oaid.vendor.OppoOaidProvider;
import com.solmetor.eyu.solmetor.openid.OpenIdInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StartTest extends SdkTestBase {

    @Test
    public void startInitsAgainstTheServerAndReadsTheHealthTips() {
        // The launch in SdkTestBase.startGame already ran init, so nothing is called here.
        assertTrue(EyuHeader.isInitSdk);
        assertEquals(server.base() + "protocol.html", ApiConfig.protocolUrl);
        // The protocol URL comes from the server, and the two health tips are joined with "|".
        assertEquals(host.activity.getString(com.solmetor.ad_demo.R.string.healthtips1) + "|"
                + host.activity.getString(com.solmetor.ad_demo.R.string.healthtips2), EyuHWUtil.GetHealthTips());
        assertFalse(EyuHWUtil.GetHealthTips().startsWith("|"));
    }

    @Test
    public void initWithTheServerDownFailsThroughItsErrorPath() {
        // Nulling the static field makes the next test's startGame start a fresh server.
        server.stop();
        server = null;
        EyuHeader.isInitSdk = false;
        // The retry count is zeroed so this run's retries count from zero.
        NetworkApi.retryCounter[0] = 0;
        // With isInitSdk false, autoLogin has to init first; the failure reaches Unity as a
        // loginfail message carrying 11028.
        EyuHWUtil.autoLogin();
        host.settle();
        assertFalse(EyuHeader.isInitSdk);
        assertTrue(unity("loginfail").contains("11028"));
    }

    @Test
    public void theOppoDeviceIdIsAskedOfTheServiceOnEveryCall() {
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The fake service checks the interface token, then reads the package, the
                // signature and a third string, and answers "<third>:<package>:<signature
                // length>".
                data.enforceInterface(OpenIdInterface.Stub.DESCRIPTOR);
                String pkg = data.readString();
                String sign = data.readString();
                reply.writeNoException();
                reply.writeString(data.readString() + ":" + pkg + ":" + sign.length());
                return true;
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"), service);
        OppoOaidProvider oppo = new OppoOaidProvider(host.activity);
        List<String> ids = new ArrayList<>();
        // The main looper is idled after each call so that its answer arrives before the next
        // call; two calls must give two answers.
        oppo.doGet(ids::add);
        shadowOf(Looper.getMainLooper()).idle();
        oppo.doGet(ids::add);
        shadowOf(Looper.getMainLooper()).idle();
        // The expected value means the provider wrote the app's package, a 40-character signature
        // and then "OUID" as the third string.
        String expected = "OUID:" + host.activity.getPackageName() + ":40";
        assertEquals(List.of(expected, expected), ids);
    }

    @Test
    public void onlyTodaysDateIsToday() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertTrue(VeDateUtil.IsToday(day.format(new Date())));
        // One day back and one day ahead must both fail.
        assertFalse(VeDateUtil.IsToday(day.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L))));
        assertFalse(VeDateUtil.IsToday(day.format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L))));
    }
}
