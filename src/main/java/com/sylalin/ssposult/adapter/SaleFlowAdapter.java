/*
 * Binds a list of SaleFlow records to rows of a list for one of three modes: a sale, a return
 * against an order, or a direct return. getView inflates or reuses a single row layout and fills
 * in the name, code, prices, quantity and amount. Which fields are shown depends on mType, on
 * whether ExtFunc.isHp reports true, and on whether the row is a weighed item. Taps on the add,
 * decrease and delete areas, and quantity edits during order returns, go to the ActionBlock set by
 * the caller. The adapter tracks one selected index that the caller can read and set.
 */
package com.sylalin.ssposult.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Keeps the list reference passed to the constructor and reads it on every getCount and getView
 * call, so changes the caller makes to that list show up on the next redraw.
 */
public class SaleFlowAdapter extends BaseAdapter {

    /**
     * SALE shows item code and original price. RETURN_BY_ORDER shows re_qty, hides delete, and
     * takes quantity and amount from return_qty. RETURN_DIRECT shows delete but uses sale_qnty and
     * sale_money like a sale.
     */
    public enum Type {
        SALE, RETURN_BY_ORDER, RETURN_DIRECT;
    }

    /**
     * These values must stay between 0 and getViewTypeCount() - 1, or the list's view recycling
     * breaks.
     */
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_WEIGHT = 1;

    /**
     * Caches the view lookups for one row. theNoTextView, theAddLayout and theDecLayout are
     * null-checked before use in getView. theQtyWatcher remembers the watcher that was attached so
     * it can be removed when the row is reused.
     */
    static class ViewHolder {
        View theContentView;
        TextView theItemNameTextView;
        TextView theItemNoTextView;
        TextView thePriceTextView;
        TextView theSrcPriceTextView;
        LinearLayout theDecLayout;
        TextView theQtyTextView;
        TextView theAmtTextView;
        LinearLayout theAddLayout;
        LinearLayout theDelLayout;
        TextView theNoTextView;
        TextView theUnitTextView;
        View theViewLine;
        LinearLayout theOperateLayout;
        TextView theReQtyTextView;
        ImageView theAddImageView;
        ImageView theDecImageView;
        TextView theAddTextView;
        TextView theDecTextView;
        TextWatcher theQtyWatcher;

        ViewHolder(View v) {
            theItemNameTextView = v.findViewById(R.id.theItemNameTextView);
            thePriceTextView = v.findViewById(R.id.thePriceTextView);
            theSrcPriceTextView = v.findViewById(R.id.theSrcPriceTextView);
            theDecLayout = v.findViewById(R.id.theDecLayout);
            theQtyTextView = v.findViewById(R.id.theQtyTextView);
            theAmtTextView = v.findViewById(R.id.theAmtTextView);
            theAddLayout = v.findViewById(R.id.theAddLayout);

            theDelLayout = v.findViewById(R.id.theDelLayout);
            theContentView = v.findViewById(R.id.theContentView);
            theItemNoTextView = v.findViewById(R.id.theItemNoTextView);
            theNoTextView = v.findViewById(R.id.theNoTextView);
            theUnitTextView = v.findViewById(R.id.theUnitTextView);
            theViewLine = v.findViewById(R.id.theViewLine);
            theOperateLayout = v.findViewById(R.id.theOperateLayout);
            theReQtyTextView = v.findViewById(R.id.theReQtyTextView);
            theAddImageView = v.findViewById(R.id.theAddImageView);
            theDecImageView = v.findViewById(R.id.theDecImageView);
            theAddTextView = v.findViewById(R.id.theAddTextView);
            theDecTextView = v.findViewById(R.id.theDecTextView);
        }
    }

    /**
     * Read only once, in the constructor, so changing the setting later has no effect on an
     * existing adapter.
     */
    private boolean displayItemSubNo;

    private Context mContext;

    public void setCurrentSelectIndex(int currentSelectIndex) {
        mCurrentSelectIndex = currentSelectIndex;
    }

    /**
     * -1 means no row is highlighted. The setter does not redraw anything; the highlight changes
     * only when getView runs again.
     */
    private int mCurrentSelectIndex = -1;

    public int getCurrentSelectIndex() {
        return mCurrentSelectIndex;
    }

