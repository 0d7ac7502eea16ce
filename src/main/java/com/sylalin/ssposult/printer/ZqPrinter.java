/*
 * Drives a USB receipt printer through the CSN SDK as a PrintFun implementation. The constructor
 * binds a CSNPOS command object to a CSNUSBPrinting transport and registers this object as that
 * transport's callback. As a result, Open only finds the device and queues the connection on a
 * thread pool, and the outcome arrives later through OnOpen or OnOpenFailed, which report to the
 * completion block on the main thread. Text and picture methods set alignment and then write
 * through the shared CSNPOS object, with every text line using the current size field. getCode
 * polls real-time status queries to turn a failed open into a numeric code, which
 * ResultCodeToString turns into a user message.
 */
package com.sylalin.ssposult.printer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

import com.csnprintersdk.csnio.CSNPOS;
import com.csnprintersdk.csnio.CSNUSBPrinting;
import com.csnprintersdk.csnio.csnbase.CSNIOCallBack;
import com.sylalin.sspos.core.http.AsyncCompleteBlock;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.printer.PrintFun;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZqPrinter extends PrintFun implements CSNIOCallBack {

    /**
     * Thread pool that runs TaskOpen and TaskClose, so the SDK's Open and Close calls happen off
     * the thread that called Open or received OnClose.
     */
    private ExecutorService es;
    private CSNPOS mPos;
    private CSNUSBPrinting mUsb;
    public int nPrintWidth = 384;
    private Context context;
    private int mVendorId;
    private int mProductId;
    private AsyncCompleteBlock<PrintFun> mCompleteBlock;

    public ZqPrinter(Context context, AsyncCompleteBlock<PrintFun> completeBlock) {
        super(context);

        this.context = context;
        // Open accepts a USB device only if its product and vendor IDs equal these two values.
        mProductId = 0x811E;
        mVendorId = 0xfe6;
        es = Executors.newScheduledThreadPool(30);
        mPos = new CSNPOS();
        mUsb = new CSNUSBPrinting();
        mCompleteBlock = completeBlock;

        // Picks the picture width from the inherited bytesOfLine: 32 gives 384, and any other
        // value, for example 48, gives 576.
        if (bytesOfLine == 32) {
            nPrintWidth = 384;
        } else {
            nPrintWidth = 576;
        }
        // Both the binding and the callback are set here, so they are already in place whenever
        // Open queues TaskOpen.
        mPos.Set(mUsb);
        mUsb.SetCallBack(this);
    }

    /**
     * Returns false on every path, including when a connection attempt has been queued; callers
     * learn the real outcome from the completion block that OnOpen or OnOpenFailed invoke.
     */
    @Override
    public boolean Open() {
        try {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            // An empty device list ends the call before any search or permission request.
            if (deviceList.size() <= 0) {
                return false;
            }

            UsbDevice usbDevice = null;
            // Takes the first device whose product and vendor IDs both match, and ignores the
            // rest.
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                if (device.getProductId() == mProductId &&
                        device.getVendorId() == mVendorId) {
                    usbDevice = device;
                    break;
                }
            }

            if (usbDevice == null) {
                return false;
            }

            //申请权限
            if (!usbManager.hasPermission(usbDevice)) {
                //没有权限，询问用户是否同意申请权限
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                        0, new Intent(context.getApplicationInfo().packageName), 0);
                usbManager.requestPermission(usbDevice, pendingIntent); // 该代码执行后，系统弹出一个对话框
                // Nothing here waits for the user's answer; only a later Open call, made once
                // permission exists, gets past this check and queues the connection.
                return false;
            }
            // The SDK connect call runs on a pool thread, and its result is expected through the
            // OnOpen or OnOpenFailed callbacks registered in the constructor.
            es.submit(new TaskOpen(mUsb, usbManager, usbDevice, context));
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void printQrCode(Bitmap bmp) {
        // Alignment 1 is the same value the centred-text methods use; the bitmap is then printed
        // at nPrintWidth dots.
        mPos.POS_S_Align(1);
        mPos.POS_PrintPicture(bmp, nPrintWidth, 1, 0);//打印二维码图
    }

    @Override
    public boolean PrintCut() {
        mPos.POS_HalfCutPaper();
        return true;
    }

    /**
     * Scale passed as both width and height to POS_TextOut for every text line. It starts at 0x18
     * until setPrint2Y sets it to 1 or setPrint1Y sets it to 0, and the new value stays in effect
     * for all later lines.
     */
    private int size = 0x18;

    @Override
    public void setPrint2Y() {
        size = 1;
    }

    @Override
    public void setPrint1Y() {
        size = 0;
    }

    @Override
    public boolean SendLineText(String content) {
        // Alignment 0, with CRLF appended. The result of POS_TextOut is ignored, and the method
        // always returns true.
        mPos.POS_S_Align(0);
        mPos.POS_TextOut(content + "\r\n", 0, 0, size, size, 0, 0);
        return true;
    }

    @Override
    public boolean PrintCenterString(String content) {
        mPos.POS_S_Align(1);
        mPos.POS_TextOut(content + "\r\n", 0, 0, size, size, 0, 0);
        return true;
    }

    @Override
    public boolean PrintTitle(String content) {
        mPos.POS_S_Align(1);
        // Unlike the other two text methods, this returns POS_TextOut's own result, and the
        // doubled CRLF leaves a blank line after the title.
        return mPos.POS_TextOut(content + "\r\n\r\n", 0, 0, size, size, 0, 0);
    }

    @Override
    protected void SendData(byte[] Buff) {
    }

    @Override
    protected void PrintQrCode(String sData) {
    }

    @Override
    protected void PrintBarCode(String sData) {
    }

    /**
     * The printer is reset before the caller is told, so the first job after a successful open
     * starts from a reset state. Success is reported together with this printer instance.
     */
    @Override
    public void OnOpen() {
        mPos.POS_Reset();
        if (mCompleteBlock != null) {
            GCD.dispatch_async_in_main_thread(() -> {
                mCompleteBlock.onComplete(true, this, null);
            });
        }
    }

    @Override
    public void OnOpenFailed() {
        // getCode runs before anything is posted to the main thread, so this callback's thread
        // blocks through its status queries and sleeps, which can take several seconds. The toast
        // is shown even when there is no completion block.
        final int code = getCode();
        GCD.dispatch_async_in_main_thread(() -> {
            Toast.makeText(context, ResultCodeToString(code), Toast.LENGTH_SHORT).show();
            if (mCompleteBlock != null) {
                mCompleteBlock.onComplete(false, null, null);
            }
        });
    }

    /**
     * Holds the transport and device so the SDK connect call can run on the pool; it reads only
     * its own fields.
     */
    public class TaskOpen implements Runnable {
        CSNUSBPrinting usb = null;
        UsbManager usbManager = null;
        UsbDevice usbDevice = null;
        Context context = null;

        public TaskOpen(CSNUSBPrinting usb,
                        UsbManager usbManager,
                        UsbDevice usbDevice,
                        Context context) {
            this.usb = usb;
            this.usbManager = usbManager;
            this.usbDevice = usbDevice;
            this.context = context;
        }

        @Override
        public void run() {
            usb.Open(usbManager, usbDevice, context);
        }
    }

    /**
     * Runs the SDK Close on a pool thread; OnClose is the one place that submits it.
     */
    public class TaskClose implements Runnable {
        CSNUSBPrinting usb = null;

        public TaskClose(CSNUSBPrinting usb) {
            this.usb = usb;
        }

        @Override
        public void run() {
            usb.Close();
        }
    }

    /**
     * When the SDK reports a close, a further Close on the transport is queued instead of being
     * run on the callback thread. If submit fails, for example after the pool has been shut down,
     * the exception is only printed.
     */
    @Override
    public void OnClose() {
        try {
            TaskClose task = new TaskClose(mUsb);
            es.submit(task);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps getCode results to messages. 0 gives a single space, 1 to 3 are warnings about paper
     * running low or a receipt left in the outlet, and negative codes are errors. Any other value,
     * for example -20, keeps the default unknown-error text.
     */
    public String ResultCodeToString(int code) {
        String sCode = "未知错误";
        switch (code) {
            case 0:
                sCode = " ";
                break;
            case 1:
                sCode = "紙将尽，请注意更换纸卷";
                break;
            case 2:
                sCode = "紙将尽 且 出纸口有未取小票，请注意更换纸卷 和 及时取走小票";
                break;
            case 3:
                sCode = "出纸口有未取小票，请注意及时取走小票";
                break;
            case -1:
                sCode = "未打印小票，请检查是否卡纸";
                break;
            case -2:
                sCode = "切刀异常，请手动排除";
                break;
            case -3:
                sCode = "打印头过热，请等待打印机冷却";
                break;
            case -4:
                sCode = "打印机脱机";
                break;
            case -5:
                sCode = "打印机缺纸";
                break;
            case -6:
                sCode = "上盖打开";
                break;
            case -7:
                sCode = "实时状态查询失败";
                break;
            case -8:
                sCode = "查询状态失败，请检查通讯端口是否连接正常";
                break;
            case -9:
                sCode = "打印过程中缺纸，请检查单据完整性";
                break;
            case -10:
                sCode = "打印过程中上盖开启，请重新打印";
                break;
            case -11:
                sCode = "连接中断，请确认打印机是否连线";
                break;
            case -12:
                sCode = "请取走打印完的票据后，再进行打印！";
                break;
            default:
                break;
        }
        return sCode;
    }

    public int getCode() {
        // A one-byte buffer that every POS_RTQueryStatus call overwrites, so each bit test reads
        // only the byte from the most recent query.
        byte[] Status = new byte[1];
        int n;

        /* 查询打印机实时状态 */
        if (mPos.POS_RTQueryStatus(Status, 3, 1000, 2)) {
            /* 切刀异常 */
            n = Status[0] & 0x08;
            // Cutter fault (-2) and overheat (-3) from the first query take priority over every
            // other code. If that query itself fails, the result is -8.
            if (n == 0x08) {
                return -2;
            }

            /* 打印头过热 */
            n = Status[0] & 0x40;
            if (n == 0x40) {
                return -3;
            }

            // Cover open (-6) is tested before out of paper (-5), so a printer with both faults
            // reports -6.
            if (mPos.POS_RTQueryStatus(Status, 2, 1000, 2)) {
                /* 上盖打开 */
                n = Status[0] & 0x04;
                if (n == 0x04) {
                    return -6;
                }

                /* 缺纸 */
                n = Status[0] & 0x20;
                if (n == 0x20) {
                    return -5;
                }
            } else {
                return -8;
            }

            try {
                Thread.currentThread();
                // Half-second pause before the next query. An interrupt is only printed, the flow
                // continues, and the thread's interrupt flag stays cleared.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (mPos.POS_RTQueryStatus(Status, 1, 1000, 2)) {
                // Bit 0x80 here picks the branch. Both branches wait three more seconds and then
                // recheck for paper out (-9) and cover open (-10), so any call that reaches this
                // point takes at least 3.5 seconds plus query time.
                n = Status[0] & 0x80;
                if (n == 0x80) {
                    try {
                        Thread.currentThread();
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (mPos.POS_RTQueryStatus(Status, 2, 1000, 2)) {
                        n = Status[0] & 0x20;
                        if (n == 0x20) {
                            return -9;
                        } else {
                            n = Status[0] & 0x04;
                            if (n == 0x04) {
                                return -10;
                            } else {
                                // Only when the bit was set and neither fault appears does one
                                // more query separate the warnings. Bit 0x08 set leads to 1 or 2,
                                // and clear leads to 0 or 3. A final 0x80 test then picks between
                                // each pair; for example, 0x08 set and 0x80 set gives 2.
                                if (mPos.POS_RTQueryStatus(Status, 4, 1000, 2)) {
                                    if ((Status[0] & 0x08) == 0x08) {

                                        if (mPos.POS_RTQueryStatus(Status, 1, 1000, 2)) {
                                            n = Status[0] & 0x80;
                                            if (n == 0x80) {
                                                return 2;
                                            } else {
                                                return 1;
                                            }
                                        } else {
                                            return -8;
                                        }

                                    } else {
                                        if (mPos.POS_RTQueryStatus(Status, 1, 1000, 2)) {
                                            n = Status[0] & 0x80;
                                            if (n == 0x80) {
                                                return 3;
                                            } else {
                                                return 0;
                                            }
                                        } else {
                                            return -11;
                                        }
                                    }
                                } else {
                                    return -11;
                                }
                            }
                        }
                    } else {
                        return -11;
                    }
                } else {
                    try {
                        Thread.currentThread();
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (mPos.POS_RTQueryStatus(Status, 2, 1000, 2)) {
                        n = Status[0] & 0x20;
                        if (n == 0x20) {
                            return -9;
                        } else {
                            n = Status[0] & 0x04;
                            if (n == 0x04) {
                                return -10;
                            } else {
                                // With the branch bit clear and no paper or cover fault, the
                                // result is -1, whose message says no receipt was printed.
                                return -1;
                            }
                        }
                    } else {
                        return -11;
                    }
                }
            } else {
                return -11;
            }
        } else {
            return -8;
        }
    }

}
