package com.sylalin.ssposult;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.EditText;

import com.sylalin.ssposult.activity.MainActivity;
import com.sylalin.ssposult.activity.PayWithBarcodeActivity;
import com.sylalin.ssposult.activity.PayWithStaffActivity;
import com.sylalin.ssposult.activity.SelectPayWayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import stub.server.StubServer;
import stubs.PrinterOut;

/**
 * Pay by WeChat payment code; by an Alipay code that waits for the buyer; by face, WeChat and Alipay; part by
 * coupon (given back when the pay screen is left) and the rest by code;
 * by staff card after binding the device, where a card short of money fails first.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {
    private StubServer server;
    private AppHost host;

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("stub.face");
    }

    private void configure(String pos) throws Exception {
        configure(pos, "faceTypeNoneRb");
    }

    /** Configures that POS with that face provider (a radio button of the connection dialog). */
    private void configure(String pos, String faceType) throws Exception {
        server = StubServer.start(0, new File("stubs/server/data"));
        host = new AppHost().launch();
        host.scan("[]setting[]selfpos[]127.0.0.1[]" + server.getPort() + "[]0001[]" + pos + "[]");
        host.tap(faceType);
        host.tap("theExitButton");
        host.tap("theCancelButton");
        host.tap("theConfirmButton");
        PrinterOut.clear();
    }

    /** The query of a code payment comes 3 s after the trade: the customer waits for it. */
    private void waitUntilHome() {
        host.waitFor("开始购物"); // home again once the receipt is printed
        assertTrue(host.screenText(), host.top() instanceof MainActivity);
    }

    @Test
    public void weChatCodePays() throws Exception {
        configure("15");
        host.tap("theShoppingButton");
        host.scan("6901234567892");
        host.tap("thePayButton");
        host.tap("theScanCodeLayout");
        assertTrue(host.top() instanceof PayWithBarcodeActivity);
        host.scan("131234567890123456");

        waitUntilHome();
        String receipt = PrinterOut.text();
        assertTrue(receipt, receipt.contains("2.00") && receipt.contains("微信"));
    }

    @Test
    public void alipayCodeAboveThePasswordFreeLimitIsFoundPaidByTheQuery() throws Exception {
        configure("15");
        host.tap("theShoppingButton");
        host.scan("6905678901236");                      // 299.00, above Alipay's 200 password-free limit
        host.tap("thePayButton");
        host.tap("theScanCodeLayout");
        host.scan("281234567890123456");
        assertTrue(host.screenText(), host.screenText().contains("等待用户支付"));

        waitUntilHome();
        String receipt = PrinterOut.text();
        assertTrue(receipt, receipt.contains("299.00") && receipt.contains("支付宝"));
    }

    /** A face before the camera pays at the gateway of the face button. */
    private String facePays(String faceButton) throws Exception {
        configure("15", "faceTypeAliWxRb");
        System.setProperty("stub.face", "alice");
        host.tap("theShoppingButton");
        host.scan("6901234567892");
        host.tap("thePayButton");
        host.tap(faceButton);
        waitUntilHome();
        return PrinterOut.text();
    }

    @Test
    public void weChatFacePays() throws Exception {
        String receipt = facePays("theWxFaceLayout");
        assertTrue(receipt, receipt.contains("2.00") && receipt.contains("微信"));
    }

    @Test
    public void alipayFacePays() throws Exception {
        String receipt = facePays("theAliFaceLayout");
        assertTrue(receipt, receipt.contains("2.00") && receipt.contains("支付宝"));
    }

    @Test
    public void couponPaysPartAndCodeTheRest() throws Exception {
        configure("15");
        host.tap("theShoppingButton");
        for (int i = 0; i < 4; i++) {
            host.scan("6902345678905");
        }
        host.tap("thePayButton");
        assertTrue(host.top() instanceof SelectPayWayActivity);
        // product 15 binds no device to a staff-card counter: no staff-card pay
        assertFalse(host.screenText(), host.screenText().contains("员工卡"));
        // a coupon used, then the pay screen left: the coupon is given back
        host.tap("theGiftLayout");
        host.scan("Q0001");
        host.tap("theConfirmButton");
        host.tap("theCancelButton");
        host.tap("thePayButton");
        host.tap("theGiftLayout");
        host.scan("Q0001");
        assertTrue(host.screenText(), host.screenText().contains("实际可使用额度为[5]"));
        host.tap("theConfirmButton");
        assertTrue(host.screenText(), host.screenText().contains("￥17.00") && host.screenText().contains("已用券：￥5.00"));

        host.tap("theScanCodeLayout");
        host.scan("131234567890123456");
        waitUntilHome();
        String receipt = PrinterOut.text();
        assertTrue(receipt, receipt.contains("22.00") && receipt.contains("礼券") && receipt.contains("微信"));

        // the coupon is spent
        host.tap("theShoppingButton");
        for (int i = 0; i < 4; i++) {
            host.scan("6902345678905");
        }
        host.tap("thePayButton");
        host.tap("theGiftLayout");
        host.scan("Q0001");
        assertTrue(host.screenText(), host.waitFor("已在单据"));
    }

    /** The topmost shown view with that id name, or whose text is that text. */
    private View find(String idName, String text) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        int id = host.top().getResources().getIdentifier(idName == null ? "" : idName, "id", host.top().getPackageName());
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = find(windows.get(i), id, text);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no " + idName + " " + text + " in\n" + host.screenText());
    }

    private static View find(View v, int id, String text) {
        if (!v.isShown()) {
            return null;
        }
        if ((id != 0 && v.getId() == id) || (text != null && v instanceof Button && text.contentEquals(((Button) v).getText()))) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void staffCardPaysOnABoundDevice() throws Exception {
        // POS 17 runs product 14, the one with staff-card pay: the More menu binds the device to counter C001
        configure("17");
        host.tap("theAdImageGallery", 5); // five quick taps show 更多
        host.tap("theMoreButton");
        ((EditText) find("theInputPassEditText", null)).setText("1234");
        host.tap("theConfirmButton");
        find(null, "员工卡绑定设备").performClick();
        host.settle();
        ((EditText) find("et_posId", null)).setText("C001");
        host.tap("insure");
        assertTrue(host.screenText(), host.screenText().contains("设备绑定成功") && !host.screenText().contains("失败"));
        assertFalse("the binding is kept from other apps", new File(Environment.getExternalStorageDirectory(), "staffBind.txt").exists());
        host.tap("theConfirmButton");
        host.tap("theImageViewCancel");
        host.tap("theImageViewCancel");

        host.tap("theShoppingButton");
        host.scan("6902345678905");
        host.tap("thePayButton");
        host.tap("theCCbLayout");
        assertTrue(host.top() instanceof PayWithStaffActivity);
        // a card short of money fails, naming its pay way; the customer goes back and pays with another
        host.scan("ST1002000001");
        assertTrue(host.screenText(), host.screenText().contains("付款方式：员工卡") && host.screenText().contains("余额不足"));
        host.tap("theCancelButton");
        host.scan("ST1001000001");
        waitUntilHome();
        String receipt = PrinterOut.text();
        assertTrue(receipt, receipt.contains("5.50") && receipt.contains("员工卡"));
    }
}
