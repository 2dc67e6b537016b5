package com.solmetor.eyu.solmetor.oaid.support;

/**
 * 定义获取 OAID/OUID 的行为
 */

public interface OaidProvider {

    /**
     * 判断当前设备及 ROM 是否支持 OAID 获取
     * @return 如果支持则返回true，并可以调用 {@link OaidProvider#doGet(OaidCallback)}
     */
    boolean supportOAID();

    /**
     * 获取 OAID/OUID
     *
     * @param callback 获取到 OAID/OUID 时会回调此接口
     */
    void doGet(OaidCallback callback);
}
