/*
 * Stand-in for the SDK's backend (the domains of com.tencent.server.ServerConfig: /sdk/config,
 * /sdk/packages, /sdk/list, /sdk/pay/report, /sdk/pay/info, /sdk/mcc, /sdk/pay/check) and for the
 * geo-IP service (http://ip-api.com/json): not the real services. One local HTTP server on
 * 127.0.0.1 that the JVM uses as its HTTP proxy (useAsProxy()), so requests keep the code's own
 * URLs and are routed on the path alone. It works on the data it is given: it decrypts a request
 * body the way HttpUtil encrypts it (DES with the key "<adversion>,abcd"; a plain JSON body is read
 * as is), reads the request's gameId, answers that game's ad strategy and package list encrypted
 * with the game's key (the key DesCipherUtil.getKey derives), records pay reports and answers the
 * pay status of a device (android_id) from them, checks a posted pay config, and answers the mcc
 * and the country it was set to. Files given to it (icons) are served at their path.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkServer {
    private static final String[] GOODS_FIELDS =
            {"point_id", "productId", "price", "price_currency_code", "title", "description"};

    private final Map<String, String> adConfigs = new HashMap<String, String>();
    private final Map<String, String> packageLists = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Set<String> paidDevices = new HashSet<String>();
    private final List<JSONObject> payReports = new ArrayList<JSONObject>();
    private final List<String> requests = new ArrayList<String>();
    private final List<String> requestedUrls = new ArrayList<String>();
    private String country = "";
    private String mcc = "";

    private HttpServer server;
    private boolean proxied;
    private String oldProxyHost;
    private String oldProxyPort;

    // ---- data given at start (may also be changed while it runs) ----

    /** The ad strategy JSON (as in data_config: status, data, coverParam, ...) of a game id. */
    public synchronized SdkServer adConfig(String gameId, String strategyJson) {
        try {
            new JSONObject(strategyJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        adConfigs.put(gameId, strategyJson);
        return this;
    }

    /** The cross-promotion apps of a game: a JSON array of {package_name, icon_url, banner_url, app_name}. */
    public synchronized SdkServer packages(String gameId, String appsJsonArray) {
        try {
            new JSONArray(appsJsonArray);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        packageLists.put(gameId, appsJsonArray);
        return this;
    }

    /** Bytes served at this path (e.g. an icon "/icons/a.png" named by an icon_url). */
    public synchronized SdkServer file(String path, byte[] bytes) {
        files.put(path, bytes.clone());
        return this;
    }

    /** The two-letter country code the geo-IP answer gives; "" answers a failed lookup. */
    public synchronized SdkServer country(String countryCode) {
        country = countryCode == null ? "" : countryCode;
        return this;
    }

    /** The mcc that /sdk/mcc answers; "" answers status 0. */
    public synchronized SdkServer mcc(String value) {
        mcc = value == null ? "" : value;
        return this;
    }

    /** A device (android_id) that has paid before this run. */
    public synchronized SdkServer paid(String androidId) {
        paidDevices.add(androidId);
        return this;
    }

    // ---- running ----

    public synchronized SdkServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", exchange -> handle(exchange));
        server.start();
        return this;
    }

    public synchronized int port() {
        return server.getAddress().getPort();
    }

    /** Makes this server the JVM's HTTP proxy until stop(). */
    public synchronized SdkServer useAsProxy() {
        if (!proxied) {
            oldProxyHost = System.getProperty("http.proxyHost");
            oldProxyPort = System.getProperty("http.proxyPort");
            proxied = true;
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    /** Stops the server and gives the proxy settings back as they were before useAsProxy(). */
    public void stop() {
        HttpServer s;
        synchronized (this) {
            s = server;
            server = null;
            if (proxied) {
                restore("http.proxyHost", oldProxyHost);
                restore("http.proxyPort", oldProxyPort);
                proxied = false;
            }
        }
        if (s != null) {
            s.stop(0);
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    // ---- what it recorded ----

    /** The decrypted bodies of the pay reports it accepted, in order. */
    public synchronized List<JSONObject> payReports() {
        return new ArrayList<JSONObject>(payReports);
    }

    /** The paths of every request, in order ("/sdk/config", "/json", ...). */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** The full URLs of every request, in order (host and query included). */
    public synchronized List<String> requestedUrls() {
        return new ArrayList<String>(requestedUrls);
    }

    // ---- the work ----

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(JSONObject json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply empty(int code) {
            return new Reply(code, "text/plain", new byte[0]);
        }
    }

    private void handle(HttpExchange exchange) {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            synchronized (this) {
                requests.add(path);
                requestedUrls.add(uri.isAbsolute() ? uri.toString() : "http://" + host + uri);
            }
            byte[] raw = readAll(exchange.getRequestBody());
            Reply reply;
            try {
                reply = answer(path, parseQuery(uri.getRawQuery()), new String(raw, StandardCharsets.UTF_8).trim());
            } catch (Exception e) {
                System.out.println("SdkServer: bad request " + path + ": " + e);
                reply = Reply.empty(400);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } catch (IOException e) {
            System.out.println("SdkServer: " + e);
        } finally {
            exchange.close();
        }
    }

    private Reply answer(String path, Map<String, String> query, String body) throws Exception {
        switch (path) {
            case "/json":
            case "/json/":
                return geoIp();
            case "/sdk/config": {
                String game = gameId(requestJson(body, query), query);
                String strategy;
                synchronized (this) {
                    strategy = adConfigs.get(game);
                }
                return strategy == null ? Reply.empty(404) : Reply.text(encryptFor(game, strategy));
            }
            case "/sdk/packages": {
                String game = gameId(requestJson(body, query), query);
                JSONObject list = packageList(game);
                return list == null ? Reply.empty(404) : Reply.text(encryptFor(game, list.toString()));
            }
            case "/sdk/list": {
                // The address the H5 page is given (getIconListUrl): the same list, plain JSON.
                JSONObject list = packageList(gameId(requestJson(body, query), query));
                return list == null ? Reply.empty(404) : Reply.json(list);
            }
            case "/sdk/pay/report":
                return payReport(requestJson(body, query));
            case "/sdk/pay/info": {
                String device = requestJson(body, query).optString("android_id", "");
                boolean paid;
                synchronized (this) {
                    paid = !device.isEmpty() && paidDevices.contains(device);
                }
                return Reply.json(new JSONObject().put("status", paid ? 1 : 0));
            }
            case "/sdk/mcc": {
                String value;
                synchronized (this) {
                    value = mcc;
                }
                return Reply.json(value.isEmpty() ? new JSONObject().put("status", 0)
                        : new JSONObject().put("status", 1).put("data", value));
            }
            case "/sdk/pay/check": {
                String problem = checkPayConfig(body, query.get("gameId"));
                return Reply.json(problem == null ? new JSONObject().put("status", 1)
                        : new JSONObject().put("status", 0).put("info", problem));
            }
            default: {
                byte[] bytes;
                synchronized (this) {
                    bytes = files.get(path);
                }
                return bytes == null ? Reply.empty(404) : new Reply(200, contentType(path), bytes);
            }
        }
    }

    private Reply geoIp() throws JSONException {
        String code;
        synchronized (this) {
            code = country;
        }
        if (code.isEmpty()) {
            return Reply.json(new JSONObject().put("status", "fail").put("message", "reserved range").put("query", "127.0.0.1"));
        }
        return Reply.json(new JSONObject().put("status", "success")
                .put("country", new Locale("", code).getDisplayCountry(Locale.ENGLISH))
                .put("countryCode", code).put("query", "127.0.0.1"));
    }

    private synchronized JSONObject packageList(String game) throws JSONException {
        String apps = packageLists.get(game);
        return apps == null ? null : new JSONObject().put("status", 1).put("data", new JSONArray(apps));
    }

    private Reply payReport(JSONObject report) throws JSONException {
        String device = report.optString("android_id", "");
        if (device.isEmpty()) {
            return Reply.json(new JSONObject().put("status", 0).put("info", "android_id missing"));
        }
        synchronized (this) {
            payReports.add(report);
            paidDevices.add(device);
        }
        return Reply.json(new JSONObject().put("status", 1));
    }

    /** null when the pay config is right, else what is wrong with it. */
    private static String checkPayConfig(String body, String game) {
        if (game == null || game.isEmpty()) {
            return "gameId missing";
        }
        JSONObject config;
        try {
            config = new JSONObject(body);
        } catch (Exception e) {
            return "not a JSON object";
        }
        if (!"GP".equals(config.optString("Channel", "").trim())) {
            return "Channel is not GP";
        }
        String key = config.optString("gpKey", "").replaceAll("\\s", "");
        if (key.isEmpty()) {
            return "gpKey missing";
        }
        try {
            KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
        } catch (Exception e) {
            return "gpKey is not a Base64 RSA public key";
        }
        JSONArray goods = config.optJSONArray("gpGoodsData");
        if (goods == null || goods.length() == 0) {
            return "gpGoodsData missing";
        }
        for (int i = 0; i < goods.length(); i++) {
            JSONObject item = goods.optJSONObject(i);
            if (item == null) {
                return "gpGoodsData[" + i + "] is not an object";
            }
            for (String field : GOODS_FIELDS) {
                Object value = item.opt(field);
                if (value == null || value == JSONObject.NULL || String.valueOf(value).trim().isEmpty()) {
                    return "gpGoodsData[" + i + "] lacks " + field;
                }
            }
        }
        return null;
    }

    /** The request's JSON: a plain JSON body as is, else the body decrypted as HttpUtil encrypts it. */
    private static JSONObject requestJson(String body, Map<String, String> query) throws Exception {
        if (body.isEmpty()) {
            return new JSONObject();
        }
        if (body.startsWith("{")) {
            return new JSONObject(body);
        }
        String version = query.get("adversion");
        if (version == null) {
            throw new IllegalArgumentException("encrypted body without adversion");
        }
        String plain = new String(des(Cipher.DECRYPT_MODE, version + ",abcd", Base64.getMimeDecoder().decode(body)),
                StandardCharsets.UTF_8);
        return plain.isEmpty() ? new JSONObject() : new JSONObject(plain);
    }

    private static String gameId(JSONObject request, Map<String, String> query) {
        String game = request.optString("gameId", "");
        if (game.isEmpty() && query.get("gameId") != null) {
            game = query.get("gameId");
        }
        if (game.isEmpty()) {
            throw new IllegalArgumentException("no gameId");
        }
        return game;
    }

    /** Base64 of the DES of text under the game's key, as DesCipherUtil.decrypt reads it. */
    private static String encryptFor(String game, String text) throws Exception {
        return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, gameKey(game), text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The game id cut or padded with "abcdef" to 8 characters, as DesCipherUtil.getKey does. */
    static String gameKey(String game) {
        String key = game.length() > 8 ? game.substring(0, 8) : game;
        if (8 - key.length() > 6) {
            throw new IllegalArgumentException("gameId too short for a key: " + game);
        }
        return key + "abcdef".substring(0, 8 - key.length());
    }

    private static byte[] des(int mode, String key, byte[] data) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(keyBytes));
        return cipher.doFinal(data);
    }

    private static Map<String, String> parseQuery(String rawQuery) throws Exception {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!query.containsKey(name)) {
                    query.put(name, value);
                }
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (p.endsWith(".json")) {
            return "application/json";
        }
        return "application/octet-stream";
    }
}
