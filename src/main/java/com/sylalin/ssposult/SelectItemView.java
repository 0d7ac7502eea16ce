/*
 * A composite view shows a vertical list of top-level item classes beside a grid of the items in
 * the selected class, loaded a page at a time. initData reads the classes from DbDao, selects the
 * first one and triggers a refresh. The refresh and load-more listeners set mCurrentItemPageIndex
 * and call query, which passes mClsNo and the page to Rect.query. Its callback rebuilds or extends
 * itemInfoList and picks an empty view. Each item cell shows the quantity already in the current
 * sale, via isShowNum, and forwards its minus and plus clicks to the Listener.
 */
package com.sylalin.ssposult;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.common.collect.Collections2;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.ItemClass;
import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.http.AsyncCompleteBlock;
import com.sylalin.sspos.core.service.SaleViewModel;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.adapter.CommonRecyclerAdapter;
import com.sylalin.ssposult.util.Rect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelectItemView extends RelativeLayout {

    private RecyclerView mTopClsList;
    private LRecyclerView mItemClsList;
    private LinearLayout mNoData;
    private LinearLayout mNoNetwork;
    private TextView mReLoad;

    private Context mContext;
    private List<ItemClass> list = new ArrayList<>();
    private List<ItemClass> childList = new ArrayList<>();
    private List<ItemInfo> itemInfoList = new ArrayList<>();
    private CommonRecyclerAdapter<ItemClass> topAdapter;
    private CommonRecyclerAdapter<ItemClass> childAdapter;
    private CommonRecyclerAdapter<ItemInfo> infoAdapter;
    /**
     * Index of the highlighted class; -1 means none is highlighted, so no row draws its flag until
     * initData or a click sets it.
     */
    private int topSelectPosition = -1;
    private int childSelectPosition = -1;

    /**
     * One-based page number sent to Rect.query; page 1 means the item list is replaced rather than
     * appended to.
     */
    private int mCurrentItemPageIndex = 1;
    /**
     * Class number for the item query; it stays empty until a class is selected.
     */
    private String mClsNo = "";
    private Listener listener;

    private RequestOptions options;
    private String baseUrl;

    /**
     * Callbacks for the minus and plus buttons of an item cell; the view itself never changes
     * quantities, it only reports the tapped ItemInfo.
     */
    public interface Listener {
        void onSubNum(ItemInfo info);

        void onAubNum(ItemInfo info);
    }

    public SelectItemView(Context context) {
        super(context);
        init(context);
    }

    public SelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Selects a class from code; positions at or past list.size() are ignored, as are calls while
     * the list is empty. Unlike a click, it resets the page and queries directly instead of going
     * through refresh().
     */
    public void setTopSelectPosition(int topSelectPosition) {
        if (list != null && list.size() > 0) {
            if (list.size() > topSelectPosition) {
                this.topSelectPosition = topSelectPosition;
                topAdapter.notifyDataSetChanged();
                mClsNo = list.get(this.topSelectPosition).item_clsno;
                mTopClsList.scrollToPosition(this.topSelectPosition);
                mCurrentItemPageIndex = 1;
                query();
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        this.mContext = context;

        LayoutInflater.from(context).inflate(R.layout.select_item_view, this, true);
        mTopClsList = findViewById(R.id.top_cls_list);
        mItemClsList = findViewById(R.id.item_list);
        mNoData = findViewById(R.id.no_data);
        mNoNetwork = findViewById(R.id.no_network);
        mReLoad = findViewById(R.id.re_load);

        // The column count follows the display mode: large screen with pictures gives 4, any other
        // mix of large screen, scan-select or pictures gives 3, and none of them gives 2.
        mTopClsList.setLayoutManager(new LinearLayoutManager(context));
        boolean selectScanSale = GCFunc.isSelectScanSale();
        boolean showPic = GCFunc.isShowPic();
        boolean isHp = ExtFunc.isHp(context);
        if (isHp || selectScanSale || showPic) {
            if (isHp && showPic) {
                mItemClsList.setLayoutManager(new GridLayoutManager(context, 4));
            } else {
                mItemClsList.setLayoutManager(new GridLayoutManager(context, 3));
            }
        } else {
            mItemClsList.setLayoutManager(new GridLayoutManager(context, 2));
        }

        // The scan-select layout adds an image view per class, which convert below fills only in
        // that mode.
        int layoutId = selectScanSale ? R.layout.item_top2 : R.layout.item_top;
        topAdapter = new CommonRecyclerAdapter<ItemClass>(mContext, layoutId, list) {
            @Override
            protected void convert(ViewHolder holder, ItemClass itemClass, int position) {
                View flag = holder.getView(R.id.flag);
                TextView clsName = holder.getView(R.id.top_cls_name);
                if (selectScanSale) {
                    ImageView top_iv = holder.getView(R.id.top_iv);
                    // A blank or whitespace-only picture name, or a bitmap that cannot be read
                    // from the data directory, falls back to the no_good drawable.
                    if (TextUtils.isEmpty(itemClass.item_clspic) || TextUtils.isEmpty(itemClass.item_clspic.trim())) {
                        top_iv.setImageResource(R.drawable.no_good);
                    } else {
                        Bitmap bitmap = ExtFunc.readBitmapFromDataDir(itemClass.item_clspic.trim());
                        if (bitmap != null) {
                            top_iv.setImageBitmap(bitmap);
                        } else {
                            top_iv.setImageResource(R.drawable.no_good);
                        }
                    }
                }
                // Every row is restyled on each bind, so notifyDataSetChanged after changing
                // topSelectPosition is enough to move the highlight.
                if (position == topSelectPosition) {
                    flag.setVisibility(VISIBLE);
                    clsName.setTextColor(getResources().getColor(R.color.text_00a));
                } else {
                    flag.setVisibility(GONE);
                    clsName.setTextColor(getResources().getColor(R.color.text_424));
                }
                clsName.setText(itemClass.item_clsname);
            }
        };

        if (showPic || selectScanSale) {
            // Item picture URLs are built as this domain plus item_picture, so an empty domain
            // makes every cell use the placeholder image.
            baseUrl = DbDao.getSysParam("website_domain");
            CornerTransform transformation = new CornerTransform(mContext, ExtFunc.dip2px(mContext, 5));
            // Images are decoded at 120x80 in RGB_565, which uses half the memory per pixel of
            // ARGB_8888. They are kept in the disk cache but not the memory cache.
            options = RequestOptions.bitmapTransform(new RoundedCorners(20))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(120, 80)
                    .centerCrop()
                    .transform(transformation)
                    .format(DecodeFormat.PREFER_RGB_565);
            layoutId = R.layout.item_info2;
        } else {
            layoutId = R.layout.item_info;
        }
        infoAdapter = new CommonRecyclerAdapter<ItemInfo>(mContext, layoutId, itemInfoList) {
            @Override
            protected void convert(ViewHolder holder, final ItemInfo itemInfo, int position) {
                TextView itemName = holder.getView(R.id.name);
                TextView sourcePrice = holder.getView(R.id.source_price);
                TextView price = holder.getView(R.id.price);
                TextView num = holder.getView(R.id.num);
                ImageView sub_num = holder.getView(R.id.sub_num);
                ImageView add_num = holder.getView(R.id.add_num);
                if (selectScanSale || showPic) {
                    ImageView item_iv = holder.getView(R.id.item_iv);
                    if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(itemInfo.item_picture)) {
                        try {
                            Glide.with(mContext).load(baseUrl + itemInfo.item_picture).apply(options).into(item_iv);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        item_iv.setImageResource(R.drawable.img_picture);
                    }
                }
                // The quantity badge and minus button appear only when the current sale already
                // holds a positive quantity of this item.
                double showNum = isShowNum(itemInfo.item_no);
                if (showNum > 0) {
                    num.setVisibility(VISIBLE);
                    num.setText(ExtFunc.formatDoubleValue(showNum));
                    sub_num.setVisibility(VISIBLE);
                } else {
                    num.setVisibility(GONE);
                    sub_num.setVisibility(GONE);
                }
                itemName.setText(itemInfo.item_name);
                final String unit; //商品单位
                // A blank unit_no gives no suffix; unit_no "kg " gives "/kg" after the price.
                if (!TextUtils.isEmpty(itemInfo.unit_no) && !TextUtils.isEmpty(itemInfo.unit_no.trim())) {
                    unit = "/" + itemInfo.unit_no.trim();
                } else {
                    unit = "";
                }
                price.setText("￥" + ExtFunc.formatDoubleValue(itemInfo.sale_price) + unit);
                sourcePrice.setText("￥" + ExtFunc.formatDoubleValue(itemInfo.sale_price) + unit);
                sourcePrice.setVisibility(GONE);
                // Listeners are reattached on every bind because holders are reused, so each
                // lambda must capture the itemInfo currently shown.
                sub_num.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onSubNum(itemInfo);
                    }
                });
                add_num.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAubNum(itemInfo);
                    }
                });
            }
        };

        mTopClsList.setAdapter(topAdapter);
        mItemClsList.setAdapter(new LRecyclerViewAdapter(infoAdapter));


        // A click does not query directly; it calls refresh(), and the refresh listener below
        // resets the page to 1 and runs query.
        topAdapter.setOnRecyclerViewItemClickListener((view, position) -> {
            topSelectPosition = position;
            topAdapter.notifyDataSetChanged();
            mClsNo = list.get(topSelectPosition).item_clsno;
            mTopClsList.scrollToPosition(topSelectPosition);
            mItemClsList.refresh();
        });

        mItemClsList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mCurrentItemPageIndex = 1;
                query();
            }
        });
        mItemClsList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the query; query's callback steps it back if the
                // request fails.
                mCurrentItemPageIndex++;
                query();
            }
        });
        initData();

        // Retry from the no-network view goes through the same refresh path as a pull-down.
        mReLoad.setOnClickListener(v->{
            mItemClsList.refresh();
        });

    }

    /**
     * Adds up sale_qnty over the current sale flows whose item_no matches, trimmed and ignoring
     * case. Flows "A01 " with 2 and "a01" with 1.5 give 3.5 for "A01"; no match gives 0.
     */
    public static double isShowNum(String itemNo) {
        double ret = 0;
        Collection<SaleFlow> filter = Collections2.filter(SaleViewModel.shareInstance().getSaleFlows(), saleFlow -> saleFlow != null && saleFlow.item_no.trim().equalsIgnoreCase(itemNo.trim()));
        if (filter != null) {
            for (SaleFlow saleFlow1 : filter) {
                ret += saleFlow1.sale_qnty;
            }
        }
        return ret;
    }

    private void initData() {
        // Only top-level classes are loaded; the child list and child adapter are not filled here.
        list = DbDao.query_Class("TOP", "");
        if (list != null && list.size() > 0) {
            topSelectPosition = 0;
            mClsNo = list.get(0).item_clsno;
            mItemClsList.refresh();
            mTopClsList.scrollToPosition(topSelectPosition);
        }
        topAdapter.addData(list);
    }

    private void query() {
        // The callback runs for both success and failure and owns all list updates, so the loading
        // indicator must be stopped inside it.
        Rect.query(mContext, mClsNo, "", mCurrentItemPageIndex, new AsyncCompleteBlock<List<ItemInfo>>() {
            @Override
            public void onComplete(boolean success, List<ItemInfo> itemInfos, String message) {
                mItemClsList.refreshComplete(20);
                if (success) {
                    // On page 1 the old items are cleared first, so a refresh replaces the grid
                    // instead of appending duplicates.
                    if (mCurrentItemPageIndex == 1) {
                        itemInfoList.clear();
                        infoAdapter.notifyDataSetChanged();
                    }
                    if (itemInfos != null && itemInfos.size() > 0) {
                        itemInfoList.addAll(itemInfos);
                    }
                    if (itemInfos != null) {
                        //设置加载更多是否为可用，通过这个方法设置
                        mItemClsList.setLoadMoreEnabled(itemInfos.size() >= 20);
                    }
                } else {
                    // Undoes the increment from onLoadMore so the same page is requested again
                    // next time.
                    mCurrentItemPageIndex--;
                }
                Log.e("query", message);
                // With no items, a non-empty message selects the no-network view and an empty
                // message selects the no-data view.
                if (itemInfoList == null || itemInfoList.size() == 0) {
                    if (!TextUtils.isEmpty(message)) {
                        mItemClsList.setEmptyView(mNoNetwork);
                    } else {
                        mItemClsList.setEmptyView(mNoData);
                    }
                } else {
                    infoAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Lets callers redraw the quantity badges after the sale changes, since isShowNum is only
     * evaluated during binding.
     */
    public void notifyDataSetChanged() {
        if (infoAdapter != null) {
            infoAdapter.notifyDataSetChanged();
        }
    }
}
