// Stand-in for the news-portal server: the /News/ endpoints (classes, news, topics, comments,
// likes, favourites, search and tip-offs). Comments, likes and favourites also serve activities.
package newsportal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static newsportal.NewsPortalServer.list;
import static newsportal.NewsPortalServer.page;
import static newsportal.PortalData.str;

class NewsController {
    static void register(final NewsPortalServer s) {
        final PortalData d = s.data;
        s.route("/News/listClass.json", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : d.classes) {
                JsonObject v = c.deepCopy();
                v.addProperty("NewsInfoCount", news(d, r, str(c, "Guid"), false).size());
                l.add(v);
            }
            return list(l);
        });
        s.route("/News/listNewsInfoTopHome.json", r -> list(news(d, r, null, true)));
        s.route("/News/listNewsInfoTop.json", r -> page(news(d, r, null, false), r));
        s.route("/News/listNewsInfoPublishTopByClass.json", r -> list(news(d, r, r.text("ClassId"), true)));
        s.route("/News/listNewsInfoPublishByClass.json", r -> page(news(d, r, r.text("ClassId"), false), r));
        s.route("/News/viewNewsInfoPublish.json", r -> {
            JsonObject n = d.news.get(r.text("Guid"));
            if (n == null) {
                throw new NewsPortalServer.Fail("该新闻不存在");
            }
            return d.view(n, r.user());
        });
        s.route("/News/listRelatedNews.json", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject n : d.news.values()) {
                if (!str(n, "Guid").equals(r.text("Guid")) && sharesKeyword(n, r.text("Keyword"))) {
                    l.add(d.view(n, r.user()));
                }
            }
            return page(l, r);
        });
        s.route("/News/listNewsRemarks.json", r -> comments(d, r));
        s.route("/News/remark.json", r -> remark(d, r));
        s.route("/News/remarkPraise.json", r -> remarkPraise(d, r));
        s.route("/News/praise.json", r -> praise(d, r));
        s.route("/News/collection.json", r -> collection(d, r));
        s.route("/News/myRemark.json", r -> {
            JsonObject u = r.needUser();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : PortalData.mine(d.comments, u)) {
                l.add(d.commentView(c, u));
            }
            return page(l, r);
        });
        s.route("/News/deleteRemark.json", r -> {
            JsonObject u = r.needUser();
            JsonObject c = owned(d.comments, r.text("Guid"), u, "评论不存在");
            d.comments.remove(c);
            JsonObject t = d.target(str(c, "ClassId"));
            if (t != null) {
                t.addProperty("RemarkCount", t.get("RemarkCount").getAsInt() - 1);
            }
            return null;
        });
        s.route("/News/myCollection.json", r -> {
            JsonObject u = r.needUser();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : d.collections.values()) {
                JsonObject t = d.target(str(c, "ClassId"));
                if (str(c, "UserId").equals(str(u, "Guid")) && t != null) {
                    JsonObject v = c.deepCopy();
                    for (String k : new String[]{"Title", "Brief", "ClassifyName", "PhotoUrl"}) {
                        v.addProperty(k, str(t, k));
                    }
                    v.add("PhotoCount", t.get("PhotoCount"));
                    l.add(0, v);
                }
            }
            return page(l, r);
        });
        s.route("/News/myDeets.json", r -> page(PortalData.mine(d.deets, r.needUser()), r));
        s.route("/News/deet.json", r -> {
            JsonObject u = r.needUser();
            JsonObject deet = new JsonObject();
            deet.addProperty("Guid", NewsPortalServer.newGuid());
            deet.addProperty("UserId", str(u, "Guid"));
            deet.addProperty("Brief", r.need("Brief", "请输入爆料内容"));
            deet.addProperty("Status", "0");
            deet.addProperty("PostDate", NewsPortalServer.now());
            // Read by the photo page its photos open: a tip-off takes no comments or likes.
            deet.addProperty("Remarkable", false);
            deet.addProperty("Praised", false);
            JsonArray photos = new JsonArray();
            if (r.files.containsKey("Photos")) {
                for (Request.Upload f : r.files.get("Photos")) {
                    JsonObject p = new JsonObject();
                    p.addProperty("PhotoUrl", s.saveUpload(f));
                    photos.add(p);
                }
            }
            deet.add("Photos", photos);
            deet.addProperty("PhotoCount", photos.size());
            d.deets.add(deet);
            return deet;
        });
        s.route("/News/deleteDeet.json", r -> {
            d.deets.remove(owned(d.deets, r.text("Guid"), r.needUser(), "爆料不存在"));
            return null;
        });
        s.route("/News/hotKeywords.json", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (String k : d.hotKeywords) {
                l.add(keyword(k));
            }
            return list(l);
        });
        s.route("/News/relatedSearch.json", r -> {
            String typed = r.text("Keyword");
            Set<String> words = new LinkedHashSet<>(d.hotKeywords);
            for (JsonObject n : d.news.values()) {
                for (String w : str(n, "Keyword").split(" ")) {
                    words.add(w);
                }
            }
            List<JsonObject> l = new ArrayList<>();
            for (String w : words) {
                if (!typed.isEmpty() && !w.isEmpty() && w.contains(typed)) {
                    l.add(keyword(w));
                }
            }
            return list(l);
        });
        s.route("/News/searchNews.json", r -> {
            String k = r.text("Keyword").toLowerCase();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject n : d.news.values()) {
                String text = (str(n, "Title") + "\n" + str(n, "Brief") + "\n" + str(n, "Keyword")).toLowerCase();
                if (!k.isEmpty() && text.contains(k)) {
                    l.add(d.view(n, r.user()));
                }
            }
            return page(l, r);
        });
        s.route("/News/viewTopic.json", r -> {
            JsonObject t = d.topics.get(r.text("Guid"));
            if (t == null) {
                throw new NewsPortalServer.Fail("专题不存在");
            }
            return t.deepCopy();
        });
        s.route("/News/listNewsInfoByTopic.json", r -> {
            JsonObject t = d.topics.get(r.text("NewsTopicId"));
            List<JsonObject> l = new ArrayList<>();
            if (t != null) {
                // Grouped rows follow the topic's Grouping order; the rest come last.
                List<String> groups = new ArrayList<>();
                for (int i = 0; i < t.getAsJsonArray("Grouping").size(); i++) {
                    groups.add(t.getAsJsonArray("Grouping").get(i).getAsString());
                }
                groups.add(null);
                for (String g : groups) {
                    for (JsonObject n : d.news.values()) {
                        boolean inGroup = g == null ? !groups.contains(str(n, "Grouping")) : g.equals(str(n, "Grouping"));
                        if (str(n, "NewsTopicId").equals(str(t, "Guid")) && inGroup) {
                            l.add(d.view(n, r.user()));
                        }
                    }
                }
            }
            return page(l, r);
        });
    }

    /**
     * News newest first: of one class, or for the headlines of every class but the Layout 1
     * ("V言") ones; only the IsTop ones for a carousel.
     */
    private static List<JsonObject> news(PortalData d, Request r, String classId, boolean top) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject n : d.news.values()) {
            boolean inClass = classId == null ? d.classOf(str(n, "ClassId")).get("Layout").getAsInt() != 1
                    : str(n, "ClassId").equals(classId);
            if (inClass && (!top || n.get("IsTop").getAsBoolean())) {
                l.add(d.view(n, r.user()));
            }
        }
        return l;
    }

    private static boolean sharesKeyword(JsonObject n, String keywords) {
        for (String w : keywords.split(" ")) {
            if (!w.isEmpty() && (" " + str(n, "Keyword") + " ").contains(" " + w + " ")) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject keyword(String k) {
        JsonObject o = new JsonObject();
        o.addProperty("Keyword", k);
        return o;
    }

    /** A record of the user's, or a Fail with msg. */
    static JsonObject owned(List<JsonObject> records, String guid, JsonObject user, String msg) throws NewsPortalServer.Fail {
        for (JsonObject o : records) {
            if (str(o, "Guid").equals(guid) && str(o, "UserId").equals(str(user, "Guid"))) {
                return o;
            }
        }
        throw new NewsPortalServer.Fail(msg);
    }

    static JsonObject target(PortalData d, Request r) throws NewsPortalServer.Fail {
        JsonObject t = d.target(r.text("Guid"));
        if (t == null) {
            throw new NewsPortalServer.Fail("内容不存在");
        }
        return t;
    }

    /** The comments on the item ClassId, newest first, paged. */
    static JsonObject comments(PortalData d, Request r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : d.comments) {
            if (str(c, "ClassId").equals(r.text("ClassId"))) {
                l.add(0, d.commentView(c, r.user()));
            }
        }
        return page(l, r);
    }

    static JsonObject remark(PortalData d, Request r) throws NewsPortalServer.Fail {
        JsonObject u = r.needUser();
        JsonObject t = target(d, r);
        if (!t.get("Remarkable").getAsBoolean()) {
            throw new NewsPortalServer.Fail("该内容不允许评论");
        }
        JsonObject c = new JsonObject();
        c.addProperty("Guid", NewsPortalServer.newGuid());
        c.addProperty("UserId", str(u, "Guid"));
        c.addProperty("UserName", str(u, "UserName"));
        c.addProperty("HeadPhoto", str(u, "HeadPhoto"));
        c.addProperty("ClassId", str(t, "Guid"));
        c.addProperty("ClassName", str(t, "ClassName"));
        c.addProperty("Brief", r.need("Brief", "请输入评论内容"));
        c.addProperty("PostDate", NewsPortalServer.now());
        c.addProperty("PraiseCount", 0);
        d.comments.add(c);
        t.addProperty("RemarkCount", t.get("RemarkCount").getAsInt() + 1);
        JsonObject v = d.commentView(c, u);
        v.add("RemarkCount", t.get("RemarkCount"));
        return v;
    }

    /** Likes or unlikes a news item or activity (Guid). */
    static JsonObject praise(PortalData d, Request r) throws NewsPortalServer.Fail {
        JsonObject u = r.needUser();
        return togglePraise(d, target(d, r), u);
    }

    /** Likes or unlikes a comment (Guid). */
    static JsonObject remarkPraise(PortalData d, Request r) throws NewsPortalServer.Fail {
        JsonObject u = r.needUser();
        for (JsonObject c : d.comments) {
            if (str(c, "Guid").equals(r.text("Guid"))) {
                return togglePraise(d, c, u);
            }
        }
        throw new NewsPortalServer.Fail("评论不存在");
    }

    private static JsonObject togglePraise(PortalData d, JsonObject o, JsonObject u) {
        String k = PortalData.key(u, str(o, "Guid"));
        boolean praised = d.praises.add(k);
        if (!praised) {
            d.praises.remove(k);
        }
        o.addProperty("PraiseCount", o.get("PraiseCount").getAsInt() + (praised ? 1 : -1));
        JsonObject v = new JsonObject();
        v.addProperty("Praised", praised);
        v.add("PraiseCount", o.get("PraiseCount"));
        return v;
    }

    /** Adds a news item or activity (Guid) to the user's favourites, or removes it. */
    static JsonObject collection(PortalData d, Request r) throws NewsPortalServer.Fail {
        JsonObject u = r.needUser();
        JsonObject t = target(d, r);
        String k = PortalData.key(u, str(t, "Guid"));
        boolean collected = !d.collections.containsKey(k);
        if (collected) {
            JsonObject c = new JsonObject();
            c.addProperty("Guid", NewsPortalServer.newGuid());
            c.addProperty("UserId", str(u, "Guid"));
            c.addProperty("ClassId", str(t, "Guid"));
            c.addProperty("ClassName", str(t, "ClassName"));
            c.addProperty("PostDate", NewsPortalServer.now());
            d.collections.put(k, c);
        } else {
            d.collections.remove(k);
        }
        t.addProperty("CollectionCount", t.get("CollectionCount").getAsInt() + (collected ? 1 : -1));
        JsonObject v = new JsonObject();
        v.addProperty("Collected", collected);
        return v;
    }
}
