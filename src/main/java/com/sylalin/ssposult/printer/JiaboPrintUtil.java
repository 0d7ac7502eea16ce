/*
 * Builds ESC/POS command sequences for a USB receipt printer with the gprinter EscCommand builder
 * and sends them in one write. A single shared instance is created on the first getInstance call.
 * That call also tries to connect to the first listed USB device and records the outcome in
 * ApplicationEx.jbPrinterIsContent. Every formatting, text, image, barcode and QR method only
 * appends bytes to the static esc buffer, and nothing reaches the printer until printFinish writes
 * that buffer to Global.mPort and starts a new one. Callers therefore build a whole receipt with
 * the append methods, call printFinish once, and can poll checkState for the printer's status
 * code.
 */
package com.sylalin.ssposult.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.gprinter.command.EscCommand;
import com.gprinter.utils.Command;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.ssposult.ApplicationEx;

import java.io.IOException;
import java.util.List;

public class JiaboPrintUtil {
    /**
     * Set only inside the synchronized second check in getInstance; the outer unsynchronized check
     * lets later calls return the instance without taking the lock.
     */
    private static JiaboPrintUtil mJiaboPrintUtil;
    /**
     * Only the context passed on the very first getInstance call is stored; contexts given on
     * later calls are ignored, and because the field is static this one is held for as long as the
     * class stays loaded.
     */
    private static Context mContext;
    private static EscCommand esc;
    /**
     * Holds the most recent value read by checkState; as an instance field of the shared instance,
     * every caller sees the same value.
     */
    private int status = -2;// 打印机状态码

    /**
     * Returns the shared instance. The first call creates the instance and the command buffer and
     * runs the USB connection attempt under the class lock, so that attempt runs at most once
     * while the instance exists.
     */
    public static JiaboPrintUtil getInstance(Context context) {
        if (mJiaboPrintUtil == null) {
            synchronized (JiaboPrintUtil.class) {
                if (mJiaboPrintUtil == null) {
                    mContext = context;
                    mJiaboPrintUtil = new JiaboPrintUtil();
                    // esc is created here and replaced after each printFinish, so commands
                    // from every caller go into the same buffer until it is sent.
                    esc = new EscCommand();
                    // init runs after the instance has been stored, so a failed connection still
                    // leaves a usable instance whose commands are buffered as normal.
                    init();
                }
            }
        }
        return mJiaboPrintUtil;
    }

    /**
     * Connects to the first USB device name from PrintUtil.getUsbDeviceList, if there is one, and
     * stores whether PrintUtil.init returned 0 in ApplicationEx.jbPrinterIsContent. With an empty
     * list nothing is connected or logged, and the flag keeps whatever value it already had.
     */
    private static void init() {
        // 打印机初始化
        List<String> usbDeviceList = PrintUtil.getUsbDeviceList(mContext);
        if (usbDeviceList.size() > 0) {
            // Only the first entry is tried; with several devices attached, the one chosen depends
            // on the order in which the list comes back.
            UsbDevice usbDeviceFromName =
                    PrintUtil.getUsbDeviceFromName(mContext, usbDeviceList.get(0));
            PrintUtil printUtil = new PrintUtil();
            int connectResult = printUtil.init(mContext, usbDeviceFromName);
            Log.d("打印机usb:", "init: " + usbDeviceFromName.getDeviceName() + " 连接状态 " + "connectResult = " + connectResult);
            // Only a result of exactly 0 counts as connected; every other code sets the flag to
            // false.
            if (connectResult == 0) {
                ApplicationEx.jbPrinterIsContent = true;//连接成功
            } else {
                ApplicationEx.jbPrinterIsContent = false;
            }
            // The connection result is recorded through DbLog as well as in the Logcat line above.
            DbLog.writeLog("打印", "", "佳博打印机init 连接状态 " + "connectResult = " + connectResult);
        }

    }

    /**
     * Queues the printer reset command. It takes effect only when printFinish sends the buffer,
     * and it resets modes that were queued before it in the same buffer.
     */
    public void initialize() {
        esc.addInitializePrinter();
    }

    /**
     * Maps 0, 1 and 2 to left, center and right alignment; any other value appends nothing, so the
     * previous alignment stays in effect.
     */
    public void selectJustification(int type) {
        switch (type) {
            case 0:
                esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
                break;
            case 1:
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                break;
            case 2:
                esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
                break;
        }
    }

