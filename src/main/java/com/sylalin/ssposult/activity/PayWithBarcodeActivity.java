/*
 * Runs one barcode or face payment for the current bill and sends it to Alipay, WeChat Pay or the
 * SylaLin gateway. onCreate works out the amount still owed and builds the goods JSON that every
 * request reuses. It then starts a transaction, either from face-pay extras or a preselected code,
 * or waits for a scanner code through settleCode. Each create call records a local verify bill,
 * sets mBeganPay while the request runs, and either finishes at once or moves to a polling loop
 * guarded by isQuery. Success adds a pay flow to the shared PayViewModel and opens
 * PayCommitActivity once nothing is owed. Failure opens PayWithBarcodeFailureActivity, whose
 * result either restarts the polling or ends the screen.
 */
package com.sylalin.ssposult.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.sdk.utils.DetectionIotSystem;
import com.google.common.collect.Collections2;
import com.google.gson.Gson;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.ScannerKeyEventHelper;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.dao.PRandInfo;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.AlipayInfoV2;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.sspos.core.pojo.SylaLinPayParam;
import com.sylalin.sspos.core.pojo.WxPayInfo;
import com.sylalin.sspos.core.service.AliPayViewModel;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.service.SaleViewModel;
import com.sylalin.sspos.core.service.SylaLinPayViewModel;
import com.sylalin.sspos.core.service.WxPayViewModel;
import com.sylalin.sspos.core.service.https.AesUtil;
import com.sylalin.sspos.core.service.https.Params;
import com.sylalin.sspos.core.service.https.PayDecodeInfo;
import com.sylalin.sspos.core.service.https.QueryDecodeInfo;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.sspos.core.util.PlaySoundManager;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.fragment.AuthorizeDialogItemFragment;
import com.sylalin.ssposult.fragment.BaseDialogFragment;
import com.sylalin.ssposult.fragment.OrderDetailFragment;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;
import com.sylalin.ssposult.util.VoiceSpeaker;
import com.sylalin.ssposult.util.VoiceTemplate;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TimeCountDownListener so that the wait timer started in onResume reports each tick to
 * didRemainSecondChanged, which cancels the bill when the count reaches zero.
 */
public class PayWithBarcodeActivity extends BaseActivity implements BaseActivity.TimeCountDownListener {

  @BindView(R.id.thePlsTextView)
  TextView thePlsTextView;
  @BindView(R.id.theProgressBar)
  ProgressBar theProgressBar;
  @BindView(R.id.theCancelButton)
  Button theCancelButton;
  @BindView(R.id.theTitleImageView)
  ImageView theTitleImageView;
  @BindView(R.id.theTitleTextView)
  TextView theTitleTextView;
  @BindView(R.id.theShopLogoImageView)
  ImageView theShopLogoImageView;
  @BindView(R.id.theShouldPayTextView)
  TextView theShouldPayTextView;
  @BindView(R.id.theAmtTextView)
  TextView theAmtTextView;
  @BindView(R.id.theSrcPriceTextView)
  TextView theSrcPriceTextView;
  @BindView(R.id.thePromotionTextView)
  TextView thePromotionTextView;

  // 支付宝付款凭证信息
  private AlipayInfoV2 mAlipayInfoV2 = null;
  /**
   * Request model for the WeChat transaction. queryTransResultWX reuses it for polling and reads
   * out_trade_no, auth_code and sub_openid from it after success.
   */
  private WxPayInfo mWxPayInfo = null;
  // 是否开始了创建交易，防止多次点击重复开了多个交易
  private boolean mBeganPay = false;

  // 已查询次数
  private int mQueryTimes = 0;

  /**
   * Item count of the bill, rounded to 2 places. It is shown on screen and spoken in onStart as an
   * int, so 2.5 items is spoken as 2.
   */
  private double mPayQty = 0.0;
  /**
   * Amount sent to every payment channel. onCreate sets it to the bill total minus what is already
   * paid, so a 50.00 bill with 20.00 paid gives 30.00.
   */
  private double mPayAmt = 0.0;
  /**
   * Alipay's request gets this as the discountable part. It always equals mPayAmt, so the
   * undiscountable part stays 0.
   */
  private double mDiscountAbleAmt = 0.0;
  private double mUnDiscountAbleAmt = 0.0;
  /**
   * Channel code that decides which create and query path runs. Possible values are ZFB, WXZ, SWX,
   * SZF or SUP. The same code is recorded in the pay flow and sent to the failure screen.
   */
  private String mPayWay;
  private String mFace_code;
  private String mFToken;
  private String mSubOpenId;
  /**
   * Goods list as a JSON array string, built once in onCreate and passed unchanged to the Alipay,
   * WeChat and SylaLin request builders.
   */
  private String mItemsJsonStr;
  /**
   * Shared PayViewModel. It holds the pay flows this screen adds and removes: CHG, GIF and the
   * final channel flow.
   */
  private PayViewModel payViewModel;

  //用来判断本次是否是直接跳转只有一种付款方式情况下的扫码付款
  private boolean isOnlyOnePayWay;
  //是否由本界面新增了 CHG 抹零支付流水
  boolean chgExists = false;
  //当前结账单号
  private String billNo;
  //刷脸支付方式，非空时拦截扫码
  private String facePay;
  //选择付款界面直接进入付款
  private String payCode;
  /**
   * Amount the customer must pay after rounding and random reduction. It is set only on the
   * single-pay-way path in initData and is spoken in onStart.
   */
  private double mShouldPayAmount;
  //商品编码是否使用自编码
  private boolean pay_subno = false;
  /**
   * Random-reduction data from the intent. When present, initData turns it into a GIF pay flow
   * capped at the amount due.
   */
  private PRandInfo pRandInfo;

