/*
 * Shows welcome points and a list of coupons, then reports completion through a parcelable
 * callback. getInstance stores the callback, point count, card id and coupon list as arguments.
 * onCreateView reads them back, sets the message, builds an adapter that formats each coupon by
 * its ticket_type, and starts a ten-second countdown on the button. Both a tap and the end of the
 * countdown call onComplete(true, 1, null) and dismiss. The timer restarts on resume and stops on
 * stop.
 */
package com.sylalin.ssposult.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.CommonRecyclerAdapter;
import com.sylalin.ssposult.bean.TicketListInfo;

import java.util.ArrayList;
import java.util.List;

public class RegisterTicketDialog extends BaseDialogFragment {


    @BindView(R.id.theIKnownButton)
    Button theIKnownButton;
    @BindView(R.id.thePoint)
    TextView thePoint;
    @BindView(R.id.theTickets)
    RecyclerView theTickets;
    Unbinder unbinder;

    private AsyncCompleteBlockWithParcelable<Integer> mCompleteBlock;
    private int point = 0;
    private String cardId;
    /**
     * Starts empty so the adapter still gets a list when no arguments were set. Otherwise it is
     * replaced by the list from the arguments.
     */
    private List<TicketListInfo> data = new ArrayList<>();

    public static RegisterTicketDialog getInstance(int point, String cardId,
                                                   ArrayList<TicketListInfo> data, AsyncCompleteBlockWithParcelable<Integer> completeBlock) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("completeBlock", completeBlock);
        bundle.putInt("point", point);
        bundle.putString("cardId", cardId);
        bundle.putParcelableArrayList("data", data);
        RegisterTicketDialog fragment = new RegisterTicketDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    private CommonRecyclerAdapter<TicketListInfo> adapter;

