/*
 * Lets a member either exchange points for coupons or claim free coupons; the launch extra "flag"
 * picks the mode (1 for exchange, anything else for claiming). onCreate binds views, builds the
 * coupon adapter, sets type from flag, shows the member card and asks the server for the coupon
 * list of that type. Tapping a coupon's action button calls getVoucher, which checks points for
 * exchanges and then requests the coupon. After a confirmed points exchange, query reloads the
 * member record so the shown balance updates. The go-to-pay entry appears and works only on
 * self-checkout devices.
 */
package com.sylalin.ssposult.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.sspos.core.pojo.WxStoreCouponInfo;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.CommonRecyclerAdapter;
import com.sylalin.ssposult.fragment.ProgressFragment;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;
import com.sylalin.ssposult.util.Rect;

import java.util.ArrayList;
import java.util.List;

public class HqLqActivity extends BaseActivity implements BaseActivity.TimeCountDownListener {
    @BindView(R.id.theShopLogoImageView)
    ImageView theShopLogoImageView;
    @BindView(R.id.thePromotionGoods)
    RecyclerView thePromotionGoods;
    @BindView(R.id.theGotoPay)
    LinearLayout theGotoPay;
    @BindView(R.id.theNavigationTitleTextView)
    TextView theNavigationTitleTextView;
    @BindView(R.id.theCancelButton)
    Button theCancelButton;
    @BindView(R.id.theVipNoTextView)
    TextView theVipNoTextView;
    @BindView(R.id.theVipPointTextView)
    TextView theVipPointTextView;
    @BindView(R.id.theVipLevelImageView)
    ImageView theVipLevelImageView;
    @BindView(R.id.theVipLevelText)
    TextView theVipLevelText;

