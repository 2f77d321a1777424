/*
 * Answers the user-service routes from in-memory maps and lists that callers fill through addUser,
 * follow, addCircle and addLoginRecord, or through the public fields directly. The constructor
 * registers every route with the server, and each handler reads its parameters, looks up or
 * changes that shared state, and writes a JSON body built by reply with result, errorMsg and data.
 * Signed routes concatenate the given values, append SALT, and compare HashUtils.hash of that text
 * with the enc parameter; the login-record routes also fold the record's own enc key into that
 * text. Points, phone, openFace and following are single fields shared by every caller, and
 * uploaded images go into the files map of CoreRoutes, reached through server.area, with a URL
 * under their id returned.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lib.net.util.HashUtils;

/**
 * Stand-in server part for the user services: profiles (read and edited), points, extended
 * account info, wallets, the bound phone with its SMS codes, the face switch, avatars and base64
 * images (kept as files of CoreRoutes), login records (removed, listed and recovered), and the
 * circle and contact relations of the group calls. Signed calls are checked as the app signs
 * them: HashUtils.hash of the values followed by the salt. Calls that carry no user id act for
 * the one session this server holds (points, phone, face switch, follows).
 */
public class UserRoutes {
    /** The salt the app signs with (UserRepository.signSalt). */
    private static final String SALT = "YOUR_SIGN_SALT";
    private final StandInServer server;
    /** Profiles by puid: uid, puid, name, pic and whatever editing sets. */
    public final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    /** Extended account info by uid. */
    public final Map<String, Map<String, Object>> unitAccounts = new ConcurrentHashMap<>();
    public final Map<String, String> balances = new ConcurrentHashMap<>();
    /** SMS codes sent, by country code + phone. */
    public final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    public final List<Map<String, Object>> loginRecords = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    public final List<Map<String, Object>> circles = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    /** Contact groups by puid. */
    public final Map<String, List<Map<String, Object>>> personGroups = new ConcurrentHashMap<>();
    /** Aliases and permissions by "puid:otherPuid"; blocked puids by puid. */
    public final Map<String, String> aliases = new ConcurrentHashMap<>();
    public final Map<String, String> permissions = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> blocked = new ConcurrentHashMap<>();
    public final Set<String> sharedSubscriptions = Collections.synchronizedSet(new HashSet<String>());
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The session's account. */
    public volatile int points;
    public volatile String phone;
    public volatile boolean openFace;
    public final Set<String> following = Collections.synchronizedSet(new HashSet<String>());
    /** Per user (puid): the puids of the users followed, in order. */
    private final Map<String, List<String>> follows = new ConcurrentHashMap<>();

