package com.sylalin.ssposult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.activity.SaleActivity;
import com.sylalin.ssposult.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Date;

import stub.server.StubServer;

/** The start job: the launcher comes up, the configuration code is scanned, all is downloaded. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, new File("stubs/server/data"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String configCode(String pos) {
        return "[]setting[]selfpos[]127.0.0.1[]" + server.getPort() + "[]0001[]" + pos + "[]";
    }

    @Test
    public void scannedConfigurationDownloadsAllAndHomeShowsThePos() {
        AppHost host = new AppHost().launch();
        // The home screen shows no POS number until a configuration has been scanned.
        assertFalse(host.screenText().contains("PosNo:15"));

        host.scan(configCode("15"));
        String screen = host.screenText();
        assertTrue(screen, screen.contains("连接成功，数据下传成功"));
        assertTrue(screen, screen.contains("POS机号:15"));
        // The scanned host and port are saved together, joined by a colon.
        assertEquals("127.0.0.1:" + server.getPort(), DbDao.getSysParam("serverIp"));
        assertFalse(DbDao.getValidPayments().isEmpty());
        assertFalse(DbDao.getItemInfos().isEmpty());
        assertNotNull(DbDao.getMobilePaymentParam("ZFB2"));
        assertFalse(DbDao.getSysParam("SelfPosType", "").isEmpty());

        assertTrue(host.tap("theExitButton"));
        assertTrue(host.screenText(), host.screenText().contains("PosNo:15"));

        // a second start finds the device configured
        AppHost again = new AppHost().launch();
        // A new launch in the same test finds the saved configuration and shows the home screen
        // without a scan.
        assertTrue(again.screenText(), again.screenText().contains("PosNo:15"));
    }

    private AppHost configured() {
        AppHost host = new AppHost().launch();
        host.configure(server.getPort(), "15");
        return host;
    }

    @Test
    public void fiveQuickTapsOnTheAdsShowMoreAndLogout() {
        AppHost host = configured();
        // The more and logout buttons stay hidden until the ads have been tapped five times in
        // quick succession.
        assertFalse(host.screenText(), host.screenText().contains("theMoreButton: 更多"));
        host.tap("theAdImageGallery", 5);
        assertTrue(host.screenText(), host.screenText().contains("theMoreButton: 更多"));
        assertTrue(host.screenText(), host.screenText().contains("theLoginOutButton: 退出登录"));
    }

    @Test
    public void relaunchDownloadsAgain() {
        AppHost host = configured();
        // The value is changed locally so that the assertion after relaunch can only pass if the
        // download wrote it again.
        DbDao.setSysParam("SelfPosType", "4");
        host.relaunch();
        assertEquals("1", DbDao.getSysParam("SelfPosType"));
        host.tap("theShoppingButton");
        assertTrue(host.top() instanceof SaleActivity);
    }

    @Test
    public void dailyAlarmUploadsTheLog() {
        AppHost host = configured();
        host.relaunch();
        host.alarm();
        // The date of the upload is saved as eight digits, so it is compared with today's date in
        // the same format.
        assertEquals(ExtFunc.getDateStr(new Date(), "yyyyMMdd"), DbDao.getSysParam("logUploadDate"));
    }

    @Test
    public void unknownPosIsRefusedWithTheServersMessage() {
        AppHost host = new AppHost().launch();
        host.scan(configCode("99"));
        String screen = host.screenText();
        assertTrue(screen, screen.contains("设备未登记"));
        assertFalse(screen, screen.contains("数据下传成功"));
    }

    @Test
    public void crashRestartsTheHomeScreenWithTheMessage() {
        AppHost host = new AppHost().launch();
        Activity before = host.top();
        // The exception is thrown inside a task on the main looper; settle runs that task, and the
        // app's handling brings up a new MainActivity that shows the exception message.
        new Handler(Looper.getMainLooper()).post(() -> {
            throw new IllegalStateException("测试异常");
        });
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
        assertNotSame(before, host.top());
        String screen = host.screenText();
        assertTrue(screen, screen.contains("检测到程序异常") && screen.contains("测试异常"));
    }
}
