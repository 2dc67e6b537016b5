/*
 * Singleton, reached through getInstance, that receives attach, configuration-change and create
 * events from the Application. On attach it instantiates an optional proxy EyuIApplicationListener
 * whose class name comes from meta-data read with ResourceUtil.getMetaData, and each of the three
 * events is then passed on to that proxy when one exists. On create it fills static settings in
 * EyuHeader and ApiConfig (game id, sign, platform, OAID, event set) and initializes the report
 * and login managers. It also hands the advertising-id lookup and order-database setup to a
 * Runnable given to EyuSdkManager.sendSingle. onProxyAttachBaseContext must run first, since it is
 * the only method here that sets the proxy.
 */
package com.solmetor.eyu.solmetor.sdk.out;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.advertising.AdvertisingIds;
import com.solmetor.eyu.solmetor.oaid.support.MsaOaidHelper;
import com.solmetor.eyu.solmetor.oaid.support.OaidCallback;
import com.solmetor.eyu.solmetor.oaid.support.OaidProvider;
import com.solmetor.eyu.solmetor.oaid.support.OaidProviderFactory;
import com.solmetor.eyu.solmetor.callbacks.EyuIApplicationListener;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.PropInitUtil;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.solmetor.eyu.solmetor.manager.EyuSdkManager;
import com.solmetor.eyu.solmetor.orderdb.OrderDbHelper;
import com.solmetor.eyu.solmetor.sdk.plugin.ad.EyuReportManager;
import com.solmetor.eyu.solmetor.twitter.TwitterLoginManager;

public class EyuAppImp implements EyuIApplicationListener {
    /**
     * Public and volatile, so an instance assigned from any thread, including a direct assignment
     * from outside, is what later getInstance calls return.
     */
    public static volatile EyuAppImp applicationImp = null;

    public EyuAppImp() {

    }

    /**
     * Takes the class lock on every call, so when several threads call at once only the first
     * creates an instance and all of them get the same object.
     */
    public static EyuAppImp getInstance() {
        synchronized (EyuAppImp.class) {
            if (applicationImp == null) {
                applicationImp = new EyuAppImp();
            }
        }
        return applicationImp;
    }

    /**
     * Proxy delegate. It stays null when no class name is configured or loading fails, and then
     * each onProxy method does only its own work.
     */
    public EyuIApplicationListener listener;

    @Override
    public void onProxyAttachBaseContext(Context base) {
        try {
            // The named class needs a public no-argument constructor and must implement
            // EyuIApplicationListener. Otherwise the exception is swallowed below and listener
            // keeps its previous value.
            String className = ResourceUtil.getMetaData(base,
                    PROXY_APPLICATIONNAME);
            if (!TextUtils.isEmpty(className)) {
                listener = (EyuIApplicationListener) Class
                        .forName(className).newInstance();
            }
        } catch (Exception e) {
            // no usable proxy application configured
        }
        // This call sits outside the try, so an exception thrown by the proxy's own hook is not
        // swallowed and reaches attachBaseContext.
        if (listener != null) {
            listener.onProxyAttachBaseContext(base);
        }
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
        if (listener != null) {
            listener.onProxyConfigurationChanged(newConfig);
        }
    }

