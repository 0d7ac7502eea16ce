/*
 * Adapts the PrintFun printing interface to a device printer reached through the eptapi
 * DeviceService by queuing print steps and running them as one job. Open logs into the service and
 * starts a fresh step list. Each print method only appends a Printer.Step that runs later, and it
 * returns early or false if Open was never called. PrintCut appends the cut, hands the whole list
 * to a Printer.Progress and starts it. The list is cleared and the service logged out when the job
 * finishes, crashes or fails to start.
 */
package com.sylalin.ssposult.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.ImageTransformer;
import com.landicorp.android.eptapi.utils.QrCode;
import com.sylalin.sspos.core.printer.PrintFun;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LanDiPrinter extends PrintFun {
    /**
     * Null until Open runs; PrintCut empties this same list object rather than replacing it, and
     * each Open call replaces it with a new one.
     */
    private List<Printer.Step> stepList;
    private Context context;

    LanDiPrinter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public boolean Open() {
        try {
            // The list is created before login, so even when login throws and Open returns false,
            // later print calls still queue steps.
            stepList = new ArrayList<>();
            DeviceService.login(context);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setPrint1Y() {
    }

    @Override
    public void setPrint2Y() {
    }

    @Override
    protected void PrintQrCode(final String text) {
        if (stepList == null) {
            return;
        }
        // The QR text is captured now, but it is encoded and printed, centered and with the fixed
        // arguments shown, only when the job runs.
        stepList.add(new Printer.Step() {
            @Override
            public void doPrint(Printer printer) throws Exception {
                printer.printQrCode(Printer.Alignment.CENTER, new QrCode(text, 2), 200);
            }
        });
    }

    @Override
    public void printQrCode(final Bitmap bitmap) {
        if (stepList == null) {
            return;
        }
        stepList.add(new Printer.Step() {
            @Override
            public void doPrint(Printer printer) throws Exception {
                // The bitmap is converted to a 1-bit image only when the step runs, not when it is
                // queued.
                ByteArrayOutputStream baos1bit = ImageTransformer.convert1BitBmp(bitmap);
                InputStream input = new ByteArrayInputStream(baos1bit.toByteArray());//载入图片
                printer.printImage(Printer.Alignment.LEFT, input);
                input.close();
                baos1bit.close();
            }
        });
    }

    @Override
    public void SendData(byte[] data) {

    }

    @Override
    protected void PrintBarCode(String str) {
        if (stepList == null) {
            return;
        }
        stepList.add(new Printer.Step() {
            @Override
            public void doPrint(Printer printer) throws Exception {
                printer.printBarCode(str);
            }
        });
    }

    @Override
    public boolean SendLineText(final String text) {
        if (stepList == null) {
            return false;
        }
        stepList.add(new Printer.Step() {
            @Override
            public void doPrint(Printer printer) throws Exception {
                // The format is set again in every text step, so each line prints with ASC scale
                // SC1x1, ASC size DOT24x12, Hz scale SC1x1 and Hz size DOT24x24 whatever earlier
                // steps set.
                Printer.Format format = new Printer.Format();
                format.setAscScale(Printer.Format.ASC_SC1x1);
                format.setAscSize(Printer.Format.ASC_DOT24x12);
                format.setHzScale(Printer.Format.HZ_SC1x1);
                format.setHzSize(Printer.Format.HZ_DOT24x24);
                printer.setFormat(format);
                printer.printText(Printer.Alignment.LEFT, text + "\n");
            }
        });
        return true;
    }

    @Override
    public boolean PrintCut() {
        if (stepList == null) {
            return false;
        }
        stepList.add(new Printer.Step() {
            @Override
            public void doPrint(Printer printer) throws Exception {
                printer.cutPaper();
            }
        });

        // steps refers to the same list object as stepList, so clearing it in the callbacks also
        // empties the list that later print calls append to.
        final List<Printer.Step> steps = stepList;
        Printer.Progress progress = new Printer.Progress() {
            @Override
            public void doPrint(Printer printer) throws Exception {

            }

            // The job's step list is cleared and the service logged out here or in onCrash, once
            // the job ends, or when the job fails to start.
            @Override
            public void onFinish(int code) {
                steps.clear();
                DeviceService.logout();
            }

            @Override
            public void onCrash() {
                steps.clear();
                DeviceService.logout();
            }
        };

        for (Printer.Step step : stepList) {
            progress.addStep(step);
        }

        try {
            // If start throws, the job never runs, so the list is cleared and the service is
            // logged out here instead of in the callbacks.
            progress.start();
        } catch (RequestException e) {
            e.printStackTrace();
            steps.clear();
            DeviceService.logout();
            return false;
        }

        return true;
    }

    @Override
    public void Close() {

    }

}
