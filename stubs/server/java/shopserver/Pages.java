/*
 * Part of the stand-in for the shop's web server (see ShopServer): the web pages the app opens in
 * WebViews, plain HTML made from the server's data: pay help, VIP rules, about, the goods detail
 * page, the spec chooser and the seller's goods publishing form.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import shopserver.ShopServer.Db;
import shopserver.ShopServer.Fail;
import shopserver.ShopServer.Req;

import static shopserver.GoodsApi.d;
import static shopserver.GoodsApi.i;
import static shopserver.GoodsApi.money;
import static shopserver.GoodsApi.s;

public class Pages {

    static void register(ShopServer s) {
        s.page("mobile/control/appsetting/zfbz.html", r -> html("支付帮助",
                "<h3>支付方式</h3><ul><li>余额支付：使用账户可用余额付款，需输入支付密码。</li>"
                        + "<li>积分抵扣：下单时可用积分抵扣，100积分抵1元。</li>"
                        + "<li>在线支付：支付宝、微信支付，余额和积分不足的部分在线支付。</li></ul>"
                        + "<h3>运费</h3><ul>" + freightRules(r.server.db) + "</ul>"
                        + "<p>未支付的订单可在“我的订单”中继续支付或取消，取消后退回使用的余额和积分。</p>"));
        s.page("mobile/control/appsetting/hygz.html", r -> html("会员规则",
                "<ul><li>注册即成为会员，每位会员都可开设自己的店铺出售商品。</li>"
                        + "<li>积分可在下单时抵扣，100积分抵1元；积分的每次变动都记录在“我的积分”中。</li>"
                        + "<li>余额可用于支付订单，也可申请提现到银行账户。</li>"
                        + "<li>收货后可对商品进行评价，评价展示在商品详情页。</li></ul>"));
        s.page("mobile/control/appsetting/about.html", r -> {
            Db db = r.server.db;
            JsonObject v = GoodsApi.latestVersion(db);
            int goods = 0;
            for (JsonObject g : db.table("goods")) if (GoodsApi.onSale(g)) goods++;
            return html("关于我们", "<p>本地O2O：发现身边的好店和好物，线上下单，就近送达。</p>"
                    + "<p>已开通 " + db.findAll("area", "area_deep", 2).size() + " 个城市，" + db.table("store").size() + " 家店铺，在售商品 " + goods + " 件。</p>"
                    + "<p>最新版本：" + esc(s(v, "version_name")) + "（" + esc(s(v, "version_desc")) + "） <a href=\"" + r.fileUrl(s(v, "version_file")) + "\">下载</a></p>");
        });
        s.page("wap/tmpl/product_detailoftht.html", Pages::specPage);
        s.page("wapoftht/index.php", r -> {
            if ("goods".equals(r.act) && "goods_detailsoftht".equals(r.op)) return detailPage(r);
            if ("store_goods_add".equals(r.act) && "add_step_two".equals(r.op)) return publishPage(r);
            throw new Fail("页面不存在");
        });
    }

    static String freightRules(Db db) {
        StringBuilder b = new StringBuilder();
        for (JsonObject st : db.table("store")) {
            b.append("<li>").append(esc(s(st, "store_name"))).append("：").append(esc(s(st, "area2_name"))).append("内运费").append(money(d(st, "store_freight")))
                    .append("元，其他城市加倍");
            if (d(st, "store_free_price") > 0) b.append("，满").append(money(d(st, "store_free_price"))).append("元免运费");
            b.append("</li>");
        }
        return b.toString();
    }

    /** The picture-and-text detail of a goods. */
    static String detailPage(Req r) throws Fail {
        JsonObject g = GoodsApi.need(r.server.db, "goods", "goods_id", r.need("goods_id"), "商品不存在");
        JsonObject st = r.server.db.find("store", "store_id", i(g, "store_id"));
        StringBuilder b = new StringBuilder();
        b.append("<h3>").append(esc(s(g, "goods_name"))).append("</h3><p>").append(esc(s(g, "goods_jingle"))).append("</p>");
        b.append("<p>价格：￥").append(money(d(g, "goods_price"))).append("　库存：").append(i(g, "goods_storage")).append("件　已售：")
                .append(i(g, "goods_salenum")).append("</p>");
        b.append(rows("规格", g.get("spec_name"), "spec_name", "spec_value_name")).append(rows("参数", g.get("goods_attr"), "attr_name", "attr_value"));
        if (st != null) b.append("<p>店铺：").append(esc(s(st, "store_name"))).append("　").append(esc(s(st, "store_address"))).append("</p>");
        for (JsonElement img : GoodsApi.images(r, g)) b.append("<img src=\"").append(esc(img.getAsString())).append("\" style=\"width:100%\"/>");
        return html(s(g, "goods_name"), b.toString());
    }

    static String rows(String title, JsonElement list, String name, String value) {
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) return "";
        StringBuilder b = new StringBuilder("<table border=\"1\" cellpadding=\"4\"><tr><th colspan=\"2\">" + title + "</th></tr>");
        for (JsonElement e : list.getAsJsonArray()) {
            b.append("<tr><td>").append(esc(s(e.getAsJsonObject(), name))).append("</td><td>").append(esc(s(e.getAsJsonObject(), value))).append("</td></tr>");
        }
        return b.append("</table>").toString();
    }

    /** The specs of the goods sharing the goods_commonid, each a link to this page ending in goods_id=<its id>. */
    static String specPage(Req r) throws Fail {
        JsonObject g = GoodsApi.need(r.server.db, "goods", "goods_id", r.need("goods_id"), "商品不存在");
        StringBuilder b = new StringBuilder("<p>" + esc(s(g, "goods_name")) + "</p><ul>");
        for (JsonObject x : r.server.db.table("goods")) {
            if (x != g && (!GoodsApi.onSale(x) || !s(x, "goods_commonid").equals(s(g, "goods_commonid")))) continue;
            String spec = specText(x);
            if (x == g) {
                b.append("<li><b>").append(esc(spec)).append("　￥").append(money(d(x, "goods_price"))).append("（已选）</b></li>");
            } else {
                b.append("<li><a href=\"product_detailoftht.html?goods_id=").append(i(x, "goods_id")).append("\">").append(esc(spec))
                        .append("　￥").append(money(d(x, "goods_price"))).append("</a></li>");
            }
        }
        return html("选择规格", b.append("</ul><p>选好后点“确定”。</p>").toString());
    }

    static String specText(JsonObject g) {
        StringBuilder b = new StringBuilder();
        JsonArray specs = g.has("spec_name") && g.get("spec_name").isJsonArray() ? g.getAsJsonArray("spec_name") : new JsonArray();
        for (JsonElement e : specs) {
            b.append(b.length() > 0 ? "；" : "").append(s(e.getAsJsonObject(), "spec_name")).append("：").append(s(e.getAsJsonObject(), "spec_value_name"));
        }
        return b.length() > 0 ? b.toString() : "默认";
    }

    /** The seller's form for a new goods in class class_id; posting it (step=save) adds the goods to the member's store. */
    static String publishPage(Req r) throws Fail {
        Db db = r.server.db;
        JsonObject m = r.member();
        JsonObject st = db.find("store", "member_id", i(m, "member_id"));
        if (st == null) throw new Fail("您还没有店铺");
        JsonObject gc = GoodsApi.need(db, "goods_class", "gc_id", r.need("class_id"), "分类不存在");
        String error = "";
        if ("save".equals(r.param("step"))) {
            String name = r.param("goods_name") == null ? "" : r.param("goods_name").trim();
            double price = r.doubleParam("goods_price", 0);
            int storage = r.intParam("goods_storage", -1);
            if (name.isEmpty()) error = "请填写商品名称";
            else if (price <= 0) error = "请填写正确的价格";
            else if (storage < 0) error = "请填写正确的库存";
            else return html("发布成功", published(r, st, gc, name, price, storage));
        }
        String action = "index.php?act=store_goods_add&amp;op=add_step_two&amp;class_id=" + i(gc, "gc_id") + "&amp;key=" + esc(r.param("key"));
        return html("发布商品", (error.isEmpty() ? "" : "<p style=\"color:red\">" + error + "</p>")
                + "<p>店铺：" + esc(s(st, "store_name")) + "　分类：" + esc(s(gc, "gc_name")) + "</p>"
                + "<form method=\"post\" enctype=\"multipart/form-data\" action=\"" + action + "\">"
                + "<input type=\"hidden\" name=\"step\" value=\"save\"/>"
                + "<p>商品名称<br/><input name=\"goods_name\" value=\"" + esc(r.param("goods_name")) + "\"/></p>"
                + "<p>广告词<br/><input name=\"goods_jingle\" value=\"" + esc(r.param("goods_jingle")) + "\"/></p>"
                + "<p>价格（元）<br/><input name=\"goods_price\" type=\"number\" step=\"0.01\" value=\"" + esc(r.param("goods_price")) + "\"/></p>"
                + "<p>库存（件）<br/><input name=\"goods_storage\" type=\"number\" value=\"" + esc(r.param("goods_storage")) + "\"/></p>"
                + "<p>图片<br/><input name=\"goods_image\" type=\"file\" accept=\"image/*\"/></p>"
                + "<p><input type=\"submit\" value=\"发布\"/></p></form>");
    }

    static String published(Req r, JsonObject st, JsonObject gc, String name, double price, int storage) {
        Db db = r.server.db;
        int id = db.nextId("goods", "goods_id");
        String img = s(gc, "gc_pic");
        byte[] upload = r.files.get("goods_image");
        if (upload != null && upload.length > 0) {
            img = "goods/goods_" + id + ".jpg";
            r.server.files.put(img, upload);
        }
        JsonObject g = new JsonObject();
        g.addProperty("goods_id", id);
        g.addProperty("goods_commonid", String.valueOf(id));
        g.addProperty("goods_name", name);
        g.addProperty("goods_jingle", r.param("goods_jingle") == null ? "" : r.param("goods_jingle").trim());
        g.addProperty("gc_id", i(gc, "gc_id"));
        g.addProperty("gc_id_1", i(gc, "gc_parent_id") == 0 ? i(gc, "gc_id") : i(gc, "gc_parent_id"));
        g.addProperty("gc_id_2", i(gc, "gc_id"));
        g.addProperty("store_id", i(st, "store_id"));
        g.addProperty("goods_price", money(price));
        g.addProperty("goods_storage", String.valueOf(storage));
        g.addProperty("goods_salenum", "0");
        g.addProperty("goods_click", "0");
        g.addProperty("goods_state", "1");
        g.addProperty("goods_commend", 0);
        g.addProperty("goods_image", img);
        JsonArray images = new JsonArray();
        images.add(img);
        g.add("images", images);
        g.add("spec_name", new JsonArray());
        g.add("goods_attr", new JsonArray());
        g.addProperty("goods_latitude", d(st, "store_latitude"));
        g.addProperty("goods_longitude", d(st, "store_longitude"));
        g.addProperty("goods_provinceName", s(st, "area1_name"));
        g.addProperty("goods_cityName", s(st, "area2_name"));
        g.addProperty("goods_districtName", s(st, "area3_name"));
        g.addProperty("goods_address", s(st, "store_address"));
        g.addProperty("goods_addtime", GoodsApi.now());
        db.table("goods").add(g);
        return "<p>商品“" + esc(name) + "”已发布到店铺“" + esc(s(st, "store_name")) + "”（" + esc(s(gc, "gc_name")) + "），价格￥" + money(price)
                + "，库存" + storage + "件。</p><p><a href=\"index.php?act=goods&amp;op=goods_detailsoftht&amp;goods_id=" + id + "\">查看商品</a></p>";
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    static String esc(String t) {
        return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
