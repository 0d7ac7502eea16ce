package com.sylalin.ssposult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.ssposult.activity.MainActivity;
import com.sylalin.ssposult.activity.RechargeWithBarcodeActivity;
import com.sylalin.ssposult.util.Rect;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.StubServer;
import stubs.PrinterOut;

/**
 * Member jobs from the home screen of a screen-marketing stand (SelfPosType 3) whose tiles are 注册有礼 and 特惠充值:
 * recharge a member's stored value paid by payment code (on product 15 and on the cloud member's product 20),
 * and register a new member by mobile number; the
 * promotions tile lists the goods at their special prices.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    private AppHost host;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The stand-in's data with the shop set to screen marketing, the two tiles titled and code pay shown. */
    private void startHome() throws Exception {
        startHome("15", "SelfPosZCMainTitle", "注册有礼", "SelfPosVCMainTitle", "特惠充值");
        assertTrue(host.screenText(), host.screenText().contains("注册有礼") && host.screenText().contains("特惠充值"));
        assertTrue("tiles on screen", host.top().findViewById(R.id.super_1).getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** As above on that POS with the tiles of these title keys and titles. */
    private void startHome(String pos, String... titles) throws Exception {
        File data = folder.newFolder("data");
        for (File f : new File("stubs/server/data").listFiles()) {
            if (f.isFile()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        File params = new File(data, "sysparams.json");
        JsonObject p = JsonParser.parseString(new String(Files.readAllBytes(params.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        p.addProperty("SelfPosType", "3");
        for (int i = 0; i < titles.length; i += 2) {
            p.addProperty(titles[i], titles[i + 1]);
        }
        p.addProperty("Self_NoShowScanPay", "0");
        Files.write(params.toPath(), p.toString().getBytes(StandardCharsets.UTF_8));

        server = StubServer.start(0, data);
        host = new AppHost().launch();
        host.configure(server.getPort(), pos);
    }

    private void type(String digits) {
        for (char c : digits.toCharArray()) {
            assertTrue(host.tap("btn" + c));
        }
    }

    private VipInfo member(String cardNo) throws InterruptedException {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        GeneralQueryRequest request = new GeneralQueryRequest("MemberQuery", new GeneralQueryParam("searchText", cardNo));
        Rect.queryVipInfo(host.top(), request, "会员查询", 2, cardNo, (ok, info, message) -> answer.set(new Object[]{ok, info, message}));
        long end = System.currentTimeMillis() + 10000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertNotNull("no answer within 10 s", answer.get());
        assertTrue((String) answer.get()[2], (Boolean) answer.get()[0]);
        return (VipInfo) answer.get()[1];
    }

    @Test
    public void rechargePaidByCodeRaisesTheBalance() throws Exception {
        startHome();
        PrinterOut.clear();
        assertTrue(host.tap("super_1"));                 // 特惠充值
        host.scan("V0001");
        assertTrue(host.screenText(), host.screenText().contains("请输入充值金额"));
        type("100");
        assertTrue(host.tap("theSelectPayWay"));
        assertTrue(host.tap("theScanCodeLayout"));
        assertTrue(host.top() instanceof RechargeWithBarcodeActivity);
        assertTrue(host.screenText(), host.screenText().contains("充值金额￥110.00") && host.screenText().contains("￥100.00"));
        assertFalse("nothing on screen tops the card up unpaid", host.tap("theR"));
        host.scan("281234567890123456");

        assertTrue(host.top() instanceof MainActivity);
        assertTrue(host.screenText(), host.screenText().contains("充值成功"));
        assertEquals(310.00, member("V0001").residual_amt, 1e-9);
        String slip = PrinterOut.text();
        assertTrue(slip, slip.contains("V0001") && slip.contains("110.00") && slip.contains("100.00"));
    }

    @Test
    public void cloudMemberTopUpCreditsTheCardAndTheSlipStatesWhatWasPaid() throws Exception {
        startHome("18", "SelfPosVCMainTitle", "特惠充值");     // POS 18 runs product 20, the cloud member
        PrinterOut.clear();
        assertTrue(host.tap("super_1"));                 // the one tile
        host.scan("V0001");
        type("100");
        assertTrue(host.tap("theSelectPayWay"));
        assertTrue(host.tap("theScanCodeLayout"));
        host.scan("281234567890123456");

        assertTrue(host.screenText(), host.screenText().contains("充值成功"));
        assertEquals(310.00, member("V0001").residual_amt, 1e-9);
        String slip = PrinterOut.text();
        assertTrue(slip, slip.contains("充值金额：110.00") && slip.contains("实付金额：100.00"));
    }

    @Test
    public void promotionsShowTheirSpecialPrices() throws Exception {
        startHome("15", "SelfPosIPMainTitle", "促销特惠");
        assertTrue(host.tap("super_1"));                 // the one tile
        assertTrue(host.screenText(), host.screenText().contains("theItemNameTextView: 苏打饼干\ntheItemPriceTextView: ￥5/袋\ntheSrcPriceTextView: ￥5.5"));
    }

    @Test
    public void registrationByMobileGivesTheWelcomeCoupon() throws Exception {
        startHome();
        assertTrue(host.tap("super_0"));                 // 注册有礼
        type("13900000009");
        assertTrue(host.tap("theConfirmButton"));
        assertTrue(host.screenText(), host.screenText().contains("全场满10元减5"));
        assertTrue(host.tap("theIKnownButton"));

        VipInfo saved = DbDao.getVipInfo();
        assertNotNull(saved);
        assertEquals("13900000009", saved.mobile);
        assertEquals(saved.card_id, member("13900000009").card_id);
    }
}
