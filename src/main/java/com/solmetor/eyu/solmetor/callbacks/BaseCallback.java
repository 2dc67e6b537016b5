/*
 * Delivers either a typed result on success or a string code on failure.
 */
package com.solmetor.eyu.solmetor.callbacks;

public interface BaseCallback<T> {
    void onSuccess(T result);
    void onFailed(String code);
}
