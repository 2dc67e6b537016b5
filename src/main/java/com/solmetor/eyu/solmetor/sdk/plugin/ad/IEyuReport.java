/*
 * Common contract of the analytics reporters: a process-level setup, a later setup, event logging
 * and user-id tagging.
 */
package com.solmetor.eyu.solmetor.sdk.plugin.ad;

import android.content.Context;

import java.util.Map;

public interface IEyuReport {

    void applicationInit(Context context);

    void init(Context context);

    void report(Context context, String event, Map values);

    void setUserId(String userId);

}
