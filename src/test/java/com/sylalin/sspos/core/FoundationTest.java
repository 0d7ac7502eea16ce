/*
 * Runs under Robolectric so that DbDao opens its database on the test application, then checks two
 * things: that a setting is written and read back, and that a request is framed as an ASCII hex
 * length header in front of a compressed body.
 */
package com.sylalin.sspos.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.http.ZlibUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** What every job rests on: the local database's settings and the request framing. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void sysParamIsWrittenAndReadBackThroughDbDao() {
        DbDao.init(RuntimeEnvironment.getApplication());
        assertEquals("none", DbDao.getSysParam("serverIp", "none"));
        DbDao.setSysParam("serverIp", "127.0.0.1:20100");
        // A second write to the same key replaces the first, since the read returns only the later
        // value.
        DbDao.setSysParam("serverIp", "127.0.0.1:20200");
        assertEquals("127.0.0.1:20200", DbDao.getSysParam("serverIp", "none"));
    }

    @Test
    public void requestFramedWithHexLengthIsReadBack() throws Exception {
        byte[] body = "{\"Data\":\"测试\"}".getBytes(StandardCharsets.UTF_8);
        byte[] framed = ZlibUtils.compressAddHexLen(body);
        // The first 8 bytes give the body's uncompressed length in hex, with any NUL padding
        // removed: this 17-byte body gives 11.
        String len = new String(framed, 0, 8, StandardCharsets.US_ASCII).replace("\0", "");
        assertEquals(body.length, Integer.parseInt(len, 16));
        assertArrayEquals(body, ZlibUtils.decompress(Arrays.copyOfRange(framed, 8, framed.length)));
    }
}
