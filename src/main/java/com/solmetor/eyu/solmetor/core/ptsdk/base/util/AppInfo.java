package com.solmetor.eyu.solmetor.core.ptsdk.base.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The host application (set in SolmeTorApi.init) and its name, version code and icon, read from
 * the package manager. A package that can't be found gives "", 0 or null.
 */
public class AppInfo {
    public static Application application;

    public static String getAppName(Application application, String packageName) {
        try {
            return application.getPackageManager().getApplicationLabel(
                    application.getPackageManager().getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Application application) {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap getAppIcon(Application application, String packageName) {
        try {
            Drawable drawable = application.getPackageManager().getApplicationIcon(packageName);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            // Other drawables (e.g. adaptive icons) are drawn into a bitmap of their own size.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
