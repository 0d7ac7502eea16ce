/*
 * Drives a printer exposed as a remote service and batches each receipt as one transaction. Open
 * finds the service, sets the paper width, registers a status listener and begins a transaction.
 * Text, code and image calls only queue commands, and PrintCut queues a feed and a cut, then ends
 * and commits the transaction. Close unregisters the listener and drops the service, after which
 * every queuing method returns early.
 */
package com.sylalin.ssposult.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.histonepos.npsdk.printer.IPrinterService;
import com.histonepos.npsdk.printer.IPrinterStatusListener;
import com.sylalin.sspos.core.printer.PrintFun;
import com.sylalin.ssposult.R;

public class HiStonePrinter extends PrintFun {
  public IPrinterService printer = null;
  /**
   * Bound to the constructing thread's looper, so status callbacks arriving on a binder thread are
   * replayed there, where showing a Toast works.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      checkStatus(msg.what);
    }
  };
  private Context mContext;

  public HiStonePrinter(Context context) {
    super(context);
    mContext = context;
  }

  @Override
  public boolean Open() {
    printer = getPrinter();
    if (printer == null) {
      return false;
    }
    Bundle config = new Bundle();
    // The width mode follows the base class's characters per line: 32 selects the 58 mode, and any
    // other value selects the 80 mode.
    config.putString("WIDTH_MODE", (bytesOfLine == 32) ? "WIDTH_MODE_58" : "WIDTH_MODE_80");
    try {
      printer.setConfig(config);
      registerListener();
      // Opens the transaction that PrintCut later ends and commits. A remote failure in any of
      // these three steps makes Open return false.
      printer.beginTranscation();
    } catch (RemoteException e) {
      e.printStackTrace();
      return false;
    }

    // Returns true once a service was found and set up.
    return true;
  }

  /**
   * Prefers the printer service already stored in GlobalDefines and falls back to asking the
   * service manager for service 0. Returns null when neither exists or the lookup fails remotely,
   * which makes Open return false.
   */
  private IPrinterService getPrinter() {
    try {
      if (GlobalDefines.printerService != null) {
        return GlobalDefines.printerService;
      } else if (GlobalDefines.sm != null) {
        return IPrinterService.Stub.asInterface(GlobalDefines.sm.getService(0));
      } else {
        return null;
      }
    } catch (RemoteException e) {
      e.printStackTrace();
      return null;
    }
  }

  private void registerListener() {
    try {
      if (printer == null) {
        return;
      }
      printer.registerStatusListener(new IPrinterStatusListener.Stub() {
        @Override
        public void onPrinterStatusChanged(int status, String data) throws RemoteException {
          // The status goes in what and the callback's data string in obj; checkStatus uses only
          // the status.
          Message msg = Message.obtain();
          msg.obj = data;
          msg.what = status;
          handler.sendMessage(msg);
        }
      });
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  private void unRegisterListener() {
    try {
      if (printer == null) {
        return;
      }

      printer.unRegisterStatusListener();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /**
   * Maps the known codes, -10 and -3 through 1, to string resources and shows the chosen text as a
   * short toast.
   */
  private void checkStatus(int status) {
    String errorMessage = null;
    switch (status) {
      case -2:
        errorMessage = mContext.getString(R.string.error_cover);
        break;
      case 0:
        errorMessage = mContext.getString(R.string.paper_adequate);
        break;
      case 1:
        errorMessage = mContext.getString(R.string.paper_near_end);
        break;
      case -1:
        errorMessage = mContext.getString(R.string.paper_run_out);
        break;
      case -3:
        errorMessage = mContext.getString(R.string.error_offline);
        break;
      case -10:
        errorMessage = mContext.getString(R.string.error_unknown);
        break;

      default:
        break;
    }

    Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void Close() {
    // The base close runs first. The listener is removed before the reference is dropped, because
    // unRegisterListener needs a non-null printer.
    super.Close();
    try {
      unRegisterListener();
      printer = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void SendData(byte[] data) {
    if (printer != null) {
      try {
        printer.addCommand(data);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void PrintQrCode(String code) {
    try {
      if (printer == null)
        return;
      printer.addQRCode(code, 6);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void PrintBarCode(String data) {
    try {
      if (printer == null)
        return;
      printer.addBarcode(data);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void printQrCode(Bitmap bitmap) {
    try {
      if (printer == null)
        return;
      printer.addImage(bitmap);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A newline is appended so that each call queues one line. With no service the text is dropped
   * and true is still returned.
   */
  @Override
  public boolean SendLineText(String str) {
    try {
      if (printer == null)
        return true;
      printer.addText(str + "\n", 0);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return true;
  }

  @Override
  public boolean PrintCut() {
    try {
      if (printer == null)
        return true;
      printer.addFeedLine(3);
      printer.addCut();
      // The token returned by ending the transaction is passed straight to commit. A remote
      // failure anywhere in this sequence returns false.
      int token = printer.endTranscation();
      printer.commit(token);
    } catch (RemoteException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  @Override
  public void setPrint2Y() {
    try {
      if (printer == null)
        return;
      printer.addTextSizeDouble();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /**
   * Reverses setPrint2Y and also feeds one line, so normal-size text resumes on a fresh line.
   */
  @Override
  public void setPrint1Y() {
    try {
      if (printer == null)
        return;
      printer.addTextSizeNormal();
      printer.addFeedLine(1);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean PrintLeftString(String str) {
    try {
      if (printer == null)
        return true;

      printer.addText(str + "\n", 0);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * Queues both strings with no newline between or after them, passing 0 and then 2 as the second
   * argument.
   */
  @Override
  protected boolean Print2LeftString(String str1, String str2) {
    try {
      if (printer == null)
        return true;
      printer.addText(str1, 0);
      printer.addText(str2, 2);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return true;
  }

  @Override
  public boolean PrintTitle(String str) {
    try {
      if (printer == null)
        return true;

      printer.addText(str + "\n", 1);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return true;
  }
}
