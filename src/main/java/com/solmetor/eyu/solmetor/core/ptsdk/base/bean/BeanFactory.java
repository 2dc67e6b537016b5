/*
 * Builds a request bean of type T from an Android Context.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.bean;

import android.content.Context;

public interface BeanFactory<T extends BeanType>{
    T create(Context context);
}