    //1-积分换券   0-会员领券
    private int type = 1;
    /**
     * Raw launch value. onCreate maps it to type (1 stays 1, any other value becomes 0), and the
     * rest of the class reads type rather than flag.
     */
    private int flag;//1-积分换券，其它-会员领券
    /**
     * Backing list for the adapter. It is replaced by the server's list on a successful load, and
     * coupon clicks read items from it by position.
     */
    private List<WxStoreCouponInfo> list = new ArrayList<>();
    private CommonRecyclerAdapter<WxStoreCouponInfo> wxQAdapter;
    /**
     * Member data from the launch extra "vipInfo". It may be null, and it is replaced by the
     * refreshed record after a points exchange.
     */
    public VipInfo vipInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hq_lq);
        ButterKnife.bind(this);
        flag = getIntent().getIntExtra("flag", 0);
        vipInfo = getIntent().getParcelableExtra("vipInfo");
        // The go-to-pay entry is shown only on self-checkout devices, and gotoSaleActivity repeats
        // this check.
        if (GCFunc.selfPosType() != GCFunc.SelfPosType.SELF_CHECKOUT) {
            theGotoPay.setVisibility(View.GONE);
        } else {
            theGotoPay.setVisibility(View.VISIBLE);
        }
        setLogImg(theShopLogoImageView);
        theNavigationTitleTextView.setVisibility(View.VISIBLE);
        theNavigationTitleTextView.setText(flag == 1 ? "积分换券" : "会员领券");

        // The adapter must exist before getDiscountVoucherInfo, whose callback adds data to it.
        // convert reads type only when rows are bound, so setting type afterwards is fine.
        setAdapter();
        if (flag == 1) type = 1;
        else type = 0;
        // displayVipInfo reads type to decide whether the points balance is visible, so it runs
        // after type is set.
        displayVipInfo();
        getDiscountVoucherInfo();


    }

    private void setAdapter() {
        // Uses a two-column grid when ExtFunc.isHp returns true, otherwise a single-column list.
        if (ExtFunc.isHp(this))
            thePromotionGoods.setLayoutManager(new GridLayoutManager(HqLqActivity.this, 2));
        else
            thePromotionGoods.setLayoutManager(new LinearLayoutManager(HqLqActivity.this));
        wxQAdapter = new CommonRecyclerAdapter<WxStoreCouponInfo>(HqLqActivity.this, R.layout.item_wxq, list) {
            @Override
            protected void convert(ViewHolder holder, WxStoreCouponInfo item, final int position) {
                TextView ticketAmount = (TextView) holder.getView(R.id.ticket_amount);
                TextView validAmount = (TextView) holder.getView(R.id.valid_amount);
                TextView memoTv = (TextView) holder.getView(R.id.memo_tv);
                TextView time = (TextView) holder.getView(R.id.time);
                TextView ticketRange = (TextView) holder.getView(R.id.ticket_range);
                TextView usePoint = (TextView) holder.getView(R.id.use_point);
                TextView toChange = (TextView) holder.getView(R.id.to_change);
                // The label and cost text depend on type: with type 1 and accnum 50 the cost reads
                // "50积分", and with type 0 it reads "免费领取".
                toChange.setText(type == 1 ? "立即兑换" : "立即领取");
                usePoint.setText(type == 1 ? item.accnum + "积分" : "免费领取");
                ticketAmount.setText(ExtFunc.formatDoubleValue(item.discountmoney));
                // With effectiveway "1" the row shows a start-to-end range. Each end longer than
                // 10 characters is cut to its first 10, and an empty end leaves that side blank. A
                // null effectiveway throws here.
                if (item.effectiveway.equalsIgnoreCase("1")) {
                    time.setText((TextUtils.isEmpty(item.voucherstarttime) ? "" : (item.voucherstarttime.length() > 10 ? item.voucherstarttime.substring(0, 10) : item.voucherstarttime)) + "至"
                            + (TextUtils.isEmpty(item.voucherendtime) ? "" : (item.voucherendtime.length() > 10 ? item.voucherendtime.substring(0, 10) : item.voucherendtime)));
                } else {
                    // Otherwise validity counts from claiming: effectivestartdays 3 and
                    // effectivedays 30 give "领取后第3天生效,30天内有效", while effectivestartdays 0 gives
                    // "自领取之日起30天内有效".
                    time.setText((item.effectivestartdays > 0 ? "领取后第" + item.effectivestartdays + "天生效," : "自领取之日起") + item.effectivedays + "天内有效");
                }
                validAmount.setText("");
                // Only a fullmoney of exactly 0 gets the no-threshold text; any other value is
                // shown as the minimum spend.
                if (item.fullmoney == 0) {
                    validAmount.setText("无门槛使用");
                } else {
                    validAmount.setText("满" + ExtFunc.formatDoubleValue(item.fullmoney) + "元使用");
                }
                StringBuffer buffer = new StringBuffer();
                // The itemselected code picks the scope sentence. Codes outside "0" to "5" add
                // nothing, and a null code throws NullPointerException from the string switch.
                switch (item.itemselected) {
                    case "0":
                        buffer.append("全场商品通用。");
                        break;
                    case "1":
                        buffer.append("限类别使用。");
                        break;
                    case "2":
                        buffer.append("限商品使用。");
                        break;
                    case "3":
                        buffer.append("限商品不能使用。");
                        break;
                    case "4":
                        buffer.append("限品牌使用。");
                        break;
                    case "5":
                        buffer.append("限类别不能使用。");
                        break;
                }
                memoTv.setText(item.name);
                // usedScene appends a bracketed channel note after the scope sentence; unknown
                // codes add nothing.
                switch (item.usedScene) {
                    case "0":
                        buffer.append("(通用)");
                        break;
                    case "1":
                        buffer.append("(线上使用)");
                        break;
                    case "2":
                        buffer.append("(线下使用)");
                        break;
                }

                ticketRange.setText(buffer.toString());
                // When clicked, this looks the coupon up in the activity's list at the bound
                // position instead of using the item passed to convert.
                toChange.setOnClickListener(view -> getVoucher(HqLqActivity.this.list.get(position)));
            }
        };
        thePromotionGoods.setAdapter(wxQAdapter);
    }

    public void getDiscountVoucherInfo() {
        ProgressFragment progressFragment = ProgressFragment.show(this, getString(R.string.please_waiting));
        // type is sent as the string "1" or "0". The progress dialog is dismissed first, whatever
        // the callback's outcome.
        Rect.getDiscountVoucherInfo(type + "", (isSuccess, msg, message) -> {
            if (progressFragment != null)
                progressFragment.dismiss();
            // Only a successful, non-empty result fills the list. A failure and an empty list both
            // show the returned message in an alert.
            if (isSuccess && msg != null && msg.size() > 0) {
                list = msg;
                wxQAdapter.addData(list);
            } else {
                SylalinAlertDialog.show(this, getString(R.string.notice), message);
            }
        });
    }

    private void getVoucher(WxStoreCouponInfo item) {
        // Point checks apply only to exchanges. With vip_accnum 80, a scorethreshold of 100 fails
        // the first check, and a threshold of 50 with an accnum of 90 fails the second. Without
        // member data an exchange stops silently.
        if (type == 1) {
            if (vipInfo == null) return;
            if (vipInfo.vip_accnum < item.scorethreshold) {
                showMessage("您当前不满足兑换条件，积分要满" + item.scorethreshold + "才能进行兑换。");
                return;
            }
            if (vipInfo.vip_accnum < item.accnum) {
                showMessage("您当前积分不足，无法兑换");
                return;
            }
        }
        ProgressFragment progressFragment = ProgressFragment.show(this, getString(R.string.please_waiting));
        // A claim without member data sends an empty card id. The coupon id is sent as text.
        Rect.getVoucher(vipInfo == null ? "" : vipInfo.card_id, item.id + "", (isSuccess, message, message1) -> {
            if (progressFragment != null)
                progressFragment.dismiss();
            if (isSuccess) {
                // Only a confirmed points exchange triggers query to refresh the balance; a free
                // claim just shows the confirmation.
                SylalinAlertDialog.confirm(this, type == 1 ? "兑换成功" : "领取成功", "", getString(R.string.confirm), () -> {
                    if (type == 1) query();
                });
            } else {
                // On failure, the callback's third argument becomes the alert text.
                SylalinAlertDialog.show(this, getString(R.string.notice), message1);
            }
        });

    }

    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    @OnClick(R.id.theCancelButton)
    public void onCancelButtonClicked() {
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }

        finish();
    }

    @OnClick(R.id.theGotoPay)
    public void gotoPayLayout() {
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }

        gotoSaleActivity();
    }

    private void gotoSaleActivity() {
        // Returns without navigating on devices other than self-checkout.
        if (GCFunc.selfPosType() != GCFunc.SelfPosType.SELF_CHECKOUT) {
            return;
        }

        Intent intent;
        System.gc();
        // GCFunc.isSelectSale decides whether SelectSaleActivity or SaleActivity opens as the sale
        // screen.
        if (GCFunc.isSelectSale()) {
            intent = new Intent(HqLqActivity.this, SelectSaleActivity.class);
        } else {
            intent = new Intent(HqLqActivity.this, SaleActivity.class);
        }
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void didRemainSecondChanged(int remainSecond) {
        // While more than one second remains, the button shows a countdown built from the
        // inherited mWaitSecond. At 1 or less the screen closes.
        if (remainSecond > 1) {

            theCancelButton.setText(String.format("返回(%ds)", mWaitSecond));
        } else {
            finish();
        }
    }


    private void query() {
        if (vipInfo == null) return;
        // This local type shadows the field. It is the search type sent in the member query and
        // does not depend on the coupon mode.
        String type = "1";
        String searchStr = vipInfo.card_id;
        GeneralQueryRequest request = new GeneralQueryRequest("MemberQueryForVip",
                new GeneralQueryParam("searchText", searchStr));
        request.addParam(new GeneralQueryParam("searchType", type));

        Rect.queryVipInfo(this, request, "会员", 2, searchStr, (isSuccess, msg, message) -> {
            // The response can arrive after the screen is gone, so a destroyed activity ignores
            // it.
            if (isDestroyed()) {
                return;
            }
            if (!isSuccess) {
                Toast.makeText(HqLqActivity.this, "会员刷新失败", Toast.LENGTH_SHORT).show();
            } else {
                // Any exception while showing the new record is reported with the same
                // refresh-failed toast.
                try {
                    vipInfo = msg;
                    displayVipInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HqLqActivity.this, "会员刷新失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void displayVipInfo() {
        // Points are visible only in exchange mode. Without member data the card number is blank
        // and the level and points are hidden.
        if (vipInfo != null) {
            theVipPointTextView.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
            theVipPointTextView.setText(ExtFunc.formatDoubleValue(vipInfo.vip_accnum) + "积分");
            theVipLevelImageView.setVisibility(View.VISIBLE);
            theVipLevelText.setVisibility(View.VISIBLE);
            theVipNoTextView.setText("会员号: " + ExtFunc.flatStrCenter2Start(vipInfo.card_id));
            setVipLevel(theVipLevelImageView, theVipLevelText, vipInfo);
        } else {
            theVipNoTextView.setText("会员号: ");
            theVipLevelImageView.setVisibility(View.GONE);
            theVipLevelText.setVisibility(View.GONE);
            theVipPointTextView.setVisibility(View.GONE);
        }
    }


}
