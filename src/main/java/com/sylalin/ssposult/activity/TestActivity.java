/*
 * A test screen that wires three buttons to one-off actions, runs a card reader while the activity
 * is in use, and collects scanner input. dispatchKeyEvent hands key events either to a key-event
 * helper or to a Scanner created on first use, depending on the device model. Both of these
 * deliver codes to settleCode. settleCode appends each code to a buffer and restarts a 300 ms
 * timer on the main looper, so commitBuffer logs and clears the buffer once input pauses. Results
 * from the card reader are logged by onReadCardComplete.
 */
package com.sylalin.ssposult.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.Scanner;
import com.sylalin.sspos.core.common.ScannerKeyEventHelper;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.http.AsyncCompleteBlock;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.readcard.RFCardControl;
import com.sylalin.ssposult.readcard.RFCardReadService;
import com.sylalin.ssposult.util.MainHelper;
import com.sylalin.ssposult.util.Rect;
import com.sylalin.ssposult.util.UsbUtil;

public class TestActivity extends BaseActivity implements RFCardControl.RFCardDelegate {

    @BindView(R.id.iv)
    ImageView iv;
    @BindView(R.id.tv_58)
    Button tv58;
    @BindView(R.id.tv_80)
    Button tv80;
    @BindView(R.id.connect)
    Button connect;
    /**
     * Created when the field is initialised, with settleCode as the callback for each decoded
     * code.
     */
    private ScannerKeyEventHelper scannerKeyEventHelper = new ScannerKeyEventHelper(this::settleCode);
    /**
     * Time of the latest key event in whole seconds, set in dispatchKeyEvent.
     */
    private long mLatestTouchTime;
    private Scanner mScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.test_activity);
        // Must follow setContentView so the @BindView fields can be found in the inflated layout.
        ButterKnife.bind(this);
        UsbUtil.getInstance(this).showUsbInfo();
        connect.setOnClickListener(view -> {
            double a = 1.582;
            double b = 3.03;

            // Takes the gap between the two magnitudes, rounded to four places. With |1.582| and
            // |3.03| the gap is 1.448, which is above 0.71, so every click logs.
            double c = ExtFunc.round(Math.abs(Math.abs(a) - Math.abs(b)), 4);
            if (c > 0.71) {
                Log.debug("报警");
            }
        });
        tv58.setOnClickListener(view -> {
            DbDao.setSysParam("SelfPos_xp_prt_len", "32");
        });
        tv80.setOnClickListener(view -> {
            // Stores three wx_ system parameters. It then calls Rect.getScreenActivity with an
            // empty string and logs whatever data and error message come back.
            DbDao.setSysParam("wx_SecretKey", "YOUR_WX_SECRET_KEY");
            DbDao.setSysParam("wx_SecretOffset", "YOUR_WX_SECRET_OFFSET");
            DbDao.setSysParam("wx_pay_shopid", "YOUR_WX_PAY_SHOP_ID");
            Rect.getScreenActivity("", new AsyncCompleteBlock<String>() {
                @Override
                public void onComplete(boolean success, String data, String errMessage) {
                    Log.debug("data =" + data + "  errMessage" + errMessage);
                }
            });
        });


        GCFunc.setCardReader(5);
        // Card reading starts in onCreate. onStop stops it, and onRestart starts it
        // again.
        RFCardReadService.shareInstance().startReadCard(this, this);
    }


    @Override
    public void onReadCardComplete(boolean success, String cardNo, String errMessage) {
        try {
            // A success that carries a null or empty card number goes to the failure branch and
            // logs errMessage.
            if (success && !TextUtils.isEmpty(cardNo)) {
                Log.debug(String.format("卡号:%s", cardNo));
            }
            // 失败
            else {
                Log.debug(String.format("读卡失败:%s", errMessage));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        RFCardReadService.shareInstance().stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when the activity comes back after onStop, which is why onCreate
        // makes the first start call.
        RFCardReadService.shareInstance().startReadCard(this, this);
    }

    @Override
    protected void onResume() {

        MainHelper.getInstance().requestPermission(this, () -> {
        });
        super.onResume();
    }


    private void doPrint() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        mLatestTouchTime = System.currentTimeMillis() / 1000;
        // The SED_RK3288 model goes through the key-event helper, other devices through Scanner
        if (TextUtils.equals(Build.MODEL, "SED_RK3288")) {
            // On this model the helper parses the key and passes complete codes to settleCode.
            scannerKeyEventHelper.analysisKeyEvent(event);
        } else {
            // The Scanner is built on the first key event and reused afterwards, so its listeners
            // are set once.
            if (mScanner == null) {
                mScanner = new Scanner();
                mScanner.setOnSoftKeyboardValueListener((value, index) -> Log.debug("onSoftKeyboardValue --" + value));
                mScanner.setmListener(value -> settleCode(value));
            }
            mScanner.analysisKeyEvent(event, 0);
        }
        // The event always continues to normal dispatch. The scanner parsing only observes keys
        // and does not consume them.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Idle time in milliseconds after the last code before the buffer is committed.
     */
    private long timeoutDuration = 300;
    private StringBuilder stringBuilder = new StringBuilder();
    /**
     * Bound to the main looper, so commitBuffer runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable commitRunnable = new Runnable() {
        @Override
        public void run() {
            commitBuffer();
        }
    };

    private void commitBuffer() {
        Log.debug("Tag ---- commitBuffer:" + stringBuilder.toString());
        // Clearing the buffer keeps each log limited to the codes received since the previous
        // commit.
        stringBuilder.setLength(0);
    }

    @Override
    public void settleCode(String scanCode) {
        Log.debug("Tag ---- settleCode:" + scanCode);
        // The buffer is cleared after each commit. Each commit logs the codes received since the
        // last commit, separated by spaces.
        stringBuilder.append(scanCode + " ");
        resetInputTimer();
    }

    private void resetInputTimer() {
        // The pending commit is removed first, so only the latest code's delay counts. For
        // example, codes at 0 ms and 100 ms give one commit of both at 400 ms, not two commits.
        handler.removeCallbacks(commitRunnable);
        handler.postDelayed(commitRunnable, timeoutDuration);
    }
}
