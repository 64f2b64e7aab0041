/*
 * Stand-in for the service's API server (MyConst.URL_API_BASE, set by the system property
 * "cydetro.api.base"), which can't be had here. It keeps real state in memory (app ids, sessions
 * by the "session_id" cookie, members, points, profiles, device tokens, coupons, gifts, invites,
 * uploads) and answers {code, message, data} as each jp.cydetro.api *Api class reads it.
 * An SMS gateway is not rebuilt: the PIN it would send is printed to the server's log (System.out).
 * Run alone: java -cp <gson.jar>:<classes> jp.cydetro.stub.ApiServer [port]
 */
package jp.cydetro.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {

    /** A member; public fields so tests can read (and set, e.g. points) state. */
    public static class Member {
        public int id;
        public String appId, nickname, title, osVersion, device, appVersion, deviceToken, phone, pin;
        public boolean certified;
        public int points;
        public Integer invitedBy;      // member id that invited this member (recorded once)
        public Profile profile = new Profile();
    }

    /** Same field names as jp.cydetro.result.Profile. */
    public static class Profile {
        public String name = "", kana = "", zipcode = "", prefecture = "", address = "", building = "", phone = "", mailaddress = "";
    }

    /** A coupon picture the app uploaded. */
    public static class Upload {
        public int id, memberId, couponId, openFlag;
        public double lat, lng;
        public String fileName, contentType;
        public byte[] bytes;
    }

    private static class Coupon {
        int id, shopId, limitCount, useCount;
        String title, mission, comment, expireDate;
        boolean limitFlag;
    }

    private static class Gift {
        int id;
        String title;
        int[][] prices; // {price (yen), point}
    }

    private static class Part {
        String name, fileName, contentType;
        byte[] bytes;
    }

    public static final int START_POINTS = 300;

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, Member> memberByAppId = new HashMap<>();
    private final Map<Integer, Member> memberById = new HashMap<>();
    private final Map<String, Member> sessions = new HashMap<>();
    private final Map<Integer, String> shops = new LinkedHashMap<>();
    private final Map<Integer, Coupon> coupons = new LinkedHashMap<>();
    private final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final List<Map<String, Object>> exchanges = new ArrayList<>();
    private final Map<Integer, byte[]> couponImages = new HashMap<>();
    private int nextMemberId = 1, refuseAppIds;
    private String lastPin;
    private HttpServer server;
    private ExecutorService executor;

    public ApiServer() {
        shops.put(1, "カフェ・シデトロ");
        shops.put(2, "ラーメン一番");
        addCoupon(1, 1, "ドリンク1杯無料", "お店で料理の写真を撮って投稿しよう", "写真を投稿するとドリンクが1杯無料になります。", "2030/12/31", 0);
        addCoupon(2, 2, "トッピング1品無料", "ラーメンの写真を撮って投稿しよう", "先着3名様限定のクーポンです。", "2030/06/30", 3);
        addGift(1, "QUOカード", new int[][]{{500, 50}, {1000, 100}});
        addGift(2, "図書カード", new int[][]{{1000, 100}, {3000, 300}});
        Member inviter = newMember(null); // member 1: a seeded member whose QR "#m_1" can invite others
        inviter.nickname = "サポメン花子";
    }

    private void addCoupon(int id, int shopId, String title, String mission, String comment, String expire, int limit) {
        Coupon c = new Coupon();
        c.id = id; c.shopId = shopId; c.title = title; c.mission = mission; c.comment = comment; c.expireDate = expire;
        c.limitFlag = limit > 0; c.limitCount = limit;
        coupons.put(id, c);
    }

    private void addGift(int id, String title, int[][] prices) {
        Gift g = new Gift();
        g.id = id; g.title = title; g.prices = prices;
        gifts.put(id, g);
    }

    private Member newMember(String appId) {
        Member m = new Member();
        m.id = nextMemberId++;
        m.appId = appId;
        m.nickname = "ゲスト" + m.id;
        m.title = "一般会員";
        m.points = START_POINTS;
        memberById.put(m.id, m);
        if (appId != null) memberByAppId.put(appId, m);
        return m;
    }

    // ---------------------------------------------------------------- run and test helpers

    /** Binds 127.0.0.1:port (0: any free port). */
    public synchronized ApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Base URL with a trailing slash, e.g. http://127.0.0.1:18089/ (the value for cydetro.api.base). */
    public synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** The next n calls of /auth/get_app_id/ answer code 500 with a message (AuthGetAppIdApi's onError). */
    public synchronized void refuseAppIds(int n) { refuseAppIds = n; }

    /** Forgets every session, as when a user's session expires: the next calls answer 403. */
    public synchronized void dropSessions() { sessions.clear(); }

    public synchronized String lastPin() { return lastPin; }

    /** The member behind a session id, or null. */
    public synchronized Member member(String sessionId) { return sessions.get(sessionId); }

    public synchronized String tokenOf(String sessionId) {
        Member m = sessions.get(sessionId);
        return m == null ? null : m.deviceToken;
    }

    public synchronized List<Upload> uploads() { return new ArrayList<>(uploads); }

    /** The exchanges taken: member_id, gift_id, price, number, point, profile (a Profile). */
    public synchronized List<Map<String, Object>> exchanges() { return new ArrayList<>(exchanges); }

    /** The coupon has been used as often as its limit allows. */
    public synchronized void useUp(int couponId) { coupons.get(couponId).useCount = coupons.get(couponId).limitCount; }

    public static void main(String[] args) throws IOException {
        ApiServer s = new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ApiServer stand-in listening on " + s.url());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            String sid = null;
            for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String c : h.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("session_id")) sid = kv[1];
                }
            }
            Object[] r; // {content type, bytes} or a JSON map
            synchronized (this) {
                r = route(ex.getRequestMethod(), path, ctype, body, sid);
            }
            if (r == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (r[0] instanceof Map) {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(r[0]).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, (String) r[0], (byte[]) r[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private Object[] route(String method, String path, String ctype, byte[] body, String sid) throws IOException {
        if (method.equals("GET")) return get(path, sid);
        if (!method.equals("POST")) return null;

        Map<String, Part> parts = ctype != null && ctype.startsWith("multipart/") ? multipart(body, ctype) : null;
        String data = parts != null ? (parts.containsKey("data") ? new String(parts.get("data").bytes, StandardCharsets.UTF_8) : null)
                : form(new String(body, StandardCharsets.UTF_8)).get("data");
        JsonObject in = data == null || data.isEmpty() ? new JsonObject() : gson.fromJson(data, JsonObject.class);

        switch (path) {
            case "/auth/get_app_id/": {
                if (refuseAppIds > 0) {
                    refuseAppIds--;
                    return err(500, "アプリIDを発行できませんでした。");
                }
                String appId = UUID.randomUUID().toString();
                memberByAppId.put(appId, null); // issued, member made at first login
                return ok(Map.of("app_id", appId));
            }
            case "/auth/login/": {
                String appId = str(in, "app_id");
                if (appId.isEmpty() || !memberByAppId.containsKey(appId)) return err(400, "アプリIDが不正です。");
                Member m = memberByAppId.get(appId);
                if (m == null) m = newMember(appId);
                m.osVersion = str(in, "os_version");
                m.device = str(in, "device");
                m.appVersion = str(in, "app_version");
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.put(session, m);
                return ok(Map.of("session_id", session, "base_url", url() + "web/"));
            }
        }

        Member m = sid == null ? null : sessions.get(sid);
        if (m == null) return err(403, "セッションが無効です。ログインしてください。");

        switch (path) {
            case "/member/regist_device_token/": {
                String token = str(in, "device_token");
                if (token.isEmpty()) return success(false, "デバイストークンが空です。");
                m.deviceToken = token;
                return success(true, null);
            }
            case "/member/info/": {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("nickname", m.nickname);
                d.put("title", m.title);
                d.put("certified_flag", m.certified);
                d.put("current_point", m.points);
                return ok(d);
            }
            case "/member/sms/": {
                String phone = str(in, "phone");
                if (phone.replaceAll("[^0-9]", "").length() < 10 || !phone.matches("[0-9() -]+"))
                    return success(false, "携帯電話番号が正しくありません。");
                m.phone = phone;
                m.pin = String.format("%04d", random.nextInt(10000));
                lastPin = m.pin;
                System.out.println("PIN for " + phone + ": " + m.pin);
                return success(true, null);
            }
            case "/member/certify/": {
                if (m.pin == null) return success(false, "先に携帯電話番号を送信してください。");
                if (!m.pin.equals(str(in, "pin"))) return success(false, "PINコードに誤りがあります。確認して、もう一度入力してください。");
                m.pin = null;
                m.certified = true;
                m.title = "認証会員";
                return success(true, null);
            }
            case "/shop/coupon/": {
                Coupon c = coupons.get(num(in, "coupon_id"));
                if (c == null) return err(500, "クーポンが見つかりません。");
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("picture", url() + "img/coupon" + c.id + ".jpg");
                d.put("shop_title", shops.get(c.shopId));
                d.put("title", c.title);
                d.put("mission", c.mission);
                d.put("comment", c.comment);
                d.put("expire_date", c.expireDate);
                d.put("limit_flag", c.limitFlag);
                d.put("limit_count", c.limitCount);
                d.put("use_count", c.useCount);
                return ok(d);
            }
            case "/shop/coupon_picture/": {
                Coupon c = coupons.get(num(in, "coupon_id"));
                if (c == null) return err(500, "クーポンが見つかりません。");
                if (c.limitFlag && c.useCount >= c.limitCount) return err(400, "このクーポンは上限に達しました。");
                Part file = parts == null ? null : parts.get("file");
                if (file == null || file.bytes.length == 0) return err(400, "写真がありません。");
                Upload u = new Upload();
                u.id = uploads.size() + 1;
                u.memberId = m.id;
                u.couponId = c.id;
                u.openFlag = num(in, "open_flag");
                u.lat = in.has("lat") ? in.get("lat").getAsDouble() : 0;
                u.lng = in.has("lng") ? in.get("lng").getAsDouble() : 0;
                u.fileName = file.fileName;
                u.contentType = file.contentType;
                u.bytes = file.bytes;
                uploads.add(u);
                c.useCount++;
                return ok(Map.of("url", url() + "web/shop/coupon_picture/" + u.id + "/", "pic_url", url() + "pic/" + u.id + ".jpg"));
            }
            case "/exchange/gifts/": {
                List<Object> list = new ArrayList<>();
                for (Gift g : gifts.values()) {
                    List<Object> prices = new ArrayList<>();
                    for (int[] p : g.prices) prices.add(Map.of("price", p[0], "point", p[1]));
                    list.add(Map.of("id", g.id, "title", g.title, "prices", prices));
                }
                return ok(list);
            }
            case "/exchange/entry/": {
                Gift g = gifts.get(num(in, "gift_id"));
                int price = num(in, "price"), number = num(in, "number");
                int[] p = g == null ? null : Arrays.stream(g.prices).filter(x -> x[0] == price).findFirst().orElse(null);
                if (p == null) return err(400, "選択された景品は交換できません。");
                if (number < 1) return err(400, "数量を選択してください。");
                int total = p[1] * number;
                if (total > m.points) return err(400, "ポイントが不足しています。（必要 " + total + " ポイント、保有 " + m.points + " ポイント）");
                m.points -= total;
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("member_id", m.id); e.put("gift_id", g.id); e.put("price", price); e.put("number", number);
                e.put("point", total); e.put("profile", gson.fromJson(in, Profile.class));
                exchanges.add(e);
                return ok(Map.of("url", url() + "web/exchange/complete/" + exchanges.size() + "/"));
            }
            case "/mypage/get_profile/":
                return ok(m.profile);
            case "/mypage/set_profile/": {
                m.profile = gson.fromJson(in, Profile.class);
                return success(true, null);
            }
            case "/invite/entry/": {
                String code = str(in, "invite_code"), from = str(in, "from");
                Map<String, Object> d = new LinkedHashMap<>();
                int id = code.matches("[0-9]{1,9}") ? Integer.parseInt(code) : -1;
                if ((from.equals("shop") || from.equals("pre_shop")) && shops.containsKey(id)) {
                    d.put("success", true);
                    d.put("url", url() + "web/shop/view/" + id + "/");
                } else if (from.equals("member") && memberById.containsKey(id)) {
                    if (m.invitedBy != null) {
                        d.put("success", false);
                        d.put("message", "紹介はすでに登録済みです。");
                    } else {
                        m.invitedBy = id;
                        d.put("success", true);
                        d.put("message", memberById.get(id).nickname + "さんの紹介を登録しました。");
                    }
                } else {
                    d.put("success", false);
                    d.put("message", "読み取り対象外のQRコードです。サポメン紹介もしくは店舗のQRコードを読み取ってください。");
                }
                return ok(d);
            }
        }
        return null;
    }

    /** GET: the service's web pages (a small HTML page), coupon images, uploaded pictures. */
    private Object[] get(String path, String sid) throws IOException {
        if (path.matches("/img/coupon[0-9]+\\.jpg")) {
            int id = Integer.parseInt(path.replaceAll("[^0-9]", ""));
            if (!coupons.containsKey(id)) return null;
            if (!couponImages.containsKey(id)) couponImages.put(id, jpeg(id));
            return new Object[]{"image/jpeg", couponImages.get(id)};
        }
        if (path.matches("/pic/[0-9]+\\.jpg")) {
            int id = Integer.parseInt(path.replaceAll("[^0-9]", ""));
            if (id < 1 || id > uploads.size()) return null;
            Upload u = uploads.get(id - 1);
            return new Object[]{u.contentType == null ? "image/jpeg" : u.contentType, u.bytes};
        }
        if (path.startsWith("/web/")) {
            Member m = sid == null ? null : sessions.get(sid);
            String who = m == null ? "未ログイン" : esc(m.nickname) + "（" + m.points + " ポイント）";
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(path) + "</title></head><body>"
                    + "<h1>" + esc(path) + "</h1><p>" + who + "</p><p><a href=\"cydetro://app/top/open/\">トップへ</a></p></body></html>";
            return new Object[]{"text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)};
        }
        return null;
    }

    // ---------------------------------------------------------------- small helpers

    private static Object[] ok(Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", 200);
        r.put("data", data);
        return new Object[]{r};
    }

    private static Object[] err(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("message", message);
        return new Object[]{r};
    }

    /** SuccessResponse: data {success, error}; on failure the text is also the message (MemberSms/Certify read it). */
    @SuppressWarnings("unchecked")
    private static Object[] success(boolean success, String error) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("success", success);
        if (error != null) d.put("error", error);
        Object[] r = ok(d);
        if (error != null) ((Map<String, Object>) r[0]).put("message", error);
        return r;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        try {
            return o.get(key).getAsInt();
        } catch (RuntimeException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> r = new HashMap<>();
        for (String kv : body.split("&")) {
            if (kv.isEmpty()) continue;
            String[] p = kv.split("=", 2);
            r.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return r;
    }

    /** multipart/form-data parts by name; the boundary comes from the Content-Type. */
    private static Map<String, Part> multipart(byte[] body, String ctype) {
        Map<String, Part> r = new HashMap<>();
        String boundary = ctype.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // the first delimiter may sit at the very start, without the CRLF before it
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        if (pos < 0) return r;
        pos += delim.length - 2;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int start = pos + 2; // past CRLF
            int next = indexOf(body, delim, start);
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
            Part p = new Part();
            for (String h : new String(body, start, hdrEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = h.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    p.name = attr(h, "name");
                    p.fileName = attr(h, "filename");
                } else if (lower.startsWith("content-type:")) {
                    p.contentType = h.substring(h.indexOf(':') + 1).trim();
                }
            }
            p.bytes = Arrays.copyOfRange(body, hdrEnd + 4, next);
            if (p.name != null) r.put(p.name, p);
            pos = next + delim.length;
        }
        return r;
    }

    private static String attr(String header, String name) {
        for (String s : header.split(";")) {
            String[] kv = s.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equalsIgnoreCase(name)) return kv[1].replaceAll("^\"|\"$", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A small generated JPEG (a colour gradient per coupon), pixels only, no fonts needed. */
    private static byte[] jpeg(int seed) throws IOException {
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 240; x++)
                img.setRGB(x, y, ((x + seed * 60) % 256) << 16 | ((y + seed * 90) % 256) << 8 | (seed * 120 % 256));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
