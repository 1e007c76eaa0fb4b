/*
 * Stand-in for the member side of the shop's web server (login, registration, passwords, addresses,
 * checkout, orders, refunds, evaluations, seller goods and orders, favourites, balance), written from
 * the app's callers in model/MemberModel, MemberOrderModel, MemberPayModel and MemberAddressModel.
 * Every answer is computed from the in-memory tables; rows are named as in the app's models.
 *
 * Formats chosen here:
 * - cart_id of member_buy/buy_step1 and buy_step2: with ifcart=0 (buy now) "goods_id|quantity";
 *   with ifcart=1 (from the cart) "cart_id|quantity,cart_id|quantity" (a missing quantity takes the
 *   cart row's goods_num). The cart rows used are removed by buy_step2.
 * - freight_hash (from buy_step1, read by member_buy/change_address in GoodsApi):
 *   "store_id:goods_total,..." in the order of store_cart_list; freight follows GoodsApi.freight.
 * - Payment: 100 points = 1 yuan. An order is paid (state 20) when balance + points cover it, else
 *   it waits (state 10) with api_pay_amount left to pay online.
 * - Goods on sale: goods_state "1" (anything but "0"); off the shelf: "0".
 * - Stored image fields hold a file name under /TTShop/data/upload/ (or a full URL); answers give URLs.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import shopserver.ShopServer.Db;
import shopserver.ShopServer.Fail;
import shopserver.ShopServer.Req;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static shopserver.GoodsApi.metres;
import static shopserver.GoodsApi.money;
import static shopserver.GoodsApi.round2;
import static shopserver.GoodsApi.url;

final class MemberApi {
    static final int PAGE = 10;
    static final String AVATAR = "grey.png";   // a placeholder image of the seed (resources img/)
    static final SecureRandom RND = new SecureRandom();

    static void register(ShopServer s) {
        Db db = s.db;

        // ---- login, registration, SMS codes, passwords ----
        s.api("login", "index", r -> {
            String u = r.need("username");
            JsonObject m = db.find("member", "member_mobile", u);
            if (m == null) m = db.find("member", "member_name", u);
            if (m == null || !str(m, "password").equals(r.param("password"))) throw new Fail("用户名或密码错误");
            m.addProperty("key", newKey());
            return memberOut(r, m);
        });
        s.api("login", "identifycode", r -> sendCode(s, phone(r)));
        s.api("login", "registidentifycode", r -> {
            String p = phone(r);
            if (db.find("member", "member_mobile", p) != null) throw new Fail("该手机号已注册");
            return sendCode(s, p);
        });
        s.api("login", "forgetidentifycode", r -> {
            String p = phone(r);
            if (db.find("member", "member_mobile", p) == null) throw new Fail("该手机号未注册");
            return sendCode(s, p);
        });
        s.api("login", "checkIdentifyCode", r -> {
            String p = r.need("phone_num");
            checkCode(s, p, r.param("identify_code"));
            if (db.find("sms_check", "phone_num", p) == null) db.table("sms_check").add(obj("phone_num", p));
            return "验证码正确";
        });
        s.api("login", "member_adds", r -> {
            String p = phone(r), nick = r.need("member_nick").trim();
            if (db.find("member", "member_mobile", p) != null) throw new Fail("该手机号已注册");
            JsonObject chk = db.find("sms_check", "phone_num", p);
            if (chk == null) throw new Fail("请先验证手机号");
            String pw = newPassword(r, "password", "password_confirm");
            int id = db.nextId("member", "member_id");
            JsonObject m = obj("member_id", id);
            m.addProperty("member_name", p);
            m.addProperty("member_mobile", p);
            m.addProperty("member_nick", nick);
            m.addProperty("password", pw);
            m.addProperty("paypwd", "");
            m.addProperty("key", newKey());
            m.addProperty("HX_userName", "tt" + p);
            m.addProperty("HX_userPwd", "hx" + (10000000 + RND.nextInt(90000000)));
            m.addProperty("available_predeposit", 0.0);
            m.addProperty("freeze_predeposit", 0.0);
            m.addProperty("member_points", 0);
            m.addProperty("member_avatar", AVATAR);
            for (String f : new String[]{"member_cid", "pdc_bank_name", "pdc_bank_no", "pdc_bank_user"}) m.addProperty(f, "");
            m.addProperty("member_time", now());
            db.table("member").add(m);
            JsonObject st = obj("store_id", db.nextId("store", "store_id"));
            st.addProperty("store_name", nick + "的小店");
            st.addProperty("store_address", "");
            st.addProperty("store_avatar", AVATAR);
            st.addProperty("member_id", id);
            st.addProperty("store_salenum", 0);
            st.addProperty("store_goods_sum", 0);
            st.addProperty("free_freight_list", "");
            st.addProperty("store_freight", "0");
            db.table("store").add(st);
            db.table("sms_check").remove(chk);
            s.smsCodes.remove(p);
            return memberOut(r, m);
        });
        s.api("member_pwd", "modify_pwd", r -> {   // reset by SMS code, no key
            String p = r.need("phone_num");
            JsonObject m = db.find("member", "member_mobile", p);
            if (m == null) throw new Fail("该手机号未注册");
            checkCode(s, p, r.param("captcha"));
            m.addProperty("password", newPassword(r, "password", "confirm_password"));
            s.smsCodes.remove(p);
            db.table("sms_check").removeIf(o -> p.equals(str(o, "phone_num")));
            return "密码修改成功";
        });
        s.api("member_paypwd", "modify_pwd", r -> {   // login password, knowing the old one
            JsonObject m = r.member();
            if (!str(m, "password").equals(r.param("userpwd"))) throw new Fail("原登录密码错误");
            m.addProperty("password", newPassword(r, "password", "confirm_password"));
            m.addProperty("key", newKey());   // the app logs out; the old session ends
            return "登录密码修改成功";
        });
        s.api("member_paypwd", "check_paypwd", r -> str(r.member(), "paypwd").isEmpty() ? "no" : "yes");
        s.api("member_paypwd", "set_paypwd", r -> {
            JsonObject m = r.member();
            if (!str(m, "paypwd").isEmpty()) throw new Fail("您已设置过支付密码");
            m.addProperty("paypwd", newPassword(r, "paypwd", "confirm_paypwd"));
            return "支付密码设置成功";
        });
        s.api("member_paypwd", "modify_paypwd", r -> {
            JsonObject m = r.member();
            checkPayPwd(m, r.param("userpaypwd"));
            m.addProperty("paypwd", newPassword(r, "password", "confirm_password"));
            return "支付密码修改成功";
        });

        // ---- member centre ----
        s.api("member_index", "member_info", r -> memberOut(r, r.member()));
        s.api("member_index", "member_upload", r -> {
            JsonObject m = r.member();
            byte[] img = r.files.get("img");
            if (img == null || img.length == 0) throw new Fail("请选择头像图片");
            String name = "avatar/" + i(m, "member_id") + "_" + System.currentTimeMillis() + ".jpg";
            s.files.put(name, img);
            m.addProperty("member_avatar", name);
            return r.fileUrl(name);
        });
        s.api("goods", "gethxavatar", r -> {
            JsonObject m = db.find("member", "HX_userName", r.need("HX_userName"));
            if (m == null) throw new Fail("用户不存在");
            return url(r, str(m, "member_avatar"));
        });
        s.api("member_setcenter", "member_feedback", r -> {
            JsonObject m = r.member();
            String c = r.params.getOrDefault("content", "").trim();
            if (c.isEmpty()) throw new Fail("意见反馈不能为空");
            JsonObject f = obj("fb_id", db.nextId("feedback", "fb_id"));
            f.addProperty("member_id", i(m, "member_id"));
            f.addProperty("member_name", str(m, "member_name"));
            f.addProperty("content", c);
            f.addProperty("ftime", now());
            db.table("feedback").add(f);
            return "反馈提交成功";
        });
        s.api("member_predeposit", "pd_cash_add", r -> {
            JsonObject m = r.member();
            double amt = round2(r.doubleParam("pdc_amount", 0));
            String bank = r.need("pdc_bank_name").trim(), no = r.need("pdc_bank_no").trim(), user = r.need("pdc_bank_user").trim();
            if (amt <= 0) throw new Fail("提现金额必须大于0");
            checkPayPwd(m, r.param("member_paypwd"));
            if (amt > num(m, "available_predeposit") + 1e-9) throw new Fail("账户余额不足");
            addMoney(m, -amt);
            m.addProperty("freeze_predeposit", round2(num(m, "freeze_predeposit") + amt));
            m.addProperty("pdc_bank_name", bank);
            m.addProperty("pdc_bank_no", no);
            m.addProperty("pdc_bank_user", user);
            JsonObject c = obj("pdc_id", db.nextId("pd_cash", "pdc_id"));
            c.addProperty("pdc_sn", stamp() + String.format("%04d", i(c, "pdc_id")));
            c.addProperty("pdc_member_id", i(m, "member_id"));
            c.addProperty("pdc_member_name", str(m, "member_name"));
            c.addProperty("pdc_amount", amt);
            c.addProperty("pdc_bank_name", bank);
            c.addProperty("pdc_bank_no", no);
            c.addProperty("pdc_bank_user", user);
            c.addProperty("pdc_add_time", now());
            c.addProperty("pdc_payment_state", "0");
            db.table("pd_cash").add(c);
            return "";
        });
        s.api("member_predeposit", "member_pd_cash_info", r -> {
            JsonObject m = r.member(), o = obj("member_id", i(m, "member_id"));
            o.addProperty("available_predeposit", num(m, "available_predeposit"));
            for (String f : new String[]{"pdc_bank_name", "pdc_bank_no", "pdc_bank_user"}) o.addProperty(f, str(m, f));
            return o;
        });

        // ---- favourites ----
        s.api("member_favorites", "favorites_add", r -> {
            JsonObject m = r.member();
            JsonObject g = db.find("goods", "goods_id", r.intParam("goods_id", 0));
            if (g == null) throw new Fail("商品不存在");
            if (favorite(db, m, i(g, "goods_id")) != null) throw new Fail("您已经收藏过该商品");
            JsonObject f = obj("fav_id", db.nextId("favorites", "fav_id"));
            f.addProperty("member_id", i(m, "member_id"));
            f.addProperty("goods_id", i(g, "goods_id"));
            f.addProperty("fav_time", now());
            db.table("favorites").add(f);
            return "收藏成功";
        });
        s.api("member_favorites", "favorites_del", r -> {
            JsonObject f = favorite(db, r.member(), r.intParam("goods_id", 0));
            if (f == null) throw new Fail("该商品不在收藏中");
            db.table("favorites").remove(f);
            return "取消收藏成功";
        });
        s.api("member_favorites", "favorites_list", r -> {
            JsonObject m = r.member();
            double lng = r.doubleParam("longitude", 0), lat = r.doubleParam("latitude", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : sorted(db.findAll("favorites", "member_id", i(m, "member_id")), "fav_id", true)) {
                JsonObject g = db.find("goods", "goods_id", i(f, "goods_id"));
                if (g == null) continue;
                JsonObject o = goodsOut(r, g);
                boolean here = (lat != 0 || lng != 0) && g.has("goods_latitude") && g.has("goods_longitude");
                o.addProperty("goods_distance", here ? String.format(Locale.US, "%.0f", metres(lat, lng, num(g, "goods_latitude"), num(g, "goods_longitude"))) : "");
                out.add(o);
            }
            return page(r, out);
        });

        // ---- addresses ----
        s.api("member_address", "address_list", r -> {
            List<JsonObject> l = db.findAll("address", "member_id", i(r.member(), "member_id"));
            l.sort(Comparator.comparing(a -> isDefault(a) ? 0 : 1));
            return Db.array(l);
        });
        s.api("member_address", "address_add", r -> {
            JsonObject m = r.member(), a = obj("address_id", db.nextId("address", "address_id"));
            a.addProperty("member_id", i(m, "member_id"));
            fillAddress(r, a);
            a.addProperty("is_default", db.findAll("address", "member_id", i(m, "member_id")).isEmpty());
            a.addProperty("dlyp_id", 0);
            db.table("address").add(a);
            return a;
        });
        s.api("member_address", "address_edit", r -> {
            JsonObject a = address(db, r.member(), r.intParam("address_id", 0));
            fillAddress(r, a);
            return a;
        });
        s.api("member_address", "address_del", r -> {
            JsonObject m = r.member(), a = address(db, m, r.intParam("address_id", 0));
            db.table("address").remove(a);
            List<JsonObject> rest = db.findAll("address", "member_id", i(m, "member_id"));
            if (isDefault(a) && !rest.isEmpty()) rest.get(0).addProperty("is_default", true);
            return "删除地址成功";
        });
        s.api("member_address", "address_info", r -> address(db, r.member(), r.intParam("address_id", 0)));
        s.api("member_address", "modify_defaut_address", r -> {
            JsonObject m = r.member(), a = address(db, m, r.intParam("address_id", 0));
            for (JsonObject o : db.findAll("address", "member_id", i(m, "member_id"))) o.addProperty("is_default", o == a);
            return a;
        });
        s.api("member_address", "area_list", r -> {
            r.member();
            int parent = r.intParam("area_id", 0);
            JsonArray out = new JsonArray();
            for (JsonObject a : db.table("area")) {
                if (i(a, "area_parent_id") != parent) continue;
                JsonObject o = obj("area_id", i(a, "area_id"));
                o.addProperty("area_name", str(a, "area_name"));
                out.add(o);
            }
            return out;
        });

        // ---- checkout ----
        s.api("member_buy", "buy_step1", r -> {
            JsonObject m = r.member();
            Map<Integer, List<Line>> byStore = byStore(lines(db, m, r.need("cart_id"), r.intParam("ifcart", 0) == 1));
            JsonObject addr = null;
            for (JsonObject a : db.findAll("address", "member_id", i(m, "member_id")))
                if (addr == null || isDefault(a)) addr = a;
            int city = i(addr, "city_id");
            JsonArray stores = new JsonArray();
            List<String> hash = new ArrayList<>();
            double goods = 0, freight = 0;
            for (Map.Entry<Integer, List<Line>> e : byStore.entrySet()) {
                JsonObject st = storeOf(db, e.getKey()), sc = obj("store_id", e.getKey());
                sc.addProperty("store_name", str(st, "store_name"));
                sc.addProperty("store_avatar", url(r, str(st, "store_avatar")));
                JsonArray cl = new JsonArray();
                int n = 0;
                double total = 0;
                for (Line l : e.getValue()) {
                    JsonObject c = obj("cart_id", l.cart == null ? 0 : i(l.cart, "cart_id"));
                    c.addProperty("goods_id", i(l.goods, "goods_id"));
                    c.addProperty("store_id", e.getKey());
                    c.addProperty("store_name", str(st, "store_name"));
                    c.addProperty("goods_name", str(l.goods, "goods_name"));
                    c.addProperty("goods_jingle", str(l.goods, "goods_jingle"));
                    c.addProperty("goods_image_url", url(r, str(l.goods, "goods_image")));
                    c.addProperty("goods_price", num(l.goods, "goods_price"));
                    c.addProperty("goods_num", l.qty);
                    c.addProperty("goods_storage", i(l.goods, "goods_storage"));
                    c.addProperty("goods_sum", round2(num(l.goods, "goods_price") * l.qty));
                    cl.add(c);
                    n += l.qty;
                    total += num(l.goods, "goods_price") * l.qty;
                }
                hash.add(e.getKey() + ":" + money(total));
                double f = storeFreight(db, e.getValue(), city);
                sc.addProperty("store_goods_sum", n);
                sc.addProperty("store_goods_total", round2(total));
                sc.addProperty("store_freight", money(f));
                sc.add("cart_list", cl);
                stores.add(sc);
                goods += total;
                freight += f;
            }
            JsonObject o = new JsonObject();
            o.add("store_cart_list", stores);
            o.add("address_info", addr != null ? addr : new JsonObject());
            o.addProperty("freight_hash", String.join(",", hash));
            o.addProperty("goods_amount", round2(goods));
            o.addProperty("shipping_fee", round2(freight));
            o.addProperty("order_amount", round2(goods + freight));
            o.addProperty("ifcart", r.intParam("ifcart", 0) == 1);
            return o;
        });
        s.api("member_buy", "buy_step2", r -> {
            JsonObject m = r.member();
            boolean ifcart = r.intParam("ifcart", 0) == 1;
            List<Line> all = lines(db, m, r.need("cart_id"), ifcart);
            JsonObject addr = address(db, m, r.intParam("address_id", 0));
            Map<Integer, List<Line>> byStore = byStore(all);
            int city = i(addr, "city_id");
            double total = 0;
            for (List<Line> ls : byStore.values()) total += orderAmount(db, ls, city);
            total = round2(total);
            double pd = "1".equals(r.param("pd_pay")) ? round2(r.doubleParam("pd_amount", 0)) : 0;
            int pts = "1".equals(r.param("points_pay")) ? r.intParam("points_amount", 0) : 0;
            if (pd < 0 || pts < 0) throw new Fail("支付金额不正确");
            if (pd > 0) {
                checkPayPwd(m, r.param("member_paypwd"));
                if (pd > num(m, "available_predeposit") + 1e-9) throw new Fail("余额不足");
            }
            if (pts > i(m, "member_points")) throw new Fail("积分不足");
            pd = Math.min(pd, total);
            pts = Math.min(pts, cents(total - pd));
            String paySn = stamp() + String.format("%04d", db.nextId("order", "order_id") % 10000), t = now();
            List<String> sns = new ArrayList<>();
            double pdLeft = pd, api = 0;
            int ptsLeft = pts;
            for (Map.Entry<Integer, List<Line>> e : byStore.entrySet()) {
                JsonObject st = storeOf(db, e.getKey());
                int id = db.nextId("order", "order_id");
                double amt = orderAmount(db, e.getValue(), city), opd = round2(Math.min(pdLeft, amt));
                int opts = Math.min(ptsLeft, cents(amt - opd));
                double rest = round2(Math.max(0, amt - opd - opts / 100.0));
                pdLeft = round2(pdLeft - opd);
                ptsLeft -= opts;
                api += rest;
                JsonObject o = obj("order_id", id);
                o.addProperty("order_sn", stamp() + String.format("%05d", id));
                o.addProperty("pay_sn", paySn);
                o.addProperty("store_id", e.getKey());
                o.addProperty("store_name", str(st, "store_name"));
                o.addProperty("store_avatar", str(st, "store_avatar"));
                o.addProperty("buyer_id", i(m, "member_id"));
                o.addProperty("buyer_name", str(m, "member_name"));
                o.addProperty("buyer_email", "");
                o.addProperty("add_time", t);
                o.addProperty("payment_code", rest == 0 ? "predeposit" : "online");
                o.addProperty("payment_name", rest == 0 ? "余额/积分支付" : "在线支付");
                o.addProperty("payment_time", rest == 0 ? t : "");
                o.addProperty("finnshed_time", "");
                o.addProperty("goods_amount", goodsTotal(e.getValue()));
                o.addProperty("shipping_fee", storeFreight(db, e.getValue(), city));
                o.addProperty("order_amount", amt);
                o.addProperty("pd_pay", opd > 0);
                o.addProperty("pd_amount", opd);
                o.addProperty("points_pay", opts > 0);
                o.addProperty("points_amount", opts);
                o.addProperty("api_pay_amount", rest);
                o.addProperty("order_state", rest == 0 ? 20 : 10);
                o.addProperty("evaluation_state", false);
                for (String f : new String[]{"refund_state", "lock_state", "delete_state", "delay_time"}) o.addProperty(f, 0);
                o.addProperty("refund_amount", 0.0);
                o.addProperty("order_from", 2);
                o.addProperty("shipping_code", "");
                o.addProperty("address_id", i(addr, "address_id"));
                o.addProperty("ifcart", ifcart);
                JsonObject rc = addr.deepCopy();
                rc.addProperty("reciver_name", str(addr, "true_name"));
                rc.addProperty("address", (str(addr, "area_info") + " " + str(addr, "address")).trim());
                o.add("reciver_info", rc);
                JsonArray eg = new JsonArray();
                int n = 0;
                for (Line l : e.getValue()) {
                    JsonObject g = obj("rec_id", id * 100 + eg.size() + 1);
                    g.addProperty("order_id", id);
                    g.addProperty("goods_id", i(l.goods, "goods_id"));
                    g.addProperty("goods_name", str(l.goods, "goods_name"));
                    g.addProperty("goods_image_url", str(l.goods, "goods_image"));
                    g.addProperty("goods_price", money(num(l.goods, "goods_price")));
                    g.addProperty("goods_pay_price", round2(num(l.goods, "goods_price") * l.qty));
                    g.addProperty("goods_num", l.qty);
                    g.addProperty("store_id", e.getKey());
                    g.addProperty("buyer_id", i(m, "member_id"));
                    eg.add(g);
                    n += l.qty;
                    stock(l.goods, -l.qty);
                    if (l.cart != null) db.table("cart").remove(l.cart);
                }
                o.add("extend_order_goods", eg);
                o.addProperty("goods_name", str(e.getValue().get(0).goods, "goods_name"));
                o.addProperty("goods_image", str(e.getValue().get(0).goods, "goods_image"));
                o.addProperty("goods_num", n);
                o.addProperty("order_goods_num", n);
                db.table("order").add(o);
                sns.add(str(o, "order_sn"));
            }
            addMoney(m, -pd);
            if (pts > 0) addPoints(db, m, -pts, "订单" + String.join(",", sns) + "使用积分");
            JsonObject out = obj("pay_sn", paySn);
            out.addProperty("order_sn", String.join(",", sns));
            out.addProperty("order_amount", total);
            out.addProperty("pd_amount", pd);
            out.addProperty("points_amount", pts);
            out.addProperty("api_pay_amount", round2(api));
            out.addProperty("order_state", api == 0 ? 20 : 10);
            return out;
        });
        s.api("member_payment", "payment_list", r -> {
            r.member();
            JsonArray out = new JsonArray();
            for (JsonObject p : db.findAll("payment", "payment_state", "1")) {
                JsonObject o = obj("payment_code", str(p, "payment_code"));
                o.addProperty("payment_name", str(p, "payment_name"));
                out.add(o);
            }
            return out;
        });
        s.api("member_payment", "showpay", r -> {
            List<JsonObject> os = payBatch(db, r.member(), r.need("pay_sn"));
            JsonObject o = obj("pay_sn", r.param("pay_sn"));
            List<String> sns = new ArrayList<>(), names = new ArrayList<>();
            double amt = 0, api = 0;
            for (JsonObject x : os) {
                sns.add(str(x, "order_sn"));
                names.add(str(x, "goods_name"));
                amt += num(x, "order_amount");
                if (i(x, "order_state") == 10) api += num(x, "api_pay_amount");
            }
            o.addProperty("order_sn", String.join(",", sns));
            o.addProperty("goods_name", String.join("、", names));
            o.addProperty("order_amount", round2(amt));
            o.addProperty("api_pay_amount", round2(api));
            o.addProperty("order_state", api > 0 ? 10 : 20);
            return o;
        });
        s.api("member_payment", "predeposit", r -> {   // pay a batch's rest from the balance
            JsonObject m = r.member();
            double need = 0;
            List<JsonObject> unpaid = new ArrayList<>();
            for (JsonObject o : payBatch(db, m, r.need("pay_sn")))
                if (i(o, "order_state") == 10) { unpaid.add(o); need += num(o, "api_pay_amount"); }
            if (unpaid.isEmpty()) throw new Fail("订单已支付");
            if (need > num(m, "available_predeposit") + 1e-9) throw new Fail("余额不足");
            addMoney(m, -round2(need));
            for (JsonObject o : unpaid) {
                o.addProperty("pd_amount", round2(num(o, "pd_amount") + num(o, "api_pay_amount")));
                o.addProperty("pd_pay", true);
                o.addProperty("api_pay_amount", 0.0);
                o.addProperty("order_state", 20);
                o.addProperty("payment_code", "predeposit");
                o.addProperty("payment_time", now());
            }
            return "支付成功";
        });
        s.api("member_payment", "wxunifiedorder", r -> {
            JsonObject m = r.member();
            double need = 0;
            for (JsonObject o : payBatch(db, m, r.need("pay_sn"))) if (i(o, "order_state") == 10) need += num(o, "api_pay_amount");
            if (need <= 0) throw new Fail("订单已支付");
            if (r.intParam("api_pay_amount", -1) != cents(need)) throw new Fail("支付金额不符");
            JsonObject wx = db.find("payment", "payment_code", "wxpay");
            // The prepayid is made here from an MD5 of pay_sn and the clock, and no request is
            // sent anywhere; with WeChat Pay, a prepayid is issued by its unified-order service.
            JsonObject o = obj("prepayid", "wx" + md5(r.param("pay_sn") + System.nanoTime()).substring(0, 28));
            o.addProperty("partnerid", wx == null ? "" : str(wx, "partnerid"));
            o.addProperty("noncestr", md5(UUID.randomUUID().toString()).substring(0, 16));
            o.addProperty("timestamp", System.currentTimeMillis() / 1000);
            // The sign is the uppercase MD5 of these five fields only, whereas WeChat Pay's
            // app-payment signature also covers appid and appends the merchant's API key before
            // hashing.
            o.addProperty("sign", md5("noncestr=" + str(o, "noncestr") + "&package=Sign=WXPay&partnerid=" + str(o, "partnerid")
                    + "&prepayid=" + str(o, "prepayid") + "&timestamp=" + str(o, "timestamp")).toUpperCase());
            return o;
        });

        // ---- buyer orders ----
        s.api("member_order", "order_list", r -> {
            JsonObject m = r.member();
            int state = r.intParam("order_state", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : sorted(db.findAll("order", "buyer_id", i(m, "member_id")), "order_id", true))
                if (i(o, "delete_state") == 0 && i(o, "lock_state") == 0 && (state == 0 || i(o, "order_state") == state)) out.add(orderOut(r, o));
            return page(r, out);
        });
        s.api("member_order", "order_cancel", r -> {
            JsonObject m = r.member(), o = buyerOrder(db, m, r.intParam("order_id", 0));
            if (i(o, "order_state") != 10) throw new Fail("该订单不能取消");
            o.addProperty("order_state", 0);
            o.addProperty("finnshed_time", now());
            giveBack(db, o, "取消订单");
            return "订单已成功取消";
        });
        s.api("member_order", "order_receive", r -> {
            JsonObject o = buyerOrder(db, r.member(), r.intParam("order_id", 0));
            if (i(o, "order_state") != 30 || i(o, "lock_state") != 0) throw new Fail("该订单不能确认收货");
            o.addProperty("order_state", 40);
            o.addProperty("finnshed_time", now());
            JsonObject st = storeOf(db, i(o, "store_id"));
            JsonObject seller = db.find("member", "member_id", i(st, "member_id"));
            if (seller != null) addMoney(seller, num(o, "order_amount"));   // the seller is paid now
            st.addProperty("store_salenum", i(st, "store_salenum") + i(o, "order_goods_num"));
            return orderOut(r, o);
        });
        s.api("member_order", "member_delete", r -> {
            JsonObject o = buyerOrder(db, r.member(), r.intParam("order_id", 0));
            if (i(o, "order_state") != 0 && i(o, "order_state") != 40) throw new Fail("该订单不能删除");
            o.addProperty("delete_state", 1);
            return "";
        });
        s.api("member_order", "add_refund_all", r -> {
            JsonObject m = r.member(), o = buyerOrder(db, m, r.intParam("order_id", 0));
            int st = i(o, "order_state");
            if ((st != 20 && st != 30) || i(o, "lock_state") != 0) throw new Fail("该订单不能申请退款");
            JsonObject f = obj("refund_id", db.nextId("refund", "refund_id"));
            f.addProperty("refund_sn", stamp() + String.format("%04d", i(f, "refund_id")));
            for (String k : new String[]{"order_id", "order_sn", "store_id", "store_name", "store_avatar", "buyer_id", "buyer_name"}) f.add(k, o.get(k));
            JsonObject g = o.getAsJsonArray("extend_order_goods").get(0).getAsJsonObject();
            f.addProperty("goods_id", i(g, "goods_id"));
            f.addProperty("order_goods_id", i(g, "rec_id"));
            f.addProperty("goods_name", str(g, "goods_name"));
            f.addProperty("goods_image", str(g, "goods_image_url"));
            f.addProperty("goods_num", i(o, "order_goods_num"));
            f.addProperty("order_goods_type", 1);
            f.addProperty("refund_type", 1);
            f.addProperty("seller_state", 1);
            f.addProperty("refund_state", 1);
            f.addProperty("return_type", 1);
            f.addProperty("order_lock", 2);
            f.addProperty("goods_state", st == 20 ? 1 : 2);
            f.addProperty("refund_amount", round2(num(o, "pd_amount") + i(o, "points_amount") / 100.0));
            f.addProperty("reason_info", "取消订单，全部退款");
            f.addProperty("buyer_message", "");
            f.addProperty("seller_message", "");
            f.addProperty("add_time", now());
            f.addProperty("seller_time", "");
            f.add("extend_order_goods", o.get("extend_order_goods").deepCopy());
            db.table("refund").add(f);
            o.addProperty("lock_state", 1);
            o.addProperty("refund_state", 1);
            return orderOut(r, o);
        });
        s.api("member_order", "member_refund_list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : sorted(db.findAll("refund", "buyer_id", i(r.member(), "member_id")), "refund_id", true)) {
                JsonObject o = db.find("order", "order_id", i(f, "order_id"));
                if (o == null || i(o, "delete_state") == 0) out.add(refundOut(r, f));
            }
            return page(r, out);
        });
        s.api("member_evaluate", "member_evaluation_add", r -> {
            JsonObject m = r.member(), o = buyerOrder(db, m, r.intParam("order_id", 0));
            if (i(o, "order_state") != 40) throw new Fail("订单未完成，不能评价");
            if ("true".equals(str(o, "evaluation_state"))) throw new Fail("该订单已评价");
            int score = Math.max(0, Math.min(5, r.intParam("score", 5)));
            for (JsonElement x : o.getAsJsonArray("extend_order_goods")) {
                int gid = i(x.getAsJsonObject(), "goods_id");
                JsonObject e = obj("geval_id", db.nextId("evaluation", "geval_id"));
                e.addProperty("goods_id", gid);
                e.addProperty("geval_orderid", i(o, "order_id"));
                e.addProperty("geval_storeid", i(o, "store_id"));
                e.addProperty("geval_scores", (double) score);
                e.addProperty("geval_content", r.params.getOrDefault("comment", "").trim());
                e.addProperty("geval_addtime", now());
                e.addProperty("geval_frommemberid", i(m, "member_id"));
                e.addProperty("geval_frommembername", str(m, "member_nick").isEmpty() ? str(m, "member_name") : str(m, "member_nick"));
                db.table("evaluation").add(e);   // goods_details and goods_evaluation count these rows
            }
            o.addProperty("evaluation_state", true);
            return "";
        });

        // ---- seller: orders and refunds ----
        s.api("member_sell_order", "order_list", r -> {
            List<Integer> stores = storeIds(db, r.member());
            int state = r.intParam("order_state", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : sorted(db.table("order"), "order_id", true))
                if (stores.contains(i(o, "store_id")) && i(o, "lock_state") == 0 && (state == 0 || i(o, "order_state") == state)) out.add(orderOut(r, o));
            return page(r, out);
        });
        s.api("member_sell_order", "send", r -> {
            JsonObject o = sellerOrder(db, r.member(), r.intParam("order_id", 0));
            if (i(o, "order_state") != 20 || i(o, "lock_state") != 0) throw new Fail("该订单不能发货");
            o.addProperty("order_state", 30);
            o.addProperty("shipping_time", now());
            return orderOut(r, o);
        });
        s.api("member_sell_order", "modify_order_amount", r -> {
            JsonObject o = sellerOrder(db, r.member(), r.intParam("order_id", 0));
            if (i(o, "order_state") != 10) throw new Fail("只能修改未付款订单的价格");
            double amt = round2(r.doubleParam("order_amount", -1)), paid = round2(num(o, "pd_amount") + i(o, "points_amount") / 100.0);
            if (amt <= 0) throw new Fail("订单金额不正确");
            if (amt < paid) throw new Fail("订单金额不能低于已支付的" + money(paid));
            o.addProperty("order_amount", amt);
            o.addProperty("goods_amount", round2(amt - num(o, "shipping_fee")));
            o.addProperty("api_pay_amount", round2(amt - paid));
            if (amt == paid) {
                o.addProperty("order_state", 20);
                o.addProperty("payment_time", now());
            }
            return orderOut(r, o);
        });
        s.api("member_sell_order", "member_refund_list", r -> {
            List<Integer> stores = storeIds(db, r.member());
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : sorted(db.table("refund"), "refund_id", true))
                if (stores.contains(i(f, "store_id"))) out.add(refundOut(r, f));
            return page(r, out);
        });
        s.api("member_sell_order", "refund_examine", r -> {
            JsonObject f = db.find("refund", "refund_id", r.intParam("refund_id", 0));
            if (f == null || !storeIds(db, r.member()).contains(i(f, "store_id"))) throw new Fail("退款申请不存在");
            if (i(f, "seller_state") != 1) throw new Fail("该退款申请已处理");
            int decision = r.intParam("seller_state", 0);
            if (decision != 2 && decision != 3) throw new Fail("处理结果不正确");
            JsonObject o = db.find("order", "order_id", i(f, "order_id"));
            f.addProperty("seller_state", decision);
            f.addProperty("refund_state", 3);
            f.addProperty("seller_time", now());
            f.addProperty("admin_time", now());
            o.addProperty("lock_state", 0);
            if (decision == 2) {
                o.addProperty("order_state", 0);
                o.addProperty("refund_state", 3);
                o.addProperty("refund_amount", num(f, "refund_amount"));
                o.addProperty("finnshed_time", now());
                giveBack(db, o, "订单退款");
            } else {
                o.addProperty("refund_state", 0);
            }
            return "操作成功！";
        });

        // ---- seller: goods ----
        s.api("member_onsell", "member_onsell_list", r -> {
            int by = r.intParam("orderby", 1);
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject g : sellerGoods(db, r.member()))
                if (onSale(g) && (by != 6 || i(g, "goods_salenum") > 0)) l.add(g);
            if (by == 3) l = sorted(l, "goods_salenum", true);
            else if (by == 4) l = sorted(l, "goods_storage", false);
            else l = sorted(l, "goods_id", true);   // 1 newest; 6 sold goods, newest first
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : l) out.add(goodsOut(r, g));
            return page(r, out);
        });
        s.api("member_onsell", "off_shelves", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : sorted(sellerGoods(db, r.member()), "goods_id", true)) if (!onSale(g)) out.add(goodsOut(r, g));
            return page(r, out);
        });
        s.api("member_add", "pull_off_shelves", r -> {
            JsonObject g = ownGoods(db, r.member(), r.intParam("goods_id", 0));
            g.addProperty("goods_state", "0");
            return goodsOut(r, g);
        });
        s.api("member_add", "pull_on_shelves", r -> {
            JsonObject g = ownGoods(db, r.member(), r.intParam("goods_id", 0));
            g.addProperty("goods_state", "1");
            return goodsOut(r, g);
        });
        s.api("member_add", "goods_edit", r -> {
            JsonObject g = ownGoods(db, r.member(), r.intParam("goods_id", 0));
            goodsFields(r, g);
            return goodsOut(r, g);
        });
        s.api("member_add", "goods_add", r -> {
            JsonObject m = r.member();
            List<Integer> stores = storeIds(db, m);
            if (stores.isEmpty()) throw new Fail("您还没有店铺");
            JsonObject st = storeOf(db, stores.get(0)), g = obj("goods_id", db.nextId("goods", "goods_id"));
            int gid = i(g, "goods_id");
            g.addProperty("goods_commonid", String.valueOf(gid));
            g.addProperty("store_id", i(st, "store_id"));
            g.addProperty("store_name", str(st, "store_name"));
            JsonObject gc = db.find("goods_class", "gc_id", r.intParam("gc_id", 0));
            if (gc == null) throw new Fail("请选择商品分类");
            g.addProperty("gc_id", i(gc, "gc_id"));
            g.addProperty("gc_id_1", i(gc, "gc_parent_id") > 0 ? i(gc, "gc_parent_id") : i(gc, "gc_id"));
            g.addProperty("gc_id_2", i(gc, "gc_parent_id") > 0 ? i(gc, "gc_id") : 0);
            goodsFields(r, g);
            g.addProperty("goods_latitude", r.doubleParam("goods_latitude", 0));
            g.addProperty("goods_longitude", r.doubleParam("goods_longitude", 0));
            String[] names = {r.params.getOrDefault("area1_name", ""), r.params.getOrDefault("area2_name", ""), r.params.getOrDefault("area3_name", "")};
            g.addProperty("goods_provinceName", names[0]);
            g.addProperty("goods_cityName", names[1]);
            g.addProperty("goods_districtName", names[2]);
            g.addProperty("goods_address", r.params.getOrDefault("address_info", ""));
            g.addProperty("address_info", r.params.getOrDefault("address_info", ""));
            JsonArray imgs = new JsonArray();
            for (int k = 0; r.files.containsKey("img" + k); k++) {
                String name = "goods/" + gid + "_" + k + ".jpg";
                s.files.put(name, r.files.get("img" + k));
                imgs.add(name);
            }
            if (imgs.size() == 0) throw new Fail("请至少上传一张商品图片");
            g.addProperty("goods_image", imgs.get(0).getAsString());
            g.addProperty("rec_image", imgs.get(0).getAsString());
            g.add("images", imgs);
            g.addProperty("goods_salenum", "0");
            g.addProperty("goods_click", "0");
            g.addProperty("goods_state", "1");
            g.addProperty("evaluation_count", 0);
            g.addProperty("evaluation_good_star", "5.0");
            g.addProperty("goods_addtime", now());
            db.table("goods").add(g);
            return "商品发布成功";
        });
    }

    // ---- checkout helpers ----

    static final class Line {
        JsonObject goods, cart;
        int qty;
    }

    /** Parses "goods_id|qty,..." (ifcart false) or "cart_id|qty,..." (ifcart true, the member's cart rows). */
    static List<Line> lines(Db db, JsonObject m, String ids, boolean ifcart) throws Fail {
        List<Line> out = new ArrayList<>();
        for (String part : ids.split(",")) {
            if (part.trim().isEmpty()) continue;
            String[] kv = part.trim().split("\\|");
            Line l = new Line();
            try {
                int id = Integer.parseInt(kv[0].trim());
                if (ifcart) {
                    l.cart = db.find("cart", "cart_id", id);
                    if (l.cart == null || !owner(l.cart, i(m, "member_id"))) throw new Fail("购物车中没有该商品");
                    l.goods = db.find("goods", "goods_id", i(l.cart, "goods_id"));
                    l.qty = kv.length > 1 ? Integer.parseInt(kv[1].trim()) : i(l.cart, "goods_num");
                } else {
                    l.goods = db.find("goods", "goods_id", id);
                    l.qty = kv.length > 1 ? Integer.parseInt(kv[1].trim()) : 1;
                }
            } catch (NumberFormatException e) {
                throw new Fail("商品参数不正确");
            }
            if (l.goods == null) throw new Fail("商品不存在");
            if (!onSale(l.goods)) throw new Fail("商品" + str(l.goods, "goods_name") + "已下架");
            if (l.qty < 1) throw new Fail("购买数量不正确");
            if (l.qty > i(l.goods, "goods_storage")) throw new Fail("商品" + str(l.goods, "goods_name") + "库存不足");
            out.add(l);
        }
        if (out.isEmpty()) throw new Fail("请选择商品");
        return out;
    }

    static Map<Integer, List<Line>> byStore(List<Line> lines) {
        Map<Integer, List<Line>> m = new LinkedHashMap<>();
        for (Line l : lines) m.computeIfAbsent(i(l.goods, "store_id"), k -> new ArrayList<>()).add(l);
        return m;
    }

    static double goodsTotal(List<Line> ls) {
        double t = 0;
        for (Line l : ls) t += num(l.goods, "goods_price") * l.qty;
        return round2(t);
    }

    /** Freight of one store's goods to a city, by the rule of member_buy/change_address (GoodsApi.freight). */
    static double storeFreight(Db db, List<Line> ls, int cityId) {
        return round2(GoodsApi.freight(db, i(ls.get(0).goods, "store_id"), goodsTotal(ls), cityId));
    }

    static double orderAmount(Db db, List<Line> ls, int cityId) {
        return round2(goodsTotal(ls) + storeFreight(db, ls, cityId));
    }

    /** Points (1/100 yuan each) needed to pay an amount. */
    static int cents(double amount) {
        return (int) Math.max(0, Math.ceil(amount * 100 - 1e-6));
    }

    /** Storage and sales of a goods row follow an order (n < 0 sells, n > 0 gives back). */
    static void stock(JsonObject g, int n) {
        g.addProperty("goods_storage", String.valueOf(i(g, "goods_storage") + n));
        g.addProperty("goods_salenum", String.valueOf(Math.max(0, i(g, "goods_salenum") - n)));
    }

    /** A cancelled or refunded order gives the buyer back its balance and points and the goods their storage. */
    static void giveBack(Db db, JsonObject o, String why) {
        JsonObject b = db.find("member", "member_id", i(o, "buyer_id"));
        if (b != null) {
            addMoney(b, num(o, "pd_amount"));
            if (i(o, "points_amount") > 0) addPoints(db, b, i(o, "points_amount"), why + str(o, "order_sn") + "退还积分");
        }
        for (JsonElement x : o.getAsJsonArray("extend_order_goods")) {
            JsonObject g = db.find("goods", "goods_id", i(x.getAsJsonObject(), "goods_id"));
            if (g != null) stock(g, i(x.getAsJsonObject(), "goods_num"));
        }
    }

    static List<JsonObject> payBatch(Db db, JsonObject m, String paySn) throws Fail {
        List<JsonObject> os = new ArrayList<>();
        for (JsonObject o : db.findAll("order", "pay_sn", paySn)) if (i(o, "buyer_id") == i(m, "member_id")) os.add(o);
        if (os.isEmpty()) throw new Fail("订单不存在");
        return os;
    }

    // ---- lookups that fail with a message ----

    static JsonObject address(Db db, JsonObject m, int id) throws Fail {
        JsonObject a = db.find("address", "address_id", id);
        if (a == null || i(a, "member_id") != i(m, "member_id")) throw new Fail("请选择有效收货地址");
        return a;
    }

    static JsonObject buyerOrder(Db db, JsonObject m, int id) throws Fail {
        JsonObject o = db.find("order", "order_id", id);
        if (o == null || i(o, "buyer_id") != i(m, "member_id")) throw new Fail("订单不存在");
        return o;
    }

    static JsonObject sellerOrder(Db db, JsonObject m, int id) throws Fail {
        JsonObject o = db.find("order", "order_id", id);
        if (o == null || !storeIds(db, m).contains(i(o, "store_id"))) throw new Fail("订单不存在");
        return o;
    }

    static JsonObject ownGoods(Db db, JsonObject m, int id) throws Fail {
        JsonObject g = db.find("goods", "goods_id", id);
        if (g == null || !storeIds(db, m).contains(i(g, "store_id"))) throw new Fail("商品不存在");
        return g;
    }

    static JsonObject storeOf(Db db, int id) {
        JsonObject st = db.find("store", "store_id", id);
        return st != null ? st : obj("store_id", id);
    }

    static List<Integer> storeIds(Db db, JsonObject m) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject st : db.findAll("store", "member_id", i(m, "member_id"))) ids.add(i(st, "store_id"));
        return ids;
    }

    static List<JsonObject> sellerGoods(Db db, JsonObject m) {
        List<Integer> stores = storeIds(db, m);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : db.table("goods")) if (stores.contains(i(g, "store_id"))) l.add(g);
        return l;
    }

    static JsonObject favorite(Db db, JsonObject m, int goodsId) {
        for (JsonObject f : db.findAll("favorites", "member_id", i(m, "member_id"))) if (i(f, "goods_id") == goodsId) return f;
        return null;
    }

    static boolean isDefault(JsonObject a) {
        return "true".equals(str(a, "is_default"));
    }

    static boolean onSale(JsonObject g) {
        return !"0".equals(str(g, "goods_state"));
    }

    static boolean owner(JsonObject row, int memberId) {
        return (row.has("member_id") ? i(row, "member_id") : i(row, "buyer_id")) == memberId;
    }


    // ---- writing rows ----

    static void fillAddress(Req r, JsonObject a) throws Fail {
        String name = r.need("true_name").trim(), addr = r.need("address").trim();
        String mob = r.params.getOrDefault("mob_phone", "").trim(), tel = r.params.getOrDefault("tel_phone", "").trim();
        if (mob.isEmpty() && tel.isEmpty()) throw new Fail("手机号码和固话至少有一个不为空");
        if (!mob.isEmpty() && !mob.matches("1\\d{10}")) throw new Fail("手机号码不正确");
        if (r.intParam("province_id", 0) <= 0 || r.intParam("city_id", 0) <= 0) throw new Fail("地区不能为空");
        a.addProperty("true_name", name);
        for (String f : new String[]{"province_id", "city_id", "area_id"}) a.addProperty(f, r.intParam(f, 0));
        for (String f : new String[]{"province_name", "city_name", "area_name", "post_code", "area_info"})
            a.addProperty(f, r.params.getOrDefault(f, "").trim());
        a.addProperty("address", addr);
        a.addProperty("mob_phone", mob);
        a.addProperty("tel_phone", tel);
    }

    static void goodsFields(Req r, JsonObject g) throws Fail {
        String name = r.need("goods_name").trim(), price = r.need("goods_price").trim(), storage = r.need("goods_storage").trim();
        try {
            if (Double.parseDouble(price) < 0 || Integer.parseInt(storage) < 0) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            throw new Fail("价格或库存不正确");
        }
        g.addProperty("goods_name", name);
        g.addProperty("goods_jingle", r.params.getOrDefault("goods_jingle", "").trim());
        g.addProperty("goods_price", price);
        g.addProperty("goods_storage", storage);
    }

    static void addMoney(JsonObject m, double d) {
        m.addProperty("available_predeposit", round2(num(m, "available_predeposit") + d));
    }

    static void addPoints(Db db, JsonObject m, int pts, String desc) {
        m.addProperty("member_points", i(m, "member_points") + pts);
        JsonObject l = obj("pl_id", db.nextId("points_log", "pl_id"));
        l.addProperty("pl_memberid", i(m, "member_id"));
        l.addProperty("pl_membername", str(m, "member_name"));
        l.addProperty("pl_adminid", "");
        l.addProperty("pl_adminname", "");
        l.addProperty("pl_points", pts);
        l.addProperty("pl_addtime", now());
        l.addProperty("pl_desc", desc);
        l.addProperty("pl_stage", "order");
        db.table("points_log").add(l);
    }

    // ---- answers ----

    /** The member as the app's MemberModel reads it: no passwords, counters computed now. */
    static JsonObject memberOut(Req r, JsonObject m) {
        Db db = r.server.db;
        JsonObject o = m.deepCopy();
        o.remove("password");
        o.remove("paypwd");
        o.addProperty("member_avatar", url(r, str(m, "member_avatar")));
        int id = i(m, "member_id"), waitPay = 0, noDelivery = 0, onSell = 0, sold = 0;
        for (JsonObject x : db.findAll("order", "buyer_id", id))
            if (i(x, "order_state") == 10 && i(x, "delete_state") == 0) waitPay++;
        List<Integer> stores = storeIds(db, m);
        for (JsonObject x : db.table("order"))
            if (stores.contains(i(x, "store_id")) && i(x, "order_state") == 20 && i(x, "lock_state") == 0) noDelivery++;
        for (JsonObject g : sellerGoods(db, m)) {
            if (onSale(g)) onSell++;
            if (onSale(g) && i(g, "goods_salenum") > 0) sold++;
        }
        o.addProperty("member_wait_pay", waitPay);
        o.addProperty("member_favorites", db.findAll("favorites", "member_id", id).size());
        o.addProperty("member_onsell_count", onSell);
        o.addProperty("member_sellout_count", sold);
        o.addProperty("member_nodelivery_count", noDelivery);
        return o;
    }

    static JsonObject goodsOut(Req r, JsonObject g) {
        JsonObject o = g.deepCopy();
        o.addProperty("goods_image", url(r, str(g, "goods_image")));
        o.addProperty("goods_image_url", o.get("goods_image").getAsString());
        for (String f : new String[]{"goods_price", "goods_storage", "goods_salenum"}) o.addProperty(f, str(g, f).isEmpty() ? "0" : str(g, f));
        if (g.has("images") && g.get("images").isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement e : g.getAsJsonArray("images")) a.add(url(r, e.getAsString()));
            o.add("images", a);
        }
        return o;
    }

    static JsonObject orderOut(Req r, JsonObject o) {
        JsonObject x = o.deepCopy();
        int st = i(o, "order_state");
        x.addProperty("state_desc", i(o, "lock_state") > 0 ? "退款处理中" : st == 10 ? "待付款" : st == 20 ? "待发货"
                : st == 30 ? "待收货" : st == 40 ? "交易完成" : i(o, "refund_state") == 3 ? "已退款" : "已取消");
        x.addProperty("store_avatar", url(r, str(o, "store_avatar")));
        x.addProperty("goods_image", url(r, str(o, "goods_image")));
        x.add("extend_order_goods", goodsUrls(r, o.getAsJsonArray("extend_order_goods")));
        return x;
    }

    static JsonObject refundOut(Req r, JsonObject f) {
        JsonObject x = f.deepCopy();
        x.addProperty("store_avatar", url(r, str(f, "store_avatar")));
        x.addProperty("goods_image", url(r, str(f, "goods_image")));
        x.add("extend_order_goods", goodsUrls(r, f.getAsJsonArray("extend_order_goods")));
        return x;
    }

    static JsonArray goodsUrls(Req r, JsonArray goods) {
        JsonArray a = new JsonArray();
        for (JsonElement e : goods) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            g.addProperty("goods_image_url", url(r, str(g, "goods_image_url")));
            a.add(g);
        }
        return a;
    }

    /** One page (10 rows, curpage from 1) of a list; past the end an empty array. */
    static JsonArray page(Req r, List<JsonObject> rows) {
        int from = (Math.max(1, r.intParam("curpage", 1)) - 1) * PAGE;
        return Db.array(from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + PAGE)));
    }

    static List<JsonObject> sorted(List<JsonObject> rows, String field, boolean desc) {
        List<JsonObject> l = new ArrayList<>(rows);
        Comparator<JsonObject> c = Comparator.comparingDouble(o -> num(o, field));
        l.sort(desc ? c.reversed() : c);
        return l;
    }

    // ---- SMS codes and passwords ----

    static String phone(Req r) throws Fail {
        String p = r.need("phone_num").trim();
        if (!p.matches("1\\d{10}")) throw new Fail("手机号码不正确");
        return p;
    }

    static String sendCode(ShopServer s, String phone) {
        String code = String.format("%06d", RND.nextInt(1000000));
        s.smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return "验证码已发送";
    }

    static void checkCode(ShopServer s, String phone, String code) throws Fail {
        if (code == null || code.isEmpty()) throw new Fail("验证码不能为空");
        if (!code.trim().equals(s.smsCodes.get(phone))) throw new Fail("验证码错误");
    }

    static String newPassword(Req r, String field, String confirm) throws Fail {
        String p = r.params.getOrDefault(field, "");
        if (p.isEmpty()) throw new Fail("密码不能为空");
        if (p.length() < 6) throw new Fail("密码不能少于6位");
        if (!p.equals(r.param(confirm))) throw new Fail("两次密码不一致");
        return p;
    }

    static void checkPayPwd(JsonObject m, String given) throws Fail {
        if (str(m, "paypwd").isEmpty()) throw new Fail("请先设置支付密码");
        if (!str(m, "paypwd").equals(given)) throw new Fail("支付密码错误");
    }

    static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- small helpers ----

    static JsonObject obj(String k, Object v) {
        JsonObject o = new JsonObject();
        if (v instanceof Number) o.addProperty(k, (Number) v);
        else o.addProperty(k, String.valueOf(v));
        return o;
    }

    static String str(JsonObject o, String f) {
        return o == null || !o.has(f) || o.get(f).isJsonNull() ? "" : o.get(f).getAsString();
    }

    static double num(JsonObject o, String f) {
        try {
            return Double.parseDouble(str(o, f));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int i(JsonObject o, String f) {
        return (int) num(o, f);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
