package com.solmetor.eyu.solmetor.oaid.support;

/**
 * oaid 获取回调
 */

public interface OaidCallback {
    /**
     * 获取 oaid 的回调
     *
     * @param id 获取到的 oaid
     */
    void onOAIDGetComplete(String id);
}
