/*
 * Sends print jobs to a network printer through a SocketClient, using the address and port given
 * to the constructor or the setters. Open creates and connects the socket only when an IP is set,
 * and SendData forwards bytes through it. PrintCut closes the socket after cutting, so each job
 * needs a fresh Open.
 */
package com.sylalin.sspos.core.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.sylalin.sspos.core.util.ESCUtil;

public class WifiPrinter extends PrintFun {
    private String printerIp;
    private String printerPort;

    /**
     * A new address or port takes effect only on the next Open.
     */
    public void setPrinterIp(String printerIp) {
        this.printerIp = printerIp;
    }

    public void setPrinterPort(String printerPort) {
        this.printerPort = printerPort;
    }

    public WifiPrinter(final Context context, String strIP, String sPort) {
        super(context);
        printerIp = strIP;
        printerPort = "" + sPort;

    }

    @Override
    public boolean Open() throws Exception {
        // With no IP the result stays true and sockPrint stays null, so later sends do nothing.
        boolean bResult = true;

        if (printerIp != null && !printerIp.equalsIgnoreCase("")) {
            sockPrint = new SocketClient();
            bResult = sockPrint.connect(printerIp, printerPort);
        }

        return bResult;
    }

    private SocketClient sockPrint;

    /**
     * Socket exceptions are printed and swallowed, so callers get no failure signal.
     */
    public void SendData(byte[] data) {
        try {
            if (sockPrint != null) {
                sockPrint.socketSend(data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void PrintQrCode(String content) {
        setAlign(1);
        SendData(ESCUtil.getPrintQRCode2(content, 300));
        setAlign(0);
    }

    @Override
    protected void PrintBarCode(String content) {

    }

    /**
     * Prints the bitmap in bands of 24 rows. Each band sends a header, then three bytes per pixel
     * column, then CR LF. The loop runs height / 24 + 1 times, so a 48-row image gives three
     * bands, the last one all zero.
     */
    public void printQrCode(Bitmap bit) {

        try {
            byte[] sendData;
            byte[] tmp;
            int i, j, k;
            tmp = new byte[]{0x1b, 0x33, 0x00};
            sockPrint.socketSend(tmp);
            tmp = new byte[]{0x00, 0x00, 0x00};
            sendData = new byte[]{0x1b, 0x2A, 0x00, 0x00, 0x00};
            sendData[2] = 33;
            // The width is split into a low byte and a high byte; a 300-pixel width gives 44 and
            // 1.
            sendData[3] = (byte) (bit.getWidth() % 256);
            sendData[4] = (byte) (bit.getWidth() / 256);
            for (i = 0; i < bit.getHeight() / 24 + 1; i++) {
                sockPrint.socketSend(sendData);
                for (j = 0; j < bit.getWidth(); j++) {
                    for (k = 0; k < 24; k++) {
                        if (((i * 24) + k) < bit.getHeight()) {
                            // Any pixel other than opaque white (-1) prints as a dot; row k = 10
                            // of a band adds 128 >> 2 = 32 to tmp[1].
                            if (bit.getPixel(j, (i * 24) + k) != -1) {
                                tmp[k / 8] += 128 >> (k % 8);
                            }
                        }
                    }
                    sockPrint.socketSend(tmp);
                    tmp = new byte[]{0x00, 0x00, 0x00};
                }
                sockPrint.socketSend(new byte[]{0x0D, 0x0A});
            }
            sendData = new byte[]{0x0D, 0x0A};
            sockPrint.socketSend(sendData);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void Close() {
        if (sockPrint != null) {
            sockPrint.close();
        }
    }

    public boolean PrintCut() {
        super.PrintCut();
        Close();
        return true;
    }

    //布局打印
    public void setAlign(int align) {
        byte[] data = null;
        switch (align) {
            case 0:
                // 左对齐
                data = ESCUtil.alignLeft();
                break;
            case 1:
                // 居中对齐
                data = ESCUtil.alignCenter();
                break;
            case 2:
                // 右对齐
                data = ESCUtil.alignRight();
                break;
        }
        SendData(data);
    }
}
