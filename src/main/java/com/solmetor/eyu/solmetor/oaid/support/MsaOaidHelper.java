/*
 * Requests the OAID from the MdidSdkHelper SDK when its interface class is available, delivering
 * the result asynchronously to the OaidListener given at construction.
 */
package com.solmetor.eyu.solmetor.oaid.support;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.solmetor.eyu.solmetor.core.ptsdk.base.ObjFactory;

public class MsaOaidHelper {

    public OaidListener listener;

    public MsaOaidHelper(OaidListener listener) {
        this.listener = listener;
    }

    public void getDeviceIds(Context context) {
        // Returns early, without ever calling the listener, when ObjFactory.isHaveClass reports
        // the SDK interface class absent.
        if (!ObjFactory.isHaveClass("com.bun.miitmdid.interfaces.IIdentifierListener")) {
            return;
        }
        // The code returned by InitSdk is only logged; the identifier itself arrives later through
        // OnSupport.
        int errCode = initSdk(context);
        Log.d(MsaOaidHelper.class.getSimpleName(), "return value: " + String.valueOf(errCode));
    }

    public final int initSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean isSupport, IdSupplier supplier) {
                        // A null supplier ends the callback and the listener hears nothing;
                        // otherwise the OAID is forwarded whatever isSupport says, even when it is
                        // null or empty.
                        if (supplier == null) return;
                        String oaid = supplier.getOAID();
                        if (listener != null) {
                            listener.getOAID(oaid);
                        }
                    }
                }
        );
    }


    public interface OaidListener {
        void getOAID(String oaid);
    }
}
