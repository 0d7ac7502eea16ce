/*
 * Drives one whole sale through the launched app. A stub server is started from the shop data, and
 * the app is pointed at it as POS 15. Taps and scans then move the app from the sale screen
 * through the pay way choice and a code payment back to the home screen, where the captured
 * printer text is checked. The server field is shared with the @After method, which stops the
 * server after each test.
 */
package com.sylalin.ssposult;

import static org.junit.Assert.assertTrue;

import com.sylalin.ssposult.activity.MainActivity;
import com.sylalin.ssposult.activity.PayWithBarcodeActivity;
import com.sylalin.ssposult.activity.SaleActivity;
import com.sylalin.ssposult.activity.SelectPayWayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stub.server.StubServer;
import stubs.PrinterOut;

/** The sale: scan goods, choose code pay, pay with a payment code, the receipt prints, home again. */
@RunWith(RobolectricTestRunner.class)
public class SaleJobTest {
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void scannedGoodsPaidByCodePrintTheReceipt() throws Exception {
        server = StubServer.start(0, new File("stubs/server/data"));
        AppHost host = new AppHost().launch();
        host.configure(server.getPort(), "15");
        // Printer output is cleared after launch so the receipt checks below see only this sale's
        // lines.
        PrinterOut.clear();

        host.tap("theShoppingButton");
        assertTrue(host.top() instanceof SaleActivity);
        host.scan("6901234567892");
        assertTrue(host.screenText(), host.screenText().contains("2.00"));

        host.tap("thePayButton");
        assertTrue(host.top() instanceof SelectPayWayActivity);
        host.tap("theScanCodeLayout");
        assertTrue(host.top() instanceof PayWithBarcodeActivity);
        host.scan("281234567890123456");

        assertTrue(host.top() instanceof MainActivity);
        String receipt = PrinterOut.text();
        assertTrue(receipt, receipt.contains("矿泉水550ml") && receipt.contains("2.00") && receipt.contains("支付宝"));
        // (?s) lets .* cross newlines, so the first item line may sit anywhere, but it must read
        // 1., the name, 2, 1 and 2.00 in that order, split by spaces and ending in a newline.
        assertTrue(receipt, receipt.matches("(?s).*1\\. 矿泉水550ml +2 +1 +2\\.00\n.*"));
        // the shop's footer lines
        assertTrue(receipt, receipt.contains("凭小票七日内可退换") && receipt.contains("服务电话 0000-0000000"));
    }
}
