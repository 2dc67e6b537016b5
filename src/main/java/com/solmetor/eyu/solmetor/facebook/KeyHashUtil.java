/*
 * Logs the app's key hash for each signing certificate. It reads the package signatures, hashes
 * each with SHA (SHA-1) and writes the Base64 result to the debug log. Nothing is returned, and
 * failures only print a stack trace.
 */
package com.solmetor.eyu.solmetor.facebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

/**
 * facebook keyHash工具类
 */
public class KeyHashUtil {

    /**
     * 获取keyhash
     */
    public static void getKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Log.d("KeyHash:", " getPackageName" +context.getPackageName());
            for (Signature signature : info.signatures) {
                // A new digest for each signature keeps one certificate's bytes from mixing into
                // the next hash.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", "PackageName:"+context.getPackageName()+"   key-hash:  "  +
                        Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
