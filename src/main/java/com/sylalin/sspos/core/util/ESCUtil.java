/*
 * Builds ESC/POS byte commands for a receipt printer: three alignment commands, a raster QR code
 * command, and a dithering step that turns a bitmap into pure black and white. The QR path runs
 * getPrintQRCode2, then getZXingQRCode, which encodes the text into a BitMatrix, then
 * getBytesFromBitMatrix, which packs rows of bits behind a size header, then byteMerger, which
 * prepends the command bytes. All methods are static and share no state.
 */
package com.sylalin.sspos.core.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class ESCUtil {
    public final static byte ESC = 27;// Escape

    public final static byte GS = 29;// 组分隔符

    /** 靠左命令 **/
    public static byte[] alignLeft() {
        // ESC a n is 27, 97, then n selects the justification. The three align methods differ only
        // in n.
        byte[] readBuffer = new byte[3];
        readBuffer[0] = 27;
        readBuffer[1] = 97;
        readBuffer[2] = 0; // 0-靠左;1-居中;2-靠右
        return readBuffer;
    }

    /** 居中命令 **/
    public static byte[] alignCenter() {
        byte[] readBuffer = new byte[3];
        readBuffer[0] = 27;
        readBuffer[1] = 97;
        readBuffer[2] = 1; // 0-靠左;1-居中;2-靠右

        return readBuffer;
    }

    /** 靠右命令 **/
    public static byte[] alignRight() {
        byte[] readBuffer = new byte[3];
        readBuffer[0] = 27;
        readBuffer[1] = 97;
        readBuffer[2] = 2; // 0-靠左;1-居中;2-靠右
        return readBuffer;
    }


    /**
     * 抖动加强算法
     */
    public static Bitmap convertGreyImgByFloyd(Bitmap img) {
        // Only the red channel is used as the grey level. Each pixel is thresholded at 128 to
        // white or black, and its error is pushed onto neighbours not yet visited.
        int width = img.getWidth(); // 获取位图的宽
        int height = img.getHeight(); // 获取位图的高

        int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组

        img.getPixels(pixels, 0, width, 0, 0, width, height);
        int format_array[] = new int[width * height];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];

                int red = ((grey & 0x00FF0000) >> 16);

                format_array[width * i + j] = red;
            }
        }
        int err = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {

                if (format_array[width * i + j] >= 128) {
                    // A value of 200 becomes white with err -55. The right and lower neighbours
                    // each get -55*3/8 = -20, and the lower-right neighbour gets -55/4 = -13,
                    // since integer division truncates.
                    err = format_array[width * i + j] - 255;
                    pixels[width * i + j] = 0xffffffff;
                } else {
                    err = format_array[width * i + j];
                    pixels[width * i + j] = 0xff000000;
                }

                // On the last column only the pixel below gets 3/8. On the last row only the right
                // pixel gets 1/4. The bottom-right pixel passes nothing on.
                if (j < width - 1 && i < height - 1) {
                    format_array[width * i + j + 1] += (err * 3 / 8);
                    format_array[width * (i + 1) + j] += (err * 3 / 8);
                    format_array[width * (i + 1) + j + 1] += (err / 4);
                } else if (j == width - 1 && i < height - 1) {
                    format_array[width * (i + 1) + j] += (err * 3 / 8);
                } else if (j < width - 1 && i == height - 1) {
                    format_array[width * i + j + 1] += (err / 4);
                }

            }
        }
        img = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        img.setPixels(pixels, 0, width, 0, 0, width, height);
        return img;
    }

    public static byte[] getPrintQRCode2(String text, int size) {
        // GS v 0 with mode 0 makes the printer read the four-byte width and height header and the
        // raster rows that follow.
        byte[] start = {(byte) 0x1d, (byte) 0x76, (byte) 0x30, 0x00};
        byte[] result = getZXingQRCode(text, size);
        // An encoding failure gives an empty array rather than null.
        if (result == null)
            return new byte[0];

        return byteMerger(start, result);
    }

    public static byte[] getZXingQRCode(String text, int size) {
        byte[] result = null;
        try {
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // The UTF-8 hint makes ZXing encode non-ASCII text as UTF-8 bytes. size sets both the
            // requested width and height in dots.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter readBuffer = new QRCodeWriter();
            BitMatrix matrix = readBuffer.encode(text, BarcodeFormat.QR_CODE,
                    size, size, hst);

            result = getBytesFromBitMatrix(matrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    public static byte[] getBytesFromBitMatrix(BitMatrix matrix) {
        byte[] result = null;
        if (matrix == null)
            return result;

        int height = matrix.getHeight();
        // Rows are rounded up to whole bytes: a 100-dot width gives (100+7)/8 = 13 bytes. The 4
        // bits past x = 99 read as 0 through the bounds check in getBitMatrixColor.
        int width = (matrix.getWidth() + 7) / 8;
        result = new byte[width * height + 4];

        // 头部：字节宽度和点高度，低位在前
        result[0] = (byte) width;
        // The header stores the low byte first, so 300 rows give 44 then 1.
        result[1] = (byte) (width >> 8);
        result[2] = (byte) height;
        result[3] = (byte) (height >> 8);

        int index = 4;

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                for (int k = 0; k < 8; k++) {
                    byte color = getBitMatrixColor(matrix, j * 8 + k, i);
                    // Doubling the byte and adding the bit shifts dots in from the right, so the
                    // leftmost dot lands in the top bit. Bits 1,0,1,1,0,0,0,0 build 1, 2, 5, 11,
                    // 22, 44, 88 and then 176 (0xB0).
                    result[index] += result[index]+color;
                }
                index++;
            }
        }

        return result;
    }


    /**
     * 获取颜色
     */
    private static byte getBitMatrixColor(BitMatrix matrix, int x, int y) {
        int image_width = matrix.getWidth();
        int image_height = matrix.getHeight();

        if (x < image_width && y < image_height && x >= 0 && y >= 0
                && matrix.get(x, y)) {
            return 1;
        } else {
            return 0;
        }
    }
}
