package com.sylalin.ssposult;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sylalin.ssposult.activity.GuessYouLikeActivity;
import com.sylalin.ssposult.activity.MainActivity;
import com.sylalin.ssposult.activity.SaleActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stub.server.StubServer;
import stubs.PrinterOut;

/**
 * The cart on the sale screen of a shop that asks for the salesman, shows related items and wants the
 * supervisor's code to take goods off or cancel: the preset bag, the salesman, "猜你喜欢", a line
 * decreased and the order cancelled, each after the code; the receipt names the salesman.
 */
@RunWith(RobolectricTestRunner.class)
public class CartJobTest {
    private static final String AUTHORIZE = "[]setting[]selfpos[]A8888";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    private AppHost host;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The device configured on the stand-in's data with these system parameters (name, value, ...), at the sale screen. */
    private void startSale(String... params) throws Exception {
        File data = folder.newFolder("data");
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        File sysParams = new File(data, "sysparams.json");
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(sysParams.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (int i = 0; i < params.length; i += 2) {
            json.addProperty(params[i], params[i + 1]);
        }
        Files.write(sysParams.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));

        server = StubServer.start(0, data);
        host = new AppHost().launch();
        host.configure(server.getPort(), "15");
        host.tap("theShoppingButton");
        assertTrue(host.top() instanceof SaleActivity);
    }

    @Test
    public void bagSalesmanRelatedItemsThenDecreaseAndCancelWithTheSupervisorCode() throws Exception {
        startSale("SelfPosSaleMan", "1", "SelfPosForRelaItem", "Y", "remove_item", "1", "SelfPosCancelOrder", "1", "rm_authorcode", "A8888");

        // the preset bag: the first preset item of the stand-in
        host.tap("theDefaultItemLayout");
        assertTrue(host.screenText(), host.screenText().contains("theTitleTextView: 选择购物袋"));
        host.tap("矿泉水550ml");
        assertTrue(host.screenText(), host.screenText().contains("矿泉水550ml") && host.screenText().contains("theTotalAmtTextView: 2.00"));

        // the same goods scanned: two of them, and the goods sold with them are offered
        host.scan("6901234567892");
        assertTrue(host.screenText(), host.screenText().contains("theTotalAmtTextView: 4.00") && host.screenText().contains("苏打饼干"));
        host.tap("theMoreRelativeLayout");
        assertTrue(host.top() instanceof GuessYouLikeActivity);
        assertTrue(host.screenText(), host.screenText().contains("苏打饼干"));
        host.tap("theCancelButton");
        assertTrue(host.top() instanceof SaleActivity);

        host.tap("theSaleManInputLayout");
        for (String key : new String[]{"btn1", "btn0", "btn0", "btn1", "theConfirmButton"}) {
            host.tap(key);
        }
        assertTrue(host.screenText(), host.screenText().contains("营业员：1001"));

        // a wrong code is refused, the supervisor's code takes one off
        host.tap("theDecLayout");
        host.scan("[]setting[]selfpos[]B1234");
        assertTrue(host.screenText(), host.screenText().contains("请扫描正确的授权二维码"));
        host.tap("theConfirmButton");
        assertTrue(host.screenText(), host.screenText().contains("theTotalAmtTextView: 4.00"));
        host.scan(AUTHORIZE);
        assertTrue(host.screenText(), host.screenText().contains("theTotalAmtTextView: 2.00") && host.screenText().contains("数量减1"));

        host.tap("theCancelButton");
        host.scan(AUTHORIZE);
        host.tap("theConfirmButton");
        assertTrue(host.screenText(), host.top() instanceof MainActivity);
    }

    @Test
    public void receiptNamesTheSalesman() throws Exception {
        startSale("SelfPosSaleMan", "1");
        host.scan("6901234567892");
        host.tap("theSaleManInputLayout");
        for (String key : new String[]{"btn2", "btn0", "btn0", "btn1", "theConfirmButton"}) {
            host.tap(key);
        }
        PrinterOut.clear();
        host.tap("thePayButton");
        host.tap("theScanCodeLayout");
        host.scan("131234567890123456");
        host.waitFor("开始购物"); // home again once the receipt is printed
        assertTrue(PrinterOut.text(), PrinterOut.text().contains("营业员：2001\n"));
    }
}
