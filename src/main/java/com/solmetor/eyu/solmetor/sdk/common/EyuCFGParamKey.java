/*
 * Holds camelCase key names for user, role, server, money, time and VIP level fields.
 * EyuSDKParamKey spells several of the same fields in snake_case (userID here, user_id there), so
 * a reader must use the set the data was written with.
 */
package com.solmetor.eyu.solmetor.sdk.common;

public class EyuCFGParamKey {

    public static final String USERID = "userID";
    public static final String ROLEID = "roleID";
    public static final String ROLELV = "roleLv";
    public static final String PARTYNAME = "partyName";
    public static final String SERVERID = "serverID";
    public static final String SERVERNAME = "serverName";
    public static final String MONEY = "money";
    public static final String NICKNAME = "nickName";
    public static final String CREATETIME = "createTime";
    public static final String UPDATETIME = "updateTime";
    public static final String BALANCE = "balance";
    public static final String VIPLV = "vipLv";
}
