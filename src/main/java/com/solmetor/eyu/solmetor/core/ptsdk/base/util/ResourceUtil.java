/*
 * Looks up resource ids by name in the calling app's own package and reads string meta-data from
 * the manifest. Each id getter passes a fixed resource type to Resources.getIdentifier, which
 * returns 0 when no resource of that name and type exists, so callers must check for 0. The two
 * meta-data readers differ on a miss: the application-level one returns an empty string, and the
 * activity-level one returns null.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ResourceUtil {

	public static int getLayoutId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "layout", context.getPackageName());
	}
	public static int getId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "id", context.getPackageName());
	}
	public static int getDrawableId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
	}
	public static int getAnimId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "anim", context.getPackageName());
	}
	public static int getStyleId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "style", context.getPackageName());

	}

	public static int getStringId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "string", context.getPackageName());
	}
	public static int getColorId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "color", context.getPackageName());
	}
	public static int getStyleableId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "styleable", context.getPackageName());
	}
	public static String getMetaData(Context context,String key){
		try {
			// GET_META_DATA is required for ai.metaData to be filled in. A missing key, an absent
			// meta-data block or any lookup exception all end in the empty string below.
			ApplicationInfo ai=context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			if(ai.metaData!=null){
				if(ai.metaData.getString(key) == null){
					return "";
				}else{
					return ai.metaData.getString(key);
				}
			}
		}catch (Exception e){
		}
		return "";
	}

	public static String getActivityMetaData(Activity activity,String key){
		ActivityInfo info = null;
		try {
			// Reads meta-data declared on this activity's manifest entry, not on the
			// application's. A failed lookup leaves info null, so the method returns null.
			info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			
		}
		if (info != null && info.metaData != null) {
			return info.metaData.getString(key);
		}else{
			return null;
		}
	}
}
