// Stand-in for the ID-card photo decoder library (com.example.libdecodewlt): not served by any registry; only
// the members this app calls. The card's compressed (WLT) photo format has no decoder here: HS_RAW2BMP
// answers -1 (not decoded), the callers' "photo not decoded" path. BGR2BMP writes a 102x126 BGR picture as a
// 24-bit BMP image into bmp and, for a non-empty path, into that file.
package com.example.libdecodewlt;

import java.io.FileOutputStream;
import java.io.IOException;

public class RAW2BMP {
    private static final int WIDTH = 102;
    private static final int HEIGHT = 126;

    public static int HS_RAW2BMP(byte[] raw, byte[] bgr, int length) {
        return -1;
    }

    public static int BGR2BMP(byte[] bgr, byte[] bmp, String path) {
        int rowBytes = (WIDTH * 3 + 3) / 4 * 4;
        int size = 54 + rowBytes * HEIGHT;
        if (bgr == null || bmp == null || bgr.length < WIDTH * HEIGHT * 3 || bmp.length < size) {
            return -1;
        }
        java.util.Arrays.fill(bmp, 0, size, (byte) 0);
        bmp[0] = 'B';
        bmp[1] = 'M';
        putInt(bmp, 2, size);
        putInt(bmp, 10, 54);
        putInt(bmp, 14, 40);
        putInt(bmp, 18, WIDTH);
        putInt(bmp, 22, HEIGHT);
        bmp[26] = 1;
        bmp[28] = 24;
        putInt(bmp, 34, rowBytes * HEIGHT);
        for (int y = 0; y < HEIGHT; y++) {
            System.arraycopy(bgr, y * WIDTH * 3, bmp, 54 + (HEIGHT - 1 - y) * rowBytes, WIDTH * 3);
        }
        if (path != null && !path.isEmpty()) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(bmp, 0, size);
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return 1;
    }

    private static void putInt(byte[] data, int at, int value) {
        data[at] = (byte) value;
        data[at + 1] = (byte) (value >> 8);
        data[at + 2] = (byte) (value >> 16);
        data[at + 3] = (byte) (value >> 24);
    }
}
