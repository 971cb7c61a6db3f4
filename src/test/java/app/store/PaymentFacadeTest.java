/*
 * Runs PaymentFacade through the real Play Billing client under Robolectric, where no billing
 * service answers, so every flow ends in its failure path. Before each test the singleton facade
 * is released and then initialized with a callback that records launch failures and granted SKUs
 * in two thread-safe lists, and the product "gems_1" is requested. A purchase must then produce
 * exactly one launch failure, grant nothing and leave the facade idle. An owned-purchase restore
 * on resume is detected only through the client's printed log line, and must grant nothing and
 * leave no verification running. waitFor polls the lists or log while running the main looper.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.billing.PurchaseCallback;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Through the real Play Billing client, which finds no billing service on this host. */
@RunWith(RobolectricTestRunner.class)
public class PaymentFacadeTest {

    /**
     * Copy-on-write lists, because the callbacks may be called on a different thread from the one
     * waitFor polls on.
     */
    private final List<String> failures = new CopyOnWriteArrayList<>();
    private final List<String> granted = new CopyOnWriteArrayList<>();
    private final PaymentFacade facade = PaymentFacade.getInstance();

    @Before
    public void connect() {
        // The facade is a shared instance, so it is released first to drop any connection or
        // pending launch left by an earlier test.
        facade.release();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        facade.initialize(activity, new PurchaseCallback() {
            public void onExitRequested() {
            }

            // Only the SKU is kept, since the tests only ask whether anything was granted at all.
            public void verifyPurchase(String pkg, String sku, String token, String accountId) {
                granted.add(sku);
            }

            public void onLaunchFailed(String reason) {
                failures.add(reason);
            }
        }, "id");
        facade.requestProducts(new String[] {"gems_1"});
    }

    @After
    public void release() {
        facade.release();
    }

    @Test
    public void purchaseEndsInLaunchFailedAndGrantsNothing() throws Exception {
        facade.addPayment("gems_1", "u1");
        waitFor(() -> !failures.isEmpty());
        // Exactly one failure shows the pending launch is dropped after it fails, not retried into
        // a second report.
        assertEquals("one failure, the pending launch is dropped", 1, failures.size());
        assertTrue(granted.isEmpty());
        assertFalse(facade.isBusy());
    }

    @Test
    public void ownedPurchaseRestoreFindsNothing() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The restore's answer has no callback of its own here, so System.out is captured and
        // polled for the billing client's "onQueryPurchasesResponse" line.
        System.setOut(new PrintStream(out, true));
        try {
            facade.onResume();
            waitFor(() -> out.toString().contains("onQueryPurchasesResponse"));
        } finally {
            // Restored in finally, so that a timeout inside waitFor cannot leave the whole test
            // run writing to the capture buffer.
            System.setOut(stdout);
        }
        assertTrue(granted.isEmpty());
        assertFalse(facade.isVerifying());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks the condition every 20 ms for up to 10 s, failing with a message once the
        // deadline is passed; each round idles the main looper so that callbacks posted to the
        // main thread get to run.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("no answer from the billing client", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }
}
