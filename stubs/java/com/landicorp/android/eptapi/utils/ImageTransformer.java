// Stand-in for the Landi payment-terminal SDK (com.landicorp.android.eptapi): not served by any registry; only
// the members this app calls.
// convert1BitBmp writes the bitmap as a 1-bit (black and white) BMP file image.
package com.landicorp.android.eptapi.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class ImageTransformer {
    public static ByteArrayOutputStream convert1BitBmp(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = ((width + 31) / 32) * 4;
        int dataOffset = 14 + 40 + 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('B');
        out.write('M');
        writeInt(out, dataOffset + rowBytes * height);
        writeInt(out, 0);
        writeInt(out, dataOffset);
        writeInt(out, 40);
        writeInt(out, width);
        writeInt(out, height);
        out.write(1);
        out.write(0);
        out.write(1);
        out.write(0);
        writeInt(out, 0);
        writeInt(out, rowBytes * height);
        writeInt(out, 2835);
        writeInt(out, 2835);
        writeInt(out, 2);
        writeInt(out, 2);
        writeInt(out, 0x000000);
        writeInt(out, 0xffffff);
        for (int y = height - 1; y >= 0; y--) {
            byte[] row = new byte[rowBytes];
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) < 128 || luminance >= 128) {
                    row[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            out.write(row, 0, rowBytes);
        }
        return out;
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }
}
