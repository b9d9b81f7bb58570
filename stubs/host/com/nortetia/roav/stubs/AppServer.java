// Stand-in for the app's own servers, which can't be had here: one small JDK HTTP server on 127.0.0.1
// (ephemeral port) that does their work for real, with state kept for the server's life. It serves
// the account API (customer/v1/: sign-up, e-mail and third-party login, password reset, account
// deletion), the firmware update check (cam/v1/roav/upgrade/app/fetch-app-upgrade) and the firmware
// package download with HTTP Range support (cam/firmware/<file>, a zip built for the newest firmware),
// the app-review and campaign prompts (push/app/*, push/campaign/*), and Google's token endpoint for
// the Google sign-in stand-in (oauth2/v4/token). start() sets the system properties "roav.server",
// from which AppConfig derives every server URL of the app's own, and "roav.google.token".
package com.nortetia.roav.stubs;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class AppServer {
    private static final Gson GSON = new Gson();
    private static final String FIRMWARE_FILE = "roav_spectrum_firmware.zip";
    private static final long TOKEN_LIFETIME_MS = 30L * 24 * 3600 * 1000;

    private static HttpServer server;
    private static String baseUrl;

    private static final Map<String, User> usersByEmail = new HashMap<>();
    private static final Map<String, User> usersByToken = new HashMap<>();
    private static final Map<String, User> usersByProvider = new HashMap<>();
    private static int nextUserId = 1;

    private static String newestFirmware = "2.0.0";
    private static boolean forceUpgrade;
    private static boolean offline;

    private static final List<Map<String, String>> campaigns = new ArrayList<>();
    private static final Set<String> reviewedClients = new HashSet<>();
    private static final Set<String> seenCampaigns = new HashSet<>();

    private static final class User {
        String userId;
        String email;
        String password;
        String nickName;
        String authToken;
        long tokenExpiresAt;
    }

    private AppServer() {
    }

    /**
     * Starts the server once per class loader and (re)points "roav.server" and "roav.google.token" at
     * it; returns the base URL.
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("AppServer could not start", e);
            }
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    try {
                        route(exchange);
                    } catch (RuntimeException e) {
                        sendError(exchange, 500, "server_error", String.valueOf(e));
                    } finally {
                        exchange.close();
                    }
                }
            });
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        System.setProperty("roav.server", baseUrl);
        System.setProperty("roav.google.token", baseUrl + "oauth2/v4/token");
        return baseUrl;
    }

    /**
     * The newest firmware the update check offers ("x.y.z") and whether installing it is forced.
     */
    public static synchronized void setNewestFirmware(String version, boolean force) {
        newestFirmware = version;
        forceUpgrade = force;
    }

    /**
     * While set, every request is dropped unanswered, as a phone without network sees it.
     */
    public static synchronized void setOffline(boolean value) {
        offline = value;
    }

    /**
     * Adds a campaign offered by push/campaign/check until a client records having seen it.
     */
    public static synchronized void addCampaign(String campaignName, String title, String description, String url, String urlEx) {
        Map<String, String> campaign = new LinkedHashMap<>();
        campaign.put("campaign_name", campaignName);
        campaign.put("title", title);
        campaign.put("description", description);
        campaign.put("url", url);
        campaign.put("url_ex", urlEx);
        campaigns.add(campaign);
    }

    /**
     * Drops every campaign added, so later tests are offered none.
     */
    public static synchronized void clearCampaigns() {
        campaigns.clear();
    }

    private static synchronized void route(HttpExchange exchange) throws IOException {
        if (offline) {
            return;
        }
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/cam/firmware/") && "GET".equals(exchange.getRequestMethod())) {
            serveFirmware(exchange, path.substring("/cam/firmware/".length()));
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{}");
            return;
        }
        if (path.equals("/oauth2/v4/token")) {
            googleToken(exchange, new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            return;
        }
        JsonObject body = GSON.fromJson(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), JsonObject.class);
        if (body == null) {
            body = new JsonObject();
        }
        if (path.startsWith("/customer/v1/")) {
            if (exchange.getRequestHeaders().getFirst("X-Application-Key") == null) {
                sendError(exchange, 401, "unauthorized", "Unknown application.");
                return;
            }
            account(exchange, path.substring("/customer/v1/".length()), body);
        } else if (path.equals("/cam/v1/roav/upgrade/app/fetch-app-upgrade")) {
            upgradeCheck(exchange, body);
        } else if (path.startsWith("/push/")) {
            push(exchange, path.substring("/push/".length()), body);
        } else {
            send(exchange, 404, "{}");
        }
    }

    private static void account(HttpExchange exchange, String path, JsonObject body) throws IOException {
        String email = text(body, "email");
        String password = text(body, "password");
        User user = email == null ? null : usersByEmail.get(email.toLowerCase());
        switch (path) {
            case "registrations/":
                if (email == null || password == null) {
                    sendError(exchange, 422, "invalid_params", "E-mail and password are required.");
                } else if (user != null) {
                    sendError(exchange, 422, "email_taken", "This e-mail is already registered.");
                } else {
                    user = newUser(email, text(body, "nick_name"));
                    user.password = password;
                    usersByEmail.put(email.toLowerCase(), user);
                    sendSession(exchange, 201, user);
                }
                break;
            case "sessions/":
                if (user == null || user.password == null || !user.password.equals(password)) {
                    sendError(exchange, 401, "invalid_credentials", "Incorrect e-mail or password.");
                } else {
                    sendSession(exchange, 200, user);
                }
                break;
            case "third_party_sessions/":
                String provider = text(body, "provider");
                String accessToken = text(body, "access_token");
                if (!("facebook".equals(provider) || "google".equals(provider)) || accessToken == null) {
                    sendError(exchange, 401, "invalid_token", "Third-party sign-in failed.");
                    break;
                }
                user = usersByProvider.get(provider + ":" + accessToken);
                if (user == null) {
                    user = newUser(null, provider + " user");
                    usersByProvider.put(provider + ":" + accessToken, user);
                }
                sendSession(exchange, 200, user);
                break;
            case "users/forget_password":
                if (user == null) {
                    sendError(exchange, 404, "not_found", "No account uses this e-mail.");
                } else {
                    send(exchange, 200, "{\"data\":{}}");
                }
                break;
            case "registrations/destroy_user":
                user = usersByToken.get(exchange.getRequestHeaders().getFirst("X-Application-Token"));
                if (user == null) {
                    sendError(exchange, 401, "invalid_token", "Not signed in.");
                } else {
                    usersByToken.values().removeAll(Collections.singleton(user));
                    usersByEmail.values().removeAll(Collections.singleton(user));
                    usersByProvider.values().removeAll(Collections.singleton(user));
                    send(exchange, 200, "{\"data\":{}}");
                }
                break;
            default:
                sendError(exchange, 404, "not_found", "No such endpoint.");
        }
    }

    /**
     * Google's token endpoint: an authorization_code grant for the code the Google sign-in stand-in
     * issues gets an access token derived from that code; any other grant is refused as Google does.
     */
    private static void googleToken(HttpExchange exchange, String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        String code = params.get("code");
        // Only grant_type and code are checked: client_id, client_secret and redirect_uri are
        // ignored, while Google's endpoint rejects a request whose client credentials don't match.
        // Here the same code is honored every time it is posted, while a Google authorization code
        // works once and then gets invalid_grant.
        if (!"authorization_code".equals(params.get("grant_type")) || !GoogleSignInApi.STAND_IN_SERVER_AUTH_CODE.equals(code)) {
            send(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Bad Request\"}");
        } else {
            // The access token is the MD5 hex of the code, so every exchange of that code gives
            // the same token, whereas Google issues a new opaque token for each exchange.
            send(exchange, 200, "{\"access_token\":\"" + md5Hex(code.getBytes(StandardCharsets.UTF_8)) + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
        }
    }

    private static User newUser(String email, String nickName) {
        User user = new User();
        user.userId = String.valueOf(nextUserId++);
        user.email = email;
        user.nickName = nickName;
        return user;
    }

    /**
     * Issues a fresh token for the user and answers with the session under "data".
     */
    private static void sendSession(HttpExchange exchange, int code, User user) throws IOException {
        user.authToken = UUID.randomUUID().toString().replace("-", "");
        user.tokenExpiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        usersByToken.put(user.authToken, user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("email", user.email);
        data.put("auth_token", user.authToken);
        data.put("token_expires_at", user.tokenExpiresAt);
        data.put("nick_name", user.nickName);
        data.put("user_id", user.userId);
        Map<String, Object> reply = new HashMap<>();
        reply.put("data", data);
        send(exchange, code, GSON.toJson(reply));
    }

    private static void sendError(HttpExchange exchange, int code, String errCode, String error) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("http_code", code);
        reply.put("err_code", errCode);
        reply.put("error", error);
        send(exchange, code, GSON.toJson(reply));
    }

    /**
     * Offers the newest firmware when the posted version_code is older, else answers "no update"
     * (success without full_package).
     */
    private static void upgradeCheck(HttpExchange exchange, JsonObject body) throws IOException {
        int current = body.has("version_code") ? body.get("version_code").getAsInt() : 0;
        int newest = versionCode(newestFirmware);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("res_code", 0);
        reply.put("message", "success");
        reply.put("app_name", text(body, "app_name"));
        reply.put("device_type", text(body, "device_type"));
        reply.put("current_version", current);
        reply.put("current_version_name", (current / 1000000) + "." + (current / 1000 % 1000) + "." + (current % 1000));
        if (current < newest) {
            byte[] firmware = firmwarePackage();
            Map<String, Object> fullPackage = new LinkedHashMap<>();
            fullPackage.put("file_md5", md5Hex(firmware));
            fullPackage.put("file_name", FIRMWARE_FILE);
            fullPackage.put("file_path", baseUrl + "cam/firmware/" + FIRMWARE_FILE);
            fullPackage.put("file_size", firmware.length);
            reply.put("app_version", newest);
            reply.put("app_version_name", newestFirmware);
            reply.put("force_upgrade", forceUpgrade);
            reply.put("full_package", fullPackage);
            reply.put("upgrade_flag", 1);
        } else {
            reply.put("app_version", current);
            reply.put("upgrade_flag", 0);
        }
        send(exchange, 200, GSON.toJson(reply));
    }

    /**
     * The whole package (200), or one byte range of it (206 with Content-Range) for "Range: bytes=a-[b]".
     */
    private static void serveFirmware(HttpExchange exchange, String name) throws IOException {
        if (!FIRMWARE_FILE.equals(name)) {
            send(exchange, 404, "{}");
            return;
        }
        byte[] bytes = firmwarePackage();
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null) {
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            return;
        }
        Matcher matcher = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        long start = matcher.matches() ? Long.parseLong(matcher.group(1)) : bytes.length;
        long end = matcher.matches() && !matcher.group(2).isEmpty() ? Math.min(Long.parseLong(matcher.group(2)), bytes.length - 1) : bytes.length - 1;
        if (start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        exchange.sendResponseHeaders(206, end - start + 1);
        exchange.getResponseBody().write(bytes, (int) start, (int) (end - start + 1));
    }

    /**
     * A client is its account user id, or the charger's serial number when no one is signed in. A
     * review answered or a campaign recorded is not offered to that client again.
     */
    private static void push(HttpExchange exchange, String path, JsonObject body) throws IOException {
        String client = text(body, "statistics_client_id") != null ? text(body, "statistics_client_id") : "sn:" + text(body, "sn");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("res_code", 0);
        reply.put("message", "success");
        switch (path) {
            case "app/check":
                reply.put("is_pushable", !reviewedClients.contains(client));
                break;
            case "app/record":
                reviewedClients.add(client);
                break;
            case "campaign/check":
                List<Map<String, String>> offered = new ArrayList<>();
                for (Map<String, String> campaign : campaigns) {
                    if (!seenCampaigns.contains(client + "/" + campaign.get("campaign_name"))) {
                        offered.add(campaign);
                    }
                }
                reply.put("list", offered);
                break;
            case "campaign/record":
                seenCampaigns.add(client + "/" + text(body, "campaign_name"));
                break;
            default:
                send(exchange, 404, "{}");
                return;
        }
        send(exchange, 200, GSON.toJson(reply));
    }

    private static int versionCode(String version) {
        String[] parts = version.split("\\.");
        return Integer.parseInt(parts[0]) * 1000000 + Integer.parseInt(parts[1]) * 1000 + Integer.parseInt(parts[2]);
    }

    /**
     * The package served for the newest firmware: a zip holding roav_spectrum_<version>.bin, an
     * image whose first line is that version (its entry dated 0, so the same version gives the same bytes).
     */
    public static synchronized byte[] firmwarePackage() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry image = new ZipEntry("roav_spectrum_" + newestFirmware + ".bin");
            image.setTime(0);
            zip.putNextEntry(image);
            zip.write((newestFirmware + "\n").getBytes(StandardCharsets.US_ASCII));
            zip.write(new byte[160]);
        }
        return bytes.toByteArray();
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }
}
