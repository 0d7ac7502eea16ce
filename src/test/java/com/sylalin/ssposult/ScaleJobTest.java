package com.sylalin.ssposult;

import static org.junit.Assert.assertTrue;

import com.sylalin.ssposult.activity.MainActivity;
import com.sylalin.ssposult.activity.SaleActivity;
import com.sylalin.ssposult.activity.SelectPayWayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stub.server.StubServer;

/**
 * The loss-prevention scale during a sale: each scanned item must come on the scale, a weight far
 * from the item's shows the alarm, pay waits until the scale matches what was scanned, then the sale is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleJobTest {
    private StubServer server;
    private Path weight;

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("stub.scale.weight.file");
    }

    @Test
    public void scannedGoodsAreWeighedBeforePay() throws Exception {
        AppHost host = weighedSale();
        assertTrue(host.top() instanceof SaleActivity);

        // milk (0.26 kg) put on the scale after its scan
        host.scan("6903456789018");
        assertTrue(host.screenText(), host.screenText().contains("正在设置商品重量"));
        weigh("0.26");
        host.settle();
        assertTrue(host.screenText(), host.screenText().contains("此商品重量{0.26}"));

        // a second milk scanned, but 0.5 kg comes on: the alarm; staff accept it
        host.scan("6903456789018");
        weigh("0.76");
        host.settle();
        assertTrue(host.screenText(), host.screenText().contains("实际重量: 0.5kg"));
        host.tap("theConfirmButton");

        // half of it taken off again: pay refused; back on: pay proceeds
        weigh("0.5");
        host.settle();
        host.tap("thePayButton");
        assertTrue(host.screenText(), host.top() instanceof SaleActivity && host.screenText().contains("请先把已经扫描的商品放到秤上"));
        weigh("0.76");
        host.settle();
        host.tap("thePayButton");
        assertTrue(host.screenText(), host.top() instanceof SelectPayWayActivity);
        host.tap("theScanCodeLayout");
        host.scan("281234567890123456");
        assertTrue(host.screenText(), host.top() instanceof MainActivity);
    }

    @Test
    public void aBlankScanLeavesTheWeighedSaleOpen() throws Exception {
        AppHost host = weighedSale();
        host.scan("6903456789018");
        weigh("0.26");
        host.settle();

        // the scanner sends a code of spaces only: the sale stays as it was
        host.scan("  ");
        assertTrue(host.screenText(), host.top() instanceof SaleActivity && host.screenText().contains("纯牛奶250ml"));
    }

    /** The sale screen of POS 15 on the shop's data with the scale check on (tolerance 0.05 kg), nothing on the scale. */
    private AppHost weighedSale() throws Exception {
        Path data = Files.createTempDirectory("scale-data");
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), data.resolve(f.getName()));
        }
        Path params = data.resolve("sysparams.json");
        Files.writeString(params, Files.readString(params, StandardCharsets.UTF_8).replaceFirst("\\{",
                "{\"isOpenLossPrevention\": \"Y\", \"isCheckWeight\": \"Y\", \"LossPreventionDisVal\": \"0.05\","), StandardCharsets.UTF_8);
        server = StubServer.start(0, data.toFile());
        weight = Files.createTempFile("scale", ".kg");
        System.setProperty("stub.scale.weight.file", weight.toString());
        weigh("0");
        AppHost host = new AppHost().launch();
        host.configure(server.getPort(), "15");
        host.tap("theShoppingButton");
        host.settle();
        return host;
    }

    /** What the scale weighs, in the file that the scale reads. */
    private void weigh(String kg) throws Exception {
        Files.writeString(weight, kg);
    }
}
