/*
 * Converts cents to dollars by moving the decimal point two places left: 199.0 gives 1.99.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.util;

import java.math.BigDecimal;

/**
 * 金额转换工具
 */
public class PriceUtil {
    /**
     * 把分转换为美元
     */
    public static Double getDollarMoney(Double formatSum) {
        return BigDecimal.valueOf(formatSum).movePointLeft(2).doubleValue();
    }

}
