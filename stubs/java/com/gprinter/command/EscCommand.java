// Stand-in for the Gprinter (Jiabo) printer SDK (com.gprinter): not served by any registry; only the members this
// app calls.
// Builds standard ESC/POS command bytes.
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {
    private final Vector<Byte> command = new Vector<>();

    public enum ENABLE { OFF, ON }

    public enum FONT { FONTA, FONTB }

    public enum JUSTIFICATION { LEFT, CENTER, RIGHT }

    public enum UNDERLINE_MODE { OFF, UNDERLINE_1DOT, UNDERLINE_2DOT }

    public enum HRI_POSITION { NO_PRINT, ABOVE, BELOW, ABOVE_AND_BELOW }

    public enum WIDTH_ZOOM { MUL_1, MUL_2, MUL_3, MUL_4, MUL_5, MUL_6, MUL_7, MUL_8 }

    public enum HEIGHT_ZOOM { MUL_1, MUL_2, MUL_3, MUL_4, MUL_5, MUL_6, MUL_7, MUL_8 }

    /** In the order of the ESC R character-set numbers 0 to 15. */
    public enum CHARACTER_SET {
        USA, FRANCE, GERMANY, UK, DENMARK_I, SWEDEN, ITALY, SPAIN_I, JAPAN, NORWAY, DENMARK_II, SPAIN_II,
        LATIN_AMERCIA, KOREAN, SLOVENIA, CHINA
    }

    public enum CODEPAGE {
        PC437(0), KATAKANA(1), PC850(2), PC860(3), PC863(4), PC865(5), WEST_EUROPE(6), GREEK(7), HEBREW(8),
        EAST_EUROPE(9), IRAN(10), WPC1252(16), PC866(17), PC852(18), PC858(19), IRANII(20), LATVIAN(21),
        ARABIC(22), PT151(23), PC747(24), WPC1257(25), VIETNAM(27), PC864(28), PC1001(29), UYGUR(30), THAI(255);

        final int value;

        CODEPAGE(int value) {
            this.value = value;
        }
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }

    private void add(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    public void addInitializePrinter() {
        add(0x1b, '@');
    }

    public void addSelectJustification(JUSTIFICATION justification) {
        add(0x1b, 'a', justification.ordinal());
    }

    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
        add(0x1b, '!', font.ordinal() | emphasized.ordinal() << 3 | doubleHeight.ordinal() << 4
                | doubleWidth.ordinal() << 5 | underline.ordinal() << 7);
    }

    public void addSelectCharacterFont(FONT font) {
        add(0x1b, 'M', font.ordinal());
    }

    public void addSelectInternationalCharacterSet(CHARACTER_SET set) {
        add(0x1b, 'R', set.ordinal());
    }

    public void addSelectCodePage(CODEPAGE page) {
        add(0x1b, 't', page.value);
    }

    /** A null zoom counts as 1x. */
    public void addSetCharcterSize(WIDTH_ZOOM width, HEIGHT_ZOOM height) {
        add(0x1d, '!', (width == null ? 0 : width.ordinal()) << 4 | (height == null ? 0 : height.ordinal()));
    }

    public void addPrintAndLineFeed() {
        add('\n');
    }

    public void addPrintAndFeedLines(byte lines) {
        add(0x1b, 'd', lines);
    }

    public void addSetRightSideCharacterSpacing(byte spacing) {
        add(0x1b, ' ', spacing);
    }

    public void addSetAbsolutePrintPosition(short position) {
        add(0x1b, '$', position & 0xff, position >> 8 & 0xff);
    }

    public void addSelectDefualtLineSpacing() {
        add(0x1b, '2');
    }

    public void addSetLineSpacing(byte spacing) {
        add(0x1b, '3', spacing);
    }

    public void addSetRelativePrintPositon(short position) {
        add(0x1b, '\\', position & 0xff, position >> 8 & 0xff);
    }

    public void addSetLeftMargin(short margin) {
        add(0x1d, 'L', margin & 0xff, margin >> 8 & 0xff);
    }

    public void addSetPrintingAreaWidth(short width) {
        add(0x1d, 'W', width & 0xff, width >> 8 & 0xff);
    }

    public void addTurnEmphasizedModeOnOrOff(ENABLE enable) {
        add(0x1b, 'E', enable.ordinal());
    }

    public void addTurnDoubleStrikeOnOrOff(ENABLE enable) {
        add(0x1b, 'G', enable.ordinal());
    }

    public void addTurnUnderlineModeOnOrOff(UNDERLINE_MODE mode) {
        add(0x1b, '-', mode.ordinal());
    }

    public void addTurn90ClockWiseRotatin(ENABLE enable) {
        add(0x1b, 'V', enable.ordinal());
    }

    public void addTurnUpsideDownModeOnOrOff(ENABLE enable) {
        add(0x1b, '{', enable.ordinal());
    }

    public void addTurnReverseModeOnOrOff(ENABLE enable) {
        add(0x1d, 'B', enable.ordinal());
    }

    public void addText(String text) {
        addText(text, "GBK");
    }

    public void addText(String text, String charsetName) {
        add(text.getBytes(Charset.forName(charsetName)));
    }

    /** A raster image (GS v 0) of the bitmap scaled to the width in dots; dark pixels print. */
    public void addRastBitImage(Bitmap bitmap, int width, int mode) {
        // This stub marks a dot by a fixed luminance threshold per pixel and leaves transparent
        // pixels blank, while the SDK's version dithers a grayscale copy instead.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int widthBytes = (width + 7) / 8;
        add(0x1d, 'v', '0', mode, widthBytes & 0xff, widthBytes >> 8, height & 0xff, height >> 8);
        for (int y = 0; y < height; y++) {
            for (int xByte = 0; xByte < widthBytes; xByte++) {
                int bits = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xByte * 8 + bit;
                    if (x < width) {
                        int pixel = scaled.getPixel(x, y);
                        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                        if (Color.alpha(pixel) >= 128 && luminance < 128) {
                            bits |= 0x80 >> bit;
                        }
                    }
                }
                add(bits);
            }
        }
    }

    public void drawImage(Bitmap bitmap, int width) {
        addRastBitImage(bitmap, width, 0);
    }

    public void addCutAndFeedPaper(byte length) {
        add(0x1d, 'V', 66, length);
    }

    public void addCutPaper() {
        add(0x1d, 'V', 1);
    }

    public void addSelectKanjiMode() {
        add(0x1c, '&');
    }

    public void addCancelKanjiMode() {
        add(0x1c, '.');
    }

    public void addSetKanjiUnderLine(UNDERLINE_MODE mode) {
        add(0x1c, '-', mode.ordinal());
    }

    public void addSetKanjiLefttandRightSpace(byte left, byte right) {
        add(0x1c, 'S', left, right);
    }

    public void addSetQuadrupleModeForKanji(ENABLE enable) {
        add(0x1c, 'W', enable.ordinal());
    }

    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add(0x1d, 'H', position.ordinal());
    }

    public void addSetFontForHRICharacter(FONT font) {
        add(0x1d, 'f', font.ordinal());
    }

    public void addSetBarcodeHeight(byte height) {
        add(0x1d, 'h', height);
    }

    public void addSetBarcodeWidth(byte width) {
        add(0x1d, 'w', width);
    }

    private void addBarcode(int type, String content) {
        byte[] data = content.getBytes(Charset.forName("US-ASCII"));
        add(0x1d, 'k', type, data.length);
        add(data);
    }

    public void addUPCA(String content) {
        addBarcode(65, content);
    }

    public void addUPCE(String content) {
        addBarcode(66, content);
    }

    public void addEAN13(String content) {
        addBarcode(67, content);
    }

    public void addEAN8(String content) {
        addBarcode(68, content);
    }

    public void addCODE39(String content) {
        addBarcode(69, content);
    }

    public void addITF(String content) {
        addBarcode(70, content);
    }

    public void addCODABAR(String content) {
        addBarcode(71, content);
    }

    public void addCODE93(String content) {
        addBarcode(72, content);
    }

    public void addCODE128(String content) {
        addBarcode(73, content);
    }

    /** Code 128 data in code set B. */
    public String genCodeB(String content) {
        return "{B" + content;
    }

    public void addSelectSizeOfModuleForQRCode(byte size) {
        add(0x1d, '(', 'k', 3, 0, 49, 67, size);
    }

    public void addSelectErrorCorrectionLevelForQRCode(byte level) {
        add(0x1d, '(', 'k', 3, 0, 49, 69, level);
    }

    public void addStoreQRCodeData(String content) {
        byte[] data = content.getBytes(Charset.forName("UTF-8"));
        int length = data.length + 3;
        add(0x1d, '(', 'k', length & 0xff, length >> 8, 49, 80, 48);
        add(data);
    }

    public void addPrintQRCode() {
        add(0x1d, '(', 'k', 3, 0, 49, 81, 48);
    }
}