    public void selectPrintModes(EscCommand.FONT font, EscCommand.ENABLE emphasized,
                                 EscCommand.ENABLE doubleHeight, EscCommand.ENABLE doubleWidth, EscCommand.ENABLE underline) {
        esc.addSelectPrintModes(font, emphasized, doubleHeight, doubleWidth, underline);
    }


    public void prinaddSelectJustificationtAndLineFeed() {
        esc.addPrintAndLineFeed();
    }

    // 打印并走纸若干行
    public void printAndFeedLines(byte line) {
        esc.addPrintAndFeedLines(line);
    }

    /**
     * Appends the text and then a print-and-line-feed, so each call prints as its own line; the
     * two-argument overload below appends no feed, so several pieces can share one line.
     */
    public void printText(String text) {
        esc.addText(text);
        esc.addPrintAndLineFeed();
    }

    /**
     * Encodes the text with the given charset name rather than the one the single-argument addText
     * uses, and appends no line feed.
     */
    public void printText(String text, String encoding) {
        esc.addText(text, encoding);
    }

    /**
     * Appends the bitmap as a raster bit image at the given width, with the library's third
     * argument fixed at 0.
     */
    public void printBitmap(Context context, int width, Bitmap bitmap) {
        esc.addRastBitImage(bitmap, width, 0);
    }

    /**
     * Draws the bitmap with a fixed width argument of 384 rather than a value supplied by the
     * caller.
     */
    public void pImg(Bitmap bitmap) {
        esc.drawImage(bitmap, 384);
    }

    public void setRightSideSpacing(byte charSpacing) {
        esc.addSetRightSideCharacterSpacing(charSpacing);
    }

    public void setAbsolutePrintPosition(short pos) {
        esc.addSetAbsolutePrintPosition(pos);
    }

    public void selectDefualtLineSpacing() {
        esc.addSelectDefualtLineSpacing();
    }

    public void setLineSpacing(byte spacing) {
        esc.addSetLineSpacing(spacing);
    }

