/*
 * Gets the OUID from a vendor identity service by binding to it with an explicit component, asking
 * it through the OpenIdInterface proxy, and handing a non-empty result to the OaidCallback. The
 * caller is identified by package name plus a SHA-1 fingerprint of its signing certificate,
 * computed once and cached in signatureSha1. supportOAID only checks that the service package is
 * installed. doGet returns before any result exists; the callback runs later on connection, and
 * never on any failure.
 */
package com.solmetor.eyu.solmetor.oaid.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;

import com.solmetor.eyu.solmetor.openid.OpenIdInterface;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.GYooLog;
import com.solmetor.eyu.solmetor.oaid.support.OaidCallback;
import com.solmetor.eyu.solmetor.oaid.support.OaidProvider;

import java.lang.reflect.Method;
import java.security.MessageDigest;

/**
 * Oppo 获取 ouid
 */

public class OppoOaidProvider implements OaidProvider {

    public Context context;
    /**
     * Lowercase hex SHA-1 of the first signing certificate, null until the first queryOuid call.
     */
    public String signatureSha1;

    public OppoOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public void doGet(final OaidCallback callback) {
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
        intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));

        try {
            // BIND_AUTO_CREATE starts the service if needed, and the connection unbinds itself
            // after its single query.
            boolean bindResult = context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    GYooLog.i("HeyTap IdentifyService connected");
                    try {
                        String oaid = queryOuid(service);
                        if (oaid != null && oaid.length() != 0) {
                            callback.onOAIDGetComplete(oaid);
                        } else {
                            // Throwing sends an empty result to the same log as other failures, so
                            // the callback is not invoked.
                            throw new RuntimeException("HeyTap OUID get failed");
                        }
                    } catch (Exception e) {
                        GYooLog.e(e);
                    } finally {
                        // Unbinding in finally releases the service whether or not the query
                        // succeeded, so each doGet call makes at most one query.
                        context.unbindService(this);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    GYooLog.i("HeyTap IdentifyService disconnected");
                }
            }, Context.BIND_AUTO_CREATE);

            // A false result means onServiceConnected will not follow, and this logged exception
            // is the only sign of failure.
            if (!bindResult) {
                throw new RuntimeException("HeyTap IdentifyService bind failed");
            }
        } catch (Exception e) {
            GYooLog.e(e);
        }
    }

    /**
     * The signature fingerprint is worked out once and kept in signatureSha1; every call queries the
     * service.
     */
    public final String queryOuid(IBinder iBinder) throws Exception {
        String pkgName = context.getPackageName();
        if (signatureSha1 == null) {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed.
            Signature signature = packageInfo.signatures[0];
            byte[] sigBytes = signature.toByteArray();
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            byte[] sig = digest.digest(sigBytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : sig) {
                // OR-ing 0x100 forces three hex digits so substring(1, 3) keeps a zero-padded
                // pair: byte 0x0A becomes 0x10A, "10a", then "0a".
                sb.append(Integer.toHexString(b & 0xff | 0x100).substring(1, 3));
            }
            signatureSha1 = sb.toString();
        }

        // asInterface is found reflectively on the Stub and invoked with a null receiver because
        // it is static.
        Method asInterface = OpenIdInterface.Stub.class.getDeclaredMethod("asInterface", IBinder.class);

        OpenIdInterface serviceProxy = (OpenIdInterface) asInterface.invoke(null, iBinder);
        if (serviceProxy == null) {
            throw new RuntimeException("IOpenID is null");
        }

        // The "OUID" argument selects which identifier the service returns.
        return serviceProxy.getSerID(pkgName, signatureSha1, "OUID");
    }

    @Override
    public boolean supportOAID() {
        // 判断是否安装支持获取 OUID 的服务
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.heytap.openid", 0);
            // getPackageInfo throws NameNotFoundException for a missing package, which lands in
            // the catch and returns false.
            return packageInfo != null;
        } catch (Exception e) {
            GYooLog.e(e);
            return false;
        }
    }
}
