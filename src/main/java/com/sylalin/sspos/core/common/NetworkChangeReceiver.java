/*
 * Reacts to a connectivity broadcast by logging each network's type and connected state under the
 * current bill number. Then, if LibUtil reports an empty app id, it re-runs LibUtil.Init using the
 * branchNo and posID system parameters.
 */
package com.sylalin.sspos.core.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.util.LibUtil;
import com.sylalin.sspos.core.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The bill number is read once, so every log entry written during this broadcast carries
        // the same value.
        String billNo = BillNoUtil.getBillNo() ;

        Log.debug("网络状态发生变化");
        String networkString;

        Log.debug("API level 大于21");
        // 获得ConnectivityManager对象
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取所有网络连接的信息
        Network[] networks = connMgr.getAllNetworks();
        // 通过循环将网络信息逐个取出来
        StringBuilder stringBuilder = new StringBuilder();
        // Entries are joined with no separator; for example, two networks give "WIFI connect is
        // trueMOBILE connect is false".
        for (int i = 0; i < networks.length; i++)
        {
            // 获取ConnectivityManager对象对应的NetworkInfo对象
            NetworkInfo networkInfo = connMgr.getNetworkInfo(networks[i]);
            // getNetworkInfo can return null for a network that went away after getAllNetworks;
            // such entries are left out of the log.
            if (networkInfo == null)
            {
                continue;
            }
            stringBuilder.append( networkInfo.getTypeName()+ " connect is " + networkInfo.isConnected());
        }
        networkString = stringBuilder.toString();
        Log.debug(networkString);

        DbLog.writeLog("网络监听",billNo,networkString);
        LibUtil libUtil = new LibUtil(context);

        // Init is attempted only when the id is empty; if an id is already present, LibUtil is
        // left as it is.
        if(TextUtils.isEmpty(libUtil.GetAppId())){
            try
            {
                DbLog.writeLog("网络监听",billNo,"切换网络导致获取不到设备ID："+libUtil.GetAppId());
                String kBranchNo = DbDao.getSysParam("branchNo");
                String kPosID = DbDao.getSysParam("posID");
                Log.debug(" libUtil.Init:  kBranchNo :" + kBranchNo + "  kPosID:" + kPosID);

                // Both parameters must be non-empty; otherwise Init is skipped and the two values
                // are logged instead.
                if(!TextUtils.isEmpty(kBranchNo) && !TextUtils.isEmpty(kPosID)) {
                    libUtil.Init( kBranchNo,kPosID);
                    DbLog.writeLog("网络监听", billNo, "初始化后设备ID：" + libUtil.GetAppId());
                }else{
                    DbLog.writeLog("网络监听",billNo,"初始化失败："+"  kBranchNo :"+kBranchNo +"  kPosID:"+kPosID);
                }
            } catch (Exception e)
            {

                // Any exception from the parameter lookup or from Init is only logged, so
                // onReceive never throws it onward.
                DbLog.writeLog("网络监听",billNo,"初始化异常:"+e.getLocalizedMessage());

            }
        }
    }
}
