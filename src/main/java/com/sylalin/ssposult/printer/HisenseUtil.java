/*
 * Binds the device's smart-service manager and exposes its printer, scale and light/buzzer
 * services through one lazily created singleton. The init methods check the device on a background
 * thread, then on the main thread either register or tear the binding down. Registration stores
 * the shared handles in GlobalDefines, and the connector registers again after a disconnect. Light
 * and buzzer calls use a handle cached on this instance, while scale calls read the shared scale
 * handle or fetch it from the manager. Device calls log to DbLog and report failure as false
 * rather than throwing.
 */
package com.sylalin.ssposult.printer;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.histonepos.npsdk.api.IServiceManager;
import com.histonepos.npsdk.bind.IServiceConnector;
import com.histonepos.npsdk.bind.SmartService;
import com.histonepos.npsdk.light.ILightService;
import com.histonepos.npsdk.printer.IPrinterService;
import com.histonepos.npsdk.scale.IScaleEventListener;
import com.histonepos.npsdk.scale.IScaleService;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.ssposult.ApplicationEx;

public class HisenseUtil {
    /**
     * Created on the first getInstance call; stopServers clears it, so the next call builds a new
     * object and reads the buzzer setting again.
     */
    private static HisenseUtil instance;
    /**
     * Read once in the constructor; when true, Warning and ShutDown switch the buzzer as well as
     * the light.
     */
    public boolean isCheckBuzzerCtrl = false;
    /**
     * Records which of Warning or ShutDown ran last; it never queries the device.
     */
    private boolean isWring = false;
    private ILightService warningLight = null;
    private IScaleService uartScale = null;

    public HisenseUtil() {
        isCheckBuzzerCtrl = GCFunc.isCheckBuzzerCtrl();
    }

    /**
     * Not synchronized: two threads calling before the first assignment can each build an
     * instance.
     */
    public static HisenseUtil getInstance() {
        if (instance == null) {
            instance = new HisenseUtil();
        }
        return instance;
    }

