// Stands in for the shop's backend: the HTTP JSON API the app calls at AppUrl.httpUrl(), the Qiniu
// form upload of Utils/QNHandler and the web pages of AppUrl, all on one loopback port.
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * POST /&lt;Action&gt;?format=json with form field body = {"HEAD":{..,"TK":userId},"DATA":..,"PAGE_INDEX",
 * "PAGE_SIZE"} answers {"CODE":200,"RAW_RESPONSE":"&lt;inner json&gt;"}. POST / is the Qiniu form upload,
 * GET /files/&lt;key&gt; serves uploads (and drawn images for seed names), GET /page/&lt;name&gt; the web pages.
 */
public class ShopServer {
    interface Action {
        Object run(Req r) throws Exception;
    }

    private final HttpServer http;
    final Store st;
    final Map<String, Action> actions = new HashMap<>();
    private final Path upDir;

    private ShopServer(int port, Path seed) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        upDir = Files.createTempDirectory("shopserver");
        st = new Store(seed, "http://127.0.0.1:" + http.getAddress().getPort());
        new Users(st, actions);
        new Catalog(st, actions);
        new Orders(st, actions);
        new Social(st, actions);
        new Money(st, actions);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with a fresh state from the seed file. */
    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port, Paths.get(System.getProperty("shop.seed", "stubs/server/seed.json")));
    }

    /** The base URL to put into the "goods.server" property. */
    public String url() {
        return st.base;
    }

    /** The SMS code last sent to the phone (the stand-in prints it instead of texting it). */
    public String smsCode(String phone) {
        synchronized (st) {
            return st.db.getJSONObject("smsCodes").getString(phone);
        }
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("shop.port", "18080"));
        ShopServer s = start(port);
        System.out.println("shop backend stand-in on " + s.url() + " (" + s.actions.size() + " actions)");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                file(ex, path.substring(7), "imageInfo".equals(ex.getRequestURI().getRawQuery()));
            } else if (path.startsWith("/page/")) {
                String html;
                synchronized (st) {
                    html = Pages.page(st, path.substring(6), query(ex.getRequestURI().getRawQuery()));
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? "not found" : html);
            } else if (path.startsWith("/qr/")) {
                qr(ex, new String(Base64.getUrlDecoder().decode(path.substring(4)), StandardCharsets.UTF_8));
            } else if (path.equals("/") && "POST".equals(ex.getRequestMethod())) {
                upload(ex, body);
            } else {
                action(ex, path.substring(1), body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private void action(HttpExchange ex, String name, byte[] body) throws Exception {
        Action a = actions.get(name);
        if (a == null) {
            send(ex, 404, "text/plain", "no action " + name);
            return;
        }
        Map<String, String> form = query(new String(body, StandardCharsets.ISO_8859_1));
        JSONObject env = JSON.parseObject(form.getOrDefault("body", "{}"));
        Object inner;
        synchronized (st) {
            inner = a.run(new Req(env));
        }
        JSONObject outer = new JSONObject();
        outer.put("CODE", 200);
        outer.put("RAW_RESPONSE", JSON.toJSONString(inner, SerializerFeature.DisableCircularReferenceDetect));
        send(ex, 200, "application/json; charset=utf-8", outer.toJSONString());
    }

    /** Qiniu form upload: multipart fields token, key (optional) and file; replies {key, hash}. */
    private void upload(HttpExchange ex, byte[] body) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) {
                continue;
            }
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, sep));
            if (m.find()) {
                fields.put(m.group(1), part.substring(sep + 4, part.length() - 2));
            }
        }
        // Only checks that the token and file fields are present and never looks at the token's
        // content, unlike Qiniu, which rejects an upload whose upload token does not verify.
        if (!fields.containsKey("token") || !fields.containsKey("file")) {
            send(ex, 400, "application/json", "{\"error\":\"token and file required\"}");
            return;
        }
        byte[] data = fields.get("file").getBytes(StandardCharsets.ISO_8859_1);
        // The hash sent back is the lowercase hex SHA-1 of the file bytes, unlike Qiniu, whose
        // hash is its URL-safe Base64 etag built from the SHA-1. As on Qiniu, this hash also
        // becomes the key when no key is given.
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            hash.append(String.format("%02x", b));
        }
        String key = fields.getOrDefault("key", "").isEmpty() ? hash.toString() : fields.get("key");
        Files.write(upDir.resolve(key.replace('/', '_')), data);
        JSONObject r = new JSONObject();
        r.put("key", key);
        r.put("hash", hash.toString());
        ex.getResponseHeaders().add("X-Reqid", hash.substring(0, 16));
        send(ex, 200, "application/json", r.toJSONString());
    }

    /**
     * An uploaded file, or for an image name from the seed a drawn picture of that name; with info,
     * the image's size as Qiniu's "?imageInfo" gives it.
     */
    private void file(HttpExchange ex, String key, boolean info) throws IOException {
        Path p = upDir.resolve(key.replace('/', '_'));
        if (info) {
            BufferedImage img = Files.exists(p) ? ImageIO.read(p.toFile()) : key.matches(".*\\.(png|jpg)") ? new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB) : null;
            // The reply carries only width and height, unlike Qiniu's imageInfo, which also
            // reports format, size and color model. For a seed image name that was never uploaded,
            // it gives the 240 by 240 size that the drawn picture has.
            send(ex, img == null ? 404 : 200, "application/json", img == null ? "{\"error\":\"no image\"}"
                    : "{\"width\":" + img.getWidth() + ",\"height\":" + img.getHeight() + "}");
        } else if (Files.exists(p)) {
            byte[] b = Files.readAllBytes(p);
            String type = URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(b));
            send(ex, 200, type == null ? "application/octet-stream" : type, b);
        } else if (key.matches(".*\\.(png|jpg)")) {
            BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(key.hashCode() | 0x404040));
            g.fillRect(0, 0, 240, 240);
            g.setColor(Color.WHITE);
            g.drawString(key, 12, 120);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else {
            send(ex, 404, "text/plain", "no file " + key);
        }
    }

    /** A QR code image of the text, from /qr/&lt;text in URL-safe Base64&gt; (share codes point at /page/share). */
    private void qr(HttpExchange ex, String text) throws Exception {
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** One request: the envelope, its DATA as object (or array) and the caller. */
    static class Req {
        final JSONObject env;
        final JSONObject d;
        final JSONArray arr;

        Req(JSONObject env) {
            this.env = env;
            Object data = env.get("DATA");
            arr = data instanceof JSONArray ? (JSONArray) data : null;
            d = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
        }

        /** The caller: HEAD.TK, else DATA.USER_ID. */
        String me() {
            JSONObject head = env.getJSONObject("HEAD");
            String tk = head == null ? null : head.getString("TK");
            return tk != null && !tk.isEmpty() ? tk : d.getString("USER_ID");
        }

        /** The user that DATA names under key, else the caller. */
        String uid(String key) {
            return has(key) ? s(key) : me();
        }

        boolean paged() {
            return env.containsKey("PAGE_INDEX");
        }

        int index() {
            return env.getIntValue("PAGE_INDEX");
        }

        int size() {
            return env.containsKey("PAGE_SIZE") ? env.getIntValue("PAGE_SIZE") : 20;
        }

        String s(String k) {
            String v = d.getString(k);
            return v == null ? "" : v;
        }

        int i(String k) {
            String v = d.getString(k);
            return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
        }

        double n(String k) {
            String v = d.getString(k);
            return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
        }

        boolean has(String k) {
            return d.get(k) != null && !"".equals(d.getString(k));
        }
    }
}
