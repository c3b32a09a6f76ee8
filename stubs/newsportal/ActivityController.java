// Stand-in for the news-portal server: the /Activity/ endpoints (activities, sign-ups, and their
// comments, likes and favourites).
package newsportal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static newsportal.NewsPortalServer.page;
import static newsportal.PortalData.str;

class ActivityController {
    static void register(final NewsPortalServer s) {
        final PortalData d = s.data;
        s.route("/Activity/listByPageActivityPublish.json", r -> {
            // The carousel asks with IsTop=true; the list without it.
            boolean top = r.text("IsTop").equals("true");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject a : d.activities.values()) {
                if (!top || a.get("IsTop").getAsBoolean()) {
                    l.add(d.view(a, r.user()));
                }
            }
            return page(l, r);
        });
        s.route("/Activity/viewActivityPublish.json", r -> {
            JsonObject a = d.activities.get(r.text("Guid"));
            if (a == null) {
                throw new NewsPortalServer.Fail("活动不存在");
            }
            return d.view(a, r.user());
        });
        s.route("/Activity/myApply.json", r -> {
            JsonObject u = r.needUser();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject apply : d.applies.values()) {
                JsonObject a = d.activities.get(str(apply, "ActivityPublishId"));
                if (str(apply, "UserId").equals(str(u, "Guid"))) {
                    JsonObject v = apply.deepCopy();
                    for (String k : new String[]{"PhotoUrl", "Title", "Brief", "ClassifyName", "PostDate", "Content"}) {
                        v.addProperty(k, str(a, k));
                    }
                    v.addProperty("ActivityApplyed", true);
                    l.add(0, v);
                }
            }
            return page(l, r);
        });
        s.route("/Activity/activityApply.json", r -> {
            JsonObject u = r.needUser();
            JsonObject a = d.activities.get(r.text("Guid"));
            if (a == null) {
                throw new NewsPortalServer.Fail("活动不存在");
            }
            String k = PortalData.key(u, str(a, "Guid"));
            boolean applied = !d.applies.containsKey(k);
            if (applied) {
                JsonObject apply = new JsonObject();
                apply.addProperty("Guid", NewsPortalServer.newGuid());
                apply.addProperty("UserId", str(u, "Guid"));
                apply.addProperty("ActivityPublishId", str(a, "Guid"));
                apply.addProperty("ApplyDate", NewsPortalServer.now());
                d.applies.put(k, apply);
            } else {
                d.applies.remove(k);
            }
            JsonObject v = new JsonObject();
            v.addProperty("ActivityApplyed", applied);
            return v;
        });
        s.route("/Activity/praise.json", r -> NewsController.praise(d, r));
        s.route("/Activity/collection.json", r -> NewsController.collection(d, r));
        s.route("/Activity/listRemarks.json", r -> NewsController.comments(d, r));
        s.route("/Activity/remark.json", r -> NewsController.remark(d, r));
        s.route("/Activity/remarkPraise.json", r -> NewsController.remarkPraise(d, r));
    }
}
