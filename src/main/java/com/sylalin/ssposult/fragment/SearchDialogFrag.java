/*
 * Shows a product search dialog. The search text from the arguments fills the input and starts a
 * refresh. Each refresh or load-more calls query, which asks Rect.query for one page and collects
 * the results in list, shown by a grid adapter. The grid's column count and item layout depend on
 * ExtFunc.isHp and GCFunc.isShowPic. Add and subtract taps on an item go to the
 * SelectItemView.Listener. The close button, which onDestroyView also clicks, reports a failed
 * completion through the block from the arguments and then dismisses the dialog.
 */
package com.sylalin.ssposult.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.http.AsyncCompleteBlock;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.CornerTransform;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.SelectItemView;
import com.sylalin.ssposult.adapter.CommonRecyclerAdapter;
import com.sylalin.ssposult.util.Rect;

import java.util.ArrayList;
import java.util.List;

public class SearchDialogFrag extends BaseDialogFragment {
    private Context mContext;
    private EditText searchCode;
    private TextView tvSearch, title;
    private LRecyclerView infoList;
    /**
     * The adapter is built over this list; page 1 clears it and later pages add to it.
     */
    private List<ItemInfo> list = new ArrayList<>();
    private CommonRecyclerAdapter<ItemInfo> infoAdapter;
    private ImageView close;
    private RequestOptions options;
    private LinearLayout mNoData;
    private LinearLayout mNoNetwork;
    private TextView mReLoad;
    /**
     * Page numbers start at 1; load-more raises this before querying and a failed query lowers it
     * again.
     */
    private int mCurrentItemPageIndex = 1;
    private String searchText;
    private String baseUrl;
    private LinearLayout searchLl;
    private AsyncCompleteBlockWithParcelable<Object> block;
    private SelectItemView.Listener listener;

    public void setListener(SelectItemView.Listener listener) {
        this.listener = listener;
    }

    /**
     * The listener is kept only in a field, not in the arguments Bundle, while the block travels
     * as a Parcelable argument.
     */
    public static SearchDialogFrag newInstance(Activity activity, SelectItemView.Listener listener, String text, AsyncCompleteBlockWithParcelable<Object> block) {
        SearchDialogFrag dialog = new SearchDialogFrag();
        Bundle bundle = new Bundle();
        bundle.putString("searchText", text);
        bundle.putParcelable("block", block);
        dialog.setArguments(bundle);
        dialog.show(activity.getFragmentManager(), null);
        dialog.setListener(listener);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View rootView = inflater.inflate(R.layout.dialog_search, container, false);
        mContext = getActivity();
        initView(rootView);
        initData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setWh(0.90, 0.66, 0.9, 0.85);

        // 启动超时Timer
        startWaitTimer();
    }

    private void initData() {
        boolean isHp = ExtFunc.isHp(getActivity());
        boolean isShowPic = GCFunc.isShowPic();

        Log.e("SearchDialogFrag", "isShowPic = " + isShowPic);

        // The number of grid columns comes from the two flags: both true gives 4, exactly one true
        // gives 3, neither gives 2.
        if (isHp || isShowPic) {
            if (isHp && isShowPic) {
                infoList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            } else {
                infoList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            }
        } else {
            infoList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }

        int resId = R.layout.item_info;
        if (isShowPic) {
            resId = R.layout.item_info2;
            // This domain is used as a prefix and joined directly to each item's item_picture
            // path.
            baseUrl = DbDao.getSysParam("website_domain");
            Log.e("SearchDialogFrag", "baseUrl = " + baseUrl);
            CornerTransform cornerTransform = new CornerTransform(mContext, ExtFunc.dip2px(mContext, 5));

            // The image options are built only when pictures are shown, which is also the only
            // branch of convert that reads them.
            options = new RequestOptions()
                    .bitmapTransform(new RoundedCorners(20))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(120, 80)
                    .centerCrop()
                    .transform(cornerTransform)
                    .format(DecodeFormat.PREFER_RGB_565);
        }
        infoAdapter = new CommonRecyclerAdapter<ItemInfo>(mContext, resId, list) {
            @Override
            protected void convert(ViewHolder holder, ItemInfo info, int position) {
                TextView infoName = holder.getView(R.id.name);
                TextView infoSourcePrice = holder.getView(R.id.source_price);
                TextView infoCurrentPrice = holder.getView(R.id.price);
                TextView infoNum = holder.getView(R.id.num);
                ImageView info_sub = holder.getView(R.id.sub_num);
                ImageView info_add = holder.getView(R.id.add_num);
                if (isShowPic) {
                    ImageView item_iv = holder.getView(R.id.item_iv);
                    item_iv.setVisibility(View.VISIBLE);
                    // If either the domain or the item's picture path is empty, the placeholder
                    // drawable is shown and no load is made.
                    if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(info.item_picture)) {
                        try {
                            Glide.with(mContext)
                                    .load(baseUrl + info.item_picture).apply(options)
                                    .into(item_iv);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        item_iv.setImageResource(R.drawable.img_picture);
                    }
                }

                // A positive count shows the number and the minus button; for 2.0 the text is
                // formatDoubleValue(2.0). Zero or less hides both.
                double num = SelectItemView.isShowNum(info.item_no);
                if (num > 0) {
                    infoNum.setVisibility(View.VISIBLE);
                    infoNum.setText(ExtFunc.formatDoubleValue(num));
                    info_sub.setVisibility(View.VISIBLE);
                } else {
                    infoNum.setVisibility(View.GONE);
                    info_sub.setVisibility(View.GONE);
                }

                infoName.setText(info.item_name);
                // A unit of " kg " becomes "/kg" and a blank unit adds nothing, so a sale_price of
                // 3.5 shows as formatDoubleValue(3.5) followed by "/kg".
                String unit = !TextUtils.isEmpty(info.unit_no)&&!TextUtils.isEmpty(info.unit_no.trim())?"/"+info.unit_no.trim():"";
                infoCurrentPrice.setText(ExtFunc.formatDoubleValue(info.sale_price)+unit);
                infoSourcePrice.setVisibility(View.GONE);

                // The listener field is read when the button is tapped, so a listener set after
                // binding still gets the taps.
                info_sub.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onSubNum(info);
                    }
                });