    public UserRoutes(StandInServer server) {
        this.server = server;
        server.route("rec.service.example/api/points/info", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                exchange.json(reply(1, null, Collections.singletonMap("points", points)));
            }
        });
        server.route("passport2.service.example/api/extenduserinfo", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                String uid = exchange.param("uid");
                if (!signed(exchange.param("enc"), uid)) {
                    exchange.json(reply(0, "签名错误", null));
                } else {
                    Map<String, Object> account = unitAccounts.get(String.valueOf(uid));
                    exchange.json(reply(account == null ? 0 : 1, account == null ? "没有该账号" : null, account));
                }
            }
        });
        // also GroupApi's profile call
        server.route("useryd.service.example/apis/user/getUser", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                Map<String, Object> user = find(exchange.param("puid"), exchange.param("uid"));
                exchange.json(reply(user == null ? 0 : 1, user == null ? "用户不存在" : null, user));
            }
        });
        server.route("learn.service.example/apis/user/updateUser", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                Map<String, Object> user = find(exchange.param("puid"), exchange.param("uid"));
                if (user != null) {
                    user.putAll(exchange.params);
                }
                exchange.json(reply(user == null ? 0 : 1, user == null ? "用户不存在" : null, null));
            }
        });
        server.route("money.service.example/apis/money/getWalletBalance", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                String balance = balances.get(String.valueOf(exchange.param("puid")));
                exchange.json(reply(1, null, balance == null ? "0.00" : balance));
            }
        });
        server.route("passport2-api.service.example/api/sendcaptcha", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                // The six-digit code is only stored in sentCodes, keyed by country code plus
                // phone, for xxtchangephone to compare with rcode; no text message goes out here,
                // unlike a real captcha service, which sends the code to the phone.
                String code = String.valueOf(100000 + new Random().nextInt(900000));
                sentCodes.put(exchange.param("countrycode") + exchange.param("phone"), code);
                exchange.json(reply(1, null, null));
            }
        });
        server.route("passport2-api.service.example/api/xxtchangephone", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                String code = sentCodes.get(exchange.param("countrycode") + exchange.param("phone"));
                boolean ok = code != null && code.equals(exchange.param("rcode"));
                if (ok) {
                    phone = exchange.param("phone");
                }
                exchange.json(reply(ok ? 1 : 0, ok ? null : "验证码错误", null));
            }
        });
        server.route("mooc1-api.service.example/visit/phone/isOpenFace", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                exchange.json(reply(1, null, openFace ? 1 : 0));
            }
        });
        server.route("learn.service.example/apis/user/uploadhead", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                Map<String, StandInServer.Part> parts = exchange.parts();
                StandInServer.Part file = parts.get("file");
                String uid = parts.containsKey("uid") ? parts.get("uid").text() : null;
                Map<String, Object> user = find(null, uid);
                if (file == null || user == null) {
                    exchange.json(reply(0, "上传失败", null));
                    return;
                }
                String url = keep("head" + uid, file);
                user.put("pic", url);
                exchange.json(reply(1, null, url));
            }
        });
        server.route("learn.service.example/apis/upload/imageData", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                byte[] data = Base64.getDecoder().decode(String.valueOf(exchange.param("imageData")));
                CoreRoutes core = UserRoutes.this.server.area(CoreRoutes.class);
                String url = keep("image" + core.files.size(), new StandInServer.Part("image", data));
                Map<String, Object> body = reply(1, null, null);
                body.put("url", url);
                exchange.json(body);
            }
        });
        server.route("passport2.service.example/api/removeLoginInfo", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                Map<String, Object> record = null;
                for (Map<String, Object> r : records()) {
                    if (r.get("fid").equals(exchange.param("fid")) && r.get("loginName").equals(exchange.param("loginName"))) {
                        record = r;
                    }
                }
                boolean ok = record != null && signed(exchange.param("enc"), record.get("fid"), record.get("loginName"), record.get("enc"));
                if (ok) {
                    record.put("removed", true);
                }
                exchange.json(reply(ok ? 1 : 0, ok ? null : "签名错误", null));
            }
        });
        server.route("passport2.service.example/api/getRecoverLoginInfo", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                List<Map<String, Object>> removed = new ArrayList<>();
                boolean ok = false;
                for (Map<String, Object> r : records()) {
                    if (signed(exchange.param("enc"), r.get("puid"))) {
                        ok = true;
                        if (Boolean.TRUE.equals(r.get("removed"))) {
                            Map<String, Object> item = new HashMap<>(r);
                            item.remove("enc");
                            removed.add(item);
                        }
                    }
                }
                exchange.json(reply(ok ? 1 : 0, ok ? null : "签名错误", removed));
            }
        });
        server.route("passport2.service.example/api/recoverLoginInfo", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                boolean ok = false;
                for (Map<String, Object> r : records()) {
                    if (r.get("recoverId").equals(exchange.param("recoverId"))
                            && signed(exchange.param("enc"), r.get("puid"), r.get("recoverId"))) {
                        r.put("removed", false);
                        ok = true;
                    }
                }
                exchange.json(reply(ok ? 1 : 0, ok ? null : "签名错误", null));
            }
        });
        groupRoutes(server);
    }

    /** GroupApi's calls: follows, circles, permissions, subscriptions, aliases, blocking, reports. */
    private void groupRoutes(StandInServer server) {
        server.route("useryd.service.example/v2apis/friend/isFollower", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                boolean follows = following.contains(exchange.param("followedPuid"));
                exchange.json(reply(1, null, Collections.singletonMap("isFollower", follows ? 1 : 0)));
            }
        });
        server.route("useryd.service.example/apis/friend/getFollowedList", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                List<Map<String, Object>> found = new ArrayList<>();
                List<String> followed = follows.get(exchange.param("puid"));
                for (String puid : followed == null ? new ArrayList<String>() : followed) {
                    found.add(users.get(puid));
                }
                exchange.json(reply(1, null, Collections.singletonMap("list", found)));
            }
        });
        server.route("groupyd.service.example/apis/circle/getUserJoinCircles", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                // type 1: the circles the user has joined; otherwise those not joined
                boolean joined = "1".equals(exchange.param("type"));
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> circle : new ArrayList<>(circles)) {
                    if (((List<?>) circle.get("members")).contains(exchange.param("puid")) == joined) {
                        found.add(circle);
                    }
                }
                int page = Integer.parseInt(exchange.param("page"));
                int size = Integer.parseInt(exchange.param("pageSize"));
                Map<String, Object> data = new HashMap<>();
                data.put("list", found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size)));
                data.put("page", page);
                data.put("pageCount", (found.size() + size - 1) / size);
                exchange.json(reply(1, null, data));
            }
        });
        server.route("useryd.service.example/apis/user/updateAuthUser2", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                Map<String, String> values = form(exchange);
                permissions.put(values.get("puid") + ":" + values.get("fpuid"), String.valueOf(values.get("sign_ban")));
                exchange.json(reply(1, null, null));
            }
        });
        server.route("learn.service.example/apis/subscribe/isExistsSharedSubscribe.jspx", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                exchange.json(reply(1, null, String.valueOf(sharedSubscriptions.contains(exchange.param("uid")))));
            }
        });
        server.route("useryd.service.example/apis/friend/updateUserFollowAlias", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                Map<String, String> values = form(exchange);
                aliases.put(values.get("puid") + ":" + values.get("followedPuid"), String.valueOf(values.get("alias")));
                List<Map<String, Object>> groups = personGroups.get(String.valueOf(values.get("puid")));
                exchange.json(reply(1, null, Collections.singletonMap("list", groups == null ? new ArrayList<>() : groups)));
            }
        });
        server.route("useryd.service.example/apis/user/updateShieldingUser", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                Set<String> set = blocked.get(exchange.param("puid"));
                if (set == null) {
                    set = Collections.synchronizedSet(new HashSet<String>());
                    blocked.put(exchange.param("puid"), set);
                }
                for (String puid : String.valueOf(exchange.param("psuids")).split(",")) {
                    if ("1".equals(exchange.param("status"))) {
                        set.add(puid);
                    } else {
                        set.remove(puid);
                    }
                }
                exchange.json(reply(1, null, String.valueOf(exchange.param("status"))));
            }
        });
        server.route("groupyd.service.example/apis/report/addReportNew", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                reports.add(form(exchange));
                exchange.json(reply(1, null, String.valueOf(reports.size())));
            }
        });
    }

    /** Adds a user the server knows. */
    public Map<String, Object> addUser(String uid, String puid, String name) {
        Map<String, Object> user = new ConcurrentHashMap<>();
        user.put("uid", uid);
        user.put("puid", puid);
        user.put("name", name);
        users.put(puid, user);
        return user;
    }

    /** The user of the puid follows the (added) user of followedPuid. */
    public void follow(String puid, String followedPuid) {
        if (!follows.containsKey(puid)) {
            follows.put(puid, Collections.synchronizedList(new ArrayList<String>()));
        }
        follows.get(puid).add(followedPuid);
    }

    public void addCircle(String id, String name, String... memberPuids) {
        Map<String, Object> circle = new HashMap<>();
        circle.put("id", id);
        circle.put("name", name);
        circle.put("mem_count", memberPuids.length);
        circle.put("members", java.util.Arrays.asList(memberPuids));
        circles.add(circle);
    }

    /** Adds a login record of a user's account in a unit, with the key (enc) issued with it. */
    public Map<String, Object> addLoginRecord(String puid, String fid, String loginName) {
        Map<String, Object> record = new ConcurrentHashMap<>();
        record.put("recoverId", String.valueOf(loginRecords.size() + 1));
        record.put("puid", puid);
        record.put("fid", fid);
        record.put("loginName", loginName);
        record.put("enc", Long.toHexString(new Random().nextLong()));
        record.put("removed", false);
        loginRecords.add(record);
        return record;
    }

    private List<Map<String, Object>> records() {
        return new ArrayList<>(loginRecords);
    }

    private Map<String, Object> find(String puid, String uid) {
        for (Map<String, Object> user : users.values()) {
            if (puid != null && !puid.isEmpty() ? puid.equals(user.get("puid")) : String.valueOf(uid).equals(user.get("uid"))) {
                return user;
            }
        }
        return null;
    }

    /** Keeps a file as CoreRoutes does, under the given id; answers the URL it is served at. */
    private String keep(String objectId, StandInServer.Part file) {
        server.area(CoreRoutes.class).files.put(objectId, file);
        return server.url("upload.portal.example/file?objectId=" + objectId);
    }

    private static boolean signed(String enc, Object... values) {
        StringBuilder text = new StringBuilder();
        for (Object value : values) {
            text.append(value);
        }
        return HashUtils.hash(text + SALT).equals(enc);
    }

    /** The query or form parameters, or the text parts of a multipart body. */
    private static Map<String, String> form(StandInServer.Exchange exchange) {
        Map<String, String> values = new HashMap<>(exchange.params);
        for (Map.Entry<String, StandInServer.Part> part : exchange.parts().entrySet()) {
            values.put(part.getKey(), part.getValue().text());
        }
        return values;
    }

    private static Map<String, Object> reply(int result, String errorMsg, Object data) {
        Map<String, Object> body = new HashMap<>();
        body.put("result", result);
        body.put("errorMsg", errorMsg);
        body.put("data", data);
        return body;
    }
}
