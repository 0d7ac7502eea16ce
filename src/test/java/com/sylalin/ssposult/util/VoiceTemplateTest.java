/*
 * Checks that VoiceTemplate turns an amount into a list of sound tokens, and that gen returns the
 * prefix, the number, the suffix and the end suffix in that order.
 */
package com.sylalin.ssposult.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/** The spoken sentence of the pay screen: prefix, the amount read in Chinese, suffixes. */
public class VoiceTemplateTest {

    private static String read(String number) {
        // The tokens are joined with spaces so that one string holds the whole spoken sequence.
        return String.join(" ", new VoiceTemplate().numString(number).gen());
    }

    @Test
    public void amountsAreReadWithUnitsZerosAndDecimals() {
        assertEquals("num0", read("0"));
        // A leading one before ten is not spoken, and a zero decimal part is dropped: "12.0"
        // becomes "ten num2".
        assertEquals("ten num2", read("12.0"));
        assertEquals("num2 ten num5 dot num5", read("25.50"));
        // A zero inside the number is read once ("105"), while trailing zeros are dropped ("20300"
        // ends at hundred), and decimals are read digit by digit ("0.08").
        assertEquals("num1 hundred num0 num5", read("105"));
        assertEquals("num1 thousand num0 num5 ten", read("1050"));
        assertEquals("num2 tenthousand num0 num3 hundred", read("20300"));
        assertEquals("num0 dot num0 num8", read("0.08"));
    }

    @Test
    public void sentenceIsPrefixNumberSuffixes() {
        assertEquals(Arrays.asList("needpay", "num3", "yuan", "vc_pay_token1"),
                new VoiceTemplate().prefix("needpay").numString("3.0").suffix("yuan").suffixend("vc_pay_token1").gen());
    }
}
