/*
 * Shows a grid of preset items read from DbDao.getItemInfos and turns a choice into a list of
 * SaleFlow rows. It does this by posting a SelfQueryPluItemSaleInfo general query, then hands the
 * rows to the Parcelable completion block given to newInstance and closes. When GCFunc.isThlKhh is
 * true, taps only toggle each item's other1 flag, and the confirm button sends every flagged item
 * in one comma-joined query; otherwise one tap sends one item. Both paths meet in getSaleFlows,
 * whose async callback parses the Data array with Gson, marks each flow and calls the block.
 * Cancel reports false with no data.
 */
package com.sylalin.ssposult.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.common.collect.Collections2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.PlaySoundManager;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.SelectItemAdapter;
import com.sylalin.ssposult.util.SalePresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

public class SelectItemDialogFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Typed copy of the block read from the arguments; the same object is also stored in the base
     * class field. It stays null when the fragment has no arguments, and then getSaleFlows returns
     * without doing anything.
     */
    private AsyncCompleteBlockWithParcelable<ArrayList<SaleFlow>> mCompleteBlock;
    /**
     * Single Toast reused by showToast, so a new message replaces the text on screen instead of
     * stacking toasts.
     */
    private Toast mToast;
    /**
     * Bill number read once in onCreateView and used as the key for every DbLog entry this dialog
     * writes.
     */
    private String billNo;
    private SelectItemAdapter mSelectItemAdapter;

    @BindView(R.id.theItemGridView)
    GridView theItemGridView;
    @BindView(R.id.theCancelButton)
    Button theCancelButton;
    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    Unbinder unbinder;
    @BindView(R.id.theConfirmButton)
    TextView theConfirmButton;
    @BindView(R.id.theNoticeTv)
    TextView theNoticeTv;
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;

    /**
     * Replaced in onCreateView by the database list. The adapter, the click positions and the size
     * check in onResume all read this same list, and the other1 flags set by taps live on its
     * elements.
     */
    private ArrayList<ItemInfo> mItemInfos = new ArrayList<>();

    /**
     * Stores the completion block in the arguments Bundle under completeBlock so onCreateView can
     * read it back, which is why the block has to be Parcelable.
     */
    public static SelectItemDialogFragment newInstance(AsyncCompleteBlockWithParcelable<ArrayList<SaleFlow>> completeBlock) {
        Bundle args = new Bundle();
        SelectItemDialogFragment fragment = new SelectItemDialogFragment();
        args.putParcelable("completeBlock", completeBlock);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View rootView = inflater.inflate(R.layout.select_item_dialog_fragment, container, false);
        // Binding has to happen before any bound view is used below; unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Raw cast, because getParcelable does not keep the generic type.
            super.mCompleteBlock = mCompleteBlock = (AsyncCompleteBlockWithParcelable) bundle.getParcelable("completeBlock");
        }
        theItemGridView.setNumColumns(3);
        mItemInfos = DbDao.getItemInfos();
        mSelectItemAdapter = new SelectItemAdapter(getActivity(), mItemInfos);
        theItemGridView.setAdapter(mSelectItemAdapter);
        theItemGridView.setOnItemClickListener(this);
        billNo = BillNoUtil.getBillNo();
        // A failed log write is swallowed so it never stops the dialog from opening.
        try {
            DbLog.writeLog("销售", billNo, "进入预设商品界面");
        } catch (Exception ignored) {

        }

        // Multi-select mode: items are toggled and confirmed together
        if (GCFunc.isThlKhh()) {
            theConfirmButton.setVisibility(View.VISIBLE);
            theNoticeTv.setVisibility(View.VISIBLE);
            theTitleTextView.setText("请选择商品");
            theConfirmButton.setOnClickListener(v -> {
                getSaleFlows(null);
            });
        } else {
            String salesBagName = GCFunc.getShopBagName();
            theTitleTextView.setText("选择" + salesBagName);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_select_goods);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer starts before the null checks, so it runs even when the window cannot be
        // sized.
        startWaitTimer();

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        double widthPixels = ExtFunc.getWidthPixels(activity);
        double heightPixels = ExtFunc.getHeightPixels(activity);

        // Width and height are fractions of the screen. Outside isHp, multi-select gets the
        // tallest window, more than three items (more than one row of three) a medium one, and up
        // to three a short one. Example: 1080x1920 screen, five items, isThlKhh false gives
        // (int)(1080*0.9444)=1019 by (int)(1920*0.4781)=917.
        if (!ExtFunc.isHp(activity)) {
            if (GCFunc.isThlKhh()) {
                window.setLayout((int) (widthPixels * 0.9444),
                        (int) (heightPixels * 0.6781));
            } else if (mItemInfos.size() > 3) {
                window.setLayout((int) (widthPixels * 0.9444),
                        (int) (heightPixels * 0.4781));
            } else {
                window.setLayout((int) (widthPixels * 0.9444),
                        (int) (heightPixels * 0.3016));
            }
        } else {
            if (mItemInfos.size() > 3) {
                window.setLayout((int) (widthPixels * 0.5205),
                        (int) (heightPixels * 0.7419));
            } else {
                window.setLayout((int) (widthPixels * 0.5205),
                        (int) (heightPixels * 0.5117));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
    }

    @OnClick(R.id.theCancelButton)
    public void onTheCancelButtonClicked() {
        // When LimitClickUtil.isFastClick(500) reports a fast click, the tap is ignored.
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        mCompleteBlock.onComplete(false, null, null);
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reset on every tap, before any branch can return.
        mWaitSecond = MAX_WAIT_SECOND;

        ItemInfo itemInfo = mItemInfos.get(position);

        if (GCFunc.isThlKhh()) {
            // A tap here only flips the flag; notifyDataSetChanged redraws the grid so the adapter
            // can show the new state. Nothing is sent until the confirm button is pressed.
            itemInfo.other1 = !itemInfo.other1;
            mSelectItemAdapter.notifyDataSetChanged();
        } else {
            if (LimitClickUtil.isFastClick(500)) {
                return;
            }
            getSaleFlows(itemInfo);
        }
    }

    /**
     * Queries one item when itemInfo is non-null, or every item whose other1 flag is set when it
     * is null. The Http callback either delivers the flows and dismisses, or shows a toast and
     * leaves the dialog open for another try.
     */
    private void getSaleFlows(ItemInfo itemInfo) {
        if (mCompleteBlock == null) {
            return;
        }

        try {
            // VIP info is optional: when it is null, card_no and card_type are sent empty and
            // isonecardtype as 0.
            VipInfo vipInfo = DbDao.getVipInfo();

            String data;
            if (itemInfo != null) {
                data = itemInfo.item_no.trim();
            } else {
                // Filters the list by other1 and skips null entries.
                Collection<ItemInfo> selectedItems = Collections2.filter(this.mItemInfos,
                        filterItem -> filterItem != null && filterItem.other1);
                StringBuilder itemNos = new StringBuilder();
                StringBuilder saleQtys = new StringBuilder();
                for (ItemInfo selectedItem : selectedItems) {
                    itemNos.append(selectedItem.item_no);
                    itemNos.append(",");
                    // Each quantity is the amount of that item already in the current bill plus
                    // one, with two decimals. Example: flags on A (2 already in the bill) and C
                    // (none) give item numbers A,C and quantities 3.00,1.00.
                    saleQtys.append(String.format("%.2f",
                            DbDao.getItemSaleQty(BillNoUtil.getBillNo(), selectedItem.item_no) + 1.0));
                    saleQtys.append(",");
                }
                // Drops the trailing comma. With nothing flagged, both builders stay empty and
                // data is sent as an empty string.
                if (itemNos.length() > 0) {
                    itemNos.deleteCharAt(itemNos.length() - 1);
                }
                if (saleQtys.length() > 0) {
                    saleQtys.deleteCharAt(saleQtys.length() - 1);
                }
                data = itemNos.toString();
                try {
                    // The computed quantities appear only in this log line; the request below
                    // sends sale_qty as 1.
                    DbLog.writeLog("商品查询", billNo, String.format("item_no:%s card_no:%s sale_qty:%s oper_id:%s", itemNos.toString(), vipInfo == null ? "" : vipInfo.card_id, saleQtys.toString(), GCFunc.getOperID()));
                } catch (Exception ignored) {

                }
            }

            String api = WebApi.fullApi("call/GeneralQuery/Request");

            GeneralQueryRequest param = new GeneralQueryRequest("SelfQueryPluItemSaleInfo", new GeneralQueryParam("item_no", data));
            param.addParam(new GeneralQueryParam("card_no", vipInfo == null ? "" : vipInfo.card_id));
            param.addParam(new GeneralQueryParam("sale_qty", 1 + ""));
            param.addParam(new GeneralQueryParam("oper_id", GCFunc.getOperID()));
            param.addParam(new GeneralQueryParam("card_type", vipInfo != null ? vipInfo.card_type : ""));
            param.addParam(new GeneralQueryParam("isonecardtype", vipInfo != null && vipInfo.isOneCard ? "1" : "0"));

            // Shown before the post and hidden in the callback, but only while the fragment is
            // still visible.
            theProgressBar.setVisibility(View.VISIBLE);

            Http.asyncPostWithEncryption(getActivity(), api, param.toJson(), true, (resultCode, jsonObject, errMessage) -> {
                // The reply can arrive after dismissal. Returning here also keeps it away from
                // views that unbind has set to null.
                if (!isVisible()) {
                    return;
                }

                theProgressBar.setVisibility(View.GONE);

                // A failed result can still be used. When the server message contains the fixed
                // marker text and system parameter SelfPosZeroPrice is Y (default N), the Data
                // array is delivered with success false plus the error message. Any other failure
                // shows add_goods_error with errMessage.
                if (resultCode != HttpResultCode.SUCCESS) {
                    try {
                        DbLog.writeLog("商品查询", billNo, "查询失败，errMessage: " + errMessage);
                    } catch (Exception ignored) {

                    }
                    try {
                        // Any exception here, including a null response object or a missing Data
                        // or Message field, reaches the catch below and shows the error toast.
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        if (jsonObject.getString("Message").contains("售价为0异常") && DbDao.getSysParam("SelfPosZeroPrice", "N").equalsIgnoreCase("Y")) {
                            Gson gson = new Gson();
                            ArrayList<SaleFlow> saleFlows = new ArrayList<>((Collection<SaleFlow>) gson.fromJson(jsonArray.toString(), new TypeToken<List<SaleFlow>>() {
                            }.getType()));

                            if (!saleFlows.isEmpty()) {
                                for (SaleFlow saleFlow : saleFlows) {
                                    // If refuseOutOfStock returns true for any flow, the whole result is
                                    // dropped and the dialog stays open.
                                    if (SalePresenter.getInstance().refuseOutOfStock(getActivity(), null, saleFlow, errMessage)) {
                                        return;
                                    }
                                    // Each flow loses its sale_man and is tagged item_ys_flag 1
                                    // before delivery. Flows handled before a refusal keep these
                                    // changes.
                                    saleFlow.sale_man = "";
                                    saleFlow.item_ys_flag = "1";
                                }
                                // Called with false but a non-empty list, so the caller has to
                                // look at the list and not only the flag.
                                this.mCompleteBlock.onComplete(false, saleFlows, errMessage);
                                this.dismissAllowingStateLoss();
                            } else {
                                showToast("后台查询不到选择的商品，请联系系统管理员");
                            }
                        } else {
                            showToast(String.format(getString(R.string.add_goods_error), errMessage));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        this.showToast(String.format(this.getString(R.string.add_goods_error), e.getLocalizedMessage()));
                    }
                } else {
                    try {
                        DbLog.writeLog("商品查询", billNo, "查询成功，返回结果: " + jsonObject.toString());
                    } catch (Exception ignored) {

                    }

                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        Gson gson = new Gson();
                        ArrayList<SaleFlow> saleFlows = new ArrayList<>((Collection<SaleFlow>) gson.fromJson(jsonArray.toString(), new TypeToken<List<SaleFlow>>() {
                        }.getType()));

                        if (!saleFlows.isEmpty()) {
                            for (SaleFlow saleFlow : saleFlows) {
                                // Unlike the failure path, an empty message is passed to
                                // refuseOutOfStock here.
                                if (SalePresenter.getInstance().refuseOutOfStock(getActivity(), null, saleFlow, "")) {
                                    return;
                                }
                                saleFlow.sale_man = "";
                                saleFlow.item_ys_flag = "1";
                            }
                            // The whole list is delivered with true and the dialog closes.
                            this.mCompleteBlock.onComplete(true, saleFlows, null);
                            this.dismissAllowingStateLoss();
                        } else {
                            // An empty Data array leaves the dialog open with a toast.
                            this.showToast("后台查询不到选择的商品，请联系系统管理员");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        this.showToast(String.format(this.getString(R.string.add_goods_error), e.getLocalizedMessage()));
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building or posting the request, not those raised
            // inside the callback.
            e.printStackTrace();
            showToast(String.format(getString(R.string.add_goods_error), e.getLocalizedMessage()));
        }
    }

    /**
     * Reuses mToast. Any failure, such as getDialog returning null after dismissal, is printed and
     * ignored.
     */
    private void showToast(String msg) {
        try {
            if (mToast == null) {
                mToast = Toast.makeText(getDialog().getContext(), msg, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(msg);
            }
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
