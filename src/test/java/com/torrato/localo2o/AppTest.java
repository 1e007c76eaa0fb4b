package com.torrato.localo2o;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Base of the app's tests: a fresh stub shop server on a free port for each test, with the app
 * pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = new ShopServer().start(0);
        BaseModel.HOSTIP = server.hostIp();
        // DatasStore keeps the preferences of the first test's application in a static field
        DatasStore.sysInitSharedPreferences.edit().clear().commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs the seeded member (13800000001 / 123456) in through the app's own login model. */
    public static void loginSeededMember() {
        final boolean[] done = {false};
        new MemberModel().DoLogin("13800000001", "123456", new BaseModel.BaseModelIB() {
            @Override
            public void StartOp() {
            }

            @Override
            public void successful(Object o) {
                done[0] = true;
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                throw new AssertionError(resultsModel.getErrorMsg());
            }
        });
        waitFor(() -> done[0]);
    }

    /** A condition that can't be read yet (a view or list not made yet) doesn't hold yet. */
    private static boolean holds(BooleanSupplier cond) {
        try {
            return cond.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Runs the main looper until cond holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!holds(cond)) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
