/*
 * Static helpers used across the SDK. They build and cache a device identifier, normalise language
 * codes, sign parameter maps with MD5, show and hide a loading dialog, report AppsFlyer events and
 * turn objects into maps through reflection. getUUID is the core: it returns the guest UUID when
 * bound, otherwise a value cached in preferences. Only when nothing is cached does it derive a raw
 * ID from Android ID, MAC, GPID, OAID or a random fallback, hash it with MD5 and store the hash.
 * showLoading and hideLoading share mEyuAlertDialog, and setIsBinder changes what getUUID returns.
 */
package com.solmetor.eyu.solmetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.ui.EyuDialog;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyugame.solmetor.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class EyuTool {


    public static final String TAG = "SolmeTor-" + "EyuTool";


    /**
     * Set only by showLoading, and each call replaces it. hideLoading dismisses whatever this
     * points to, so showLoading must have run first.
     */
    public static EyuDialog mEyuAlertDialog;
    public static boolean isBinder = false;
    public static String guestUUID;


    /**
     * Opens the URL with ACTION_VIEW. Any exception, such as a null URL or no app able to handle
     * the intent, is printed and swallowed.
     */
    public static void downloadwebview(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is device model, then 32 hex digits of a random UUID without dashes, then the
     * current millisecond time. For example, model "X" gives "X" + 32 hex chars + 13 digits, so
     * the length varies with the model.
     */
    public static String eyuRandomUUid() {
        StringBuffer stringBuffer = new StringBuffer();
        UUID uuid = UUID.randomUUID();
        stringBuffer.append(DeviceUtils.getModel());
        stringBuffer.append(uuid.toString().replace("-", ""));
        stringBuffer.append(System.currentTimeMillis());
        return stringBuffer.toString();
    }

    public static String mapToJson(HashMap<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        Set<Map.Entry<String, String>> set = map.entrySet();
        for (Iterator<Map.Entry<String, String>> it = set.iterator(); it
                .hasNext();) {
            Map.Entry<String, String> entry = it.next();
            ClientLog.showLogI(entry.getKey()+entry.getValue());
        }
        return "nima";
    }

    /**
     * Uppercases the default language. "ZH" becomes "CN" for locales starting with zh_CN and "TCN"
     * for other zh_ regions; plain "zh" with no region stays "ZH". The listed codes pass through
     * unchanged, "IN" becomes "ID", and anything else or any exception gives "EN". For example,
     * zh_TW gives TCN and es_ES gives EN.
     */
    public static String getSystemLanguage() {
        try {
            String language = "EN";
            language = Locale.getDefault().getLanguage().toUpperCase();
            switch (language) {
                case "ZH": {
                    String localeName = Locale.getDefault().toString();
                    if (localeName.startsWith("zh_CN")) {
                        language = "CN";
                    } else if (localeName.startsWith("zh_")) {
                        language = "TCN";
                    }
                    break;
                }
                case "DE":
                case "EN":
                case "FR":
                case "IT":
                case "PL":
                case "HI":
                case "PT":
                case "TH":
                case "TR":
                case "JA":
                case "KO":
                case "RU":
                    break;
                // Java reports Indonesian with the legacy language code "in", which is mapped here
                // to "ID".
                case "IN": {
                    language = "ID";
                    break;
                }
                default: {
                    language = "EN";
                }
            }

            return language;
        } catch (Exception e) {
            return "EN";
        }

    }

    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }


    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }


    public static String getSystemModel() {
        return Build.MODEL;
    }


    public static String getDeviceBrand() {
        return Build.BRAND;
    }


    public static void toast(final Context context, final String tip,
                             final boolean isLong) {
        // A null context or an empty tip returns silently. The "" + tip concatenation always hands
        // Toast a String.
        if (context == null || TextUtils.isEmpty(tip)) {
            return;
        }
        if (isLong) {
            Toast.makeText(context, "" + tip, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "" + tip, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Map转String（按key排序）
     *
     * @param map 集合
     */
    public static String mapToStringWithNoKey(HashMap<String, String> map) {
        // Joins the entries sorted by key as key=value&..., then drops the final '&'. For example,
        // {b=2, a=1} gives "a=1&b=2", and a null value prints as "null". An empty map leaves the
        // buffer empty, so substring(0, -1) throws.
        if (map == null) {
            return null;
        }
        List<String> keys = new ArrayList<String>(map.keySet());
        Collections.sort(keys);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            buffer.append(key + "=" + map.get(key) + "&");
        }
        return buffer.substring(0, buffer.length() - 1);
    }


    //上传数据签名
    public static String sign(HashMap<String, String> map) {
        // Builds the same sorted "a=1&b=2" string as mapToStringWithNoKey, appends "&" and
        // ApiConfig.gameSign, and returns the MD5 hex. For example, {b=2, a=1} hashes "a=1&b=2&"
        // followed by the signing key. The hex case is whatever EncryptUtils returns; it is not
        // lowercased as in signWithFAQ.
        if (map == null) {
            return null;
        }
        List<String> keys = new ArrayList<String>(map.keySet());
        Collections.sort(keys);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            buffer.append(key + "=" + map.get(key) + "&");
        }
        String tokenStr = buffer.substring(0, buffer.length() - 1);
        // the signing key is left out of the debug output
        String paramStr = tokenStr;
        tokenStr = tokenStr + "&" + ApiConfig.gameSign;
        String md5Sign = EncryptUtils.encryptMD5ToString(tokenStr);
        // The parameters and hash are printed only when SolmeTorApi.isDebug is set.
        if (SolmeTorApi.isDebug) {
            System.out.println("参数签名前: " + paramStr);
            System.out.println("参数签名后: " + md5Sign);
        }


        return md5Sign;
    }

    /**
     * Joins only the values, in sorted key order, with no keys or separators, and returns the
     * lowercased MD5. For example, {a="x", b="y"} hashes "xy", and a null value adds "null". An
     * empty map does not throw here.
     */
    public static String signWithFAQ(HashMap<String, String> map) {
        if (map == null) {
            return null;
        }
        List<String> keys = new ArrayList<String>(map.keySet());
        Collections.sort(keys);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            buffer.append(map.get(key));
        }

        return EncryptUtils.encryptMD5ToString(buffer.toString())
                .toLowerCase();
    }

    public static String getAppsFlysDeviceId(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }


    /**
     * Turns placeholder Android IDs into "": null or empty, sixteen zeros, "null" or "unknown" in
     * any case, or whitespace only. TextUtils.isEmpty runs first, so a null input never reaches
     * toLowerCase.
     */
    public static String getAndroidId(String androidId) {
        if (TextUtils.isEmpty(androidId)
                || "0000000000000000".equals(androidId)
                || "null".equals(androidId.toLowerCase())
                || "unknown".equals(androidId.toLowerCase())
                || TextUtils.isEmpty(androidId.trim())) {
            androidId = "";
        }

        return androidId;
    }

    /**
     * Same placeholder filtering as for the Android ID, but against the all-zero dashed GUID form.
     * The "" default keeps the value non-null.
     */
    public static String getEyuGpid() {

        String returnGpid = SPUtils.getInstance().getString(ApiConfig.sharedPrefsRealGpidKey,"");

        if (TextUtils.isEmpty(returnGpid)
                || TextUtils.isEmpty(returnGpid.trim())
                || "00000000-0000-0000-0000-000000000000".equals(returnGpid)
                || "null".equals(returnGpid.toLowerCase())
                || "unknown".equals(returnGpid.toLowerCase())
        ) {
            returnGpid = "";
        }
        return returnGpid;
    }

    /**
     * Filters EyuHeader.oaid the same way. The isEmpty test comes first, so a null oaid becomes ""
     * without throwing.
     */
    public static String getEyuOaid() {
        String oaid = EyuHeader.oaid;

        if (TextUtils.isEmpty(oaid) || "00000000-0000-0000-0000-000000000000".equals(oaid) || "null".equals(oaid.toLowerCase()) || "unknown".equals(oaid.toLowerCase())
                || TextUtils.isEmpty(oaid.trim())) {
            oaid = "";
        }
        return oaid;
    }


    public static void testSolmeTor(Activity activity){
        ClientLog.showLogI("SolmeTor-"+"VERSION:" +  activity.getString(R.string.sdk_version));
    }


    /**
     * Order of precedence: a bound guest UUID, then the hash cached in preferences, then a newly
     * derived ID. Because the hash is stored, derivation runs only while the preference is empty.
     * Even the random fallback stays stable after the first call.
     */
    public static String getUUID(Context context) {
        // Used only while bound and holding a non-empty guest UUID. It is not written to
        // preferences, so unbinding falls back to the cached device hash.
        if (isBinder && !TextUtils.isEmpty(guestUUID)){
            return guestUUID;
        }

        String uuid = SPUtils.getInstance().getString(ApiConfig.sharedPrefsUuidKey);

        if (!uuid.equals("")) {
            return uuid;
        }
        String androidId = DeviceUtils.getAndroidID();
        androidId = getAndroidId(androidId);

        String macAddress = DeviceUtils.getMacAddress();

        StringBuffer idBuffer = new StringBuffer();
        // For games "1" and "3", Android ID, MAC and the pseudo ID are joined, and either of the
        // first two may be empty. GPID plus OAID is used only when both are empty, and a random ID
        // only when those are empty too.
        if ("3".equals(EyuHeader.gameId)
                || "1".equals(EyuHeader.gameId)) {
            if (TextUtils.isEmpty(androidId) && TextUtils.isEmpty(macAddress)) {
                String sharedPrefsRealGpid = SPUtils.getInstance().getString(ApiConfig.sharedPrefsRealGpidKey);
                String oaid = EyuTool.getEyuOaid();
                if (TextUtils.isEmpty(sharedPrefsRealGpid)  && TextUtils.isEmpty(oaid)) {
                    idBuffer.append(EyuTool.eyuRandomUUid());
                } else {
                    idBuffer.append(sharedPrefsRealGpid);
                    idBuffer.append(oaid);
                }

            } else {
                idBuffer.append(androidId);
                idBuffer.append(macAddress);
                idBuffer.append(getUniquePsuedoID());
            }
        } else {
            // For other games the first non-empty source wins, each joined with the pseudo ID:
            // Android ID, then GPID, then MAC. If all three are empty, a random ID is used without
            // the pseudo ID.
            if (TextUtils.isEmpty(androidId)) {
                String gpid = EyuTool.getEyuGpid();
                if (TextUtils.isEmpty(gpid)) {
                    if (TextUtils.isEmpty(macAddress)) {
                        idBuffer.append(EyuTool.eyuRandomUUid());
                    } else {
                        idBuffer.append(macAddress);
                        idBuffer.append(getUniquePsuedoID());
                    }
                } else {
                    idBuffer.append(gpid);
                    idBuffer.append(getUniquePsuedoID());
                }
            } else {
                idBuffer.append(androidId);
                idBuffer.append(getUniquePsuedoID());
            }
        }

        uuid = idBuffer.toString();

        // The stored value is the hash, not the raw concatenation, so later calls return exactly
        // this string.
        String md5Sign = EncryptUtils.encryptMD5ToString(uuid);
        SPUtils.getInstance().put(ApiConfig.sharedPrefsUuidKey, md5Sign);

        return md5Sign;
    }

    public static void showLoading(final Activity activity,final String msg) {

        // Does nothing unless SolmeTorApi.isNeedLoading is set. The dialog is created and shown on
        // the UI thread.
        if (SolmeTorApi.isNeedLoading) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEyuAlertDialog = new EyuDialog(activity,msg,true);
                    mEyuAlertDialog.show();
                }
            });
        }


    }

    /**
     * Only changes what getUUID returns. Preferences are left untouched.
     */
    public static void setIsBinder(boolean isbinder,String uuid){
         isBinder = isbinder;
         guestUUID = uuid;
    }


    public static void hideLoading(Activity activity) {
        // Uses the same isNeedLoading gate as showLoading, so the two stay paired.
        if (SolmeTorApi.isNeedLoading) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEyuAlertDialog.dismiss();
                }
            });
        }
    }

    public static String getTimeStame() {
        long time = System.currentTimeMillis();
        return String.valueOf(time);
    }

    /**
     * Exceptions and NoClassDefFoundError are both swallowed, so a missing AppsFlyer class or a
     * failing call never reaches the caller.
     */
    public static void reportToAppsFly(Context context, String eventName,
                                       HashMap eventValue) {
        try {
            AppsFlyerLib.getInstance()
                    .logEvent(context, eventName, eventValue);
        } catch (Exception e) {
        } catch (NoClassDefFoundError e) {
        }
    }

    /**
     * 反射得到所有字段和值，然後做成map
     */
    public static Map<String, Object> obj2Map(Object obj) {
        // Reads only fields declared on the object's own class, not inherited ones, and stores
        // them under uppercased names. Two fields differing only in case therefore share one key.
        // Null values are kept as entries mapped to null.
        Map<String, Object> results = new HashMap<String, Object>();

        Field[] fields = obj.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            String key = fields[i].getName().toUpperCase();
            boolean access = fields[i].isAccessible();
            fields[i].setAccessible(true);
            try {
                Object value = fields[i].get(obj);
                if (value != null) {
                    results.put(key, value);
                } else {
                    results.put(key, null);
                }
                // The field's original accessibility is restored after a successful read.
                fields[i].setAccessible(access);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    /**
     * Reads the country from the activity's resource configuration, which can differ from
     * Locale.getDefault used by getSystemCountry. It returns "" when the locale has no region.
     */
    public static String getCountry(Activity activity) {
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        return locale.getCountry();
    }

    /**
     * Builds "35" plus 13 digits, each the length of a Build field mod 10; a 3-letter BOARD adds
     * "3". The hashCode of this string becomes the UUID's high bits and the serial's hashCode its
     * low bits. If reading SERIAL fails, "serial" is hashed instead. The result depends only on
     * build properties, so it repeats on devices with the same build.
     */
    public static String getUniquePsuedoID() {
        String devIdShort = "35" + (Build.BOARD.length() % 10)
                + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
                + (Build.HOST.length() % 10) + (Build.ID.length() % 10)
                + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
                + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                + (Build.USER.length() % 10);
        String serial = null;
        try {

            serial = android.os.Build.class.getField("SERIAL").get(null)
                    .toString();
            return new UUID(devIdShort.hashCode(), serial.hashCode())
                    .toString();
        } catch (Exception exception) {
            serial = "serial";
        }
        return new UUID(devIdShort.hashCode(), serial.hashCode())
                .toString();
    }

    /**
     * Uses the JVM default locale, not the resource configuration.
     */
    public static String getSystemCountry() {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    /**
     * Returns the stored user ID, or the SPUtils default when nothing has been saved.
     */
    public static String getUserLoginName() {
        return SPUtils.getInstance().getString(ApiConfig.eyuUserIdKey);
    }

    /**
     * Reads the raw user data string stored under the EYU_USER_DATA key.
     */
    public static String getUserLoginInfo() {
        return SPUtils.getInstance().getString("EYU_USER_DATA");
    }
}
