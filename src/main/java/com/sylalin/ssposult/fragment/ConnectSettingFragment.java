/*
 * Shows a connection-settings dialog where the operator enters a server address, downloads data
 * from it, picks a face-payment mode, checks for app updates and opens agreement pages. Pressing
 * connect stores the address and starts Download with a listener. That listener updates the
 * progress views and records when device registration reaches step 10. It sets up the Zoloz
 * service once the download reaches 100. If registration never succeeded, closing or exiting
 * copies the backup address, branch and POS values back. The update check compares padded version
 * strings, downloads the package, checks its name and signature, then hands it to the system
 * installer.
 */
package com.sylalin.ssposult.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alipay.zoloz.smile2pay.service.Zoloz;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.sylalin.sspos.core.common.Download;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.dao.MobilePaymentParam;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.AlipayParamV2;
import com.sylalin.sspos.core.pojo.AutoUpdateInfo;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LibUtil;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectSettingFragment extends BaseDialogFragment {

    @BindView(R.id.theConnectLayout)
    View theConnectLayout;
    @BindView(R.id.theAddressEditText)
    EditText theAddressEditText;
    @BindView(R.id.theConnectButton)
    Button theConnectButton;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    @BindView(R.id.theNumberProgressBar)
    NumberProgressBar theNumberProgressBar;
    @BindView(R.id.theCircleProgressBar)
    ProgressBar theCircleProgressBar;
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;


    @BindView(R.id.theCloseButton)
    ImageButton theCloseButton;
    Unbinder unbinder;
    @BindView(R.id.theCheckUpdateButton)
    Button theCheckUpdateButton;
    @BindView(R.id.theVersionTextView)
    TextView theVersionTextView;
    @BindView(R.id.theExitButton)
    Button theExitButton;


    @BindView(R.id.faceTypeNoneRb)
    RadioButton faceTypeNoneRb;
    @BindView(R.id.faceTypeAliRb)
    RadioButton faceTypeAliRb;
    @BindView(R.id.faceTypeWxRb)
    RadioButton faceTypeWxRb;
    @BindView(R.id.faceTypeAliWxRb)
    RadioButton faceTypeAliWxRb;
    @BindView(R.id.cb_user_xy)
    TextView cb_user_xy;
    @BindView(R.id.cb_private)
    TextView cb_private;

    /**
     * Caller's callback, read from the arguments in onCreateView; it stays null if the fragment
     * was created without arguments, and every use checks for that.
     */
    private AsyncCompleteBlockWithParcelable<Boolean> mCompleteBlock;

    /**
     * When true, onResume clicks the connect button itself. This happens on each resume while the
     * dialog is shown, not only the first.
     */
    private boolean mAutoDownload;

    /**
     * Set only when the download listener reports progress 10. restoreData rolls the connection
     * settings back while it is still false.
     */
    private boolean mDeviceCheckSuccess = false;

    /**
     * Puts both values in the arguments Bundle rather than in fields, so they can be read back in
     * onCreateView. The callback must be Parcelable for putParcelable.
     */
    public static ConnectSettingFragment newInstance(final boolean autoDownload, final AsyncCompleteBlockWithParcelable<Boolean> completeBlock) {
        Bundle args = new Bundle();
        args.putBoolean("autoDownload", autoDownload);
        args.putParcelable("completeBlock", completeBlock);

        ConnectSettingFragment fragment = new ConnectSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View view = inflater.inflate(R.layout.connect_setting_fragment, container, false);

        // Binding has to happen before any view field is used below; the returned Unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mCompleteBlock = arguments.getParcelable("completeBlock");
            mAutoDownload = arguments.getBoolean("autoDownload");
        }
        theAddressEditText.setText(DbDao.getSysParam("serverIp", ""));
        // Places the cursor after the restored address, so the operator can edit its end straight
        // away.
        theAddressEditText.setSelection(theAddressEditText.getText().toString().length());

        theVersionTextView.setText("版本号:" + ExtFunc.getAppVersion(getActivity())
                + "   门店仓库:" + DbDao.getSysParam("branchNo", "未指定")
                + "   POS机号:" + DbDao.getSysParam("posID", "未指定"));

        // 0: none, 1: Alipay, 2: WeChat, 3: Alipay + WeChat
        int type = GCFunc.getFaceType();
        // A stored code outside 0 to 3 leaves every radio button unchecked.
        switch (type) {
            case 0:
                faceTypeNoneRb.setChecked(true);
                break;
            case 1:
                faceTypeAliRb.setChecked(true);
                break;
            case 2:
                faceTypeWxRb.setChecked(true);
                break;
            case 3:
                faceTypeAliWxRb.setChecked(true);
                break;
        }


        // The listeners are registered after the switch above, so restoring the saved choice does
        // not write it back. Because of the isChecked test, only the newly checked button stores
        // its code.
        faceTypeNoneRb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) GCFunc.setFaceType(0);
        });
        faceTypeAliRb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) GCFunc.setFaceType(1);
        });
        faceTypeWxRb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) GCFunc.setFaceType(2);
        });
        faceTypeAliWxRb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) GCFunc.setFaceType(3);
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = (int) (ExtFunc.getWidthPixels(getActivity()) * 0.8);
        // Sizes the dialog to 80% of the screen width, for example 1080 px becomes 864 px; this
        // runs in onResume because getDialog() exists only once the dialog is being shown.
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (mAutoDownload) {

            theConnectButton.performClick();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.theConnectButton)
    public void onConnectButtonClicked() {
        ExtFunc.hideKeyboard(theAddressEditText);



        // The address last saved is compared with the typed one so that switching servers can wipe
        // data tied to the old one.
        String preAddr = DbDao.getSysParam("serverIp");
        String curAddr = theAddressEditText.getText().toString();
        if (TextUtils.isEmpty(curAddr)) {
            theMessageTextView.setText("请输入连接地址");
            return;
        }
        // Case is ignored, so retyping the same host in another case keeps the local data.
        if (!preAddr.equalsIgnoreCase(curAddr)) {


            // Clears POS id, bill number, flow counter, salesman, pending pay amount, sale flow
            // and member info, because these belong to the previous server.
            DbLog.writeLog("清空数据", "", "由于更改服务连接地址");
            DbDao.setSysParam("posID", "");
            DbDao.setSysParam("billNo", "");
            DbDao.setSysParam("serverFlowNoMaxNum", "0");
            DbDao.setSysParam("SaleMan", "9999");
            PayViewModel.shareInstance().clearPayAmt();
            DbDao.clearSaleFlow();
            DbDao.setVipInfo(null);
        }
        // Saved before the download starts, since Download.start reads its settings from the
        // database rather than from this screen.
        DbDao.setSysParam("serverIp", theAddressEditText.getText().toString());

        theCircleProgressBar.setVisibility(View.VISIBLE);
        theNumberProgressBar.setVisibility(View.VISIBLE);

        Download.Listener listener = new Download.Listener() {
            @Override
            public void onProgress(boolean isSucc, String code, int n, String msg) {

                // Callbacks can arrive after the dialog is hidden or destroyed; without this check
                // the view fields could be null.
                if (!isVisible()) return;

                if (!isSucc) {
                    theCircleProgressBar.setVisibility(View.INVISIBLE);
                    if (!TextUtils.isEmpty(code)) {
                        // An error with a code is shown as "[code]message", e.g. code "E01" and
                        // message "timeout" give "[E01]timeout".
                        theMessageTextView.setText(String.format("[%s]%s", code, msg));
                    } else {
                        theMessageTextView.setText(msg);
                    }
                } else {


                    theNumberProgressBar.setProgress(n);
                    // Progress 100 ends the run. The early return below keeps the success text
                    // from being replaced by the step code at the end.
                    if (n == 100) {

                        theCircleProgressBar.setVisibility(View.INVISIBLE);
                        theMessageTextView.setText("连接成功，数据下传成功");

                        ApplicationEx.productVersion = DbDao.getSysParam("productVersion", "15");


                        MobilePaymentParam mpp = DbDao.getMobilePaymentParam("ZFB2");
                        // Zoloz is set up only when a "ZFB2" mobile-payment record exists and
                        // "kISVPID" is non-empty. Any exception is printed and swallowed, so a
                        // setup failure does not undo the successful download.
                        if(mpp!=null && ! TextUtils.isEmpty(DbDao.getSysParam("kISVPID"))
                        ){
                            AlipayParamV2 alipayParamV2 = mpp.mapToAlipayParamV2();
                            try {

                                ApplicationEx application = (ApplicationEx) getActivity().getApplication();
                                // The instance and merchant info are kept on the application
                                // object, where other screens can reach them.
                                application.mZoloz = Zoloz.getInstance(getActivity().getApplicationContext());
                                application.mMerchantInfo = GCFunc.mockInfo(alipayParamV2);

                                application.mZoloz.zolozInstall(application.mMerchantInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    } else if (n == 10) {
                        // Progress 10 means the device registration succeeded
                        mDeviceCheckSuccess = true;
                    }

                    // For intermediate steps the step code itself is shown as the status text.
                    theMessageTextView.setText(code);
                }
            }

            @Override
            public void onSystemSuccess() {
                Log.database("onSystemSuccess--connectSetting");
                if (mCompleteBlock != null) {
                    // Passes false, null and the text "onSystemSuccess" to the caller's callback;
                    // the close and exit paths pass true, true and null instead.
                    mCompleteBlock.onComplete(false, null, "onSystemSuccess");
                }
            }

            @Override
            public void onFail(String message) {
                // getActivity() is needed for the alert, so the alert is skipped once the fragment
                // is detached.
                if (isAdded()) {
                    SylalinAlertDialog.show(getActivity(), getString(R.string.notice), message);
                }
            }

            @Override
            public void onCompleteSuccess(ArrayList<AutoUpdateInfo> downloadList) {

            }
        };

        Download.start(getActivity(), listener, null);
    }

    @OnClick(R.id.theCloseButton)
    public void onCloseButtonClicked() {

        // Rollback runs before the callback so the caller sees the restored settings.
        restoreData();

        if (mCompleteBlock != null) {
            mCompleteBlock.onComplete(true, true, null);
        }
        dismiss();
    }

    @OnClick(R.id.theExitButton)
    public void onExit() {
        // Rollback runs as soon as the exit button is pressed, before the operator picks either
        // option. The second option ends the whole process with System.exit(0).
        restoreData();

        SylalinAlertDialog.choice(getActivity(), "请选择退出的类型", null,
                "退出当前页面", () -> {
                    if (mCompleteBlock != null) {
                        mCompleteBlock.onComplete(true, true, null);
                    }
                    dismiss();
                },
                "退出程序", () -> System.exit(0));
    }


    /**
     * Copies the "bk" backup values of address, branch and POS id back into the live keys, then
     * re-runs LibUtil.Init with them. Failures are only printed, so closing the dialog always
     * continues.
     */
    private void restoreData() {

        if (!mDeviceCheckSuccess) {
            Log.debug("设备没有登记成功，还原数据");
            try {
                DbDao.setSysParam("serverIp", DbDao.getSysParam("serverIpbk"));
                DbDao.setSysParam("branchNo", DbDao.getSysParam("branchNobk"));
                DbDao.setSysParam("posID", DbDao.getSysParam("posIDbk"));
                new LibUtil(getActivity()).Init(GCFunc.getBranchNo(), GCFunc.getPosID());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @OnClick(R.id.theCheckUpdateButton)
    public void checkUpdate() {

        theCircleProgressBar.setVisibility(View.VISIBLE);
        theMessageTextView.setText(getString(R.string.please_waiting));

        // The request sends this app's package name under "Temp"; a JSONException here only leaves
        // that key out.
        JSONObject params = new JSONObject();
        try {
            params.put("Temp", getActivity().getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Http.asyncPostWithEncryption(getActivity(),
                WebApi.fullApi("call/Download/DownloadApkInfo"),
                params,
                true,
                (resultCode, jsonObject, errorMessage) -> {

                    // unbind() nulls the view fields in onDestroyView; a null here means the view
                    // is gone, so the response is dropped.
                    if (theCircleProgressBar == null) return;
                    theCircleProgressBar.setVisibility(View.INVISIBLE);

                    if (resultCode != HttpResultCode.SUCCESS) {
                        theMessageTextView.setText("检查更新失败:" + errorMessage);
                        return;
                    }

                    // The server returns its version in "Message"; if that key is missing, "1.0.0"
                    // is used.
                    final String remoteVer = jsonObject.optString("Message", "1.0.0");
                    String currVer = ExtFunc.getAppVersion(getActivity());

                    String[] tempRemote = remoteVer.split("\\.");
                    String[] tempCurr = currVer.split("\\.");

                    // Versions are compared as strings of zero-padded three-digit parts
                    StringBuilder sBuilderRemote = new StringBuilder();
                    StringBuilder sBuilderCurr = new StringBuilder();

                    for (String item : tempRemote) {
                        sBuilderRemote.append(String.format("%03d", ExtFunc.parseInt(item)));
                    }

                    for (String item : tempCurr) {
                        sBuilderCurr.append(String.format("%03d", ExtFunc.parseInt(item)));
                    }

                    // Only a strictly greater remote version triggers a download; an equal one
                    // falls through to the up-to-date message.
                    if (sBuilderRemote.toString().compareTo(sBuilderCurr.toString()) > 0) {
                        try {
                            JSONObject dataJson = jsonObject.getJSONObject("Data");
                            String sizeString = dataJson.optString("Temp", "0");
                            // The package size comes in "Data.Temp" as hexadecimal, e.g. "1F4" is
                            // 500 bytes; the progress callback divides by it.
                            long remoteSize = Long.parseLong(sizeString, 16);

                            theMessageTextView.setText("检查到新版本(" + remoteVer + "),正在下传安装包...");
                            theNumberProgressBar.setProgress(0);
                            theNumberProgressBar.setVisibility(View.VISIBLE);
                            theCircleProgressBar.setVisibility(View.VISIBLE);

                            // The file name is the remote version plus ".apk", appended to the
                            // full API URL.
                            Http.asyncGet(WebApi.fullApi("/GetSylaLinApk?fileName=") + remoteVer + ".apk",
                                    (success, data, errorMessage1) -> {

                                        if (theCircleProgressBar == null) return;
                                        theCircleProgressBar.setVisibility(View.INVISIBLE);
                                        if (!success) {
                                            theMessageTextView.setText("下传安装包失败:" + errorMessage1);
                                        } else {
                                            try {
                                                File baseDir = Environment.getExternalStorageDirectory().getAbsoluteFile();
                                                File file = new File(baseDir.getAbsolutePath(), "ssposult_" + remoteVer + ".apk");
                                                // remoteVer comes from the server and is used in the
                                                // file name. Resolving the canonical parent rejects
                                                // any name, such as one containing "../", that would
                                                // lead outside the storage root.
                                                File parentDir = file.getCanonicalFile().getParentFile();
                                                if (parentDir == null || !parentDir.equals(baseDir.getCanonicalFile())) {
                                                    theMessageTextView.setText("下传安装包失败:安装包名称无效");
                                                    return;
                                                }
                                                ExtFunc.saveFileToDataDir("ssposult_" + remoteVer + ".apk", data.toByteArray());
                                                // The package is installed only if it has this app's
                                                // package name and the same signature array as the
                                                // installed app.
                                                if (!isSameSignedPackage(file)) {
                                                    theMessageTextView.setText("安装失败:安装包校验失败");
                                                    return;
                                                }
                                                theMessageTextView.setText("安装包下传成功，开始安装...");
                                                Thread.sleep(1000);
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.sylalin.ssposult.fileProvider", file);
                                                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                                } else {
                                                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                }
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                theMessageTextView.setText("安装失败:" + e.getLocalizedMessage());
                                            }
                                        }
                                    },
                                    progress -> {
                                        if (theNumberProgressBar != null)
                                            theNumberProgressBar.setProgress((int) ((double) progress / remoteSize * 100));
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                            theMessageTextView.setText("下传安装包失败:" + e.getLocalizedMessage());
                        }
                    } else {
                        theMessageTextView.setText("已经是最新版本");
                    }
                });
    }

    /**
     * Reads the package at the given path with its signatures and compares it with the installed
     * copy of this app. It returns false if the file cannot be parsed, has another package name or
     * has no signatures. Arrays.equals compares the signatures in order, element by element.
     */
    private boolean isSameSignedPackage(File apk) throws PackageManager.NameNotFoundException {
        PackageManager pm = getActivity().getPackageManager();
        String packageName = getActivity().getPackageName();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        return archiveInfo != null
                && packageName.equals(archiveInfo.packageName)
                && archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
    }

    /**
     * Opens the user-agreement page in whatever app handles ACTION_VIEW; failures such as no
     * handler are only logged.
     */
    @OnClick(R.id.cb_user_xy)
    public void onUserXYClicked() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse("https://www.pos-vendor.example/Contacts/agreement");
            intent.setData(content_url);
            startActivity(intent);
        } catch (Exception ex) {
            Log.debug(ex.getMessage());
        }
    }

    /**
     * Opens the privacy page the same way; exceptions are only logged.
     */
    @OnClick(R.id.cb_private)
    public void onPrivateClicked() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse("https://www.pos-vendor.example/Contacts/privacy");
            intent.setData(content_url);
            startActivity(intent);
        } catch (Exception ex) {
            Log.debug(ex.getMessage());
        }
    }


}