    /**
     * Unlike initHistone, a device that does not match leaves any existing binding in place.
     */
    public void initHistone0(Context globalContext) {
        try {
            // isHistone reads a database parameter, so the check runs off the main thread and only
            // the registration moves back to the main thread.
            GCD.dispatch_async_in_thread(() -> {
                boolean histone = isHistone();
                GCD.dispatch_async_in_main_thread(() -> {
                    if (histone) registerHiStone(globalContext);
                });
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as initHistone0, except that a device that does not match is torn down through
     * stopServers.
     */
    public void initHistone(Context globalContext) {
        try {
            GCD.dispatch_async_in_thread(() -> {
                boolean histone = isHistone();
                GCD.dispatch_async_in_main_thread(() -> {
                    if (histone) registerHiStone(globalContext);
                    else stopServers();
                });
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initHistone1000(Context globalContext, Handler handler) {
        try {
            // The one-second delay runs on the handler's looper before the background check. A
            // null handler throws here, and the exception is caught below.
            handler.postDelayed(() -> GCD.dispatch_async_in_thread(() -> {
                boolean histone = isHistone();
                GCD.dispatch_async_in_main_thread(() -> {
                    if (histone) registerHiStone(globalContext);
                    else stopServers();
                });
            }), 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the SelfPosPrint setting or Build.MODEL equals the fixed model string, ignoring
     * case. An empty setting falls through to the model check.
     */
    public boolean isHistone() {
        String selfPosPrint = DbDao.getSysParam("SelfPosPrint", "");
        return (!TextUtils.isEmpty(selfPosPrint) && selfPosPrint.equalsIgnoreCase("HS330R")) || (Build.MODEL.equalsIgnoreCase("HS330R"));
    }

    public void stopServers() {
        // Unregisters only when a manager is bound; the shared fields are cleared either way.
        if (GlobalDefines.sm != null) {
            SmartService.getInstance().unregister();
        }
        GlobalDefines.sm = null;
        GlobalDefines.printerService = null;
        GlobalDefines.uartScale = null;
        // Later getInstance calls get a new object, while references already held keep using this
        // one.
        instance = null;
        isWring = false;
    }

    public void registerHiStone(Context globalContext) {
        // 赋值全局上下文
        GlobalDefines.mApplicationContext = ApplicationEx.getGlobalContext();

        // Registration is skipped only when all three shared handles are set. If any one is null,
        // for example after a failed scale lookup, register is called again.
        if (GlobalDefines.sm != null && GlobalDefines.printerService != null && GlobalDefines.uartScale != null) {
            return;
        }
        // 向海信注册 服务
        SmartService.getInstance().register(globalContext, new IServiceConnector() {
            @Override
            public void onServiceDisconnected() {
                // Clears every handle so callers see null, then checks the device again and
                // registers once more if it still matches.
                GlobalDefines.sm = null;
                GlobalDefines.printerService = null;
                GlobalDefines.uartScale = null;
                HisenseUtil.this.warningLight = null;
                DbLog.writeLog("打印", "", "海信打印服务断开连接");
                GCD.dispatch_async_in_thread(() -> {
                    boolean histone = isHistone();
                    GCD.dispatch_async_in_main_thread(() -> {
                        if (histone) registerHiStone(globalContext);
                    });
                });

            }

            @Override
            public void onServiceConnected(IServiceManager sm) {
                DbLog.writeLog("打印", "", "海信打印服务连接成功");
                GlobalDefines.sm = sm;
                if (GlobalDefines.sm != null) {
                    try {
                        // Both lookups share one try block, so if the first lookup throws, the
                        // second is not attempted.
                        GlobalDefines.printerService = IPrinterService.Stub.asInterface(GlobalDefines.sm.getService(0));
                        GlobalDefines.uartScale = IScaleService.Stub.asInterface(GlobalDefines.sm.getService(9));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    Log.e("register", "success");
                }
            }
        });
    }

    public ILightService getWarningLight() {
        // The first non-null handle is cached for this instance until the service disconnects;
        // while sm is null, this returns null and tries again on the next call.
        if (warningLight == null) {
            try {
                if (GlobalDefines.sm != null) {
                    warningLight = ILightService.Stub.asInterface(GlobalDefines.sm.getService(6));
                } else {
                    DbLog.writeLog("销售", "getWarningLight", "海信 获取指示灯服务失败:GlobalDefines.sm 空的，应该是注册失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                DbLog.writeLog("销售", "getWarningLight", "海信 获取指示灯服务异常:" + e.getLocalizedMessage());
            }
        }
        return warningLight;
    }

    /**
     * Returns the service's own result for the flag. Returns false when no light handle is
     * available or the call throws.
     */
    public boolean setWarningLight(String flag) {
        try {
            ILightService warningLight = getWarningLight();
            if (warningLight != null) {
                DbLog.writeLog("销售", "setWarningLight", "海信 设置指示灯：" + flag);
                return warningLight.setLight(flag);
            } else {
                DbLog.writeLog("销售", "setWarningLight", "海信 设置指示灯：" + flag + "  " + "获取指示灯服务失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            DbLog.writeLog("销售", "setWarningLight", "海信 设置指示灯异常：" + e.getLocalizedMessage());
            return false;
        }
        return false;
    }

    public boolean Warning() {
        // The flag is set before the device call, so isWring reports true even when the light call
        // returns false.
        isWring = true;
        if (isCheckBuzzerCtrl) setBuzzerCtrl("BUZZER_ON");
        // 打开指示灯  蜂鸣器 打开
        return setWarningLight("NORMAL_LIGHT_ON_RED");
    }

    public boolean ShutDown() {
        isWring = false;
        if (isCheckBuzzerCtrl) setBuzzerCtrl("BUZZER_OFF");
        // 关闭指示灯    蜂鸣器关闭
        return setWarningLight("NORMAL_LIGHT_OFF_RED");
    }

    public boolean isWring() {
        return isWring;
    }

    /**
     * Errors are only logged; this method returns nothing to the caller.
     */
    public void setBuzzerCtrl(String flag) {
        try {
            ILightService warningLight = getWarningLight();
            if (warningLight != null) {
                warningLight.buzzerCtrl(flag);
                DbLog.writeLog("销售", "setBuzzerCtrl", "海信 控制蜂鸣器：" + flag);
            } else {
                DbLog.writeLog("销售", "setBuzzerCtrl", "海信 控制蜂鸣器：" + flag + "  " + "获取服务失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            DbLog.writeLog("销售", "setBuzzerCtrl", "海信 控制蜂鸣器异常：" + e.getLocalizedMessage());
        }
    }

    /**
     * Uses the handle stored at connect time first. Otherwise it asks the bound manager for
     * service 9 without storing the result, so each such call repeats the lookup. Returns null
     * when neither source is available.
     */
    public IScaleService getUartScale() {
        try {
            if (GlobalDefines.uartScale != null) {
                return GlobalDefines.uartScale;
            } else if (GlobalDefines.sm != null) {
                return IScaleService.Stub.asInterface(GlobalDefines.sm.getService(9));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public boolean close() {
        try {
            IScaleService uartScale = getUartScale();
            if (uartScale != null) {
                // Returns the scale's own result. The log line is written whenever the call
                // returns without throwing.
                boolean close = uartScale.close();
                DbLog.writeLog("销售", "close", "海信 释放秤资源成功");
                return close;
            } else {
                DbLog.writeLog("销售", "close", "海信 释放秤资源失败，uartScale 为空 ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            DbLog.writeLog("销售", "close", "海信 释放秤资源异常:" + e.getLocalizedMessage());
        }
        return false;
    }

    public boolean getWeight(IScaleEventListener scaleEventListener) {
        try {
            IScaleService uartScale = getUartScale();
            if (uartScale != null) {
                Bundle bundle = new Bundle();
                // The configuration must be set before open; the bundle carries ScaleType 0, and
                // open takes a single pipe-separated port string.
                bundle.putInt("ScaleType", 0);

                uartScale.config(bundle);
                boolean open = uartScale.open("/dev/ttySAC4|9600|0");
                if (open) {
                    DbLog.writeLog("销售", "getWeight", "海信 open success");
                    // Readings arrive through the listener. A true result means only that the port
                    // opened and the request was sent.
                    uartScale.getWeight(scaleEventListener);
                    return true;
                } else {
                    DbLog.writeLog("销售", "getWeight", "海信 open fail");
                    return false;
                }
            } else {
                DbLog.writeLog("销售", "getWeight", "海信 获取重量失败，uartScale 为空 ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            DbLog.writeLog("销售", "getWeight", "海信 获取重量异常:" + e.getLocalizedMessage());
            return false;
        }
        return false;
    }

    public boolean setTareWeight() {
        try {
            IScaleService uartScale = getUartScale();
            if (uartScale != null) {
                // The scale reports its status as an int: 0 becomes true, and any other value or a
                // missing scale becomes false.
                int tareWeight = uartScale.setTareWeight();
                return tareWeight == 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean exitTareWeight() {
        try {
            IScaleService uartScale = getUartScale();
            if (uartScale != null) {
                // Same status mapping as setTareWeight: 0 means success.
                int i = uartScale.exitTareWeight();
                return i == 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean setZeroWeight() {
        try {
            IScaleService uartScale = getUartScale();
            if (uartScale != null) {
                // Same status mapping: a returned 0 gives true.
                int zeroWeight = uartScale.setZeroWeight();
                return zeroWeight == 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
