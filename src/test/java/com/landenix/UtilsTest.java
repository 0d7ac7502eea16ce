/*
 * Checks Utils' conversions against known inputs and outputs: hex strings both ways, unsigned
 * bytes, little-endian numbers, UTF-16LE text fields padded with zeros, and the code-to-name
 * tables.
 */
package com.landenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** The conversions the reader's ID-card and USB paths rest on. */
public class UtilsTest {

    @Test
    public void hexConvertsBothWays() {
        byte[] bytes = Utils.hexStringToBytes("0A1bFF00");
        assertArrayEquals(new byte[]{0x0A, 0x1B, (byte) 0xFF, 0x00}, bytes);
        // Offset 1 and length 2 pick 0x1B and 0xFF; the output is upper case even though the input
        // mixed cases.
        assertEquals("1BFF", Utils.bytesToHexString(bytes, 1, 2));
        assertEquals(255, Utils.toUnsigned((byte) 0xFF));
    }

    @Test
    public void samIdPartsAreLittleEndianNumbers() {
        // The low byte comes first, so 0x39, 0x30 read as 0x3039, which is 12345; four 0xFF bytes
        // read unsigned give 2^32 − 1, not −1.
        assertEquals("12345", Utils.byteToIntString(new byte[]{0x39, 0x30, 0, 0}));
        assertEquals("4294967295", Utils.byteToIntString(new byte[]{-1, -1, -1, -1}));
    }

    @Test
    public void idCardTextIsUtf16LeWithZeroPadding() {
        byte[] field = new byte[30];
        byte[] name = "张三".getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(name, 0, field, 0, name.length);
        assertEquals("张三", Utils.byteToString(field).trim());
    }

    @Test
    public void nationCodesAreNamed() {
        assertEquals("汉", Utils.getNation("01"));
        assertEquals("基诺", Utils.getNation("56"));
        // A code the table lacks comes back unchanged.
        assertEquals("99", Utils.getNation("99"));
        assertEquals("中国", Utils.getNationalName("CHN"));
    }
}
