/*
 * Stand-in for the classroom-equipment cloud server (stubs/). The real service commands the
 * classroom equipment and is not rebuilt; this small HTTP server on loopback answers the app's
 * calls (POST <address>/IQCloud/<call>, JSON in and out) from its own state: users, their
 * passwords (SHA-256 hex, as the app encodes them), access tokens, verification codes,
 * equipment, streaming rooms, releases and feedback. Run it alone with
 * `java ... com.veldarel.cloud.CloudStandIn [port]`, or start it in-process with start(port).
 */
package com.veldarel.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class CloudStandIn {

    /** A user account and the details selectUserDetail answers. */
    public static class User {
        public String passwordHash;
        public int userStyle;
        public int isManage;
        public String realName;
        public String userNameDefined;
        public String idCardNumber;
        public String email;
        public String mobilePhone;
        public List<String> orgNameList = new ArrayList<>();
        public String userHead;
        public boolean needsVerifyCode;
    }

    /** A piece of equipment and its organisation path, top level first. */
    public static class Equipment {
        public String id;
        public String name;
        public List<String> orgPath = new ArrayList<>();
        public boolean removed;
    }

    /** A release of the app for one device type. */
    public static class Release {
        public String updateTime;
        public String packAddr;
        public byte[] bytes;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new LinkedHashMap<>();
    public final Map<String, String> verifyCodes = new LinkedHashMap<>();
    public final Map<String, Equipment> equipment = new LinkedHashMap<>();
    public final List<JsonObject> rooms = new ArrayList<>();
    public final Map<Integer, Release> releases = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    public int equipmentInfoNum;
    /** Every call answered, in order; calls named in failing get HTTP 500 instead. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        CloudStandIn cloud = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Cloud stand-in at " + cloud.url() + " (user demo, password demo123)");
    }

    /** Starts a server on loopback (port 0: any free port) with the demo state. */
    public static CloudStandIn start(int port) throws IOException {
        CloudStandIn cloud = new CloudStandIn();
        cloud.seed();
        cloud.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        cloud.server.setExecutor(Executors.newCachedThreadPool());
        cloud.server.createContext("/", cloud::handle);
        cloud.server.start();
        return cloud;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The demo state: two users, three pieces of equipment, two rooms and a release. */
    private void seed() {
        User demo = addUser("demo", "demo123", 1, 1);
        demo.realName = "Dana Demo";
        demo.email = "dana@school.example";
        demo.mobilePhone = "5550100";
        demo.orgNameList.add("North School > Building A");
        demo.userHead = "/IQCloud/file/head-demo.png";
        files.put(demo.userHead, png("", new Color(0x22, 0x6F, 0xAD), 96, 96));
        User teacher = addUser("teacher", "teach123", 0, 0);
        teacher.realName = "";
        teacher.orgNameList.add("North School");
        addEquipment("PJ-0001", "eq-1", "Projector 101", "North School", "Building A", "Room 101");
        addEquipment("TV-0002", "eq-2", "Display 102", "North School", "Building A", "Room 102");
        addEquipment("OLD-0003", "eq-3", "Old amplifier", "North School", "Store").removed = true;
        equipmentInfoNum = 3;
        rooms.add(room("live-1", "Hall stream", 0, "rtmp://127.0.0.1:1935/live", "hall"));
        rooms.add(room("live-2", "Gym stream", 1, "rtmp://127.0.0.1:1935/live", "gym"));
        setRelease(1, "2024-03-01", "/IQCloud/file/qnex-2.0.apk");
    }

    public User addUser(String name, String password, int userStyle, int isManage) {
        User user = new User();
        user.passwordHash = sha256(password);
        user.userStyle = userStyle;
        user.isManage = isManage;
        users.put(name, user);
        return user;
    }

    public Equipment addEquipment(String ident, String id, String name, String... orgPath) {
        Equipment e = new Equipment();
        e.id = id;
        e.name = name;
        e.orgPath.addAll(Arrays.asList(orgPath));
        equipment.put(ident, e);
        return e;
    }

    /** The release offered to a device type; its package is served at packAddr. */
    public Release setRelease(int type, String updateTime, String packAddr) {
        Release release = new Release();
        release.updateTime = updateTime;
        release.packAddr = packAddr;
        release.bytes = ("release " + updateTime + " for type " + type).getBytes(StandardCharsets.UTF_8);
        if (packAddr != null && packAddr.startsWith("/")) {
            files.put(packAddr, release.bytes);
        }
        releases.put(type, release);
        return release;
    }

    private static JsonObject room(String id, String name, int state, String address, String key) {
        JsonObject room = new JsonObject();
        room.addProperty("liveId", id);
        room.addProperty("liveName", name);
        room.addProperty("state", state);
        room.addProperty("address", address);
        room.addProperty("key", key);
        return room;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] request = exchange.getRequestBody().readAllBytes();
            if (files.containsKey(path)) {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", files.get(path));
            } else if (path.startsWith("/IQCloud/verifyCode/")) {
                String key = path.substring("/IQCloud/verifyCode/".length()).replace(".png", "");
                String code = verifyCodes.get(key);
                if (code == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "image/png", png(code, Color.DARK_GRAY, 120, 48));
                }
            } else if (path.startsWith("/IQCloud/") && "POST".equals(exchange.getRequestMethod())) {
                String call = path.substring("/IQCloud/".length());
                if (failing.contains(call)) {
                    send(exchange, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                calls.add(call);
                JsonObject reply = answer(call, exchange.getRequestHeaders().getFirst("Content-Type"), request);
                if (reply == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    JsonObject envelope = new JsonObject();
                    envelope.add("jsonBody", reply);
                    send(exchange, 200, "application/json; charset=utf-8",
                            new Gson().toJson(envelope).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JsonObject answer(String call, String contentType, byte[] request) {
        if ("uploadUserHeadImage".equals(call)) {
            byte[] image = multipartFile(contentType, request);
            if (image == null || image.length == 0) {
                return reply(1900, "no image", null);
            }
            String filePath = "/IQCloud/file/head-" + UUID.randomUUID() + ".jpg";
            files.put(filePath, image);
            JsonObject body = new JsonObject();
            body.addProperty("filePath", filePath);
            return reply(0, "", body);
        }
        JsonObject json = request.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(request, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject body = json.has("jsonBody") && json.get("jsonBody").isJsonObject()
                ? json.getAsJsonObject("jsonBody") : new JsonObject();
        switch (call) {
            case "login":
                return login(body);
            case "verifyLoginData": {
                User user = users.get(text(body, "userName"));
                JsonObject result = reply(0, "", null);
                result.addProperty("rtnResult", user != null && user.needsVerifyCode ? 0 : 1);
                return result;
            }
            case "requestVerifyCodeURL": {
                String key = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                verifyCodes.put(key, String.format("%04d", random.nextInt(10000)));
                return reply(0, "IQCloud/verifyCode/" + key + ".png", null);
            }
            default:
                break;
        }
        String userName = tokens.get(json.has("jsonHead") && json.get("jsonHead").isJsonObject()
                ? text(json.getAsJsonObject("jsonHead"), "accessToken") : null);
        User user = userName == null ? null : users.get(userName);
        if (user == null) {
            return reply(1005, "Your login has expired.", null);
        }
        switch (call) {
            case "logout":
                tokens.remove(text(json.getAsJsonObject("jsonHead"), "accessToken"));
                return reply(0, "", null);
            case "getLoginInfo":
            case "selectUserDetail":
                return reply(0, "", details(userName, user));
            case "updateAccessTokenLifeCycle":
                return reply(0, "", null);
            case "changePassword":
                return changePassword(user, body);
            case "updateUserDetailInfo":
                if (body.has("userNameDefined")) user.userNameDefined = text(body, "userNameDefined");
                if (body.has("idCardNumber")) user.idCardNumber = text(body, "idCardNumber");
                if (body.has("email")) user.email = text(body, "email");
                if (body.has("mobilePhone")) user.mobilePhone = text(body, "mobilePhone");
                return reply(0, "", null);
            case "updateUserHead": {
                String head = text(body, "userHead");
                if (head == null || !files.containsKey(head)) {
                    return reply(1900, "unknown image", null);
                }
                user.userHead = head;
                return reply(0, "", null);
            }
            case "insertFeedback":
                if (isBlank(text(body, "fbEmail")) || isBlank(text(body, "fbInfo"))) {
                    return reply(1900, "", null);
                }
                feedback.add(body);
                return reply(0, "", null);
            case "selectEquipmentInfoNum": {
                JsonObject num = new JsonObject();
                num.addProperty("equipmentInfoNum", equipmentInfoNum);
                return reply(0, "", num);
            }
            case "selectEquipmentMsg":
                return equipmentMsg(text(body, "ident"));
            case "selectLiveStreamingRoom": {
                JsonArray list = new JsonArray();
                rooms.forEach(list::add);
                return reply(0, "", list);
            }
            case "selectSoftAppInfo": {
                Release release = body.has("type") ? releases.get(body.get("type").getAsInt()) : null;
                if (release == null) {
                    return reply(1900, "", null);
                }
                JsonObject info = new JsonObject();
                info.addProperty("packAddr", release.packAddr);
                info.addProperty("updateTime", release.updateTime);
                return reply(0, "", info);
            }
            default:
                return null;
        }
    }

    private JsonObject login(JsonObject body) {
        String name = text(body, "userName");
        User user = users.get(name);
        if (user == null) {
            return reply(1003, "The user does not exist.", null);
        }
        if (user.needsVerifyCode) {
            String key = text(body, "verKeyCode");
            String expected = key == null ? null : verifyCodes.get(key);
            if (expected == null || !expected.equals(text(body, "verCode"))) {
                return reply(1004, "", null);
            }
            verifyCodes.remove(key);
        }
        if (!user.passwordHash.equals(text(body, "userPwd"))) {
            user.needsVerifyCode = true;
            return reply(1000, "", null);
        }
        user.needsVerifyCode = false;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, name);
        JsonObject msgBody = new JsonObject();
        msgBody.addProperty("accessToken", token);
        msgBody.addProperty("userStyle", user.userStyle);
        msgBody.addProperty("isManage", user.isManage);
        return reply(0, "", msgBody);
    }

    private JsonObject changePassword(User user, JsonObject body) {
        if (isBlank(text(body, "oldPassword"))) {
            return reply(1001, "", null);
        }
        if (!user.passwordHash.equals(text(body, "oldPassword"))) {
            return reply(1000, "", null);
        }
        String newPassword = text(body, "newPassword1");
        if (isBlank(newPassword) || !newPassword.equals(text(body, "newPassword2"))) {
            return reply(1006, "", null);
        }
        user.passwordHash = newPassword;
        return reply(0, "", null);
    }

    private JsonObject equipmentMsg(String ident) {
        if (isBlank(ident)) {
            return reply(1900, "", null);
        }
        Equipment e = equipment.get(ident);
        if (e != null && e.removed) {
            return reply(2008, "", null);
        }
        JsonObject found = new JsonObject();
        JsonObject item = new JsonObject();
        item.addProperty("ident", ident);
        JsonArray orgPathList = new JsonArray();
        if (e != null) {
            item.addProperty("id", e.id);
            item.addProperty("name", e.name);
            for (int i = 0; i < e.orgPath.size(); i++) {
                JsonObject org = new JsonObject();
                org.addProperty("orgId", "org-" + i + "-" + e.orgPath.get(i).hashCode());
                org.addProperty("orgName", e.orgPath.get(i));
                orgPathList.add(org);
            }
        }
        found.add("equipment", item);
        found.add("orgPathList", orgPathList);
        return reply(0, "", found);
    }

    private JsonObject details(String userName, User user) {
        JsonObject d = new JsonObject();
        d.addProperty("userName", userName);
        d.addProperty("realName", user.realName);
        d.addProperty("userNameDefined", user.userNameDefined);
        d.addProperty("idCardNumber", user.idCardNumber);
        d.addProperty("email", user.email);
        d.addProperty("mobilePhone", user.mobilePhone);
        d.addProperty("userHead", user.userHead);
        d.add("orgNameList", new Gson().toJsonTree(user.orgNameList));
        return d;
    }

    private static JsonObject reply(int rtnCode, String msg, JsonElement msgBody) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtnCode", rtnCode);
        reply.addProperty("msg", msg);
        if (msgBody != null) {
            reply.add("msgBody", msgBody);
        }
        return reply;
    }

    /** The content of the first part of a multipart/form-data body. */
    private static byte[] multipartFile(String contentType, byte[] body) {
        String marker = "boundary=";
        int at = contentType == null ? -1 : contentType.indexOf(marker);
        if (at < 0) {
            return null;
        }
        byte[] boundary = ("--" + contentType.substring(at + marker.length()).trim()).getBytes(StandardCharsets.ISO_8859_1);

        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (start < 0) {
            return null;
        }
        start += 4;
        int end = indexOf(body, boundary, start);
        if (end < 2) {
            return null;
        }
        return Arrays.copyOfRange(body, start, end - 2);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 3x5 dot patterns of the digits, one row of three bits a digit each. */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** A PNG of the given digits in white on a plain background (no fonts needed). */
    private static byte[] png(String digits, Color background, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        int dot = Math.max(1, Math.min(height / 7, width / (4 * Math.max(1, digits.length()) + 1)));
        for (int i = 0; i < digits.length(); i++) {
            int[] rows = DIGITS[Character.digit(digits.charAt(i), 10)];
            for (int y = 0; y < 5; y++) {
                for (int x = 0; x < 3; x++) {
                    if ((rows[y] >> (2 - x) & 1) == 1) {
                        g.fillRect(dot * (1 + 4 * i + x), dot * (1 + y), dot, dot);
                    }
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
