/*
 * Runs member flows through the whole app under Robolectric against a StubServer started on a free
 * port (0), driven by AppHost taps and scans. The system property stub.face names the face the
 * stub camera reports. The file named by the LANDENIX_CARD_FILE environment variable holds the
 * card the reader sees. Both are cleared after each test so nothing carries into the next.
 */
package com.sylalin.ssposult;

import static org.junit.Assert.assertTrue;

import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.ssposult.activity.MainActivity;
import com.sylalin.ssposult.activity.PayWithSavingActivity;
import com.sylalin.ssposult.activity.SaleActivity;
import com.sylalin.ssposult.activity.SelectPayWayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import stub.server.StubServer;
import stubs.PrinterOut;

/**
 * A member logs in on the sale screen, gets the member price and pays from the stored-value card; a new member
 * registers by face; a member logs in with the card on the USB card reader.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberJobTest {
    /**
     * Each test must start a server here before stopServer runs.
     */
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
        // Cleared so a face set by one test does not appear in the next.
        System.clearProperty("stub.face");
        // Deleted so a later test does not find a card already on the reader.
        new File(System.getenv("LANDENIX_CARD_FILE")).delete();
    }

    @Test
    public void faceRegistrationMakesAMember() throws Exception {
        // the shop shows the member button; the device has WeChat face
        Path data = Files.createTempDirectory("face-data");
        // Only regular files are copied; subfolders are skipped.
        for (File f : new File("stubs/server/data").listFiles()) {
            if (f.isFile()) Files.copy(f.toPath(), data.resolve(f.getName()));
        }
        Path params = data.resolve("sysparams.json");
        // Puts SelfPosFaceButton as the first key after the opening brace of the JSON object; the
        // brace is escaped because replaceFirst takes a regex.
        Files.writeString(params, Files.readString(params).replaceFirst("\\{", "{\"SelfPosFaceButton\": \"1\","));
        server = StubServer.start(0, data.toFile());
        AppHost host = new AppHost().launch();
        // The settings code carries the stub's address and port; the face radio button and three
        // dialog buttons then finish setup.
        host.scan("[]setting[]selfpos[]127.0.0.1[]" + server.getPort() + "[]0001[]15[]");
        host.tap("faceTypeWxRb");
        host.tap("theExitButton");
        host.tap("theCancelButton");
        host.tap("theConfirmButton");

        // Set before registering, so the camera reports this face for the new member.
        System.setProperty("stub.face", "bob");
        host.tap("theRegisterVipButton");
        assertTrue(host.screenText(), host.screenText().contains("全场满10元减5"));      // the new member's welcome coupon
        host.tap("theIKnownButton");
        assertTrue(host.top() instanceof SaleActivity);
        // The stub gives new members card ids starting with V9.
        assertTrue(DbDao.getVipInfo().card_id, DbDao.getVipInfo().card_id.startsWith("V9"));
    }

    @Test
    public void memberLogsInWithTheCardOnTheReader() throws Exception {
        server = StubServer.start(0, new File("stubs/server/data"));
        AppHost host = new AppHost().launch();
        host.configure(server.getPort(), "15");
        // Five quick taps on the gallery show the More button.
        host.tap("theAdImageGallery", 5); // five quick taps show 更多
        host.tap("theMoreButton");
        host.tap("theInputPassEditText");
        // Clears the password field, types 1234, confirms, opens the reader settings and picks
        // mh_mi.
        for (String key : new String[]{"btnClear", "btn1", "btn2", "btn3", "btn4", "theConfirmButton", "读卡器设置", "mh_mi"}) {
            host.tap(key);
        }
        // Two cancels lead back to the home screen.
        host.tap("theImageViewCancel");
        host.tap("theImageViewCancel");

        // Written before shopping starts, so tapping the member field reads V0001, which is shown
        // masked as V**01.
        Files.writeString(new File(System.getenv("LANDENIX_CARD_FILE")).toPath(), "V0001");
        host.tap("theShoppingButton");
        host.tap("theVipInputLayout");
        assertTrue(host.screenText(), host.screenText().contains("登录会员：V**01"));
    }

    @Test
    public void memberPriceIsPaidFromTheStoredValueCard() throws Exception {
        server = StubServer.start(0, new File("stubs/server/data"));
        AppHost host = new AppHost().launch();
        host.configure(server.getPort(), "15");
        PrinterOut.clear();

        host.tap("theShoppingButton");
        assertTrue(host.top() instanceof SaleActivity);
        host.scan("6901234567892");
        assertTrue(host.screenText(), host.screenText().contains("theTotalAmtTextView: 2.00"));
        host.tap("theVipInputLayout");
        host.scan("V0001");
        // The member price: 2.00 falls to 1.80 once V0001 logs in.
        assertTrue(host.screenText(), host.screenText().contains("theTotalAmtTextView: 1.80"));

        host.tap("thePayButton");
        assertTrue(host.top() instanceof SelectPayWayActivity);
        host.tap("theSaveCardLayout");
        host.scan("V0001");
        assertTrue(host.top() instanceof PayWithSavingActivity);
        // The card starts with a balance of 200.00.
        assertTrue(host.screenText(), host.screenText().contains("theResidualAmtTextView: ￥200.00"));
        host.tap("thePayNowButton");
        // Types the card password 123456 on keys btn1 to btn6.
        for (char digit : "123456".toCharArray()) {
            host.tap("btn" + digit);
        }
        host.tap("theConfirmButton");

        assertTrue(host.top() instanceof MainActivity);
        String receipt = PrinterOut.text();
        assertTrue(receipt, receipt.contains("矿泉水550ml") && receipt.contains("储值卡") && receipt.contains("1.80"));

        // The stand-in took the 1.80 off the card: the next payment reads the balance from it.
        host.tap("theShoppingButton");
        host.scan("6901234567892");
        host.tap("thePayButton");
        host.tap("theSaveCardLayout");
        host.scan("V0001");
        assertTrue(host.top() instanceof PayWithSavingActivity);
        // 200.00 minus the 1.80 paid gives 198.20.
        assertTrue(host.screenText(), host.screenText().contains("theResidualAmtTextView: ￥198.20"));
    }
}