    /**
     * The SDK's own setup runs first and the proxy's onProxyCreate runs last, so by then
     * initConfig has assigned gameId, sign, platform and reportEventSet.
     */
    @Override
    public void onProxyCreate(Application context) {
        ApiConfig.appsFlyerDevKey = "YOUR_APP_KEY";
        EyuReportManager.getInstance().applicationInit(context);
        initConfig(context);
        TwitterLoginManager.getInstance().init(context);

        if (listener != null) {
            listener.onProxyCreate(context);
        }
    }
    /**
     * Reads game id, sign and platform through PropInitUtil into static fields and logs them. It
     * then resolves the OAID for two game ids and loads the event set, and finally passes the
     * advertising-id and order-database steps to sendSingle.
     */
    private void initConfig(Application context) {
        EyuHeader.gameId = PropInitUtil.getGameId(context);
        ApiConfig.gameSign = PropInitUtil.getGameSign(context);
        EyuHeader.platform = PropInitUtil.getPlatform(context);

        Log.e(ApiConfig.logTag, "------------- gameId: " + EyuHeader.gameId);
        Log.e(ApiConfig.logTag,
                "------------- packageId: " + PropInitUtil.getPackageId(context));
        // The sign itself is never logged: a non-empty value prints as "***", and an empty or null
        // one as "".
        Log.e(ApiConfig.logTag, "------------- KSignKey: " + (TextUtils.isEmpty(ApiConfig.gameSign) ? "" : "***"));
        Log.e(ApiConfig.logTag, "------------- platform: " + EyuHeader.platform);


        // Only gameId "3" or "1" gets an OAID here. For any other id this method leaves
        // EyuHeader.oaid untouched.
        if ("3".equals(EyuHeader.gameId) || "1".equals(EyuHeader.gameId)) {
            try {
                //先获取缓存
                final SharedPreferences sp = context.getSharedPreferences(FILENAME_EYUINFO, Context.MODE_PRIVATE);
                // A non-empty cached value is used at once and no provider is queried. An empty
                // value, whether the default or one stored after an empty fetch, leads to a new
                // fetch.
                String oaid = sp.getString(KEY_OAID, "");
                if (TextUtils.isEmpty(oaid)) {
                    // If the factory returns a provider that reports no OAID support, nothing is
                    // fetched and EyuHeader.oaid stays unset. Only a null provider falls back to
                    // MsaOaidHelper.
                    OaidProvider oaidProvider = OaidProviderFactory.with(context);
                    if (oaidProvider != null) {
                        Log.i(ApiConfig.logTag, "supportOAID " + oaidProvider.supportOAID());
                        if (oaidProvider.supportOAID()) {
                            oaidProvider.doGet(new OaidCallback() {
                                @Override
                                public void onOAIDGetComplete(String fetchedOaid) {
                                    Log.i(ApiConfig.logTag, "deviceId oaid is " + fetchedOaid);
                                    EyuHeader.oaid = fetchedOaid;
                                    // A null or empty result is stored as "", so the next start
                                    // fetches again.
                                    sp.edit().putString(KEY_OAID, TextUtils.isEmpty(fetchedOaid) ? "" : fetchedOaid).apply();
                                }
                            });
                        }
                    } else {
                        //oaid sdk
                        MsaOaidHelper msaOaidHelper = new MsaOaidHelper(
                                new MsaOaidHelper.OaidListener() {
                                    @Override
                                    public void getOAID(String oaid) {
                                        Log.i(ApiConfig.logTag,
                                                "MiitHelper oaid =>>" + oaid + " time " + System.currentTimeMillis());
                                        EyuHeader.oaid = oaid;
                                        sp.edit().putString(KEY_OAID, TextUtils.isEmpty(oaid) ? "" : oaid).apply();
                                    }
                                });
                        // Starts the lookup. The value comes back through getOAID above, which
                        // sets the same field and preference as the provider path does.
                        msaOaidHelper.getDeviceIds(context);
                    }
                } else {
                    EyuHeader.oaid = oaid;
                    Log.i(ApiConfig.logTag, "cahce oaid is " + oaid);
                }
            } catch (Exception e) {
                Log.i(ApiConfig.logTag, "  helper.getDeviceIds " + e.getMessage());
            } catch (NoClassDefFoundError e) {
                Log.e(ApiConfig.logTag, "  helper.getDeviceIds " + e.getMessage());
            }
        }

        EyuHeader.reportEventSet = PropInitUtil.getEventKey(context);
        Log.e(ApiConfig.logTag, "------------- loading EventSet");

        EyuSdkManager.getInstance().sendSingle(new Runnable() {
            @Override
            public void run() {
                Log.e(ApiConfig.logTag, "googleserver start");

                try {

                    // The advertising id is fetched only while nothing is stored under
                    // sharedPrefsRealGpidKey, so one successful lookup is reused on later starts.
                    // If the lookup throws, nothing is stored and the next start tries again.
                    if (TextUtils.isEmpty(SPUtils.getInstance().getString(ApiConfig.sharedPrefsRealGpidKey))){
                        AdvertisingIds.AdvertisingIdInfo info =  AdvertisingIds.getAdvertisingIdInfo(context);
                        Log.e(ApiConfig.logTag, "adInfo.getId() " + info.getId());
                        SPUtils.getInstance().put(ApiConfig.sharedPrefsRealGpidKey, info.getId());
                    }

                } catch (Exception e) {
                    Log.e(ApiConfig.logTag, "google base service connect error!" + e.toString());
                }

                try {
                    // The return value is discarded, so only the call's side effects matter. Its
                    // own try lets it run even when the advertising-id step fails.
                    OrderDbHelper.getSqlManager(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Log.e(ApiConfig.logTag, "application 完成============>>>>>>>>" + System.currentTimeMillis());
    }

    /**
     * Performs the same steps as initConfig, but the reading of gameId, sign and platform and the
     * OAID lookup happen inside the Runnable passed to sendSingle rather than before it. It also
     * drops an order-database exception without printing it.
     */
    private void initSingleConfig(Application context) {
        EyuSdkManager.getInstance().sendSingle(new Runnable() {
            @Override
            public void run() {
                EyuHeader.gameId = PropInitUtil.getGameId(context);
                ApiConfig.gameSign = PropInitUtil.getGameSign(context);
                EyuHeader.platform = PropInitUtil.getPlatform(context);

                Log.e(ApiConfig.logTag, "------------- gameId: " + EyuHeader.gameId);
                Log.e(ApiConfig.logTag,
                        "------------- packageId: " + PropInitUtil.getPackageId(context));
                Log.e(ApiConfig.logTag, "------------- KSignKey: " + (TextUtils.isEmpty(ApiConfig.gameSign) ? "" : "***"));
                Log.e(ApiConfig.logTag, "------------- platform: " + EyuHeader.platform);


                if ("3".equals(EyuHeader.gameId) || "1".equals(EyuHeader.gameId)) {
                    try {
                        //先获取缓存
                        final SharedPreferences sp = context.getSharedPreferences(FILENAME_EYUINFO, Context.MODE_PRIVATE);
                        String oaid = sp.getString(KEY_OAID, "");
                        if (TextUtils.isEmpty(oaid)) {
                            OaidProvider oaidProvider = OaidProviderFactory.with(context);
                            if (oaidProvider != null) {
                                Log.i(ApiConfig.logTag, "supportOAID " + oaidProvider.supportOAID());
                                if (oaidProvider.supportOAID()) {
                                    oaidProvider.doGet(new OaidCallback() {
                                        @Override
                                        public void onOAIDGetComplete(String fetchedOaid) {
                                            Log.i(ApiConfig.logTag, "deviceId oaid is " + fetchedOaid);
                                            EyuHeader.oaid = fetchedOaid;
                                            sp.edit().putString(KEY_OAID, TextUtils.isEmpty(fetchedOaid) ? "" : fetchedOaid).apply();
                                        }
                                    });
                                }
                            } else {
                                //oaid sdk
                                MsaOaidHelper msaOaidHelper = new MsaOaidHelper(
                                        new MsaOaidHelper.OaidListener() {
                                            @Override
                                            public void getOAID(String oaid) {
                                                Log.i(ApiConfig.logTag,
                                                        "MiitHelper oaid =>>" + oaid + " time " + System.currentTimeMillis());
                                                EyuHeader.oaid = oaid;
                                                sp.edit().putString(KEY_OAID, TextUtils.isEmpty(oaid) ? "" : oaid).apply();
                                            }
                                        });
                                msaOaidHelper.getDeviceIds(context);
                            }
                        } else {
                            EyuHeader.oaid = oaid;
                            Log.i(ApiConfig.logTag, "cahce oaid is " + oaid);
                        }
                    } catch (Exception e) {
                        Log.i(ApiConfig.logTag, "  helper.getDeviceIds " + e.getMessage());
                    } catch (NoClassDefFoundError e) {
                        Log.e(ApiConfig.logTag, "  helper.getDeviceIds " + e.getMessage());
                    }
                }

                EyuHeader.reportEventSet = PropInitUtil.getEventKey(context);
                Log.e(ApiConfig.logTag, "------------- loading EventSet");

                try {

                    if (TextUtils.isEmpty(SPUtils.getInstance().getString(ApiConfig.sharedPrefsRealGpidKey))){
                        AdvertisingIds.AdvertisingIdInfo info =  AdvertisingIds.getAdvertisingIdInfo(context);
                        Log.e(ApiConfig.logTag, "adInfo.getId() " + info.getId());
                        SPUtils.getInstance().put(ApiConfig.sharedPrefsRealGpidKey, info.getId());
                    }

                } catch (Exception e) {
                    Log.e(ApiConfig.logTag, "google base service connect error!" + e.toString());
                }

                try {
                    OrderDbHelper.getSqlManager(context);
                } catch (Exception e) {
                }

                Log.e(ApiConfig.logTag, "application 完成============>>>>>>>>" + System.currentTimeMillis());
            }
        });

    }


    /**
     * Instance constants: the meta-data key that names the proxy class, plus the preference key
     * and file name under which the OAID is cached. The anonymous callbacks reach the last two
     * through the enclosing instance.
     */
    public final String PROXY_APPLICATIONNAME = "EyuApplicatinProxyNameSDK";
    public final String KEY_OAID = "oaid";
    public final String FILENAME_EYUINFO = "eyuinfo";
}
