/*
 * Stand-in for the wallpaper, update and feedback servers that the app's code names
 * (api.wallpaper.example, updates.example, config.feedback.example). It answers from a small catalog
 * file (stubs/catalog.json) and plain solid-colour PNGs made at start, and it also works as a plain
 * HTTP proxy: with http.proxyHost=127.0.0.1 / http.proxyPort=<port> the app keeps its URLs and
 * OkHttp / HttpURLConnection send their requests here.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The constructor reads the catalog, sorts the entries newest date first (higher id first on a
 * tie) and renders one solid PNG per entry, plus a wide one when flagged, before the server
 * starts. Each request goes through route, which picks an answer by host and by path; the host
 * comes from the absolute proxy URI, or else from the Host header without its port. Anything
 * unmatched gets 404, and a RuntimeException gets 500 with its text. Page numbers and sizes below
 * 1 become page 1 and 20 items. Posted feedback bodies collect in a synchronized list that
 * feedbacks copies.
 */
public class StubServer {

    public static final String API_HOST = "api.wallpaper.example";
    public static final String UPDATE_HOST = "updates.example";
    public static final String FEEDBACK_HOST = "config.feedback.example";
    public static final String DEFAULT_CATALOG = "stubs/catalog.json";

    private static final String API_PREFIX = "/app-lock/action/wallpaper/";
    private static final Pattern BY_PAGE = Pattern.compile(API_PREFIX + "by_page_(\\d+)");
    private static final Pattern CATEGORY = Pattern.compile(API_PREFIX + "category/v2/(\\d+)");
    private static final Pattern POPULAR = Pattern.compile(API_PREFIX + "popular/v2");
    private static final Pattern DAY = Pattern.compile(API_PREFIX + "day/(\\d{8})");
    private static final Pattern IMAGE = Pattern.compile("/img/(\\d+(_wide)?\\.png)");

    private static final int DEFAULT_PAGE_SIZE = 20;
    private static final int PORTRAIT_W = 180, PORTRAIT_H = 320, WIDE_W = 640, WIDE_H = 320;

    /** One catalog entry, as in catalog.json. */
    static class Entry {
        int id;
        String date;       // yyyyMMdd
        String title;
        int[] categories;  // 1..14
        boolean popular;
        boolean wide;
    }

    private final List<Entry> entries;   // newest first
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String> feedbacks = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final ExecutorService executor;

