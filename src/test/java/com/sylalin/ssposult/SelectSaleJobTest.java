package com.sylalin.ssposult;

import static org.junit.Assert.assertTrue;

import com.sylalin.ssposult.activity.InsureBillActivity;
import com.sylalin.ssposult.activity.MainActivity;
import com.sylalin.ssposult.activity.PayWithBarcodeActivity;
import com.sylalin.ssposult.activity.SelectPayWayActivity;
import com.sylalin.ssposult.activity.SelectSaleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stub.server.StubServer;
import stubs.PrinterOut;

/** The self-select sale of mode 4: goods scanned on the picking screen, confirm the bill, pay by code, the receipt prints. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class SelectSaleJobTest {
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pickedGoodsConfirmedAndPaid() throws Exception {
        Path data = Files.createTempDirectory("select-data");
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), data.resolve(f.getName()));
        }
        Path params = data.resolve("sysparams.json");
        Files.writeString(params, Files.readString(params, StandardCharsets.UTF_8)
                .replace("\"SelfPosType\": \"1\"", "\"SelfPosType\": \"4\""), StandardCharsets.UTF_8);
        server = StubServer.start(0, data.toFile());
        AppHost host = new AppHost().launch();
        host.scan("[]setting[]selfpos[]127.0.0.1[]" + server.getPort() + "[]0001[]15[]");
        host.tap("theExitButton");
        host.tap("theCancelButton");
        host.tap("theConfirmButton");
        PrinterOut.clear();

        host.tap("theShoppingButton");
        host.settle();
        assertTrue(host.top() instanceof SelectSaleActivity);
        host.scan("6901234567892");
        assertTrue(host.screenText(), host.screenText().contains("2.00"));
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
