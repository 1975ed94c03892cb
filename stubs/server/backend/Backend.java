/*
 * Stands in for the app's company backend: the "phone.php" API behind www.tracker.example
 * (pass, nv_banner, /assets/...), navi-server.example (nv_upload, nv_all),
 * www.navigator.example (navi_request) and tracking.example (nv_cars), which exist nowhere.
 * Written from the app's callers (CustomRequest and the onResponse handlers), JDK + org.json only.
 *
 * Reached through -Djdk.net.hosts.file=stubs/server/hosts (those names -> 127.0.0.7); it listens on
 * that address, ports 80 (http: /assets/ only) and 443 (https). The HTTPS key store is the
 * client's trust store: path from javax.net.ssl.trustStore, password from
 * javax.net.ssl.trustStorePassword (PKCS12). Devices without a password are refused (-11).
 * Test-only code: it lives in a test source root and is not part of the app.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {
    private static final long FIVE_MINUTES_MS = 5 * 60 * 1000L;

    private static HttpServer http;
    private static HttpsServer https;

    // State, reset by every start(): guarded by Backend.class.
    private static File assetsDir;
    private static JSONObject data = new JSONObject();
    private static long loadedAt;
    private static int nextId;
    private static final Map<String, JSONObject> requests = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Set<String> approved = new HashSet<>();
    private static JSONArray uploadedPoints = new JSONArray();
    private static JSONArray uploadedRoads = new JSONArray();
    private static final SecureRandom random = new SecureRandom();

    private Backend() {}

    /** Binds both servers on the first call; every call (re)loads dataFile and clears all state. */
    public static synchronized void start(String dataFile) {
        try {
            File file = new File(dataFile).getAbsoluteFile();
            data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            assetsDir = new File(file.getParentFile(), "assets").getCanonicalFile();
            loadedAt = System.currentTimeMillis();
            requests.clear();
            passwords.clear();
            approved.clear();
            uploadedPoints = new JSONArray();
            uploadedRoads = new JSONArray();
            nextId = Math.max(Math.max(maxId("points"), maxId("roads")), maxId("areas")) + 1;
            if (http == null) bind();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start: " + e, e);
        }
    }

    /** The company's approval of a device's registration request: only a test's own call sets it. */
    public static synchronized void approve(String imei) {
        approved.add(imei);
    }

    /** The backend goes down: both servers stop, and the next start() binds them again. */
    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = null;
        https = null;
    }

    private static void bind() throws Exception {
        // The JDK's dispatcher threads inherit daemon status from the thread that starts them.
        Exception[] failure = new Exception[1];
        Thread starter = new Thread(() -> {
            try {
                ExecutorService pool = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                });
                HttpHandler handler = Backend::handle;
                // The address that the hosts file gives the backend's names (127.0.0.7).
                InetAddress addr = InetAddress.getByName("www.tracker.example");
                HttpServer h = HttpServer.create(new InetSocketAddress(addr, 80), 0);
                h.createContext("/", handler);
                h.setExecutor(pool);
                h.start();
                http = h;
                String store = System.getProperty("javax.net.ssl.trustStore");
                if (store == null) {
                    System.err.println("Backend: javax.net.ssl.trustStore not set, HTTPS not started");
                    return;
                }
                char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (java.io.InputStream in = Files.newInputStream(new File(store).toPath())) {
                    ks.load(in, pass);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pass);
                // The first provider's TLS: under Robolectric that is Conscrypt (SunJSSE breaks there).
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer s = HttpsServer.create(new InetSocketAddress(addr, 443), 0);
                s.setHttpsConfigurator(new HttpsConfigurator(ssl));
                s.createContext("/", handler);
                s.setExecutor(pool);
                s.start();
                https = s;
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "backend-starter");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failure[0] != null) throw failure[0];
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("GET".equals(method) && path.startsWith("/assets/")) {
                serveAsset(ex, path.substring("/assets/".length()));
            } else if ("POST".equals(method) && path.startsWith("/phone.php/") && ex instanceof HttpsExchange) {
                byte[] body = ex.getRequestBody().readAllBytes();
                Map<String, String> p = parseForm(new String(body, StandardCharsets.UTF_8));
                String imeiHeader = ex.getRequestHeaders().getFirst("Imei");
                String expected = md5((imeiHeader == null ? "" : imeiHeader) + p.getOrDefault("time", ""));
                if (!expected.equals(ex.getRequestHeaders().getFirst("nuuts"))) {
                    send(ex, 200, "text/plain; charset=utf-8", "-1");
                    return;
                }
                Object reply;
                synchronized (Backend.class) {
                    reply = answer(path.substring("/phone.php/".length()), p);
                }
                if (reply == null) send(ex, 404, "text/plain; charset=utf-8", "not found");
                else if (reply instanceof Number) send(ex, 200, "text/plain; charset=utf-8", reply.toString());
                else send(ex, 200, "application/json; charset=utf-8", reply.toString());
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** The reply for one phone.php call: a JSONArray, a bare error Number, or null for 404. */
    private static Object answer(String call, Map<String, String> p) throws JSONException {
        String imei = p.getOrDefault("imei", "");
        JSONArray out = new JSONArray();
        switch (call) {
            case "navi_request": {
                String dev = p.getOrDefault("dev_imei", "");
                String name = p.getOrDefault("fullname", "");
                String phone = p.getOrDefault("phone", "");
                JSONObject r = new JSONObject();
                if (dev.isEmpty()) {
                    r.put("success", 0).put("msg", "Төхөөрөмжийн IMEI ирсэнгүй.");
                } else {
                    requests.put(dev, new JSONObject().put("fullname", name).put("phone", phone)
                            .put("android", p.getOrDefault("dev_android", "")));
                    r.put("success", 1).put("msg", "Хүсэлтийг хүлээн авлаа: " + name + ", утас " + phone
                            + ". Бид удахгүй холбогдоно.");
                }
                return out.put(r);
            }
            case "pass": {
                JSONObject req = requests.get(imei);
                if (req == null || !approved.contains(imei)) return -11;
                String pass = passwords.computeIfAbsent(imei, k -> String.format("%08d", random.nextInt(100_000_000)));
                return out.put(new JSONObject().put("success", 1).put("error", 0)
                        .put("display_name", req.getString("fullname")).put("pass", pass)
                        .put("company_logo", data.optString("logo", "")));
            }
            case "nv_banner": {
                JSONArray banners = list("banners");
                for (int i = 0; i < banners.length(); i++) {
                    JSONObject b = banners.getJSONObject(i);
                    String f = b.optString("file");
                    out.put(new JSONObject().put("id", b.optInt("id")).put("remote_url", "http://www.tracker.example/assets/" + f)
                            .put("filename", f).put("info", b.optString("info")).put("phone", b.optString("phone"))
                            .put("duration", b.optInt("duration", 5)));
                }
                return out;
            }
            case "nv_upload": {
                if (!passwords.containsKey(imei)) return -11;
                JSONArray items = new JSONArray(p.getOrDefault("json_data", "[]"));
                JSONArray pointIds = new JSONArray();
                JSONArray roadIds = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject it = items.getJSONObject(i);
                    String type = it.optString("data_type");
                    if (!type.equals("point") && !type.equals("road")) continue;
                    int id = nextId++;
                    JSONObject stored = new JSONObject(it.toString()).put("id", id);
                    if (type.equals("point")) {
                        uploadedPoints.put(stored.put("icon", it.optInt("type")));
                        pointIds.put(new JSONObject().put("local", it.optInt("local_id")).put("server", id));
                    } else {
                        uploadedRoads.put(stored.put("color", "FF0000"));
                        roadIds.put(new JSONObject().put("local", it.optInt("local_id")).put("server", id));
                    }
                }
                return out.put(pointIds).put(roadIds);
            }
            case "nv_all": {
                if (!passwords.containsKey(imei)) return -11;
                JSONArray points = new JSONArray();
                JSONArray roads = new JSONArray();
                JSONArray areas = new JSONArray();
                for (JSONArray src : new JSONArray[] {list("points"), uploadedPoints})
                    for (int i = 0; i < src.length(); i++) {
                        JSONObject q = src.getJSONObject(i);
                        points.put(new JSONObject().put("name", q.optString("name")).put("key", "point_" + q.optInt("id"))
                                .put("desc", q.optString("desc")).put("lat", q.optDouble("lat")).put("lng", q.optDouble("lng"))
                                .put("altitute", (int) Math.round(q.optDouble("alt", 0))).put("accuracy", (int) Math.round(q.optDouble("acc", 0)))
                                .put("icon", q.optInt("icon")).put("zoom", q.optInt("zoom", 15)));
                    }
                for (JSONArray src : new JSONArray[] {list("roads"), uploadedRoads})
                    for (int i = 0; i < src.length(); i++) {
                        JSONObject q = src.getJSONObject(i);
                        roads.put(new JSONObject().put("id", q.optInt("id")).put("key", "road_" + q.optInt("id"))
                                .put("name", q.optString("name")).put("color", q.optString("color", "FF0000"))
                                .put("size", q.optString("size", "3")).put("points", q.optString("points")));
                    }
                JSONArray src = list("areas");
                for (int i = 0; i < src.length(); i++) {
                    JSONObject q = src.getJSONObject(i);
                    areas.put(new JSONObject().put("key", "area_" + q.optInt("id")).put("name", q.optString("name"))
                            .put("color", q.optString("color")).put("size", q.optString("size", "2"))
                            .put("points", q.optString("points")));
                }
                return out.put(points).put(roads).put(areas);
            }
            case "nv_cars": {
                if (!passwords.containsKey(imei)) return -11;
                long now = System.currentTimeMillis();
                JSONArray cars = list("vehicles");
                for (int i = 0; i < cars.length(); i++) {
                    JSONObject v = cars.getJSONObject(i);
                    long reportedAt = loadedAt - v.optLong("reported_ago", 0) * 1000L;
                    long age = now - reportedAt;
                    double lat = v.optDouble("lat"), lng = v.optDouble("lng");
                    double speed = v.optDouble("speed", 0), angle = v.optDouble("angle", 0);
                    int timeout = age > FIVE_MINUTES_MS ? 1 : 0;
                    if (timeout == 0) {
                        // Dead reckoning: speed (km/h) x time since the report, along the heading.
                        double metres = speed / 3.6 * (age / 1000.0);
                        double rad = Math.toRadians(angle);
                        lat += metres * Math.cos(rad) / 111_320.0;
                        lng += metres * Math.sin(rad) / (111_320.0 * Math.cos(Math.toRadians(lat)));
                    }
                    int heading = (int) (((Math.round(angle / 10.0) * 10) % 360 + 360) % 360);
                    out.put(new JSONObject().put("id", v.optString("id")).put("name", v.optString("name"))
                            .put("desc", v.optString("desc")).put("lat", lat).put("lng", lng)
                            .put("speed", v.opt("speed") == null ? "0" : v.opt("speed")).put("angle", heading)
                            .put("timeout", timeout));
                }
                return out;
            }
            default:
                return null;
        }
    }

    private static void serveAsset(HttpExchange ex, String rel) throws IOException {
        File dir;
        synchronized (Backend.class) {
            dir = assetsDir;
        }
        File f = dir == null ? null : new File(dir, URLDecoder.decode(rel, StandardCharsets.UTF_8)).getCanonicalFile();
        if (f == null || !f.toPath().startsWith(dir.toPath()) || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray list(String name) {
        JSONArray a = data.optJSONArray(name);
        return a == null ? new JSONArray() : a;
    }

    private static int maxId(String name) throws JSONException {
        int max = 0;
        JSONArray a = list(name);
        for (int i = 0; i < a.length(); i++) max = Math.max(max, a.getJSONObject(i).optInt("id"));
        return max;
    }
}
