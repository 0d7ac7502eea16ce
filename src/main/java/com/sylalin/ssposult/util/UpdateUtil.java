/*
 * Drives an upgrade of the self-service app from a list of update records. handleUpdateInfo picks
 * the matching record and asks the server through Rect whether a package must be fetched.
 * Depending on the reply it sends the upgrade request (sendUpdateRequset), downloads the package
 * first (uploadUpdateInfo), or waits and checks again. All three methods share the singleton's
 * flags and counters, so each round must start with handleUpdateInfo, which resets isLimit and
 * isFrist. Once the record's limit date has passed the flow becomes mandatory: progress dialogs
 * appear, retries repeat every ten seconds up to checkTime times, and a final failure closes the
 * activity.
 */
package com.sylalin.ssposult.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.Download;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlock;
import com.sylalin.sspos.core.pojo.AutoUpdateInfo;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.fragment.ProgressFragment;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;

import java.util.ArrayList;
import java.util.Date;

public class UpdateUtil {
    private static UpdateUtil instance;
    private boolean isLimit=false;//是否超过更新限制时间了
    private int checkQty=0;//检查定时任务可运行次数
    /**
     * Allows one extra try after a ConnectException in sendUpdateRequset; handleUpdateInfo sets it
     * to true and that retry path clears it.
     */
    boolean isFrist=true;
    private int isDownQty=0;//定时检查下载APK的次数
    /**
     * Shared cap for both checkQty and isDownQty; with ten-second retry delays, 60 keeps each
     * polling loop to roughly ten minutes.
     */
    private int checkTime=60;//不断重新进行检查下载APK的次数
    /**
     * Lazily creates one shared instance so the counters and flags above survive across rounds and
     * asynchronous callbacks.
     */
    public static UpdateUtil getInstance(){
        if (instance == null) {
            instance = new UpdateUtil();
        }
        return instance;
    }

    /**
     * 更新app
     *
     * @param act
     * @param autoUpdateList
     */


