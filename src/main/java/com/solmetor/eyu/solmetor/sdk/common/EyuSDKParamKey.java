/*
 * Holds snake_case key names for order details, player, role and server data, and items. BALANCE
 * has the same value, "balance", as EyuCFGParamKey.BALANCE, and it is the only key whose value the
 * two classes share. USER_ID and ROLE_ID, for example, differ from that class's userID and roleID.
 */
package com.solmetor.eyu.solmetor.sdk.common;

/**
 * sdk层用到的参数 key 常量统一管理
 */

public class EyuSDKParamKey {
    public static final String LANGUAGE = "language";
    public static final String CP_ORDER_ID = "cp_order_id";
    public static final String NOTIFY_URL = "notify_url";
    public static final String PAY_CODE = "pay_code";
    public static final String EXT = "ext";
    // 第一次选择和第一次创建
    public static final String FIRST_SERVER = "first_server";
    public static final String FIRST_ROLE = "first_role";
    // 玩家唯一ID
    public static final String USER_ID = "user_id";
    // 角色信息
    public static final String ROLE_ID = "role_id";
    public static final String ROLE_NAME = "role_name";
    public static final String ROLE_LEVEL ="role_level";
    public static final String VIP_LEVEL = "vip_level";
    //角色创建时间
    public static final String ROLE_ADD_TIME = "role_add_time";
    public static final String ROLE_FIRST_PAY_TIME = "role_first_pay_time";
    public static final String ROLE_PAY_MONEY = "role_pay_money";
    // 服务器信息
    public static final String SERVER_ID = "server_id";
    public static final String SERVER_NAME = "server_name";

    public static final String POSITION = "position";
    public static final  String ITEM_ID = "item_id";
    public static final  String ITEM_NAME = "item_name";
    public static final  String BALANCE = "balance";

}
