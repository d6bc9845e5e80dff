// Stand-in for the app's backend (api, user and mini hosts, Qiniu form upload, WebSocket RPC), used by the tests only.
package com.obvavex.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * 测试用的后台替身：代替 App 的后台（api host、user host、mini host）、七牛表单上传和 WebSocket RPC。
 * 在 127.0.0.1 的随机端口上运行（MockWebServer + 自定义 Dispatcher），按路径分发，状态按用户保存；
 * 测试把 Constants.apiHost/userHost/miniHost 指向 {@link #url()}，七牛 SDK 的 FixedZone 指向 {@link #hostAndPort()}。
 * 只实现 App 代码实际调用的接口，结果的字段名与 App 的实体类（Gson）一致。
 */
public class BackendServer implements Closeable {

    private static final String CODE_OK = "200";
    private static final String CODE_LOGIN_OUT = "user-2"; //Constants.codeLoginOut
    private static final String CODE_FAIL = "500";
    private static final String CODE_UNKNOWN_ORDER = "404";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final MockWebServer server = new MockWebServer();
    private final String apiId;
    private final String apiKey;

    private final Map<String, String> smsCodes = new HashMap<>(); //手机号 -> 最近一次发送的验证码
    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<String, User> usersByWxCode = new HashMap<>();
    private long nextUserId = 10001;
    private Map<String, Object> publishedVersion; //服务器发布的版本，null 表示未发布
    private final List<Map<String, Object>> miReports = new ArrayList<>();
    private final Map<String, Long> qiniuTokens = new HashMap<>(); //已签发的七牛 token -> 过期时间(秒)
    private final Map<String, byte[]> files = new ConcurrentHashMap<>(); //七牛上传的文件 key -> 内容
    private final List<WebSocket> sockets = new ArrayList<>(); //已接受的 WebSocket 连接

    /** 一个用户的全部状态 */
    private static class User {
        long userId;
        String userToken = "";
        String nickName;
        String headerImage;
        String mobile;
        String openId;
        String unionId;
        String accreditAccountType;
        String invitationCode;
        boolean registered; //已在小程序侧注册
        boolean loggedOff; //已注销（小程序侧）
        int registerTimes;
        int cancelState; //0 正常，1 已申请注销
        double withdraw;
        double income;
        double frozen;
    }

    /**
     * @param apiId  App 的 key_api_id（KeyProvider.getApiId()）
     * @param apiKey App 的 key_api_key（KeyProvider.getApiKey()）
     */
    public BackendServer(String apiId, String apiKey) {
        this.apiId = apiId;
        this.apiKey = apiKey;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return route(request);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
    }

    /** 在 127.0.0.1 的随机端口启动 */
    public void start() throws IOException {
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    /** 基地址，如 http://127.0.0.1:12345（无结尾斜杠） */
    public String url() {
        return "http://" + hostAndPort();
    }

    /** host:port，给七牛 FixedZone 用 */
    public String hostAndPort() {
        return InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort();
    }

    /** WebSocket 地址（不含签名参数） */
    public String wsUrl() {
        return "ws://" + hostAndPort() + "/";
    }

    @Override
    public void close() throws IOException {
        synchronized (sockets) {
            for (WebSocket socket : sockets) socket.close(1001, "server shutdown");
        }
        server.close();
    }

    /** 短信发件箱：最近发给该手机号、尚未用掉的验证码，没有为 null */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** 发布一个 App 版本（AppVersion 的字段），之后的版本检查都返回它 */
    public synchronized void publishVersion(int versionCode, String versionName, boolean force, String updateInfo, String downloadUrl) {
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("versionCode", versionCode);
        version.put("versionName", versionName);
        version.put("force", force);
        version.put("updateInfo", updateInfo);
        version.put("downloadUrl", downloadUrl);
        publishedVersion = version;
    }

    /** 设置某用户的收益（EarnEntity 的字段） */
    public synchronized void setIncome(long userId, double withdraw, double income, double frozen) {
        User user = users.get(userId);
        user.withdraw = withdraw;
        user.income = income;
        user.frozen = frozen;
    }

    /** 收到的 MIUI 上报（ThirdApi.reportMiInfo），每条含 cmdType、imei、oaid */
    public synchronized List<Map<String, Object>> miReports() {
        return new ArrayList<>(miReports);
    }

    /** 七牛上传后保存的文件内容，没有为 null */
    public byte[] file(String key) {
        return files.get(key);
    }

    // ------------------------------------------------------------------ 路由

    private synchronized MockResponse route(RecordedRequest request) throws IOException {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String method = request.getMethod();
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return webSocketUpgrade(url);
        }
        if ("GET".equals(method) && path.startsWith("/files/")) {
            byte[] data = files.get(URLDecoder.decode(path.substring("/files/".length()), "UTF-8"));
            if (data == null) return new MockResponse().setResponseCode(404);
            String range = request.getHeader("Range"); //只支持 bytes=N- 形式的断点续传
            // Other Range forms, such as bytes=N-M or a suffix like bytes=-N, are not matched.
            // They fall through to the full body with status 200, where Qiniu's download domain
            // would answer them with 206 and only the requested bytes.
            if (range != null && range.matches("bytes=\\d+-")) {
                int from = Integer.parseInt(range.substring(6, range.length() - 1));
                if (from >= data.length) return new MockResponse().setResponseCode(416);
                return new MockResponse().setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length)
                        .setBody(new Buffer().write(data, from, data.length - from));
            }
            return new MockResponse().setBody(new Buffer().write(data));
        }
        if ("POST".equals(method) && "/".equals(path)) {
            return qiniuFormUpload(request);
        }
        switch (method + " " + path) {
            case "POST /user/mobile_login/mobile_send_code":
                return sendCode(form(request));
            case "POST /user/mobile_login/send_code_mobile_login":
                return mobileLogin(json(request), url.queryParameter("accountType"));
            case "PUT /user/mobile_login/binding_mobile":
                return bindMobile(request, query(url));
            case "POST /user/weixin_login/app":
                return weixinLogin(form(request));
            case "POST /welfare/ac_user/register":
                return register(request, json(request));
            case "POST /welfare/ac_user/logoff":
                return logoff(request, json(request));
            case "GET /cdp/personal/income":
                return income(request);
            case "GET /cdp/app/popularization/user_info":
                return invitation(request);
            case "POST /api/user/cancel/add":
                return cancel(request, 1);
            case "POST /api/user/cancel/del":
                return cancel(request, 0);
            case "POST /api/user/qiNiu/token":
                return qiniuToken(request, json(request));
            case "GET /api/app/version":
                return result(CODE_OK, "", publishedVersion);
            case "POST /api/third/mi/report":
                return miReport(json(request));
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    // ------------------------------------------------------------------ user host

    private MockResponse sendCode(Map<String, String> params) {
        String mobile = params.get("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return result(CODE_FAIL, "手机号格式不正确", null);
        }
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return result(CODE_OK, "验证码已发送", null);
    }

    /** 校验并消耗发给该手机号的验证码 */
    private boolean useSmsCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(smsCodes.get(mobile))) return false;
        smsCodes.remove(mobile);
        return true;
    }

    private MockResponse mobileLogin(JsonObject params, String accountType) {
        String mobile = string(params, "mobileCode");
        if (!useSmsCode(mobile, string(params, "code"))) {
            return result(CODE_FAIL, "验证码错误", null);
        }
        User user = usersByMobile.get(mobile);
        if (user == null) {
            user = newUser("MOBILE");
            user.mobile = mobile;
            user.nickName = "用户" + mobile.substring(mobile.length() - 4);
            user.unionId = "mobile_" + mobile;
            usersByMobile.put(mobile, user);
        }
        return result(CODE_OK, "", userInfo(user, accountType));
    }

    private MockResponse bindMobile(RecordedRequest request, Map<String, String> params) {
        User user = loginUser(request);
        if (user == null) return notLogin();
        String mobile = params.get("mobile");
        User owner = usersByMobile.get(mobile);
        if (owner != null && owner != user) {
            return result(CODE_FAIL, "该手机号已绑定其他账号", null);
        }
        if (!useSmsCode(mobile, params.get("code"))) {
            return result(CODE_FAIL, "验证码错误", null);
        }
        if (user.mobile != null) usersByMobile.remove(user.mobile);
        user.mobile = mobile;
        usersByMobile.put(mobile, user);
        return result(CODE_OK, "绑定成功", null);
    }

    private MockResponse weixinLogin(Map<String, String> params) {
        String code = params.get("code");
        if (code == null || code.isEmpty()) {
            return result(CODE_FAIL, "code不能为空", null);
        }
        User user = usersByWxCode.get(code);
        if (user == null) {
            user = newUser("WEIXIN");
            user.nickName = "微信用户" + user.userId;
            user.unionId = "wx_union_" + user.userId;
            usersByWxCode.put(code, user);
        }
        return result(CODE_OK, "", userInfo(user, params.get("accountType")));
    }

    private User newUser(String accreditAccountType) {
        User user = new User();
        user.userId = nextUserId++;
        user.accreditAccountType = accreditAccountType;
        user.openId = randomHex(16);
        user.headerImage = url() + "/files/avatar/" + user.userId + ".png";
        users.put(user.userId, user);
        return user;
    }

    /** 登录：签发新 token，返回 UserInfoEntity（BaseUser 的字段 + authUserDTO） */
    private Map<String, Object> userInfo(User user, String accountType) {
        user.userToken = randomHex(32);
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("id", user.userId);
        dto.put("userId", user.userId);
        dto.put("accreditAccountType", user.accreditAccountType);
        dto.put("uniqKey", user.unionId);
        dto.put("openId", user.openId);
        dto.put("nickName", user.nickName);
        dto.put("regist", true);
        dto.put("authorizedLogin", true);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", user.userId);
        info.put("productUserId", user.userId);
        info.put("authUserId", user.userId);
        info.put("subAccountId", user.userId);
        info.put("accountType", accountType == null ? "" : accountType);
        info.put("nickName", user.nickName);
        info.put("headerImage", user.headerImage);
        info.put("userToken", user.userToken);
        info.put("productUserRegist", true);
        info.put("subUserRegist", true);
        info.put("develop", false);
        info.put("mysteryMen", false);
        info.put("authUserDTO", dto);
        return info;
    }

    // ------------------------------------------------------------------ mini host

    /** 小程序侧注册：userStatus 1 正常、2 已注销；times 为注册次数 */
    private MockResponse register(RecordedRequest request, JsonObject params) {
        User user = loginUser(request);
        if (user == null) return notLogin();
        user.registered = true;
        user.registerTimes++;
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("userStatus", user.loggedOff ? 2 : 1);
        state.put("times", user.registerTimes);
        return result(CODE_OK, "", state);
    }

    /** logoffAction 1 撤销注销，其他值注销 */
    private MockResponse logoff(RecordedRequest request, JsonObject params) {
        User user = loginUser(request);
        if (user == null) return notLogin();
        if (!user.registered) return result(CODE_FAIL, "用户未注册", null);
        user.loggedOff = integer(params, "logoffAction") != 1;
        return result(CODE_OK, "", null);
    }

    // ------------------------------------------------------------------ api host

    private MockResponse income(RecordedRequest request) {
        User user = loginUser(request);
        if (user == null) return notLogin();
        Map<String, Object> earn = new LinkedHashMap<>();
        earn.put("withdraw", user.withdraw);
        earn.put("income", user.income);
        earn.put("frozen", user.frozen);
        return result(CODE_OK, "", earn);
    }

    private MockResponse invitation(RecordedRequest request) {
        User user = loginUser(request);
        if (user == null) return notLogin();
        if (user.invitationCode == null) {
            user.invitationCode = Long.toString(user.userId * 7919 + 1000003, 36).toUpperCase();
        }
        return result(CODE_OK, "", Collections.singletonMap("invitationCode", user.invitationCode));
    }

    /** 申请注销(1)/撤销注销(0)，body 为处理后的注销状态 */
    private MockResponse cancel(RecordedRequest request, int state) {
        User user = loginUser(request);
        if (user == null) return notLogin();
        user.cancelState = state;
        return result(CODE_OK, "", user.cancelState);
    }

    /** 签发 size 个七牛上传 token */
    private MockResponse qiniuToken(RecordedRequest request, JsonObject params) {
        User user = loginUser(request);
        if (user == null) return notLogin();
        int type = integer(params, "type");
        int size = integer(params, "size");
        if (size <= 0) return result(CODE_FAIL, "size错误", null);
        List<Map<String, Object>> tokens = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            long deadline = System.currentTimeMillis() / 1000 + 3600;
            String policy = urlBase64(("{\"scope\":\"bucket-" + type + "\",\"deadline\":" + deadline + "}").getBytes(StandardCharsets.UTF_8));
            // The middle part of this token is random hex, not a signature of the policy. A real
            // Qiniu upload token has the form AccessKey:EncodedSign:EncodedPutPolicy, where the
            // sign is a URL-safe Base64 HMAC-SHA1 of the encoded policy under the secret key. The
            // "ak" + userId prefix is not an access key either. Only the policy part carries a
            // real scope and deadline.
            String token = "ak" + user.userId + ":" + urlBase64(randomHex(20).getBytes(StandardCharsets.UTF_8)) + ":" + policy;
            qiniuTokens.put(token, deadline);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("domain", url() + "/files/");
            item.put("attachName", type + "/" + UUID.randomUUID().toString().replace("-", ""));
            item.put("token", token);
            tokens.add(item);
        }
        return result(CODE_OK, "", tokens);
    }

    /** 小米渠道上报（cmdType 1激活，2注册，3留存），记录后 body 为 1 */
    private MockResponse miReport(JsonObject params) {
        int cmdType = integer(params, "cmdType");
        if (cmdType < 1 || cmdType > 3) {
            return result(CODE_FAIL, "cmdType错误", null);
        }
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("cmdType", cmdType);
        report.put("imei", string(params, "imei"));
        report.put("oaid", string(params, "oaid"));
        miReports.add(report);
        return result(CODE_OK, "", 1);
    }

    // ------------------------------------------------------------------ 七牛表单上传

    private MockResponse qiniuFormUpload(RecordedRequest request) throws IOException {
        MediaType type = MediaType.parse(String.valueOf(request.getHeader("Content-Type")));
        if (type == null || type.parameter("boundary") == null) {
            return qiniu(400, Collections.singletonMap("error", "invalid multipart format"));
        }
        Map<String, String> fields = new HashMap<>();
        byte[] data = null;
        try (MultipartReader reader = new MultipartReader(request.getBody(), type.parameter("boundary"))) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                String name = disposition.replaceAll(".*\\bname=\"([^\"]*)\".*", "$1");
                if ("file".equals(name)) {
                    data = part.body().readByteArray();
                } else {
                    fields.put(name, part.body().readUtf8());
                }
            }
        }
        // Qiniu accepts a token by checking its HMAC signature. This server accepts it only by
        // exact lookup among the tokens it has issued itself. A token that is well formed but was
        // issued elsewhere, or before a restart, fails here with 401 "bad token". Like Qiniu, the
        // server still lets a token be reused until its deadline.
        Long deadline = qiniuTokens.get(fields.get("token"));
        if (deadline == null) {
            return qiniu(401, Collections.singletonMap("error", "bad token"));
        }
        if (deadline < System.currentTimeMillis() / 1000) {
            return qiniu(401, Collections.singletonMap("error", "expired token"));
        }
        if (data == null) {
            return qiniu(400, Collections.singletonMap("error", "file is empty"));
        }
        if (fields.containsKey("crc32")) {
            CRC32 crc = new CRC32();
            crc.update(data);
            if (!String.valueOf(crc.getValue()).equals(fields.get("crc32"))) {
                return qiniu(406, Collections.singletonMap("error", "crc32 not match"));
            }
        }
        String hash = etag(data);
        String key = fields.containsKey("key") ? fields.get("key") : hash;
        files.put(key, data);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("hash", hash);
        body.put("key", key);
        return qiniu(200, body);
    }

    private MockResponse qiniu(int status, Map<String, ?> body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json")
                .setHeader("X-Reqid", randomHex(8))
                .setBody(gson.toJson(body));
    }

    /** 七牛的 etag：4M 分块 sha1 */
    private static String etag(byte[] data) {
        int block = 4 << 20;
        byte[] digest;
        byte prefix;
        if (data.length <= block) {
            prefix = 0x16;
            digest = sha1(data, 0, data.length);
        } else {
            prefix = (byte) 0x96;
            Buffer all = new Buffer();
            for (int off = 0; off < data.length; off += block) {
                all.write(sha1(data, off, Math.min(block, data.length - off)));
            }
            byte[] hashes = all.readByteArray();
            digest = sha1(hashes, 0, hashes.length);
        }
        byte[] out = new byte[digest.length + 1];
        out[0] = prefix;
        System.arraycopy(digest, 0, out, 1, digest.length);
        return urlBase64(out);
    }

    // ------------------------------------------------------------------ WebSocket RPC

    private MockResponse webSocketUpgrade(HttpUrl url) {
        String time = url.queryParameter("time");
        String version = url.queryParameter("version");
        String userToken = url.queryParameter("user_token");
        String sign = url.queryParameter("sign");
        String signText = "app_key=" + apiId + "&app_secret=" + apiKey + "&time=" + time
                + "&user_token=" + userToken + "&version=" + version;
        if (time == null || sign == null || !sign.equals(md5(md5(signText) + time))) {
            return new MockResponse().setResponseCode(401).setBody("invalid sign");
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (sockets) {
                    sockets.add(webSocket);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                webSocket.send(answer(text));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                synchronized (sockets) {
                    sockets.remove(webSocket);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                synchronized (sockets) {
                    sockets.remove(webSocket);
                }
            }
        });
    }

    /** 按 order 处理一条 {uid, order, requestId, params} 消息 */
    private String answer(String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String order = string(message, "order");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("requestId", string(message, "requestId"));
        reply.put("order", order);
        if ("heartBeat".equals(order)) { //GlobalService.checkHeartBeat
            reply.put("code", CODE_OK);
            reply.put("body", System.currentTimeMillis());
        } else {
            reply.put("code", CODE_UNKNOWN_ORDER);
            reply.put("msg", "unknown order: " + order);
        }
        return gson.toJson(reply);
    }

    // ------------------------------------------------------------------ 工具

    /** uid 与 user-token 头对应一个已登录用户时返回该用户 */
    private User loginUser(RecordedRequest request) {
        String uid = request.getHeader("uid");
        String token = request.getHeader("user-token");
        if (uid == null || token == null) return null;
        User user;
        try {
            user = users.get(Long.parseLong(uid));
        } catch (NumberFormatException e) {
            return null;
        }
        return user != null && !user.userToken.isEmpty() && user.userToken.equals(token) ? user : null;
    }

    private MockResponse notLogin() {
        return result(CODE_LOGIN_OUT, "用户未登录", null);
    }

    /** 统一的 {code, msg, body} 结构 */
    private MockResponse result(String code, String msg, Object body) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("msg", msg);
        envelope.put("body", body);
        return new MockResponse().setHeader("Content-Type", "application/json;charset=utf-8").setBody(gson.toJson(envelope));
    }

    private static Map<String, String> form(RecordedRequest request) throws IOException {
        return parsePairs(request.getBody().readUtf8());
    }

    private static Map<String, String> query(HttpUrl url) {
        Map<String, String> map = new HashMap<>();
        for (String name : url.queryParameterNames()) map.put(name, url.queryParameter(name));
        return map;
    }

    private static Map<String, String> parsePairs(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static JsonObject json(RecordedRequest request) {
        String text = request.getBody().readUtf8();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static int integer(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsInt() : 0;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String urlBase64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static byte[] sha1(byte[] data, int off, int len) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(data, off, len);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 与 App 的 StringUtil.md5 相同：小写十六进制 */
    private static String md5(String s) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
