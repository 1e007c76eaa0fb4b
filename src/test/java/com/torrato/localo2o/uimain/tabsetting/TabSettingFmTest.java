/*
 * Tests the settings tab of MainActivity, opened straight on that tab. It covers the three web
 * pages, the version label, an update check when the app is current, a full update download into
 * FileCache that ends in an install intent, stopping an update that stalls, and the rating link.
 * The waitForDialog helper polls for a shown alert with an exact message, and confirmDialog clicks
 * its positive button and then idles the main looper so the work that click posted has run.
 */
package com.torrato.localo2o.uimain.tabsetting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.uimain.MainActivity;
import com.torrato.localo2o.uimain.tabsetting.about.AboutUsActivity;
import com.torrato.localo2o.uimain.tabsetting.help.PayHelpActivity;
import com.torrato.localo2o.uimain.tabsetting.rule.VipRuleActivity;
import com.torrato.localo2o.widgets.imagespicker.tools.FileCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TabSettingFmTest extends AppTest {

    private MainActivity openSettingsTab() {
        // The currenIndex extra set to 4 opens MainActivity on the settings tab.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("currenIndex", 4)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void webPagesOpenFromTheServerAndGoBack() throws Exception {
        MainActivity main = openSettingsTab();
        // Each row holds the entry to tap, the page's activity class, its WebView id, the URL it
        // must load, and a text the served page must contain.
        Object[][] rows = {
                {R.id.ll_pay_help, PayHelpActivity.class, R.id.wb_payhelp, DatasStore.getPayHelp(), "支付帮助"},
                {R.id.ll_vip_rule, VipRuleActivity.class, R.id.wb_viprule, DatasStore.getVipRule(), "会员规则"},
                {R.id.ll_about_us, AboutUsActivity.class, R.id.wb_about, DatasStore.getAbout(), "关于我们"}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            Activity page = Robolectric.buildActivity((Class<? extends Activity>) row[1], started).setup().get();
            WebView web = (WebView) page.findViewById((Integer) row[2]);
            assertEquals(row[3], shadowOf(web).getLastLoadedUrl());
            // The URL is fetched directly to check that the server serves that page. The \A
            // delimiter reads the whole stream as one token.
            try (InputStream in = new URL((String) row[3]).openStream()) {
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains((String) row[4]));
            }
            page.findViewById(R.id.ib_back).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void versionLabelAndCheckWhenCurrent() {
        MainActivity main = openSettingsTab();
        assertEquals("当前版本：v1.0", text(main, R.id.tv_version_name));
        main.findViewById(R.id.ll_update_check).performClick();
        // The server offers no newer version, so the check ends with the up-to-date toast.
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void updateDownloadsIntoFileCacheAndStartsInstall() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The bytes are arbitrary; the test only compares what is saved with what was served.
        byte[] apk = "new version 2.0".getBytes(StandardCharsets.UTF_8);
        addServerVersion("app/localo2o-2.0.apk");
        server.files.put("app/localo2o-2.0.apk", apk);
        MainActivity main = openSettingsTab();

        main.findViewById(R.id.ll_update_check).performClick();
        confirmDialog("是否立即更新？");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent install = shadowOf(main).getNextStartedActivity();
        // The download is saved as meiCheng.apk under the FileCache path, and the install intent
        // must point to that file.
        File target = new File(FileCache.getPath(), "meiCheng.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(target.getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        // the row is back to the version label and the check (not the stop dialog)
        assertEquals("当前版本：v1.0", text(main, R.id.tv_version_name));
        // Once the download is finished, the row offers the update again.
        main.findViewById(R.id.ll_update_check).performClick();
        waitForDialog("是否立即更新？");
    }

    @Test
    public void runningUpdateCanBeStopped() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a download that sends its first bytes and then stalls
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            // The response announces 1 << 20 bytes, shown in the label as 1.00MB, but sends only
            // 64 KiB, so the download shows progress and then waits.
            ex.sendResponseHeaders(200, 1 << 20);
            ex.getResponseBody().write(new byte[64 * 1024]);
            ex.getResponseBody().flush();
            try {
                // The handler waits up to 10 seconds for the test to release it, then closes the
                // exchange with the body cut short.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            ex.close();
        });
        slow.start();
        try {
            String slowUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/big.apk";
            // The version handler is replaced so that version 2.0 points at the slow server.
            server.api("user_help", "mb_version", r -> {
                JsonObject o = new JsonObject();
                o.addProperty("version_code", 2.0);
                o.addProperty("version_url", slowUrl);
                return o;
            });
            MainActivity main = openSettingsTab();
            main.findViewById(R.id.ll_update_check).performClick();
            confirmDialog("是否立即更新？");
            waitFor(() -> text(main, R.id.tv_version_name).startsWith("版本更新中："));
            assertTrue(text(main, R.id.tv_version_name).endsWith("MB/1.00MB"));

            main.findViewById(R.id.ll_update_check).performClick();
            confirmDialog("是否停止更新？");
            // Stopping restores the version label at once, without waiting for the stalled stream.
            assertEquals("当前版本：v1.0", text(main, R.id.tv_version_name));
            release.countDown();
            // The pause gives the download thread time to see the closed stream, and idling the
            // looper runs whatever it posted. After that no install may be started.
            Thread.sleep(200);
            shadowOf(main.getMainLooper()).idle();
            assertNull(shadowOf(main).getNextStartedActivity());
            // the row now offers the update again
            main.findViewById(R.id.ll_update_check).performClick();
            waitForDialog("是否立即更新？");
        } finally {
            // Counting down again in finally keeps the handler from blocking stop if the test
            // failed earlier.
            release.countDown();
            slow.stop(0);
        }
    }

    @Test
    public void rateOpensTheScoreUrl() {
        MainActivity main = openSettingsTab();
        main.findViewById(R.id.ll_grade).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The score URL is built from the server host and carries the current version code 1.0.
        assertEquals("http://" + server.hostIp() + "/TTShop/mobile/control/appsetting/about.html?version_code=1.0",
                view.getDataString());
    }

    private void addServerVersion(String file) {
        JsonObject v = new JsonObject();
        v.addProperty("version_code", 2.0);
        v.addProperty("version_name", "2.0");
        v.addProperty("version_file", file);
        v.addProperty("version_desc", "更新");
        server.db.table("app_version").add(v);
    }

    private static AlertDialog waitForDialog(String message) {
        // Only a dialog that is showing and has this exact message counts, so dialogs shown
        // earlier are ignored.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirmDialog(String message) {
        waitForDialog(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
