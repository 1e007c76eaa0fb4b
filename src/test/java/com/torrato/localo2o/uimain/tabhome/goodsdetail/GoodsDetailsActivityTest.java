/*
 * Checks the goods detail screen against the test server. openDetail starts it as a list row does,
 * with a GoodsModel JSON holding only the id, and waits until the title is filled. The tests
 * compare shown texts with the seeded goods, follow the intents the buttons start, and read the
 * server's cart and favorites tables after adds and favourites. Every test starts logged out and
 * logs in only where an action needs a member, and server.api swaps one server call to make the
 * detail fail.
 */
package com.torrato.localo2o.uimain.tabhome.goodsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.Constants;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.model.StoreModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.uimain.MainActivity;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.purchase.PurchaseStep1;
import com.torrato.localo2o.uimain.tabhome.store.StoreActivity;
import com.torrato.localo2o.uimain.tabmine.login.Login_Activity;
import com.easemob.chatuidemo.activity.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import shopserver.ShopServer;

public class GoodsDetailsActivityTest extends AppTest {

    /**
     * Starting logged out lets add to cart show its login requirement before loginSeededMember is
     * called.
     */
    @Before
    public void loggedOut() {
        DatasStore.removeCurMember();
    }

    /** Opens the detail as a list row does (extra "goodsJson") and waits for the goods' data. */
    public static GoodsDetailsActivity openDetail(int goodsId) {
        GoodsModel row = new GoodsModel();
        row.goods_id = goodsId;
        Intent intent = new Intent().putExtra("goodsJson", row.toJson());
        GoodsDetailsActivity a = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
        // An empty title means the detail request has not answered yet.
        waitFor(() -> text(a, R.id.tv_goods_describe_titlle).length() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the next started intent, or null if the click started nothing.
     */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsTheGoodsItsEvaluationsRecommendationsAndWebDetail() {
        DatasStore.setCurLatLng(new LatLng(39.9208, 116.4191)); // 0.01° south of goods 1
        GoodsDetailsActivity a = openDetail(1);
        assertEquals("手工水饺(猪肉白菜)", text(a, R.id.tv_goods_describe_titlle));
        assertEquals("25.00", text(a, R.id.tv_goods_price));
        assertEquals("库存: 100件", text(a, R.id.tv_goods_storage));
        // 0.01° of latitude is about 1.11 km, hence the 1.11km text.
        assertEquals("距离：1.11km", text(a, R.id.tv_goods_distance));
        assertEquals("规格:500克", text(a, R.id.tv_default_spec));
        assertEquals("3人评价", text(a, R.id.tv_comment_count));
        assertEquals(3, ((ListView) a.findViewById(R.id.lv_default_evaluation)).getAdapter().getCount());
        assertTrue(((GridView) a.findViewById(R.id.mGridView)).getAdapter().getCount() > 0);
        assertEquals(DatasStore.getDetailUrl(1), shadowOf(
                ((PullToRefreshWebView) a.findViewById(R.id.wv_more)).getRefreshableView()).getLastLoadedUrl());

        Intent store = click(a, R.id.rl_enter_store);
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // The store extra is a StoreModel JSON, and goods 1 belongs to store 1.
        assertEquals(1, ((StoreModel) new StoreModel().fromJson(store.getStringExtra("store"))).store_id);
    }

    @Test
    public void aChosenSpecReloadsTheDetail() throws Exception {
        GoodsDetailsActivity a = openDetail(1);
        Intent specIntent = click(a, R.id.rl_select_spec);
        // The spec screen is built from the intent the detail started, so it loads the spec page
        // for goods 1.
        GoodsSpecActivity spec = Robolectric.buildActivity(GoodsSpecActivity.class, specIntent).setup().get();
        WebView web = (WebView) spec.findViewById(R.id.wb_spec);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(DatasStore.getSpecUrl(1), url);

        // the user taps the page's link to the other spec
        String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        // Takes the first link in the spec page fetched from the server. The link is relative, so
        // it is joined to the page's directory before being handed over.
        String link = html.substring(html.indexOf("href=\"") + 6, html.indexOf("\">", html.indexOf("href=\"")));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The link goes through the WebViewClient as a tap would, without real navigation.
        client.shouldOverrideUrlLoading(web, url.substring(0, url.lastIndexOf('/') + 1) + link);
        // the page load redirects once: two starts, one finish
        client.onPageStarted(web, url, null);
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        // Every dialog shown during loading must be closed after the single finish, even though
        // the page started twice.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
        // Confirming returns RESULT_OK with goods_id 2, the spec chosen through the link.
        spec.findViewById(R.id.btn_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(spec).getResultCode());
        assertEquals(2, shadowOf(spec).getResultIntent().getIntExtra("goods_id", -1));

        // Passing the result back makes the detail reload for goods 2, whose stock is 60.
        shadowOf(a).receiveResult(specIntent, Activity.RESULT_OK, shadowOf(spec).getResultIntent());
        waitFor(() -> text(a, R.id.tv_goods_storage).equals("库存: 60件"));
    }

    @Test
    public void addToCartNeedsLoginThenFillsTheServersCart() {
        GoodsDetailsActivity a = openDetail(1);
        // Logged out, the button opens Login_Activity instead of adding.
        Intent login = click(a, R.id.btn_addToCart);
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());

        loginSeededMember();
        // The flag is cleared first, so the assertion proves that the add itself set the refresh
        // flag.
        Constants.isRefresh = false;
        a.findViewById(R.id.btn_addToCart).performClick();
        waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Constants.isRefresh);
        // A second add of the same goods raises the single server line to 2 rather than adding
        // another line.
        a.findViewById(R.id.btn_addToCart).performClick();
        waitFor(() -> text(a, R.id.tv_goods_num).equals("2"));
        assertEquals("2", text(a, R.id.cart_sum));
        JsonObject line = server.db.table("cart").get(0);
        assertEquals(1, line.get("goods_id").getAsInt());
        assertEquals(2, line.get("goods_num").getAsInt());

        // The cart icon opens MainActivity with currenIndex 2, the cart tab, which then lists the
        // goods.
        Intent tab = click(a, R.id.iv_cart);
        assertEquals(2, tab.getIntExtra("currenIndex", -1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        waitFor(() -> shows(main.findViewById(R.id.ll_cart_stores), "手工水饺(猪肉白菜)"));
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals the given text exactly.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return true;
        }
        // The loop condition ends at once for a view that is not a ViewGroup.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void favouriteOnAndOff() {
        loginSeededMember();
        GoodsDetailsActivity a = openDetail(3);
        ImageButton fav = (ImageButton) a.findViewById(R.id.ib_detail_store);
        // Adding shows a toast, stores one favorites row for goods 3, and swaps the icon.
        fav.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, server.db.table("favorites").get(0).get("goods_id").getAsInt());
        assertEquals(R.drawable.icon_stored, shadowOf(fav.getDrawable()).getCreatedFromResId());

        // Removing asks first, and only the dialog's positive button deletes the row and restores
        // the icon.
        fav.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.db.table("favorites").isEmpty());
        waitFor(() -> shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.icon_store);
    }

    @Test
    public void favouriteWhenTheDetailFailedToLoad() {
        loginSeededMember();
        // The details call is replaced by one that fails with a message, which the screen shows as
        // a toast.
        server.api("goods", "goods_details", r -> {
            throw new ShopServer.Fail("商品不存在");
        });
        GoodsModel row = new GoodsModel();
        row.goods_id = 3;
        GoodsDetailsActivity a = Robolectric.buildActivity(GoodsDetailsActivity.class,
                new Intent().putExtra("goodsJson", row.toJson())).setup().get();
        waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The favourite button still works using the id from the intent's goods JSON.
        a.findViewById(R.id.ib_detail_store).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, server.db.table("favorites").get(0).get("goods_id").getAsInt());
    }

    @Test
    public void shareSendsTheGoodsAndTheShareUrl() {
        GoodsDetailsActivity a = openDetail(1);
        // The share intent is started asynchronously, so the test waits for it. The chooser wraps
        // a send intent with the name as subject and the description plus share link as text.
        a.findViewById(R.id.ib_detail_share).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("手工水饺(猪肉白菜)", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("现包现煮，皮薄馅大\nhttp://" + server.hostIp() + "/TTShop/mobile/control/appsetting/about.html",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // goods 2 without any picture
        server.db.find("goods", "goods_id", 2).remove("images");
        // Goods 2 loses its images and main image, so sharing must work without a picture; its
        // name equals that of goods 1.
        server.db.find("goods", "goods_id", 2).addProperty("goods_image", "");
        GoodsDetailsActivity b = openDetail(2);
        b.findViewById(R.id.ib_detail_share).performClick();
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        send = shadowOf(b).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("手工水饺(猪肉白菜)", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void chatWithTheSellerButNotWithOneselfNorWithoutAChatName() {
        loginSeededMember();
        GoodsDetailsActivity a = openDetail(3);
        // Goods 3's seller has a chat name, so the chat opens with the seller as userId.
        a.findViewById(R.id.rl_chat_to_saler).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("tt13800000101", chat.getStringExtra("userId"));

        // Goods 1 is sold by the seeded member, so chatting is refused. Goods 5's seller is member
        // 102, whose emptied chat name brings the invalid-name toast.
        openDetail(1).findViewById(R.id.rl_chat_to_saler).performClick();
        waitFor(() -> "不能和自己聊天！".equals(ShadowToast.getTextOfLatestToast()));

        server.db.find("member", "member_id", 102).addProperty("HX_userName", "");
        openDetail(5).findViewById(R.id.rl_chat_to_saler).performClick();
        waitFor(() -> "卖家聊天用户名无效！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buyNowOpensTheOrderPageForOneUnit() {
        loginSeededMember();
        GoodsDetailsActivity a = openDetail(1);
        // Buy now passes a single id|quantity pair with quantity 1 and ifCart 0 for a purchase
        // outside the cart, and then closes the detail.
        Intent buy = click(a, R.id.btn_buynow);
        assertEquals(PurchaseStep1.class.getName(), buy.getComponent().getClassName());
        assertEquals("1|1", buy.getStringExtra("goodsJson"));
        assertEquals(0, buy.getIntExtra("ifCart", -1));
        assertTrue(a.isFinishing());
    }
}
