package com.landenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The reader through its native library stand-in with no card given: the USB port opens, and
 * openCard throws with the no-card code, which is what MHM1U010's wait loop rests on. It runs in the job tests'
 * sandbox: the JVM loads the library into one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderNativeTest {

    @Test
    public void withoutCardOpenCardThrowsNoCard() throws Exception {
        String cardFile = System.getenv("LANDENIX_CARD_FILE");
        Assume.assumeTrue(System.getenv("LANDENIX_CARD") == null && (cardFile == null || !new java.io.File(cardFile).exists()));
        Reader reader = new Reader("AndroidUSB", "5");
        assertTrue(reader.openReader() >= 0);
        try {
            reader.openCard(0);
            fail("a card was found");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("=" + Reader.MWERROR_NOCARD + ","));
        }
        assertEquals(0, reader.closeReader());
        assertEquals(Reader.MWERROR_NOTEXIST, new Reader("UART", "/dev/ttyS9").openReader());
    }
}