    private Type mType;

    private ArrayList<SaleFlow> mSaleFlows;

    /**
     * When this equals "Y", ignoring case, the item code view is shown on every row; any other
     * value hides it.
     */
    private String param;

    private ActionBlock mActionBlock;

    public SaleFlowAdapter(Activity context, Type type, ArrayList<SaleFlow> items) {
        mContext = context;
        mType = type;
        mSaleFlows = items;

        // The sub-number setting must be exactly "Y", case included, because TextUtils.equals is
        // used, while param is compared ignoring case.
        displayItemSubNo = TextUtils.equals("Y", DbDao.getSysParam("selfPos_DisplayItemSubNo", ""));
        param = DbDao.getSysParam("selfPos_DisplayItemNo", "N");
    }

    public void setActionBlock(ActionBlock keyBlock) {
        mActionBlock = keyBlock;
    }

    public int getCount() {
        return mSaleFlows.size();
    }

    /**
     * Returns the position as an Integer, not the SaleFlow, so callers must index the list
     * themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts are reused separately: normal rows and weighed rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry or a missing flag counts as a normal row. Only "1", compared ignoring case,
        // marks a weighed row.
        SaleFlow saleFlow = mSaleFlows.get(position);
        if (saleFlow != null
                && saleFlow.isFreshCodeFrag != null
                && saleFlow.isFreshCodeFrag.equalsIgnoreCase("1")) {
            return VIEW_TYPE_WEIGHT;
        }
        return VIEW_TYPE_NORMAL;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        Log.database("mType: " + mType);
        final int viewType = getItemViewType(position);
        final boolean isH = ExtFunc.isHp(mContext);
        // Reused rows keep every visibility, color and enabled state set by earlier binds. Any
        // state set in only one branch below stays on that view when it is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.saleflow_adapter, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final SaleFlow saleFlow = mSaleFlows.get(position);

        // An exception here is only printed. The row still gets
        // its quantity, amount and listeners below.
        try {
            // Return modes hide the item code here, but the param check after the try block sets
            // its visibility again, so that check decides the result.
            if (mType != Type.SALE) {
                vh.theItemNoTextView.setVisibility(View.GONE);
                vh.theSrcPriceTextView.setVisibility(View.GONE);
                if (isH) {
                    vh.theUnitTextView.setVisibility(View.GONE);
                    vh.theReQtyTextView.setText("×" + new DecimalFormat("0.####").format(saleFlow.re_qty));
                } else {
                    vh.theReQtyTextView.setText("/" + new DecimalFormat("0.####").format(saleFlow.re_qty));
                    vh.theAmtTextView.setTextColor(0xFF424656);
                }

                // Order returns use the operate weight from theOperateWeight2 and hide the
                // separator; direct returns use theOperateWeight and show it.
                if (mType == Type.RETURN_BY_ORDER) {
                    vh.theReQtyTextView.setVisibility(View.VISIBLE);
                    vh.theDelLayout.setVisibility(View.GONE);
                    if (isH) {
                        int theOperateWeight = mContext.getResources().getInteger(R.integer.theOperateWeight2);
                        vh.theOperateLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, theOperateWeight));
                        vh.theViewLine.setVisibility(View.GONE);
                    }
                } else {
                    vh.theReQtyTextView.setVisibility(View.GONE);
                    vh.theDelLayout.setVisibility(View.VISIBLE);
                    if (isH) {
                        int theOperateWeight = mContext.getResources().getInteger(R.integer.theOperateWeight);
                        vh.theOperateLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, theOperateWeight));
                        vh.theViewLine.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The sub-number is used only when the setting is on and the value is non-empty.
            // Otherwise item_no is shown, so a null item_no gives "()".
            if (displayItemSubNo && !TextUtils.isEmpty(saleFlow.item_subno)) {
                vh.theItemNoTextView.setText("(" + saleFlow.item_subno.trim() + ")");
            } else {
                vh.theItemNoTextView.setText("(" + (saleFlow.item_no == null ? "" : saleFlow.item_no.trim()) + ")");
            }


            if (vh.theNoTextView != null) {
                // The row number starts at 1, so position 0 shows "1".
                vh.theNoTextView.setText(String.valueOf(position + 1));
            }

            // A null item_name falls back to a fixed placeholder text instead of leaving the row
            // empty.
            String item_name = "未定义商品名称";
            if (saleFlow.item_name != null) {
                item_name = saleFlow.item_name.trim();
            }
            vh.theItemNameTextView.setText(item_name);

            // For example, unit_no " kg " becomes "/kg", which is appended to the price text on
            // non-isH rows. isH rows show the bare unit in theUnitTextView instead.
            String unit_name = "";
            if (!TextUtils.isEmpty(saleFlow.unit_no)) {
                unit_name = saleFlow.unit_no.trim();
                unit_name = "/" + unit_name;
            }
            if (isH) {
                vh.theUnitTextView.setText(!TextUtils.isEmpty(saleFlow.unit_no) ? saleFlow.unit_no.trim() : "");
                vh.thePriceTextView.setText(String.format("%s", ExtFunc.formatDoubleValueEx(saleFlow.sale_price)));
            } else {
                vh.thePriceTextView.setText(String.format("%s", ExtFunc.formatDoubleValueEx(saleFlow.sale_price) + unit_name));
            }

            // A struck-through original price appears only when the sale price is below it, e.g.
            // sale 8.00 against source 10.00. Otherwise non-isH rows hide the view while keeping
            // its space, and isH rows show the source price without a strike.
            if (saleFlow.sale_price < saleFlow.source_price) {
                vh.theSrcPriceTextView.setVisibility(View.VISIBLE);
                SpannableString sps;
                if (!isH) {
                    sps = new SpannableString(ExtFunc.formatDoubleValueEx(saleFlow.source_price) + unit_name);
                } else {
                    sps = new SpannableString(ExtFunc.formatDoubleValueEx(saleFlow.source_price));
                }

                sps.setSpan(new StrikethroughSpan(), 0, sps.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                vh.theSrcPriceTextView.setText(sps);
            } else {
                if (!isH) {
                    vh.theSrcPriceTextView.setVisibility(View.INVISIBLE);
                } else {
                    SpannableString sps = new SpannableString(ExtFunc.formatDoubleValueEx(saleFlow.source_price));
                    vh.theSrcPriceTextView.setText(sps);
                }
            }
        } catch (Exception e) {
            // An exception is only printed, so the fields set before the failing step stay and the
            // rest keep values from a reused row.
            e.printStackTrace();
        }

        if ("Y".equalsIgnoreCase(param)) {
            vh.theItemNoTextView.setVisibility(View.VISIBLE);
        } else {
            vh.theItemNoTextView.setVisibility(View.GONE);
        }
        if (mType != Type.SALE) {
            final ViewHolder finalVh = vh;
            // Without removing the old watcher, a reused row would collect watchers, and each one
            // would report for the SaleFlow it was first bound to.
            if (vh.theQtyWatcher != null) {
                vh.theQtyTextView.removeTextChangedListener(vh.theQtyWatcher);
            }
            vh.theQtyTextView.addTextChangedListener(vh.theQtyWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Direct returns ignore edits. Order returns pass the image views on non-isH
                    // layouts and the text views on isH layouts, so the callback can change the
                    // controls that are actually shown.
                    if (mType == Type.RETURN_BY_ORDER) { //直接退货不需要,只有订单退货才需要
                        if (!isH && mActionBlock != null) {
                            mActionBlock.onQtyTextChanged(saleFlow, finalVh.theAddImageView, finalVh.theDecImageView);
                        } else if (mActionBlock != null) {
                            mActionBlock.onQtyTextChanged(saleFlow, finalVh.theAddTextView, finalVh.theDecTextView);
                        }
                    }
                }
            });
        }
        // Normal rows always show add and decrease, which resets a reused weighed row hidden by
        // the branch below.
        if (viewType == VIEW_TYPE_NORMAL) {
            // 普通模式
            vh.theAddLayout.setVisibility(View.VISIBLE);
            vh.theDecLayout.setVisibility(View.VISIBLE);
            if (mType != Type.RETURN_BY_ORDER) {
                if (isH) {
                    vh.theQtyTextView.setText("×" + ExtFunc.formatDoubleValue4(saleFlow.sale_qnty));
                } else {
                    vh.theQtyTextView.setText(ExtFunc.formatDoubleValue4(saleFlow.sale_qnty));
                }
            } else {
                if (isH) {
                    vh.theQtyTextView.setText("×" + ExtFunc.formatDoubleValue4(saleFlow.return_qty));
                } else {
                    vh.theQtyTextView.setText(ExtFunc.formatDoubleValue4(saleFlow.return_qty));
                }

            }
        } else {
            // Weighed rows cannot be stepped except in an order return. isH layouts disable the
            // add and decrease areas; other layouts make them invisible.
            if (isH) {
                if (mType != Type.RETURN_BY_ORDER) {
                    vh.theAddLayout.setEnabled(false);
                    vh.theDecLayout.setEnabled(false);
                }

                // "0.####" keeps up to four decimals and drops trailing zeros, so 1.25 shows as
                // "1.25" and 3.0 as "3".
                String qtyValue = mType != Type.RETURN_BY_ORDER ? new DecimalFormat("0.####").format(saleFlow.sale_qnty) : new DecimalFormat("0.####").format(saleFlow.return_qty);

                vh.theQtyTextView.setText("×" + qtyValue);
            } else {
                // 称重商品特殊处理
                if (mType != Type.RETURN_BY_ORDER) {
                    vh.theAddLayout.setVisibility(View.INVISIBLE);
                    vh.theDecLayout.setVisibility(View.INVISIBLE);
                }
                // Weighed sale rows get a weight label prefix, while order returns show only the
                // number.
                String qtyValue = mType != Type.RETURN_BY_ORDER ? "重量：" + new DecimalFormat("0.####").format(saleFlow.sale_qnty) : new DecimalFormat("0.####").format(saleFlow.return_qty);
                vh.theQtyTextView.setText(qtyValue);
            }

        }

        // Sales and direct returns show the stored sale_money. Order returns compute return_qty *
        // sale_price, e.g. 2 * 3.50 gives "7.00", after ExtFunc.round to two places and "%.2f"
        // formatting.
        if (mType != Type.RETURN_BY_ORDER) {
            vh.theAmtTextView.setText(String.format("%.2f", ExtFunc.round(saleFlow.sale_money, 2)));
        } else {
            vh.theAmtTextView.setText(String.format("%.2f", ExtFunc.round(saleFlow.return_qty * saleFlow.sale_price, 2)));
        }

        // Listeners are set on every bind so the captured position and saleFlow match the current
        // row. mActionBlock is read at click time, so setting it after binding still works.
        if (vh.theAddLayout != null) {
            vh.theAddLayout.setOnClickListener(v -> {
                if (mActionBlock != null) {
                    mActionBlock.onAddLayoutClicked(position, saleFlow);
                }
            });
        }

        if (vh.theDecLayout != null) {
            vh.theDecLayout.setOnClickListener(v -> {
                if (mActionBlock != null) {
                    mActionBlock.onDecLayoutClicked(position, saleFlow);
                }
            });
        }

        if (mType != Type.SALE) {
            // Return modes use a fixed dark text color for the amount.
            vh.theAmtTextView.setTextColor(0xFF424656);
        }

        // The delete listener is attached even when the delete area is hidden for order returns.
        vh.theDelLayout.setOnClickListener(v -> {
            if (mActionBlock != null) {
                mActionBlock.onDelLayoutClicked(position, saleFlow);
            }
        });
        // Both branches set the state, so a reused row does not keep another row's highlight.
        if (position == mCurrentSelectIndex) {
            vh.theContentView.setSelected(true);
        } else {
            vh.theContentView.setSelected(false);
        }
        return convertView;
    }

    /**
     * Callbacks from row controls. The add, decrease and delete callbacks receive the row position
     * and its SaleFlow; quantity changes receive the two step controls instead of a position.
     */
    public interface ActionBlock {
        void onQtyTextChanged(SaleFlow saleFlow, View theAddView, View theDecView);

        void onAddLayoutClicked(int position, SaleFlow saleFlow);

        void onDecLayoutClicked(int position, SaleFlow saleFlow);

        void onDelLayoutClicked(int position, SaleFlow saleFlow);
    }
}
