/*
 * Adapts the PrintFun printer interface to the helper returned by JiaboPrintUtil.getInstance. It
 * maps open, text, QR code, barcode, cut and line-feed calls onto the helper's methods. SendData
 * discards raw command bytes, so all output goes through the helper's typed calls. Open must run
 * first, because it initializes the helper and sets the printing width from bytesOfLine.
 */
package com.sylalin.ssposult.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.cclyun.printApp.BitmapInfo;
import com.sylalin.sspos.core.printer.PrintFun;

public class JbPrinter extends PrintFun {
    private String TAG = JbPrinter.class.getSimpleName();

    JiaboPrintUtil jiaboPrintUtil;

    private Context mContent;

    public JbPrinter(Context context) {
        super(context);
        mContent = context;
        jiaboPrintUtil = JiaboPrintUtil.getInstance(context.getApplicationContext());
    }

    @Override
    public boolean Open() throws Exception {
        if (jiaboPrintUtil != null) {
            jiaboPrintUtil.initialize();
            // 设置 宽度
            short printingAreaWidth = (short) (bytesOfLine == 32 ? 384 : 576);
            jiaboPrintUtil.setPrintingAreaWidth(printingAreaWidth);
        }
        return true;
    }


    @Override
    protected void SendData(byte[] issued_commandData) {
    }

    @Override
    public boolean SendLineText(String str) {
        if (jiaboPrintUtil != null) {
            jiaboPrintUtil.printText(str);
        }
        return true;
    }

    @Override
    protected void PrintQrCode(String code) {
        if (jiaboPrintUtil != null) {
            // The QR image is built at 240 pixels and printed centred with justification 1.
            // Justification is then reset to 0 so later output is not centred.
            BitmapInfo bitmapInfo = new BitmapInfo(QrCodeUtil.createQRCodeBitmap(code, 240));
            jiaboPrintUtil.selectJustification(1);
            jiaboPrintUtil.printBitmap(mContext.getApplicationContext(), 240, bitmapInfo.getmBitmap());
            jiaboPrintUtil.selectJustification(0);
        }
    }

    /**
     * 打印二维码
     */
    @Override
    public void printQrCode(Bitmap qrcodeData) {
        if (jiaboPrintUtil != null) {
            BitmapInfo bitmapInfo = new BitmapInfo(qrcodeData);
            jiaboPrintUtil.selectJustification(1);
            // When the bitmap reports a width of 0, the print width falls back to 240.
            jiaboPrintUtil.printBitmap(mContext.getApplicationContext(), qrcodeData.getWidth() == 0 ? 240 : qrcodeData.getWidth(), bitmapInfo.getmBitmap());
            jiaboPrintUtil.selectJustification(0);
        }
    }

    @Override
    protected void PrintBarCode(String code) {
        if (jiaboPrintUtil != null) {
            // Height 50 and module width 2 are applied before every CODE128 print, and HRI
            // position 2 is passed to the helper unchanged.
            jiaboPrintUtil.setBarcodeHeight((byte) 50);
            jiaboPrintUtil.setBarcodeWidth((byte) 2);
            jiaboPrintUtil.selectPrintingPositionForHRICharacters(2);
            jiaboPrintUtil.printCODE128(code);
        }

    }

    @Override
    public boolean PrintCut() {
        // The paper is cut first, then printFinish is called; each step checks the helper
        // separately.
        if (jiaboPrintUtil != null) jiaboPrintUtil.cutPaper();
        if (jiaboPrintUtil != null) {
            jiaboPrintUtil.printFinish();
        }
        return true;
    }

    @Override
    public boolean PrintOneLine() {
        // Unlike the other methods, this one does not check jiaboPrintUtil for null before use.
        jiaboPrintUtil.printText("\n");
        return true;
    }


}
