package com.sylalin.ssposult;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sylalin.ssposult.activity.HqLqActivity;
import com.sylalin.ssposult.activity.IntegralDrawActivity;
import com.sylalin.ssposult.activity.PromotionPreferentialActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

import stub.server.StubServer;

/**
 * Points: a member exchanges points for a mall voucher, opens the points lottery page, and from
 * the More menu the member card and the stored-value card are looked up. The shop's system
 * parameters switch on one home banner each; with two the carousel turns by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsJobTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the stand-in with the given banner titles (key, title, ...) switched on and configures POS 15. */
    private AppHost home(String... titles) throws Exception {
        File data = folder.newFolder();
        Path shipped = Path.of("stubs/server/data");
        try (Stream<Path> all = Files.walk(shipped)) {
            for (Path f : (Iterable<Path>) all::iterator) {
                Files.copy(f, data.toPath().resolve(shipped.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        File params = new File(data, "sysparams.json");
        JsonObject sys = JsonParser.parseString(new String(Files.readAllBytes(params.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (int i = 0; i < titles.length; i += 2) {
            sys.addProperty(titles[i], titles[i + 1]);
        }
        Files.write(params.toPath(), sys.toString().getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(0, data);
        AppHost host = new AppHost().launch();
        host.configure(server.getPort(), "15");
        return host;
    }

    @Test
    public void carouselTurnsAndItsCardOpensTheNewGoods() throws Exception {
        AppHost host = home("SelfPosZCMainTitle", "注册送好礼", "SelfPosXPMainTitle", "本周新品");
        assertTrue(host.screenText(), host.screenText().contains("theGotoDetail: 立即注册"));
        assertTrue(host.screenText(), host.waitFor("theGotoDetail: 查看新品"));
        host.tap("查看新品");
        assertTrue(host.top() instanceof PromotionPreferentialActivity);
    }

    /** Logs the member in from the banner. */
    private AppHost memberFromBanner(String titleKey, String title, String button) throws Exception {
        AppHost host = home(titleKey, title);
        host.tap(button);
        host.scan("V0001");
        host.tap("theInputPassEditText");
        for (String key : new String[]{"btn1", "btn2", "btn3", "btn4", "btn5", "btn6"}) {
            host.tap(key);
        }
        host.tap("theConfirmButton");
        return host;
    }

    @Test
    public void pointsForVoucherAndCardEnquiry() throws Exception {
        AppHost host = memberFromBanner("SelfPosHQMainTitle", "积分换券", "前往兑换");
        assertTrue(host.top() instanceof HqLqActivity);
        assertTrue(host.screenText(), host.screenText().contains("积分换10元券") && host.screenText().contains("120积分"));
        host.tap("to_change");
        assertTrue(host.screenText(), host.screenText().contains("兑换成功"));
        host.tap("theConfirmButton");
        assertTrue(host.screenText(), host.screenText().contains("70积分"));
        host.tap("theCancelButton");

        host.tap("theAdImageGallery", 5); // five quick taps show 更多
        host.tap("theMoreButton");
        host.tap("theInputPassEditText");
        host.tap("btnClear");
        for (String key : new String[]{"btn1", "btn2", "btn3", "btn4"}) {
            host.tap(key);
        }
        host.tap("theConfirmButton");
        host.tap("会员卡查询");
        host.tap("theInputEditText");
        host.scan("V0001");
        host.tap("theConfirmButton");
        assertTrue(host.screenText(), host.screenText().contains("积    分：70.00") && host.screenText().contains("余    额：200.00"));
        host.tap("theImageViewCancel");
        host.tap("储值卡查询");
        host.tap("theInputEditText");
        host.scan("V0002");
        host.tap("theConfirmButton");
        assertTrue(host.screenText(), host.screenText().contains("该卡[V0002]非储值卡"));
    }

    @Test
    public void memberWithoutWeChatIsShownTheShopsRegisterQr() throws Exception {
        AppHost host = home("SelfPosHQMainTitle", "积分换券");
        host.tap("前往兑换");
        host.scan("V0002");
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ImageView qr = windows.get(windows.size() - 1).findViewById(R.id.theImageViewQrCode);
        // the dialog shows the shop's code, downloaded at configuration
        File code = new File(Environment.getExternalStorageDirectory(), "shopQRcode.png");
        assertTrue(host.screenText(), qr != null && qr.isShown() && code.length() > 0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi") // the app offers the lottery on portrait stands only
    public void lotteryPageOpensOnTheLotteryHost() throws Exception {
        AppHost host = memberFromBanner("SelfPosJFMainTitle", "积分抽奖", "立即参与");
        assertTrue(host.top() instanceof IntegralDrawActivity);
        assertTrue(host.screenText(), host.screenText().contains("theIntegralDraw: http://127.0.0.1:" + server.getPort()
                + "/marketing-campaign/lottery/offline/lottery/page?activityId="));
    }
}
