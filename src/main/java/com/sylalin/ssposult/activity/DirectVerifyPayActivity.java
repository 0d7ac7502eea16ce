/*
 * Verifies an earlier payment and writes it off against the current bill, using a code read by a
 * key-event scanner. Each code reaches settleCode, which starts polling: queryTransResult
 * alternates WeChat and Alipay lookups, sent directly or through the SylaLin gateway, and
 * nextQuery waits three seconds between rounds until a limit is passed. A found trade goes to
 * checkExists, which checks its amount and age and then asks the server's OrderVerifQuery whether
 * it may be used. Approval records a pay flow and may open PayCommitActivity. The shared flags
 * mBeganPay and isQuery block new scans and the cancel button while this work runs.
 */
package com.sylalin.ssposult.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.ScannerKeyEventHelper;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.AlipayInfoV2;
import com.sylalin.sspos.core.pojo.AlipayTradeQueryResponse;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.sspos.core.pojo.WxPayInfo;
import com.sylalin.sspos.core.service.AliPayViewModel;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.service.SylaLinPayViewModel;
import com.sylalin.sspos.core.service.WxPayViewModel;
import com.sylalin.sspos.core.service.https.AesUtil;
import com.sylalin.sspos.core.service.https.Params;
import com.sylalin.sspos.core.service.https.QueryDecodeInfo;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectVerifyPayActivity extends BaseActivity {

  @BindView(R.id.theTitleTextView)
  TextView theTitleTextView;
  @BindView(R.id.theAmtTextView)
  TextView theAmtTextView;
  @BindView(R.id.thePromotionTextView)
  TextView thePromotionTextView;
  @BindView(R.id.theProgressBar)
  ProgressBar theProgressBar;
  @BindView(R.id.theCancelButton)
  Button theCancelButton;

  Unbinder unbinder;

  private Handler mHandler;
  /**
   * Total that a found trade must match, read from the payAmt extra.
   */
  private double mPayAmt;
  private double mDiscountAbleAmt;
  private double mUnDiscountAbleAmt;
  private String mItemsJsonStr;

  /**
   * Last Alipay request; its auth_code is later passed on as the token when the write-off
   * succeeds.
   */
  private AlipayInfoV2 mAlipayInfoV2;
  private WxPayInfo wxPayInfo;
  /**
   * Rebuilt by every sylaLinPay call, and read back by that call's reply callback for decryption
   * keys and pay_way.
   */
  private Params sylaLinPayRequestParam;

  /**
   * True from the first accepted scan until an outcome calls setBeganPay(false); while it is true,
   * settleCode ignores new codes.
   */
  private boolean mBeganPay = false;
  /**
   * Set to 1 for each accepted scan. Its parity picks the channel, and nextQuery stops polling
   * once it exceeds 10.
   */
  private int queryTimes = 0;

  /**
   * Holds the latest scanned code; it is cleared and refilled on every scan, even one that is
   * ignored.
   */
  private final StringBuilder mToken = new StringBuilder();

  /**
   * Read once in onCreate; when true, every lookup goes through sylaLinPay instead of the direct
   * Alipay or WeChat calls.
   */
  private boolean mSylaLinPayEnable = false;

  public void setBeganPay(boolean beganPay) {
    mBeganPay = beganPay;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.direct_verify_pay_activity);
    ButterKnife.bind(this);
    mHandler = new Handler(Looper.getMainLooper());

    try {
      // Keeps the display on while waiting for a scan and while polling; a failure here is only
      // printed.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } catch (Exception e) {
      e.printStackTrace();
    }

    Intent intent = getIntent();
    // Missing extras default to 0, so a launch without payAmt shows ￥0.00, and then only a trade
    // totalling zero can pass the amount checks.
    mPayAmt = intent.getDoubleExtra("payAmt", 0D);
    mDiscountAbleAmt = intent.getDoubleExtra("discountAmt", 0D);
    mUnDiscountAbleAmt = intent.getDoubleExtra("unDiscountAmt", 0D);
    mItemsJsonStr = intent.getStringExtra("itemsJsonStr");
    theAmtTextView.setText(String.format("支付￥%.2f", mPayAmt));
    // The promotion comes from the database for the current bill number; when it is not above
    // zero, the view is set to GONE and takes no layout space.
    double promotionAmt = DbDao.getBillPromotionAmount(BillNoUtil.getBillNo());
    if (ExtFunc.round(promotionAmt, 2) > 0) {
      thePromotionTextView.setText(String.format("已优惠￥%.2f", ExtFunc.round(promotionAmt, 2)));
      thePromotionTextView.setVisibility(View.VISIBLE);
    } else {
      thePromotionTextView.setVisibility(View.GONE);
    }

    try {
      // A logging failure is swallowed so that it cannot stop the screen from opening.
      DbLog.writeLog("直接核销",
          BillNoUtil.getBillNo(),
          "进入博远直接核销界面");
    } catch (Exception e) {
    }

    ExtFunc.setStickFullScreen(getWindow().getDecorView());

    // 初始化支付
    mSylaLinPayEnable = DbDao.sylaLinPayEnable();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.debug(getClass().getSimpleName() + " onDestroy");
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Full-screen mode is applied again on every focus change, not only in onCreate.
    ExtFunc.setStickFullScreen(getWindow().getDecorView());
  }

  @OnClick(R.id.theCancelButton)
  public void onTheCancelButtonClicked() {
    if (LimitClickUtil.isFastClick(500)) {
      return;
    }

    DbLog.writeLog("直接核销",
        BillNoUtil.getBillNo(),
        "点击了返回：isQuery" + isQuery);
    // isQuery stays true through the three-second wait in nextQuery, so leaving is refused for a
    // whole polling cycle, not just during a request.
    if (isQuery) {
      Toast.makeText(this, "正在查询交易,请耐心等待！", Toast.LENGTH_SHORT).show();
      return;
    }
    DbLog.writeLog("核销",
        BillNoUtil.getBillNo(),
        "从核销界面退出");
    setResult(RESULT_CANCELED);
    finish();
  }

  /**
   * Set true when a lookup is sent. It is cleared by checkExists, onPayFailure, the Alipay
   * onPaySuccess and the destroyed checks.
   */
  boolean isQuery = false;

  /**
   * Alipay path: records a ZFB pay flow for the full mPayAmt, then passes both promotion parts,
   * trade numbers, token and buyer id to PayCommitActivity.
   */
  private void onPaySuccess(final double aliPromotion, final double storePromotion,
                            final String outTradeNo, final String tradeNo,
                            final String token, final String zfbAccount) {
    // 可以生成一个订单流水
    isQuery = false;
    PayViewModel.shareInstance().addPayFlow(
        "ZFB",
        "",
        mPayAmt,
        tradeNo,
        "");
    try {
      DbLog.writeLog("直接核销",
          BillNoUtil.getBillNo(),
          "付款已成功，跳转到数据提交界面");
    } catch (Exception e) {
      e.printStackTrace();
    }
    Intent intent = new Intent(this, PayCommitActivity.class);
    intent.putExtra("payWay", "ZFB");
    intent.putExtra("payAmt", mPayAmt);
    intent.putExtra("aliPromotion", aliPromotion);
    intent.putExtra("storePromotion", storePromotion);
    intent.putExtra("outTradeNo", outTradeNo);
    intent.putExtra("tradeNo", tradeNo);
    intent.putExtra("token", token);
    intent.putExtra("zfbAccount", zfbAccount);
    intent.putExtra("itemsJsonStr", mItemsJsonStr);
    // Masking with 0x0FF keeps the request code in 0..255, inside the 16-bit range
    // startActivityForResult accepts; a hash ending in 0x1A7 gives 0xA7, which is 167.
    startActivityForResult(intent, PayCommitActivity.class.hashCode() & 0x0FF);
  }

  /**
   * Hides the progress bar and shows the reason; callers reset mBeganPay themselves so that a new
   * code can be scanned.
   */
  private void onPayFailure(String reason) {
    isQuery = false;
    theProgressBar.setVisibility(View.GONE);
    theTitleTextView.setText("核销失败：" + reason);
  }

  /**
   * Entered from settleCode on a scan and from nextQuery's worker thread after each wait;
   * synchronized keeps these calls from running at the same time.
   */
  private synchronized void queryTransResult(final String authCode) {
    // If the screen is gone, polling stops here without sending another lookup.
    if (isDestroyed()) {
      isQuery = false;
      return;
    }
    Log.debug("queryTransResult--" + queryTimes);
    // Even counts query WeChat and odd counts query Alipay, through the SylaLin gateway when it is
    // enabled. settleCode sets the counter to 1, so the order is Alipay, WeChat, Alipay, and so
    // on.
    switch (queryTimes % 2) {
      case 0:
        if (mSylaLinPayEnable) {
          sylaLinPay(authCode, "verify", "WX");
        } else {
          wxpay(authCode);
        }
        break;
      case 1:
        if (mSylaLinPayEnable) {
          sylaLinPay(authCode, "verify", "ALI");
        } else {
          alipay(authCode);
        }
        break;
    }
    // queryTimes++ runs in the posted task, so the counter advances on the main thread after the
    // request is sent. The title shows the old value and the log the new one. First scan:
    // queryTimes 1 selects Alipay, the title reads 第1次, the log reads 2, and the next round is
    // WeChat.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(() -> {
      theProgressBar.setVisibility(View.VISIBLE);
      theTitleTextView.setText(String.format("正在查询订单支付结果，第%d次查询", queryTimes++));
      DbLog.writeLog("",
          BillNoUtil.getBillNo(),
          String.format("正在查询支付结果，第%d次查询", queryTimes));
    });
  }

  private void alipay(String authCode) {
    // Set before the request so that cancel is refused while it is pending.
    isQuery = true;
    mAlipayInfoV2 = AliPayViewModel.makePayRequestModel(this, authCode, mPayAmt,
        mDiscountAbleAmt, mUnDiscountAbleAmt, mItemsJsonStr,
        "verify", null, null);
    AliPayViewModel.queryTransState(mAlipayInfoV2, (code, alipayTradeQueryResponse, message) -> {
      Log.debug("resultCode--" + code);
      if (isDestroyed()) {
        isQuery = false;
        DbLog.writeLog("支付宝",
            BillNoUtil.getBillNo(),
            "核销失败，原因：检测到界面已销毁");
        return;
      }
      try {
        // A non-success code schedules another round through nextQuery; an exception ends polling
        // with a failure message.
        if (code == AliPayViewModel.ResultCode.SUCCESS) {
          checkExists(alipayTradeQueryResponse);
        } else {
          nextQuery(authCode);
        }
      } catch (Exception e) {
        e.printStackTrace();
        try {
          DbLog.writeLog("支付宝",
              BillNoUtil.getBillNo(),
              "核销失败，原因：" + e.getLocalizedMessage());
        } catch (Exception ignored) {
        }
        onPayFailure("程序异常");
        setBeganPay(false);
      }
    });
  }

  private void nextQuery(String authCode) {
    // Past 10 rounds, polling ends with a failure. Otherwise the worker thread sleeps three
    // seconds and calls queryTransResult again; an interrupt is only printed, and the next query
    // still runs.
    if (queryTimes > 10) {
      // 取消轮询
      onPayFailure("未能查询到支付结果");
      setBeganPay(false);
    } else {
      GCD.dispatch_async_in_thread(() -> {
        try {
          // 休眠3秒，继续查询
          Thread.sleep(3000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        queryTransResult(authCode);
      });
    }
  }

  private void wxpay(String authCode) {
    isQuery = true;
    wxPayInfo = WxPayViewModel.makePayRequestModel(this, authCode,
        mPayAmt, "verify",
        "", "", "", mItemsJsonStr);
    // auth_code is overwritten with the literal "verify" after the model is built, and checkExists
    // later receives this field as its token argument, not the scanned code.
    wxPayInfo.auth_code = "verify";
    WxPayViewModel.queryTransState(wxPayInfo,
        (code, wxPayReturnInfo, message) -> {
          Log.debug("resultCode--" + code);
          if (isDestroyed()) {
            isQuery = false;
            DbLog.writeLog("微信",
                BillNoUtil.getBillNo(),
                "核销失败，原因：检测到界面已销毁");
            return;
          }
          try {
            if (code == WxPayViewModel.ResultCode.SUCCESS) {
              // The WXZ pay way is used for the server query; whether the age and amount checks
              // run depends on checkExists's instanceof test on wxPayReturnInfo.
              checkExists("WXZ", wxPayReturnInfo,
                  wxPayReturnInfo.transaction_id,
                  wxPayInfo.out_trade_no,
                  wxPayInfo.auth_code, "",
                  wxPayInfo.sub_openid);
            } else {
              nextQuery(authCode);
            }
          } catch (Exception e) {
            e.printStackTrace();
            try {
              DbLog.writeLog("微信",
                  BillNoUtil.getBillNo(),
                  "核销失败，原因：" + e.getLocalizedMessage());
            } catch (Exception ignored) {
            }
            onPayFailure("程序异常");
            setBeganPay(false);
          }
        });
  }

  /**
   * payChannel is WX or ALI from the round's parity; payType starts as "verify" and may be resent
   * once as "verify|FUIOU".
   */
  private void sylaLinPay(String authCode, String payType, String payChannel) {
    isQuery = true;
    sylaLinPayRequestParam =
        SylaLinPayViewModel.makePayRequestParam(
            this,
            authCode,
            mPayAmt,
            payChannel,
            mItemsJsonStr,
            payType
        );

    // The whole request JSON is written to the bill log before sending.
    DbLog.writeLog("核销",
        BillNoUtil.getBillNo(),
        "核销查询：" + sylaLinPayRequestParam.toJson());

    SylaLinPayViewModel.queryTransState(sylaLinPayRequestParam,
        (code, response, message) -> {
          Log.debug("resultCode--" + code);
          if (isDestroyed()) {
            isQuery = false;
            DbLog.writeLog(sylaLinPayRequestParam.ylcGeneralParams.pay_way,
                BillNoUtil.getBillNo(),
                "核销失败，原因：检测到界面已销毁");
            return;
          }
          try {
            // The payload is decrypted with ylcRsa.k and ylcRsa.v from the sylaLinPayRequestParam
            // field. The field must therefore still hold the request this reply belongs to.
            final String val = AesUtil.decrypt(
                response.rsp_aes_data,
                sylaLinPayRequestParam.ylcRsa.k,
                sylaLinPayRequestParam.ylcRsa.v
            );
            // Decryption and parsing happen before the result code is examined, so an exception
            // here ends polling through the catch below, even for a code that would otherwise be
            // retried.
            Gson gson = new Gson();
            QueryDecodeInfo queryDecodeInfo = gson.fromJson(val, QueryDecodeInfo.class);
            if (code == SylaLinPayViewModel.ResultCode.SUCCESS) {
              DbLog.writeLog("核销",
                  BillNoUtil.getBillNo(),
                  "核销查询返回结果:" + new Gson().toJson(response));
              // The buyer account is sub_openid for WX trades and buyer_user_id for every other
              // pay_way.
              checkExists("SXPAY", queryDecodeInfo,
                  queryDecodeInfo.trade_no,
                  queryDecodeInfo.out_trade_no,
                  sylaLinPayRequestParam.ylcGeneralParams.auth_code,
                  queryDecodeInfo.third_trade_no,
                  TextUtils.equals("WX", queryDecodeInfo.pay_way)
                      ? queryDecodeInfo.sub_openid : queryDecodeInfo.buyer_user_id);
            } else {
              if (code == SylaLinPayViewModel.ResultCode.EXCEPTION) {
                // 得到了异常，说明原交易没有得到预期的结果
                nextQuery(authCode);
              } else {
                // When the reply names the FUIOU channel, the same lookup is resent at once with
                // the FUIOU marker, with no wait and no change to queryTimes. Once payType
                // contains FUIOU, a further such reply falls back to nextQuery.
                if (queryDecodeInfo != null
                    && queryDecodeInfo.siss_pay_channel != null
                    && queryDecodeInfo.siss_pay_channel.equalsIgnoreCase("FUIOU")) {
                  if (!payType.contains("FUIOU")) {
                    sylaLinPay(authCode, "verify|FUIOU", payChannel);
                  } else {
                    nextQuery(authCode);
                  }
                } else {
                  nextQuery(authCode);
                }
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
            try {
              DbLog.writeLog("博远支付",
                  BillNoUtil.getBillNo(),
                  "核销失败，原因：" + e.getLocalizedMessage());
            } catch (Exception ignored) {
            }
            onPayFailure("程序异常");
            setBeganPay(false);
          }
        });
  }

  /**
   * For SylaLin results, the trade's age and amount are checked first. Then the server's
   * OrderVerifQuery is asked, using the original payWay and tradeNoName as transno. On success,
   * thirdTradeNoCode becomes tradeNo and tradeNoName becomes outTradeNo.
   */
  private void checkExists(String payWay, Object object,
                           final String thirdTradeNoCode, final String tradeNoName,
                           final String token, final String tradeNo,
                           final String zfbAccount) {
    // t is the pay way recorded on success. It stays payWay unless the result is a
    // QueryDecodeInfo; then ALI (any case) gives SZF and any other pay_way gives SWX.
    String t = payWay;
    isQuery = false;
    if (object instanceof QueryDecodeInfo) {
      QueryDecodeInfo queryDecodeInfo = (QueryDecodeInfo) object;
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      try {
        Date payDate = sdf.parse(queryDecodeInfo.trade_time);
        // 15 days is 1,296,000,000 ms; the int product 1,296,000 becomes long when multiplied by
        // 1000L. A ParseException only skips this age check, and the amount check still runs.
        if (new Date().getTime() - payDate.getTime() > 15 * 24 * 60 * 60 * 1000L) {
          theProgressBar.setVisibility(View.GONE);
          theTitleTextView.setText("距离支付时间已经超出15天，不能核销", null);
          setBeganPay(false);
          return;
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }
      DbLog.writeLog("核销",
          BillNoUtil.getBillNo(),
          "校验金额 totalAmt:" + queryDecodeInfo.total_amount + " payAmt:" + mPayAmt);
      // The parsed total must equal the rounded mPayAmt exactly. "12.30" against 12.3 passes;
      // "12.31" is rejected.
      if (Double.compare(
          ExtFunc.parseDouble(queryDecodeInfo.total_amount),
          ExtFunc.round(mPayAmt, 2)) != 0) {
        theProgressBar.setVisibility(View.GONE);
        theTitleTextView.setText("交易金额和原支付金额不一致，不能核销", null);
        DbLog.writeLog("核销",
            BillNoUtil.getBillNo(),
            "交易金额和原支付金额不一致，不能核销");
        setBeganPay(false);
        return;
      }
      t = queryDecodeInfo.pay_way.equalsIgnoreCase("ALI") ? "SZF" : "SWX";
    }

    String url = WebApi.fullApi("call/GeneralQuery/Request");
    GeneralQueryRequest generalQueryRequest =
        new GeneralQueryRequest("OrderVerifQuery", new GeneralQueryParam("payway", payWay));
    generalQueryRequest.addParam(new GeneralQueryParam("transno", tradeNoName));
    final String theT = t;
    Http.asyncPostWithEncryption(
        this,
        url,
        generalQueryRequest.toJson(),
        true,
        (code, json, errorMessage) -> {
          theProgressBar.setVisibility(View.GONE);
          if (code == HttpResultCode.SUCCESS) {
            JSONObject result = null;
            try {
              result = json.getJSONObject("Data");
            } catch (JSONException e) {
              e.printStackTrace();
            }
            // Only a Data object whose result is Y, in any case, approves the trade; missing Data
            // or any other result shows the server's message or the default text.
            if (result != null && result.optString("result", "").equalsIgnoreCase("Y")) {
              onPaySuccess(theT, thirdTradeNoCode, tradeNoName, "", tradeNo, zfbAccount);
            } else {
              if (result != null) {
                onPayFailure(result.optString("message", "当前商户号已存在交易，不能再核销"));
              } else {
                onPayFailure("当前商户号已存在交易，不能再核销");
              }
            }
            // mBeganPay is reset on every server outcome, approved or not, so that the next scan
            // is accepted.
            setBeganPay(false);
          } else {
            onPayFailure("检查交易信息失败，请核对后重试：" + errorMessage);
            setBeganPay(false);
          }
        });
  }

  /**
   * The pay flow's trade number is tradeNo only when payWay is ZFB; otherwise it is outTradeNo.
   * isQuery was already cleared in checkExists.
   */
  private void onPaySuccess(String payWay,
                            String tradeNo, String outTradeNo, String memo,
                            String thirdTradeNo,
                            String buyerAccount) {
    // 可以生成一个订单流水
    PayViewModel.shareInstance().addPayFlow(
        payWay,
        "",
        mPayAmt,
        payWay.equalsIgnoreCase("ZFB") ? tradeNo : outTradeNo,
        memo,
        outTradeNo, thirdTradeNo, tradeNo, buyerAccount);
    updatePayState(tradeNo, outTradeNo);
  }


  /**
   * Unlike the SylaLin check, the amount is tested before the age, and the server query always
   * uses ZFB and the Alipay trade_no.
   */
  private void checkExists(AlipayTradeQueryResponse alipayTradeQueryResponse) {
    isQuery = false;
    // The doubles are compared with !=, so any difference at all, even in the last bit, rejects
    // the trade.
    if (alipayTradeQueryResponse.total_amount != ExtFunc.round(mPayAmt, 2)) {
      theProgressBar.setVisibility(View.GONE);
      theTitleTextView.setText("订单金额和原支付金额不一致，不能核销");
      setBeganPay(false);
    } else {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      try {
        Date payDate = sdf.parse(alipayTradeQueryResponse.send_pay_date);
        if (new Date().getTime() - payDate.getTime() > 15 * 24 * 60 * 60 * 1000L) {
          theProgressBar.setVisibility(View.GONE);
          theTitleTextView.setText("距离支付时间已经超出15天，不能核销");
          setBeganPay(false);
          return;
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }
      String url = WebApi.fullApi("call/GeneralQuery/Request");
      GeneralQueryRequest generalQueryRequest =
          new GeneralQueryRequest("OrderVerifQuery", new GeneralQueryParam("payway", "ZFB"));
      generalQueryRequest.addParam(new GeneralQueryParam("transno", alipayTradeQueryResponse.trade_no));
      Http.asyncPostWithEncryption(
          this,
          url,
          generalQueryRequest.toJson(),
          true,
          (code, json, errorMessage) -> {
            theProgressBar.setVisibility(View.GONE);
            if (code == HttpResultCode.SUCCESS) {
              JSONObject result = null;
              try {
                result = json.getJSONObject("Data");
              } catch (JSONException e) {
                e.printStackTrace();
              }
              if (result != null && result.optString("result", "").equalsIgnoreCase("Y")) {
                // The promotion split is derived from the three amounts: total 100, receipt 95 and
                // buyer pay 90 give aliPromotion 5 and storePromotion 5.
                onPaySuccess(
                    alipayTradeQueryResponse.receipt_amount - alipayTradeQueryResponse.buyer_pay_amount,
                    alipayTradeQueryResponse.total_amount - alipayTradeQueryResponse.receipt_amount,
                    alipayTradeQueryResponse.out_trade_no,
                    alipayTradeQueryResponse.trade_no,
                    mAlipayInfoV2.auth_code,
                    alipayTradeQueryResponse.buyer_user_id);
              } else {
                if (result != null) {
                  onPayFailure(result.optString("message", "当前商户号已存在交易，不能再核销"));
                } else {
                  onPayFailure("当前商户号已存在交易，不能再核销");
                }
              }
              setBeganPay(false);
            } else {
              onPayFailure("检查交易信息失败，请核对后重试：" + errorMessage);
              setBeganPay(false);
            }
          });
    }
  }

  /**
   * 更新支付状态
   *
   * @param tradeNo
   * @param outTradeCode
   */
  private void updatePayState(
      final String tradeNo,
      final String outTradeCode) {
    // PayCommitActivity opens only when nothing remains to pay. Otherwise the screen stays, with
    // the progress bar already hidden. It is started without a result code and with only the two
    // trade numbers.
    if (PayViewModel.shareInstance().getCurrentNeedPayAmt() <= 0) {
      Intent intent = new Intent(this, PayCommitActivity.class);
      intent.putExtra("tradeNo", tradeNo);
      intent.putExtra("outTradeNo", outTradeCode);
      startActivity(intent);
    }
  }


  @Override
  public void settleCode(String token) {
    Log.debug(token);
    mToken.setLength(0);
    mToken.append(token);
    // An empty code, or a scan while a verification runs, starts nothing, though mToken has
    // already been overwritten.
    if (!mBeganPay && mToken.length() > 0) {
      setBeganPay(true);
      // Starting at 1 makes the first lookup Alipay, since 1 % 2 selects the Alipay case.
      queryTimes = 1;
      queryTransResult(token);
    }
  }

  /**
   * Created with the activity; the helper hands each code it recognizes to settleCode.
   */
  private final ScannerKeyEventHelper scannerKeyEventHelper =
      new ScannerKeyEventHelper(code -> settleCode(code));

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Every key event is given to the helper first and then dispatched normally, so scanner
    // keystrokes also reach default key handling.
    scannerKeyEventHelper.analysisKeyEvent(event);
    return super.dispatchKeyEvent(event);
  }
}
