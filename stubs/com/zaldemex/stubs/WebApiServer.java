/*
 * Stand-in for the cloud Web API at HttpCommunication.SERVER_URL (accounts, tokens, the user's
 * head units with their apps and platform packages, the white list and the app's own latest
 * version), run on 127.0.0.1. Written from the app's callers: each endpoint takes the form fields
 * they post and answers the fields and result codes they read. Its state lives in memory, seeded
 * from webapi-data.json beside this file, and every answer is worked out from that state and the
 * request. Package, logo and app files its answers point to are served from /files/.
 * Start it with WebApiServer.start(port), or standalone: java com.zaldemex.stubs.WebApiServer [port].
 */
package com.zaldemex.stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaldemex.iautolinkpro.util.SecureHelperUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebApiServer {

    public static final int DEFAULT_PORT = 18080;

    /** Result codes of the /auth/ endpoints and of the /aswapi/ endpoints, as the callers check them. */
    static final String AUTH_OK = "1000";
    static final String AUTH_REFUSED = "1010";
    static final String AUTH_TOKEN_INVALID = "1013";
    static final String OK = "99000";
    static final String NO_UPDATE = "99001";
    static final String ARG_ERROR = "99002";
    static final String USER_NOT_FOUND = "99003";
    static final String SESSION_INVALID = "99005";
    static final String CAPTCHA_ERROR = "99007";

    static final String APP_INSTALLED = "41001";
    static final String APP_PREDOWNLOAD = "41002";
    static final String APP_TO_UPDATE = "41003";

    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** One login of a user on one device under one client id; its refresh token lasts until revoked. */
    static class Session {
        String userName;
        String clientId;
        String deviceNo;
        String refreshToken = UUID.randomUUID().toString();
    }

    static class Access {
        Session session;
        long expiresAt;
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String base;
    private final Random random = new Random();

    private final long tokenLifetimeMs;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    private final Map<String, Access> accessTokens = new HashMap<>();
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private final Map<Long, JSONObject> apps = new LinkedHashMap<>();
    private final List<JSONObject> downloads = new ArrayList<>();
    private final List<JSONObject> platformPackages = new ArrayList<>();
    private final JSONObject whiteList;
    private final List<JSONObject> mbApps = new ArrayList<>();
    private final Map<String, String> captchas = new HashMap<>();
    private String lastCaptchaText;
    private volatile int fileBytesPerSecond;

    private WebApiServer(int port) throws IOException, JSONException {
        InputStream in = WebApiServer.class.getResourceAsStream("webapi-data.json");
        if (in == null) {
            in = new FileInputStream("stubs/com/zaldemex/stubs/webapi-data.json");
        }
        JSONObject data;
        try {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
        tokenLifetimeMs = data.getLong("tokenLifetimeSeconds") * 1000;
        for (JSONObject u : list(data.getJSONArray("users"))) {
            users.put(u.getString("userName"), u);
        }
        for (JSONObject s : list(data.getJSONArray("sessions"))) {
            newSession(s.getString("userName"), s.getString("clientId"), s.getString("deviceNo"));
        }
        for (JSONObject d : list(data.getJSONArray("devices"))) {
            devices.put(d.getString("deviceNo"), d);
        }
        for (JSONObject a : list(data.getJSONArray("apps"))) {
            apps.put(a.getLong("appId"), a);
        }
        downloads.addAll(list(data.getJSONArray("downloads")));
        platformPackages.addAll(list(data.getJSONArray("platformPackages")));
        whiteList = data.getJSONObject("whiteList");
        mbApps.addAll(list(data.getJSONArray("mbApps")));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static WebApiServer start(int port) throws IOException, JSONException {
        WebApiServer webApi = new WebApiServer(port);
        webApi.server.start();
        return webApi;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Releases a new version of a phone app, as the store would; later update checks see it. */
    public synchronized void publishAppVersion(String mbAppTitle, String mbAppVer) throws JSONException {
        for (JSONObject mbApp : mbApps) {
            if (mbApp.getString("mbAppTitle").equals(mbAppTitle)) {
                mbApp.put("mbAppVer", mbAppVer);
            }
        }
    }

    /** Sends the files from now on at about bytesPerSecond (0: at full speed), as a slow network does. */
    public void throttleFiles(int bytesPerSecond) {
        fileBytesPerSecond = bytesPerSecond;
    }

    /** The text drawn in the captcha image last handed out (what a person reads off the screen). */
    public synchronized String lastCaptchaText() {
        return lastCaptchaText;
    }

    public static void main(String[] args) throws Exception {
        WebApiServer webApi = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Web API stand-in on " + webApi.base);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (this) {
                    file = file(path.substring("/files/".length()));
                }
                sendFile(exchange, file, path.endsWith(".png") ? "image/png" : "application/octet-stream");
                return;
            }
            Map<String, String> params = params(exchange);
            JSONObject answer;
            synchronized (this) {
                answer = answer(path, params, exchange.getRequestHeaders());
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> p, Headers headers) throws Exception {
        Session session = session(headers);
        switch (path) {
        case "/auth/oauth/v2.0/token":
            return token(p, headers);
        case "/auth/oauth/v2.0/token/getActiveDevice": {
            if (session == null) {
                return code(AUTH_TOKEN_INVALID);
            }
            JSONArray deviceInfo = new JSONArray();
            List<String> seen = new ArrayList<>();
            for (Session s : sessions) {
                if (s.userName.equals(session.userName) && !seen.contains(s.deviceNo + "\n" + s.clientId)) {
                    seen.add(s.deviceNo + "\n" + s.clientId);
                    deviceInfo.put(new JSONObject().put("device_no", s.deviceNo).put("client_id", s.clientId));
                }
            }
            return code(AUTH_OK).put("deviceinfo", deviceInfo);
        }
        case "/auth/oauth/v2.0/token/revokeDevice": {
            if (session == null) {
                return code(AUTH_TOKEN_INVALID);
            }
            boolean revoked = false;
            for (Iterator<Session> it = sessions.iterator(); it.hasNext();) {
                Session s = it.next();
                if (s.userName.equals(session.userName) && s.deviceNo.equals(p.get("device_no"))) {
                    it.remove();
                    revoked = true;
                }
            }
            return code(revoked ? AUTH_OK : AUTH_REFUSED);
        }
        case "/auth/captcha/get": {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                text.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
            }
            String captchaToken = UUID.randomUUID().toString();
            captchas.put(captchaToken, text.toString());
            lastCaptchaText = text.toString();
            return code(AUTH_OK).put("token", captchaToken)
                    .put("captchaImage", Base64.getEncoder().encodeToString(captchaImage(lastCaptchaText)));
        }
        case "/aswapi/sendMailOfFindPassByNameOrMail": {
            String who = SecureHelperUtil.decodeInjectStr(p.getOrDefault("userNameOrMail", ""));
            String captcha = p.getOrDefault("captcha", "");
            if (who.isEmpty() || captcha.isEmpty() || !p.containsKey("token")) {
                return code(ARG_ERROR);
            }
            String text = captchas.remove(p.get("token"));
            if (text == null || !text.equalsIgnoreCase(captcha)) {
                return code(CAPTCHA_ERROR);
            }
            return code(userByNameOrMail(who) != null ? OK : USER_NOT_FOUND);
        }
        case "/aswapi/registerForPhoneVer2": {
            String userName = p.getOrDefault("userName", "");
            String mail = SecureHelperUtil.decodeInjectStr(p.getOrDefault("mailAddr", ""));
            String password = p.getOrDefault("password", "");
            if (userName.isEmpty() || mail.isEmpty() || password.isEmpty()
                    || userByNameOrMail(userName) != null || userByNameOrMail(mail) != null) {
                return code(ARG_ERROR);
            }
            users.put(userName, new JSONObject().put("userName", userName).put("mailAddr", mail).put("passwordMd5", password));
            return code(OK);
        }
        case "/aswapi/isUserEmailExist": {
            int found = 0;
            for (JSONObject u : users.values()) {
                if (u.getString("mailAddr").equalsIgnoreCase(p.getOrDefault("mailAddr", ""))) {
                    found = 1;
                }
            }
            return code(OK).put("resultType", found);
        }
        case "/aswapi/isUserNameExist":
            return code(OK).put("resultType", users.containsKey(p.get("userName")) ? 1 : 0);
        case "/aswapi/resendActivateMail": {
            if (session == null) {
                return code(SESSION_INVALID);
            }
            JSONObject user = users.get(session.userName);
            boolean own = session.userName.equals(p.get("userName"))
                    && user.getString("mailAddr").equalsIgnoreCase(p.getOrDefault("mailAddr", ""));
            return code(own ? OK : ARG_ERROR);
        }
        case "/aswapi/getMbUpdFlagListByMbAppInfoList": {
            JSONArray updList = new JSONArray();
            for (JSONObject info : list(new JSONObject(p.getOrDefault("mbAppInfos", "{}")).getJSONArray("mbAppInfoList"))) {
                JSONObject mbApp = mbApp(info.getString("mbAppTitle"), info.getString("mbTypeCode"));
                boolean newer = mbApp != null && compareVersions(mbApp.getString("mbAppVer"), info.getString("mbAppVer")) > 0;
                updList.put(new JSONObject().put("mbAppTitle", info.getString("mbAppTitle"))
                        .put("mbTypeCode", info.getString("mbTypeCode")).put("updFlag", newer ? 1 : 0));
            }
            return code(OK).put("mbAppUpdList", updList.toString());
        }
        case "/aswapi/getDownUrlByMbAppTitileMbType": {
            JSONObject mbApp = mbApp(p.get("mbAppTitle"), p.get("mbTypeCode"));
            if (mbApp == null) {
                return code(ARG_ERROR);
            }
            String url = base + "/files/mb/" + mbApp.getString("mbTypeCode") + "-" + mbApp.getString("mbAppVer") + ".apk";
            return code(OK).put("mbPkgUrl", url).put("mbPkgLocalUrl", url).put("mbAppVer", mbApp.getString("mbAppVer"));
        }
        case "/aswapi/getMCWhiteListByCountryCodeTimestamp": {
            String last = p.get("lastDatetimeStr");
            if (last != null && last.compareTo(whiteList.getString("UpdateDatetime")) >= 0) {
                return code(NO_UPDATE);
            }
            return new JSONObject(whiteList.toString()).put("code", OK);
        }
        case "/aswapi/syncPlatformVersionForPhone": {
            if (session == null) {
                return code(SESSION_INVALID);
            }
            JSONArray deviceNoList = new JSONArray();
            for (JSONObject info : list(new JSONObject(p.getOrDefault("deviceUpdateInfos", "{}")).getJSONArray("deviceUpdateInfoList"))) {
                JSONObject device = devices.get(info.getString("deviceNo"));
                if (device != null && device.getString("userName").equals(session.userName)) {
                    device.put("platformVersion", info.getString("platformVersion"));
                    deviceNoList.put(info.getString("deviceNo"));
                }
            }
            return code(OK).put("deviceNoList", deviceNoList);
        }
        case "/aswapi/syncAppInstalledInfo": {
            if (session == null) {
                return code(SESSION_INVALID);
            }
            JSONArray downloadIdList = new JSONArray();
            for (JSONObject info : list(new JSONObject(p.getOrDefault("appInstalledInfos", "{}")).getJSONArray("appInstalledInfoList"))) {
                for (JSONObject download : downloads) {
                    if (download.getLong("downloadId") == info.getLong("downloadId")
                            && download.getString("userName").equals(session.userName)) {
                        for (String key : new String[] {"installationTimes", "uninstallTimes", "operationIndex", "lastOperation"}) {
                            download.put(key, info.opt(key));
                        }
                        downloadIdList.put(download.getLong("downloadId"));
                    }
                }
            }
            return code(OK).put("appDownloadIdList", downloadIdList);
        }
        case "/aswapi/getUserDeviceInfoList": {
            if (session == null) {
                return code(SESSION_INVALID);
            }
            List<JSONObject> own = ownDevices(session.userName, null);
            int pageNum = Math.max(1, Integer.parseInt(p.getOrDefault("pageNum", "1")));
            int pageSize = Math.max(1, Integer.parseInt(p.getOrDefault("pageSize", "10")));
            JSONArray rows = new JSONArray();
            for (int i = (pageNum - 1) * pageSize; i < own.size() && i < pageNum * pageSize; i++) {
                JSONObject d = own.get(i);
                rows.put(new JSONObject().put("deviceNo", d.getString("deviceNo"))
                        .put("deviceAlias", d.optString("deviceAlias")).put("bindingStatus", d.getString("bindingStatus")));
            }
            return code(OK).put("userDevicesPageList", new JSONObject().put("total", own.size())
                    .put("pageNum", pageNum).put("pageSize", pageSize).put("rows", rows));
        }
        case "/aswapi/getAppsPlatformsInfoListForPhone": {
            if (session == null) {
                return code(SESSION_INVALID);
            }
            JSONArray appPfmPkgList = new JSONArray();
            for (JSONObject d : ownDevices(session.userName, p.get("deviceNo"))) {
                appPfmPkgList.put(new JSONObject().put("deviceNo", d.getString("deviceNo"))
                        .put("deviceAlias", d.optString("deviceAlias")).put("bindingStatus", d.getString("bindingStatus"))
                        .put("pfmInfoList", pfmInfoList(d)).put("appInfoList", appInfoList(session.userName, d, false)));
            }
            return code(OK).put("appPfmPkgList", appPfmPkgList);
        }
        case "/aswapi/getUpdatableAppsPlatformsInfoListForPhone": {
            if (session == null) {
                return code(SESSION_INVALID);
            }
            JSONArray appInfoList = new JSONArray();
            JSONArray pfmInfoList = new JSONArray();
            for (JSONObject d : ownDevices(session.userName, p.get("deviceNo"))) {
                for (JSONObject info : list(appInfoList(session.userName, d, true))) {
                    appInfoList.put(info.put("deviceNo", d.getString("deviceNo")));
                }
                for (JSONObject info : list(pfmInfoList(d))) {
                    pfmInfoList.put(info.put("deviceNo", d.getString("deviceNo")));
                }
            }
            return code(OK).put("appInfoList", appInfoList).put("pfmInfoList", pfmInfoList);
        }
        default:
            return null;
        }
    }

    private JSONObject token(Map<String, String> p, Headers headers) throws JSONException {
        Session session;
        if ("password".equals(p.get("grant_type"))) {
            JSONObject user = users.get(p.get("username"));
            if (user == null || !user.getString("passwordMd5").equalsIgnoreCase(p.getOrDefault("password", ""))) {
                return code(AUTH_REFUSED);
            }
            String deviceNo = p.containsKey("device_no") ? p.get("device_no") : headers.getFirst("TMAP-DEVICE-TOKEN");
            session = newSession(user.getString("userName"), p.get("client_id"), String.valueOf(deviceNo));
        } else if ("refresh_token".equals(p.get("grant_type"))) {
            session = null;
            for (Session s : sessions) {
                if (s.refreshToken.equals(p.get("refresh_token"))) {
                    session = s;
                }
            }
            if (session == null) {
                return code(AUTH_TOKEN_INVALID);
            }
        } else {
            return code(AUTH_REFUSED);
        }
        Access access = new Access();
        access.session = session;
        access.expiresAt = System.currentTimeMillis() + tokenLifetimeMs;
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, access);
        return code(AUTH_OK).put("access_token", accessToken).put("refresh_token", session.refreshToken)
                .put("expires_in", String.valueOf(tokenLifetimeMs / 1000)).put("token_type", "bearer");
    }

    private Session newSession(String userName, String clientId, String deviceNo) {
        Session s = new Session();
        s.userName = userName;
        s.clientId = clientId;
        s.deviceNo = deviceNo;
        sessions.add(s);
        return s;
    }

    /** The live session of the request's token ("Authorization: bearer ..." or SESSION-TOKEN), or null. */
    private Session session(Headers headers) {
        String token = headers.getFirst("Authorization");
        if (token != null && token.toLowerCase().startsWith("bearer ")) {
            token = token.substring("bearer ".length());
        } else {
            token = headers.getFirst("SESSION-TOKEN");
        }
        Access access = token == null ? null : accessTokens.get(token);
        if (access == null || access.expiresAt < System.currentTimeMillis() || !sessions.contains(access.session)) {
            return null;
        }
        return access.session;
    }

    private JSONObject userByNameOrMail(String nameOrMail) throws JSONException {
        for (JSONObject u : users.values()) {
            if (u.getString("userName").equals(nameOrMail) || u.getString("mailAddr").equalsIgnoreCase(nameOrMail)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject mbApp(String title, String typeCode) throws JSONException {
        for (JSONObject mbApp : mbApps) {
            if (mbApp.getString("mbAppTitle").equals(title) && mbApp.getString("mbTypeCode").equals(typeCode)) {
                return mbApp;
            }
        }
        return null;
    }

    private List<JSONObject> ownDevices(String userName, String deviceNo) throws JSONException {
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject d : devices.values()) {
            if (d.getString("userName").equals(userName) && (deviceNo == null || deviceNo.equals(d.getString("deviceNo")))) {
                own.add(d);
            }
        }
        return own;
    }

    /** The platform packages that update from the device's platform version. */
    private JSONArray pfmInfoList(JSONObject device) throws Exception {
        JSONArray pfmInfoList = new JSONArray();
        for (JSONObject pkg : platformPackages) {
            if (pkg.getString("fromPfmVerAll").equals(device.getString("platformVersion"))) {
                JSONObject info = new JSONObject(pkg.toString());
                info.put("pkgUrl", base + "/files/pfm/" + pkg.getLong("verPkgId"));
                info.put("pkgMD5", md5(packageBytes(pkg.getLong("verPkgId"), pkg.getInt("pkgFileSize"))));
                pfmInfoList.put(info);
            }
        }
        return pfmInfoList;
    }

    /**
     * One entry per app bought for the device: installed when its download of the app's current
     * version is installed, to update when only an older version is installed, else to download.
     * updatableOnly leaves the installed ones out.
     */
    private JSONArray appInfoList(String userName, JSONObject device, boolean updatableOnly) throws Exception {
        JSONArray appInfoList = new JSONArray();
        for (JSONObject app : apps.values()) {
            JSONObject current = null;
            boolean olderInstalled = false;
            for (JSONObject download : downloads) {
                if (download.getString("userName").equals(userName) && download.getLong("appId") == app.getLong("appId")
                        && download.getString("deviceNo").equals(device.getString("deviceNo"))) {
                    if (download.getLong("appVersionId") == app.getLong("appVersionId")) {
                        current = download;
                    } else {
                        olderInstalled |= installed(download);
                    }
                }
            }
            if (current == null || (updatableOnly && installed(current))) {
                continue;
            }
            JSONObject info = new JSONObject(app.toString());
            info.remove("logoColor");
            info.put("appStatusCode", installed(current) ? APP_INSTALLED : olderInstalled ? APP_TO_UPDATE : APP_PREDOWNLOAD);
            info.put("downloadId", current.getLong("downloadId"));
            info.put("logoFileUrl", base + "/files/logo/" + app.getLong("appId") + ".png");
            info.put("pkgUrl", base + "/files/app/" + app.getLong("appPkgId"));
            info.put("pkgMD5", md5(packageBytes(app.getLong("appPkgId"), app.getInt("pkgFileSize"))));
            appInfoList.put(info);
        }
        return appInfoList;
    }

    private static boolean installed(JSONObject download) {
        return download.optInt("installationTimes") > download.optInt("uninstallTimes");
    }

    /** files/app/<appPkgId>, files/pfm/<verPkgId>, files/logo/<appId>.png, files/mb/<typeCode>-<version>.apk */
    private byte[] file(String name) throws Exception {
        String[] part = name.split("/");
        if (part.length != 2) {
            return null;
        }
        if (part[0].equals("app")) {
            for (JSONObject app : apps.values()) {
                if (part[1].equals(String.valueOf(app.getLong("appPkgId")))) {
                    return packageBytes(app.getLong("appPkgId"), app.getInt("pkgFileSize"));
                }
            }
        } else if (part[0].equals("pfm")) {
            for (JSONObject pkg : platformPackages) {
                if (part[1].equals(String.valueOf(pkg.getLong("verPkgId")))) {
                    return packageBytes(pkg.getLong("verPkgId"), pkg.getInt("pkgFileSize"));
                }
            }
        } else if (part[0].equals("logo")) {
            for (JSONObject app : apps.values()) {
                if (part[1].equals(app.getLong("appId") + ".png")) {
                    BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = image.createGraphics();
                    g.setColor(Color.decode(app.getString("logoColor")));
                    g.fillRect(0, 0, 48, 48);
                    g.dispose();
                    return png(image);
                }
            }
        } else if (part[0].equals("mb")) {
            for (JSONObject mbApp : mbApps) {
                if (part[1].equals(mbApp.getString("mbTypeCode") + "-" + mbApp.getString("mbAppVer") + ".apk")) {
                    return packageBytes(part[1].hashCode(), mbApp.getInt("pkgFileSize"));
                }
            }
        }
        return null;
    }

    /** The content of a package: as many bytes as the data gives, the same for the same id. */
    private static byte[] packageBytes(long id, int size) {
        byte[] bytes = new byte[size];
        new Random(id).nextBytes(bytes);
        return bytes;
    }

    private static byte[] captchaImage(String text) throws IOException {
        BufferedImage image = new BufferedImage(100, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 36);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(text, 8, 27);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    /** Compares dotted versions part by part as numbers ("3.0.10" is newer than "3.0.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject code(String code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The form fields of the request body (as HttpCommunication posts them) and of the query. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        for (String pair : (body + "&" + (query == null ? "" : query)).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** Sends a file whole, or from the offset of a "Range: bytes=N-" header so a download can resume. */
    private void sendFile(HttpExchange exchange, byte[] file, String type) throws IOException {
        if (file == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from < file.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
                sendPaced(exchange, 206, type, Arrays.copyOfRange(file, from, file.length));
                return;
            }
        }
        sendPaced(exchange, 200, type, file);
    }

    private void sendPaced(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        int step = fileBytesPerSecond / 10;
        if (step <= 0) {
            send(exchange, status, type, body);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < body.length; i += step) {
                out.write(body, i, Math.min(step, body.length - i));
                out.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