    public void handleUpdateInfo(Handler handler,Activity act,ArrayList<AutoUpdateInfo> autoUpdateList, Download.Listener listener) {
        // isLimit and isFrist describe only the current round, while checkQty keeps counting
        // across re-posted rounds until a "Y" reply or the give-up branch resets it.
        isLimit=false;
        isFrist=true;
        checkQty++;
        // A null or empty list only writes a log entry, and no check is made.
        if( autoUpdateList!=null&&autoUpdateList.size()>0) {
            try {
                for (int i = 0; i < autoUpdateList.size(); i++) {
                    AutoUpdateInfo autoUpdateInfo = autoUpdateList.get(i);
                    // Only records whose app name matches this literal, ignoring case, are
                    // handled; all others are skipped.
                    if (autoUpdateInfo.getAppName().equalsIgnoreCase("Android自助")) {
                        // Flag 4 means no upgrade: the method logs and returns, which also skips
                        // any records after this one.
                        if(autoUpdateInfo.getUpdateFlag()==4){//不升级状态
                            try {
                                DbLog.writeLog("自动更新",BillNoUtil.getBillNo(),"autoUpdateInfo.getUpdateFlag()="+autoUpdateInfo.getUpdateFlag()+" 升级状态不升级");
                            } catch (Exception e) {

                            }
                            return;
                        }
                        String nowdate = ExtFunc.getDateStr(new Date(),"yyyy/MM/dd");
                        String limitDate = autoUpdateInfo.getLimitDate();
                        Log.e("zff","nowDate="+nowdate+"  limitDate="+limitDate);
                        // Lexical comparison matches date order only when limitDate uses the same
                        // fixed-width, zero-padded yyyy/MM/dd form. On or after the limit day the
                        // record is forced to flag 1, so the "N" branch downloads without asking.
                        // A null limitDate throws a NullPointerException here, which the outer
                        // catch prints.
                        if (nowdate.compareTo(limitDate)>=0) {
                                autoUpdateInfo.setUpdateFlag(1);
                                isLimit = true;
                            Log.e("zff","超出时间限制了 ");
                        }
                        ProgressFragment fragment = null;
                        if(isLimit){//执行更新超过时间限制了
                            fragment = ProgressFragment.show(act,act.getString(R.string.check_down_new_waiting));
                        }
                        final ProgressFragment   fragmentl=fragment;
                        final AutoUpdateInfo   autoUpdateInfo1=autoUpdateInfo;
                        // The reply decides the next step: "Y" sends the upgrade request, "N"
                        // moves on to the download according to the update flag, "R" is checked
                        // again while past the limit, and any other reply only closes the dialog.
                        Rect.checkNewPackageDownloadOrNot(act, autoUpdateInfo.getAppVer(), autoUpdateInfo.getDownUrl(), limitDate, new AsyncCompleteBlock() {
                            @Override
                            public void onComplete(boolean succeed, Object data, String errorMessage) {
                                if (succeed) {
                                    switch ((String) data) {
                                        case "Y":// 需要处理
                                            if(fragmentl!=null)
                                                fragmentl.dismiss();
                                            // Resetting checkQty here ends the polling count, so a
                                            // later round starts again from zero.
                                            checkQty=0;
                                            sendUpdateRequset(handler,act, autoUpdateInfo, listener);
                                            break;
                                        case "N":
                                            isDownQty=0;
                                            if(fragmentl!=null)
                                                fragmentl.dismiss();
                                            // Flag 1, including a flag forced by the limit date,
                                            // downloads at once; flag 2 offers a choice whose
                                            // first button does nothing; flag 3 offers only the
                                            // download button.
                                            switch (autoUpdateInfo1.getUpdateFlag()) {
                                                case 1:
                                                    uploadUpdateInfo(handler,act, autoUpdateInfo1, limitDate, listener);
                                                    break;
                                                case 2:
                                                    // The limit-date text is appended only when the
                                                    // record's limit date is non-empty.
                                                    SylalinAlertDialog.choice(act, act.getString(R.string.find_new_version), act.getString(R.string.current_apk_version) + "20" + String.valueOf(26030501).substring(0,6) + act.getString(R.string.new_apk_version) + autoUpdateInfo1.getAppVer() + (autoUpdateInfo1.getLimitDate().equalsIgnoreCase("") ? "" : act.getString(R.string.latest_time) + autoUpdateInfo1.getLimitDate()), act.getString(R.string.next_down), null, act.getString(R.string.now_down), () -> uploadUpdateInfo(handler,act, autoUpdateInfo1, limitDate, listener));
                                                    break;
                                                case 3:
                                                    SylalinAlertDialog.confirm(act, act.getString(R.string.find_new_version), act.getString(R.string.current_apk_version) + "20" + String.valueOf(26030501).substring(0,6) + act.getString(R.string.new_apk_version) + autoUpdateInfo1.getAppVer(), act.getString(R.string.now_down), () -> uploadUpdateInfo(handler,act, autoUpdateInfo1, limitDate, listener));
                                                    break;
                                            }
                                            break;
                                        case "R":
                                            if(isLimit){//当升级流程超出时间限制时，进行不断检测是否下发新的软件包
                                                // Each re-posted round increments checkQty at its
                                                // start. For example, from a count of 0, the rounds
                                                // with checkQty 1 through 59 re-post after 10000 ms,
                                                // and the round that reaches 60 gives up with a
                                                // dialog whose button finishes the activity.
                                                if(checkQty<checkTime){
                                                    if(fragmentl!=null)
                                                    fragmentl.setMessage(act.getString(R.string.find_new_dowing));
                                                        // The retry is posted on the caller's handler and
                                                        // dismisses this round's dialog before the new round
                                                        // shows its own.
                                                        handler.postDelayed(() -> {
                                                            if(fragmentl!=null)
                                                                fragmentl.dismissAllowingStateLoss();
                                                            handleUpdateInfo(handler,act,autoUpdateList, listener);
                                                        },10000);
                                                }else{
                                                    checkQty=0;
                                                    if(fragmentl!=null)
                                                        fragmentl.dismiss();
                                                    SylalinAlertDialog.confirm(act,act.getString(R.string.down_new_fail_notice),errorMessage, act.getString(R.string.confirm), () -> {
                                                        act.finish();
                                                    });
                                                }
                                            }else{
                                                if(fragmentl!=null)
                                                    fragmentl.dismiss();
                                                Toast.makeText(act, act.getString(R.string.find_new_dowing), Toast.LENGTH_SHORT).show();
                                            }
                                            break;
                                        default:
                                            isDownQty=0;
                                            if(fragmentl!=null)
                                                fragmentl.dismiss();
                                            break;
                                    }
                                } else {
                                    // A failed check is not retried: past the limit the dialog's
                                    // button closes the activity, otherwise the user can carry on.
                                    if(fragmentl!=null)
                                        fragmentl.dismiss();
                                    if (isLimit) {
                                        SylalinAlertDialog.confirm(act, act.getString(R.string.down_new_fail_notice), errorMessage, act.getString(R.string.confirm), () -> {
                                            act.finish();
                                        });
                                    } else {
                                        SylalinAlertDialog.confirm(act, act.getString(R.string.down_new_fail_notice1), errorMessage, act.getString(R.string.confirm), null);
                                    }
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                DbLog.writeLog("自动更新", BillNoUtil.getBillNo(),autoUpdateList==null?"autoUpdateList为空":"autoUpdateList.size() = "+autoUpdateList.size());
            } catch (Exception e) {

            }
        }
    }

    /**
     * 发送更新请求到服务端
     * @param act
     * @param autoUpdateInfo
     */

    private void sendUpdateRequset(Handler handler,Activity act,AutoUpdateInfo autoUpdateInfo, Download.Listener listener) {
        // One bill number tags every log entry written for this request, including those written
        // from the asynchronous callback.
        String printNo = BillNoUtil.getBillNo();
        try {
            String[] oldVesionStrs = ("2.4.7").split("\\.");
            // The version is taken from the second "_"-separated piece of the download URL with
            // ".zip" removed, e.g. "pkg_2.5.0.zip" gives "2.5.0" and parts 2, 5 and 0. A URL
            // without "_" throws, the error is logged, and the request below is still sent.
            String[] newVesionStrs = (autoUpdateInfo.getDownUrl().split("_")[1]).replace(".zip","").split("\\.");
            DbLog.writeLog("发送升级请求", printNo, "服务端已下载版本：2.4.7");
            DbLog.writeLog("发送升级请求", printNo, "最新版本：" + (autoUpdateInfo.getDownUrl().split("_")[1]).replace(".zip",""));
            boolean isVersionDiff = false;
            if (autoUpdateInfo.getDownUrl().split("_")[1].contains(".")) {
                if (oldVesionStrs.length >= 3 && newVesionStrs.length >= 3) {
                    if (!TextUtils.equals(oldVesionStrs[0] + "." + oldVesionStrs[1] + "." + oldVesionStrs[2], newVesionStrs[0] + "." + newVesionStrs[1] + "." + newVesionStrs[2])) {
                        isVersionDiff = true;
                    }
                }
            }

            Log.e("zff","升级 VersionDiff："+isVersionDiff);
            // A URL version equal to the literal logged above as already on the server ends the
            // method before any dialog is shown or request is sent.
            if("2.4.7".equalsIgnoreCase((autoUpdateInfo.getDownUrl().split("_")[1]).replace(".zip",""))) { return;}
        } catch (Exception e) {
            e.printStackTrace();
            try {
                DbLog.writeLog("发送升级请求", printNo, "发生异常：" + e.getMessage());
            } catch (Exception e2) {

            }
        }
        ProgressFragment fragment = ProgressFragment.show(act, act.getString(R.string.up_servers_waiting));
        // Only a successful call whose data equals "Y", ignoring case, counts as upgraded on the
        // server.
        Rect.sendUpdateRequset(autoUpdateInfo.getDownUrl(), (succeed, data, errorMessage) -> {
            if (succeed && data.equalsIgnoreCase("Y")) {
                try {
                    DbLog.writeLog("发送升级请求", printNo, "服务端已升级成功，准备开始KySerialUtil");
                } catch (Exception e) {
                }
                fragment.setMessage("准备下载APK，请等待...");
                // The install step waits 200 * 125 = 25000 ms on the main looper, not on the
                // handler passed in. It then closes the dialog and starts
                // Rect.checkAppVersionWithUpdate with the caller's listener.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    fragment.dismissAllowingStateLoss();//关闭等待框
                    Rect.checkAppVersionWithUpdate(act, listener);//开始下载安装
                }, 200 * 125);
            } else {
                try {
                    DbLog.writeLog("发送升级请求", printNo, act.getString(R.string.server_up_fail_errormessag) + errorMessage);
                } catch (Exception e) {
                }
                if (fragment != null) fragment.dismissAllowingStateLoss();
                // A connection failure takes this path only while isFrist is true. The service
                // status is checked, the request is re-sent whatever that check reports, and
                // isFrist is then cleared.
                if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains("ConnectException")&&isFrist) {
                    Rect.CheckUpdateServiceStatus(act, (isSucess, result, mess) -> {
                        sendUpdateRequset(handler,act, autoUpdateInfo, listener);
                    });
                    isFrist=false;
                } else {
                    // Past the limit, the failure dialog's button closes the activity; otherwise
                    // the dialog only informs the user.
                    if (isLimit) {
                        SylalinAlertDialog.confirm(act, act.getString(R.string.server_up_fial_sdsjfw), errorMessage, act.getString(R.string.confirm), () -> {
                            act.finish();
                        });
                    } else {
                        SylalinAlertDialog.confirm(act, act.getString(R.string.server_up_fail), errorMessage, act.getString(R.string.confirm), null);
                    }
                }
            }
        });
    }

    /**
     * 下载更新软件包到本地
     *
     * @param act
     * @param autoUpdateInfo
     * @param limitDate
     */
    private void uploadUpdateInfo(Handler handler, Activity act, AutoUpdateInfo autoUpdateInfo, String limitDate, Download.Listener listener) { //下载更新
        // isDownQty counts download attempts across re-posted retries, and the "N" branch of
        // handleUpdateInfo resets it to 0 before the first attempt. The progress dialog is shown
        // only on the mandatory path.
        isDownQty++;
        //执行更新超过时间限制了
        ProgressFragment fragment = isLimit ? ProgressFragment.show(act, act.getString(R.string.self_down_waiting)) : null;
        Rect.uploadAutoUpdateInfo(act, autoUpdateInfo.getAppVer(), autoUpdateInfo.getDownUrl(), limitDate, (succeed, data, errorMessage) -> {
            if (succeed) {
                switch (data) {
                    // A "Y" reply lets the flow continue with the upgrade request to the server.
                    case "Y":
                        if(fragment!=null)
                            fragment.dismiss();
                        sendUpdateRequset(handler,act, autoUpdateInfo, listener);
                        break;
                    default:
                        if (isLimit) {
                            // From a count of 0, attempts 1 through 59 re-post after 200 * 50 =
                            // 10000 ms, and attempt 60 resets the count and shows a dialog whose
                            // button finishes the activity.
                            if(isDownQty<checkTime) {//判断是否达到最大下载的次数
                                if(fragment!=null)
                                    fragment.setMessage(act.getString(R.string.self_down_waiting));
                                    handler.postDelayed(() -> {
                                        if(fragment!=null)
                                            fragment.dismissAllowingStateLoss();
                                        uploadUpdateInfo(handler,act, autoUpdateInfo, limitDate, listener);
                                    }, 200 * 50);
                            }else{
                                if(fragment!=null)
                                    fragment.dismiss();
                                isDownQty=0;
                                SylalinAlertDialog.confirm(act,act.getString(R.string.zip_down_fail_sdsjfw), errorMessage, act.getString(R.string.confirm), () -> {
                                    act.finish();
                                });
                            }
                        } else {
                            // Outside the limit, any reply other than "Y" shows errorMessage as a
                            // toast and is not retried.
                            if(fragment!=null)
                                fragment.dismiss();
                            Toast.makeText(act, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            } else {
                // A failed call is not retried; past the limit the count is reset and the dialog's
                // button closes the activity.
                if(fragment!=null)
                    fragment.dismiss();
                if (isLimit) {
                    isDownQty=0;
                    SylalinAlertDialog.confirm(act,act.getString(R.string.zip_down_fail_sdsjfw), errorMessage, act.getString(R.string.confirm), () -> {
                        act.finish();
                    });
                } else {
                    SylalinAlertDialog.confirm(act, act.getString(R.string.zip_down_fial), errorMessage, act.getString(R.string.confirm), null);
                }
            }
        });
    }

}
