// Stand-in for the news-portal server that the app talks to (AsyHttp.Host): a small working HTTP
// server on 127.0.0.1 with its data in memory, seeded from seed.json. Every call is a POST to
// /<Controller>/<action>.json answered with {"result":1,"msg":"","data":{...}}, or result 0 with a
// message, or result -1 when a session user is needed. Images and a short sound are served under
// /img/.
package newsportal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NewsPortalServer {
    interface Action {
        /** The reply's data object (null means {}), or a Fail. */
        JsonObject run(Request r) throws Fail;
    }

    static class Fail extends Exception {
        final int result;

        Fail(String msg) {
            this(0, msg);
        }

        Fail(int result, String msg) {
            super(msg);
            this.result = result;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final Map<String, Action> routes = new HashMap<>();
    /** Session id to user Guid ("" when nobody is logged in). */
    final Map<String, String> sessions = new HashMap<>();
    /** Uploaded files by name, served under /img/. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    final PortalData data;

    private NewsPortalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        data = new PortalData(getHost());
        NewsController.register(this);
        ActivityController.register(this);
        UserController.register(this);
        MallController.register(this);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with fresh seed data; port 0 takes a free port. */
    public static NewsPortalServer start(int port) {
        try {
            return new NewsPortalServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getHost() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The version /InstallDevices/register.json answers; an app of another version offers an update. */
    public synchronized void setAppVersion(String version) {
        data.version = version;
    }

    /** The verification code last sent to that phone or email (what its SMS or mail shows), or null. */
    public synchronized String sentCode(String to) {
        return data.codes.get(to);
    }

    /** The feedback received, oldest first: Content, and UserId ("" when no one was logged in). */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(data.feedback);
    }

    /** Sets one field of the news item or comment with that Guid, as the portal's editors can. */
    public synchronized void edit(String guid, String key, Object value) {
        List<JsonObject> all = new ArrayList<>(data.news.values());
        all.addAll(data.comments);
        for (JsonObject o : all) {
            if (guid.equals(o.get("Guid").getAsString())) {
                o.add(key, GSON.toJsonTree(value));
            }
        }
    }

    public static void main(String[] args) {
        NewsPortalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getHost());
    }

    void route(String path, Action action) {
        routes.put(path, action);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                serveImage(ex, path.substring(5));
                return;
            }
            JsonObject reply = new JsonObject();
            try {
                Action action = routes.get(path);
                if (action == null) {
                    throw new Fail("接口不存在");
                }
                JsonObject d = action.run(new Request(this, ex));
                reply.addProperty("result", 1);
                reply.addProperty("msg", "");
                reply.add("data", d == null ? new JsonObject() : d);
            } catch (Fail f) {
                reply.addProperty("result", f.result);
                reply.addProperty("msg", f.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    "{\"result\":0,\"msg\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        byte[] bytes = uploads.get(name);
        if (bytes == null && name.matches("[A-Za-z0-9_-]+\\.(png|wav)")) {
            try (InputStream in = NewsPortalServer.class.getResourceAsStream("img/" + name)) {
                if (in != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    bytes = out.toByteArray();
                }
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav" : "image/jpeg", bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Keeps an uploaded file and answers its absolute URL. */
    String saveUpload(Request.Upload file) {
        String name = "up" + newGuid() + (file.fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
        uploads.put(name, file.bytes);
        return getHost() + "/img/" + name;
    }

    static String newGuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** {"list":[...]} */
    static JsonObject list(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("list", a);
        return d;
    }

    /**
     * One page of items: {"list":[...],"page":n,"pageCount":n,"totalNumber":n}. The page comes from
     * page or sevpagespage (0 or missing means 1), its size from sevpagecount or pageSize (20 when
     * neither is given).
     */
    static JsonObject page(List<JsonObject> items, Request r) {
        int page = Math.max(1, r.number("page", r.number("sevpagespage", 1)));
        int size = r.number("sevpagecount", r.number("pageSize", 20));
        if (size < 1) {
            size = 20;
        }
        int from = Math.min(items.size(), (page - 1) * size);
        JsonObject d = list(items.subList(from, Math.min(items.size(), from + size)));
        d.addProperty("page", page);
        d.addProperty("pageCount", (items.size() + size - 1) / size);
        d.addProperty("totalNumber", items.size());
        return d;
    }
}
