/*
 * Stand-in for the shop's web server, which can't be had: a small working replacement written from
 * the app's callers (JDK HttpServer + Gson). It keeps its data in memory, starting from seed.json, and
 * computes every answer from that data and what earlier requests changed.
 * API: http://host:port/TTShop/mobile/index.php?act=<act>&op=<op>, answered with
 * {"state":1,"datas":...} or {"state":0,"error":"..."}.
 * Start: java shopserver.ShopServer [port]   (8080 by default)
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ShopServer {

    /** An API action: returns what goes in "datas" (a String, a JsonElement, or any object Gson can write). */
    public interface Handler {
        Object handle(Req r) throws Fail;
    }

    /** A web page under /TTShop/: returns HTML. */
    public interface Page {
        String handle(Req r) throws Fail;
    }

    /** Answered as {"state":0,"error":message}. */
    public static class Fail extends Exception {
        public Fail(String message) {
            super(message);
        }
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final Db db;
    /** SMS codes "sent" by phone number: the server can't send SMS, so it prints them here. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Uploaded and seeded files by path under /TTShop/data/upload/ (or /shop/data/upload/, where the home tab's "more stores" tile looks). */
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Handler> apis = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private HttpServer http;

    public ShopServer() {
        db = new Db();
        db.load(ShopServer.class.getResourceAsStream("seed.json"));
        db.load(ShopServer.class.getResourceAsStream("seed-member.json"));
        MemberApi.register(this);
        GoodsApi.register(this);
        Pages.register(this);
    }

    public void api(String act, String op, Handler h) {
        apis.put(act + "/" + op, h);
    }

    /** path below /TTShop/, e.g. "mobile/control/appsetting/about.html" */
    public void page(String path, Page p) {
        pages.put(path, p);
    }

    public synchronized ShopServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "127.0.0.1:port", the value the app's BaseModel.HOSTIP takes. */
    public String hostIp() {
        return "127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = new ShopServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("shop server on http://" + s.hostIp() + "/TTShop/");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(this, ex);
            String path = ex.getRequestURI().getPath();
            String upload = path.startsWith("/TTShop/data/upload/") ? "/TTShop/data/upload/"
                    : path.startsWith("/shop/data/upload/") ? "/shop/data/upload/" : null;
            if (upload != null) {
                byte[] b = files.get(path.substring(upload.length()));
                if (b == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", b);
                }
                return;
            }
            if (path.endsWith("/mobile/index.php")) {
                JsonObject out = new JsonObject();
                Handler h = apis.get(r.act + "/" + r.op);
                synchronized (db) {
                    try {
                        if (h == null) throw new Fail("unknown act/op " + r.act + "/" + r.op);
                        Object d = h.handle(r);
                        out.addProperty("state", 1);
                        out.add("datas", d instanceof JsonElement ? (JsonElement) d : GSON.toJsonTree(d));
                    } catch (Fail f) {
                        out = new JsonObject();
                        out.addProperty("state", 0);
                        out.addProperty("error", f.getMessage());
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Page p = path.startsWith("/TTShop/") ? pages.get(path.substring("/TTShop/".length())) : null;
            if (p == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String html;
            synchronized (db) {
                try {
                    html = p.handle(r);
                } catch (Fail f) {
                    html = "<html><body><p>" + f.getMessage() + "</p></body></html>";
                }
            }
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    /** One request: query and form fields merged in params, multipart files in files. */
    public static class Req {
        public final ShopServer server;
        public final String act, op, baseUrl;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(ShopServer server, HttpExchange ex) throws IOException {
            this.server = server;
            String host = ex.getRequestHeaders().getFirst("Host");
            baseUrl = "http://" + (host != null ? host : server.hostIp());
            parseQuery(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            }
            act = params.get("act");
            op = params.get("op");
        }

        /** A parameter, or null. */
        public String param(String name) {
            return params.get(name);
        }

        /** A parameter that must be there and not empty. */
        public String need(String name) throws Fail {
            String v = params.get(name);
            if (v == null || v.isEmpty()) throw new Fail("缺少参数" + name);
            return v;
        }

        public int intParam(String name, int def) {
            try {
                return (int) Double.parseDouble(params.get(name));
            } catch (RuntimeException e) {
                return def;
            }
        }

        public double doubleParam(String name, double def) {
            try {
                return Double.parseDouble(params.get(name));
            } catch (RuntimeException e) {
                return def;
            }
        }

        /** The member whose session is the field "key". */
        public JsonObject member() throws Fail {
            String key = params.get("key");
            JsonObject m = key == null || key.isEmpty() ? null : server.db.find("member", "key", key);
            if (m == null) throw new Fail("请登录");
            return m;
        }

        /** Absolute URL of a file under /TTShop/data/upload/. */
        public String fileUrl(String name) {
            return baseUrl + "/TTShop/data/upload/" + name;
        }

        private void parseQuery(String q) {
            if (q == null) return;
            for (String kv : q.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                try {
                    params.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                            i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String s = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : s.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h);
                String data = part.substring(h + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!n.find()) continue;
                byte[] raw = data.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) {
                    files.put(n.group(1), raw);
                } else {
                    params.put(n.group(1), new String(raw, StandardCharsets.UTF_8));
                }
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** The in-memory tables: each a list of JSON objects whose fields are named as in the app's models. */
    public static class Db {
        public final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();

        /** Adds the tables of a seed file: {"table": [row, ...], ...}. */
        void load(InputStream in) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> t : seed.entrySet()) {
                for (JsonElement e : t.getValue().getAsJsonArray()) table(t.getKey()).add(e.getAsJsonObject());
            }
        }

        public List<JsonObject> table(String name) {
            return tables.computeIfAbsent(name, k -> new ArrayList<>());
        }

        /** The first row whose field equals value (compared as text), or null. */
        public JsonObject find(String table, String field, Object value) {
            for (JsonObject o : table(table)) {
                if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) return o;
            }
            return null;
        }

        public List<JsonObject> findAll(String table, String field, Object value) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : table(table)) {
                if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) out.add(o);
            }
            return out;
        }

        /** One more than the largest integer in field over the table. */
        public int nextId(String table, String field) {
            int max = 0;
            for (JsonObject o : table(table)) if (o.has(field)) max = Math.max(max, o.get(field).getAsInt());
            return max + 1;
        }

        public static JsonArray array(List<JsonObject> rows) {
            JsonArray a = new JsonArray();
            for (JsonObject o : rows) a.add(o);
            return a;
        }
    }
}