    /**
     * Same countdown as the point dialog, showing whole seconds on the button: 3,600 ms remaining
     * shows 3.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {
        public void onTick(long millisUntilFinished) {
            theIKnownButton.setText(String.format("我知道了(%s)", String.valueOf(millisUntilFinished / 1000)));
        }

        public void onFinish() {
            mCompleteBlock.onComplete(true, 1, null);
            dismissAllowingStateLoss();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();

        View view = inflater.inflate(R.layout.dialog_register_ticket, container, false);
        unbinder = ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mCompleteBlock = bundle.getParcelable("completeBlock");
            point = bundle.getInt("point");
            cardId = bundle.getString("cardId");
            data = bundle.getParcelableArrayList("data");
        }
        // With zero or negative points, the message keeps whatever text the layout defines.
        if (point > 0)
            thePoint.setText(Html.fromHtml("恭喜您成为本店会员，赠送您<font color= '#00A0E9'>" + point + "积分</font>与优惠券 "));
        theIKnownButton.setOnClickListener(v -> {
            mCompleteBlock.onComplete(true, 1, null);
            dismissAllowingStateLoss();
        });


        // Each row is filled from one TicketListInfo. ticket_type "1" and "2" have their own
        // branches, and every other value falls to the branch that shows ticket_discount.
        adapter = new CommonRecyclerAdapter<TicketListInfo>(getActivity(), R.layout.item_yhq, data) {
            @Override
            protected void convert(ViewHolder holder, TicketListInfo item, int position) {
                TextView the_flag = (TextView) holder.getView(R.id.the_flag);
                TextView ticket_amount = (TextView) holder.getView(R.id.ticket_amount);
                TextView valid_amount = (TextView) holder.getView(R.id.valid_amount);
                TextView memo_tv = (TextView) holder.getView(R.id.memo_tv);
                TextView time = (TextView) holder.getView(R.id.time);
                TextView ticket_range = (TextView) holder.getView(R.id.ticket_range);

                String valid_amountStr = ExtFunc.formatDoubleValue(item.valid_amount);
                // A valid_amount of exactly 0 means no spending threshold. Both the threshold line
                // and the memo then use the no-threshold wording instead of showing a threshold of
                // 0.
                if (item.ticket_type.equalsIgnoreCase("1")) {
                    //现金券
                    valid_amount.setVisibility(View.VISIBLE);
                    if (item.valid_amount == 0.00) {

                        valid_amount.setText("无门槛使用");
                    } else {

                        valid_amount.setText("满" + valid_amountStr + "元使用");
                    }

                    the_flag.setVisibility(View.VISIBLE);
                    ticket_amount.setText("" + ExtFunc.formatDoubleValue(item.ticket_amount));

                    if (item.valid_amount == 0.00) {
                        memo_tv.setText(item.ticket_range_name + "无门槛减" + ExtFunc.formatDoubleValue(item.ticket_amount));

                    } else {
                        String unit = "元";
                        // The unit after the threshold is the currency unit when gift_cond is
                        // empty or "1", and the item-count unit for any other value. For example,
                        // gift_cond "2" with valid_amount 3 renders the threshold as 3 followed by
                        // the count unit.
                        if (TextUtils.isEmpty(item.gift_cond) ||
                                item.gift_cond.equalsIgnoreCase("1")) {

                        } else {
                            unit = "个";

                        }
                        memo_tv.setText(item.ticket_range_name + "满" + valid_amountStr + unit +
                                "减" + ExtFunc.formatDoubleValue(item.ticket_amount));
                    }
                } else if (item.ticket_type.equalsIgnoreCase("2")) {
                    //赠送券

                    valid_amount.setVisibility(View.GONE);

                    // Type "2" tickets hide the threshold line and the flag, and show a fixed
                    // label where the amount would be.
                    memo_tv.setText(item.ticket_range_name + "满" + valid_amountStr + "送指定商品");
                    ticket_amount.setText("赠送券");
                    the_flag.setVisibility(View.GONE);
                } else {
                    // Remaining types show ticket_name as the headline and ticket_discount scaled
                    // by ten as the rate, so 0.85 becomes 8.5 before formatting. The threshold
                    // part appears in the memo only when valid_amount is non-zero.
                    valid_amount.setVisibility(View.GONE);
                    the_flag.setVisibility(View.GONE);

                    ticket_amount.setText(item.ticket_name);
                    if (item.valid_amount != 0.00) {
                        String unit = "元";
                        if (TextUtils.isEmpty(item.gift_cond) ||
                                item.gift_cond.equalsIgnoreCase("1")) {

                        } else {
                            unit = "个";

                        }

                        memo_tv.setText(item.ticket_range_name + "满" + valid_amountStr + unit
                                + ExtFunc.formatDoubleValue(item.ticket_discount * 10) + "折");
                    } else {

                        memo_tv.setText(item.ticket_range_name + ExtFunc.formatDoubleValue(item.ticket_discount * 10) + "折");
                    }
                }

                // Both dates go through ConverToDate, are printed as yyyy-MM-dd and are joined
                // into one validity range.
                time.setText(ExtFunc.getDateStr(ExtFunc.ConverToDate(item.start_date), "yyyy-MM-dd") + "至" + ExtFunc.getDateStr(ExtFunc.ConverToDate(item.end_date), "yyyy-MM-dd"));
                ticket_range.setText(item.ticket_range_name + "使用");
            }
        };


        // When ExtFunc.isHp is true, coupons are laid out two per row; otherwise they form a
        // single-column list.
        if (ExtFunc.isHp(getActivity())) {
            theTickets.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        } else theTickets.setLayoutManager(new LinearLayoutManager(getActivity()));

        theTickets.setAdapter(adapter);


        countDownTimer.start();
        return view;

    }


    @Override
    public void onResume() {
        super.onResume();
        // Default window size; the alternate below is used when ExtFunc.isHp is true.
        int width = (int) getResources().getDimension(R.dimen.dp_900);
        int height = (int) getResources().getDimension(R.dimen.dp_1370);

        if (ExtFunc.isHp(getActivity())) {
            width = (int) getResources().getDimension(R.dimen.dp_996);
            height = (int) getResources().getDimension(R.dimen.dp_651);
        }


        getDialog().getWindow().setLayout(width, height);

        // Cancel before start so only one countdown runs after the one begun in onCreateView, and
        // each resume restarts the full ten seconds.
        countDownTimer.cancel();
        countDownTimer.start();

    }


    public void onStop() {
        super.onStop();
        // Prevents the countdown from completing and dismissing while the dialog is stopped.
        countDownTimer.cancel();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references bound in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits allowing state loss, so showing after the host has saved its state does not
        // throw as a plain commit would.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


}
