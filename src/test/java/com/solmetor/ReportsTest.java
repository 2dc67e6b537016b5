/*
 * Checks that a game event handed to EyuHWUtil.appsflyerUpLoad as {"eventName", "eventValues"}
 * JSON reaches two places. One is the server, read back from server.reports as "<path> <json>"
 * strings. The others are the three analytics reporters, read from the static events lists of
 * AppsFlyerLib, FirebaseAnalytics and AppEventsLogger as "<name> <values>" strings. Each call is
 * followed by host.settle() before anything is read. The last two tests cover the event/error
 * report that a failed store charge sends and the activity-config answer that reaches Unity under
 * activityConfigCallback.
 */
package com.solmetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solmetor.eyu.solmetor.SolmeTorApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** Event reports (server and reporters), the error report and the activity config. */
public class ReportsTest extends SdkTestBase {

    @Before
    public void clearReports() {
        // JUnit 4 runs the superclass's @Before (SdkTestBase.startGame) first, so anything the
        // host launch reported is dropped here and each test counts only its own reports.
        server.reports.clear();
        // The reporter lists are static fields, so without this one test's events would still sit
        // at the end of the next test's lists.
        AppsFlyerLib.events.clear();
        FirebaseAnalytics.events.clear();
        AppEventsLogger.events.clear();
    }

    private static String last(List<String> list) {
        // Returns "" on an empty list, so a caller's startsWith check fails as an assertion
        // instead of throwing IndexOutOfBoundsException.
        return list.isEmpty() ? "" : list.get(list.size() - 1);
    }

