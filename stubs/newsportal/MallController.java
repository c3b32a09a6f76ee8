// Stand-in for the news-portal server: the points mall (/Product/, /Point/) and the delivery
// addresses (/Address/).
package newsportal;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import static newsportal.NewsPortalServer.newGuid;
import static newsportal.NewsPortalServer.now;
import static newsportal.NewsPortalServer.page;
import static newsportal.PortalData.str;

class MallController {
    static void register(final NewsPortalServer s) {
        final PortalData d = s.data;
        s.route("/Product/listByPageProductView.json", r -> page(new ArrayList<>(d.products.values()), r));
        s.route("/Product/viewProductView.json", r -> {
            JsonObject p = d.products.get(r.text("Guid"));
            if (p == null) {
                throw new NewsPortalServer.Fail("商品不存在");
            }
            return p.deepCopy();
        });
        s.route("/Product/exchangeProduct.json", r -> {
            JsonObject u = r.needUser();
            JsonObject p = d.products.get(r.text("Guid"));
            if (p == null) {
                throw new NewsPortalServer.Fail("商品不存在");
            }
            int number = r.number("Number", 0);
            if (number < 1) {
                throw new NewsPortalServer.Fail("兑换数量不正确");
            }
            String name = r.need("Name", "请填写收货人");
            String phone = r.need("Phone", "请填写手机号码");
            String address = r.need("Address", "请填写收货地址");
            if (p.get("Stock").getAsInt() < number) {
                throw new NewsPortalServer.Fail("库存不足");
            }
            int cost = p.get("ProductPrice").getAsInt() * number;
            if (u.get("Points").getAsInt() < cost) {
                throw new NewsPortalServer.Fail("积分不足");
            }
            p.addProperty("Stock", p.get("Stock").getAsInt() - number);
            d.addPoints(u, -cost, "兑换" + str(p, "ProductName"));
            JsonObject e = new JsonObject();
            e.addProperty("Guid", newGuid());
            e.addProperty("UserId", str(u, "Guid"));
            e.addProperty("ProductId", str(p, "Guid"));
            e.addProperty("ProductName", str(p, "ProductName"));
            e.addProperty("Number", number);
            e.addProperty("SettleAccounts", cost);
            e.addProperty("State", "0");
            e.addProperty("Name", name);
            e.addProperty("Phone", phone);
            e.addProperty("Address", address);
            e.addProperty("PostDate", now());
            d.exchanges.add(e);
            return e;
        });
        s.route("/Product/listByPageProductIndentByUser.json", r -> page(PortalData.mine(d.exchanges, r.needUser()), r));
        s.route("/Point/listUserActionByPage.json", r -> NewsPortalServer.list(d.pointRules));

        s.route("/Address/listAddress.json", r -> page(PortalData.mine(d.addresses, r.needUser()), r));
        s.route("/Address/editAddress.json", r -> {
            JsonObject u = r.needUser();
            String name = r.need("Name", "请填写收货人");
            String phone = r.need("Telphone", "请填写手机号码");
            String address = r.need("Address", "请填写收货地址");
            JsonObject a;
            if (r.text("Guid").isEmpty()) {
                a = new JsonObject();
                a.addProperty("Guid", newGuid());
                a.addProperty("UserId", str(u, "Guid"));
                a.addProperty("IsDefault", false);
                d.addresses.add(a);
            } else {
                a = NewsController.owned(d.addresses, r.text("Guid"), u, "地址不存在");
            }
            a.addProperty("Name", name);
            a.addProperty("Telphone", phone);
            a.addProperty("Address", address);
            d.syncAddress(u);
            return a;
        });
        s.route("/Address/setDefault.json", r -> {
            JsonObject u = r.needUser();
            JsonObject a = NewsController.owned(d.addresses, r.text("Guid"), u, "地址不存在");
            for (JsonObject o : PortalData.mine(d.addresses, u)) {
                o.addProperty("IsDefault", o == a);
            }
            d.syncAddress(u);
            return a;
        });
        s.route("/Address/deleteAddress.json", r -> {
            JsonObject u = r.needUser();
            d.addresses.remove(NewsController.owned(d.addresses, r.text("Guid"), u, "地址不存在"));
            d.syncAddress(u);
            return null;
        });
    }
}
