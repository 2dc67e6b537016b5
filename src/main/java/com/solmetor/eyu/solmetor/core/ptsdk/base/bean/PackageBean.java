/*
 * Describes the app package and game identifiers that request bodies embed under the package key.
 * create returns a new instance built from EyuHeader, PropInitUtil lookups, app info and a string
 * resource.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.bean;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.PropInitUtil;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.google.gson.annotations.SerializedName;

public class PackageBean implements BeanType, BeanFactory {

    @SerializedName("game_id")
    public String game_id;
    @SerializedName("child_id")
    public String child_id;
    @SerializedName("pid")
    public String pid;
    @SerializedName("package_id")
    public String package_id;
    @SerializedName("channel")
    public String channel;
    @SerializedName("package_name")
    public String package_name;
    @SerializedName("sdk_version")
    public String sdk_version;
    @SerializedName("package_version")
    public String package_version;

    /**
     * The receiver's fields are unused, so callers must take the returned bean.
     */
    @Override
    public PackageBean create(Context context) {
        PackageBean packageBean = new PackageBean();
        packageBean.game_id = EyuHeader.gameId;
        packageBean.child_id = PropInitUtil.getChildId(context);
        packageBean.pid = PropInitUtil.getPid(context);
        packageBean.package_id = PropInitUtil.getPackageId(context);
        // channel is the same fixed value for every package built here.
        packageBean.channel = "eyu";
        packageBean.package_name = AppUtils.getAppPackageName();
        // Looks up the string resource named sdk_version through ResourceUtil, so this value comes
        // from the app's resources rather than from code.
        packageBean.sdk_version = context.getString(ResourceUtil.getStringId(context,"sdk_version"));
        // The version name is read for this app's own package name.
        packageBean.package_version = AppUtils.getAppVersionName(AppUtils.getAppPackageName());
        return packageBean;
    }
}