    /**
     * 0 turns emphasized mode off and 1 turns it on; any other value appends nothing. The same 0/1
     * convention holds for double strike, rotation, upside-down, reverse and Kanji quadruple mode
     * below.
     */
    public void turnEmphasizedModeOnOrOff(int emp) {
        switch (emp) {
            case 0:
                esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF);
                break;
            case 1:
                esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON);
                break;
        }
    }

    public void turnDoubleStrikeOnOrOff(int dstrike) {
        switch (dstrike) {
            case 0:
                esc.addTurnDoubleStrikeOnOrOff(EscCommand.ENABLE.OFF);
                break;
            case 1:
                esc.addTurnDoubleStrikeOnOrOff(EscCommand.ENABLE.ON);
                break;
        }
    }

    /**
     * 0 is off, 1 is a one-dot underline and 2 is a two-dot underline; other values append
     * nothing. setKanjiUnderLineMode uses the same mapping for Kanji characters.
     */
    public void turnUnderlineModeOnOrOff(int ul) {

        switch (ul) {
            case 0:
                esc.addTurnUnderlineModeOnOrOff(EscCommand.UNDERLINE_MODE.OFF);
                break;
            case 1:
                esc.addTurnUnderlineModeOnOrOff(EscCommand.UNDERLINE_MODE.UNDERLINE_1DOT);
                break;
            case 2:
                esc.addTurnUnderlineModeOnOrOff(EscCommand.UNDERLINE_MODE.UNDERLINE_2DOT);
                break;
        }
    }

    /**
     * 0 selects font A and 1 selects font B, and other values append nothing;
     * addSetFontForHRICharacter uses the same mapping for barcode text.
     */
    public void selectCharacterFont(int font) {
        switch (font) {
            case 0:
                esc.addSelectCharacterFont(EscCommand.FONT.FONTA);
                break;
            case 1:
                esc.addSelectCharacterFont(EscCommand.FONT.FONTB);
                break;
        }
    }

    /**
     * The name must match a CHARACTER_SET constant exactly, including case; for example "UK"
     * selects CHARACTER_SET.UK. An unknown name appends nothing, and a null name throws
     * NullPointerException from the string switch.
     */
    public void selectInternationalCharacterSet(String value) {

        switch (value) {
            case "USA":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.USA);
                break;
            case "FRANCE":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.FRANCE);
                break;
            case "GERMANY":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.GERMANY);
                break;
            case "UK":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.UK);
                break;
            case "DENMARK_I":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.DENMARK_I);
                break;
            case "SWEDEN":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.SWEDEN);
                break;
            case "ITALY":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.ITALY);
                break;
            case "SPAIN_I":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.SPAIN_I);
                break;
            case "JAPAN":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.JAPAN);
                break;
            case "NORWAY":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.NORWAY);
                break;
            case "DENMARK_II":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.DENMARK_II);
                break;
            case "SPAIN_II":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.SPAIN_II);
                break;
            case "LATIN_AMERCIA":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.LATIN_AMERCIA);
                break;

            case "KOREAN":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.KOREAN);
                break;
            case "SLOVENIA":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.SLOVENIA);
                break;
            case "CHINA":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.CHINA);
                break;

            default:
                break;
        }
    }

    public void turn90ClockWiseRotatin(int value) {
        switch (value) {
            case 0:
                esc.addTurn90ClockWiseRotatin(EscCommand.ENABLE.OFF);
                break;
            case 1:
                esc.addTurn90ClockWiseRotatin(EscCommand.ENABLE.ON);
                break;
        }
    }

    public void setRelativePrintPositon(short value) {
        esc.addSetRelativePrintPositon(value);
    }

    /**
     * Works like selectInternationalCharacterSet: the string must equal a CODEPAGE constant's name
     * exactly, unknown names append nothing, and null throws NullPointerException.
     */
    public void selectCodePage(String page) {
        switch (page) {
            case "ARABIC":
                esc.addSelectCodePage(EscCommand.CODEPAGE.ARABIC);
                break;
            case "PC437":
                esc.addSelectCodePage(EscCommand.CODEPAGE.PC437);
                break;
            case "PC850":
                esc.addSelectCodePage(EscCommand.CODEPAGE.PC850);
                break;
            case "PC860":
                esc.addSelectCodePage(EscCommand.CODEPAGE.PC860);
                break;
            case "PC863":
                esc.addSelectCodePage(EscCommand.CODEPAGE.PC863);
                break;
            case "PC865":
                esc.addSelectCodePage(EscCommand.CODEPAGE.PC865);
                break;
            case "WEST_EUROPE":
                esc.addSelectCodePage(EscCommand.CODEPAGE.WEST_EUROPE);
                break;
            case "GREEK":
                esc.addSelectCodePage(EscCommand.CODEPAGE.GREEK);
                break;
            case "HEBREW":
                esc.addSelectCodePage(EscCommand.CODEPAGE.HEBREW);
                break;
            case "EAST_EUROPE":
                esc.addSelectCodePage(EscCommand.CODEPAGE.EAST_EUROPE);
                break;
            case "IRAN":
                esc.addSelectCodePage(EscCommand.CODEPAGE.IRAN);
                break;
            case "WPC1252":
                esc.addSelectCodePage(EscCommand.CODEPAGE.WPC1252);
                break;
            case "PC866":
                esc.addSelectCodePage(EscCommand.CODEPAGE.PC866);
                break;
            case "PC852":
                esc.addSelectCodePage(EscCommand.CODEPAGE.PC852);
                break;
            case "PC858":
                esc.addSelectCodePage(EscCommand.CODEPAGE.PC858);
                break;
            case "IRANII":
                esc.addSelectCodePage(EscCommand.CODEPAGE.IRANII);
                break;
            case "LATVIAN":
                esc.addSelectCodePage(EscCommand.CODEPAGE.LATVIAN);
                break;
            case "PC864":
                esc.addSelectCodePage(EscCommand.CODEPAGE.PC864);
                break;
            case "PC1001":
                esc.addSelectCodePage(EscCommand.CODEPAGE.PC1001);
                break;
            case "UYGUR":
                esc.addSelectCodePage(EscCommand.CODEPAGE.UYGUR);
                break;
            case "PT151":
                esc.addSelectCodePage(EscCommand.CODEPAGE.PT151);
                break;
            case "PC747":
                esc.addSelectCodePage(EscCommand.CODEPAGE.PC747);
                break;
            case "WPC1257":
                esc.addSelectCodePage(EscCommand.CODEPAGE.WPC1257);
                break;
            case "VIETNAM":
                esc.addSelectCodePage(EscCommand.CODEPAGE.VIETNAM);
                break;

            case "KATAKANA":
                esc.addSelectCodePage(EscCommand.CODEPAGE.KATAKANA);
                break;
            case "THAI":
                esc.addSelectCodePage(EscCommand.CODEPAGE.THAI);
                break;

            default:
                break;
        }
    }

    public void turnUpsideDownModeOnOrOff(int value) {
        switch (value) {
            case 0:
                esc.addTurnUpsideDownModeOnOrOff(EscCommand.ENABLE.OFF);
                break;
            case 1:
                esc.addTurnUpsideDownModeOnOrOff(EscCommand.ENABLE.ON);
                break;
        }
    }

    /**
     * The first argument picks the width multiplier and the second picks the height multiplier,
     * each from 1 to 8; for example, (2, 1) queues double-width, normal-height characters. A value
     * outside 1 to 8 leaves that axis null, and the null is passed to the library unchanged.
     */
    public void setCharcterSize(int widthOrHeight, int sizeNum) {
        EscCommand.WIDTH_ZOOM zoomIn_X = null;
        EscCommand.HEIGHT_ZOOM zoomIn_Y = null;
        switch (widthOrHeight) {
            case 1:
                zoomIn_X = EscCommand.WIDTH_ZOOM.MUL_1;
                break;
            case 2:
                zoomIn_X = EscCommand.WIDTH_ZOOM.MUL_2;
                break;
            case 3:
                zoomIn_X = EscCommand.WIDTH_ZOOM.MUL_3;
                break;
            case 4:
                zoomIn_X = EscCommand.WIDTH_ZOOM.MUL_4;
                break;
            case 5:
                zoomIn_X = EscCommand.WIDTH_ZOOM.MUL_5;
                break;
            case 6:
                zoomIn_X = EscCommand.WIDTH_ZOOM.MUL_6;
                break;
            case 7:
                zoomIn_X = EscCommand.WIDTH_ZOOM.MUL_7;
                break;
            case 8:
                zoomIn_X = EscCommand.WIDTH_ZOOM.MUL_8;
                break;
        }
        switch (sizeNum) {
            case 1:
                zoomIn_Y = EscCommand.HEIGHT_ZOOM.MUL_1;
                break;
            case 2:
                zoomIn_Y = EscCommand.HEIGHT_ZOOM.MUL_2;
                break;
            case 3:
                zoomIn_Y = EscCommand.HEIGHT_ZOOM.MUL_3;
                break;
            case 4:
                zoomIn_Y = EscCommand.HEIGHT_ZOOM.MUL_4;
                break;
            case 5:
                zoomIn_Y = EscCommand.HEIGHT_ZOOM.MUL_5;
                break;
            case 6:
                zoomIn_Y = EscCommand.HEIGHT_ZOOM.MUL_6;
                break;
            case 7:
                zoomIn_Y = EscCommand.HEIGHT_ZOOM.MUL_7;
                break;
            case 8:
                zoomIn_Y = EscCommand.HEIGHT_ZOOM.MUL_8;
                break;
        }
        esc.addSetCharcterSize(zoomIn_X, zoomIn_Y);
    }

    public void turnReverseModeOnOrOff(int value) {
        switch (value) {
            case 0:
                esc.addTurnReverseModeOnOrOff(EscCommand.ENABLE.OFF);
                break;
            case 1:
                esc.addTurnReverseModeOnOrOff(EscCommand.ENABLE.ON);
                break;
        }

    }

    public void setLeftMargin(short margin) {
        esc.addSetLeftMargin(margin);
    }

    public void cutAndFeedPaper(byte value) {
        esc.addCutAndFeedPaper(value);
    }

    public void cutPaper() {
        esc.addCutPaper();
    }

    public void setPrintingAreaWidth(short value) {
        esc.addSetPrintingAreaWidth(value);
    }

    public void selectKanjiMode() {
        esc.addSelectKanjiMode();
    }

    public void cancelKanjiMode() {
        esc.addCancelKanjiMode();
    }

    public void setKanjiUnderLineMode(int value) {
        switch (value) {
            case 0:
                esc.addSetKanjiUnderLine(EscCommand.UNDERLINE_MODE.OFF);
                break;
            case 1:
                esc.addSetKanjiUnderLine(EscCommand.UNDERLINE_MODE.UNDERLINE_1DOT);
                break;
            case 2:
                esc.addSetKanjiUnderLine(EscCommand.UNDERLINE_MODE.UNDERLINE_2DOT);
                break;
        }
    }

    public void setKanjiLeftAndRightSpace(byte left, byte right) {
        esc.addSetKanjiLefttandRightSpace(left, right);
    }

    public void setQuadrupleModeForKanji(int value) {
        switch (value) {
            case 0:
                esc.addSetQuadrupleModeForKanji(EscCommand.ENABLE.OFF);
                break;
            case 1:
                esc.addSetQuadrupleModeForKanji(EscCommand.ENABLE.ON);
                break;
        }
    }

    /**
     * 0 hides the human-readable text of barcodes, 1 puts it above, 2 below and 3 both above and
     * below; other values append nothing. Like the other barcode settings, it must be queued
     * before the barcode it should affect.
     */
    public void selectPrintingPositionForHRICharacters(int value) {

        switch (value) {
            case 0:
                esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.NO_PRINT);
                break;
            case 1:
                esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.ABOVE);
                break;
            case 2:
                esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
                break;
            case 3:
                esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.ABOVE_AND_BELOW);
                break;
        }

    }

    public void addSetFontForHRICharacter(int value) {

        switch (value) {
            case 0:
                esc.addSetFontForHRICharacter(EscCommand.FONT.FONTA);
                break;
            case 1:
                esc.addSetFontForHRICharacter(EscCommand.FONT.FONTB);
                break;
        }

    }

    public void setBarcodeHeight(byte height) {
        esc.addSetBarcodeHeight(height);
    }

    public void setBarcodeWidth(byte width) {
        esc.addSetBarcodeWidth(width);
    }

    public void printUPCA(String content) {
        esc.addUPCA(content);
    }

    public void printUPCE(String content) {
        esc.addUPCE(content);
    }

    public void printEAN13(String content) {
        esc.addEAN13(content);
    }

    public void printEAN8(String content) {
        esc.addEAN8(content);
    }

    public void printCODE39(String content) {
        esc.addCODE39(content);
    }

    public void printITF(String content) {
        esc.addITF(content);
    }

    public void printCODEBAR(String content) {
        esc.addCODABAR(content);
    }

    public void printCODE93(String content) {
        esc.addCODE93(content);
    }

    /**
     * Unlike the other barcode methods, the content is first converted by the library's genCodeB
     * before it is added.
     */
    public void printCODE128(String content) {
        esc.addCODE128(esc.genCodeB(content));
    }

    public void selectSizeOfModuleForQRCode(byte size) {
        esc.addSelectSizeOfModuleForQRCode(size);
    }

    public void selectErrorCorrectionLevelForQRCode(byte level) {
        esc.addSelectErrorCorrectionLevelForQRCode(level);
    }

    /**
     * Loads the content as QR data; it prints only when printQRCode is queued after it, and any
     * module size and error level must be queued before both.
     */
    public void storeQRCodeData(String content) {
        esc.addStoreQRCodeData(content);
    }

    public void printQRCode() {
        esc.addPrintQRCode();
    }

    /**
     * Sends every queued command in one write, then starts a new buffer in the finally block so
     * the next receipt begins empty. A failed write is only printed to the stack trace: the queued
     * commands are dropped, not retried, and the caller is not told. Only IOException is caught;
     * any other exception still runs the finally block, which resets the buffer before the
     * exception propagates.
     */
    public void printFinish() {
        try {
            Global.mPort.writeDataImmediately(esc.getCommand());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            esc = new EscCommand();
        }
    }

    /**
     * 检查当前打印机状态
     */
    public int checkState() {
        // -99 signals that no port exists at all, which keeps it apart from -2, the value returned
        // when the query itself fails.
        if (Global.mPort == null) {
            return -99;
        }
        // Reset before every query so that a failed query cannot return the status from a previous
        // call.
        status = -2;
        try {
            // 查询打印机当前状态
            Command command = Global.mPort.getCommand();
            // The code is returned just as the library gives it; this class does not interpret it.
            status = Global.mPort.getPrinterStatus(command);
            Log.d("打印机状态：", "" + status);
        } catch (IOException e) {
            Log.e("1111", e.getMessage());
        } catch (Exception e) {
            Log.e("2222", e.getMessage());
        }
        // If the query throws, -2 is returned, the same value as before any successful query.
        return status;
    }

}
