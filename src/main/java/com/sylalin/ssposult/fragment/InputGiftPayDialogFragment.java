/*
 * Runs a checkout dialog that redeems a gift coupon from a typed or scanned code, trying the
 * online coupon service first and falling back to an offline coupon lookup when that service is
 * unavailable or does not return the coupon. The online path runs query → gettitokecertificates →
 * useDyq. gettitokecertificates gets an access token, looks up the code and runs the eligibility
 * checks that set trueDiscountmoney. After the cashier confirms, useDyq redeems the coupon and
 * builds the payment memo. The offline path runs getOffineCoupon → applyTicketOffine (local rules
 * plus a confirmation) → the offline pay call. Successful redemptions on both paths go to the
 * caller's SHPPayCompleteBlock and close the dialog. Online rejections appear in the message line
 * or an alert, and offline lookup or pay failures are passed to the callback.
 */
package com.sylalin.ssposult.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.ScannerKeyEventHelper1;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.DispatchTask;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.CouponInfo;
import com.sylalin.sspos.core.pojo.GetOfflineCouponInfoRequest;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.service.SaleViewModel;
import com.sylalin.sspos.core.util.AsteriskPasswordTransformationMethod;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.GeneralKeyboardControl;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.bean.DyqInfo;
import com.sylalin.ssposult.bean.UseDyqInfo;
import com.sylalin.ssposult.bean.UserDyqRequest;
import com.sylalin.ssposult.util.Rect;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Dialog fragment that also receives raw key events, so that keystrokes from a hardware scanner
 * can be assembled into a coupon code.
 */