                info_add.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAubNum(info);
                    }
                });
            }
        };
        infoList.setAdapter(new LRecyclerViewAdapter(infoAdapter));
        infoList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh goes back to page 1, which makes query clear the old results.
                mCurrentItemPageIndex = 1;
                query();
            }
        });
        infoList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mCurrentItemPageIndex++;
                query();
            }
        });

        Bundle arguments = getArguments();
        if (arguments != null) {
            searchText = arguments.getString("searchText");
            // This is an unchecked cast of the Parcelable argument back to the completion block
            // type.
            block = (AsyncCompleteBlockWithParcelable<Object>) arguments.getParcelable("block");
            searchCode.setText(searchText);
            searchCode.setSelection(searchCode.getText().length());
            // A refresh triggers onRefresh and therefore query, so a search runs only when
            // arguments were supplied.
            infoList.refresh();
        }
    }

    private void initView(View rootView) {
        close = (ImageView) rootView.findViewById(R.id.close);
        title = (TextView) rootView.findViewById(R.id.title);
        searchLl = (LinearLayout) rootView.findViewById(R.id.search_ll);
        searchCode = (EditText) rootView.findViewById(R.id.search_code);
        tvSearch = (TextView) rootView.findViewById(R.id.tv_search);
        infoList = (LRecyclerView) rootView.findViewById(R.id.info_list);

        mNoData = (LinearLayout) rootView.findViewById(R.id.no_data);
        mNoNetwork = (LinearLayout) rootView.findViewById(R.id.no_network);
        mReLoad = (TextView) rootView.findViewById(R.id.re_load);

        close.setOnClickListener(v -> {
            if (block != null) {
                // Closing reports failure to the block with a null result and an empty message.
                block.onComplete(false, null, "");
            }
            dismissAllowingStateLoss();
        });

        tvSearch.setOnClickListener(v -> {
            infoList.refresh();
        });

        mReLoad.setOnClickListener(v -> {
            infoList.refresh();
        });
    }

    private void query() {
        // With empty input, the user sees a toast and the refresh indicator is ended; no request
        // is sent.
        if (TextUtils.isEmpty(searchCode.getText())) {
            Toast.makeText(mContext, "请输入商品编号", Toast.LENGTH_SHORT).show();
            infoList.refreshComplete(20);
            return;
        }
        Rect.query(mContext, "", searchCode.getText().toString(), mCurrentItemPageIndex, new AsyncCompleteBlock<List<ItemInfo>>() {
            @Override
            public void onComplete(boolean isSuccess, List<ItemInfo> items, String message) {
                // The refresh or load indicator is stopped first, whatever the outcome.
                infoList.refreshComplete(20);
                if (isSuccess) {
                    if (mCurrentItemPageIndex == 1) {
                        list.clear();
                    }
                    if (items != null && items.size() > 0) {
                        list.addAll(items);
                    }

                    if (items != null) {
                        // A page with fewer than 20 items turns load-more off, so 15 items disable
                        // it and 20 keep it on. A null list leaves the setting as it was.
                        infoList.setLoadMoreEnabled((items.size() < 20) ? false : true);
                    }
                } else {
                    // Lowering the index again makes the next load-more ask for the same page.
                    mCurrentItemPageIndex--;
                }
                Log.e("query", String.valueOf(message));

                // With nothing to show, a non-empty message selects the no-network view and a
                // blank one selects the no-data view.
                if (list == null || list.size() == 0) {
                    if (!TextUtils.isEmpty(message)) {
                        infoList.setEmptyView(mNoNetwork);
                    } else {
                        infoList.setEmptyView(mNoData);
                    }
                } else {
                    infoAdapter.addData(list);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopWaitTimer();
        // Clicking close here runs its listener, so the block is told of the close however the
        // view is torn down.
        close.performClick();
    }

    /**
     * Rebinding runs convert again, which reads SelectItemView.isShowNum afresh for each visible
     * item.
     */
    public void notifyDataSetChanged() {
        if (infoAdapter != null) {
            infoAdapter.notifyDataSetChanged();
        }
    }
}
