/*
 * Part of the stand-in for the shop's web server (see ShopServer): the endpoints called by the app's
 * GoodsModel, CartModel, StoreModel, AreaModel, GoodsClassModel, SystemConfigModel, FreightModel,
 * AlipayModel and MemberPointsLogModel. Every answer is computed from the tables in ShopServer.db.
 * Seed rows hold image file names (files under resources img/, served below /TTShop/data/upload/);
 * answers turn them into absolute URLs.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import shopserver.ShopServer.Db;
import shopserver.ShopServer.Fail;
import shopserver.ShopServer.Req;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * Binds each (controller, action) pair of the shop's web API to a handler that reads a Req, works
 * on the in-memory tables of the server's Db and either returns the answer or throws Fail with a
 * message. Rows are plain JsonObjects read through the s, d and i helpers, so an absent, null or
 * non-numeric field reads as "" or 0 instead of failing.
 */
public class GoodsApi {
    /**
     * Rows per page in every paged answer (see page): page 1 holds rows 0 to 9, page 2 rows 10 to
     * 19.
     */
    static final int PAGE_SIZE = 10;

    /**
     * Must run once, after the seed tables are in s.db and before any request. It merges the
     * sellers into member, drops the seller table, loads the image files the tables name, and only
     * then binds the handlers.
     */
    static void register(ShopServer s) {
        Db db = s.db;
        // Seeded sellers (owners of the seeded stores other than the seeded member's) join the members.
        for (JsonObject m : db.table("seller")) if (db.find("member", "member_id", i(m, "member_id")) == null) db.table("member").add(m);
        // The table is removed before loadFiles scans all tables, so only the sellers that were
        // merged into member get their images loaded.
        db.tables.remove("seller");
        loadFiles(s);

        s.api("goods", "SearchGoodslist", r -> goodsList(r, null));
        s.api("goods", "storeGoodslist", r -> goodsList(r, r.need("store_id")));
        s.api("goods", "goods_map", GoodsApi::goodsMap);
        s.api("goods", "goods_details", GoodsApi::goodsDetails);
        s.api("goods", "getSellerInfo", GoodsApi::sellerInfo);
        // The goods is checked first so that an unknown id fails with the error instead of giving
        // an empty list. Evaluations come newest first, PAGE_SIZE per curpage.
        s.api("goods", "goods_evaluation", r -> {
            need(r.server.db, "goods", "goods_id", r.need("goods_id"), "商品不存在");
            return page(evaluations(r.server.db, r.intParam("goods_id", 0)), r.intParam("curpage", 1), GoodsApi::evalOut);
        });
        // Every image of the goods as an absolute URL, or an empty array when the row has none.
        s.api("goods", "maxthumb", r -> images(r, need(r.server.db, "goods", "goods_id", r.need("goods_id"), "商品不存在")));
        // On-sale goods flagged goods_commend 1, best sellers first. Only the first page (at most
        // 10) is returned, and none of them carries a distance.
        s.api("goods", "goods_recommend", r -> {
            List<JsonObject> rec = new ArrayList<>();
            for (JsonObject g : r.server.db.table("goods")) if (onSale(g) && i(g, "goods_commend") == 1) rec.add(g);
            rec.sort(Comparator.comparingDouble((JsonObject g) -> -d(g, "goods_salenum")));
            return page(rec, 1, g -> goodsOut(r, g, null));
        });
        // Every on-sale row sharing the posted goods_commonid, in table order and unpaged.
        s.api("goods", "cart_goodslist", r -> {
            String common = r.need("goods_commonid");
            JsonArray out = new JsonArray();
            for (JsonObject g : r.server.db.table("goods")) if (onSale(g) && s(g, "goods_commonid").equals(common)) out.add(goodsOut(r, g, null));
            return out;
        });
        // Stores flagged store_recommend 1, ranked by the summed goods_salenum of all their goods,
        // at most 6.
        s.api("goods", "stores_recommend", r -> {
            List<JsonObject> rec = new ArrayList<>();
            for (JsonObject st : r.server.db.table("store")) if (i(st, "store_recommend") == 1) rec.add(st);
            rec.sort(Comparator.comparingInt((JsonObject st) -> -storeSales(r.server.db, st)));
            JsonArray out = new JsonArray();
            for (JsonObject st : rec.subList(0, Math.min(6, rec.size()))) out.add(storeOut(r, st, null));
            return out;
        });
        s.api("goods", "Searchstoreslist", GoodsApi::storeList);

        s.api("member_cart", "cart_add", GoodsApi::cartAdd);
        // cartLine runs first, so a line of another member fails before the quantity is checked.
        // The new quantity replaces goods_num rather than adding to it. It must lie in
        // 1..goods_storage, and a missing quantity reads as 0 and fails.
        s.api("member_cart", "cart_edit_quantity", r -> {
            JsonObject c = cartLine(r, r.need("cart_id"));
            int n = r.intParam("quantity", 0);
            JsonObject g = r.server.db.find("goods", "goods_id", i(c, "goods_id"));
            if (n < 1) throw new Fail("购买数量不能小于1");
            // A line whose goods row no longer exists fails here with the stock error.
            if (g == null || n > i(g, "goods_storage")) throw new Fail("库存不足");
            c.addProperty("goods_num", n);
            return "修改成功";
        });
        s.api("member_cart", "cart_del", r -> {
            // cart_id may list several ids separated by commas. Each id is checked as it is
            // reached, so a bad id fails the request after the earlier lines have already been
            // removed.
            for (String id : r.need("cart_id").split(",")) r.server.db.table("cart").remove(cartLine(r, id.trim()));
            return "删除成功";
        });
        s.api("member_cart", "cart_list", GoodsApi::cartList);

        s.api("member_index", "store_info", r -> storeOut(r, myStore(r), null));
        s.api("member_index", "store_edit", GoodsApi::storeEdit);
        // Replaces any earlier member_cid on the caller's member row.
        s.api("member_index", "update_cid", r -> {
            r.member().addProperty("member_cid", r.need("member_cid"));
            return "ok";
        });

        // Compares against city rows (area_deep 2) with or without the suffix 市 on either side: a
        // posted "X" matches a row named "X市", and "X市" matches "X". More than one row can match.
        s.api("area", "getCityId", r -> {
            String name = r.need("cityName").trim();
            JsonArray out = new JsonArray();
            for (JsonObject a : r.server.db.findAll("area", "area_deep", 2)) {
                String n = s(a, "area_name");
                if (n.equals(name) || n.equals(name + "市") || name.equals(n + "市")) out.add(areaOut(a));
            }
            return out;
        });
        s.api("area", "sarea", r -> {
            // The first entry is the city itself under a display name, so choosing it selects the
            // city's own id; the districts (children of the city) follow.
            JsonObject city = need(r.server.db, "area", "area_id", r.need("cityid"), "城市不存在");
            JsonArray out = new JsonArray();
            JsonObject all = areaOut(city);
            all.addProperty("area_name", "全城");
            out.add(all);
            for (JsonObject a : r.server.db.findAll("area", "area_parent_id", i(city, "area_id"))) out.add(areaOut(a));
            return out;
        });
        s.api("area", "allcity", r -> {
            // The TreeMap orders the groups by area_cap. Cities with a blank cap go under "#",
            // which sorts before any letter because '#' comes earlier in character order.
            Map<String, JsonArray> caps = new java.util.TreeMap<>();
            for (JsonObject a : r.server.db.findAll("area", "area_deep", 2)) {
                String cap = s(a, "area_cap").isEmpty() ? "#" : s(a, "area_cap");
                caps.computeIfAbsent(cap, k -> new JsonArray()).add(areaOut(a));
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<String, JsonArray> e : caps.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("cap", e.getKey());
                o.add("city", e.getValue());
                out.add(o);
            }
            return out;
        });

        s.api("goods_class", "good_class", GoodsApi::allClasses);
        s.api("goods_class", "popularclass", r -> {
            Db d = r.server.db;
            List<JsonObject> leaves = new ArrayList<>();
            // Only child classes (gc_parent_id not 0) are ranked, by the sales of on-sale goods
            // whose gc_id is exactly that class. Goods filed directly under a top class add
            // nothing here. The top 8 are returned with counts from countGoods.
            for (JsonObject c : d.table("goods_class")) if (i(c, "gc_parent_id") != 0) leaves.add(c);
            Map<Integer, Double> sales = new LinkedHashMap<>();
            for (JsonObject g : d.table("goods")) if (onSale(g)) sales.merge(i(g, "gc_id"), d(g, "goods_salenum"), Double::sum);
            leaves.sort(Comparator.comparingDouble((JsonObject c) -> -sales.getOrDefault(i(c, "gc_id"), 0.0)));
            JsonArray out = new JsonArray();
            for (JsonObject c : leaves.subList(0, Math.min(8, leaves.size()))) out.add(classOut(r, c, countGoods(r, i(c, "gc_id"))));
            return out;
        });

        s.api("user_help", "mb_version", r -> {
            // The app_version row with the highest version_code. Its version_url points at the
            // update file that loadFiles made for it.
            JsonObject v = latestVersion(r.server.db);
            JsonObject o = new JsonObject();
            o.addProperty("version_code", d(v, "version_code"));
            o.addProperty("version_url", r.fileUrl(s(v, "version_file")));
            o.addProperty("android_share_url", r.baseUrl + "/TTShop/mobile/control/appsetting/about.html");
            return o;
        });
        // The posted version_code is used when given; otherwise the latest version's code goes
        // into the link.
        s.api("user_help", "android_score_url", r -> r.baseUrl + "/TTShop/mobile/control/appsetting/about.html?version_code="
                + r.doubleParam("version_code", d(latestVersion(r.server.db), "version_code")));

        s.api("member_buy", "change_address", r -> {
            // The result is not used here.
            r.member();
            int city = r.intParam("city_id", 0);
            JsonArray list = new JsonArray();
            // freight_hash is the text freightHash builds. For example, "3:120.00,5:40.50" with
            // city_id 7 gives one freight entry for store 3 and one for store 5, and offpay_hash
            // "3:120.00,5:40.50@7".
            for (String part : r.need("freight_hash").split(",")) {
                String[] p = part.split(":");
                // A pair with a blank store id is skipped. The id is read as a double, so "3.0"
                // also gives store 3. A pair without ':' is priced with a goods total of 0.
                if (p[0].trim().isEmpty()) continue;
                int sid = (int) Double.parseDouble(p[0].trim());
                JsonObject o = new JsonObject();
                o.addProperty("store_id", sid);
                o.addProperty("store_freight", money(freight(r.server.db, sid, p.length > 1 ? Double.parseDouble(p[1]) : 0, city)));
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("freight_list", list);
            out.addProperty("offpay_hash", r.param("freight_hash") + "@" + city);
            return out;
        });
        s.api("member_payment", "create_sign", GoodsApi::createSign);
        s.api("member_points", "member_points_log", r -> {
            // The caller's points log, highest pl_id first and unpaged. pl_id, pl_memberid and
            // pl_points go out as ints, the other fields as strings.
            List<JsonObject> rows = r.server.db.findAll("points_log", "pl_memberid", i(r.member(), "member_id"));
            rows.sort(Comparator.comparingInt((JsonObject o) -> -i(o, "pl_id")));
            JsonArray out = new JsonArray();
            for (JsonObject p : rows) {
                JsonObject o = new JsonObject();
                for (String f : new String[]{"pl_id", "pl_memberid", "pl_points"}) o.addProperty(f, i(p, f));
                for (String f : new String[]{"pl_membername", "pl_adminid", "pl_adminname", "pl_addtime", "pl_desc", "pl_stage"}) o.addProperty(f, s(p, f));
                out.add(o);
            }
            return out;
        });
    }

    // ---------------------------------------------------------------- goods

    /** SearchGoodslist (storeId null: goods of an area) and storeGoodslist: filtered, sorted, paged. */
    static JsonArray goodsList(Req r, String storeId) throws Fail {
        Db db = r.server.db;
        JsonObject area = null;
        double[] at = point(r);
        // Area search (SearchGoodslist): an unknown area_id gives an empty list rather than an
        // error. Without a posted position, distances are measured from the area's own centre.
        if (storeId == null) {
            area = db.find("area", "area_id", r.intParam("area_id", 0));
            if (area == null) return new JsonArray();
            if (at == null) at = new double[]{d(area, "area_lat"), d(area, "area_lng")};
        } else {
            // Store search only checks that the store exists. It applies no area filter, and
            // distances stay unset unless a position was posted.
            need(db, "store", "store_id", storeId, "店铺不存在");
        }
        int gc = r.intParam("gc_id", 0);
        // A missing or 0 distance means no radius limit.
        double maxDist = r.doubleParam("distance", 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : db.table("goods")) {
            if (!onSale(g) || storeId != null && !s(g, "store_id").equals(storeId)) continue;
            if (area != null && !inArea(db, area, s(g, "goods_provinceName"), s(g, "goods_cityName"), s(g, "goods_districtName"))) continue;
            // inClass also accepts the goods' top class, so a top-class gc_id includes all goods
            // of its child classes.
            if (gc > 0 && !inClass(db, g, gc) || !matches(r.param("key_words"), s(g, "goods_name"), s(g, "goods_jingle"))) continue;
            // The radius applies only when there is a point to measure from, so a store search
            // without a posted position ignores distance.
            if (maxDist > 0 && at != null && goodsDist(at, g) > maxDist) continue;
            found.add(g);
        }
        // The comparators need an effectively final copy of at, because at may be reassigned
        // above.
        final double[] from = at;
        Comparator<JsonObject> c;
        // sort_id: 1 nearest first, 2 best average score, 3 newest goods_addtime (compared as
        // text), 4 cheapest, 5 dearest, anything else best-selling. Sort 1 without a point makes
        // every key 0, so goods_id alone decides.
        switch (r.intParam("sort_id", 0)) {
            case 1: c = Comparator.comparingDouble(g -> from == null ? 0 : goodsDist(from, g)); break;
            case 2: c = Comparator.comparingDouble(g -> -star(evaluations(db, i(g, "goods_id")))); break;
            case 3: c = Comparator.comparing((JsonObject g) -> s(g, "goods_addtime")).reversed().thenComparingInt(g -> -i(g, "goods_id")); break;
            case 4: c = Comparator.comparingDouble(g -> d(g, "goods_price")); break;
            case 5: c = Comparator.comparingDouble(g -> -d(g, "goods_price")); break;
            default: c = Comparator.comparingDouble(g -> -d(g, "goods_salenum"));
        }
        // The final tie-break on ascending goods_id gives one fixed order, so consecutive pages
        // neither repeat nor skip rows.
        found.sort(c.thenComparingInt(g -> i(g, "goods_id")));
        return page(found, r.intParam("page", 1), g -> goodsOut(r, g, from));
    }

    static JsonArray goodsMap(Req r) throws Fail {
        // Bad numbers throw NumberFormatException here rather than Fail. Missing ones fail in
        // need.
        double minLng = Double.parseDouble(r.need("minLong")), maxLng = Double.parseDouble(r.need("maxLong"));
        double minLat = Double.parseDouble(r.need("minLat")), maxLat = Double.parseDouble(r.need("maxLat"));
        int gc = r.intParam("gc_id", 0);
        // Distances in the answer are measured from the centre of the box. The answer is not
        // paged.
        double[] centre = {(minLat + maxLat) / 2, (minLng + maxLng) / 2};
        JsonArray out = new JsonArray();
        for (JsonObject g : r.server.db.table("goods")) {
            double lat = d(g, "goods_latitude"), lng = d(g, "goods_longitude");
            if (!onSale(g) || lat < minLat || lat > maxLat || lng < minLng || lng > maxLng) continue;
            if (gc > 0 && !inClass(r.server.db, g, gc) || !matches(r.param("key_words"), s(g, "goods_name"), s(g, "goods_jingle"))) continue;
            out.add(goodsOut(r, g, centre));
        }
        return out;
    }

    static JsonObject goodsDetails(Req r) throws Fail {
        Db db = r.server.db;
        JsonObject g = need(db, "goods", "goods_id", r.need("goods_id"), "商品不存在");
        // Every view increments the stored row's click count, stored as a string, before the
        // output is built, so the answer already counts this view.
        g.addProperty("goods_click", String.valueOf(i(g, "goods_click") + 1));
        double[] at = point(r);
        JsonObject o = goodsOut(r, g, at);
        List<JsonObject> evals = evaluations(db, i(g, "goods_id"));
        // Only the 3 newest evaluations go into the detail answer.
        o.add("evaluation", page(evals.subList(0, Math.min(3, evals.size())), 1, GoodsApi::evalOut));
        // Without a member_id the lookups use member 0. cart_sum totals the quantities of all of
        // that member's cart lines, not only this goods.
        int member = r.intParam("member_id", 0);
        boolean fav = false;
        for (JsonObject f : db.findAll("favorites", "member_id", member)) fav |= i(f, "goods_id") == i(g, "goods_id");
        o.addProperty("isMFavorite", fav);
        int inCart = 0;
        for (JsonObject c : db.findAll("cart", "member_id", member)) inCart += i(c, "goods_num");
        o.addProperty("cart_sum", inCart);
        // Recommended: other goods of the same store first, then of the same top class.
        List<JsonObject> rec = new ArrayList<>();
        // Pass 0 takes goods of the same store and pass 1 goods of the same top class, up to 6 in
        // all. The goods itself and goods already taken are skipped; the identity test works
        // because both rows come from the same table.
        for (int pass = 0; pass < 2; pass++) {
            for (JsonObject x : db.table("goods")) {
                boolean near = pass == 0 ? i(x, "store_id") == i(g, "store_id") : topClass(db, x) == topClass(db, g);
                if (near && onSale(x) && x != g && !rec.contains(x) && rec.size() < 6) rec.add(x);
            }
        }
        o.add("recommend_goods", page(rec, 1, x -> goodsOut(r, x, at)));
        return o;
    }

    /** The member to chat with: the owner of a goods' store or of a store, or the buyer himself. */
    static JsonObject sellerInfo(Req r) throws Fail {
        Db db = r.server.db;
        JsonObject m;
        // goods_id wins over buyer_id, which wins over store_id. A buyer_id that matches no member
        // reaches the error below.
        if (r.param("goods_id") != null) {
            JsonObject g = need(db, "goods", "goods_id", r.param("goods_id"), "商品不存在");
            m = db.find("member", "member_id", i(need(db, "store", "store_id", i(g, "store_id"), "店铺不存在"), "member_id"));
        } else if (r.param("buyer_id") != null) {
            m = db.find("member", "member_id", r.param("buyer_id"));
        } else {
            m = db.find("member", "member_id", i(need(db, "store", "store_id", r.need("store_id"), "店铺不存在"), "member_id"));
        }
        if (m == null) throw new Fail("用户不存在");
        JsonObject o = new JsonObject();
        o.addProperty("member_id", i(m, "member_id"));
        o.addProperty("member_nick", s(m, "member_nick"));
        o.addProperty("member_avatar", url(r, s(m, "member_avatar")));
        o.addProperty("HX_userName", s(m, "HX_userName"));
        return o;
    }

    /** A goods row as GoodsModel: image names as URLs, numbers as the model's strings, distance in metres from at. */
    static JsonObject goodsOut(Req r, JsonObject g, double[] at) {
        Db db = r.server.db;
        // The copy keeps the stored row unchanged, and fields not overwritten below pass through
        // as stored. Ids become ints, texts strings, goods_price a two-decimal string, and the
        // counts strings.
        JsonObject o = g.deepCopy();
        JsonObject st = db.find("store", "store_id", i(g, "store_id"));
        List<JsonObject> evals = evaluations(db, i(g, "goods_id"));
        o.addProperty("goods_id", i(g, "goods_id"));
        o.addProperty("store_id", i(g, "store_id"));
        o.addProperty("gc_id", i(g, "gc_id"));
        o.addProperty("store_name", st == null ? "" : s(st, "store_name"));
        for (String f : new String[]{"goods_name", "goods_jingle", "goods_commonid", "goods_address", "goods_state"}) o.addProperty(f, s(g, f));
        o.addProperty("goods_price", money(d(g, "goods_price")));
        for (String f : new String[]{"goods_storage", "goods_salenum", "goods_click"}) o.addProperty(f, String.valueOf(i(g, f)));
        o.addProperty("goods_latitude", d(g, "goods_latitude"));
        o.addProperty("goods_longitude", d(g, "goods_longitude"));
        o.addProperty("goods_freight", st == null ? 0 : d(st, "store_freight"));
        // Rounded metres as a string, "0" when there is no point.
        o.addProperty("goods_distance", at == null ? "0" : String.valueOf(Math.round(goodsDist(at, g))));
        o.add("images", images(r, g));
        // goods_image and goods_image_url hold the first image URL, or "" when there is none.
        // rec_image falls back to that same URL.
        o.addProperty("goods_image", o.getAsJsonArray("images").size() > 0 ? o.getAsJsonArray("images").get(0).getAsString() : "");
        o.addProperty("goods_image_url", o.get("goods_image").getAsString());
        o.addProperty("rec_image", s(g, "rec_image").isEmpty() ? o.get("goods_image").getAsString() : url(r, s(g, "rec_image")));
        o.addProperty("evaluation_count", evals.size());
        // One decimal of the mean score: scores 5, 4 and 4 give 4.333…, shown as "4.3".
        o.addProperty("evaluation_good_star", String.format(Locale.US, "%.1f", star(evals)));
        // spec_name and goods_attr are always arrays in the answer, empty when absent or of
        // another type.
        for (String f : new String[]{"spec_name", "goods_attr"}) if (!o.has(f) || !o.get(f).isJsonArray()) o.add(f, new JsonArray());
        return o;
    }

    static JsonArray images(Req r, JsonObject g) {
        JsonArray out = new JsonArray();
        // The images array wins. goods_image is used only when that array gives nothing.
        if (g.has("images") && g.get("images").isJsonArray()) for (JsonElement e : g.getAsJsonArray("images")) out.add(url(r, e.getAsString()));
        if (out.size() == 0 && !s(g, "goods_image").isEmpty()) out.add(url(r, s(g, "goods_image")));
        return out;
    }

    static List<JsonObject> evaluations(Db db, int goodsId) {
        List<JsonObject> list = db.findAll("evaluation", "goods_id", goodsId);
        // reversed() applies to the whole chain, so the newest geval_addtime comes first and ties
        // put the higher geval_id first.
        list.sort(Comparator.comparing((JsonObject e) -> s(e, "geval_addtime")).thenComparingInt(e -> i(e, "geval_id")).reversed());
        return list;
    }

    static JsonObject evalOut(JsonObject e) {
        JsonObject o = new JsonObject();
        o.addProperty("geval_id", i(e, "geval_id"));
        o.addProperty("geval_frommemberid", i(e, "geval_frommemberid"));
        o.addProperty("geval_scores", d(e, "geval_scores"));
        for (String f : new String[]{"geval_content", "geval_addtime", "geval_frommembername"}) o.addProperty(f, s(e, f));
        return o;
    }

    static double star(List<JsonObject> evals) {
        double sum = 0;
        for (JsonObject e : evals) sum += d(e, "geval_scores");
        // The mean of geval_scores, 0 when there are none. For example, scores 5 and 3 give 4.0.
        return evals.isEmpty() ? 0 : sum / evals.size();
    }

    /** On sale unless goods_state is 0 (the seller's off-shelf state). */
    static boolean onSale(JsonObject g) {
        // A missing goods_state reads as "", so such goods count as on sale.
        return !s(g, "goods_state").equals("0");
    }

    static boolean inClass(Db db, JsonObject g, int gc) {
        // True for the goods' own class or its top class. Filtering by a child class does not
        // match goods filed under the parent.
        return i(g, "gc_id") == gc || topClass(db, g) == gc;
    }

    static int topClass(Db db, JsonObject g) {
        JsonObject c = db.find("goods_class", "gc_id", i(g, "gc_id"));
        // Looks one level up only. A goods in class 12 whose class row has parent 3 gives 3, and
        // an unknown class or a top class gives the goods' own gc_id.
        return c == null || i(c, "gc_parent_id") == 0 ? i(g, "gc_id") : i(c, "gc_parent_id");
    }

    /** Whether a place named (province, city, district) lies in area (a province, city or district row). */
    static boolean inArea(Db db, JsonObject area, String prov, String city, String district) {
        String n = s(area, "area_name");
        switch (i(area, "area_deep")) {
            case 1: return n.equals(prov);
            case 2: return n.equals(city);
            default:
                JsonObject parent = db.find("area", "area_id", i(area, "area_parent_id"));
                // Districts also need the parent's name to equal the city, because district names
                // can repeat across cities. When the parent row is missing, the district name
                // alone decides. Names must match exactly, unlike getCityId.
                return n.equals(district) && (parent == null || s(parent, "area_name").equals(city));
        }
    }

    /** Every blank-separated word of kw occurs in one of the texts (no kw: true). */
    static boolean matches(String kw, String... texts) {
        // The text "null" counts as no key words.
        if (kw == null || kw.trim().isEmpty() || kw.equals("null")) return true;
        String all = String.join(" ", texts);
        // Case-sensitive substring test over all the texts joined by spaces. For example, "red
        // shoe" matches "red shoes", but each word must appear somewhere.
        for (String w : kw.trim().split("\\s+")) if (!all.contains(w)) return false;
        return true;
    }

    // ---------------------------------------------------------------- stores

    static JsonArray storeList(Req r) throws Fail {
        Db db = r.server.db;
        JsonObject area = db.find("area", "area_id", r.intParam("area_id", 0));
        // Unlike countGoods, an unknown area_id gives an empty list here.
        if (area == null) return new JsonArray();
        // A point always exists here, falling back to the area's centre, so the radius filter and
        // sort 1 always apply.
        double[] at = point(r) != null ? point(r) : new double[]{d(area, "area_lat"), d(area, "area_lng")};
        double maxDist = r.doubleParam("distance", 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject st : db.table("store")) {
            if (!inArea(db, area, s(st, "area1_name"), s(st, "area2_name"), s(st, "area3_name"))) continue;
            if (!matches(r.param("key_words"), s(st, "store_name"), s(st, "store_address"))) continue;
            if (maxDist > 0 && storeDist(at, st) > maxDist) continue;
            found.add(st);
        }
        Comparator<JsonObject> c;
        switch (r.intParam("sort_id", 0)) {
            case 1: c = Comparator.comparingDouble(st -> storeDist(at, st)); break;
            case 2: c = Comparator.comparingDouble(st -> -storeStar(db, st)); break;
            // sort_id means the same as in goodsList, but it is read on store data: store_time,
            // the average score over all goods' evaluations, and the average on-sale price.
            case 3: c = Comparator.comparing((JsonObject st) -> s(st, "store_time")).reversed().thenComparingInt(st -> -i(st, "store_id")); break;
            case 4: c = Comparator.comparingDouble(st -> avgPrice(db, st)); break;
            case 5: c = Comparator.comparingDouble(st -> -avgPrice(db, st)); break;
            default: c = Comparator.comparingInt(st -> -storeSales(db, st));
        }
        found.sort(c.thenComparingInt(st -> i(st, "store_id")));
        return page(found, r.intParam("page", 1), st -> storeOut(r, st, at));
    }

    static JsonObject storeOut(Req r, JsonObject st, double[] at) {
        JsonObject o = new JsonObject();
        o.addProperty("store_id", i(st, "store_id"));
        for (String f : new String[]{"store_name", "store_address", "area1_name", "area2_name", "area3_name"}) o.addProperty(f, s(st, f));
        o.addProperty("store_avatar", url(r, s(st, "store_avatar")));
        o.addProperty("store_longitude", d(st, "store_longitude"));
        o.addProperty("store_latitude", d(st, "store_latitude"));
        o.addProperty("store_salenum", storeSales(r.server.db, st));
        // Rounded metres as a double, 0 without a point. goodsOut sends this field as a string.
        o.addProperty("goods_distance", at == null ? 0 : (double) Math.round(storeDist(at, st)));
        o.addProperty("store_freight", money(d(st, "store_freight")));
        // Filled only when store_free_price is above 0: a threshold of 99 gives "满99.00元免运费".
        o.addProperty("free_freight_list", d(st, "store_free_price") > 0 ? "满" + money(d(st, "store_free_price")) + "元免运费" : "");
        o.add("mansong_rule_list", new JsonArray());
        return o;
    }

    static int storeSales(Db db, JsonObject st) {
        int n = 0;
        // Counts all of the store's goods, off-sale ones included.
        for (JsonObject g : db.findAll("goods", "store_id", i(st, "store_id"))) n += i(g, "goods_salenum");
        return n;
    }

    static double storeStar(Db db, JsonObject st) {
        List<JsonObject> evals = new ArrayList<>();
        for (JsonObject g : db.findAll("goods", "store_id", i(st, "store_id"))) evals.addAll(evaluations(db, i(g, "goods_id")));
        return star(evals);
    }

    static double avgPrice(Db db, JsonObject st) {
        double sum = 0;
        int n = 0;
        for (JsonObject g : db.findAll("goods", "store_id", i(st, "store_id"))) if (onSale(g)) { sum += d(g, "goods_price"); n++; }
        // A store with no on-sale goods averages 0, so it sorts first by price ascending.
        return n == 0 ? 0 : sum / n;
    }

    static JsonObject myStore(Req r) throws Fail {
        // The store whose member_id is the caller's; a member with no store fails.
        JsonObject st = r.server.db.find("store", "member_id", i(r.member(), "member_id"));
        if (st == null) throw new Fail("您还没有店铺");
        return st;
    }

    static String storeEdit(Req r) throws Fail {
        JsonObject st = myStore(r);
        String name = r.need("store_name").trim();
        if (name.isEmpty()) throw new Fail("店铺名称不能为空");
        st.addProperty("store_name", name);
        double lng = r.doubleParam("store_longitude", 0), lat = r.doubleParam("store_latitude", 0);
        // Coordinates change only when at least one of them is non-zero, so leaving both out keeps
        // the old position.
        if (lng != 0 || lat != 0) {
            st.addProperty("store_longitude", lng);
            st.addProperty("store_latitude", lat);
        }
        for (String f : new String[]{"area1_name", "area2_name", "area3_name", "store_address"}) {
            String v = r.param(f);
            // Blank values and the text "null" leave the stored field unchanged.
            if (v != null && !v.trim().isEmpty() && !v.equals("null")) st.addProperty(f, v.trim());
        }
        byte[] img = r.files.get("store_avatar");
        if (img != null && img.length > 0) {
            // The store id and the millisecond time make a new file name for each upload, so the
            // avatar URL changes too. The row keeps the name, which storeOut turns into a URL.
            String file = "store/avatar_" + i(st, "store_id") + "_" + System.currentTimeMillis() + ".jpg";
            r.server.files.put(file, img);
            st.addProperty("store_avatar", file);
        }
        return "店铺编辑成功";
    }

    // ---------------------------------------------------------------- cart

    static String cartAdd(Req r) throws Fail {
        JsonObject m = r.member();
        Db db = r.server.db;
        JsonObject g = need(db, "goods", "goods_id", r.need("goods_id"), "商品不存在");
        if (!onSale(g)) throw new Fail("商品已下架");
        // The quantity defaults to 1.
        int n = r.intParam("quantity", 1);
        if (n < 1) throw new Fail("购买数量不正确");
        JsonObject line = null;
        // An existing line for the same goods is reused; if there are several, the last one found
        // is used.
        for (JsonObject c : db.findAll("cart", "member_id", i(m, "member_id"))) if (i(c, "goods_id") == i(g, "goods_id")) line = c;
        int total = n + (line == null ? 0 : i(line, "goods_num"));
        // Stock is checked against the combined quantity. With 3 already in the cart and
        // goods_storage 5, adding 3 gives 6 and fails.
        if (total > i(g, "goods_storage")) throw new Fail("库存不足");
        if (line == null) {
            line = new JsonObject();
            // nextId supplies the new line's cart_id; buyer_id is set to the same value as
            // member_id.
            line.addProperty("cart_id", db.nextId("cart", "cart_id"));
            line.addProperty("member_id", i(m, "member_id"));
            line.addProperty("buyer_id", i(m, "member_id"));
            line.addProperty("goods_id", i(g, "goods_id"));
            line.addProperty("store_id", i(g, "store_id"));
            db.table("cart").add(line);
        }
        line.addProperty("goods_num", total);
        return "已加入购物车";
    }

    static JsonObject cartLine(Req r, String cartId) throws Fail {
        JsonObject c = r.server.db.find("cart", "cart_id", cartId);
        // A missing line and another member's line give the same error.
        if (c == null || i(c, "member_id") != i(r.member(), "member_id")) throw new Fail("购物车中没有该商品");
        return c;
    }

    /** The member's cart lines grouped by store, as StoreModel rows with cart_list. */
    static JsonArray cartList(Req r) throws Fail {
        Db db = r.server.db;
        // The LinkedHashMap keeps stores in the order of their first cart line.
        Map<Integer, JsonObject> stores = new LinkedHashMap<>();
        for (JsonObject c : db.findAll("cart", "member_id", i(r.member(), "member_id"))) {
            JsonObject g = db.find("goods", "goods_id", i(c, "goods_id"));
            JsonObject st = g == null ? null : db.find("store", "store_id", i(g, "store_id"));
            // Lines whose goods or store no longer exists are left out of the answer but stay in
            // the cart.
            if (st == null) continue;
            JsonObject so = stores.computeIfAbsent(i(st, "store_id"), k -> {
                JsonObject o = storeOut(r, st, null);
                o.add("cart_list", new JsonArray());
                return o;
            });
            JsonObject o = new JsonObject();
            for (String f : new String[]{"cart_id", "goods_id", "goods_num", "store_id", "buyer_id"}) o.addProperty(f, i(c, f));
            o.addProperty("bl_id", 0);
            for (String f : new String[]{"goods_name", "goods_jingle", "goods_commonid"}) o.addProperty(f, s(g, f));
            o.addProperty("goods_commonname", s(g, "goods_name"));
            o.addProperty("store_name", s(st, "store_name"));
            o.add("goods_image_url", images(r, g).size() > 0 ? images(r, g).get(0) : new JsonPrimitive(""));
            o.addProperty("goods_price", d(g, "goods_price"));
            o.addProperty("goods_storage", i(g, "goods_storage"));
            o.addProperty("goods_sum", round2(d(g, "goods_price") * i(c, "goods_num")));
            o.addProperty("down_price", 0.0);
            o.add("spec_name", g.has("spec_name") && g.get("spec_name").isJsonArray() ? g.get("spec_name").deepCopy() : new JsonArray());
            o.add("bl_goods_list", new JsonArray());
            o.add("gift_list", new JsonArray());
            // This must come before the totals below, because suitLine replaces goods_sum with the
            // suit price.
            if (c.has("bl_goods")) suitLine(db, r, c, o);
            so.getAsJsonArray("cart_list").add(o);
            // The store sums start from an absent field read as 0. Lines of 2 × 10.00 and 1 × 5.50
            // give store_goods_sum 3 and store_goods_total 25.5.
            so.addProperty("store_goods_sum", i(so, "store_goods_sum") + i(c, "goods_num"));
            so.addProperty("store_goods_total", round2(d(so, "store_goods_total") + d(o, "goods_sum")));
        }
        JsonArray out = new JsonArray();
        for (JsonObject so : stores.values()) out.add(so);
        return out;
    }

    /**
     * A suit (bundle) line: the cart row holds bl_id and bl_goods [{goods_id, bl_goods_price}]; the line's
     * price is the suit price, down_price what the suit saves against the goods' own prices.
     */
    static void suitLine(Db db, Req r, JsonObject c, JsonObject o) {
        JsonArray list = new JsonArray();
        double price = 0, own = 0;
        for (JsonElement e : c.getAsJsonArray("bl_goods")) {
            JsonObject b = e.getAsJsonObject(), g = db.find("goods", "goods_id", i(b, "goods_id"));
            JsonObject x = new JsonObject();
            x.addProperty("goods_id", i(g, "goods_id"));
            x.addProperty("goods_name", s(g, "goods_name"));
            x.add("goods_image_url", images(r, g).size() > 0 ? images(r, g).get(0) : new JsonPrimitive(""));
            x.addProperty("bl_goods_price", d(b, "bl_goods_price"));
            x.addProperty("goods_num", i(c, "goods_num"));
            list.add(x);
            price += d(b, "bl_goods_price");
            own += d(g, "goods_price");
        }
        o.addProperty("bl_id", i(c, "bl_id"));
        o.add("bl_goods_list", list);
        o.addProperty("goods_price", round2(price));
        o.addProperty("down_price", round2(own - price));
        o.addProperty("goods_sum", round2(price * i(c, "goods_num")));
    }

    // ---------------------------------------------------------------- freight, payment (also for MemberApi)

    /** The freight_hash that member_buy/buy_step1 hands out: "store_id:goods_total" pairs joined by ",", in store_cart_list order. */
    public static String freightHash(Map<Integer, Double> storeTotals) {
        StringBuilder b = new StringBuilder();
        // Pairs follow the map's own iteration order. {3: 120.0, 5: 40.5} gives
        // "3:120.00,5:40.50", which change_address splits back apart.
        for (Map.Entry<Integer, Double> e : storeTotals.entrySet()) b.append(b.length() > 0 ? "," : "").append(e.getKey()).append(':').append(money(e.getValue()));
        return b.toString();
    }

    /** A store's freight for goods worth goodsTotal sent to city cityId: none from store_free_price on, store_freight within the store's city, twice that elsewhere. */
    public static double freight(Db db, int storeId, double goodsTotal, int cityId) {
        JsonObject st = db.find("store", "store_id", storeId);
        if (st == null) return 0;
        double free = d(st, "store_free_price");
        // A store_free_price of 0 or less never waives freight.
        if (free > 0 && goodsTotal >= free) return 0;
        JsonObject city = db.find("area", "area_id", cityId);
        // "Local" means the city's name equals the store's area2_name exactly. An unknown city
        // counts as elsewhere: with store_freight 8 and store_free_price 99, a total of 50 costs 8
        // locally and 16 elsewhere, and a total of 120 costs 0.
        boolean local = city != null && s(city, "area_name").equals(s(st, "area2_name"));
        return d(st, "store_freight") * (local ? 1 : 2);
    }

    /** Alipay order string for the member's unpaid orders of a pay_sn. A plain stand-in: "sign" is a SHA-256 digest, not a signature. */
    static JsonObject createSign(Req r) throws Fail {
        JsonObject m = r.member();
        String paySn = r.need("order_info");
        double total = 0;
        List<String> sns = new ArrayList<>();
        for (JsonObject o : r.server.db.findAll("order", "pay_sn", paySn)) {
            // Only the caller's orders under this pay_sn with order_state 10 are summed.
            // api_pay_amount is preferred over order_amount.
            if (i(o, "buyer_id") != i(m, "member_id") || i(o, "order_state") != 10) continue;
            total += o.has("api_pay_amount") ? d(o, "api_pay_amount") : d(o, "order_amount");
            sns.add(s(o, "order_sn"));
        }
        if (sns.isEmpty()) throw new Fail("没有需要支付的订单");
        String info = "partner=\"localo2o\"&seller_id=\"localo2o\"&out_trade_no=\"" + paySn + "\"&subject=\"订单" + paySn
                + "\"&body=\"" + String.join(",", sns) + "\"&total_fee=\"" + money(total)
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        JsonObject out = new JsonObject();
        out.addProperty("order_info", info);
        // 64 lowercase hex characters of the SHA-256 digest of the exact order_info text.
        out.addProperty("sign", sha256(info));
        return out;
    }

    // ---------------------------------------------------------------- areas, classes, version

    static JsonObject areaOut(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("area_id", i(a, "area_id"));
        o.addProperty("area_name", s(a, "area_name"));
        return o;
    }

    /** good_class: {goods_num, gc1:[the gc_id 0 "all" entry, then each top class with childs]}, counts over the area and key words given. */
    static JsonObject allClasses(Req r) {
        Db db = r.server.db;
        JsonArray gc1 = new JsonArray();
        JsonObject all = new JsonObject();
        // Every class count is a separate scan of all goods through countGoods, narrowed by the
        // same area_id and key_words.
        int total = countGoods(r, 0);
        all.addProperty("gc_id", 0);
        all.addProperty("gc_name", "全部分类");
        all.addProperty("gc_pic", r.fileUrl("grey.png"));
        all.addProperty("gc_count", total);
        gc1.add(all);
        for (JsonObject top : db.findAll("goods_class", "gc_parent_id", 0)) {
            // A top class's count includes its children's goods, because inClass also matches the
            // top class.
            JsonObject o = classOut(r, top, countGoods(r, i(top, "gc_id")));
            JsonArray childs = new JsonArray();
            for (JsonObject c : db.findAll("goods_class", "gc_parent_id", i(top, "gc_id"))) childs.add(classOut(r, c, countGoods(r, i(c, "gc_id"))));
            o.add("childs", childs);
            gc1.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("goods_num", total);
        out.add("gc1", gc1);
        return out;
    }

    static JsonObject classOut(Req r, JsonObject c, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("gc_id", i(c, "gc_id"));
        o.addProperty("gc_name", s(c, "gc_name"));
        o.addProperty("gc_pic", url(r, s(c, "gc_pic")));
        o.addProperty("gc_count", count);
        return o;
    }

    /** On-sale goods of class gc (0: any), within the request's area_id and key_words when given. */
    static int countGoods(Req r, int gc) {
        Db db = r.server.db;
        // Only an area_id above 0 that exists narrows the count. Unlike goodsList, an unknown
        // area_id counts across all areas.
        JsonObject area = r.intParam("area_id", 0) > 0 ? db.find("area", "area_id", r.intParam("area_id", 0)) : null;
        int n = 0;
        for (JsonObject g : db.table("goods")) {
            if (!onSale(g) || gc > 0 && !inClass(db, g, gc) || !matches(r.param("key_words"), s(g, "goods_name"), s(g, "goods_jingle"))) continue;
            if (area == null || inArea(db, area, s(g, "goods_provinceName"), s(g, "goods_cityName"), s(g, "goods_districtName"))) n++;
        }
        return n;
    }

    static JsonObject latestVersion(Db db) throws Fail {
        JsonObject best = null;
        // The strict > keeps the first row among equal version_codes. An empty table fails.
        for (JsonObject v : db.table("app_version")) if (best == null || d(v, "version_code") > d(best, "version_code")) best = v;
        if (best == null) throw new Fail("没有版本信息");
        return best;
    }

    // ---------------------------------------------------------------- files

    /** Loads the images named in the tables (from resources img/) and makes each version's update file. */
    static void loadFiles(ShopServer s) {
        List<String> names = new ArrayList<>();
        for (List<JsonObject> t : s.db.tables.values()) for (JsonObject o : t) collectPngs(o, names);
        for (String n : names) {
            // Files already present are kept. A name with no resource under img/ is skipped and
            // serves no file.
            if (s.files.containsKey(n)) continue;
            try (InputStream in = ShopServer.class.getResourceAsStream("img/" + n)) {
                if (in != null) s.files.put(n, ShopServer.readAll(in));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        try (InputStream in = ShopServer.class.getResourceAsStream("img/grey.png")) {
            // The grey.png image is also served under the name shop/store/morestore.jpg.
            s.files.put("shop/store/morestore.jpg", ShopServer.readAll(in));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonObject v : s.db.table("app_version")) {
            // Each version's version_file gets a short text body naming its version_name,
            // replacing any earlier one.
            s.files.put(s(v, "version_file"), ("localo2o update package " + s(v, "version_name") + " (stand-in)\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Walks every nested object and array. It collects strings that end in ".png" and do not start
     * with "http", so .jpg names such as uploaded avatars are not collected. Duplicates are
     * collected, and loadFiles skips the repeats.
     */
    static void collectPngs(JsonElement e, List<String> names) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) collectPngs(f.getValue(), names);
        else if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) collectPngs(x, names);
        else if (e.isJsonPrimitive() && e.getAsString().endsWith(".png") && !e.getAsString().startsWith("http")) names.add(e.getAsString());
    }

    // ---------------------------------------------------------------- small helpers (also used by Pages)

    /** A field as text, "" when absent or null. */
    static String s(JsonObject o, String f) {
        // Arrays and objects also read as "". Numbers give Gson's text of them, such as "3" or
        // "3.5".
        return o.has(f) && !o.get(f).isJsonNull() && !o.get(f).isJsonArray() && !o.get(f).isJsonObject() ? o.get(f).getAsString() : "";
    }

    static double d(JsonObject o, String f) {
        try {
            // Text that does not parse, "" included, reads as 0.
            return Double.parseDouble(s(o, f));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int i(JsonObject o, String f) {
        // Truncates toward zero: "2.9" gives 2 and "-2.9" gives -2.
        return (int) d(o, f);
    }

    static String money(double v) {
        // Locale.US keeps the decimal point a dot: 5.5 gives "5.50".
        return String.format(Locale.US, "%.2f", v);
    }

    static double round2(double v) {
        // Rounds to cents: 3.14159 gives 314.159, then 314, then 3.14.
        return Math.round(v * 100) / 100.0;
    }

    /** A stored file name as an absolute URL (URLs are kept as they are). */
    static String url(Req r, String name) {
        // An empty name stays empty.
        return name.isEmpty() || name.startsWith("http") ? name : r.fileUrl(name);
    }

    static String now() {
        // Local time in the JVM's default time zone, with a fixed locale for the digits.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static JsonObject need(Db db, String table, String field, Object value, String error) throws Fail {
        JsonObject o = db.find(table, field, value);
        if (o == null) throw new Fail(error);
        return o;
    }

    /** The posted latitude/longitude, or null when not given or (0,0). */
    static double[] point(Req r) {
        double lat = r.doubleParam("latitude", 0), lng = r.doubleParam("longitude", 0);
        // Exactly (0,0) counts as absent, but a point with one coordinate 0 is kept.
        return lat == 0 && lng == 0 || Double.isNaN(lat) || Double.isNaN(lng) ? null : new double[]{lat, lng};
    }

    static double goodsDist(double[] at, JsonObject g) {
        return metres(at[0], at[1], d(g, "goods_latitude"), d(g, "goods_longitude"));
    }

    static double storeDist(double[] at, JsonObject st) {
        return metres(at[0], at[1], d(st, "store_latitude"), d(st, "store_longitude"));
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        // Haversine on a mean Earth radius of 6371008.8 m, so 1° of latitude is about 111195 m.
        // min(1, …) keeps rounding from pushing the asin argument above 1.
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static JsonArray page(List<JsonObject> rows, int page, Function<JsonObject, JsonObject> out) {
        JsonArray a = new JsonArray();
        // A page below 1 is treated as 1, and a page past the end gives an empty array. With 23
        // rows, page 3 holds rows 20 to 22.
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        for (int k = from; k < Math.min(rows.size(), from + PAGE_SIZE); k++) a.add(out.apply(rows.get(k)));
        return a;
    }

    static String sha256(String text) {
        try {
            StringBuilder b = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits.
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
