/*
 * Tests the seller's withdrawal screen, reached through the seller tab's account entry.
 * openAccount() checks that the entry leads there and builds the screen. withdraw() fills the
 * form, taps withdraw and returns the toast it answers with. The tests cover the checks on amount
 * and pay password, then a success that lowers the balance and keeps the bank details for next
 * time.
 */
package com.torrato.localo2o.uimain.tabsaler.account;

import static com.torrato.localo2o.uimain.tabsaler.TabSalerTest.open;
import static com.torrato.localo2o.uimain.tabsaler.TabSalerTest.sellerTab;
import static com.torrato.localo2o.uimain.tabsaler.goodslist.GoodsListActicityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class AccountActicityTest extends AppTest {

    static AccountActicity openAccount() {
        // For a member with a pay password, the entry must open the account screen, which is then
        // built on its own.
        assertEquals(AccountActicity.class.getName(), open(sellerTab(), R.id.RLV3));
        AccountActicity a = Robolectric.buildActivity(AccountActicity.class).setup().get();
        // The form shows once the account info request has been answered.
        waitFor(() -> a.findViewById(R.id.LinearLayout01).getVisibility() == View.VISIBLE);
        return a;
    }

    static String withdraw(AccountActicity a, String amount, String pwd) {
        // ids and values pair by index: amount, bank, account number, holder name and pay
        // password.
        int[] ids = {R.id.tv_withdraw_amount, R.id.tv_bank, R.id.tv_account, R.id.tv_name, R.id.tv_pwd};
        String[] values = {amount, "工商银行", "6222020200112233", "陶小白", pwd};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        }
        // Reset so the wait below sees only the answer to this tap.
        ShadowToast.reset();
        a.findViewById(R.id.btn_withdraw).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void withdrawLowersTheBalance() {
        loginSeededMember();
        AccountActicity a = openAccount();
        assertEquals("500.0", text(a.findViewById(R.id.tv_account_remaining)));
        // A pay password of a single space counts as empty.
        assertEquals("以上信息任何一项不能为空!", withdraw(a, "100", " "));
        // 0.01 over the 500.0 balance is refused.
        assertEquals("账户余额不足！", withdraw(a, "500.01", "654321"));
        assertEquals("提现金额为0！", withdraw(a, "0", "654321"));
        assertEquals("支付密码错误", withdraw(a, "100", "111111"));
        assertFalse(a.isFinishing());
        assertEquals("提现成功！", withdraw(a, "100", "654321"));
        // Only the successful withdrawal finishes the screen.
        assertEquals(true, a.isFinishing());
        JsonObject m = server.db.find("member", "member_id", 1);
        assertEquals(400.0, m.get("available_predeposit").getAsDouble(), 0);
        // The withdrawal is recorded in pd_cash with the account number entered.
        assertEquals("6222020200112233", server.db.table("pd_cash").get(0).get("pdc_bank_no").getAsString());

        AccountActicity again = openAccount(); // the last bank details come back
        assertEquals("400.0", text(again.findViewById(R.id.tv_account_remaining)));
        assertEquals("工商银行", text(again.findViewById(R.id.tv_bank)));
    }

    @Test
    public void noAccountInfoOrALoneDecimalPoint() {
        loginSeededMember();
        // Makes the account info call fail, so the screen has no balance to check amounts against.
        server.api("member_predeposit", "member_pd_cash_info", r -> {
            throw new ShopServer.Fail("网络不给力");
        });
        AccountActicity a = openAccount(); // the form shows, with no balance
        // A lone "." is refused as an amount.
        assertEquals("提现金额不正确！", withdraw(a, ".", "654321"));
        // With no balance known on screen, the server refuses the amount, with a message of its
        // own.
        assertEquals("账户余额不足", withdraw(a, "500.01", "654321")); // the server checks it
        assertEquals("提现成功！", withdraw(a, "100", "654321"));
    }
}
