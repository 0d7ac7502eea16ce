/*
 * Adapts the shared print interface to a printer reached through an AIDL service taken from the
 * application singleton. Open must succeed before any print call, because every other method uses
 * the stored interface without a null check. Each text call sets its own alignment, bold flag and
 * size before printing. Codes and images go through the service's own commands, and PrintCut
 * feeds, cuts and finishes the job.
 */
package com.sylalin.ssposult.printer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.cclyun.printApp.BitmapInfo;
import com.cclyun.printApp.PrintAidlInterface;
import com.sylalin.sspos.core.printer.PrintFun;
import com.sylalin.ssposult.ApplicationEx;

public class CCLZ5Printer extends PrintFun {
  private Activity context;
  private PrintAidlInterface printAidlInterface;

  /**
   * The context must be an Activity, because any other Context makes this cast throw
   * ClassCastException.
   */
  public CCLZ5Printer(Context context) {
    super(context);
    this.context = (Activity) context;
  }

  /**
   * Returns false while the application holds no service interface; otherwise it initializes the
   * printer and reports success.
   */
  @Override
  public boolean Open() throws Exception {
    printAidlInterface = ApplicationEx.getInstance().aidlInterface();
    if (printAidlInterface != null) {
      printAidlInterface.printerInit("0");

      return true;
    }
    return false;
  }

  @Override
  protected void SendData(byte[] data) {

  }

  /**
   * Remote failures are printed and swallowed, so this method and the other text methods return
   * true even when nothing reached the printer.
   */
  @Override
  public boolean SendLineText(String text) {
    try {
      printAidlInterface.setAlignment(1);// 居中
      printAidlInterface.setFontBold(0);
      printAidlInterface.setFontSize(1, 1);

      printAidlInterface.printText(text);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return true;
  }

  @Override
  public boolean PrintCenterString(String str) {
    try {
      printAidlInterface.setAlignment(1);// 居中
      printAidlInterface.setFontBold(0);
      printAidlInterface.setFontSize(1, 1);

      printAidlInterface.printText(str);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return true;
  }

  @Override
  public boolean PrintLeftString(String str) {
    try {
      printAidlInterface.setAlignment(0);// 左对齐
      printAidlInterface.setFontBold(0);
      printAidlInterface.setFontSize(1, 1);

      printAidlInterface.printText(str);
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return true;
  }

  @Override
  public boolean PrintTitle(String str) {
    try {
      printAidlInterface.setAlignment(1);// 居中
      printAidlInterface.setFontBold(1);
      printAidlInterface.setFontSize(1, 1);

      printAidlInterface.printText(str);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * Unlike the text methods, this reports a remote failure as false. Feeding, cutting and
   * finishing run in that order and stop at the first failure.
   */
  @Override
  public boolean PrintCut() {
    try {
      printAidlInterface.printAndFeedLines(4);
      printAidlInterface.cutPaper();
      printAidlInterface.printFinish();
    } catch (RemoteException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  @Override
  protected void PrintQrCode(String code) {
    try {
      printAidlInterface.setPrintQRCode(code, 5, 200, 3, 1, 0);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void printQrCode(Bitmap bitmap) {
    try {
      // The width follows the base class's characters per line: 32 gives 384, and any other value,
      // such as 48, gives 576.
      int width = 384;
      if (bytesOfLine != 32) {
        width = 576;
      }
      printAidlInterface.printBitmap(width, new BitmapInfo(bitmap));
    } catch (RemoteException e) {
      e.printStackTrace();
    }

  }

  @Override
  protected void PrintBarCode(String code) {
    try {
      printAidlInterface.setPrintBarcode(2, 50, 0, 2, 10, code, 0);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }
}
