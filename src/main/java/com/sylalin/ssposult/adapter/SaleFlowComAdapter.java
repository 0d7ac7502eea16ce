/*
 * Builds a CommonRecyclerAdapter that binds SaleFlow rows for three screens chosen by Type: sales,
 * returns against an order, and direct returns. getAdapter reads the isHp flag and two system
 * parameters once. The returned adapter's convert then fills each row from those values, the row's
 * SaleFlow and its position. Add, decrease and delete taps, and quantity edits on order-return
 * rows, are passed to the caller's ActionBlock with the row's position or SaleFlow.
 * mCurrentSelectIndex is shared by every bound row and decides which row is drawn as selected.
 */
package com.sylalin.ssposult.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SaleFlowComAdapter {

    private final int VIEW_TYPE_NORMAL = 0;
    private final int VIEW_TYPE_WEIGHT = 1;
    /**
     * Position of the highlighted row. -1 matches no position, so no row is selected until
     * setCurrentSelectIndex is called.
     */
    private int mCurrentSelectIndex = -1;

    /**
     * Picks the screen variant. Any type other than SALE hides the source price. RETURN_BY_ORDER
     * also swaps the delete button for the return quantity and reads return_qty instead of
     * sale_qnty.
     */
    public enum Type {
        SALE,
        RETURN_BY_ORDER,
        RETURN_DIRECT,
    }

    /**
     * The index is only read when a row is bound. The caller must refresh the adapter for the
     * highlight to move, because rows already on screen keep their old selected state.
     */
    public void setCurrentSelectIndex(int index) {
        this.mCurrentSelectIndex = index;
    }

    /**
     * Callbacks the caller supplies to act on a row. getAdapter accepts a null block, and every
     * call site then does nothing.
     */
    public interface ActionBlock {

        void onAddLayoutClicked(int index, SaleFlow saleFlow);

        void onDecLayoutClicked(int index, SaleFlow saleFlow);

        void onDelLayoutClicked(int index, SaleFlow saleFlow);

        /**
         * Sent after the quantity text of an order-return row changes. It carries the row's add
         * and decrease views so the caller can update them. Non-Hp layouts pass the image views
         * and Hp layouts pass the text views.
         */
        void onQtyTextChanged(SaleFlow saleFlow, View addTextView, View decTextView);
    }

    /**
     * The device flag and the two sys params are read once here, so later changes to them only
     * show in a newly built adapter. models is handed straight to CommonRecyclerAdapter, and
     * mActionBlock may be null.
     */
    public CommonRecyclerAdapter<SaleFlow> getAdapter(Activity mContext, Type mType, ArrayList<SaleFlow> models, ActionBlock mActionBlock) {
        final boolean isHp = ExtFunc.isHp(mContext);
        // Compared exactly and case-sensitively with "Y", unlike displayItemNo, which is later
        // checked ignoring case.
        final boolean isHpDisplayItemSubNo = TextUtils.equals("Y", DbDao.getSysParam("selfPos_DisplayItemSubNo", ""));
        final String displayItemNo = DbDao.getSysParam("selfPos_DisplayItemNo", "N");

        return new CommonRecyclerAdapter<SaleFlow>(mContext, R.layout.saleflow_adapter, models) {
            @Override
            protected void convert(ViewHolder viewHolder, final SaleFlow saleFlowc, final int position) {
                final TextView theItemNameTextView = (TextView) viewHolder.getView(R.id.theItemNameTextView);
                final TextView thePriceTextView = (TextView) viewHolder.getView(R.id.thePriceTextView);
                final TextView theSrcPriceTextView = (TextView) viewHolder.getView(R.id.theSrcPriceTextView);
                final LinearLayout theDecLayout = (LinearLayout) viewHolder.getView(R.id.theDecLayout);
                final TextView theQtyTextView = (TextView) viewHolder.getView(R.id.theQtyTextView);
                final TextView theAmtTextView = (TextView) viewHolder.getView(R.id.theAmtTextView);
                final LinearLayout theAddLayout = (LinearLayout) viewHolder.getView(R.id.theAddLayout);
                final LinearLayout theDelLayout = (LinearLayout) viewHolder.getView(R.id.theDelLayout);
                final View theContentView = viewHolder.getView(R.id.theContentView);
                final TextView theItemNoTextView = (TextView) viewHolder.getView(R.id.theItemNoTextView);

                final TextView theNoTextView = (TextView) viewHolder.getView(R.id.theNoTextView);
                final TextView theUnitTextView = (TextView) viewHolder.getView(R.id.theUnitTextView);
                final View theViewLine = viewHolder.getView(R.id.theViewLine1);
                final View theViewLine1 = viewHolder.getView(R.id.theViewLine);
                final LinearLayout theOperateLayout = (LinearLayout) viewHolder.getView(R.id.theOperateLayout);
                final TextView theReQtyTextView = (TextView) viewHolder.getView(R.id.theReQtyTextView);

                final ImageView theAddImageView = (ImageView) viewHolder.getView(R.id.theAddImageView);
                final ImageView theDecImageView = (ImageView) viewHolder.getView(R.id.theDecImageView);

                final TextView theAddTextView = (TextView) viewHolder.getView(R.id.theAddTextView);
                final TextView theDecTextView = (TextView) viewHolder.getView(R.id.theDecTextView);

                // Digit count used for weighed quantities. It is parsed with Integer.valueOf
                // outside the try, so a value that is not an integer makes convert throw
                // NumberFormatException.
                final String amtDecimal = ExtFunc.SelfFreshQtyDecimal();
                // A row counts as weighed only when isFreshCodeFrag is "1". A null row or a null
                // flag gives a normal row with add and decrease buttons.
                final boolean isWeight = saleFlowc != null
                        && saleFlowc.isFreshCodeFrag != null
                        && saleFlowc.isFreshCodeFrag.equalsIgnoreCase("1");

                // An exception from a null field here is printed and the rest of the row is still
                // bound.
                try {
                    // 定义两种显示
                    if (mType != Type.SALE) {
                        theItemNoTextView.setVisibility(View.GONE);
                        theSrcPriceTextView.setVisibility(View.GONE);
                        if (isHp) {
                            theUnitTextView.setVisibility(View.GONE);
                            // Hp shows the return quantity as "×2" and other layouts as "/2".
                            // "0.####" keeps at most four decimals and drops trailing zeros, so
                            // 2.50 becomes "2.5".
                            theReQtyTextView.setText("×" + new DecimalFormat("0.####").format(saleFlowc.re_qty));
                        } else {
                            theReQtyTextView.setText("/" + new DecimalFormat("0.####").format(saleFlowc.re_qty));
                            theAmtTextView.setTextColor(-12433834);
                        }

                        // 订单
                        if (mType == Type.RETURN_BY_ORDER) {
                            theReQtyTextView.setVisibility(View.VISIBLE);
                            theDelLayout.setVisibility(View.GONE);

                            if (isHp) {
                                // Order-return rows on Hp have no delete button, so the operate
                                // column takes the theOperateWeight2 share of the row. The width
                                // of 0 lets the weight alone decide its size.
                                int weight = mContext.getResources().getInteger(R.integer.theOperateWeight2);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
                                theOperateLayout.setLayoutParams(params);

                                theViewLine1.setVisibility(View.GONE);
                            }
                        } else {
                            theReQtyTextView.setVisibility(View.GONE);
                            theDelLayout.setVisibility(View.VISIBLE);

                            if (isHp) {
                                // Direct returns on Hp show the delete button again, so the column
                                // goes back to the theOperateWeight share and its divider is
                                // shown. Both are reset because recycled rows keep the earlier
                                // values.
                                int weight = mContext.getResources().getInteger(R.integer.theOperateWeight);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
                                theOperateLayout.setLayoutParams(params);
                                theViewLine1.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // 货号和编码
                    if (isHpDisplayItemSubNo && !TextUtils.isEmpty(saleFlowc.item_subno)) {
                        theItemNoTextView.setText("(" + saleFlowc.item_subno.trim() + ")");
                    } else {
                        theItemNoTextView.setText("(" + (saleFlowc.item_no == null ? "" : saleFlowc.item_no.trim()) + ")");

                    }

                    // 序号
                    if (theNoTextView != null) {
                        theNoTextView.setText(String.valueOf(position + 1));
                    }

                    theItemNameTextView.setText(saleFlowc.item_name == null ? "未定义商品名称" : saleFlowc.item_name.trim());

                    // 单位与价格
                    String theUnitNo = TextUtils.isEmpty(saleFlowc.unit_no) ? "" : "/" + saleFlowc.unit_no.trim();
                    if (isHp) {
                        theUnitTextView.setText(TextUtils.isEmpty(saleFlowc.unit_no) ? "" : saleFlowc.unit_no.trim());
                        thePriceTextView.setText(String.format("%s", ExtFunc.formatDoubleValueEx(saleFlowc.sale_price)));
                    } else {
                        thePriceTextView.setText(String.format("%s", ExtFunc.formatDoubleValueEx(saleFlowc.sale_price) + theUnitNo));
                    }

                    // The source price is struck through only when sale_price is below
                    // source_price. Only SALE makes the view visible here, since the other types
                    // hid it above.
                    if (saleFlowc.sale_price < saleFlowc.source_price) {
                        if (mType == Type.SALE) {
                            theSrcPriceTextView.setVisibility(View.VISIBLE);
                        }
                        SpannableString source;
                        if (!isHp) {
                            source = new SpannableString(ExtFunc.formatDoubleValueEx(saleFlowc.source_price) + theUnitNo);
                        } else {
                            source = new SpannableString(ExtFunc.formatDoubleValueEx(saleFlowc.source_price));
                        }
                        StrikethroughSpan span = new StrikethroughSpan();
                        // The strike covers the whole string, from index 0 to its length.
                        source.setSpan(span, 0, source.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        theSrcPriceTextView.setText(source);
                    } else {
                        // Without a discount, non-Hp rows hide the source price with INVISIBLE and
                        // keep its space, while Hp rows show it without a strike. The new
                        // SpannableString carries no span, so a recycled row loses its old strike.
                        if (!isHp) {
                            theSrcPriceTextView.setVisibility(View.INVISIBLE);
                        } else {
                            theSrcPriceTextView.setText(new SpannableString(ExtFunc.formatDoubleValueEx(saleFlowc.source_price)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 显示货号
                if ("Y".equalsIgnoreCase(displayItemNo)) {
                    theItemNoTextView.setVisibility(View.VISIBLE);
                } else {
                    theItemNoTextView.setVisibility(View.GONE);
                }

                if (mType != Type.SALE) {
                    // The watcher is kept in the view's tag under its own id, so a recycled row
                    // can first remove the watcher of the SaleFlow it showed before. Without this,
                    // one edit would call back for several stale rows.
                    Object oldWatcher = theQtyTextView.getTag(R.id.theQtyTextView);
                    if (oldWatcher instanceof TextWatcher) {
                        theQtyTextView.removeTextChangedListener((TextWatcher) oldWatcher);
                    }
                    TextWatcher qtyWatcher = new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            // Only order returns notify: non-Hp layouts pass the image views,
                            // Hp layouts the text views.
                            if (mType == SaleFlowComAdapter.Type.RETURN_BY_ORDER) {
                                if (!isHp && mActionBlock != null) {
                                    mActionBlock.onQtyTextChanged(saleFlowc, theAddImageView, theDecImageView);
                                } else if (mActionBlock != null) {
                                    mActionBlock.onQtyTextChanged(saleFlowc, theAddTextView, theDecTextView);
                                }
                            }
                        }
                    };
                    // The watcher is added before the quantity is set further down. So the setText
                    // during binding fires afterTextChanged itself, and order returns call
                    // onQtyTextChanged on every bind.
                    theQtyTextView.addTextChangedListener(qtyWatcher);
                    theQtyTextView.setTag(R.id.theQtyTextView, qtyWatcher);
                }

                // Normal items show both buttons and format the quantity with formatDoubleValue4.
                // Order returns read return_qty, the other types read sale_qnty, and Hp prefixes
                // "×".
                if (!isWeight) {
                    theAddLayout.setVisibility(View.VISIBLE);
                    theDecLayout.setVisibility(View.VISIBLE);

                    if (isHp && mType == SaleFlowComAdapter.Type.SALE) {
                        theViewLine.setVisibility(View.VISIBLE);
                        theViewLine1.setVisibility(View.VISIBLE);
                    }

                    if (mType != SaleFlowComAdapter.Type.RETURN_BY_ORDER) {
                        if (isHp) {
                            theQtyTextView.setText("×" + ExtFunc.formatDoubleValue4(saleFlowc.sale_qnty));
                        } else {
                            theQtyTextView.setText(ExtFunc.formatDoubleValue4(saleFlowc.sale_qnty));
                        }
                    } else {
                        if (isHp) {
                            theQtyTextView.setText("×" + ExtFunc.formatDoubleValue4(saleFlowc.return_qty));
                        } else {
                            theQtyTextView.setText(ExtFunc.formatDoubleValue4(saleFlowc.return_qty));
                        }
                    }

                } else {
                    // Weighed items hide add and decrease with INVISIBLE and keep their space. For
                    // order returns the buttons and dividers are not touched here.
                    if (isHp) {
                        if (mType != SaleFlowComAdapter.Type.RETURN_BY_ORDER) {
                            theAddLayout.setVisibility(View.INVISIBLE);
                            theDecLayout.setVisibility(View.INVISIBLE);

                            theViewLine.setVisibility(View.INVISIBLE);
                            theViewLine1.setVisibility(View.INVISIBLE);
                        }

                        int point = Integer.valueOf(amtDecimal);
                        String qtyFormat;
                        if (mType != SaleFlowComAdapter.Type.RETURN_BY_ORDER) {
                            double finalQty = ExtFunc.round(saleFlowc.sale_qnty, point);
                            // The concatenation prints the double with Double.toString, so a
                            // quantity of 1.5 shows "×1.5" and 2 shows "×2.0".
                            qtyFormat = "" + finalQty;
                        } else {
                            double finalQty = ExtFunc.round(saleFlowc.return_qty, point);
                            qtyFormat = "" + finalQty;
                        }
                        qtyFormat = "×" + qtyFormat;
                        theQtyTextView.setText(qtyFormat);
                    } else {
                        if (mType != SaleFlowComAdapter.Type.RETURN_BY_ORDER) {
                            theAddLayout.setVisibility(View.INVISIBLE);
                            theDecLayout.setVisibility(View.INVISIBLE);
                        }


                        String qtyFormat;
                        if (mType != SaleFlowComAdapter.Type.RETURN_BY_ORDER) {
                            double finalQty = ExtFunc.round(saleFlowc.sale_qnty, Integer.valueOf(amtDecimal));
                            qtyFormat = "" + finalQty;
                            // Only non-Hp sale and direct-return rows get this label prefix. Order
                            // returns show the bare number.
                            qtyFormat = "重量：" + qtyFormat;

                        } else {
                            double finalQty = ExtFunc.round(saleFlowc.return_qty, Integer.valueOf(amtDecimal));
                            qtyFormat = "" + finalQty;
                        }

                        theQtyTextView.setText(qtyFormat);
                    }
                }

                // 金额
                if (mType != Type.RETURN_BY_ORDER) {
                    theAmtTextView.setText(String.format("%.2f", ExtFunc.round(saleFlowc.sale_money, 2)));
                } else {
                    double total = ExtFunc.round(saleFlowc.return_qty * saleFlowc.sale_price, 2);
                    theAmtTextView.setText(String.format("%.2f", total));
                }

                // position is captured at bind time, so a click reports the position the row had
                // when it was last bound, together with that SaleFlow.
                if (theAddLayout != null) {
                    theAddLayout.setOnClickListener(v -> {
                        if (mActionBlock != null) {
                            mActionBlock.onAddLayoutClicked(position, saleFlowc);
                        }
                    });
                }

                if (theDecLayout != null) {
                    theDecLayout.setOnClickListener(v -> {
                        if (mActionBlock != null) {
                            mActionBlock.onDecLayoutClicked(position, saleFlowc);
                        }
                    });
                }

                // Return types set this colour again here, outside the try, so the amount is
                // recoloured even if the block above threw.
                if (mType != Type.SALE) {
                    theAmtTextView.setTextColor(-12433834);
                }
                theDelLayout.setOnClickListener(v -> {
                    if (mActionBlock != null) {
                        mActionBlock.onDelLayoutClicked(position, saleFlowc);
                    }
                });

                // Both branches are needed because recycled views keep their selected state.
                if (position == mCurrentSelectIndex) {
                    theContentView.setSelected(true);
                } else {
                    theContentView.setSelected(false);
                }
            }

        };
    }
}
