// Stand-in for the app's servers (device API, web-UI zips, effect files and the serial service), loopback only, for the start command and the tests.
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Every request path goes through one context, and each answer is built from the JSON in data, the
 * applied set or a fresh random token. start() gives a server that is already listening, and
 * stop() ends it.
 */
public class StandInServer {
    /**
     * Parsed from standin/data.json. The routes read its devices, listCode, app, effects, down and
     * address keys.
     */
    public final JsonObject data;
    /**
     * Holds one line per request: the path, a space, then the parameters in key order joined by &.
     * For example "/api/getInfo uuid=a". It is synchronized because up to four handler threads add
     * to it.
     */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final ExecutorService executor;
    /**
     * Holds the serials sent to applySerialUnlock for the life of the server. checkIPForSerialRule
     * answers differently once a serial is in here.
     */
    private final Set<String> applied = Collections.synchronizedSet(new HashSet<String>());
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private StandInServer(int port) throws IOException {
        data = loadData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The threads are daemons so they never keep the JVM alive; main blocks on its own join
        // instead.
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        // Starting here means start() hands back a server that already accepts requests.
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    private static JsonObject loadData() throws IOException {
        ClassLoader cl = StandInServer.class.getClassLoader();
        InputStream in = cl == null ? null : cl.getResourceAsStream("standin/data.json");
        // Falls back to the context class loader when the class's own loader is null or lacks the
        // resource.
        if (in == null) in = Thread.currentThread().getContextClassLoader().getResourceAsStream("standin/data.json");
        if (in == null) throw new IOException("resource standin/data.json not found on the class path");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    public String base() {
        // Reads the port from the bound address, so start(0) reports the port the system actually
        // picked.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 does not wait for open exchanges, and shutdownNow interrupts the handler
        // threads.
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        // The port comes from the standin.port system property, 8765 by default. The base URL is
        // printed and flushed so a launching process can read it from stdout.
        StandInServer s = start(Integer.getInteger("standin.port", 8765));
        System.out.println(s.base());
        System.out.flush();
        // Joining its own thread blocks forever, which keeps the non-daemon main thread, and so
        // the JVM, alive.
        Thread.currentThread().join();
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            StringBuilder line = new StringBuilder(path);
            String sep = " ";
            for (Map.Entry<String, String> e : p.entrySet()) {
                line.append(sep).append(e.getKey()).append('=').append(e.getValue());
                sep = "&";
            }
            // Logging happens before routing, so 404 and 503 requests are recorded too.
            log.add(line.toString());
            route(ex, path, p);
        } catch (RuntimeException e) {
            // A RuntimeException from parsing or routing, such as a bad key in obj or str, becomes
            // a 500 whose body is the exception text. An IOException propagates to HttpServer
            // instead.
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            // Closing in finally ends every exchange, whichever branch answered.
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        JsonObject r;
        String qr = base() + "/qr.png";
        // A path equal to data's "down" value gets a 503 before any other route is tried.
        if (path.equals(str(data, "down"))) {  // a test takes this path down
            send(ex, 503, "text/plain; charset=utf-8", "down".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/api/getDSPList")) {
            // The first list element carries mac_list with every device's entry; each device then
            // follows as its own element. Two devices therefore give a list of three.
            JsonArray list = new JsonArray(), macs = new JsonArray();
            for (JsonElement d : devices()) macs.add(entry(d.getAsJsonObject()));
            list.add(obj("uuid", "", "mac_list", macs));
            for (JsonElement d : devices()) list.add(entry(d.getAsJsonObject()));
            // listCode is copied as stored; if the key is missing, obj writes null.
            r = obj("code", data.get("listCode"), "data", list);
        } else if (path.equals("/api/getInfo")) {
            JsonObject d = device(p.get("uuid"));
            // An unknown or missing uuid still gets HTTP 200, with code 1 in the body.
            r = d == null ? obj("code", 1, "msg", "unknown device", "data", null) : obj("code", 0, "data", entry(d));
        } else if (path.startsWith("/zip/") && path.endsWith(".zip")) {
            // Takes the text between "/zip/" and ".zip", so "/zip/abc.zip" looks up the device
            // "abc".
            JsonObject d = device(path.substring(5, path.length() - 4));
            if (d == null) { notFound(ex); return; }
            String html = str(d, "index").replace("{app_id}", str(d, "app_id"));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bos);
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(html.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            // close() writes the zip's central directory, so it must come before toByteArray().
            zip.close();
            send(ex, 200, "application/zip", bos.toByteArray());
            return;
        } else if (path.equals("/api/getUpgrade")) {
            JsonObject app = data.getAsJsonObject("app");
            JsonArray apps = new JsonArray();
            // The stored app url is a path, and it is made absolute against this server's base.
            apps.add(obj("version", str(app, "version"), "url", base() + str(app, "url")));
            r = obj("code", 0, "data", obj("remark", str(app, "remark"), "appList", apps));
        } else if (path.equals("/api/saveConnectLog")) {
            r = obj("code", 0, "data", null);
        } else if (path.startsWith("/eff/")) {
            JsonObject effects = data.getAsJsonObject("effects");
            String name = path.substring(5);
            // A name that is absent or stored as JSON null gives 404.
            if (effects == null || !effects.has(name) || effects.get(name).isJsonNull()) { notFound(ex); return; }
            send(ex, 200, "text/plain; charset=utf-8", effects.get(name).getAsString().getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.equals("/api/signToken")) {
            byte[] b = new byte[16];
            random.nextBytes(b);
            StringBuilder hex = new StringBuilder();
            // The & 0xff stops negative bytes from printing as ffffff.., so 16 bytes always give
            // 32 hex characters.
            for (byte x : b) hex.append(String.format("%02x", x & 0xff));
            r = obj("code", 0, "data", hex.toString());
        } else if (path.equals("/api/v1/checkSerialRule")) {
            r = obj("code", 1);  // never unlocks
        } else if (path.equals("/api/v1/checkIPForSerialRule")) {
            String serial = p.get("apply_serial");
            // A serial already applied gets 1002 with the QR URL; any other, or none, gets 1004
            // with the configured address.
            r = serial != null && applied.contains(serial) ? obj("code", 1002, "qr_url", qr)
                    : obj("code", 1004, "address", str(data, "address"));
        } else if (path.equals("/api/v1/applySerialUnlock")) {
            // A repeated serial is simply kept once by the set.
            if (p.get("apply_serial") != null) applied.add(p.get("apply_serial"));
            r = obj("code", 0, "qr_url", qr);
        } else if (path.equals("/api/useLog") || path.equals("/api/errLog")) {
            r = obj("code", 0);
        } else if (path.equals("/qr.png")) {
            send(ex, 200, "image/png", qrPng());
            return;
        } else {
            notFound(ex);
            return;
        }
        // Every JSON route ends here with status 200; routes that return earlier send their own
        // bytes.
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    /** Builds a JSON object from key, value pairs (values: JsonElement, Number, String or null). */
    private static JsonObject obj(Object... kv) {
        // Arguments are key, value pairs. An odd count throws ArrayIndexOutOfBounds, and other
        // value types go in as strings, so Boolean true becomes "true". For example, obj("code",
        // 0, "data", null) gives {"code":0,"data":null}.
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            JsonElement e = v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString());
            o.add((String) kv[i], e);
        }
        return o;
    }

    private JsonArray devices() {
        JsonArray a = data.getAsJsonArray("devices");
        // Without a devices key the device routes see no devices, rather than throwing.
        return a == null ? new JsonArray() : a;
    }

    private JsonObject device(String uuid) {
        if (uuid == null) return null;
        for (JsonElement d : devices()) {
            // With duplicate uuids the first matching device wins.
            if (uuid.equals(str(d.getAsJsonObject(), "uuid"))) return d.getAsJsonObject();
        }
        return null;
    }

    private JsonObject entry(JsonObject d) {
        return obj("mac_name", str(d, "mac_name"), "uuid", str(d, "uuid"), "app_id", str(d, "app_id"),
                "app_url", base() + "/zip/" + str(d, "uuid") + ".zip");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        // A missing or null key reads as an empty string. An object or array value makes
        // getAsString throw, which handle turns into a 500.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static byte[] qrPng() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                // The 64x64 image is split into 8x8 cells of 8 pixels. Cells in three 2x2 corners
                // are always black, and the rest follow the arithmetic test. The output is the
                // same on every call.
                int cx = x / 8, cy = y / 8;
                boolean black = ((cx * 7 + cy * 3 + cx * cy) % 3 == 0) || (cx < 2 && cy < 2) || (cx > 5 && cy < 2) || (cx < 2 && cy > 5);
                img.setRGB(x, y, black ? 0x000000 : 0xffffff);
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no body; otherwise the exact length is sent as
        // a fixed-length response.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    // ---- parameters: query string, urlencoded and multipart bodies ----

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        // A TreeMap keeps keys sorted for a stable log line. Body values are added after the
        // query, so a key in both takes the body's value.
        Map<String, String> p = new TreeMap<String, String>();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return p;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase();
        if (lower.startsWith("multipart/form-data")) {
            int b = lower.indexOf("boundary=");
            if (b >= 0) {
                // The boundary is cut from the original-case header, with quotes and any following
                // parameters removed. For example, boundary="ab"; x=y gives ab.
                String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
                // ISO-8859-1 maps each byte to exactly one char, so splitting on the delimiter
                // cannot corrupt multibyte UTF-8.
                parseMultipart(new String(body, StandardCharsets.ISO_8859_1), "--" + boundary, p);
            }
        } else if (lower.startsWith("application/x-www-form-urlencoded") || type.isEmpty()) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseMultipart(String body, String delim, Map<String, String> p) {
        // The preamble and the closing "--" piece have no blank header line and are skipped by the
        // check below.
        for (String part : body.split(java.util.regex.Pattern.quote(delim))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int n = headEnd < 0 ? -1 : part.substring(0, headEnd).indexOf("name=\"");
            int close = n < 0 ? -1 : part.indexOf('"', n + 6);
            // Skips parts whose name attribute is missing or not closed inside the headers.
            if (close < 0 || close > headEnd) continue;
            String value = part.substring(headEnd + 4);
            // Drops the CRLF that precedes the next delimiter.
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            // the body was read as ISO-8859-1 so bytes survive; turn names and values back into UTF-8 text
            p.put(new String(part.substring(n + 6, close).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                    new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static void parseUrlEncoded(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            // Empty pairs, as in "a=1&&b=2", are skipped. A pair without '=' gets an empty value.
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException e) {
                // Malformed percent escapes keep the raw key and value instead of failing the
                // request.
                p.put(k, v);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}
