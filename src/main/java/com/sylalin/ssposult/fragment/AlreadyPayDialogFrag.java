/*
 * Shows the payments already recorded in the shared PayViewModel as a list, with the total paid
 * amount and a cancel action on most rows. The caller's completion callback travels in the
 * fragment arguments and is read back in onCreateView, which binds the views before initData fills
 * the list and total. Cancelling a row asks for confirmation first; on confirm the dialog
 * dismisses itself and passes the chosen PayFlow to the callback with a true flag. The wait timer
 * is started in onResume and stopped in onDestroyView.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.CommonRecyclerAdapter;

import java.util.ArrayList;

public class AlreadyPayDialogFrag extends BaseDialogFragment {
	@BindView(R.id.the_amt)
	TextView theAmt;
	@BindView(R.id.pay_list)
	RecyclerView payList;
	@BindView(R.id.theImageViewCancel)
	ImageView theImageViewCancel;
	@BindView(R.id.title)
	TextView title;
	private Unbinder unbinder;
	/**
	 * Receives the caller's callback from the "completeBlock" argument; it stays null when the
	 * fragment has no arguments.
	 */
	private AsyncCompleteBlockWithParcelable<PayFlow> mCompleteBlock;

	/**
	 * Puts the callback in the arguments bundle, where onCreateView reads it back under the same
	 * key.
	 */
	public static AlreadyPayDialogFrag newInstance(AsyncCompleteBlockWithParcelable<PayFlow> _block) {
		Bundle args = new Bundle();
		args.putParcelable("completeBlock", _block);
		AlreadyPayDialogFrag fragment = new AlreadyPayDialogFrag();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		setupTheme();
		View view = inflater.inflate(R.layout.already_pay_dialog_fragment, container, false);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCompleteBlock = bundle.getParcelable("completeBlock");
		}
		// Binding must happen before initData, which writes to payList, theAmt and
		// theImageViewCancel.
		unbinder = ButterKnife.bind(this, view);
		initData();
		return view;
	}

	private void initData() {
		PayViewModel personaViewModel = PayViewModel.shareInstance();
		// The adapter gets the view model's list directly, so the rows follow whatever getPayFlows
		// returns at this moment.
		final ArrayList<PayFlow> dataSet = personaViewModel.getPayFlows();
		CommonRecyclerAdapter<PayFlow> adapter = new CommonRecyclerAdapter<PayFlow>(getActivity(), R.layout.item_already_pay, dataSet) {
			@Override
			protected void convert(ViewHolder holder, final PayFlow payFlow, int position) {
				TextView payWay = (TextView) holder.getView(R.id.pay_way);
				TextView payAmt = (TextView) holder.getView(R.id.pay_amt);
				TextView cancelPay = (TextView) holder.getView(R.id.cancel_pay);
				String userPayName = payFlow.pay_name;
				// When pay_name is empty or the literal text "null", a label is taken from the
				// pay_way code; codes not listed keep the original pay_name. For example, pay_way
				// "SAV" with a non-empty specsav_id gets the special stored-value label, and with
				// an empty one the plain label.
				if (TextUtils.isEmpty(userPayName) || TextUtils.equals("null", userPayName)) {
					switch (payFlow.pay_way) {
						case "CHG":
							userPayName = "抹零";
							break;
						case "GIF":
							userPayName = "赠送";
							break;
						case "SAV": {
							if (!TextUtils.isEmpty(payFlow.specsav_id)) {
								userPayName = "储值卡[专项]";
							} else {
								userPayName = "储值卡";
							}
							break;
						}
						case "SHD":
							userPayName = "抖音券";
							break;
						case "SHK":
							userPayName = "快手券";
							break;
						case "SHM":
							userPayName = "美团券";
							break;
						case "SHP":
							userPayName = "优惠券";
							break;
						case "SHW":
							userPayName = "微商店券";
							break;
					}
				}
				// Stored-value rows show "label(card_no)". Ways accepted by GCFunc.isShpPayWay
				// show the card number, or memo when card_no is empty. All other rows show the
				// label alone.
				if (payFlow.pay_way.equalsIgnoreCase("SAV")) {
					payWay.setText(userPayName + "(" + payFlow.card_no + ")");
				} else if (GCFunc.isShpPayWay(payFlow.pay_way)) {
					payWay.setText(userPayName + "(" + (TextUtils.isEmpty(payFlow.card_no) ? payFlow.memo : payFlow.card_no) + ")");
				} else {
					payWay.setText(userPayName);
				}
				payAmt.setText(ExtFunc.formatDoubleValueEx(payFlow.pay_amount));

				cancelPay.setOnClickListener(view -> {
					// Builds the label again for the confirmation text. Here every coupon code
					// maps to one generic coupon label instead of the platform-specific labels
					// shown in the row.
					String userPayName1 = payFlow.pay_name;
					if (TextUtils.isEmpty(userPayName1) || TextUtils.equals("null", userPayName1)) {
						switch (payFlow.pay_way) {
							case "CHG":
								userPayName1 = "抹零";
								break;
							case "GIF":
								userPayName1 = "赠送";
								break;
							case "SAV": {
								if (!TextUtils.isEmpty(payFlow.specsav_id)) {
									userPayName1 = "储值卡[专项]";
								} else {
									userPayName1 = "储值卡";
								}
								break;
							}
							case "SHK":
							case "SHM":
							case "SHD":
							case "SHW":
							case "SHP":
								userPayName1 = "优惠券";
								break;
						}
					}
					// The keep button restarts the wait timer. The confirm button dismisses the
					// dialog, then reports true with this row's PayFlow and an empty message.
					SylalinAlertDialog.wait(
							getActivity(),
							"确定取消该" + userPayName1 + "支付？",
							null,
							"我再想想",
							() -> startWaitTimer(),
							"确定取消",
							() -> {
								dismissAllowingStateLoss();
								mCompleteBlock.onComplete(true, payFlow, "");
							}
					);
				});
				// Visibility is set in both branches because the holder's views are reused across
				// rows; GIF and CHG rows never show the cancel action.
				if (TextUtils.equals("GIF", payFlow.pay_way) || TextUtils.equals("CHG", payFlow.pay_way)) {
					cancelPay.setVisibility(View.GONE);
				} else {
					cancelPay.setVisibility(View.VISIBLE);
				}
			}
		};
		payList.setLayoutManager(new LinearLayoutManager(getActivity()));
		payList.setAdapter(adapter);
		// The header total comes from the view model, not from summing dataSet.
		theAmt.setText(ExtFunc.formatDoubleValueEx(personaViewModel.getAlreadyPayAmt()));
		theImageViewCancel.setOnClickListener(view -> dismissAllowingStateLoss());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the ButterKnife bindings and stops the wait timer that onResume started.
		unbinder.unbind();
		stopWaitTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		setWh(0.8888, 0.5593, 0.448, 0.8052);
		startWaitTimer();
	}
}
