package com.sylalin.ssposult;

import static org.junit.Assert.assertTrue;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.ssposult.activity.DirectVerifyPayActivity;
import com.sylalin.ssposult.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;
import stubs.PrinterOut;

/**
 * Verification jobs: a pre-paid Alipay order verified at the pay screen; an order checked at the
 * exit gate (mode 2); a WeChat order found and its slip printed; bills whose upload failed verified
 * from the exception list.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyJobTest {
    private final List<StubServer> servers = new ArrayList<>();
    private AppHost host;

    @After
    public void stopServers() {
        servers.forEach(StubServer::stop);
    }

    private StubServer start(int port, File data) throws Exception {
        StubServer server = StubServer.start(port, data);
        servers.add(server);
        return server;
    }

    /** A copy of the stand-in's data with text replaced in one file. */
    private static File dataWith(String file, String text, String replacement) throws Exception {
        Path dir = Files.createTempDirectory("verify-data");
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), dir.resolve(f.getName()));
        }
        Path changed = dir.resolve(file);
        Files.write(changed, new String(Files.readAllBytes(changed), StandardCharsets.UTF_8).replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        return dir.toFile();
    }

    private void configure(StubServer server) {
        host = new AppHost().launch();
        host.configure(server.getPort(), "15");
        PrinterOut.clear();
    }

    /** Posts JSON to the stand-in, as another till or the shop's mini-program does. */
    private static String post(StubServer server, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A bill booked at the server by the shopper's phone (scan-to-buy or WeChat order). */
    private static void bookOrder(StubServer server, String flowNo) throws Exception {
        post(server, "/pos/call/Acount/SettleRequest", ("{\"Items\":[{\"branch_no\":\"0001\",\"flow_no\":\"F\",\"flow_id\":1,"
                + "\"item_no\":\"6902345678905\",\"item_name\":\"薯片\",\"unit_no\":\"袋\",\"sale_qnty\":2,\"sale_price\":5.5,"
                + "\"source_price\":5.5,\"sale_money\":11.0,\"sell_way\":\"A\",\"sale_man\":\"9999\",\"oper_date\":\"2025-01-01 10:00:00\"}],"
                + "\"Paies\":[{\"branch_no\":\"0001\",\"flow_no\":\"F\",\"pay_way\":\"WXZ\",\"pay_amount\":11.0,\"coin_rate\":1,"
                + "\"sell_way\":\"A\",\"memo\":\"4200000001\"}]}").replace("\"F\"", "\"" + flowNo + "\""));
    }

    @Test
    public void prePaidOrderVerifiedAtThePayScreen() throws Exception {
        StubServer server = start(0, new File("stubs/server/data"));
        configure(server);
        // the customer paid 2.00 for order PRE0001 elsewhere
        post(server, "/PayServer/AlipayV2pay", "{\"out_trade_no\":\"PRE0001\",\"total_amount\":2.00,"
                + "\"auth_code\":\"281234567890123456\",\"app_id\":\"2021000000000001\"}");
        host.tap("theShoppingButton");
        host.scan("6901234567892");
        host.tap("thePayButton");
        host.tap("theScanCodeLayout");
        host.scan("[]verification[]");
        assertTrue(host.top() instanceof DirectVerifyPayActivity);
        host.scan("PRE0001");
        assertTrue(host.screenText(), host.top() instanceof MainActivity);
        assertTrue(PrinterOut.text(), PrinterOut.text().contains("矿泉水550ml") && PrinterOut.text().contains("支付宝"));
    }

    @Test
    public void weChatPrePaidOrderVerifiedAtThePayScreen() throws Exception {
        StubServer server = start(0, new File("stubs/server/data"));
        configure(server);
        // paid 2.00 by WeChat elsewhere: Alipay's query knows no such trade, WeChat's finds it
        post(server, "/wxpay/micropay", "{\"out_trade_no\":\"PREWX01\",\"total_fee\":200,"
                + "\"auth_code\":\"131234567890123456\",\"mch_id\":\"1900000001\"}");
        host.tap("theShoppingButton");
        host.scan("6901234567892");
        host.tap("thePayButton");
        host.tap("theScanCodeLayout");
        host.scan("[]verification[]");
        host.scan("PREWX01");
        host.waitFor("开始购物"); // home again once the receipt is printed
        assertTrue(host.screenText(), host.top() instanceof MainActivity);
        assertTrue(PrinterOut.text(), PrinterOut.text().contains("矿泉水550ml") && PrinterOut.text().contains("微信"));
    }

    @Test
    public void orderCheckedAtTheExitGate() throws Exception {
        StubServer server = start(0, dataWith("sysparams.json", "\"SelfPosType\": \"1\"", "\"SelfPosType\": \"2\""));
        configure(server);
        bookOrder(server, "SMG0001");
        host.scan("SMG0001");
        assertTrue(host.screenText(), host.screenText().contains("薯片") && host.screenText().contains("11.00"));
        // approved, the slip prints and the dialog closes by itself
        host.tap("theConfirmButton");
        assertTrue(PrinterOut.text(), PrinterOut.text().contains("SMG0001") && PrinterOut.text().contains("薯片"));
        assertTrue(host.screenText(), !host.screenText().contains("打印失败"));

        host.scan("SMG0001");
        assertTrue(host.screenText(), host.screenText().contains("该单已核销"));
    }

    @Test
    public void weChatOrderFoundAndPrinted() throws Exception {
        StubServer server = start(0, dataWith("sysparams.json", "\"SelfPosType\": \"1\",", "\"SelfPosType\": \"1\", \"OpenGetWOrder\": \"1\","));
        configure(server);
        bookOrder(server, "WO0001");
        host.tap("theWxOrderButton");
        host.scan("WO0001");
        assertTrue(host.screenText(), host.waitFor("共2件"));
        assertTrue(host.screenText(), host.screenText().contains("小票号: WO0001") && host.screenText().contains("￥11.00"));
        host.tap("thePrintBill");
        String slip = PrinterOut.text();
        assertTrue(slip, slip.contains("微信订单") && slip.contains("薯片") && slip.contains("收货人：张三"));
    }

    @Test
    public void exceptionBillsVerifiedOnceEach() throws Exception {
        StubServer gateway = start(0, new File("stubs/server/data"));
        File data = dataWith("payment_params.json", "${self}", "127.0.0.1:" + gateway.getPort());
        StubServer shop = start(0, data);
        configure(shop);
        // paid at the gateway while the shop's server is away: the upload fails and the bill is kept
        String[][] sales = {{"6901234567892"}, {"6902345678905", "6902345678905"}};
        for (String[] items : sales) {
            host.tap("theShoppingButton");
            for (String item : items) {
                host.scan(item);
            }
            host.tap("thePayButton");
            shop.stop();
            host.tap("theScanCodeLayout");
            host.scan("13123456789012345" + items.length);
            assertTrue(host.screenText(), host.waitFor("数据提交失败"));
            host.tap("theFinishButton");
            shop = start(shop.getPort(), data);
        }
        host.scan("[]verification[]");
        for (String amount : new String[]{"2.00", "11.00"}) {
            PrinterOut.clear();
            host.tap("theVerifyButton");
            host.tap("theConfirmButton");
            assertTrue(host.screenText(), host.waitFor("核销成功"));
            String receipt = PrinterOut.text();
            assertTrue(receipt, receipt.matches("(?s).*实收：\\s+" + amount + "\n.*") && receipt.split("1\\. ").length == 2);
            host.tap("theConfirmButton");
        }
    }

    @Test
    public void quotaPaidBillVerifiedFromTheExceptionList() throws Exception {
        // POS 18 runs product 20, which offers quota pay; the e-shop's pay result comes from a gateway that stays up
        StubServer gateway = start(0, new File("stubs/server/data"));
        File data = dataWith("sysparams.json", "\"yhcPayHost\": \"http://${self}\"", "\"yhcPayHost\": \"http://127.0.0.1:" + gateway.getPort() + "\"");
        Path payments = data.toPath().resolve("payments.json");
        Files.write(payments, new String(Files.readAllBytes(payments), StandardCharsets.UTF_8).replace("\n]", ",\n  {\"pay_way\": \"YHC\", \"pay_name\": \"额度支付\", \"pay_flag\": \"1\", \"rate\": 1.0, \"coin_no\": \"RMB\", \"is_shc\": 0, \"default_amt\": 0, \"other_flag\": \"0\", \"pay_memo\": \"\"}\n]").getBytes(StandardCharsets.UTF_8));
        StubServer shop = start(0, data);
        host = new AppHost().launch();
        host.configure(shop.getPort(), "18");
        PrinterOut.clear();
        host.tap("theShoppingButton");
        host.scan("6901234567892");
        host.tap("thePayButton");
        // the customer paid the bill's 2.00 at the e-shop, which books it under the bill number
        post(gateway, "/wxpay/micropay", "{\"out_trade_no\":\"" + BillNoUtil.getBillNo() + "01\",\"total_fee\":200,"
                + "\"auth_code\":\"131234567890123456\",\"mch_id\":\"1900000001\"}");
        // the shop's server is away: the upload fails and the bill is kept
        shop.stop();
        host.tap("theQuotaLayout");
        host.tap("theConfirmButton");
        assertTrue(host.screenText(), host.waitFor("数据提交失败"));
        host.tap("theFinishButton");
        shop = start(shop.getPort(), data);

        // a new bill has begun: the quota payment is still found under the kept bill's number
        host.scan("[]verification[]");
        host.tap("theVerifyButton");
        host.tap("theConfirmButton");
        assertTrue(host.screenText(), host.waitFor("核销成功"));
        assertTrue(PrinterOut.text(), PrinterOut.text().contains("矿泉水550ml"));
    }
}
