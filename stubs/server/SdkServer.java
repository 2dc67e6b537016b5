// Stand-in for the SDK's own server: answers on 127.0.0.1 the paths that the SDK calls, from what it receives, what it keeps in memory (users, tokens, binds, orders) and the items in items.json beside it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Requests are form posts (or GET queries) whose {@code d} is the Base64 of the UTF-8 JSON
 * {"device":..,"package":..,"user":..,"data":..}, the rule of RequestEncryptor; the legacy
 * {@code account/FbLogin/fbShare} sends plain form fields. Every answer is HTTP 200 JSON:
 * {"result":1,"msg":"success","data":{..}}, or {"result":code,"msg":why} on a refusal; an unknown
 * path is HTTP 404. The pages it hands out (protocol, privacy, FAQ, web pay, activity) answer GET
 * with a small HTML page, and the channel icons (icon/<channel>.png) with a plain square PNG.
 * <p>
 * Start: {@code SdkServer.start(SdkServer.PORT)} (or {@code main}); stop: {@code stop()}.
 * sdk/update asks for an update only when {@link #updateIsForce} (or -Dserver.update) is 0
 * (optional) or 1 (forced). -Dserver.items names another item file.
 */
public class SdkServer {

    public static final int PORT = 18321;
    /** -1: no update; 0: optional update prompt; 1: forced update. */
    public static volatile int updateIsForce = Integer.getInteger("server.update", -1);

    static final int BAD_REQUEST = 40001, UNKNOWN_USER = 40101, NOT_FOUND = 40401, CONFLICT = 40901, UNAVAILABLE = 50301;
    static final List<String> PROVIDERS = Arrays.asList("google", "facebook", "twitter", "huawei", "vkontakte");
    static final List<String> PAGES = Arrays.asList("protocol.html", "privacy.html", "faq/faqs", "faq/index", "pay/web", "activity");

    static class User {
        String id, token;
        final Map<String, String> logins = new LinkedHashMap<>();
        final Set<String> days = new HashSet<>();
    }

    static class Order {
        String id, userId, payCode, cpOrderId, receipt, channelOrderId = "", state = "created";
        JsonObject item;
        boolean fbReported;
    }

    /** Each report received on event/log, event/error, role/add, role/level, role/login ("<path> <data>") and fbShare ("<path> <form>"). */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    /** While true, notify/sync/google and notify/sync/huawei refuse, as when the store's receipt check is down. */
    public volatile boolean refuseNotify;

    /** Values that sdk/init hands out. */
    public boolean faqsStatus = true, packageAuditingStatus = false;

    private final HttpServer http;
    private final String base;
    private final JsonObject catalog;
    private final Map<String, User> users = new HashMap<>(), logins = new HashMap<>(), tokens = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int userCount, orderCount;

    public SdkServer(int port) throws IOException {
        catalog = loadItems();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
    }

    public static SdkServer start(int port) throws IOException {
        SdkServer server = new SdkServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String base() {
        return base;
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("server: listening on " + server.base);
    }

    static JsonObject loadItems() throws IOException {
        Path file = Paths.get(System.getProperty("server.items", "stubs/server/items.json"));
        InputStream in = Files.exists(file) ? Files.newInputStream(file) : SdkServer.class.getResourceAsStream("items.json");
        if (in == null) {
            throw new FileNotFoundException(file.toString());
        }
        try (Reader reader = new InputStreamReader(in, UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Map<String, String> form = new HashMap<>();
        JsonObject answer;
        try {
            parseForm(ex.getRequestURI().getRawQuery(), form);
            parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), form);
            if ("GET".equals(ex.getRequestMethod()) && PAGES.contains(path)) {
                System.out.println("server: " + path + " -> page");
                send(ex, 200, "text/html", page(path, form));
                return;
            }
            if ("GET".equals(ex.getRequestMethod()) && icons().contains(path)) {
                System.out.println("server: " + path + " -> icon");
                send(ex, 200, "image/png", icon(path));
                return;
            }
            answer = answer(path, form);
        } catch (RuntimeException e) {
            answer = refuse(BAD_REQUEST, "Bad request: " + e);
        }
        int status = 200;
        if (answer == null) {
            status = 404;
            answer = refuse(NOT_FOUND, "No such path: " + path);
        }
        System.out.println("server: " + path + " -> result " + answer.get("result"));
        send(ex, status, "application/json", answer.toString());
    }

    private JsonObject answer(String path, Map<String, String> form) {
        if ("account/FbLogin/fbShare".equals(path)) {
            reports.add(path + " " + form);
            User user = users.get(form.getOrDefault("uid", ""));
            return user == null ? refuse(UNKNOWN_USER, "Unknown user") : ok(props("uid", user.id, "fb_title", form.getOrDefault("fb_title", "")));
        }
        JsonObject req = form.containsKey("d") ? JsonParser.parseString(new String(Base64.getDecoder().decode(form.get("d").trim()), UTF_8)).getAsJsonObject() : null;
        JsonObject pkg = obj(req, "package"), user = obj(req, "user"), data = obj(req, "data");
        switch (path) {
            case "sdk/init":
                if (req == null || str(pkg, "game_id").isEmpty()) return refuse(BAD_REQUEST, "game_id missing");
                return init();
            case "sdk/update":
                return req == null ? refuse(BAD_REQUEST, "d missing") : update(pkg);
            case "user/login":
                return req == null ? refuse(BAD_REQUEST, "d missing") : login(data, obj(req, "device"));
            case "user/bind":
            case "user/unbind":
                return bind(data, "user/bind".equals(path));
            case "user/info": {
                User u = users.get(str(data, "user_id"));
                return u == null ? refuse(UNKNOWN_USER, "Unknown user") : ok(userBinds(u));
            }
            case "user/del": {
                User u = users.remove(str(data, "user_id"));
                if (u == null) return refuse(UNKNOWN_USER, "Unknown user");
                tokens.remove(u.token);
                u.logins.forEach((type, id) -> logins.remove(type + ":" + id));
                return ok(props("user_id", u.id));
            }
            case "user/friends":
                return friends(data);
            case "event/log":
            case "event/error":
            case "role/add":
            case "role/level":
            case "role/login":
                if (req == null) return refuse(BAD_REQUEST, "d missing");
                reports.add(path + " " + data);
                return ok(new JsonObject());
            case "pay/get_item_list": {
                JsonObject list = new JsonObject();
                for (JsonElement e : catalog.getAsJsonArray("items")) {
                    list.add(str(e.getAsJsonObject(), "product_id"), payItem(e.getAsJsonObject()));
                }
                return ok(list);
            }
            case "pay/init":
                return payInit(data);
            case "pay/order":
                return payOrder(user, data);
            case "notify/sync/google":
                return notifyPaid(data, "google", str(data, "receipts"), str(data, "channel_order_id"));
            case "notify/sync/huawei":
                return notifyPaid(data, "huawei", str(data, "purchaseToken"), str(data, "purchaseToken"));
            case "pay/check": {
                Order o = orders.get(str(data, "order_id"));
                return o == null ? refuse(NOT_FOUND, "Order not found") : ok(props("order_id", o.id, "is_pay", "paid".equals(o.state) ? 1 : 0));
            }
            case "pay/check/channel_order/google":
                return checkChannelOrder(data);
            case "pay/cancel":
            case "pay/fail": {
                Order o = orders.get(str(data, "order_id"));
                if (o == null) return refuse(NOT_FOUND, "Order not found");
                if ("created".equals(o.state)) o.state = "pay/cancel".equals(path) ? "cancelled" : "failed";
                return ok(props("order_id", o.id, "state", o.state));
            }
            case "report/pay/log/repeat":
                return reportPay(data);
            case "api/cms/config":
                return req == null ? refuse(BAD_REQUEST, "d missing") : activityConfig(user, data);
            default:
                return null;
        }
    }

    private JsonObject init() {
        JsonObject ext = new JsonObject();
        ext.add("appsflyer", props("event_x_days_login", props("2", "af_login_day_2", "7", "af_login_day_7")));
        ext.add("facebook", props("fb_mobile_purchase", "fb_mobile_purchase"));
        JsonObject d = props("apiUrl", base, "protocol", base + "protocol.html", "privacy", base + "privacy.html",
                "faqs_status", faqsStatus, "package_auditing_status", packageAuditingStatus);
        d.add("ext_config", ext);
        return ok(d);
    }

    private JsonObject update(JsonObject pkg) {
        if (updateIsForce < 0) return ok(new JsonObject());
        String name = str(pkg, "package_name");
        return ok(props("is_force", updateIsForce, "url", "market://details?id=" + name, "title", "Update",
                "content", "A newer version of " + name + " than " + str(pkg, "package_version") + " is ready."));
    }

    private JsonObject login(JsonObject data, JsonObject device) {
        String type = str(data, "login_type");
        JsonObject params = obj(data, "login_params");
        User u;
        boolean reg = false;
        if ("token".equals(type)) {
            u = tokens.get(str(params, "token"));
            String claimed = str(params, "user_id");
            if (u == null || !claimed.isEmpty() && !claimed.equals(u.id)) return refuse(UNKNOWN_USER, "Login expired, please log in again");
        } else if ("guest".equals(type) || PROVIDERS.contains(type)) {
            String id = str(params, "login_id");
            if (id.isEmpty() && "guest".equals(type)) id = str(device, "device_uuid");
            if (id.isEmpty()) return refuse(BAD_REQUEST, "login_id missing");
            u = logins.get(type + ":" + id);
            if (u == null) {
                u = new User();
                u.id = String.valueOf(100001 + userCount++);
                u.token = UUID.randomUUID().toString().replace("-", "");
                users.put(u.id, u);
                tokens.put(u.token, u);
                link(u, type, id);
                reg = true;
            }
        } else {
            return refuse(BAD_REQUEST, "Unknown login_type " + type);
        }
        u.days.add(LocalDate.now().toString());
        JsonObject userJson = userBinds(u);
        userJson.addProperty("is_reg", reg ? 1 : 0);
        userJson.addProperty("total_login_days", u.days.size());
        JsonArray bindStatus = new JsonArray();
        u.logins.keySet().stream().filter(PROVIDERS::contains).forEach(bindStatus::add);
        JsonObject callback = props("uid", u.id, "login_type", type, "gameToken", u.token);
        callback.add("bindStatus", bindStatus);
        JsonObject d = props("login_token", u.token);
        d.add("user", userJson);
        d.add("callback", callback);
        return ok(d);
    }

    private JsonObject bind(JsonObject data, boolean bind) {
        User u = users.get(str(data, "user_id"));
        String type = str(data, "login_type"), id = str(data, "user_code");
        if (u == null) return refuse(UNKNOWN_USER, "Unknown user");
        if (!PROVIDERS.contains(type) || id.isEmpty()) return refuse(BAD_REQUEST, "login_type or user_code missing");
        User owner = logins.get(type + ":" + id);
        if (bind) {
            if (owner != null && owner != u) return refuse(CONFLICT, "This " + type + " account belongs to another user");
            if (u.logins.containsKey(type) && !id.equals(u.logins.get(type))) return refuse(CONFLICT, "This user is bound to another " + type + " account");
            link(u, type, id);
        } else {
            if (owner != u) return refuse(NOT_FOUND, "This " + type + " account is not bound to this user");
            if (u.logins.size() == 1) return refuse(CONFLICT, "The only login of a user cannot be unbound");
            u.logins.remove(type);
            logins.remove(type + ":" + id);
        }
        return ok(userBinds(u));
    }

    private void link(User u, String type, String id) {
        u.logins.put(type, id);
        logins.put(type + ":" + id, u);
    }

    private JsonObject userBinds(User u) {
        JsonArray binds = new JsonArray();
        u.logins.forEach((type, id) -> {
            if (PROVIDERS.contains(type)) binds.add(props("login_type", type, "login_id", id));
        });
        JsonObject d = props("user_id", u.id);
        d.add("user_bind", binds);
        return d;
    }

    private JsonObject friends(JsonObject data) {
        if (!users.containsKey(str(data, "user_id"))) return refuse(UNKNOWN_USER, "Unknown user");
        JsonObject list = new JsonObject();
        JsonElement openIds = data.get("open_ids");
        if (openIds != null && openIds.isJsonArray()) {
            for (JsonElement e : openIds.getAsJsonArray()) {
                User friend = logins.get(str(data, "login_type") + ":" + e.getAsString());
                if (friend != null) list.addProperty(e.getAsString(), friend.id);
            }
        }
        JsonObject d = new JsonObject();
        d.add("friends_list", list);
        return ok(d);
    }

    private JsonObject findItem(String id) {
        for (JsonElement e : catalog.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (!id.isEmpty() && (id.equals(str(item, "product_id")) || id.equals(str(item, "item_id")))) return item;
        }
        return null;
    }

    private static JsonObject payItem(JsonObject item) {
        JsonObject p = new JsonObject();
        for (String key : new String[]{"item_id", "product_type", "product_id", "currency", "money", "item_name"}) {
            p.add(key, item.get(key));
        }
        return p;
    }

    private JsonObject payInit(JsonObject data) {
        JsonObject item = findItem(str(data, "item_id"));
        if (item == null) return refuse(NOT_FOUND, "Item not found: " + str(data, "item_id"));
        JsonObject detail = new JsonObject();
        for (JsonElement c : item.getAsJsonArray("pay_channel")) {
            JsonObject channel = catalog.getAsJsonObject("channels").getAsJsonObject(c.getAsString()).deepCopy();
            channel.addProperty("icon", base + str(channel, "icon"));
            detail.add(c.getAsString(), channel);
        }
        JsonObject d = new JsonObject();
        d.add("pay_item", payItem(item));
        d.add("pay_channel", item.get("pay_channel"));
        d.add("detail", detail);
        return ok(d);
    }

    private JsonObject payOrder(JsonObject user, JsonObject data) {
        JsonObject item = findItem(str(data, "product_id"));
        if (item == null) item = findItem(str(data, "item_id"));
        if (item == null) return refuse(NOT_FOUND, "Item not found: " + str(data, "product_id"));
        String payCode = str(data, "pay_code");
        if (!item.getAsJsonArray("pay_channel").contains(new JsonPrimitive(payCode))) {
            return refuse(BAD_REQUEST, "Pay channel " + payCode + " is not open for " + str(item, "item_id"));
        }
        Order o = new Order();
        o.id = "SO" + System.currentTimeMillis() + (++orderCount);
        o.userId = str(user, "user_id");
        o.payCode = payCode;
        o.cpOrderId = str(data, "cp_order_id");
        o.item = item;
        orders.put(o.id, o);
        boolean web = !"google".equals(payCode) && !"huawei".equals(payCode);
        JsonObject d = new JsonObject();
        d.add("order", props("order_id", o.id, "product_id", str(item, "product_id"), "item_id", str(item, "item_id"),
                "cp_order_id", o.cpOrderId, "money", item.get("money"), "currency", str(item, "currency")));
        d.add("channel_return", props("url", web ? base + "pay/web?order_id=" + o.id : "", "out", 0,
                "pay_report", "1", "notify_report", "1", "developerPayload", o.id + "." + str(item, "item_id")));
        return ok(d);
    }

    private JsonObject notifyPaid(JsonObject data, String channel, String receipt, String channelOrderId) {
        if (refuseNotify) return refuse(UNAVAILABLE, "The " + channel + " receipt cannot be checked now");
        Order o = orders.get(str(data, "order_id"));
        if (o == null) return refuse(NOT_FOUND, "Order not found");
        if (!channel.equals(o.payCode)) return refuse(BAD_REQUEST, "Order " + o.id + " is paid through " + o.payCode);
        if (receipt.isEmpty()) return refuse(BAD_REQUEST, "Receipt missing");
        if ("paid".equals(o.state) && !receipt.equals(o.receipt)) return refuse(CONFLICT, "Order " + o.id + " is paid by another receipt");
        o.state = "paid";
        o.receipt = receipt;
        o.channelOrderId = channelOrderId;
        return ok(props("order_id", o.id, "is_pay", 1));
    }

    private JsonObject checkChannelOrder(JsonObject data) {
        Order found = null;
        for (Order o : orders.values()) {
            if ("paid".equals(o.state) && o.receipt.equals(str(data, "receipts")) && str(o.item, "item_id").equals(str(data, "item_id"))) found = o;
        }
        if (found == null) return ok(props("is_pay", 0));
        JsonObject d = props("is_pay", 1);
        d.add("order", props("order_id", found.id, "item_id", str(found.item, "item_id"), "item_name", str(found.item, "item_name"),
                "channel_order_id", found.channelOrderId));
        return ok(d);
    }

    private JsonObject reportPay(JsonObject data) {
        Order o = orders.get(str(data, "order_id"));
        if (o == null) return refuse(NOT_FOUND, "Order not found");
        JsonArray fb = new JsonArray();
        if ("paid".equals(o.state) && !o.fbReported) {
            o.fbReported = true;
            fb.add(props("event_name", "fb_mobile_purchase", "fb_price", o.item.get("money").getAsInt() / 100.0,
                    "fb_currency", str(o.item, "currency"), "fb_content", str(o.item, "item_id")));
        }
        JsonObject d = new JsonObject();
        d.add("fb", fb);
        return ok(d);
    }

    private JsonObject activityConfig(JsonObject user, JsonObject config) {
        String host = str(config, "host").isEmpty() ? base : str(config, "host");
        JsonObject d = config.deepCopy();
        d.addProperty("user_id", str(user, "user_id"));
        d.addProperty("url", host + (host.endsWith("/") ? "" : "/") + "activity?user_id=" + str(user, "user_id")
                + "&server_id=" + str(config, "server_id") + "&role_id=" + str(config, "role_id") + "&language=" + str(config, "language"));
        return ok(d);
    }

    /** The channel icons that pay/init hands out (items.json, "icon"). */
    private Set<String> icons() {
        Set<String> icons = new HashSet<>();
        for (Map.Entry<String, JsonElement> c : catalog.getAsJsonObject("channels").entrySet()) {
            icons.add(str(c.getValue().getAsJsonObject(), "icon"));
        }
        return icons;
    }

    /** A plain square PNG of one colour, taken from the path, so the channels tell apart. */
    static byte[] icon(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(path.hashCode() & 0x7F7F7F | 0x404040));
        g.fillRect(0, 0, 48, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String page(String path, Map<String, String> query) {
        String text = query.toString();
        Order o = orders.get(query.getOrDefault("order_id", ""));
        if (o != null) {
            text = "Order " + o.id + ": " + str(o.item, "item_name") + ", " + o.item.get("money").getAsInt() / 100.0 + " " + str(o.item, "currency") + ", " + o.state;
        } else if (query.containsKey("d")) {
            text = new String(Base64.getDecoder().decode(query.get("d").trim()), UTF_8);
        }
        return "<html><body><h1>" + path + "</h1><pre>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</pre></body></html>";
    }

    static JsonObject ok(JsonObject data) {
        JsonObject answer = props("result", 1, "msg", "success");
        answer.add("data", data);
        return answer;
    }

    static JsonObject refuse(int code, String msg) {
        return props("result", code, "msg", msg);
    }

    /** An object from key, value pairs (strings, numbers, booleans or JSON elements). */
    static JsonObject props(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type + "; charset=utf-8", text.getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
