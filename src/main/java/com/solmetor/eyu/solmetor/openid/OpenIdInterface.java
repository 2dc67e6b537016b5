package com.solmetor.eyu.solmetor.openid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the HeyTap (Oppo) open id service bound by OppoOaidProvider, in the shape an
 * AIDL compiler gives: Stub.asInterface wraps the service's binder in a Proxy.
 */
public interface OpenIdInterface extends IInterface {

    /**
     * The id of the given type ("OUID") for the package and its signature SHA-1.
     */
    String getSerID(String pkgName, String sign, String type) throws RemoteException;

    abstract class Stub {
        public static final String DESCRIPTOR = "com.heytap.openid.IOpenID";

        public static OpenIdInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof OpenIdInterface) {
                return (OpenIdInterface) local;
            }
            return new Proxy(obj);
        }

        public static class Proxy implements OpenIdInterface {
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getSerID(String pkgName, String sign, String type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeString(sign);
                    data.writeString(type);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
