/*
 * Drives the app through AppHost against a StubServer loaded from stubs/server/data. Each test
 * makes a sale or posts a payment, logs in to the 更多 menu with the on-screen keypad and the
 * scanner, then checks what the screen, PrinterOut, the server or DbDao hold. Bill numbers are
 * read off printed receipts with regular expressions and scanned into the reprint and return
 * screens. Each test starts its own server, and stopServer stops it afterwards.
 */
package com.sylalin.ssposult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.ssposult.activity.TestActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.StubServer;
import stubs.PrinterOut;

/**
 * The staff menu: a cashier without rights or with a wrong password is refused; 1001 logs in, and
 * from the More-functions menu the cashier report sums the sale, the receipt of the sale is
 * reprinted, and the sale is returned by its bill with the money refunded to Alipay. On a cloud-member
 * product a stored-value payment is given back to its card; the menu opens the test screen. The menu's
 * settings: the payment-code scan interval, the USB printer.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminJobTest {
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void cashierReportReprintAndReturn() throws Exception {
        // Port 0 takes a free port, which is handed to configure below.
        server = StubServer.start(0, new File("stubs/server/data"));
        AppHost host = new AppHost().launch();
        host.configure(server.getPort(), "15");
        PrinterOut.clear(); // the bill number is read off this sale's receipt
        host.tap("theShoppingButton");
        host.scan("6901234567892");
        host.tap("thePayButton");
        host.tap("theScanCodeLayout");
        // Scanning the payment code in theScanCodeLayout ends the sale and prints its receipt into
        // PrinterOut.
        host.scan("281234567890123456");
        // The full-width colon after 单据号 must match the receipt; the digits are the bill number
        // used later by the reprint and return steps.
        Matcher bill = Pattern.compile("单据号：(\\d+)").matcher(PrinterOut.text());
        assertTrue(PrinterOut.text(), bill.find());
        String billNo = bill.group(1);

        // 更多 shows only after five quick taps on the ad area
        assertFalse(host.screenText(), host.screenText().contains("更多"));
        host.tap("theAdImageGallery", 5); // five quick taps show 更多
        // the operator field holds 1001, the password field has the keypad
        assertTrue(host.tap("theMoreButton"));
        host.tap("btn9");
        host.tap("theConfirmButton");
        // Only btn9 went into the password, so the login is refused.
        assertTrue(host.screenText(), host.screenText().contains("收银员账号或密码错误"));
        // Tapping a field focuses it, so the scanned keys that follow type into it once btnClear
        // has emptied it.
        host.tap("theInputEditText");
        host.tap("btnClear");
        host.scan("1002");
        host.tap("theInputPassEditText");
        host.tap("btnClear");
        host.scan("5678");
        host.tap("theConfirmButton");
        // 1002 with 5678 gets the no-rights message, and 收银对账 stays hidden.
        assertTrue(host.screenText(), host.screenText().contains("收银员没有权限"));
        assertFalse(host.screenText().contains("收银对账"));
        host.tap("theInputEditText");
        host.tap("btnClear");
        host.scan("1001");
        host.tap("theInputPassEditText");
        host.tap("btnClear");
        // The password 1234 is entered with keypad taps, not by scan.
        for (String key : new String[]{"btn1", "btn2", "btn3", "btn4"}) {
            host.tap(key);
        }
        host.tap("theConfirmButton");
        assertFalse(host.screenText(), host.screenText().contains("储值卡核销"));   // no cloud members on product 15

        PrinterOut.clear();
        host.tap("收银对账");
        assertTrue(host.screenText(), host.waitFor("收银员: 1001"));
        host.tap("theConfirmButton");
        String report = PrinterOut.text();
        // These figures come from this test's one sale: one bill, 2.00 paid with Alipay.
        assertTrue(report, report.contains("收银对账单") && report.contains("单据数: 1") && report.contains("支付宝: 2.00"));

        PrinterOut.clear();
        host.tap("补打小票");
        host.tap("theInputEditText");
        host.scan(billNo);
        host.tap("theConfirmButton");
        assertTrue(host.screenText(), host.waitFor("矿泉水550ml")); // the bill found
        host.tap("theRePrintButton");
        String receipt = PrinterOut.text();
        // The reprint carries its own marker as well as the bill number and the item.
        assertTrue(receipt, receipt.contains("重打小票") && receipt.contains(billNo) && receipt.contains("矿泉水550ml"));

        PrinterOut.clear();
        host.tap("原单退货");
        host.scan(billNo);
        assertTrue("the bill's lines listed", host.screenText().contains("theItemNameTextView: 矿泉水550ml"));
        host.tap("theButtonReturnAll");
        // The full return of the 2.00 sale refunds all of it to Alipay.
        assertTrue(host.screenText(), host.screenText().contains("将以支付宝方式退款2元"));
        host.tap("theConfirmButton");
        assertTrue(host.screenText(), host.screenText().contains("退货成功"));
        assertTrue(PrinterOut.text(), PrinterOut.text().contains("-2.00"));
        host.tap("theConfirmButton");

        // the bill is returned once only
        host.tap("原单退货");
        host.scan(billNo);
        host.tap("theButtonReturnAll");
        assertTrue(host.screenText(), host.screenText().contains("已存在退货记录"));
    }

    @Test
    public void partialReturnRefundsTheReturnedAmount() throws Exception {
        server = StubServer.start(0, new File("stubs/server/data"));
        AppHost host = new AppHost().launch();
        host.configure(server.getPort(), "15");
        PrinterOut.clear();
        host.tap("theShoppingButton");
        host.scan("6902345678905");
        host.scan("6902345678905");
        host.tap("thePayButton");
        host.tap("theScanCodeLayout");
        host.scan("281234567890123456");
        // The greedy [\s\S]* makes group 2 the text after the last 单号： on the receipt, the trade
        // number that is queried later; 单据号 does not contain 单号, so the two labels cannot match
        // each other.
        Matcher bill = Pattern.compile("单据号：(\\d+)[\\s\\S]*单号：\\s*(\\S+)").matcher(PrinterOut.text());
        assertTrue(PrinterOut.text(), bill.find());

        openReturns(host, bill.group(1));
        // theAddLayout is the + of the first line that shows it, so one packet of the two is
        // chosen.
        host.tap("theAddLayout");
        host.tap("theButtonReturnPart");
        // One packet: 5.5 of the 11.00 paid.
        assertTrue(host.screenText(), host.screenText().contains("将以支付宝方式退款5.5元"));
        host.tap("theConfirmButton");
        assertTrue(host.screenText(), host.waitFor("退货成功"));
        // one of the two 5.50 packets went back: 5.50 of the 11.00 paid stays with the shop
        String trade = post("/PayServer/AlipayV2query", "{\"out_trade_no\":\"" + bill.group(2) + "\"}");
        assertTrue(trade, trade.contains("\"buyer_pay_amount\":5.5"));
    }


    @Test
    public void partialReturnAfterARefusedFullReturnRefundsOnlyTheChosenLine() throws Exception {
        server = StubServer.start(0, new File("stubs/server/data"));
        AppHost host = new AppHost().launch();
        host.configure(server.getPort(), "15");
        PrinterOut.clear();
        host.tap("theShoppingButton");
        host.scan("6901234567892");
        // 6902345678905 is 苏打饼干, the 5.50 packet of the test above.
        host.scan("6902345678905");
        host.scan("6902345678905");
        host.tap("thePayButton");
        host.tap("theScanCodeLayout");
        host.scan("281234567890123456");
        Matcher bill = Pattern.compile("单据号：(\\d+)").matcher(PrinterOut.text());
        assertTrue(PrinterOut.text(), bill.find());

        openReturns(host, bill.group(1));
        // One cracker goes back first, which creates the bill's return record.
        tapAdd(host, "苏打饼干");
        host.tap("theButtonReturnPart");
        host.tap("theConfirmButton");
        assertTrue(host.screenText(), host.waitFor("退货成功"));
        host.tap("theConfirmButton");

        // the water is still returnable; the bill's earlier return refuses the full return
        host.tap("原单退货");
        host.scan(bill.group(1));
        assertTrue(host.screenText(), host.waitFor("苏打饼干"));
        host.tap("theButtonReturnAll");
        assertTrue(host.screenText(), host.screenText().contains("已存在退货记录"));
        // A partial return of one more cracker is still allowed; the 5.5 refund covers that
        // cracker alone, without the water's 2.00.
        tapAdd(host, "苏打饼干");
        host.tap("theButtonReturnPart");
        assertTrue(host.screenText(), host.screenText().contains("将以支付宝方式退款5.5元"));
    }

    /** Logs in to 更多 as 1001 and opens 原单退货 on the bill, whose crackers are listed. */
    private static void openReturns(AppHost host, String billNo) {
        host.tap("theAdImageGallery", 5); // five quick taps show 更多
        host.tap("theMoreButton");
        host.tap("theInputPassEditText");
        // The password 1234 is entered by keypad, and confirm is tapped in the same loop.
        for (String key : new String[]{"btn1", "btn2", "btn3", "btn4", "theConfirmButton"}) {
            host.tap(key);
        }
        host.tap("原单退货");
        host.scan(billNo);
        assertTrue(host.screenText(), host.waitFor("苏打饼干"));
    }

    /** Taps the + of the return list's line that shows name. */
    private static void tapAdd(AppHost host, String name) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The last window is the topmost one, the return screen, whose lines sit in
        // theSaleFlowListView.
        RecyclerView lines = windows.get(windows.size() - 1).findViewById(R.id.theSaleFlowListView);
        // Only rows the RecyclerView has laid out are its children, so the line must be on screen.
        for (int i = 0; i < lines.getChildCount(); i++) {
            View line = lines.getChildAt(i);
            // getText is a CharSequence, so contentEquals compares the text; every row showing
            // that name gets its + clicked.
            if (name.contentEquals(((TextView) line.findViewById(R.id.theItemNameTextView)).getText())) {
                line.findViewById(R.id.theAddLayout).performClick();
            }
        }
        // settle lets the click's effects reach the screen before the next step.
        host.settle();
    }

    /** Posts JSON to the stand-in, as another till does. */
    private String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        // Enabling output makes the request a POST with the JSON as its body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the answer sends the request; HttpURLConnection throws here on an error status.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void storedValueVerifiedBackToTheCardThenTheTestScreen() throws Exception {
        server = StubServer.start(0, new File("stubs/server/data"));
        // a till of POS 18 (product 20, cloud members) took 30.00 from card V0001, and its bill was lost
        String payment = "{\"as_branchNo\":\"0001\",\"as_flow_No\":\"000118202612170099123\",\"flowNo\":\"18202612170099\","
                + "\"as_vipNo\":\"V0001\",\"pay_amount\":30,\"as_operId\":\"1001\"}";
        // The 30 payment is recorded before the app starts; the card then shows 170.00, and giving
        // the 30 back brings it to 200.00.
        post("/pos/call/VipInfo/SavPayForSxposflag10", payment);
        AppHost host = new AppHost().launch();
        host.configure(server.getPort(), "18");
        host.tap("theAdImageGallery", 5); // five quick taps show 更多
        host.tap("theMoreButton");
        host.tap("theInputPassEditText");
        for (String key : new String[]{"btn1", "btn2", "btn3", "btn4", "theConfirmButton"}) {
            host.tap(key);
        }

        host.tap("储值卡核销");
        host.tap("theInputEditText");
        host.scan("V0001");
        host.tap("theConfirmButton");
        assertTrue(host.screenText(), host.waitFor("余    额：170.00"));
        host.tap("theVerifyButton");
        // the keypad types into the field tapped
        String[][] fields = {{"thePayAmtTextView", "30"}, {"theVoucherNOTextView", "000118202612170099123"},
                {"theRechargeAmountTextView", "30"}, {"theRebateAmountTextView", "0"}};
        for (String[] field : fields) {
            host.tap(field[0]);
            for (char c : field[1].toCharArray()) {
                // Each character is tapped as btn plus that character, so only digits can be typed
                // this way.
                host.tap("btn" + c);
            }
        }
        host.tap("theVerifyButton1");
        assertTrue(host.screenText(), host.waitFor("退货成功"));
        host.tap("theConfirmButton");
        host.tap("储值卡核销");
        host.tap("theInputEditText");
        host.scan("V0001");
        host.tap("theConfirmButton");
        // 170.00 plus the 30.00 given back.
        assertTrue(host.screenText(), host.waitFor("余    额：200.00"));
        host.tap("theImageViewCancel");

        host.tap("硬件测试");
        assertTrue(host.top() instanceof TestActivity);
        host.tap("tv_58");
        assertEquals("32", DbDao.getSysParam("SelfPos_xp_prt_len"));
    }

    /**
     * Starts a StubServer and the app on POS 15, then logs in to the 更多 menu as the prefilled
     * operator with password 1234, emptying the field first; the calling test then opens a
     * setting.
     */
    private AppHost staffMenu() throws Exception {
        server = StubServer.start(0, new File("stubs/server/data"));
        AppHost host = new AppHost().launch();
        host.configure(server.getPort(), "15");
        host.tap("theAdImageGallery", 5); // five quick taps show 更多
        host.tap("theMoreButton");
        host.tap("theInputPassEditText");
        host.tap("btnClear");
        for (String key : new String[]{"btn1", "btn2", "btn3", "btn4"}) {
            host.tap(key);
        }
        host.tap("theConfirmButton");
        return host;
    }

    @Test
    public void scanIntervalChosenFromTheListIsStored() throws Exception {
        AppHost host = staffMenu();
        host.tap("聚合码扫描间隔");
        host.tap("spinner");
        // 800 is tapped as text in the dropdown, which AppHost's tap shows after the spinner is
        // tapped.
        host.tap("800");
        assertTrue(host.screenText(), host.screenText().contains("text1: 800"));
        assertEquals("800", DbDao.getSysParam("timeoutDuration"));
        // The choice is stored as text and also held in memory as a number.
        assertEquals(800, ApplicationEx.timeoutDuration);
    }

    @Test
    public void usbPrinterListedChosenAndTestPagePrinted() throws Exception {
        AppHost host = staffMenu();
        host.tap("USB打印设置");
        // isUSBPrinter switches to the USB printer, whose list holds the device AppHost attaches
        // with the maker name USB Printer.
        host.tap("isUSBPrinter");
        host.tap("theUSBPrinterSpinner");
        host.tap("USB Printer");
        // The printer kind is 4 once the USB printer is chosen; 0 below is the built-in printer.
        assertEquals(4, GCFunc.getPrinter());
        assertEquals("USB Printer", GCFunc.getUsbPrinterType());
        PrinterOut.clear();
        host.tap("theTestPrint");
        // An extra settle gives the test page more time to reach PrinterOut.
        host.settle();
        assertTrue(PrinterOut.text(), PrinterOut.text().contains("会员充值单"));
        host.tap("isUSBPrinter"); // the built-in printer again, for the tests that print after this one
        assertEquals(0, GCFunc.getPrinter());
    }
}
