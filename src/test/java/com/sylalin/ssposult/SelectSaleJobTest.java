/*
 * Runs self-select sales against a stub server whose copied data differs only in SelfPosType,
 * which configuredInMode sets to mode 4 or 5. The mode 5 tests work on the category list, the cart
 * popup and the bag dispenser. The mode 4 test goes through the picking screen, the bill
 * confirmation, a code payment and the printed receipt. The system properties that a test sets for
 * the bag and the serial output are cleared together with the server in @After.
 */
package com.sylalin.ssposult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylalin.ssposult.activity.InsureBillActivity;
import com.sylalin.ssposult.activity.MainActivity;
import com.sylalin.ssposult.activity.PayWithBarcodeActivity;
import com.sylalin.ssposult.activity.SelectPayWayActivity;
import com.sylalin.ssposult.activity.SelectSaleActivity;
import com.sylalin.ssposult.activity.SelectScanSaleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stub.server.StubServer;
import stubs.PrinterOut;

/**
 * The self-select sale of mode 4: goods scanned on the picking screen, confirm the bill, pay by code, the receipt
 * prints. Mode 5: goods added from a category, a bag from the bag dispenser.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectSaleJobTest {
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
        // System properties live for the whole JVM, so the jam and the output file set by one test
        // are cleared here before the next test runs.
        System.clearProperty("stub.bag");
        System.clearProperty("stub.usbserial.out");
    }

    private AppHost configuredInMode(String mode) throws Exception {
        // Each call copies the shared data into a fresh temp directory, so the sysparams edit
        // never changes stubs/server/data itself.
        Path data = Files.createTempDirectory("select-data");
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), data.resolve(f.getName()));
        }
        Path params = data.resolve("sysparams.json");
        // The text must match exactly, spacing included; with no match the file is written back
        // unchanged and the mode stays as it was.
        Files.writeString(params, Files.readString(params, StandardCharsets.UTF_8)
                .replace("\"SelfPosType\": \"1\"", "\"SelfPosType\": \"" + mode + "\""), StandardCharsets.UTF_8);
        server = StubServer.start(0, data.toFile());
        AppHost host = new AppHost().launch();
        host.configure(server.getPort(), "15");
        // Cleared after launch and configure, so receipt checks see only this test's printing.
        PrinterOut.clear();
        return host;
    }

    @Test
    public void categoryListsItsGoodsAndAddsOne() throws Exception {
        AppHost host = configuredInMode("5");
        host.tap("theShoppingButton");
        assertTrue(host.top() instanceof SelectScanSaleActivity);
        // The tap finds the view by its visible text, here the category name, rather than by view
        // id.
        host.tap("饮品");
        assertTrue(host.screenText(), host.screenText().contains("name: 矿泉水550ml") && host.screenText().contains("name: 纯牛奶250ml"));
        host.tap("add_num");
        // One item at 2.00 gives a total of 2.00.
        assertTrue(host.screenText(), host.screenText().contains("theTotalAmtTextView: 2.00"));
    }

    @Test
    public void cartPopupAddRaisesTheTotal() throws Exception {
        AppHost host = configuredInMode("5");
        host.tap("theShoppingButton");
        host.tap("饮品");
        host.tap("add_num");
        host.tap("card_rl");
        // The cart popup opened by card_rl adds one more at 2.00, so 2 × 2.00 raises the total to
        // 4.00.
        host.tap("theAddLayout");
        assertTrue(host.screenText(), host.screenText().contains("theTotalAmtTextView: 4.00"));
    }

    @Test
    public void bagFromTheGridIsDispensedAJamShownAndTheBagPrinted() throws Exception {
        Path sent = Files.createTempFile("usbserial", ".txt");
        System.setProperty("stub.usbserial.out", sent.toString());
        // Setting stub.bag to jam makes the dispenser report a jam, which shows as the dialog
        // asserted below.
        System.setProperty("stub.bag", "jam");
        AppHost host = configuredInMode("5");
        host.tap("theShoppingButton");
        host.tap("theDefaultItemLayout");
        host.tap("矿泉水550ml");
        assertTrue(host.screenText(), host.screenText().contains("购物袋机器堵住了"));
        // The whole output file is compared, one command per line, so any added, missing or
        // reordered command fails.
        assertEquals("AABB090B55000000FF\nAABB090501010000FF\n", Files.readString(sent));
        // After the jam dialog is dismissed, the picked item is still in the bill at 2.00 and can
        // be paid.
        host.tap("theConfirmButton");
        assertTrue(host.screenText(), host.screenText().contains("theTotalAmtTextView: 2.00"));
        host.tap("thePayButton");
        host.tap("theScanCodeLayout");
        host.scan("281234567890123456");
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(PrinterOut.text(), PrinterOut.text().contains("矿泉水550ml"));
    }

    @Test
    public void pickedGoodsConfirmedAndPaid() throws Exception {
        AppHost host = configuredInMode("4");

        host.tap("theShoppingButton");
        // Settling lets the picking screen finish opening before its type is checked.
        host.settle();
        assertTrue(host.top() instanceof SelectSaleActivity);
        host.scan("6901234567892");
        assertTrue(host.screenText(), host.screenText().contains("2.00"));
        // getGlobalVisibleRect returns true only when part of the view shows on screen, so this
        // fails if the grid's + button is hidden or laid out off the screen.
        assertTrue("the picking grid's + on screen", host.top().findViewById(R.id.add_num).getGlobalVisibleRect(new android.graphics.Rect()));

        host.tap("thePayButton");
        assertTrue(host.top() instanceof InsureBillActivity);
        assertTrue(host.screenText(), host.screenText().contains("矿泉水550ml") && host.screenText().contains("to_pay: 去支付"));
        Thread.sleep(3000); // the pay button takes one click in 3 s
        host.tap("to_pay");
        assertTrue(host.top() instanceof SelectPayWayActivity);
        host.tap("theScanCodeLayout");
        assertTrue(host.top() instanceof PayWithBarcodeActivity);
        host.scan("281234567890123456");

        assertTrue(host.top() instanceof MainActivity);
        String receipt = PrinterOut.text();
        assertTrue(receipt, receipt.contains("矿泉水550ml") && receipt.contains("2.00") && receipt.contains("支付宝"));
    }
}
