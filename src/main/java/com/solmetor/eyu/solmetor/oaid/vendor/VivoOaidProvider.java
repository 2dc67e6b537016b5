/*
 * Reads the OAID synchronously from a vendor content provider and passes a non-empty value to the
 * callback; support is decided by a system property.
 */
package com.solmetor.eyu.solmetor.oaid.vendor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solmetor.eyu.solmetor.oaid.support.DeviceUtils;
import com.solmetor.eyu.solmetor.oaid.support.OaidCallback;
import com.solmetor.eyu.solmetor.oaid.support.OaidProvider;

import java.util.Objects;

/**
 * vivo 获取 oaid
 */

public class VivoOaidProvider implements OaidProvider {

    public Context context;

    public VivoOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public void doGet(OaidCallback callback) {
        Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // requireNonNull turns a missing provider into an exception, and an empty cursor makes
            // getString throw; both are caught and printed.
            Objects.requireNonNull(cursor).moveToFirst();
            String oaid = cursor.getString(cursor.getColumnIndex("value"));
            // Only a non-empty value reaches the callback; on any failure the callback is never
            // invoked.
            if (oaid != null && oaid.length() > 0) {
                callback.onOAIDGetComplete(oaid);
            } else {
                throw new RuntimeException("OAID query failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closing in finally releases the cursor on every path, including failures.
                cursor.close();
            }
        }
    }

    @Override
    public boolean supportOAID() {
        // Supported only when the property reads exactly "1"; both the "0" default and the empty
        // string from a failed read give false.
        return DeviceUtils.sysProperty("persist.sys.identifierid.supported", "0").equals("1");
    }
}
