/*
 * Receives hooks that carry the Application, its base Context and a changed Configuration, which
 * are the same argument types as the stages of an Android Application's lifecycle.
 */
package com.solmetor.eyu.solmetor.callbacks;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public interface EyuIApplicationListener {
    void onProxyCreate(Application application);
    void onProxyAttachBaseContext(Context base);
    void onProxyConfigurationChanged(Configuration newConfig);
}
