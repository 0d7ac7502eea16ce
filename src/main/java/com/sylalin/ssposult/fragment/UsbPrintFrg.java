/*
 * Shows a dialog for choosing the USB printer and sending a test print. On creation it binds the
 * views, sets the toggle from the stored printer setting, and starts initData. initData lists the
 * attached USB devices on a background thread, then fills the printer spinner on the main thread
 * through initUsbPrinter. mUsbDevices and mUsbPrinterNames are parallel lists, so one spinner
 * position picks both a name and the device whose product and vendor IDs are saved. The test-print
 * button asks PrinterUtils for a printer and prints a bundled image on a worker thread.
 */
package com.sylalin.ssposult.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.common.collect.Collections2;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.printer.PrinterUtils;

import java.util.ArrayList;
import java.util.Collection;

public class UsbPrintFrg extends BaseDialogFragment {
    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;
    @BindView(R.id.isUSBPrinter)
    ToggleButton isUSBPrinter;
    @BindView(R.id.theUSBPrinterSpinner)
    Spinner theUSBPrinterSpinner;
    @BindView(R.id.layoutUSBPrinterSetting)
    LinearLayout layoutUSBPrinterSetting;
    @BindView(R.id.theTestPrint)
    TextView theTestPrint;
    @BindView(R.id.theComSpinner)
    Spinner theComSpinner;
    @BindView(R.id.theBtlSpinner)
    Spinner theBtlSpinner;
    @BindView(R.id.theHsLl)
    LinearLayout theHsLl;
    /**
     * Filled by initData in the same order as mUsbPrinterNames, so index i of both lists describes
     * the same device; the spinner listener relies on this.
     */
    private ArrayList<UsbDevice> mUsbDevices = new ArrayList<>();//usb设备列表
    /**
     * One display name per entry of mUsbDevices, and the data behind the spinner adapter. initData
     * replaces this list instead of clearing it, so an adapter only sees the new names if it is
     * built after the scan, as initUsbPrinter is.
     */
    private ArrayList<String> mUsbPrinterNames = new ArrayList<>();//usb 打印名称
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();