    @Test
    public void roleCreateReachesRoleAddAndEveryReporterWithTheKeysRenamed() throws Exception {
        // The game sends camelCase keys, and roleLv is a JSON number rather than a string; the
        // server must get them renamed to snake_case, e.g. roleLv 3 becomes role_level "3" and
        // money becomes role_pay_money.
        EyuHWUtil.appsflyerUpLoad("{\"eventName\":\"custom_create_role\",\"eventValues\":{\"userID\":\"7\",\"roleID\":\"r1\","
                + "\"roleLv\":3,\"serverID\":\"s1\",\"money\":\"9.9\",\"nickName\":\"Ann\",\"serverName\":\"One\",\"vipLv\":\"2\"}}");
        host.settle();
        // A role-create event yields exactly one server report, the role/add call.
        assertEquals(1, server.reports.size());
        String report = server.reports.get(0);
        assertTrue(report, report.startsWith("role/add "));
        // The report text is the path, one space, then the JSON body, so cutting off the prefix
        // leaves parseable JSON.
        JSONObject data = new JSONObject(report.substring("role/add ".length()));
        String[] expected = {"user_id", "7", "role_id", "r1", "role_level", "3", "server_id", "s1", "role_pay_money", "9.9",
                "role_name", "Ann", "server_name", "One", "vip_level", "2"};
        // expected holds key/value pairs side by side: at i = 2 the check is that role_id reads
        // "r1", and the key doubles as the failure message.
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], data.getString(expected[i]));
        }
        // The renamed keys replace the game's keys rather than sitting beside them.
        for (String camel : new String[]{"userID", "roleID", "roleLv", "serverID", "money", "nickName", "serverName", "vipLv"}) {
            assertFalse(camel, data.has(camel));
        }
        // Each reporter is checked for a different renamed key; all three see the event under its
        // own name, not under the server path.
        assertTrue(last(AppsFlyerLib.events), last(AppsFlyerLib.events).startsWith("custom_create_role ") && last(AppsFlyerLib.events).contains("role_level=3"));
        assertTrue(last(FirebaseAnalytics.events), last(FirebaseAnalytics.events).startsWith("custom_create_role ") && last(FirebaseAnalytics.events).contains("user_id=7"));
        assertTrue(last(AppEventsLogger.events), last(AppEventsLogger.events).startsWith("custom_create_role ") && last(AppEventsLogger.events).contains("vip_level=2"));
    }

    @Test
    public void eventsAreRoutedByName() throws Exception {
        // Four events, but only three have a server route; af_purchase is sent to the reporters
        // only.
        String[] events = {"af_login", "af_level_achieved", "af_share", "af_purchase"};
        for (String event : events) {
            EyuHWUtil.appsflyerUpLoad("{\"eventName\":\"" + event + "\",\"eventValues\":{\"roleID\":\"r1\"}}");
            host.settle();
        }
        // Routing by name: af_login goes to role/login, af_level_achieved to role/level, and
        // af_share to the generic event/log; af_purchase adds no report, so the count is 3.
        assertEquals(3, server.reports.size());
        assertTrue(server.reports.get(0), server.reports.get(0).startsWith("role/login {\"role_id\":\"r1\""));
        assertTrue(server.reports.get(1), server.reports.get(1).startsWith("role/level {\"role_id\":\"r1\""));
        assertTrue(server.reports.get(2), server.reports.get(2).startsWith("event/log "));
        // On the generic event/log path, the event name travels in the body as event_id.
        assertEquals("af_share", new JSONObject(server.reports.get(2).substring("event/log ".length())).getString("event_id"));
        // Unlike the server, AppsFlyer gets every one of the four events.
        assertEquals(events.length, AppsFlyerLib.events.size());
        assertTrue(last(AppsFlyerLib.events).startsWith("af_purchase "));
        // Without both eventName and eventValues nothing is reported.
        EyuHWUtil.appsflyerUpLoad("{\"eventName\":\"af_login\"}");
        host.settle();
        // Both counts stay where they were, 3 and 4.
        assertEquals(3, server.reports.size());
        assertEquals(events.length, AppsFlyerLib.events.size());
        // An event that the game sends without values still reaches the reporters.
        SolmeTorApi.reportToServer(host.activity, "af_share", null);
        host.settle();
        // A null values object is written out by the reporter as the text "null" after the event
        // name.
        assertEquals("af_share null", last(AppsFlyerLib.events));
    }

    @Test
    public void aStoreErrorIsReportedWithItsMessage() throws Exception {
        // reset() drops the products that Host.stockStore() stocked in startGame, so gem60 is
        // unknown to the store and the charge fails at the product check.
        BillingClient.StandIn.reset();
        EyuHWUtil.requestSDKCharge("{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"serverId\":\"s1\",\"serverName\":\"One\","
                + "\"productId\":\"gem60\",\"cpOrderId\":\"cp-1\",\"vipLevel\":\"0\",\"remark\":\"\",\"money\":\"0.99\",\"productName\":\"60 Gems\",\"uid\":\"1\"}");
        host.settle();
        // The error report is the last one, since the charge may report other things before it.
        String report = last(server.reports);
        assertTrue(report, report.startsWith("event/error "));
        JSONObject data = new JSONObject(report.substring("event/error ".length()));
        // error_id names the step that failed together with the event it belongs to.
        assertEquals("checksku_af_purchase", data.getString("error_id"));
        // The message of the store failure must carry 21025.
        assertTrue(data.getString("error_msg"), data.getString("error_msg").contains("21025"));
    }

    @Test
    public void activityConfigAnswersTheGameAndAMissingKeySendsNothing() throws Exception {
        // This request has no "lang" key.
        EyuHWUtil.getActivityConfig("{\"serverId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"r1\",\"roleName\":\"Ann\","
                + "\"roleLevel\":\"3\",\"vipLevel\":\"0\"}");
        host.settle();
        // unity() gives null when Unity got no message under that name, so a request without
        // "lang" sends nothing back at all.
        assertNull(unity("activityConfigCallback"));
        EyuHWUtil.getActivityConfig("{\"serverId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"r1\",\"roleName\":\"Ann\","
                + "\"roleLevel\":\"3\",\"vipLevel\":\"0\",\"lang\":\"zh\"}");
        // The same request with "lang":"zh" does get an answer.
        host.settle();
        JSONObject answer = new JSONObject(unity("activityConfigCallback"));
        assertEquals(1, answer.getInt("result"));
        JSONObject data = answer.getJSONObject("data");
        // The game's "zh" comes back as the language code "CN".
        assertEquals("CN", data.getString("language"));
        assertEquals("One", data.getString("server_name"));
        assertEquals("0", data.getString("vip_level"));
        // The page URL carries the role and the language as query parameters, role_id first.
        assertTrue(data.getString("url"), data.getString("url").contains("role_id=r1&language=CN"));
    }
}