  /**
   * Every key event is fed to this helper from dispatchKeyEvent. When it has a complete code it
   * calls settleCode through the method reference.
   */
  private ScannerKeyEventHelper mScannerKeyEventHelper = new ScannerKeyEventHelper(this::settleCode);
  /**
   * True while a polling loop is running. It blocks new scans, cancel and timeout until a final
   * success or failure clears it.
   */
  boolean isQuery = false;
  /**
   * Kept as a field because the SylaLin responses are decrypted with the k and v of this same
   * object, and the polling loop reuses it.
   */
  private Params mSylaLinPayRequestParam;
  private String alipayUid = "";
  /**
   * Last failure message. After the failure screen returns, onActivityResult uses it to decide
   * whether the failure is final enough to reuse the bill number.
   */
  private String errorMessage = "";
  /**
   * Upper bound on query attempts for the Alipay and SylaLin polling loops. onCreate replaces it
   * from configuration with a floor of 2.
   */
  private int maxQuery = 10;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pay_with_barcode_activity);
    ButterKnife.bind(this);
    //初始化支付查询次数
    maxQuery = GCFunc.getSelfMPayErrRequeryNum();
    // A configured value of 0, 1 or a negative number is raised to 2, so polling always allows at
    // least two attempts.
    if (maxQuery <= 2) {
      maxQuery = 2;
    }

    try {
      if (ExtFunc.isHp(this)) {
        thePlsTextView.setText(Html.fromHtml("请打开<font color= '#00afff'>支付宝、微信</font>或<font color= '#00afff'>云闪付</font>付款码对准扫码口进行扫描"));
      } else {
        thePlsTextView.setText(Html.fromHtml("请打开<font color= '#00A9F0'>支付宝、微信</font>或<font color= '#00A9F0'>云闪付</font>付款码对准扫码口进行扫描"));
      }
    } catch (Exception e) {
      DbLog.writeLog("结账", billNo, "设置 fromHtml 异常：" + e.getLocalizedMessage());
    }

    // The bill number must be read before initData, since the rounding and balance lookups there
    // query the database by it.
    billNo = BillNoUtil.getBillNo();
    payViewModel = PayViewModel.shareInstance();
    // A true result means the amount due is zero and a dialog is already finishing the screen, so
    // no amounts, items or transactions are set up.
    if (initData())
      return;

    // Read from the database, not from the sale flows, and rounded to 2 places before being shown
    // and spoken.
    mPayQty = ExtFunc.round(DbDao.getBillItemQty(billNo), 2);
    mPayAmt = ExtFunc.round(DbDao.getBillTotalAmount(billNo), 2);
    // Overwrites any value initData left in mPayAmt, so the charged amount excludes flows already
    // paid, including CHG or GIF flows added in initData.
    mPayAmt = mPayAmt - ExtFunc.round(payViewModel.getAlreadyPayAmt(), 2);

    //组织商品
    JSONArray itemsJsonArray = new JSONArray();// Json数组的最外层
    JSONObject itemJsonObject;
    pay_subno = GCFunc.pay_subno();
    // Builds one JSON object per sale line. goods_id comes from the item's self code when
    // pay_subno is on, otherwise from the item number, with blanks sent as empty strings.
    for (SaleFlow saleFlow : SaleViewModel.shareInstance().getSaleFlows()) {
      itemJsonObject = new JSONObject();
      try {
        if (pay_subno) {
          itemJsonObject.put("goods_id", TextUtils.isEmpty(saleFlow.item_subno) ? "" : saleFlow.item_subno.trim());
        } else {
          itemJsonObject.put("goods_id", TextUtils.isEmpty(saleFlow.item_no) ? "" : saleFlow.item_no.trim());
        }
        itemJsonObject.put("goods_name", saleFlow.item_name);
        itemJsonObject.put("quantity", ExtFunc.round(saleFlow.sale_qnty, 2));
        itemJsonObject.put("price", ExtFunc.round(saleFlow.sale_price, 2));
        // This check runs after the other fields are put. It returns from onCreate itself, so the
        // amounts, the face-pay routing and the payCode routing below do not run.
        if (pay_subno && TextUtils.isEmpty(saleFlow.item_subno)) {
          Toast.makeText(this, "商品自编码不能为空", Toast.LENGTH_SHORT).show();
          return;
        }
        itemJsonObject.put("item_subno", TextUtils.isEmpty(saleFlow.item_subno) ? "" : saleFlow.item_subno.trim());
        itemsJsonArray.put(itemJsonObject);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // Serialised once here. verify builds its own copy, because its amount and item list are
    // computed at the moment the verification marker is scanned.
    mItemsJsonStr = itemsJsonArray.toString();
    Log.debug(" 扫码支付 itemsJsonStr:" + mItemsJsonStr);

    // 所有金额都可以优惠，不可优惠金额为0
    mDiscountAbleAmt = mPayAmt;
    mUnDiscountAbleAmt = 0;

    try {
      double promotionAmount = DbDao.getBillPromotionAmount(billNo);    // 优惠金额
      // The original price and savings appear only when the rounded promotion exceeds 0. The
      // strike-through flag is ORed into the existing paint flags so that other flags are kept.
      if (ExtFunc.round(promotionAmount, 2) > 0) {
        double originalAmount = DbDao.getBillSrcTotalAmount(billNo);  // 原总金额
        theSrcPriceTextView.setText(String.format("原价￥%s", ExtFunc.formatDoubleValueEx(originalAmount)));
        theSrcPriceTextView.getPaint().setFlags(theSrcPriceTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        theSrcPriceTextView.setVisibility(View.VISIBLE);
        thePromotionTextView.setText(String.format("已优惠￥%s", ExtFunc.formatDoubleValueEx(promotionAmount)));
        thePromotionTextView.setVisibility(View.VISIBLE);
      } else {
        theSrcPriceTextView.setVisibility(View.GONE);
        thePromotionTextView.setVisibility(View.GONE);
      }

      DbLog.writeLog("扫码付款", billNo, "商品总件数：" + mPayQty + ", 获取付款金额：" + mPayAmt);
      theShouldPayTextView.setText("应付(共" + mPayQty + "件)");
      DbLog.writeLog("扫码付款", billNo, "theShouldPayTextView.getText：" + theShouldPayTextView.getText());
      DbLog.writeLog("扫码付款", billNo, "获取付款金额(formatDoubleValueEx)：" + ExtFunc.formatDoubleValueEx(mPayAmt));
      theAmtTextView.setText("￥" + ExtFunc.formatDoubleValueEx(mPayAmt));
      DbLog.writeLog("扫码付款", billNo, "theAmtTextView.getText：" + theAmtTextView.getText().toString());
    } catch (Exception e) {
      DbLog.writeLog("结账", billNo, "设置金额和数量异常：" + e.getLocalizedMessage());
      // Fallback display used when formatting or the database throws. It shows the raw double
      // without ExtFunc formatting.
      theShouldPayTextView.setText("应付(共" + mPayQty + "件)");
      theAmtTextView.setText("￥" + mPayAmt);
    }
    setLogImg(theShopLogoImageView);

    if (ExtFunc.isHp(this)) {
      theTitleImageView.setVisibility(View.VISIBLE);
    }

    // 根据输入的支付方式调起对应扫码界面
    Intent intent = getIntent();
    //刷脸付款相关参数
    facePay = intent.getStringExtra("facePay");
    //选择付款界面直接进入付款相关参数
    payCode = intent.getStringExtra("paycode");

    // 刷脸支付
    if (!TextUtils.isEmpty(facePay)) {
      DbLog.writeLog("扫码界面", billNo, facePay + "扫码成功时候跳转到扫码界面创建交易");
      //facePay参数说明 : 支付宝：ZFB  微信：WX  思迅：SWX
      if (facePay.equalsIgnoreCase("ZFB")) {
        alipayUid = intent.getStringExtra("alipayUid");
        mFToken = intent.getStringExtra("security_code");
        mPayWay = "ZFB";
        //创建支付宝交易
        createTransZFB(mFToken, "security_code");
      } else if (facePay.equalsIgnoreCase("WX")) {
        mFace_code = intent.getStringExtra("face_code");
        String outTradeNo = intent.getStringExtra("outTradeNo");
        String openid = intent.getStringExtra("openid");
        mSubOpenId = intent.getStringExtra("subOpenId");
        mPayWay = "WXZ";
        //创建微信交易
        createTransWX(outTradeNo, "", mFace_code, openid, mSubOpenId);
      } else if (facePay.equalsIgnoreCase("SWX")) {
        mFace_code = intent.getStringExtra("face_code");
        // 这两个参数未使用
        String openid = intent.getStringExtra("openid");
        mSubOpenId = intent.getStringExtra("subOpenId");
        String outTradeNo = intent.getStringExtra("outTradeNo");
        mPayWay = "SWX";
        //创建思迅支付交易
        createTransSylalinPay(mFace_code);
      }
    }

    DbLog.writeLog("结账", billNo, "进入扫码支付界面，PayWay：" + mPayWay);
    // An exact zero balance skips the channels. onPaySuccess adds no flow because nothing is owed
    // and goes straight to PayCommitActivity.
    if (mPayAmt == 0.0) {
      DbLog.writeLog("结账", billNo, "待付金额为0");
      onPaySuccess("", "", "", "", "");
    }

    // A code chosen on the pay-way screen goes through the same guards as a scanned code, with
    // spaces removed before routing.
    if (!TextUtils.isEmpty(payCode)) {
      DbLog.writeLog("扫码结账", billNo, "选择付款界面直接进入：" + payCode);
      if (isDestroyed())
        return;
      if (mBeganPay) {
        Toast.makeText(this, "正在创建交易,请耐心等待！", Toast.LENGTH_SHORT).show();
        return;
      }
      if (isQuery) {
        Toast.makeText(this, "正在查询交易,请耐心等待！", Toast.LENGTH_SHORT).show();
        return;
      }
      String token = payCode.replace(" ", "");
      createTrans(token);
    }
  }

  /**
   * Returns true only when the screen must close because nothing is payable. The rounding,
   * random-reduction and zero checks apply only when face type is 0 and a single pay way is
   * configured.
   */
  private boolean initData() {
    if (GCFunc.getFaceType() == 0) {
      // 判断是否只有一种支付方式
      isOnlyOnePayWay = SelectPayWayActivity.isOnlyOnePayWay();

      if (isOnlyOnePayWay) {
        if (null != theCancelButton) {
          theCancelButton.setText("取消订单");
        }
        chgExists = false;
        boolean chgFound = false;
        // Looks for an existing CHG flow so that rounding is not added twice when the screen is
        // opened again for the same bill.
        if (payViewModel.getPayFlows() != null && !payViewModel.getPayFlows().isEmpty()) {
          for (PayFlow payFlow : payViewModel.getPayFlows()) {
            if (payFlow.pay_way.equalsIgnoreCase("CHG")) {
              chgFound = true;
              break;
            }
          }
        }

        //只有一种支付方式，需要进行舍位抹零计算
        mShouldPayAmount = mPayAmt = ExtFunc.round(DbDao.getBillTotalAmount(billNo), 2);
        if (GCFunc.isRoundPrice()) {
          double mSrcDiffAmount;
          // Rounding mode. With 12.37, mode 1 gives (int)(123.7)/10.0 = 12.3 and mode 2 gives 12 *
          // 100 / 100.0 = 12.0. Modes 3 and 4 use ExtFunc.round to 0 and 1 decimals. Mode 0 or an
          // unknown mode keeps the total.
          int PosAmtEndDec = ExtFunc.parseInt(DbDao.getSysParam("PosAmtEndDec", "0"));
          if (PosAmtEndDec == 1) {
            //舍去分
            mShouldPayAmount = ((int) (mPayAmt * 10)) / 10.0;
          } else if (PosAmtEndDec == 2) {
            //舍去角和分
            mShouldPayAmount = ((int) (mPayAmt)) * 100 / 100.0;
          } else if (PosAmtEndDec == 3) {
            //四舍五入到元
            mShouldPayAmount = ExtFunc.round(mPayAmt, 0);
          } else if (PosAmtEndDec == 4) {
            //四舍五入到一位小数
            mShouldPayAmount = ExtFunc.round(mPayAmt, 1);
          }
          //如果本身有CHG，为避免数据重复，不执行抹零操作
          if (PosAmtEndDec != 0 && !chgFound) {
            // Rounding difference recorded as a CHG flow. From 12.37 to 12.3 it adds 0.07, and
            // chgExists tells onDestroy to remove that flow again.
            mSrcDiffAmount = ExtFunc.round(mPayAmt - mShouldPayAmount, 2);
            if (Double.compare(mSrcDiffAmount, 0.0) != 0) {
              chgExists = true;
              payViewModel.addPayFlow("CHG", "", mSrcDiffAmount, "", ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
              DbLog.writeLog("结账", BillNoUtil.getBillNo(), "扫码支付新增四舍五入抹零支付流水：" + mSrcDiffAmount + ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
            }
          }
        }

        // 查看是否有随机立减标识，如若有将其添加到支付流水
        pRandInfo = getIntent().getParcelableExtra("pPrandInfo");
        if (pRandInfo != null) {
          // The reduction is capped at the amount due. A 5.00 reduction on a 3.00 balance records
          // a 3.00 GIF flow.
          double ranAmt = pRandInfo.specAmt;
          if (ranAmt > mShouldPayAmount)
            ranAmt = mShouldPayAmount;
          payViewModel.addPayFlow("GIF", "", ranAmt,
            "随机立减促销单据号：" + pRandInfo.plan_no + " 立减金额" + ranAmt + "元",
            ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
          DbLog.writeLog("结账", BillNoUtil.getBillNo(), "只有一种支付情况下，扫码支付新增立减促销支付流水：" + ranAmt);
          //重新取当前待付金额
          mShouldPayAmount = payViewModel.getCurrentNeedPayAmt();
        }

        // A zero or negative balance cannot be charged. The dialog finishes the screen when
        // confirmed, and true stops onCreate.
        if (mShouldPayAmount <= 0) {
          SylalinAlertDialog.confirm(
            this,
            getString(R.string.notice),
            "应付金额为0，不能结算",
            getString(R.string.confirm),
            // 点击确定后，返回上一界面
            new SylalinAlertDialog.ActionListener() {
              @Override
              public void onClick() {
                PayWithBarcodeActivity.this.finish();
              }
            });
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A touch within 500 ms of the previous accepted one skips the prompt sound but still goes to
    // the normal touch handling.
    if (LimitClickUtil.isFastClick(500)) {
      return super.onTouchEvent(event);
    }
    //选择付款和刷脸付款界面不会播放声音
    if (TextUtils.isEmpty(facePay) && TextUtils.isEmpty(payCode))
      PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_pay_token1);
    return super.onTouchEvent(event);
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (isOnlyOnePayWay) {
      // When the parameter is "1", spoken prompts are off and only the short prompt sound plays.
      String strHasSeflpos = DbDao.getSysParam("SelfPosStopPlayVoice", "");
      //判断当前配置是否开启语音播报
      if (!TextUtils.equals(strHasSeflpos, "1")) {
        // The quantity is truncated to an int before it is spoken. The amount uses String.valueOf,
        // so 12.3 is spoken from the text "12.3".
        List<String> sumTips = new VoiceTemplate().prefix("sum").numString(String.valueOf((int) mPayQty)).suffix("sumtwo").gen();
        VoiceSpeaker.getInstance().speak(sumTips);
        List<String> amountTips = new VoiceTemplate().prefix("needpay").numString(String.valueOf(mShouldPayAmount)).suffix("yuan").suffixend("vc_pay_token1").gen();
        VoiceSpeaker.getInstance().speak(amountTips);
      } else {
        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_pay_token1);
      }
    } else if (TextUtils.isEmpty(facePay) && TextUtils.isEmpty(payCode))
      //选择付款和刷脸付款界面不会播放声音
      PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_pay_token1);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // 启动自动返回定时器
    startWaitTimer(MAX_WAIT_SECOND, this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // 停止自动返回定时器
    stopWaitTimer();
  }

  /**
   * Each change of the create flag resets the countdown, so a slow gateway request does not run
   * into the automatic timeout.
   */
  public void setBeganPay(boolean beganPay) {
    mBeganPay = beganPay;
    // 重置自动返回定时器
    resetWaitTimer();
  }

  @OnClick(R.id.thePromotionTextView)
  public void onPromotionTextViewClicked() {
    // The timer is stopped while the order detail dialog is open and restarted from the dialog's
    // completion callback. The Parcelable methods are empty because the callback carries no state.
    OrderDetailFragment fragment = OrderDetailFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
      @Override
      public void onComplete(boolean ok, Object obj, String message) {
        startWaitTimer(MAX_WAIT_SECOND, PayWithBarcodeActivity.this);
      }

      @Override
      public int describeContents() {
        return 0;
      }

      @Override
      public void writeToParcel(Parcel parcel, int flags) {
      }
    });
    stopWaitTimer();
    fragment.show(getFragmentManager(), null);
  }

  @OnClick(R.id.theCancelButton)
  public void onCancelButtonClicked() {
    // Repeated taps within 500 ms are ignored.
    if (LimitClickUtil.isFastClick(500)) {
      return;
    }
    DbLog.writeLog("扫码支付", billNo, "点击了返回：isQuery : " + isQuery + " mBeganPay : " + mBeganPay);

    // Cancel is refused while a transaction is being created or polled, so a payment that may
    // already be charged is not left behind.
    if (mBeganPay) {
      Toast.makeText(this, "正在创建交易,请耐心等待！", Toast.LENGTH_SHORT).show();
      return;
    }
    if (isQuery) {
      Toast.makeText(this, "正在查询交易,请耐心等待！", Toast.LENGTH_SHORT).show();
      return;
    }
    // With a single pay way and SelfPosCancelOrder set to "1", cancelling needs an authorisation
    // dialog. Otherwise the bill is marked as a barcode error bill and the screen closes with
    // RESULT_CANCELED.
    if (isOnlyOnePayWay && DbDao.getSysParam("SelfPosCancelOrder", "0").equalsIgnoreCase("1")) {
      // 停止自动返回定时器
      stopWaitTimer();
      AuthorizeDialogItemFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
        @Override
        public void onComplete(boolean ok, Object obj, String message) {
          // Only an approved authorisation cancels. The timer is restarted in both outcomes.
          if (ok) {
            // 标记异常单
            SaleViewModel.shareInstance().hasBarcodeErrorBill();
            // 返回
            setResult(RESULT_CANCELED);
            finish();
          }
          // 重新启动自动返回定时器
          startWaitTimer(MAX_WAIT_SECOND, PayWithBarcodeActivity.this);
        }

        @Override
        public int describeContents() {
          return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
        }
      }).show(getFragmentManager(), null);
    } else {
      // 标记异常单
      SaleViewModel.shareInstance().hasBarcodeErrorBill();
      // 返回
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Matches the request code built in onPayFailure, which is the class hash masked to its low 16
    // bits, the range Android accepts for request codes.
    if (requestCode == (PayWithBarcodeFailureActivity.class.hashCode() & 0xFFFF)) {
      if (data != null && data.hasExtra("continueQuery") && data.getBooleanExtra("continueQuery", false)) {
        DbLog.writeLog("结账", billNo, "从扫码支付失败界面返回点击再试一次");
        // "Try again" restarts polling straight away through queryTransResult1, without the
        // 3-second delay, using the request model already stored for the current channel.
        mQueryTimes = 1;
        theTitleTextView.setText("支付查询中,请勿做其他操作");
        isQuery = true;
        queryTransResult1();
      } else {
        DbLog.writeLog("结账", billNo, "从扫码支付失败界面返回");
        // Clearing facePay lets settleCode accept a new scan after a failed face payment.
        facePay = "";
        // 如果存在明显的失败，不用新增单号，继续扫码支付
        if (ExtFunc.isRealFailPay(errorMessage)) {
          DbLog.writeLog("结账", billNo, String.format("存在明显的失败【%s】，不用新增单号，继续扫码支付", errorMessage));
          //删除当前支付方式的核销支付流水，如无剩余核销支付流水则删除核销单
          GCD.dispatch_async_in_thread(() -> {
            List<?> lstSql = DbDao.getExceptionBill(billNo);
            if (lstSql != null && !lstSql.isEmpty()) {
              //有核销流水，删除当前支付的核销支付流水记录
              DbDao.removeExceptionBillPayFlow(billNo, mPayWay);
              //删除完毕后再查询一遍，如果支付流水没有核销支付，就全部删除当前笔的核销单
              if (DbDao.getExceptionBillPayFlows(billNo).isEmpty()) {
                DbLog.writeLog("结账", billNo, "删除核销单付款支付失败记录之后没有核销支付流水了，可以删除核销单，避免开启新单号！");
                DbDao.removeExceptionBill(billNo);
              }
            }
          });
        } else {
          try {
            // For any other failure the outcome is uncertain, so the bill is marked as an error
            // bill and the screen closes.
            SaleViewModel.shareInstance().hasErrorBill();
            finish();
          } catch (Exception e) {
            e.printStackTrace();
            DbLog.writeLog("结账", billNo, "从扫码支付失败界面返回关闭扫码界面异常" + e.getLocalizedMessage());
          }
        }
      }
    }
  }


  private void onPaySuccess(String tradNo, String outTradNo, String authCode, String thirdTradeNo, String buyerUid) {
    // A flow for the whole mPayAmt is added only while something is still owed. The record number
    // is tradNo for ZFB and outTradNo for every other channel.
    if (PayViewModel.shareInstance().getCurrentNeedPayAmt() > 0.0)
      PayViewModel.shareInstance().addPayFlow(mPayWay, "", mPayAmt, mPayWay.equalsIgnoreCase("ZFB") ? tradNo : outTradNo, authCode, outTradNo, thirdTradeNo, tradNo, buyerUid);
    updatePayState(tradNo, outTradNo, authCode);
    //付款成功后，调用绑定会员刷脸
    if (this.facePay != null && !TextUtils.isEmpty(this.facePay) && null != DbDao.getVipInfo()) {
      establishRelation(this.facePay.equalsIgnoreCase("ZFB") ? this.alipayUid : this.mSubOpenId, DbDao.getVipInfo() == null ? "" : DbDao.getVipInfo().card_id, this.facePay.equalsIgnoreCase("ZFB") ? "zfb" : "wx");
    }
    isQuery = false;
  }

  /**
   * 将本次刷的人脸与当前会员进行绑定
   *
   * @param searchtext alipayUid 或 subOpenId
   */
  private void establishRelation(String searchtext, String cardNo, String faceType) {
    // Does nothing unless face registration is enabled. The request carries the search text, card
    // number, face type and operator id, and a failure is only logged.
    if (!BaseDialogFragment.isFaceRegister())
      return;
    String url = WebApi.fullApi("call/GeneralQuery/Request");
    GeneralQueryRequest request = new GeneralQueryRequest("MemberUpdateForVipFace", new GeneralQueryParam("searchtext", searchtext));
    request.addParam(new GeneralQueryParam("card_no", cardNo));
    request.addParam(new GeneralQueryParam("face_type", faceType));
    request.addParam(new GeneralQueryParam("oper_id", DbDao.getSysParam("operID")));

    Http.asyncPostWithEncryption(this, url, request.toJson(), true, (errCode, response, errMessage) -> {
      if (isDestroyed())
        return;
      if (errCode != HttpResultCode.SUCCESS) {
        try {
          DbLog.writeLog("绑定会员脸码", cardNo, "绑定失败，errMessage: " + errMessage);
        } catch (Exception ignored) {
        }
      }
    });
  }

  private void updatePayState(String tradNo, String outTradNo, String authCode) {
    // Opens the commit screen only when the shared balance is zero or below. With an amount still
    // open, this screen stays in place.
    if (PayViewModel.shareInstance().getCurrentNeedPayAmt() <= 0.0) {
      Intent intent = new Intent(this, PayCommitActivity.class);
      intent.putExtra("tradeNo", tradNo);
      intent.putExtra("outTradeNo", outTradNo);
      startActivity(intent);
    }
  }

  /**
   * Records the message for onActivityResult and clears isQuery before opening the failure screen,
   * so a later scan or cancel is allowed again.
   */
  private void onPayFailure(String message) {
    theTitleTextView.setText("");
    errorMessage = message;
    isQuery = false;

    Intent intent = new Intent(this, PayWithBarcodeFailureActivity.class);
    intent.putExtra("PAY_WAY", mPayWay);
    intent.putExtra("PAY_AMT", mPayAmt);
    intent.putExtra("MESSAGE", errorMessage);
    startActivityForResult(intent, (PayWithBarcodeFailureActivity.class.hashCode() & 0xFFFF));
  }

  private void createTrans(String barcode) {
    Log.debug(barcode);
    DbLog.writeLog("结账", billNo, "选择了扫码支付，token：" + barcode);

    // A barcode containing the verification marker is not a payment code and goes to the
    // verification screen instead.
    if (barcode.contains("[]verification[]")) {
      verify();
    } else {
      if (SylaLinPayParam.getInstance() != null) {
        // Routing by first digit. With SylaLin parameters, "1" goes to SWX, "6" to SUP, and
        // everything else, including "2" and "3", to SZF. Without them, "1" goes to WXZ and
        // everything else to ZFB.
        if (barcode.startsWith("1"))
          mPayWay = "SWX";
        else if (barcode.startsWith("2") || barcode.startsWith("3"))
          mPayWay = "SZF";
        else if (barcode.startsWith("6"))
          mPayWay = "SUP";
        else
          mPayWay = "SZF";
        DbLog.writeLog("结账", billNo, "选择了扫码支付，PayWay：" + mPayWay + "--getInstance不为空");
      } else {
        if (barcode.startsWith("1"))
          mPayWay = "WXZ";
        else
          mPayWay = "ZFB";
        DbLog.writeLog("结账", billNo, "选择了扫码支付，PayWay：" + mPayWay + "--getInstance为空");
      }

      // ZFB and WXZ have their own paths. SWX, SZF and SUP all go through the SylaLin gateway.
      switch (mPayWay) {
        case "ZFB":
          // 创建支付宝交易
          createTransZFB(barcode, "");
          break;
        case "WXZ":
          createTransWX(billNo, barcode, "", "", "");
          break;
        default:
          // 创建思迅支付交易
          createTransSylalinPay(barcode);
          break;
      }
    }
  }

  private void verify() {
    try {
      double billPayAmount = 0.0;
      // Sums only the flows whose pay way GCFunc.isShpPayWay accepts, skipping null entries. The
      // amount sent to verification is the bill total minus that sum.
      for (PayFlow payFlow : Collections2.filter(PayViewModel.shareInstance().getPayFlows(), flow -> flow != null && GCFunc.isShpPayWay(flow.pay_way))) {
        billPayAmount += payFlow.pay_amount;
      }
      double payAmt = DbDao.getBillTotalAmount(billNo) - billPayAmount;
      JSONArray itemsJsonArray = new JSONArray();// Json数组的最外层
      JSONObject itemJsonObject;

      for (SaleFlow saleFlow : SaleViewModel.shareInstance().getSaleFlows()) {
        itemJsonObject = new JSONObject();
        try {
          if (pay_subno) {
            itemJsonObject.put("goods_id", TextUtils.isEmpty(saleFlow.item_subno) ? "" : saleFlow.item_subno.trim());
          } else {
            itemJsonObject.put("goods_id", TextUtils.isEmpty(saleFlow.item_no) ? "" : saleFlow.item_no.trim());
          }
          itemJsonObject.put("goods_name", saleFlow.item_name);
          itemJsonObject.put("quantity", ExtFunc.round(saleFlow.sale_qnty, 2));
          itemJsonObject.put("price", ExtFunc.round(saleFlow.sale_price, 2));
          // Same self-code rule as onCreate. A line without a self code stops verification with a
          // toast.
          if (pay_subno && TextUtils.isEmpty(saleFlow.item_subno)) {
            Toast.makeText(this, "商品自编码不能为空", Toast.LENGTH_SHORT).show();
            return;
          }
          itemJsonObject.put("item_subno", TextUtils.isEmpty(saleFlow.item_subno) ? "" : saleFlow.item_subno.trim());
          itemsJsonArray.put(itemJsonObject);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      Intent intent = new Intent(this, DirectVerifyPayActivity.class);
      intent.putExtra("payAmt", payAmt);
      // The whole amount is passed as discountable and 0 as undiscountable, the same split
      // onCreate uses for Alipay.
      intent.putExtra("discountAmt", payAmt);
      intent.putExtra("unDiscountAmt", 0.0);
      intent.putExtra("itemsJsonStr", itemsJsonArray.toString());
      DbLog.writeLog("结账", billNo, "进入核销界面 - payAmt:" + payAmt + " itemsJsonStr:" + itemsJsonArray.toString());
      // The request code masks the class hash to its low 8 bits.
      startActivityForResult(intent, (DirectVerifyPayActivity.class.hashCode() & 0xFF));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 这是 createTransZFB 创建支付宝支付平台交易
   */
  @SuppressLint("SetTextI18n")
  private void createTransZFB(String token, String faceType) {
    try {
      // 开始创建交易
      setBeganPay(true);
      theTitleTextView.setText("正在创建交易单...");
      String security_code = "";

      // faceType 非空时为刷脸支付，用 faceToken 签名得到 security_code
      if (!TextUtils.isEmpty(faceType)) {
        try {
          //先判断本机是否安装了支付宝 IoT 服务和 IoT Master
          if (DetectionIotSystem.getInstance().ifInstallIotService(this) == 0 && DetectionIotSystem.getInstance().ifInstallIotMaster(this) == 0) {
            security_code = APIManager.getInstance().getPaymentAPI().signWithFaceToken(token);
          }
        } catch (Exception e) {
          e.printStackTrace();
          DbLog.writeLog("刷脸 APIManager.sign失败", billNo, e.getLocalizedMessage());
        }
      }
      mAlipayInfoV2 = AliPayViewModel.makePayRequestModel(this, billNo, mPayAmt, mDiscountAbleAmt, mUnDiscountAbleAmt, mItemsJsonStr, token, faceType, security_code);
      // A null model means the Alipay settings are missing. The create flag is cleared so that
      // another scan is accepted.
      if (null == mAlipayInfoV2) {
        theTitleTextView.setText("交易单创建失败，后台未正确配置支付宝参数");
        setBeganPay(false);
        return;
      }
      DbLog.writeLog("支付宝", billNo, "创建交易，参数：" + mAlipayInfoV2.toJson());

      theProgressBar.setVisibility(View.VISIBLE);
      // The local verify bill is written before the remote call, so a record exists whatever the
      // callback later reports.
      DbDao.writeVerifyBill(this, billNo, "ZFB", mPayAmt, mAlipayInfoV2.trade_no, mAlipayInfoV2.out_trade_no, mAlipayInfoV2.auth_code,
        ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"), "");
      AliPayViewModel.createTrans(mAlipayInfoV2, (errCode, response, errMessage) -> {
        DbLog.writeLog("支付宝", billNo, "创建交易，返回状态：" + errCode + errMessage);
        // Cleared before the destroyed check so the flag is reset even if the screen is gone. An
        // outcome that is neither FAILED nor SUCCESS means the buyer has not confirmed yet, and
        // polling starts at attempt 1.
        setBeganPay(false);
        // 界面已销毁则不再处理
        if (isDestroyed())
          return;
        theProgressBar.setVisibility(View.GONE);
        if (errCode == AliPayViewModel.ResultCode.FAILED) {
          DbLog.writeLog("支付宝", billNo, "交易失败，原因：" + errMessage);
          theTitleTextView.setText(String.format("交易失败，原因：%s", errMessage));
          onPayFailure(errMessage);
        } else if (errCode == AliPayViewModel.ResultCode.SUCCESS) {
          DbLog.writeLog("支付宝", billNo, "交易成功，out_trade_no：" + response.out_trade_no + " trade_no:" + response.trade_no);
          theTitleTextView.setText("支付成功");    // 用户付款时直接显示支付成功
          onPaySuccess(response.trade_no, response.out_trade_no, "", "", response.buyer_user_id);
        } else {
          DbLog.writeLog("支付宝", billNo, "等待用户支付：" + errMessage);
          mQueryTimes = 1;
          theTitleTextView.setText("等待用户支付,请勿做其他操作");
          isQuery = true;
          queryTransResult();
        }
      });
    } catch (Exception e) {
      setBeganPay(false);
      e.printStackTrace();
      theTitleTextView.setText(String.format("创建交易单失败：%s", e.getLocalizedMessage()));
    }
  }

  /**
   * The billNo parameter shadows the field. For face pay it carries the face flow's outTradeNo,
   * while the verify bill below is always written with this.billNo.
   */
  private void createTransWX(String billNo, String barcode, String face, String openId, String subOpenId) {
    try {
      theTitleTextView.setText("正在创建交易单...");
      setBeganPay(true);
      mWxPayInfo = WxPayViewModel.makePayRequestModel(this, billNo, mPayAmt, barcode, face, openId, subOpenId, mItemsJsonStr);
      if (null == mWxPayInfo) {
        theTitleTextView.setText("交易单创建失败，后台未正确配置微信支付参数");
        setBeganPay(false);
        return;
      }

      DbLog.writeLog("微信支付", billNo, "创建交易，参数：" + mWxPayInfo.toJson());
      theProgressBar.setVisibility(View.VISIBLE);
      String payType = "WXZ";
      String prefixCode = "";
      // A face code switches the verify record to "face_code@WXE". A scanned code writes "@WXZ".
      if (!TextUtils.isEmpty(face)) {
        payType = "WXE";
        prefixCode = face;
      }
      // 本地创建核销单
      DbDao.writeVerifyBill(this, this.billNo, "WXZ", mPayAmt, prefixCode + "@" + payType, mWxPayInfo.out_trade_no, mWxPayInfo.auth_code,
        ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"), "");
      WxPayViewModel.createTrans(mWxPayInfo, (errCode, response, errMessage) -> {
        DbLog.writeLog("微信支付", billNo, "创建交易，返回状态：" + errCode + errMessage);
        // 交易创建结束
        setBeganPay(false);
        // 界面已销毁则不再处理
        if (isDestroyed())
          return;
        theProgressBar.setVisibility(View.GONE);
        if (errCode == WxPayViewModel.ResultCode.FAILED) {
          DbLog.writeLog("微信支付", billNo, "交易失败，原因：" + errMessage);
          theTitleTextView.setText(String.format("交易失败，原因：%s", errMessage));
          onPayFailure(errMessage);
        } else if (errCode == WxPayViewModel.ResultCode.SUCCESS) {
          DbLog.writeLog("微信支付", billNo, "交易成功，out_trade_no：" + mWxPayInfo.out_trade_no + " trade_no:" + response.transaction_id + " 用户id：mWxPayInfo.sub_openid = " + mWxPayInfo.sub_openid + "  response.sub_openid = " + response.sub_openid);
          theTitleTextView.setText("支付成功");
          // 上报微信，标记订单已支付
          reportOrder(response.transaction_id, mWxPayInfo.out_trade_no);
          // For face pay, the sub-openid from the request is preferred when present. Otherwise the
          // one in the response is used.
          String buyerOpenId = !TextUtils.isEmpty(face) && !TextUtils.isEmpty(mWxPayInfo.sub_openid) ? mWxPayInfo.sub_openid : response.sub_openid;
          onPaySuccess(response.transaction_id, mWxPayInfo.out_trade_no, mWxPayInfo.auth_code, "", buyerOpenId);
        } else {
          DbLog.writeLog("微信支付", billNo, "等待用户支付：" + errMessage);
          mQueryTimes = 1;
          theTitleTextView.setText("等待用户支付,请勿做其他操作");
          isQuery = true;
          queryTransResult();
        }
      });
    } catch (Exception e) {
      setBeganPay(false);
      e.printStackTrace();
      theTitleTextView.setText(String.format("创建交易单失败：%s", e.getLocalizedMessage()));
    }
  }

  /**
   * Sends the transaction id under the key mch_id together with the out trade number. Null or
   * non-SUCCESS answers are only printed, and the payment result is not changed.
   */
  public void reportOrder(String transAction, String outTradId) {
    Map map = new HashMap();
    map.put("mch_id", transAction);
    map.put("out_trade_no", outTradId);
    //上报（WxPayFace：微信SDK提供的类）
    WxPayFace.getInstance().reportOrder(map, new IWxPayfaceCallback() {
      @Override
      public void response(Map info) throws RemoteException {
        if (info == null) {
          new RuntimeException("调用返回为空").printStackTrace();
          return;
        }
        String return_code = (String) info.get("return_code");
        String return_msg = (String) info.get("return_msg");
        android.util.Log.d("WxPayFace", "response info :: " + return_code + " | " + return_msg);
        if (return_code == null || !return_code.equals("SUCCESS")) {
          new RuntimeException("调用返回非成功信息: " + return_msg).printStackTrace();
          return;
        }
        android.util.Log.d("WxPayFace", "调用返回成功");
      }
    });

  }


  private void createTransSylalinPay(String barcode) {
    try {
      setBeganPay(true);
      theTitleTextView.setText("正在创建交易单...");
      // 按付款码前缀确定支付渠道
      mSylaLinPayRequestParam = SylaLinPayViewModel.makePayRequestParam(this, billNo, mPayAmt, barcode.startsWith("1") ? "WX" : barcode.startsWith("6") ? "UNIONPAY" : "ALI", mItemsJsonStr, barcode);
      if (null == mSylaLinPayRequestParam) {
        theTitleTextView.setText("交易单创建失败，后台未正确配置思迅支付参数");
        setBeganPay(false);
        return;
      }

      DbLog.writeLog("思迅Pay", billNo, "创建交易，参数：" + mSylaLinPayRequestParam.toJson());
      theProgressBar.setVisibility(View.VISIBLE);
      // 本地创建核销单
      DbDao.writeVerifyBill(this, billNo, barcode.startsWith("1") ? "SWX" : barcode.startsWith("6") ? "SUP" : "SZF", mPayAmt, mSylaLinPayRequestParam.ylcGeneralParams.trade_no, mSylaLinPayRequestParam.ylcGeneralParams.out_trade_no,
        mSylaLinPayRequestParam.ylcGeneralParams.auth_code,
        ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"), "");
      SylaLinPayViewModel.createTrans(mSylaLinPayRequestParam, (errCode, response, errMessage) -> {
        setBeganPay(false);
        DbLog.writeLog("思迅Pay", billNo, "创建交易，返回状态：" + errCode + errMessage);
        // 界面已销毁则不再处理
        if (isDestroyed())
          return;
        theProgressBar.setVisibility(View.GONE);
        // A transport-level SUCCESS only means the gateway answered. The decrypted body's code
        // decides between paid, waiting and failed.
        if (errCode == SylaLinPayViewModel.ResultCode.FAILED) {
          DbLog.writeLog("思迅Pay", billNo, "交易失败，原因：" + errMessage);
          theTitleTextView.setText(String.format("交易失败，原因：%s", errMessage));
          onPayFailure(errMessage);
        } else if (errCode == SylaLinPayViewModel.ResultCode.SUCCESS) {
          // The response is decrypted with the k and v of the same request param object, so
          // mSylaLinPayRequestParam must not be replaced before this callback runs.
          PayDecodeInfo payDecodeInfo = new Gson().fromJson(AesUtil.decrypt(response.rsp_aes_data, mSylaLinPayRequestParam.ylcRsa.k, mSylaLinPayRequestParam.ylcRsa.v), PayDecodeInfo.class);
          DbLog.writeLog("思迅Pay", "", "请求的Response：" + payDecodeInfo.toString());
          if ("SUCCESS".equalsIgnoreCase(payDecodeInfo.code)) {
            DbLog.writeLog("思迅Pay", billNo, "交易成功，out_trade_no：" + payDecodeInfo.out_trade_no + " trade_no:" + payDecodeInfo.trade_no);
            theTitleTextView.setText("支付成功");
            onPaySuccess(payDecodeInfo.trade_no, payDecodeInfo.out_trade_no, ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"), payDecodeInfo.third_trade_no, TextUtils.equals("WX", payDecodeInfo.pay_way) ? payDecodeInfo.sub_openid : payDecodeInfo.buyer_user_id);
          } else if ("WAIT_BUYER_PAY".equalsIgnoreCase(payDecodeInfo.code)) {
            DbLog.writeLog("思迅Pay", billNo, "等待用户支付：" + errMessage);
            mQueryTimes = 1;
            theTitleTextView.setText("等待用户支付,请勿做其他操作");
            isQuery = true;
            queryTransResult();
          } else {
            // Any other body code fails the payment, with the code added to the message in
            // brackets, so message "x" with code "C" becomes "x[C]".
            onPayFailure(TextUtils.isEmpty(payDecodeInfo.code) ? errMessage : errMessage + "[" + payDecodeInfo.code + "]");
            return;
          }
        } else {
          DbLog.writeLog("思迅Pay", billNo, "等待用户支付：" + errMessage);
          mQueryTimes = 1;
          theTitleTextView.setText("等待用户支付,请勿做其他操作");
          isQuery = true;
          queryTransResult();
        }
      });
    } catch (Exception e) {
      setBeganPay(false);
      e.printStackTrace();
      theTitleTextView.setText(String.format("创建交易单失败：%s", e.getLocalizedMessage()));
    }
  }

  /**
   * Waits 3 seconds on the main handler before the first query so the buyer has time to confirm.
   * It then picks the poller by mPayWay with the same rule as createTrans.
   */
  private void queryTransResult() {
    // 等待3秒
    mHandler.postDelayed(() -> {
      switch (mPayWay) {
        case "ZFB":
          queryTransResultZFB();
          break;
        case "WXZ":
          queryTransResultWX();
          break;
        default:
          queryTransResultSylalinPay();
          break;
      }
    }, 3000);
  }

  /**
   * Same dispatch without the delay. onActivityResult uses it when the user asks to query again.
   */
  private void queryTransResult1() {
    switch (mPayWay) {
      case "ZFB":
        queryTransResultZFB();
        break;
      case "WXZ":
        queryTransResultWX();
        break;
      default:
        queryTransResultSylalinPay();
        break;
    }
  }

  private void queryTransResultZFB() {
    // Set before the async call so scans and cancel stay blocked for the whole loop. The posted
    // runnable shows the current attempt number and then increments it.
    isQuery = true;
    mHandler.post(() -> {
      theProgressBar.setVisibility(View.VISIBLE);
      theTitleTextView.setText(String.format("正在查询支付结果，第%d次查询", mQueryTimes++));
      DbLog.writeLog("支付宝", billNo, String.format("正在查询支付结果，第%d次查询", mQueryTimes));
    });
    AliPayViewModel.queryTransState(mAlipayInfoV2, (errCode, response, errMessage) -> {
      // 界面已销毁则不再处理
      if (isDestroyed()) {
        isQuery = false;
        return;
      }
      try {
        if (errCode == AliPayViewModel.ResultCode.FAILED) {
          DbLog.writeLog("支付宝", billNo, "交易失败，原因：" + errMessage);
          theProgressBar.setVisibility(View.GONE);
          theTitleTextView.setText(String.format("交易失败，原因：%s", errMessage));
          onPayFailure(errMessage);
        } else if (errCode == AliPayViewModel.ResultCode.SUCCESS) {
          theProgressBar.setVisibility(View.GONE);
          theTitleTextView.setText("支付成功");
          DbLog.writeLog("支付宝", billNo, "交易成功，out_trade_no：" + response.out_trade_no + " trade_no:" + response.trade_no);
          onPaySuccess(response.trade_no, response.out_trade_no, "", "", response.buyer_user_id);
        } else {
          // Gives up once the counter passes maxQuery. Otherwise it sleeps 3 seconds on a
          // background thread and calls itself again, each call adding one more attempt.
          if (mQueryTimes > maxQuery) {
            DbLog.writeLog("支付宝", billNo, "交易失败，原因：未能查询到支付结果");
            onPayFailure("未能查询到支付结果，请联系工作人员核实");
          } else {
            GCD.dispatch_async_in_thread(() -> {
              try {
                //查询间隔3秒
                Thread.sleep(3000);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              DbLog.writeLog("支付宝", billNo, String.format("交易失败，原因：%s", errMessage));
              queryTransResultZFB();
            });
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        try {
          DbLog.writeLog("支付宝", billNo, "交易失败，原因：" + e.getLocalizedMessage());
        } catch (Exception e1) {
        }
        theProgressBar.setVisibility(View.GONE);
        theTitleTextView.setText(String.format("交易失败，原因：%s", e.getLocalizedMessage()));
        // Any exception while handling a result counts as a failure, so the user always reaches
        // the failure screen instead of a stalled loop.
        onPayFailure("程序异常");
      }
    });
  }

  private void queryTransResultWX() {
    isQuery = true;
    mHandler.post(() -> {
      theProgressBar.setVisibility(View.VISIBLE);
      theTitleTextView.setText(String.format("正在查询支付结果，第%d次查询", mQueryTimes++));
      DbLog.writeLog("微信支付", billNo, String.format("正在查询支付结果，第%d次查询", mQueryTimes));
    });
    WxPayViewModel.queryTransState(mWxPayInfo, (errCode, response, errMessage) -> {
      // 界面已销毁则不再处理
      if (isDestroyed()) {
        isQuery = false;
        return;
      }
      try {
        if (errCode == WxPayViewModel.ResultCode.FAILED) {
          DbLog.writeLog("微信支付", billNo, "交易失败，原因：" + errMessage);
          theTitleTextView.setText(String.format("交易失败，原因：%s", errMessage));
          theProgressBar.setVisibility(View.GONE);
          onPayFailure(errMessage);
        } else if (errCode == WxPayViewModel.ResultCode.SUCCESS) {
          DbLog.writeLog("微信支付", billNo, "交易成功，out_trade_no：" + mWxPayInfo.out_trade_no + " trade_no:" + response.transaction_id + " 用户id：mWxPayInfo.sub_openid = " + mWxPayInfo.sub_openid + "  response.sub_openid = " + response.sub_openid);
          theTitleTextView.setText("支付成功");
          theProgressBar.setVisibility(View.GONE);
          // The request's sub-openid is preferred whenever it is non-empty, not only for face pay.
          // Otherwise the response's value is used.
          String openId = !TextUtils.isEmpty(mWxPayInfo.sub_openid) ? mWxPayInfo.sub_openid : response.sub_openid;
          onPaySuccess(response.transaction_id, mWxPayInfo.out_trade_no, mWxPayInfo.auth_code, "", openId);
        } else {
          // The WeChat loop checks against a fixed 10, not maxQuery, and increments the counter in
          // this check.
          if (mQueryTimes++ > 10) {
            // 查询次数达到限制，查询失败
            theProgressBar.setVisibility(View.GONE);
            onPayFailure("查询超时，未能查询到支付结果，请联系工作人员核实");
            DbLog.writeLog("微信支付", billNo, "查询超时，未能查询到支付结果");
          } else {
            GCD.dispatch_async_in_thread(() -> {
              try {
                Thread.sleep(3000);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              DbLog.writeLog("微信支付", billNo, String.format("交易失败，原因：%s", errMessage));
              queryTransResultWX();
            });
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        DbLog.writeLog("微信支付", billNo, "交易失败，原因：" + e.getLocalizedMessage());
        theTitleTextView.setText(String.format("交易失败，原因：%s", e.getLocalizedMessage()));
        theProgressBar.setVisibility(View.GONE);
        onPayFailure("程序异常：" + e.getLocalizedMessage());
      }
    });
  }

  private void queryTransResultSylalinPay() {
    isQuery = true;
    mHandler.post(() -> {
      theProgressBar.setVisibility(View.VISIBLE);
      theTitleTextView.setText(String.format("正在查询支付结果，第%d次查询", mQueryTimes++));
      DbLog.writeLog("思迅Pay", billNo, String.format("正在查询支付结果，第%d次查询", mQueryTimes));
    });
    SylaLinPayViewModel.queryTransState(mSylaLinPayRequestParam, (errCode, response, errMessage) -> {
      // 界面已销毁则不再处理
      if (isDestroyed()) {
        isQuery = false;
        return;
      }
      try {
        // FAILED is accepted only after the first attempt. An early FAILED falls through to the
        // pending branch and is retried, so one transient gateway error does not end the payment.
        if (errCode == SylaLinPayViewModel.ResultCode.FAILED && (mQueryTimes - 1) > 1) {
          DbLog.writeLog("思迅Pay", billNo, "交易失败，原因：" + errMessage);
          theProgressBar.setVisibility(View.GONE);
          theTitleTextView.setText(String.format("交易失败，原因：%s", errMessage));
          onPayFailure(errMessage);
        } else if (errCode == SylaLinPayViewModel.ResultCode.SUCCESS) {
          // A transport SUCCESS here is taken as paid without checking a body code. The body is
          // decrypted with the same k and v used to create the transaction.
          QueryDecodeInfo queryDecodeInfo = new Gson().fromJson(AesUtil.decrypt(response.rsp_aes_data, mSylaLinPayRequestParam.ylcRsa.k, mSylaLinPayRequestParam.ylcRsa.v), QueryDecodeInfo.class);
          theProgressBar.setVisibility(View.GONE);
          theTitleTextView.setText("支付成功");
          DbLog.writeLog("思迅Pay", billNo, "交易成功，out_trade_no：" + queryDecodeInfo.out_trade_no + " trade_no:" + queryDecodeInfo.trade_no);
          onPaySuccess(queryDecodeInfo.trade_no, queryDecodeInfo.out_trade_no, ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"), queryDecodeInfo.third_trade_no, TextUtils.equals("WX", queryDecodeInfo.pay_way) ? queryDecodeInfo.sub_openid : queryDecodeInfo.buyer_user_id);
        } else {
          if (mQueryTimes > maxQuery) {
            DbLog.writeLog("思迅Pay", billNo, "交易失败，原因：未能查询到支付结果");
            onPayFailure("未能查询到支付结果，请联系工作人员核实");
          } else {
            GCD.dispatch_async_in_thread(() -> {
              try {
                //查询间隔3秒
                Thread.sleep(3000);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              DbLog.writeLog("思迅Pay", billNo, "交易失败，原因：" + errMessage);
              queryTransResultSylalinPay();
            });
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        try {
          DbLog.writeLog("思迅Pay", billNo, "交易失败，原因：" + e.getLocalizedMessage());
        } catch (Exception e1) {
        }
        theProgressBar.setVisibility(View.GONE);
        theTitleTextView.setText(String.format("交易失败，原因：%s", e.getLocalizedMessage()));
        onPayFailure("程序异常");
      }
    });
  }

  /**
   * 扫码枪输入直接就是enter键，就可以直接响应结算方法
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // The helper sees every key event first, and super still handles the event as usual.
    mScannerKeyEventHelper.analysisKeyEvent(event);
    return super.dispatchKeyEvent(event);
  }

  @Override
  public void settleCode(String barcode) {
    // 刷脸进入时拦截扫码
    if (!TextUtils.isEmpty(facePay)) {
      DbLog.writeLog("扫码结账", billNo, "用户刷脸过来，再使用扫码，拦截" + barcode);
      return;
    }

    Log.debug("PayWithBarcodeActivity---isVisible" + isVisible + "----onScanSuccess:" + barcode);
    // 记录扫码结果
    DbLog.writeLog("扫码结账", billNo, "扫码返回的结果barcode：" + barcode);
    if (isDestroyed())
      return;

    // A scan that arrives while a transaction is being created or polled only shows a toast, so a
    // second transaction cannot start on top of the first.
    if (mBeganPay) {
      Toast.makeText(this, "正在创建交易,请耐心等待！", Toast.LENGTH_SHORT).show();
      return;
    }
    if (isQuery) {
      Toast.makeText(this, "正在查询交易,请耐心等待！", Toast.LENGTH_SHORT).show();
      return;
    }

    // An empty barcode is dropped. Otherwise spaces are removed before createTrans reads the first
    // digit.
    if (mBeganPay || isQuery || TextUtils.isEmpty(barcode)) {
      return;
    } else {
      String token = barcode.replace(" ", "");
      createTrans(token);
    }
  }

  @Override
  public void didRemainSecondChanged(int remainSecond) {
    try {
      // The timeout cancels only when no create or query is running. It uses the same
      // authorisation rule as the cancel button.
      if (!mBeganPay && !isQuery && remainSecond <= 0) {
        if (isOnlyOnePayWay && DbDao.getSysParam("SelfPosCancelOrder", "0").equalsIgnoreCase("1")) {
          // 停止自动返回定时器
          stopWaitTimer();
          AuthorizeDialogItemFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
            @Override
            public void onComplete(boolean ok, Object obj, String message) {
              if (ok) {
                // 标记异常单
                SaleViewModel.shareInstance().hasBarcodeErrorBill();
                // 返回
                setResult(RESULT_CANCELED);
                finish();
              }
              // 重新启动自动返回定时器
              startWaitTimer(MAX_WAIT_SECOND, PayWithBarcodeActivity.this);
            }

            @Override
            public int describeContents() {
              return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
            }
          }).show(getFragmentManager(), null);
        } else {
          // 标记异常单
          SaleViewModel.shareInstance().hasBarcodeErrorBill();
          // 返回
          setResult(RESULT_CANCELED);
          finish();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    //清除chg 支付流水
    if (chgExists && null != payViewModel && payViewModel.getPayFlows().size() > 0) {
      for (PayFlow f : payViewModel.getPayFlows()) {
        if (f.pay_way.equalsIgnoreCase("CHG")) {
          payViewModel.removePayFlow(f);
          break;
        }
      }
    }
  }
}
