/*
 * Stand-in for the event service's REST API (/tytw/api/v1/...), the backend that
 * MineServiceImpl and OtherServiceImpl call. Written from the app's calls for development and
 * tests: accounts, profiles, events, comments, orders and the wallet live in memory, seeded from
 * backend-data.json on the class path. Answers follow IService.handleException: 400 with
 * {"error": "..."} for a business error, 401 for a missing or unknown token where a user is
 * needed, 404 for an unknown path or entity. The SMS code of a captcha call is written to
 * System.out and returned by captchaFor(phone). Images: uploaded bytes, else a generated
 * solid-colour PNG for every path the data knows.
 */
package com.raldara.stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Backend implements HttpHandler {

    private static final String API = "/tytw/api/v1";
    /** 令牌有效期(秒) */
    private static final long EXPIRES_IN = 7 * 24 * 3600L;
    private static final long HOUR = 3600000L;
    private static final String[] TYPE_NAMES = {"全部", "收入", "支出", "提现", "充值"};

    private final HttpServer server;
    private final Random random = new Random();
    private long nextId = 100;

    private final JSONArray categories;
    private final JSONArray tagCategories;
    private final JSONObject client;
    private final Map<Long, JSONObject> tags = new HashMap<>();
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<Long, JSONObject> events = new LinkedHashMap<>();
    private final Map<Long, JSONObject> cards = new LinkedHashMap<>();
    private final List<JSONObject> records = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    /** 图片id -> 路径; 上传的图片另有内容 */
    private final Map<Long, String> images = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** token -> {用户id, 过期时间} */
    private final Map<String, long[]> tokens = new HashMap<>();
    /** 手机号 -> 最近一次发出的验证码 */
    private final Map<String, String> captchas = new HashMap<>();

    private Backend(int port) throws IOException {
        JSONObject data;
        try (InputStream in = Backend.class.getResourceAsStream("/backend-data.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // 数据里的时间 at 是相对载入时刻(取整点)的小时数
        long base = System.currentTimeMillis() / HOUR * HOUR;
        categories = data.getJSONArray("categories");
        tagCategories = data.getJSONArray("tagCategories");
        client = data.getJSONObject("client");
        for (JSONObject category : each(data, "tagCategories")) {
            for (JSONObject tag : each(category, "tags")) {
                tags.put(tag.getLong("id"), tag);
            }
        }
        for (JSONObject img : each(data, "images")) {
            images.put(img.getLong("id"), img.getString("path"));
        }
        for (JSONObject u : each(data, "users")) {
            u.put("follows", toIds(u.getJSONArray("follows")));
            u.put("tags", toIds(u.getJSONArray("tags")));
            users.put(u.getLong("id"), u);
        }
        for (JSONObject e : each(data, "events")) {
            e.put("startDate", base + e.getLongValue("at") * HOUR);
            e.put("endDate", e.getLongValue("startDate") + e.getLongValue("hours") * HOUR);
            e.put("participants", toIds(e.getJSONArray("participants")));
            e.put("followers", toIds(e.getJSONArray("followers")));
            e.put("likers", new ArrayList<Long>());
            int categoryId = e.getIntValue("category");
            for (JSONObject category : each(data, "categories")) {
                if (category.getIntValue("id") == categoryId) {
                    e.put("category", category);
                }
            }
            List<JSONObject> comments = each(e, "comments");
            for (JSONObject c : comments) {
                c.put("createDate", base + c.getLongValue("at") * HOUR);
            }
            Collections.sort(comments, newestFirst("createDate"));
            e.put("comments", comments);
            events.put(e.getLong("id"), e);
        }
        for (JSONObject c : each(data, "bankCards")) {
            cards.put(c.getLong("id"), c);
        }
        for (JSONObject r : each(data, "records")) {
            r.put("date", base + r.getLongValue("at") * HOUR);
            records.add(r);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** 启动服务, port 为 0 时选一个空闲端口 */
    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend start failed", e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** 最近一次发给该手机号的验证码(代替短信) */
    public synchronized String captchaFor(String phone) {
        return captchas.get(phone);
    }

    public static void main(String[] args) {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[backend] listening on " + backend.getAddress() + API);
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        try {
            synchronized (this) {
                body = route(ex);
            }
        } catch (ApiError e) {
            status = e.status;
            body = obj("error", e.getMessage());
        } catch (JSONException | NumberFormatException e) {
            status = 400;
            body = obj("error", "请求参数错误");
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = obj("error", "服务器内部错误");
        }
        System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        byte[] bytes = body instanceof byte[] ? (byte[]) body : JSON.toJSONString(body,
                SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        boolean png = bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P';
        ex.getResponseHeaders().set("Content-Type", !(body instanceof byte[]) ? "application/json; charset=UTF-8"
                : png ? "image/png" : "application/octet-stream");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith(API + "/")) {
            throw notFound("请求地址有误");
        }
        String rest = path.substring(API.length() + 1);
        String method = ex.getRequestMethod();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        JSONObject me = caller(ex);
        byte[] raw = readAll(ex.getRequestBody());
        if (method.equals("GET") && rest.startsWith("file/")) {
            return file(rest.substring(5));
        }
        if (method.equals("GET") && rest.startsWith("client/")) {
            if (!rest.substring(7).equals(client.getString("file"))) {
                throw notFound("文件不存在");
            }
            return ("tytw android client " + client.getString("clientVersion") + "\n").getBytes(StandardCharsets.UTF_8);
        }
        // 路由键: 方法 + 路径, 数字段写作 #, 例如 "POST activity/#/join"
        String[] p = rest.split("/");
        StringBuilder key = new StringBuilder(method);
        for (int i = 0; i < p.length; i++) {
            key.append(i == 0 ? " " : "/").append(p[i].matches("\\d+") ? "#" : p[i]);
        }
        long id = p.length > 1 && p[1].matches("\\d+") ? Long.parseLong(p[1]) : 0;
        switch (key.toString()) {
            case "POST login":
                return login(body(raw));
            case "POST register":
                return register(body(raw));
            case "GET logout":
                need(me);
                tokens.remove(token(ex));
                return obj();
            case "POST editpassword":
                if (!need(me).getString("password").equals(body(raw).getString("oldPassword"))) {
                    throw fail("原密码错误");
                }
                me.put("password", notEmpty(body(raw).getString("newPassword"), "新密码不能为空"));
                return obj();
            case "POST forgetpassword":
                JSONObject b = body(raw);
                JSONObject u = find("phone", b.getString("loginName"));
                if (u == null) {
                    throw fail("用户不存在");
                }
                checkCaptcha(u.getString("phone"), b.getString("captcha"));
                u.put("password", notEmpty(b.getString("newPassword"), "新密码不能为空"));
                return obj();
            case "GET captcha/register":
            case "GET captcha/forget":
            case "GET captcha/bindbankcard":
                return captcha(p[1], q.get("pn"));
            case "GET user/mine":
                return userView(need(me), me);
            case "PUT user/mine":
                return editUser(need(me), body(raw));
            case "GET user/#":
                return userView(user(id), me);
            case "POST user/#/follow":
            case "DELETE user/#/follow":
                ids(need(me), "follows").remove(id);
                if (method.equals("POST")) {
                    if (id == me.getLongValue("id")) {
                        throw fail("不能关注自己");
                    }
                    ids(me, "follows").add(user(id).getLong("id"));
                }
                return userView(user(id), me);
            case "GET user/#/follow":
                return page(userViews(ids(user(id), "follows"), me), q);
            case "GET user/#/promot":
                return page(userViews(fans(user(id).getLong("id")), me), q);
            case "GET user/#/followedactivity":
                return page(eventViews(user(id).getLong("id"), "followers", me), q);
            case "GET tagscategory":
                return tagCategories;
            case "POST file":
                return upload(need(me), ex, raw);
            case "GET category":
                return categories;
            case "GET activity":
                Long member = null;
                if ("true".equals(q.get("participated"))) {
                    member = q.get("customData") != null ? Long.valueOf(q.get("customData")) : need(me).getLong("id");
                }
                return page(eventViews(member, "participants", me), q);
            case "GET activity/#":
                return eventView(event(id), me);
            case "GET activity/#/participants":
                return page(userViews(ids(event(id), "participants"), me), q);
            case "GET activity/#/logs":
                return page(commentViews(comments(event(id)), me), q);
            case "POST activity/#/logs":
                JSONObject c = obj("user", need(me).getLong("id"), "comment",
                        notEmpty(body(raw).getString("comment"), "请输入评论内容"), "createDate", System.currentTimeMillis());
                comments(event(id)).add(0, c);
                return commentView(c, me);
            case "POST activity/#/join":
                return join(need(me), event(id));
            case "POST activity/#/likes":
                List<Long> likers = ids(event(id), "likers");
                if (likers.contains(need(me).getLong("id"))) {
                    throw fail("已经赞过了");
                }
                likers.add(me.getLong("id"));
                event(id).put("likes", event(id).getIntValue("likes") + 1);
                return eventView(event(id), me);
            case "POST activity/#/follow":
            case "DELETE activity/#/follow":
                ids(event(id), "followers").remove(need(me).getLong("id"));
                if (method.equals("POST")) {
                    ids(event(id), "followers").add(me.getLong("id"));
                }
                return eventView(event(id), me);
            case "GET lastclient":
                if (!client.getString("clientType").equals(q.get("clientType"))) {
                    throw notFound("没有该类型的客户端");
                }
                String host = ex.getRequestHeaders().getFirst("Host");
                return obj("versionCode", client.get("versionCode"), "clientVersion", client.get("clientVersion"),
                        "description", client.get("description"), "downloadLink",
                        (host == null ? getAddress() : "http://" + host) + API + "/client/" + client.getString("file"));
            case "GET account/mine":
                return account(need(me), q);
            case "PUT account/mine/applaywithdraw":
                return withdraw(need(me), body(raw));
            case "PUT bankcard":
                return addCard(need(me), body(raw));
            case "GET bankcard/mine":
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject card : cards.values()) {
                    if (card.getLongValue("user") == need(me).getLongValue("id")) {
                        mine.add(cardView(card));
                    }
                }
                return page(mine, q);
            case "DELETE bankcard/#":
                JSONObject card = cards.get(id);
                if (card == null || card.getLongValue("user") != need(me).getLongValue("id")) {
                    throw notFound("银行卡不存在");
                }
                cards.remove(id);
                return obj();
            default:
                throw notFound("请求地址有误");
        }
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject login(JSONObject b) {
        // 登录名可以是手机号或用户名
        JSONObject u = find("phone", b.getString("loginName"));
        u = u != null ? u : find("name", b.getString("loginName"));
        if (u == null) {
            throw fail("用户不存在");
        }
        if (!u.getString("password").equals(b.getString("password"))) {
            throw fail("密码错误");
        }
        return certificate(u);
    }

    private JSONObject register(JSONObject b) {
        String phone = checkPhone(b.getString("loginName"));
        if (find("phone", phone) != null) {
            throw fail("该手机号已注册");
        }
        checkCaptcha(phone, b.getString("captcha"));
        JSONObject u = obj("id", nextId++, "phone", phone, "password", notEmpty(b.getString("password"), "密码不能为空"),
                "name", isEmpty(b.getString("name")) ? phone : b.getString("name"), "age", 0,
                "follows", new ArrayList<Long>(), "tags", new ArrayList<Long>(), "balance", 0, "frozen", 0);
        users.put(u.getLong("id"), u);
        return certificate(u);
    }

    private JSONObject certificate(JSONObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new long[]{u.getLongValue("id"), System.currentTimeMillis() + EXPIRES_IN * 1000L});
        return obj("loginName", u.getString("phone"), "accessToken", token, "expiresIn", EXPIRES_IN,
                "refreshToken", UUID.randomUUID().toString().replace("-", ""), "scope", "user",
                "pushToken", "push-" + u.getLongValue("id") + "-" + Integer.toHexString(random.nextInt()));
    }

    private JSONObject captcha(String kind, String phone) {
        checkPhone(phone);
        if (kind.equals("register") && find("phone", phone) != null) {
            throw fail("该手机号已注册");
        }
        if (kind.equals("forget") && find("phone", phone) == null) {
            throw fail("用户不存在");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(phone, code);
        System.out.println("[backend] SMS to " + phone + " (" + kind + "): 验证码 " + code);
        return obj();
    }

    /** 验证码对上后作废 */
    private void checkCaptcha(String phone, String code) {
        if (code == null || !code.equals(captchas.get(phone))) {
            throw fail("验证码错误");
        }
        captchas.remove(phone);
    }

    private JSONObject editUser(JSONObject me, JSONObject b) {
        for (String k : new String[]{"name", "sex", "city", "age"}) {
            if (b.get(k) != null) {
                me.put(k, k.equals("age") ? b.getInteger(k) : b.getString(k));
            }
        }
        Long avatarId = b.getLong("avatarId");
        if (avatarId != null) {
            if (!images.containsKey(avatarId)) {
                throw fail("头像图片不存在");
            }
            me.put("avatarId", avatarId);
        }
        JSONArray names = b.getJSONArray("tags");
        if (names != null) {
            List<Long> chosen = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) {
                Long tagId = null;
                for (JSONObject t : tags.values()) {
                    tagId = t.getString("name").equals(names.getString(i)) ? t.getLong("id") : tagId;
                }
                if (tagId == null) {
                    throw fail("标签不存在: " + names.getString(i));
                }
                if (!chosen.contains(tagId)) {
                    chosen.add(tagId);
                }
            }
            me.put("tags", chosen);
        }
        return userView(me, me);
    }

    /** multipart/form-data: 文本字段 filename, 文件字段 file */
    private JSONObject upload(JSONObject me, HttpExchange ex, byte[] raw) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.contains("boundary=")) {
            throw fail("请上传图片");
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        // ISO-8859-1 keeps each byte as one char, so the file bytes come back unchanged
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        String filename = null;
        byte[] bytes = null;
        for (String part : all.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            if (head.contains("name=\"file\"")) {
                bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (filename == null && head.contains("filename=\"")) {
                    filename = head.substring(head.indexOf("filename=\"") + 10).split("\"")[0];
                }
            } else if (head.contains("name=\"filename\"")) {
                filename = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        if (bytes == null || bytes.length == 0) {
            throw fail("请上传图片");
        }
        long imgId = nextId++;
        String safe = filename == null ? "" : filename.replaceAll("[^A-Za-z0-9._-]", "");
        String path = "upload/" + me.getLongValue("id") + "/" + imgId + "-" + (safe.isEmpty() ? "image" : safe);
        images.put(imgId, path);
        files.put(path, bytes);
        return image(imgId);
    }

    private byte[] file(String path) throws IOException {
        if (files.containsKey(path)) {
            return files.get(path);
        }
        if (!images.containsValue(path)) {
            throw notFound("文件不存在");
        }
        // 没有上传内容的图片: 生成一张纯色PNG, 颜色随路径而定
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[16 * 16];
        Arrays.fill(pixels, Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
        img.setRGB(0, 0, 16, 16, pixels, 0, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- events and wallet

    /** 免费活动直接参加(订单状态3); 收费活动返回待支付订单(状态0), 未支付前重复报名返回同一订单 */
    private JSONObject join(JSONObject me, JSONObject e) {
        Long myId = me.getLong("id");
        List<Long> members = ids(e, "participants");
        if (members.contains(myId)) {
            throw fail("已参加该活动");
        }
        if (System.currentTimeMillis() > e.getLongValue("endDate")) {
            throw fail("活动已结束");
        }
        if (members.size() >= e.getIntValue("plannedEnrollment")) {
            throw fail("名额已满");
        }
        double price = e.getDoubleValue("price");
        JSONObject order = null;
        for (JSONObject o : orders) {
            if (o.getLong("user").equals(myId) && o.getLong("event").equals(e.getLong("id"))
                    && o.getIntValue("state") == 0) {
                order = o;
            }
        }
        if (order == null) {
            order = obj("id", nextId++, "user", myId, "event", e.getLong("id"), "state", price > 0 ? 0 : 3);
            orders.add(order);
            if (price <= 0) {
                members.add(myId);
            }
        }
        return obj("id", order.get("id"), "state", order.get("state"), "itemPrice", price,
                "orderItem", obj("activity", eventView(e, me), "tradePrice", price));
    }

    /** type 0 全部, 1 收入, 2 支出, 3 提现, 4 充值; total = 可用余额 + 提现申请中冻结的金额 */
    private JSONObject account(JSONObject me, Map<String, String> q) {
        int type = q.get("type") == null ? 0 : Integer.parseInt(q.get("type"));
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject r : records) {
            if (r.getLongValue("user") == me.getLongValue("id") && (type == 0 || r.getIntValue("type") == type)) {
                mine.add(obj("id", r.get("id"), "amount", r.get("amount"), "date", r.get("date"),
                        "description", r.get("description"), "type", r.get("type"),
                        "typeDisplay", TYPE_NAMES[r.getIntValue("type")]));
            }
        }
        Collections.sort(mine, newestFirst("date"));
        return obj("total", money(me.getDoubleValue("balance") + me.getDoubleValue("frozen")),
                "balance", me.getDoubleValue("balance"), "records", page(mine, q));
    }

    private JSONObject withdraw(JSONObject me, JSONObject b) {
        JSONObject card = cards.get(b.getLong("bankcardId"));
        if (card == null || card.getLongValue("user") != me.getLongValue("id")) {
            throw fail("银行卡不存在");
        }
        double sum = b.getDoubleValue("sum");
        if (sum <= 0) {
            throw fail("提现金额不正确");
        }
        if (sum > me.getDoubleValue("balance")) {
            throw fail("余额不足");
        }
        me.put("balance", money(me.getDoubleValue("balance") - sum));
        me.put("frozen", money(me.getDoubleValue("frozen") + sum));
        String bank = isEmpty(card.getString("bankName")) ? "支付宝" : card.getString("bankName");
        JSONObject r = obj("id", nextId++, "user", me.getLong("id"), "type", 3, "amount", -money(sum),
                "description", "提现到" + bank, "date", System.currentTimeMillis());
        records.add(r);
        return obj("id", r.get("id"));
    }

    /** 验证码发到当前用户的手机号; 卡上记请求里的手机号 */
    private JSONObject addCard(JSONObject me, JSONObject b) {
        checkCaptcha(me.getString("phone"), b.getString("capcha"));
        JSONObject c = obj("id", nextId++, "user", me.getLong("id"), "bankName", b.getString("bankName"),
                "accountName", notEmpty(b.getString("accountName"), "请填写户名"),
                "cardNumber", notEmpty(b.getString("cardNumber"), "请填写卡号"),
                "identityNumber", b.getString("identityNumber"), "phone", b.getString("phone"),
                "type", b.getIntValue("type") == 2 ? 2 : 1);
        cards.put(c.getLong("id"), c);
        return cardView(c);
    }

    // ---------------------------------------------------------------- views

    private JSONObject cardView(JSONObject c) {
        return obj("id", c.get("id"), "bankName", c.get("bankName"), "accountName", c.get("accountName"),
                "cardNumber", c.get("cardNumber"), "identityNumber", c.get("identityNumber"),
                "phone", c.get("phone"), "type", c.get("type"));
    }

    /** followed: 调用者是否关注了他; followersSize: 他关注的人数(关注列表); promotersSize: 关注他的人数(粉丝列表) */
    private JSONObject userView(JSONObject u, JSONObject me) {
        long id = u.getLongValue("id");
        JSONArray t = new JSONArray();
        for (Long tagId : ids(u, "tags")) {
            t.add(tags.get(tagId));
        }
        return obj("id", id, "name", u.getString("name"), "phone", u.getString("phone"),
                "loginName", u.getString("phone"), "sex", u.getString("sex"), "age", u.getIntValue("age"),
                "city", u.getString("city"), "avatar", image(u.getLong("avatarId")), "tags", t,
                "followed", me != null && ids(me, "follows").contains(id),
                "followersSize", ids(u, "follows").size(), "promotersSize", fans(id).size());
    }

    private List<JSONObject> userViews(List<Long> ids, JSONObject me) {
        List<JSONObject> list = new ArrayList<>();
        for (Long id : ids) {
            list.add(userView(users.get(id), me));
        }
        return list;
    }

    /** participated/followed 是对调用者而言; 带前4个参加者和最新3条评论 */
    private JSONObject eventView(JSONObject e, JSONObject me) {
        JSONObject v = obj("id", e.get("id"));
        for (String k : new String[]{"name", "slogon", "description", "address", "startDate", "endDate", "price",
                "plannedEnrollment", "likes", "category"}) {
            v.put(k, e.get(k));
        }
        List<Long> members = ids(e, "participants");
        List<JSONObject> comments = comments(e);
        Long myId = me == null ? null : me.getLong("id");
        return v.fluentPut("activityParticipantsSize", members.size())
                .fluentPut("activityLogsSize", comments.size())
                .fluentPut("followers", ids(e, "followers").size())
                .fluentPut("followed", ids(e, "followers").contains(myId))
                .fluentPut("participated", members.contains(myId))
                .fluentPut("cover", image(e.getLong("coverId")))
                .fluentPut("promoter", userView(users.get(e.getLong("promoter")), me))
                .fluentPut("activityTags", e.getJSONArray("tags"))
                .fluentPut("topParticipants", userViews(members.subList(0, Math.min(4, members.size())), me))
                .fluentPut("topComments", commentViews(comments.subList(0, Math.min(3, comments.size())), me));
    }

    /** 全部活动, 或 member 参加(key=participants)/关注(key=followers)的活动, 开始时间晚的在前 */
    private List<JSONObject> eventViews(Long member, String key, JSONObject me) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : events.values()) {
            if (member == null || ids(e, key).contains(member)) {
                list.add(eventView(e, me));
            }
        }
        Collections.sort(list, newestFirst("startDate"));
        return list;
    }

    private JSONObject commentView(JSONObject c, JSONObject me) {
        return obj("comment", c.getString("comment"), "createDate", c.getLongValue("createDate"),
                "participant", userView(users.get(c.getLong("user")), me));
    }

    private List<JSONObject> commentViews(List<JSONObject> comments, JSONObject me) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : comments) {
            list.add(commentView(c, me));
        }
        return list;
    }

    private JSONObject image(Long id) {
        return id == null || !images.containsKey(id) ? null : obj("id", id, "path", images.get(id));
    }

    /** 分页: page 从0开始, 每页 pageSize 或 pageCount 条(默认20) */
    private static JSONObject page(List<JSONObject> all, Map<String, String> q) {
        String sizeParam = q.get("pageSize") != null ? q.get("pageSize") : q.get("pageCount");
        int size = sizeParam == null || Integer.parseInt(sizeParam) <= 0 ? 20 : Integer.parseInt(sizeParam);
        int number = q.get("page") == null ? 0 : Math.max(0, Integer.parseInt(q.get("page")));
        int from = Math.min(all.size(), number * size);
        int to = Math.min(all.size(), from + size);
        return obj("content", new ArrayList<>(all.subList(from, to)), "first", number == 0,
                "last", to >= all.size(), "number", number, "totalElements", all.size());
    }

    // ---------------------------------------------------------------- lookups and helpers

    private JSONObject caller(HttpExchange ex) {
        long[] t = tokens.get(token(ex));
        if (t != null && t[1] < System.currentTimeMillis()) {
            tokens.remove(token(ex));
            t = null;
        }
        return t == null ? null : users.get(t[0]);
    }

    private static String token(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
    }

    private static JSONObject need(JSONObject me) {
        if (me == null) {
            throw new ApiError(401, "会话已失效,请重新登录");
        }
        return me;
    }

    private JSONObject user(long id) {
        if (!users.containsKey(id)) {
            throw notFound("用户不存在");
        }
        return users.get(id);
    }

    private JSONObject event(long id) {
        if (!events.containsKey(id)) {
            throw notFound("活动不存在");
        }
        return events.get(id);
    }

    private JSONObject find(String key, String value) {
        for (JSONObject u : users.values()) {
            if (u.getString(key).equals(value)) {
                return u;
            }
        }
        return null;
    }

    private List<Long> fans(long id) {
        List<Long> list = new ArrayList<>();
        for (JSONObject u : users.values()) {
            if (ids(u, "follows").contains(id)) {
                list.add(u.getLong("id"));
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<Long> ids(JSONObject o, String key) {
        return (List<Long>) o.get(key);
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> comments(JSONObject e) {
        return (List<JSONObject>) e.get("comments");
    }

    private static List<Long> toIds(JSONArray a) {
        List<Long> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.size(); i++) {
            list.add(a.getLong(i));
        }
        return list;
    }

    private static List<JSONObject> each(JSONObject o, String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = o.getJSONArray(key);
        for (int i = 0; a != null && i < a.size(); i++) {
            list.add(a.getJSONObject(i));
        }
        return list;
    }

    private static Comparator<JSONObject> newestFirst(final String key) {
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue(key), a.getLongValue(key));
            }
        };
    }

    /** 有序的 JSONObject, 参数为键值对 */
    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String notEmpty(String s, String message) {
        if (isEmpty(s)) {
            throw fail(message);
        }
        return s;
    }

    private static String checkPhone(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            throw fail("手机号格式不正确");
        }
        return phone;
    }

    private static JSONObject body(byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private static ApiError fail(String message) {
        return new ApiError(400, message);
    }

    private static ApiError notFound(String message) {
        return new ApiError(404, message);
    }

    /** 错误回答: HTTP状态码和 error 消息 */
    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