    public StubServer(int port, String catalogPath) throws IOException {
        System.setProperty("java.awt.headless", "true");
        String json = new String(Files.readAllBytes(Paths.get(catalogPath)), StandardCharsets.UTF_8);
        entries = new ArrayList<>(Arrays.asList(new Gson().fromJson(json, Entry[].class)));
        Collections.sort(entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                int c = b.date.compareTo(a.date);
                return c != 0 ? c : b.id - a.id;
            }
        });
        for (Entry e : entries) {
            images.put(e.id + ".png", png(PORTRAIT_W, PORTRAIT_H, colorOf(e.id)));
            if (e.wide) {
                images.put(e.id + "_wide.png", png(WIDE_W, WIDE_H, colorOf(e.id)));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) over the catalog named by the system
     *  property stub.catalog, default stubs/catalog.json (relative to the working directory). */
    public static StubServer start(int port) throws IOException {
        return start(port, System.getProperty("stub.catalog", DEFAULT_CATALOG));
    }

    public static StubServer start(int port, String catalogPath) throws IOException {
        StubServer s = new StubServer(port, catalogPath);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Points HttpURLConnection and OkHttp at this server as their HTTP proxy. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    /** Every JSON body posted to the feedback server, oldest first. */
    public List<String> feedbacks() {
        synchronized (feedbacks) {
            return new ArrayList<>(feedbacks);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("StubServer listening on 127.0.0.1:" + s.port());
        // the server's dispatcher thread keeps the JVM running
    }

    // ---- routing ----

    private void route(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') >= 0) {
                host = host.substring(0, host.indexOf(':'));
            }
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        Map<String, String> query = parseQuery(uri.getRawQuery());

        if (API_HOST.equalsIgnoreCase(host)) {
            Matcher m;
            if ((m = BY_PAGE.matcher(path)).matches()) {
                sendJson(exchange, dailyPage(Integer.parseInt(m.group(1)), intParam(query, "page_count")));
                return;
            }
            if ((m = CATEGORY.matcher(path)).matches()) {
                int category = Integer.parseInt(m.group(1));
                List<Entry> list = new ArrayList<>();
                for (Entry e : entries) {
                    for (int c : e.categories) {
                        if (c == category) {
                            list.add(e);
                            break;
                        }
                    }
                }
                sendJson(exchange, urlPage(list, intParam(query, "pageNum"), intParam(query, "pageCount")));
                return;
            }
            if (POPULAR.matcher(path).matches()) {
                List<Entry> list = new ArrayList<>();
                for (Entry e : entries) {
                    if (e.popular) {
                        list.add(e);
                    }
                }
                sendJson(exchange, urlPage(list, intParam(query, "pageNum"), intParam(query, "pageCount")));
                return;
            }
            if ((m = DAY.matcher(path)).matches()) {
                // The day's own entry; a day the catalog lacks gets one in turn, by its day number.
                long day = java.time.LocalDate.parse(m.group(1), java.time.format.DateTimeFormatter.BASIC_ISO_DATE).toEpochDay();
                Entry pick = entries.get((int) Math.floorMod(day, (long) entries.size()));
                for (Entry e : entries) {
                    if (e.date.equals(m.group(1))) {
                        pick = e;
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("ret", 0);
                o.addProperty("wallPaperUrl", originUrl(pick));
                sendJson(exchange, o);
                return;
            } else if ((m = IMAGE.matcher(path)).matches() && images.containsKey(m.group(1))) {
                send(exchange, 200, "image/png", images.get(m.group(1)));
                return;
            }
        } else if (UPDATE_HOST.equalsIgnoreCase(host) && path.equals("/apps/update")) {
            JsonObject o = new JsonObject();
            o.addProperty("ret", 200);
            o.addProperty("msg", Integer.parseInt(System.getProperty("stub.latestVersion", "1")));
            sendJson(exchange, o);
            return;
        } else if (FEEDBACK_HOST.equalsIgnoreCase(host) && path.equals("/apps/feedback/add")
                && "POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendJson(exchange, feedback(readBody(exchange.getRequestBody())));
            return;
        }
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** The daily list: all entries, newest first, in pages of page_count (WallpaperResponse). */
    private JsonObject dailyPage(int page, int size) {
        if (page <= 0) {
            page = 1;
        }
        if (size <= 0) {
            size = DEFAULT_PAGE_SIZE;
        }
        int from = (page - 1) * size;
        int to = Math.min(entries.size(), from + size);
        JsonArray data = new JsonArray();
        for (int i = from; i < to; i++) {
            Entry e = entries.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", e.id);
            o.addProperty("show_date", e.date.substring(0, 4) + "." + e.date.substring(4, 6) + "." + e.date.substring(6));
            o.addProperty("title", e.title);
            o.addProperty("thumbUrl", originUrl(e));
            o.addProperty("originUrl", originUrl(e));
            if (e.wide) {
                o.addProperty("wideUrl", wideUrl(e));
            }
            data.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("result", 0);
        r.addProperty("errInfo", "");
        r.addProperty("isMore", to < entries.size() ? 1 : 0);
        r.add("data", data);
        return r;
    }

    /** A page of {originUrl, wideUrl} entries (Category / Popular); past the end, data is empty. */
    private JsonObject urlPage(List<Entry> list, int page, int size) {
        if (page <= 0) {
            page = 1;
        }
        if (size <= 0) {
            size = DEFAULT_PAGE_SIZE;
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            Entry e = list.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("originUrl", originUrl(e));
            if (e.wide) {
                o.addProperty("wideUrl", wideUrl(e));
            }
            data.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("ret", 0);
        r.addProperty("total_page", (list.size() + size - 1) / size);
        r.add("data", data);
        return r;
    }

    /** Stores the body; ret 0 when it holds a non-empty content and email, else ret 1 and a msg. */
    private JsonObject feedback(String body) {
        feedbacks.add(body);
        JsonObject r = new JsonObject();
        String missing;
        try {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            missing = isBlank(o.get("content")) ? "content" : isBlank(o.get("email")) ? "email" : null;
        } catch (RuntimeException e) {
            missing = "json body";
        }
        if (missing == null) {
            r.addProperty("ret", 0);
        } else {
            r.addProperty("ret", 1);
            r.addProperty("msg", missing + " is missing");
        }
        return r;
    }

    private static boolean isBlank(JsonElement e) {
        return e == null || !e.isJsonPrimitive() || e.getAsString().trim().isEmpty();
    }

    private static String originUrl(Entry e) {
        return "http://" + API_HOST + "/img/" + e.id + ".png";
    }

    private static String wideUrl(Entry e) {
        return "http://" + API_HOST + "/img/" + e.id + "_wide.png";
    }

    // ---- helpers ----

    private static Color colorOf(int id) {
        // golden-ratio steps around the hue circle give neighbouring ids clearly different colours
        float hue = (float) ((id * 0.618033988749895) % 1.0);
        return Color.getHSBColor(hue, 0.55f, 0.85f);
    }

    private static byte[] png(int w, int h, Color color) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = color.getRGB();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    private static int intParam(Map<String, String> query, String name) {
        try {
            return Integer.parseInt(query.get(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
