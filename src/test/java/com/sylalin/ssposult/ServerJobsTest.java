/*
 * Calls the app's item lookup and bill upload directly with their callbacks, against a stub server
 * that setUp starts for each test. Before each test, setUp points the app at that server by
 * scanning a setting code that carries the loopback address, the port, 0001 and 15. lookUp and
 * upload each put their callback's answer into an Object array, then wait for it through await,
 * which works the main looper until the answer arrives. The upload test builds its bill in the
 * SaleViewModel and PayViewModel singletons, uploads it twice and reads it back from the server.
 */
package com.sylalin.ssposult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.pojo.AccountQueryResponse;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.service.SaleViewModel;
import com.sylalin.sspos.core.service.Transaction;
import com.sylalin.ssposult.util.Rect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.StubServer;

/** The app's item lookup and bill upload against the shop-server stand-in, on a device configured by its setting code. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private StubServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0, new File("stubs/server/data"));
        host = new AppHost().launch();
        host.scan("[]setting[]selfpos[]127.0.0.1[]" + server.getPort() + "[]0001[]15[]");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the callback has put its answer (bounded at ~10 s). */
    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        // Gives up after ten seconds of wall-clock time, however many looper rounds that takes.
        long end = System.currentTimeMillis() + 10000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            // idleFor runs the tasks posted to the main looper, where the callbacks are delivered,
            // and the sleep gives real time to work done off that thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A callback that never answers fails here with a message, instead of returning null into
        // the callers' casts.
        assertNotNull("no answer within 10 s", answer.get());
        return answer.get();
    }

    private static Object[] lookUp(Activity activity, String code) throws InterruptedException {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // Slot 0 holds the success flag, slot 1 the SaleFlow or null, and slot 2 the message.
        Rect.queryItemInfo(activity, code, 1.0d, false, (ok, item, message) -> answer.set(new Object[]{ok, item, message}));
        return await(answer);
    }

    private static Object[] upload(Activity activity, String billNo, boolean isRetry) throws InterruptedException {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // The sale and pay flows come from the shared view-model singletons, so they must be
        // filled before this call; the callback's isNoRetry is dropped.
        Transaction.uploadTransactionData(activity.getApplicationContext(), billNo, SaleViewModel.shareInstance().getSaleFlows(),
                PayViewModel.shareInstance().getPayFlows(), new ArrayList<>(), null, "", "0", isRetry, "", "0",
                (ok, response, isNoRetry, message) -> answer.set(new Object[]{ok, response, message}));
        return await(answer);
    }

    @Test
    public void itemLookupAnswersTheServersPriceOrItsFailure() throws Exception {
        Object[] found = lookUp(host.top(), "6901234567892");
        // found[2], the message, is printed only if the lookup reports failure.
        assertTrue((String) found[2], (Boolean) found[0]);
        SaleFlow item = (SaleFlow) found[1];
        assertEquals("6901234567892", item.item_no);
        assertEquals(2.00, item.sale_price, 1e-9);

        // A code absent from the server data answers false with no item and a message that names
        // the code.
        Object[] unknown = lookUp(host.top(), "6999999999999");
        assertFalse((Boolean) unknown[0]);
        assertNull(unknown[1]);
        assertEquals("商品[6999999999999]不存在", unknown[2]);
    }

    @Test
    public void billSettledTwiceIsStoredOnceAndReadBack() throws Exception {
        Activity activity = host.top();
        SaleFlow item = (SaleFlow) lookUp(activity, "6901234567892")[1];
        // Quantity 2 at the looked-up 2.00 makes a 4.00 line, which matches the 4.00 pay flow
        // added below, so the bill balances.
        item.sale_qnty = 2;
        assertTrue(SaleViewModel.shareInstance().addSaleFlow(item));
        // One bill number is read and reused for both uploads and the query, so all three refer to
        // the same bill.
        String billNo = BillNoUtil.getBillNo();
        PayViewModel.shareInstance().addPayFlow("ZFB", "", 4.00, "T1", "2024-01-01 10:00:00");

        Object[] first = upload(activity, billNo, false);
        assertTrue((String) first[2], (Boolean) first[0]);
        // The retry path first asks the server: the bill is there, so nothing is sent again.
        Object[] again = upload(activity, billNo, true);
        assertFalse((Boolean) again[0]);
        // On this path the server's response is still handed back even though the flag is false.
        assertNotNull((String) again[2], again[1]);
        assertEquals("订单已存在", again[2]);

        StringBuilder err = new StringBuilder();
        AccountQueryResponse bill = Transaction.queryTransactionData(activity.getApplicationContext(), GCFunc.getBranchNo(), billNo, err);
        assertNotNull(err.toString(), bill);
        // Exactly one sale line after two uploads shows that the retry stored nothing a second
        // time.
        assertEquals(1, bill.mSaleFlows.size());
        assertEquals("6901234567892", bill.mSaleFlows.get(0).item_no);
        assertEquals(2.0, bill.mSaleFlows.get(0).sale_qnty, 1e-9);
        assertEquals(4.00, bill.mSaleFlows.get(0).sale_money, 1e-9);
        assertEquals(1, bill.mPayFlows.size());
        assertEquals(4.00, bill.mPayFlows.get(0).pay_amount, 1e-9);
    }
}