        View v = inflater.inflate(R.layout.dialog_usb_print_set, container, false);
        unbinder = ButterKnife.bind(this, v);
        // Any failure while writing the open-dialog log entry is ignored, so the dialog still
        // opens.
        try {
            DbLog.writeLog("更多功能", BillNoUtil.getBillNo(), "USB打印设置界面");
        } catch (Exception ex) {
        }
        initData();
        // The toggle is on only when the stored printer setting is 4. Switching it on stores 4 and
        // switching it off stores 0; no other value is written here.
        isUSBPrinter.setChecked(GCFunc.getPrinter() == 4 ? true : false);
        isUSBPrinter.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                GCFunc.setPrinter(4);
            } else {
                GCFunc.setPrinter(0);
            }
        });
        theTestPrint.setOnClickListener(v1 -> print());
        return v;
    }

    private void initHs() {
        String p = DbDao.getSysParam("SelfPosPrint", "");
        if ((!TextUtils.isEmpty(p) && p.equalsIgnoreCase("HS6500A")) || Build.MODEL.equalsIgnoreCase("HS6500A")) {
            theHsLl.setVisibility(View.VISIBLE);
            ArrayList<String> mComs = new ArrayList<>();
            mComs.add("Com1");
            mComs.add("Com2");
            mComs.add("Com3");
            mComs.add("Com4");
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, mComs);
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_checked_text_view);
            theComSpinner.setAdapter(spinnerAdapter);
            //波特率
            ArrayList<String> mBtls = new ArrayList<>();
            mBtls.add("115200");
            mBtls.add("9600");
            mBtls.add("19200");
            mBtls.add("38400");
            ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, mBtls);
            spinnerAdapter2.setDropDownViewResource(R.layout.spinner_checked_text_view);
            theBtlSpinner.setAdapter(spinnerAdapter2);

            theComSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    DbDao.setSysParam("mComs", position + "");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            theBtlSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    DbDao.setSysParam("mBtls", mBtls.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            int mComsInt = Integer.valueOf(DbDao.getSysParam("mComs", "0"));
            if (mComsInt >= 0) {
                theComSpinner.setSelection(mComsInt);
            }
            int mBtlsInt = mBtls.indexOf(DbDao.getSysParam("mBtls", "115200"));
            if (mBtlsInt >= 0) {
                theBtlSpinner.setSelection(mBtlsInt);
            }
        }
    }

    private void initData() {
        // 初始化数据
        GCD.dispatch_async_in_thread(() -> {
            try {
                // If the fragment is already detached, getActivity() returns null and the
                // resulting exception is caught below, which leaves both lists empty.
                UsbManager usbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
                if (usbManager != null) {
                    ArrayList<UsbDevice> usbDevices = new ArrayList<>(usbManager.getDeviceList().values());

                    // Keeps only devices that expose at least one interface of the USB printer
                    // class; the filtered view is copied into mUsbDevices below.
                    Collection<UsbDevice> devices = Collections2.filter(usbDevices, input -> {
                        if (input != null) {
                            for (int i = 0; i < input.getInterfaceCount(); i++) {
                                if (input.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                                    return true;
                                }
                            }
                        }
                        return false;
                    });

                    mUsbDevices.clear();
                    // When no device reports a printer interface, every attached device is offered
                    // instead, so any of them can still be chosen.
                    if (devices.size() > 0) {
                        mUsbDevices.addAll(devices);
                    } else {
                        mUsbDevices.addAll(usbDevices);
                    }

                    mUsbPrinterNames = new ArrayList<>();
                    if (mUsbDevices.size() > 0) {
                        // uk numbers only the devices without a manufacturer name. For example,
                        // devices named "X", none and none become "X", "未知设备1" and "未知设备2".
                        int uk = 1;
                        for (UsbDevice usb : mUsbDevices) {
                            com.sylalin.sspos.core.util.Log.debug("usb:" + usb.toString());
                            String name = usb.getManufacturerName();
                            if (TextUtils.isEmpty(name)) {
                                name = "未知设备" + uk;
                                uk++;
                            }
                            mUsbPrinterNames.add(name);
                        }
                    } else {
                        // With no devices at all, both lists end up empty and the spinner shows no
                        // entries.
                        mUsbDevices = new ArrayList<>();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mUsbDevices = new ArrayList<>();
                mUsbPrinterNames = new ArrayList<>();
            }
            GCD.dispatch_async_in_main_thread(() -> {
                // The view may have been destroyed during the scan. unbind sets
                // theUSBPrinterSpinner to null, so this check skips the UI update in that case.
                if (getActivity() != null && theUSBPrinterSpinner != null) {
                    initUsbPrinter();
                }
            });
        });
    }

    @OnClick(R.id.theImageViewCancel)
    public void onTheCancelButtonClicked() {
        // A repeat tap that isFastClick(500) flags is ignored, so one close gesture dismisses the
        // dialog only once.
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the dialog size on every resume and starts the base class wait timer; onStop
        // stops it again.
        setWh(0.8815, 0.4, 0.448, 0.65);
        startWaitTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Builds the spinner from mUsbPrinterNames and preselects the saved name if it is still
     * present. If the saved name is absent, indexOf gives -1 and the spinner keeps its default
     * position.
     */
    private void initUsbPrinter() {
        // 初始化内容
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, mUsbPrinterNames);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_checked_text_view);
        theUSBPrinterSpinner.setAdapter(spinnerAdapter);

        int sel = mUsbPrinterNames.indexOf(GCFunc.getUsbPrinterType());
        if (sel >= 0) {
            theUSBPrinterSpinner.setSelection(sel);
        }
        theUSBPrinterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both parallel lists. The name, product ID and vendor ID are
                // stored and logged together, so they always describe the same device.
                GCFunc.setUsbPrinterType(mUsbPrinterNames.get(position));
                GCFunc.setUsbPrinterProductID(mUsbDevices.get(position).getProductId());
                GCFunc.setUsbPrinterVendorID(mUsbDevices.get(position).getVendorId());
                DbLog.writeLog("设置USB打印型号", BillNoUtil.getBillNo(), "UsbPrinterNames:" + mUsbPrinterNames.get(position) + "   Pid:  " + mUsbDevices.get(position).getProductId() + "  Vid:  " + mUsbDevices.get(position).getVendorId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void print() {
        // The printer arrives through a callback. When that fails or returns null, nothing is
        // printed and no message is shown.
        PrinterUtils.getPrinter(getActivity(), (success, prtProc, errorMessage) -> {
            if (success && prtProc != null) {
                // Printing runs on a worker thread. Close sits in finally so the printer is closed
                // even if the test print throws.
                GCD.dispatch_async_in_thread(() -> {
                    try {
                        prtProc.test(BitmapFactory.decodeResource(getResources(), R.drawable.ewm));
                    } finally {
                        prtProc.Close();
                    }
                });
            }
        });
    }
}