public class InputGiftPayDialogFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener {
    /**
     * Result callback supplied by the caller. It extends Parcelable so it can be stored in the
     * fragment arguments and come back when the fragment is recreated. The first overload receives
     * online redemptions from useDyq, and the second receives offline outcomes from
     * getOffineCoupon.
     */
    public interface SHPPayCompleteBlock extends Parcelable {
        /**
         * useDyq calls this with the redemption id, the voucher id, the deducted amount, the built
         * memo string in the fourth slot, the pay-way code and the platform number as text.
         */
        void onComplete(String couponId, String voucherId, double couponUseAmount, String couponId1, String pay_way, String platform);
        /**
         * On offline success the coupon number is passed in errMsg and memo is null. On failure
         * the amount is 0 and the failure text is carried in memo. couponId is 0 in every call
         * made here.
         */
        void onComplete(boolean isSuccess, double couponUseAmount, String errMsg, long couponId, String memo, String giftTypeId);
    }

    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.theInputEditText)
    EditText theInputEditText;
    @BindView(R.id.btnClear)
    Button btnClear;
    @BindView(R.id.theKeyboardLayout)
    TableLayout theKeyboardLayout;
    /**
     * Shows validation errors and progress text. It is made visible by a confirm tap or a scan,
     * and online rejections write to it instead of calling the callback.
     */
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    @BindView(R.id.theConfirmButton)
    Button theConfirmButton;
    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;

    /**
     * ButterKnife's unbind nulls the bound views, so a network callback that arrives after
     * onDestroyView sees null fields; many callbacks below check for that before touching a view.
     */
    Unbinder unbinder;
    /**
     * Restored from the arguments in onCreateView. The result paths call it directly, so the
     * fragment must be built through newInstance with a non-null block.
     */
    private SHPPayCompleteBlock mCompleteBlock;
    /**
     * Amount the online coupon will actually deduct. The eligibility checks in
     * gettitokecertificates write it, getMsg reads it for the confirmation text, and useDyq sends
     * it and reports it. Each new lookup overwrites it, and retries of useDyq read the current
     * value.
     */
    private double trueDiscountmoney = 0;

    /**
     * Puts the callback in the argument Bundle under "completeBlock"; the arguments are kept by
     * the framework, so the block survives recreation and onCreateView reads it back under the
     * same key.
     */
    public static InputGiftPayDialogFragment newInstance(SHPPayCompleteBlock completeBlock) {
        Bundle args = new Bundle();
        args.putParcelable("completeBlock", completeBlock);
        InputGiftPayDialogFragment fragment = new InputGiftPayDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View view = inflater.inflate(R.layout.input_gift_dialog_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        Bundle args = getArguments();
        if (args != null) {
            mCompleteBlock = args.getParcelable("completeBlock");
        }
        // The soft keyboard is suppressed and the code is shown as asterisks. Input comes from the
        // on-screen keypad installed on the next lines or from a scanner through onKey.
        ExtFunc.disableShowSoftInput(theInputEditText);
        theInputEditText.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        GeneralKeyboardControl control = GeneralKeyboardControl.install(theInputEditText, view, 40);
        // Every keypad change puts the inherited wait counter back to MAX_WAIT_SECOND while the
        // cashier is typing; the confirm tap does the same.
        control.setTextChangedListener(input -> {
            mWaitSecond = MAX_WAIT_SECOND;
        });

        // Sends dialog key events to onKey, which passes them to the scanner helper.
        getDialog().setOnKeyListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The inherited wait timer runs only while the dialog is resumed; onStop stops it again.
        startWaitTimer();
        setWh(0.7963, 0.7333, 0.7291, 0.7409);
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

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        // Returns early when LimitClickUtil.isFastClick(1000) reports a repeat, so a double tap
        // does not start two lookups.
        if (LimitClickUtil.isFastClick(1000)) {
            return;
        }
        mWaitSecond = MAX_WAIT_SECOND;
        theMessageTextView.setVisibility(View.VISIBLE);
        // The empty check sees the raw text, but spaces are stripped before querying. An input of
        // only spaces therefore passes here and is caught by the empty check at the top of
        // gettitokecertificates.
        if (theInputEditText.getText().toString().isEmpty()) {
            theMessageTextView.setText("请输入或扫描电子券核销码");
        }else {
            query(theInputEditText.getText().toString().replace(" ",""));
        }
    }

    @OnClick(R.id.btnClear)
    public void onTheClearButtonClicked() {
        theInputEditText.setText("");
    }

    @OnClick(R.id.theImageViewCancel)
    public void onTheCancelImageViewClicked() {
        dismiss();
    }

    /**
     * Shows the spinner and always starts with the online service. The offline lookup is reached
     * only through the fallbacks inside gettitokecertificates.
     */
    private void query(String queryText){
        if (null!=theProgressBar) {
            theProgressBar.setVisibility(View.VISIBLE);
        }
        gettitokecertificates(queryText);
    }

    /**
     * Offline path. It builds a lookup request from the code, the store number, every current sale
     * line and the member card (empty when no member is logged in), then hands a positive result
     * to applyTicketOffine with a pay step to run after confirmation.
     */
    private void getOffineCoupon(String queryText){
        try {
            GetOfflineCouponInfoRequest request = new GetOfflineCouponInfoRequest();
            request.CouponInfoNo = queryText;
            request.StoreNo = GCFunc.getBranchNo1();
            request.Items.addAll(SaleViewModel.shareInstance().getSaleFlows());
            VipInfo vipInfo = DbDao.getVipInfo();
            request.VipNo = vipInfo == null ? "" : vipInfo.card_id;
            // The lambda receives a success flag, the coupon details and a message. A negative
            // lookup goes straight to the callback as a failed check, and the dialog stays open.
            Rect.GetOffineCoupons(getActivity(), request, "call/PayOperation/GetOfflineCouponInfo", (aBoolean, couponInfo, msg) -> {
                if (aBoolean) {
                    // applyTicketOffine runs the local rules and runs this lambda only when the
                    // cashier confirms. Any rejected rule returns without calling it, so nothing
                    // is paid.
                    applyTicketOffine(queryText,couponInfo,vipInfo, () -> {
                        if (null != theMessageTextView) {
                            theMessageTextView.setText("正在使用礼券...");
                        }
                        GetOfflineCouponInfoRequest payRequest = new GetOfflineCouponInfoRequest();
                        payRequest.CouponInfoNo = queryText;
                        // The current bill number ties the offline payment to this sale, and the
                        // amount paid is the use_amt returned by the lookup.
                        payRequest.FlowNo = BillNoUtil.getBillNo();
                        payRequest.OperId = GCFunc.getOperID();
                        payRequest.pay_amt = couponInfo.use_amt;
                        payRequest.VipNo = vipInfo == null ? "" : vipInfo.card_id;

                        // The gift type id stays empty when the coupon has no TypeInfo or an empty
                        // id, and it is passed to the callback on both outcomes.
                        String giftTypeId = "";
                        if(couponInfo.TypeInfo!=null&&!TextUtils.isEmpty(couponInfo.TypeInfo.gift_type_id)){
                            giftTypeId = couponInfo.TypeInfo.gift_type_id;
                        }
                        String finalGiftTypeId = giftTypeId;
                        Rect.useWxStoreCouponOffine(getActivity(), payRequest, "call/PayOperation/OfflineCouponPay", (aBoolean1, c, msg1) -> {
                            if (null != theProgressBar) {
                                theProgressBar.setVisibility(View.INVISIBLE);
                            }
                            if (aBoolean1) {
                                // The amount reported is the coupon's use_amt.
                                // dismissAllowingStateLoss is used because this network callback
                                // can arrive after the activity has saved its state.
                                mCompleteBlock.onComplete(true, couponInfo.use_amt, queryText, 0, null, finalGiftTypeId);
                                dismissAllowingStateLoss();
                            } else {
                                // A failed payment is reported with amount 0 and leaves the dialog
                                // open, so the cashier can try another code.
                                mCompleteBlock.onComplete(false, 0, "", 0, "礼券使用失败：" + msg1, finalGiftTypeId);
                            }
                        });
                    });
                } else {
                    mCompleteBlock.onComplete(false, 0, "", 0, "验券失败：" + msg, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (null != theProgressBar) {
                theProgressBar.setVisibility(View.INVISIBLE);
            }
            mCompleteBlock.onComplete(false, 0, "", 0, "验券失败：" + e.getLocalizedMessage(), "");
        }
    }

    /**
     * Online lookup. It makes sure a token is stored, fetches the coupon for the code and checks
     * it against the current sale. It then sets trueDiscountmoney and asks for confirmation before
     * useDyq. It re-enters itself after a token refresh or after the service rejects the token.
     * Every error it cannot handle falls through to getOffineCoupon.
     */
    private void gettitokecertificates(String queryText) {
        if (queryText.isEmpty()) {
            theMessageTextView.setText("请输入或扫描电子券核销码");
            if (null!=theProgressBar) {
                theProgressBar.setVisibility(View.INVISIBLE);
            }
            return;
        }
        // A token is fetched through OAuth before any lookup when the stored token is empty or
        // ExtFunc.checkTwoTime returns false for the stored token time.
        String token = DbDao.getSysParam("access_token");
        boolean isTimeOut = ExtFunc.checkTwoTime(DbDao.getSysParam("access_token_time"));
        if (TextUtils.isEmpty(token) || !isTimeOut) {
            Rect.sylalinMallOpenOAuth((result, refreshToken, msg) -> {
                // The new token is stored, and the method re-enters with the same code, so the
                // lookup runs with that token. Only access_token is written here.
                if (result && !TextUtils.isEmpty(refreshToken)) {
                    DbDao.setSysParam("access_token", refreshToken);
                    gettitokecertificates(queryText);
                } else {
                    if (null!=theProgressBar) {
                        theProgressBar.setVisibility(View.INVISIBLE);
                    }
                    // An OAuth failure whose message equals the fixed offline marker text switches
                    // to the offline lookup. Any other failure shows the message with a retry that
                    // re-enters this method.
                    if(TextUtils.equals("线下",msg)){
                        getOffineCoupon(queryText);
                    }else {
                        SylalinAlertDialog.choice(getActivity(), "授权失败", msg, getString(R.string.cancel), null, getString(R.string.retry), () -> {
                            gettitokecertificates(queryText);
                        });
                    }
                }
            });
            return;
        }
        try {
            // The code and the branch number are appended to the URL as query parameters, with
            // code_type=0.
            String url = GCFunc.getWxIp() + "/o2o/open/api/services/app/Coupon/GetCouponList?code_type=0&code=" + queryText + "&branchno=" + GCFunc.getBranchNo1();
            // Log entries are keyed by the first sale line's flow number, or an empty key when the
            // sale has no lines. Every log call in this class uses the same expression.
            DbLog.writeLog("抖音券SHPay", (SaleViewModel.shareInstance().getSaleFlows() != null && !SaleViewModel.shareInstance().getSaleFlows().isEmpty() ? SaleViewModel.shareInstance().getSaleFlows().get(0).flow_no : ""), url);

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", token);

            // In this callback a transport failure, a null response, an unrecognised code, empty
            // data or an exception each lead to getOffineCoupon. Eligibility rejections stop with
            // a message instead.
            Http.asyncGet(url, headers, (result, response, msg) -> {
                if (null!=theProgressBar) {
                    theProgressBar.setVisibility(View.INVISIBLE);
                }
                if (!result) {
                    getOffineCoupon(queryText);
                    DbLog.writeLog("抖音券SHPay", (SaleViewModel.shareInstance().getSaleFlows() != null && !SaleViewModel.shareInstance().getSaleFlows().isEmpty() ? SaleViewModel.shareInstance().getSaleFlows().get(0).flow_no : ""), msg);
                    return;
                }
                try {
                    if (null != response) {
                        DbLog.writeLog("抖音券SHPay", (SaleViewModel.shareInstance().getSaleFlows()!=null&&!SaleViewModel.shareInstance().getSaleFlows().isEmpty()? SaleViewModel.shareInstance().getSaleFlows().get(0).flow_no:""), response);
                        DyqInfo dyqInfo = new Gson().fromJson(response.toString(), DyqInfo.class);
                        // Code 2000001 clears the stored token and re-enters. The empty token
                        // forces the OAuth branch on the next pass, so the lookup repeats with a
                        // fresh token.
                        if (dyqInfo.code==2000001)
                        {
                            DbDao.setSysParam("access_token", "");
                            gettitokecertificates(queryText);
                            return;
                        }
                        // Only the first coupon in data is used.
                        if (dyqInfo.code==1000000 && null != dyqInfo.data && !dyqInfo.data.isEmpty()) {
                            DyqInfo.DataBean dataBean = dyqInfo.data.get(0);
                            // Any useflag other than "0" stops with the already-used message and
                            // does not try the offline lookup.
                            if (!dataBean.useflag.equals("0")) {
                                theMessageTextView.setText("该优惠券已使用");
                                return;
                            }

                            //是否符合条件
                            if (!TextUtils.isEmpty(dataBean.itemsingletypes)) {//单种商品提货券
                                // Single-item coupon. itemsingletypes lists item numbers separated
                                // by commas, and itemselected decides whether the list includes
                                // ("2") or excludes ("3") the items.
                                String itemsingletypes = dataBean.itemsingletypes;
                                String[] itemStrs = itemsingletypes.split(",");
                                boolean hasValidProduct = false;
                                double totalAmount = 0;
                                double totalQty = 0;
                                // Quantity cap for groupon_type 7, rounded to 4 places. For
                                // example, quantity 2 × tranform_rate 1.5 gives fullQty 3.
                                double fullQty = ExtFunc.round((dataBean.quantity*dataBean.tranform_rate),4);
                                for (SaleFlow s : SaleViewModel.shareInstance().getSaleFlows()) {
                                    if(TextUtils.equals("2",dataBean.itemselected)) {
                                        for (String str : itemStrs) {
                                            if (!TextUtils.isEmpty(s.item_no) && str.equalsIgnoreCase(s.item_no.trim())) {
                                                // Quantity-capped coupons count whole lines until
                                                // the cap and then a partial line. With fullQty 3, a
                                                // line of qty 2 worth 20 adds 20. A next line of qty
                                                // 2 at price 8 exceeds the cap, so it adds 1 × 8,
                                                // which gives a total of 28 and a quantity of 3.
                                                if(dataBean.groupon_type==7) {
                                                    if(totalQty<fullQty){
                                                        if((s.sale_qnty+totalQty)<=fullQty){
                                                            //未超过总数量
                                                            totalAmount += s.sale_money;
                                                            totalQty += s.sale_qnty;
                                                            hasValidProduct = true;
                                                        }else{
                                                            //超过总数量
                                                            double cha = fullQty - totalQty;
                                                            // The partial line is priced from sale_price times
                                                            // the remaining quantity, rounded to 2 places,
                                                            // instead of from the line's sale_money.
                                                            totalAmount += ExtFunc.round(s.sale_price*cha,2);
                                                            totalQty += cha;
                                                            hasValidProduct = true;
                                                        }
                                                    }else{
                                                        // This break leaves only the loop over the listed
                                                        // codes. The outer loop still visits every later
                                                        // sale line, and each of those reaches this branch
                                                        // again.
                                                        break;
                                                    }
                                                }else {
                                                    totalAmount += s.sale_money;
                                                    hasValidProduct = true;
                                                }
                                            }
                                        }
                                    }else if(TextUtils.equals("3",dataBean.itemselected)) {
                                        if (!TextUtils.isEmpty(s.item_no)) {
                                            if (!Rect.contains(itemStrs, s.item_no.trim())) {
                                                if(dataBean.groupon_type==7) {
                                                    if(totalQty<fullQty){
                                                        if((s.sale_qnty+totalQty)<=fullQty){
                                                            //未超过总数量
                                                            totalAmount += s.sale_money;
                                                            totalQty += s.sale_qnty;
                                                            hasValidProduct = true;
                                                        }else{
                                                            //超过总数量
                                                            double cha = fullQty - totalQty;
                                                            totalAmount += ExtFunc.round(s.sale_price*cha,2);
                                                            totalQty += cha;
                                                            hasValidProduct = true;
                                                        }
                                                    }
                                                }else {
                                                    totalAmount += s.sale_money;
                                                    hasValidProduct = true;
                                                }
                                            }
                                        }
                                    }
                                }

                                // An itemselected value other than "2" or "3" never sets
                                // hasValidProduct, so such a coupon is rejected here.
                                if (!hasValidProduct) {
                                    theMessageTextView.setText("该券为单种商品优惠券，所购买该商品的不在优惠商品类别里");
                                    return;
                                }

                                // The fullmoney threshold is compared with the eligible amount
                                // only, not with the whole bill.
                                if (totalAmount < dataBean.fullmoney) {
                                    theMessageTextView.setText("该券为单种商品优惠券，所购买该单种商品的金额，未到达起用金额。");
                                    return;
                                }

                                // checkLimitOrderNum has already written its own message when it
                                // returns true.
                                if(checkLimitOrderNum(dataBean,totalAmount)){
                                    return;
                                }
                                // A capped pickup coupon deducts the whole capped amount; any
                                // other coupon deducts the smaller of discountmoney and the
                                // eligible amount.
                                if(dataBean.groupon_type==7&&(TextUtils.equals("2",dataBean.itemselected)||TextUtils.equals("3",dataBean.itemselected))){
                                    trueDiscountmoney = totalAmount;
                                }else {
                                    // For example, with discountmoney 50 and an eligible amount of
                                    // 30, the deduction is 30; with an eligible amount of 80 it is
                                    // 50.
                                    if (totalAmount >= dataBean.discountmoney) {
                                        trueDiscountmoney = dataBean.discountmoney;
                                    } else {
                                        trueDiscountmoney = totalAmount;
                                    }
                                }

                            }else if(dataBean.itemtypes!=null&&!TextUtils.isEmpty(dataBean.itemtypes)){//商品类别

                                // Category coupon: itemselected "1" includes the listed category
                                // prefixes, "5" excludes the listed categories, and any other
                                // value ends in the rejection below.
                                String itemtypes = dataBean.itemtypes;
                                String[] itemStrs = itemtypes.split(",");
                                double totalAmount = 0;
                                boolean hasValidProduct = false;

                                for (SaleFlow s : SaleViewModel.shareInstance().getSaleFlows()) {
                                    if(TextUtils.equals("1",dataBean.itemselected)) {
                                        for (String str : itemStrs) {
                                            // Prefix match, so a line with category "0102" matches
                                            // a listed "01". A line matching several listed
                                            // prefixes is added once for each match.
                                            if (!TextUtils.isEmpty(s.item_clsno) && s.item_clsno.trim().startsWith(str.trim())) {
                                                totalAmount += s.sale_money;
                                                hasValidProduct = true;
                                            }
                                        }
                                    }else if(TextUtils.equals("5",dataBean.itemselected)){
                                        if (!TextUtils.isEmpty(s.item_clsno)) {
                                            // Excluded categories are tested with Rect.contains1,
                                            // and only lines with a category number are
                                            // considered.
                                            if(!Rect.contains1(itemStrs,s.item_clsno.trim())){
                                                totalAmount += s.sale_money;
                                                hasValidProduct = true;
                                            }
                                        }
                                    }
                                }

                                if (!hasValidProduct) {
                                    if(null!=theMessageTextView) {
                                        theMessageTextView.setText("该券为类别优惠券，所购买该商品的不在优惠商品类别里");
                                    }
                                    return;
                                }

                                if (totalAmount < dataBean.fullmoney) {
                                    if(null!=theMessageTextView) {
                                        theMessageTextView.setText("该券为类别优惠券，所购买该类别商品的金额，未到达起用金额。");
                                    }
                                    return;
                                }

                                if(checkLimitOrderNum(dataBean,totalAmount)){
                                    return;
                                }
                                if (totalAmount >= dataBean.discountmoney) {
                                    trueDiscountmoney = dataBean.discountmoney;
                                } else {
                                    trueDiscountmoney = totalAmount;
                                }
                            }else if(dataBean.itembrandnos != null && !TextUtils.isEmpty(dataBean.itembrandnos)){//商品品牌
                                // Brand coupon: only itemselected "4" selects lines, so any other
                                // value is rejected as having no matching product.
                                String itembrandnos = dataBean.itembrandnos;
                                String[] itemStrs = itembrandnos.split(",");
                                double totalAmount = 0;
                                boolean hasValidProduct = false;

                                for (SaleFlow s : SaleViewModel.shareInstance().getSaleFlows()) {
                                    if(TextUtils.equals("4",dataBean.itemselected)) {
                                        for (String str : itemStrs) {
                                            // Spaces are removed from the line's brand, while the
                                            // listed brands are only trimmed, before the prefix
                                            // comparison.
                                            if (!TextUtils.isEmpty(s.item_brand) && s.item_brand.replace(" ","").startsWith(str.trim())) {
                                                totalAmount += s.sale_money;
                                                hasValidProduct = true;
                                            }
                                        }
                                    }
                                }

                                if (!hasValidProduct) {
                                    if(null!=theMessageTextView) {
                                        theMessageTextView.setText("该券为品牌优惠券，所购买该商品的不在优惠商品品牌里");
                                    }
                                    return;
                                }

                                if (totalAmount < dataBean.fullmoney) {
                                    if(null!=theMessageTextView) {
                                        theMessageTextView.setText("该券为品牌优惠券，所购买该品牌商品的金额，未到达起用金额。");
                                    }
                                    return;
                                }

                                if(checkLimitOrderNum(dataBean,totalAmount)){
                                    return;
                                }
                                if (totalAmount >= dataBean.discountmoney) {
                                    trueDiscountmoney = dataBean.discountmoney;
                                } else {
                                    trueDiscountmoney = totalAmount;
                                }
                            }
                            else {//通用

                                // A coupon with no item, category or brand list counts the whole
                                // sale's total.
                                double totalAmount = 0;
                                for (SaleFlow s : SaleViewModel.shareInstance().getSaleFlows()) {
                                    totalAmount += s.sale_money;
                                }

                                if (totalAmount < dataBean.fullmoney) {
                                    if(null!=theMessageTextView) {
                                        theMessageTextView.setText("该券为全品类优惠券，所购买该商品的金额，未到达起用金额。");
                                    }
                                    return;
                                }

                                if(checkLimitOrderNum(dataBean,totalAmount)){
                                    return;
                                }
                                if (totalAmount >= dataBean.discountmoney) {
                                    trueDiscountmoney = dataBean.discountmoney;
                                } else {
                                    trueDiscountmoney = totalAmount;
                                }
                            }

                            // getMsg reads trueDiscountmoney, which the branch above has just set.
                            String msg2=getMsg(dataBean);
                            // The fragment may have been detached while the request was in flight.
                            // Without this check getString and getActivity would not be usable.
                            if (!isAdded()) return;
                            // Confirming passes the token used for the lookup, and the coupon
                            // found, to useDyq.
                            SylalinAlertDialog.choice(getActivity(), "请确认礼券信息", msg2, getString(R.string.cancel), null, "使用", () -> {
                                useDyq(queryText, token, dataBean);
                            });
                        } else {
                            // A non-success code or an empty data list sends the code to the
                            // offline lookup.
                            getOffineCoupon(queryText);
                        }
                    } else {
                        DbLog.writeLog("storeSHPay", (SaleViewModel.shareInstance().getSaleFlows()!=null&&!SaleViewModel.shareInstance().getSaleFlows().isEmpty()? SaleViewModel.shareInstance().getSaleFlows().get(0).flow_no:""), String.valueOf(response));
                        getOffineCoupon(queryText);
                    }
                } catch (Exception e) {
                    Log.e("gettitokecertificates", e.getLocalizedMessage());
                    DbLog.writeLog("抖音券SHPay", (SaleViewModel.shareInstance().getSaleFlows() != null && !SaleViewModel.shareInstance().getSaleFlows().isEmpty() ? SaleViewModel.shareInstance().getSaleFlows().get(0).flow_no : ""), e.getLocalizedMessage());
                    getOffineCoupon(queryText);
                }
            });

        } catch (Exception e) {
            Log.e("gettitokecertificates", e.getLocalizedMessage());
            getOffineCoupon(queryText);
        }
    }

    /**
     * Returns true, after writing a message, when the bill has already used as many coupons of
     * this voucher as allowed. It counts the bill's pay flows, taking only "SHP" ones unless
     * GCFunc.isShowOtherShpPayWay() selects getShpPayFlows. A bill with no such flows always
     * passes.
     */
    private boolean checkLimitOrderNum(DyqInfo.DataBean dataBean,double totalAmount){
        String flowNo = BillNoUtil.getBillNo();
        ArrayList<PayFlow> payFlows = DbDao.getPayFlows(flowNo,"SHP");
        if(GCFunc.isShowOtherShpPayWay()) {
            payFlows = DbDao.getShpPayFlows(flowNo);
        }
        if(payFlows!=null&&!payFlows.isEmpty()) {
            int limitNum  = dataBean.limitordernum;
            String shopCouponNo = dataBean.voucherid+"";
            int usedNum = 0;
            for (int i = 0; i < payFlows.size(); i++) {
                if(TextUtils.isEmpty(payFlows.get(i).memo)){
                    continue;
                }
                // A flow counts only when its memo contains the marker text that useDyq writes at
                // the start of platform-1 memos and its voucher id equals this coupon's voucherid,
                // compared case-insensitively.
                if(payFlows.get(i).memo.contains("微订单")&&shopCouponNo.equalsIgnoreCase(payFlows.get(i).voucherid)){
                    usedNum++;
                }
            }

            // multi_full_money 0 means a fixed cap of limitordernum per bill, and a limitordernum
            // of 0 or less means no cap.
            if(dataBean.multi_full_money==0) {
                if (limitNum > 0 && usedNum >= limitNum) {
                    theMessageTextView.setText("该券最多只能使用[" + limitNum + "]张，超过不能叠加使用。");
                    return true;
                }
            }else{
               // With multiples allowed, the cap is the number of whole fullmoney amounts in the
               // eligible total, limited by limitordernum when that is positive. For example, a
               // total of 250 with fullmoney 100 gives planLimit 2. limitNum 3 or 0 then gives a
               // max of 2, while limitNum 1 gives 1.
               int planLimit = BigDecimal.valueOf(totalAmount).divide(BigDecimal.valueOf(dataBean.fullmoney), RoundingMode.DOWN).intValue();
               int max = limitNum;
               if(limitNum<=0||planLimit<=limitNum){
                   max = planLimit;
               }
               if(usedNum>=max){
                   theMessageTextView.setText("该单已使用["+usedNum+"]张微商城券，当前金额最多只能使用["+max+"]张优惠券。");
                   return true;
               }
            }
        }
        return false;
    }

    /**
     * Builds the confirmation text from the face value and trueDiscountmoney. Capped pickup
     * coupons show the pickup quantity (quantity × tranform_rate, 4 decimals) in place of the face
     * value.
     */
    private String getMsg(DyqInfo.DataBean dataBean){
        String msg = "当前优惠券面值：" + dataBean.discountmoney + "\n可抵扣金额：" + ExtFunc.formatDoubleValue(trueDiscountmoney);
        if(dataBean.groupon_type==7&&(TextUtils.equals(dataBean.itemselected,"2")||TextUtils.equals(dataBean.itemselected,"3"))){
            msg="当前优惠券为提货券，可提数量："+ExtFunc.formatDoubleValue4((dataBean.quantity*dataBean.tranform_rate))+"\n"+"可抵扣金额："+ExtFunc.formatDoubleValue(trueDiscountmoney);
        }
        return msg;
    }

    /**
     * Redeems the confirmed online coupon for the current bill and member, sending
     * trueDiscountmoney as the amount. On success it builds the memo and pay-way code, calls the
     * callback and dismisses the dialog. Transport and parse failures offer a retry with the same
     * token and coupon.
     */
    public void useDyq(String queryText, String token, DyqInfo.DataBean dataBean) {
        if (queryText.isEmpty()) {
            theMessageTextView.setText("请输入或扫描电子券核销码");
            return;
        }
        if(null!=theMessageTextView) {
            theMessageTextView.setText("正在使用礼券...");
        }
        if (null!=theProgressBar) {
            theProgressBar.setVisibility(View.VISIBLE);
        }
        try {

            UserDyqRequest request = new UserDyqRequest();
            UserDyqRequest.DataBean data = new UserDyqRequest.DataBean();
            VipInfo vipInfo= DbDao.getVipInfo();

            data.branchno = GCFunc.getBranchNo1();
            data.useorderno = BillNoUtil.getBillNo();
            // Without a logged-in member, the card fields are sent as empty strings; card id and
            // card number both take card_id.
            data.cardid = vipInfo==null?"":vipInfo.card_id;
            data.cardno = vipInfo==null?"":vipInfo.card_id;
            data.cardname = vipInfo==null?"":vipInfo.vip_name;

            UserDyqRequest.DataBean.CouponBean couponBean = new UserDyqRequest.DataBean.CouponBean();
            couponBean.platform = dataBean.platform;
            couponBean.coupon_code = dataBean.coupon_code;
            // The amount sent is the value computed during the lookup, not the coupon's face
            // value.
            couponBean.amount =trueDiscountmoney;
            ArrayList<UserDyqRequest.DataBean.CouponBean> couponBeans = new ArrayList<>();
            couponBeans.add(couponBean);
            data.coupon = couponBeans;

            request.data = data;
            String url = GCFunc.getWxIp()+"/o2o/open/api/services/app/Coupon/UseCoupon";
            DbLog.writeLog("DyqSHPay", (SaleViewModel.shareInstance().getSaleFlows() != null && !SaleViewModel.shareInstance().getSaleFlows().isEmpty() ? SaleViewModel.shareInstance().getSaleFlows().get(0).flow_no : ""), url);

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", token);

            // A new Handler is created here, on the calling thread, for the post call.
            Http.doPostTaskHead1(url, request.toJson(), new Handler(), headers, (resultCode, response, message) -> {
                if (null!=theProgressBar) {
                    theProgressBar.setVisibility(View.INVISIBLE);
                }
                // Any result code other than SUCCESS offers a retry that calls useDyq again with
                // the same token, coupon and code.
                if (resultCode != HttpResultCode.SUCCESS) {
                    if(isAdded()) {
                        SylalinAlertDialog.choice(getActivity(), "使用优惠券失败", message, getString(R.string.cancel), null, getString(R.string.retry), () -> {
                            useDyq(queryText, token, dataBean);
                        });
                    }
                    DbLog.writeLog("抖音券SHPay", (SaleViewModel.shareInstance().getSaleFlows() != null && !SaleViewModel.shareInstance().getSaleFlows().isEmpty() ? SaleViewModel.shareInstance().getSaleFlows().get(0).flow_no : ""), message);
                } else {
                    try {
                        UseDyqInfo UseDyqInfo = new Gson().fromJson(response.toString(), UseDyqInfo.class);
                        // A rejected token is cleared, and the retry re-runs gettitokecertificates
                        // instead of useDyq, so a new token is fetched and eligibility is checked
                        // again.
                        if (UseDyqInfo.code==2000001)
                        {
                            DbDao.setSysParam("access_token", "");
                            if(isAdded()) {
                                SylalinAlertDialog.choice(getActivity(), "操作失败,请重试！", "", getString(R.string.cancel), null, getString(R.string.retry), () -> {
                                    gettitokecertificates(queryText);
                                });
                            }
                        } else if (UseDyqInfo.code==1000000 && null != UseDyqInfo.data && !UseDyqInfo.data.isEmpty()) {
                            UseDyqInfo.DataBean useDataBean = UseDyqInfo.data.get(0);

                            String name = "";
                            String payway = "SHP";
                            // Maps platform numbers 1 to 7 to a display name and a pay-way code.
                            // Platforms 1, 5 and 6 share SHW, and any other number keeps an empty
                            // name and SHP.
                            switch (couponBean.platform) {
                                case 1:
                                    name = "微商店券";
                                    payway = "SHW";
                                    break;
                                case 2:
                                    name = "支付宝券";
                                    payway = "SHP";
                                    break;
                                case 3:
                                    name = "抖音券";
                                    payway = "SHD";
                                    break;
                                case 4:
                                    name = "快手券";
                                    payway = "SHK";
                                    break;
                                case 5:
                                    name = "商城兑换券";
                                    payway = "SHW";
                                    break;
                                case 6:
                                    name = "商城卡密券";
                                    payway = "SHW";
                                    break;
                                case 7:
                                    name="美团到店综合团购券";
                                    payway="SHM";
                                    break;
                            }
                            String suffix = "";
                            // A "^" suffix is added for every product version except 14, 9 and 21;
                            // only the platform-3 memo below uses it.
                            if (!ApplicationEx.productVersion.equals("14")&&!ApplicationEx.productVersion.equals("9")&&!ApplicationEx.productVersion.equals("21")) {
                                suffix = "^";
                            }

                            String couponMemo = "";
                            // Product version 14 memo: fields separated by "[,]". They are a
                            // header with the name, order id and code, then the platform, the
                            // coupon code, the redemption id, the paid amount prefixed S and the
                            // platform discount prefixed P.
                            if (TextUtils.equals(ApplicationEx.productVersion, "14")) {
                                double tmpAmount = trueDiscountmoney;
                                // When the response has no nested platform block, the order id
                                // falls back to the coupon code and the code falls back to the
                                // scanned text.
                                String order_id = useDataBean.douyin!=null?useDataBean.douyin.order_id:dataBean.coupon_code;
                                String titok_code = useDataBean.douyin!=null?useDataBean.douyin.titok_code:queryText;

                                double platform_discount_amount = 0;
                                // Platform 3, or a coupon with a nested platform block, takes the
                                // paid amount and the sum of the platform and payment discounts
                                // from that block; without it the amount stays trueDiscountmoney.
                                // Other coupons use dataBean.amount when present.
                                if (couponBean.platform == 3||dataBean.douyin!=null) {
                                    if(dataBean.douyin!=null) {
                                        platform_discount_amount = dataBean.douyin.platform_discount_amount + dataBean.douyin.payment_discount_amount;
                                    }
                                    tmpAmount = dataBean.douyin==null?trueDiscountmoney:dataBean.douyin.pay_amount;
                                } else if (dataBean.amount != null){
                                    platform_discount_amount = dataBean.amount.discount_amount;
                                    tmpAmount =  dataBean.amount.pay_amount;
                                }
                                couponMemo = "线上优惠券(" + name + "," + order_id + "," + titok_code + ")[,]" + couponBean.platform + "[,]" + useDataBean.coupon_code + "[,]" + useDataBean.id + "[,]S" + tmpAmount + "[,]P" + platform_discount_amount;
                            }else{
                                if (couponBean.platform != 3) {
                                    // Memos for platforms other than 3 start with one of two
                                    // prefixes; platform 1's prefix is the marker that
                                    // checkLimitOrderNum counts, so later coupons in this bill see
                                    // this redemption.
                                    couponMemo = couponBean.platform == 1 ? "微订单:=":"电子券-代金券:=";
                                    couponMemo = couponMemo+useDataBean.id+"|coupon_id:"+useDataBean.id+"|shopid:"+DbDao.getSysParam("wx_pay_shopid");
                                    if(dataBean.amount!=null){
                                        couponMemo = couponMemo+"|S"+dataBean.amount.pay_amount+"|P"+dataBean.amount.discount_amount;
                                    }
                                } else {
                                    // Platform-3 memo fields are separated by "|". They are the
                                    // name, the redemption id, the coupon code, then the face
                                    // value, paid amount and platform discount prefixed A, S and
                                    // P, each formatted by formatDoubleValue.
                                    double platform_discount_amount = dataBean.douyin!=null?(dataBean.douyin.platform_discount_amount + dataBean.douyin.payment_discount_amount):0;
                                    double tmpAmount = dataBean.douyin==null?trueDiscountmoney:dataBean.douyin.pay_amount;
                                    couponMemo = name + "|" + useDataBean.id + "|" + useDataBean.coupon_code + "|" + String.format("A%s", ExtFunc.formatDoubleValue(dataBean.discountmoney)) + "|" + String.format("S%s", ExtFunc.formatDoubleValue(tmpAmount)) + "|" + String.format("P%s", ExtFunc.formatDoubleValue(platform_discount_amount)) + suffix;
                                }
                            }

                            // The deducted amount reported is trueDiscountmoney, and the platform
                            // number is passed as text for the caller.
                            mCompleteBlock.onComplete(""+useDataBean.id, ""+dataBean.voucherid,  trueDiscountmoney, couponMemo, payway, ""+couponBean.platform);
                            dismissAllowingStateLoss();
                        } else {
                            // Any other response code, or an empty data list, only shows an error;
                            // the dialog stays open.
                            theMessageTextView.setText("使用优惠券时错误，线上调用失败!");
                        }
                        // Runs after every recognised outcome above, including the token-rejected
                        // case.
                        DbLog.writeLog("DyqSHPay", (SaleViewModel.shareInstance().getSaleFlows()!=null&&!SaleViewModel.shareInstance().getSaleFlows().isEmpty()? SaleViewModel.shareInstance().getSaleFlows().get(0).flow_no:""), response.toString());
                    } catch (Exception e) {
                        DbLog.writeLog("DyqSHPay", (SaleViewModel.shareInstance().getSaleFlows() != null && !SaleViewModel.shareInstance().getSaleFlows().isEmpty() ? SaleViewModel.shareInstance().getSaleFlows().get(0).flow_no : ""), e.getLocalizedMessage());
                        Log.e("useDyq", e.getLocalizedMessage());
                        if(isAdded()) {
                            SylalinAlertDialog.choice(getActivity(), "使用优惠券失败", e.getLocalizedMessage(), getString(R.string.cancel), null, getString(R.string.retry), () -> {
                                useDyq(queryText, token, dataBean);
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while the request is built or sent, with the same retry
            // offer as a failed call.
            Log.e("useDyq", e.getLocalizedMessage());
            if(isAdded()) {
                SylalinAlertDialog.choice(getActivity(), "使用优惠券失败", e.getLocalizedMessage(), getString(R.string.cancel), null, getString(R.string.retry), () -> {
                    useDyq(queryText, token, dataBean);
                });
            }
        }
    }

    /**
     * Offline rule checks, run in order: one offline coupon per bill, per-type limits, member
     * ownership, spend or quantity threshold, cash voucher type and a non-zero usable amount. The
     * first failing rule shows a notice and returns without running dispatchTask. A coupon that
     * passes every rule is shown for confirmation, and confirming runs dispatchTask.
     */
    private void applyTicketOffine(String queryText, CouponInfo couponInfo, VipInfo vipInfo, DispatchTask dispatchTask) {

        // When GCFunc.sale_use_onecoupons() is set, any existing "SHP" pay flow in the current
        // payment blocks a second offline coupon.
        if (GCFunc.sale_use_onecoupons()) {
            long shpCount = 0;
            for (PayFlow payFlow : PayViewModel.shareInstance().getPayFlows()) {
                if (payFlow.pay_way.equalsIgnoreCase("SHP")) {
                    shpCount++;
                }
            }
            if (shpCount > 0) {
                if(isAdded()) {
                    SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "同一单只能使用一张线下优惠券!");
                }
                return;
            }
        }

        // && binds tighter than ||, so pos_one_type_gift matters only for product version 20;
        // versions 18 and 14 always apply the per-type limit.
        if (TextUtils.equals(ApplicationEx.productVersion, "20") && DbDao.getSysParam("pos_one_type_gift", "0").equalsIgnoreCase("1") || TextUtils.equals(ApplicationEx.productVersion, "18") || TextUtils.equals(ApplicationEx.productVersion, "14")) {
            if (couponInfo.TypeInfo != null && couponInfo.TypeInfo.limit_use_num > 0 && !TextUtils.isEmpty(couponInfo.TypeInfo.gift_type_id)) {
                long limit_use_num = 0;
                for (PayFlow payFlow : PayViewModel.shareInstance().getPayFlows()) {
                    if (payFlow.pay_way.equalsIgnoreCase("SHP") && TextUtils.equals(couponInfo.TypeInfo.gift_type_id, payFlow.gift_type_id)) {
                        limit_use_num++;
                    }
                }
                // Counts "SHP" flows with the same gift type id. With limit_use_num 2 and two such
                // flows already paid, the coupon is refused.
                if (limit_use_num >= couponInfo.TypeInfo.limit_use_num) {
                    if(isAdded()) {
                        SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "用券数量超过了券类型设置的每单限制数量【" + couponInfo.TypeInfo.limit_use_num + "】");
                    }
                    return;
                }
            } else if (TextUtils.equals(ApplicationEx.productVersion, "20")) {
                // For version 20 a type with limit_use_num 0 is allowed once per bill: one earlier
                // flow of the same type blocks it.
                if (couponInfo.TypeInfo != null && couponInfo.TypeInfo.limit_use_num == 0 && !TextUtils.isEmpty(couponInfo.TypeInfo.gift_type_id)) {
                    long limit_use_num = 0;
                    for (PayFlow payFlow : PayViewModel.shareInstance().getPayFlows()) {
                        if (payFlow.pay_way.equalsIgnoreCase("SHP") && TextUtils.equals(couponInfo.TypeInfo.gift_type_id, payFlow.gift_type_id)) {
                            limit_use_num++;
                        }
                    }
                    if (limit_use_num >= 1) {
                        if(isAdded()) {
                            SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "后台开启了【前台优惠券,同类型优惠每单仅可用一张】参数！");
                        }
                        return;
                    }
                }
            }
        }

        // A coupon bound to a card needs a logged-in member with the same card_id.
        if (!TextUtils.isEmpty(couponInfo.card_id)) {
            if (vipInfo == null) {
                if(isAdded()) {
                    SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "该优惠券需要登录会员。");
                }
                return;
            }
            if (!TextUtils.equals(vipInfo.card_id, couponInfo.card_id)) {
                if(isAdded()) {
                    SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "登录的会员（" + vipInfo.card_id + "）和该优惠券会员对不上。");
                }
                return;
            }
        }

        // gift_cond "1" compares the bill total and "2" the bill item quantity, each rounded to 2
        // places, against gift_sum. For example, gift_sum 100 with a total of 80 is refused; a
        // gift_sum of 0 skips the check.
        if (couponInfo.TypeInfo != null && !TextUtils.isEmpty(couponInfo.TypeInfo.gift_cond) && couponInfo.TypeInfo.gift_sum > 0) {
            if (TextUtils.equals(couponInfo.TypeInfo.gift_cond, "1")) {
                double totalAmount = DbDao.getBillTotalAmount(BillNoUtil.getBillNo());
                if (ExtFunc.round(totalAmount, 2) < couponInfo.TypeInfo.gift_sum) {
                    if(isAdded()) {
                        SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "该券为买满金额优惠券，所购买该商品的金额，未到达起用金额（" + couponInfo.TypeInfo.gift_sum + "）。");
                    }
                    return;
                }
            } else if (TextUtils.equals(couponInfo.TypeInfo.gift_cond, "2")) {
                double totalAmount = DbDao.getBillItemQty(BillNoUtil.getBillNo());
                if (ExtFunc.round(totalAmount, 2) < couponInfo.TypeInfo.gift_sum) {
                    if(isAdded()) {
                        SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "该券为买满数量优惠券，所购买该商品的数量，未到达起用数量（" + couponInfo.TypeInfo.gift_sum + "）。");
                    }
                    return;
                }
            }
        }

        // Only gift_type "1" or an empty type passes; any other type is refused with a notice that
        // only cash vouchers are supported.
        if (couponInfo.TypeInfo != null && !TextUtils.isEmpty(couponInfo.TypeInfo.gift_type)&&!TextUtils.equals(couponInfo.TypeInfo.gift_type,"1")) {
            if(isAdded()) {
                SylalinAlertDialog.show(getActivity(), "温馨提示", "目前只支持代金券!");
            }
            return;
        }

        if (couponInfo.use_amt == 0) {
            if(isAdded()) {
                SylalinAlertDialog.show(getActivity(), "温馨提示", "礼券[" + queryText + "] 实际可使用额度为[" + ExtFunc.formatDoubleValue(couponInfo.use_amt) + "],不可使用！");
            }
            return;
        }

        // Range label for the confirmation text: type_flag values "0" to "3" pick a label, and any
        // other value keeps the general label.
        String couponRange = "通用券";
        if (couponInfo.TypeInfo != null) {
            switch (couponInfo.TypeInfo.type_flag) {
                case "0":
                    couponRange = "通用券";
                    break;
                case "1":
                    couponRange = "品类券";
                    break;
                case "2":
                    couponRange = "品牌券";
                    break;
                case "3":
                    couponRange = "单品券";
                    break;
            }
        }
        if(isAdded()) {
            // The cancel action is null; the use action runs dispatchTask, which starts the
            // offline payment built in getOffineCoupon.
            SylalinAlertDialog.choice(getActivity(), "请确认礼券信息", "礼券[" + queryText + "] 实际可使用额度为[" + ExtFunc.formatDoubleValue(couponInfo.use_amt) + "],是否继续使用？\n " + (couponInfo.TypeInfo == null ? "" : "礼券范围：" + couponRange + ",") + "礼券面额[" + ExtFunc.formatDoubleValue(couponInfo.gift_money) + "]", getString(R.string.cancel), null, "使用", dispatchTask::execute);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves normal key handling in place; the helper only watches the events
        // and reports a finished scan through onScanSuccess.
        scannerKeyEventHelper.analysisKeyEvent(event);
        return false;
    }

    /**
     * Collects scanner keystrokes into a code; a completed scan goes to settleCode, and single
     * characters are ignored.
     */
    private ScannerKeyEventHelper1 scannerKeyEventHelper = new ScannerKeyEventHelper1(new ScannerKeyEventHelper1.ScanListener() {

        @Override
        public void onScanSuccess(String barcode) {
            settleCode(barcode);
        }

        @Override
        public void onScanChar(StringBuffer sb, String s) {

        }
    });

    @Override
    public void settleCode(String barcode) {
        // Handles a scanned code: spaces are removed and the input field is disabled. When
        // isYimin() is true the field is cleared instead of showing the code. A scan is dropped
        // when LimitClickUtil.isFastClick(1000) reports a repeat; otherwise the message line is
        // shown and the lookup starts.
        Log.e("settleCode--", barcode);
        if (!TextUtils.isEmpty(barcode)) {
            // The second empty check matters because a code made only of spaces is empty after
            // this replacement.
            barcode = barcode.replace(" ", "");
            theInputEditText.setEnabled(false);
            if (isYimin()) {
                theInputEditText.setText("");
            } else {
                theInputEditText.setText(barcode);
            }
            if (LimitClickUtil.isFastClick(1000)) {
                return;
            }
            if (!TextUtils.isEmpty(barcode)) {
                theMessageTextView.setVisibility(View.VISIBLE);
                query(barcode);
            }

        }
    }
}
