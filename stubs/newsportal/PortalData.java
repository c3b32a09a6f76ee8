// Stand-in for the news-portal server: its data, in memory, seeded from seed.json.
package newsportal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PortalData {
    static final String NEWS_CLASS = "com.servnce.framework.cesplat.news.model.NewsInfo";
    static final String ACTIVITY_CLASS = "com.shangbao.caijing.model.Activity";

    final String host;
    String version;
    int registerPoints;
    final List<JsonObject> classes = new ArrayList<>();
    final Map<String, JsonObject> topics = new LinkedHashMap<>();
    /** News and activities, newest first. */
    final Map<String, JsonObject> news = new LinkedHashMap<>();
    final Map<String, JsonObject> activities = new LinkedHashMap<>();
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final List<JsonObject> pointRules = new ArrayList<>();
    final List<String> hotKeywords = new ArrayList<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Records kept oldest first; lists show them newest first. */
    final List<JsonObject> comments = new ArrayList<>();
    final List<JsonObject> addresses = new ArrayList<>();
    final List<JsonObject> pointRecords = new ArrayList<>();
    final List<JsonObject> exchanges = new ArrayList<>();
    final List<JsonObject> deets = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> inviteLogs = new ArrayList<>();
    /** Keyed by user Guid + "|" + target Guid. */
    final Set<String> praises = new HashSet<>();
    final Map<String, JsonObject> collections = new LinkedHashMap<>();
    final Map<String, JsonObject> applies = new LinkedHashMap<>();
    /** Verification codes by phone, email or account. */
    final Map<String, String> codes = new HashMap<>();
    final Map<String, JsonObject> devices = new HashMap<>();

    PortalData(String host) {
        this.host = host;
        JsonObject seed = JsonParser.parseString(readSeed().replace("{host}", host)).getAsJsonObject();
        version = seed.get("Version").getAsString();
        registerPoints = seed.get("RegisterPoints").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("classes")) {
            classes.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            t.addProperty("PhotoUrl", img(t.get("PhotoUrl").getAsString()));
            topics.put(t.get("Guid").getAsString(), t);
        }
        for (JsonObject n : sortedByDate(seed.getAsJsonArray("news"))) {
            JsonObject c = classOf(n.get("ClassId").getAsString());
            n.addProperty("ClassifyName", c.get("Name").getAsString());
            news.put(n.get("Guid").getAsString(), item(n, NEWS_CLASS));
        }
        for (JsonObject a : sortedByDate(seed.getAsJsonArray("activities"))) {
            def(a, "ClassId", "");
            activities.put(a.get("Guid").getAsString(), item(a, ACTIVITY_CLASS));
        }
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("PhotoUrl", img(p.get("PhotoUrl").getAsString()));
            products.put(p.get("Guid").getAsString(), p);
        }
        for (JsonElement e : seed.getAsJsonArray("pointRules")) {
            pointRules.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("hotKeywords")) {
            hotKeywords.add(e.getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            u.addProperty("HeadPhoto", img(u.get("HeadPhoto").getAsString()));
            addUser(u);
        }
        for (JsonElement e : seed.getAsJsonArray("addresses")) {
            addresses.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("pointRecords")) {
            pointRecords.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("exchanges")) {
            exchanges.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            def(c, "UserId", "");
            def(c, "UserName", "");
            c.addProperty("HeadPhoto", img(c.has("HeadPhoto") ? c.get("HeadPhoto").getAsString() : ""));
            def(c, "PraiseCount", 0);
            JsonObject target = target(c.get("ClassId").getAsString());
            c.addProperty("ClassName", target.get("ClassName").getAsString());
            comments.add(c);
        }
        Collections.sort(comments, (a, b) -> str(a, "PostDate").compareTo(str(b, "PostDate")));
        for (JsonObject c : comments) {
            JsonObject target = target(str(c, "ClassId"));
            target.addProperty("RemarkCount", target.get("RemarkCount").getAsInt() + 1);
        }
        for (JsonObject u : users.values()) {
            syncAddress(u);
        }
    }

    private static String readSeed() {
        try (InputStream in = PortalData.class.getResourceAsStream("seed.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed.json unreadable", e);
        }
    }

    private static List<JsonObject> sortedByDate(JsonArray array) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : array) {
            l.add(e.getAsJsonObject());
        }
        Collections.sort(l, (a, b) -> str(b, "PublishDate").compareTo(str(a, "PublishDate")));
        return l;
    }

    /** Fills every key the app's news and activity pages read, so none is missing or null. */
    private JsonObject item(JsonObject n, String className) {
        n.addProperty("ClassName", className);
        def(n, "PostDate", str(n, "PublishDate"));
        def(n, "Layout", "0");
        def(n, "IsTop", false);
        def(n, "Remarkable", true);
        def(n, "Keyword", "");
        def(n, "NewsTopicId", "");
        def(n, "Grouping", "");
        def(n, "Source", "示例资讯");
        def(n, "SourceUrl", "");
        def(n, "VisitNum", 0);
        def(n, "PraiseCount", 0);
        def(n, "RemarkCount", 0);
        def(n, "CollectionCount", 0);
        def(n, "Idx", 0);
        JsonArray photos = new JsonArray();
        if (n.has("Photos")) {
            for (JsonElement e : n.getAsJsonArray("Photos")) {
                JsonObject p = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                String url = e.isJsonObject() ? str(p, "PhotoUrl") : e.getAsString();
                p.addProperty("PhotoUrl", img(url));
                def(p, "Title", str(n, "Title"));
                def(p, "Brief", "");
                photos.add(p);
            }
        }
        n.add("Photos", photos);
        n.addProperty("PhotoCount", photos.size());
        n.addProperty("PhotoUrl", photos.size() > 0 ? str(photos.get(0).getAsJsonObject(), "PhotoUrl") : "");
        JsonObject user = new JsonObject();
        user.addProperty("UserName", str(n, "Source"));
        user.addProperty("HeadPhoto", img("head.png"));
        n.add("User", user);
        def(n, "Content", "<p>" + str(n, "Brief") + "</p>");
        return n;
    }

    String img(String name) {
        return name.isEmpty() || name.startsWith("http") ? name : host + "/img/" + name;
    }

    static void def(JsonObject o, String key, Object value) {
        if (!o.has(key) || o.get(key).isJsonNull()) {
            o.add(key, value instanceof Boolean ? new JsonPrimitive((Boolean) value)
                    : value instanceof Number ? new JsonPrimitive((Number) value) : new JsonPrimitive("" + value));
        }
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    JsonObject classOf(String guid) {
        for (JsonObject c : classes) {
            if (str(c, "Guid").equals(guid)) {
                return c;
            }
        }
        throw new IllegalStateException("unknown news class " + guid);
    }

    /** A news item or an activity, or null. */
    JsonObject target(String guid) {
        JsonObject t = news.get(guid);
        return t != null ? t : activities.get(guid);
    }

    static String key(JsonObject user, String guid) {
        return (user == null ? "" : str(user, "Guid")) + "|" + guid;
    }

    /** A copy of a news item or activity with the asking user's Praised, Collected and ActivityApplyed. */
    JsonObject view(JsonObject item, JsonObject user) {
        JsonObject v = item.deepCopy();
        String k = key(user, str(item, "Guid"));
        v.addProperty("Praised", user != null && praises.contains(k));
        v.addProperty("Collected", user != null && collections.containsKey(k));
        if (ACTIVITY_CLASS.equals(str(item, "ClassName"))) {
            v.addProperty("ActivityApplyed", user != null && applies.containsKey(k));
        }
        return v;
    }

    JsonObject commentView(JsonObject c, JsonObject user) {
        JsonObject v = c.deepCopy();
        JsonObject author = users.get(str(c, "UserId"));
        if (author != null) {
            v.addProperty("UserName", str(author, "UserName"));
            v.addProperty("HeadPhoto", str(author, "HeadPhoto"));
        }
        v.addProperty("Praised", user != null && praises.contains(key(user, str(c, "Guid"))));
        return v;
    }

    /** The user as the app stores it: every field but the password. */
    static JsonObject userView(JsonObject u) {
        JsonObject v = u.deepCopy();
        v.remove("Password");
        return v;
    }

    void addUser(JsonObject u) {
        def(u, "Phone", "");
        def(u, "Email", "");
        def(u, "HeadPhoto", "");
        def(u, "OpenId", "");
        def(u, "Address", "");
        def(u, "Points", 0);
        users.put(str(u, "Guid"), u);
    }

    /** The user whose UserName, Phone or Email is the given account. */
    JsonObject userByAccount(String account) {
        if (account.isEmpty()) {
            return null;
        }
        for (JsonObject u : users.values()) {
            if (account.equals(str(u, "UserName")) || account.equals(str(u, "Phone")) || account.equals(str(u, "Email"))) {
                return u;
            }
        }
        return null;
    }

    void addPoints(JsonObject user, int points, String brief) {
        user.addProperty("Points", user.get("Points").getAsInt() + points);
        JsonObject r = new JsonObject();
        r.addProperty("Guid", NewsPortalServer.newGuid());
        r.addProperty("UserId", str(user, "Guid"));
        r.addProperty("Brief", brief);
        r.addProperty("Point", (points >= 0 ? "+" : "") + points);
        r.addProperty("PostDate", NewsPortalServer.now());
        pointRecords.add(r);
    }

    /** Records of one user, newest first. */
    static List<JsonObject> mine(List<JsonObject> records, JsonObject user) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : records) {
            if (str(r, "UserId").equals(str(user, "Guid"))) {
                l.add(0, r);
            }
        }
        return l;
    }

    /** Keeps one default address per user (the first when none is) and mirrors it into the user's Address. */
    void syncAddress(JsonObject user) {
        List<JsonObject> mine = mine(addresses, user);
        JsonObject def = null;
        for (JsonObject a : mine) {
            if (a.get("IsDefault").getAsBoolean()) {
                def = a;
            }
        }
        if (def == null && !mine.isEmpty()) {
            def = mine.get(mine.size() - 1);
            def.addProperty("IsDefault", true);
        }
        if (def == null) {
            user.addProperty("Address", "");
        } else {
            JsonObject a = new JsonObject();
            a.addProperty("Name", str(def, "Name"));
            a.addProperty("Address", str(def, "Address"));
            a.addProperty("Telphone", str(def, "Telphone"));
            user.addProperty("Address", a.toString());
        }
    }
}
