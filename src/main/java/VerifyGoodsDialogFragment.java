/*
 * Shows a dialog listing sale-flow goods lines for verification, sized as a fraction of the
 * screen. onCreateView inflates the layout, binds the view fields through ButterKnife, reads the
 * completion callback from the arguments, writes a log entry and then wires the list adapter.
 * onResume resizes the window and starts the wait timer. onDestroyView releases the bindings made
 * in onCreateView.
 */
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.CommonRecyclerAdapter;
import com.sylalin.ssposult.fragment.BaseDialogFragment;

public class VerifyGoodsDialogFragment extends BaseDialogFragment {
    private Unbinder unbinder;
    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;
    @BindView(R.id.theAllQty)
    TextView theAllQty;
    @BindView(R.id.theItemRv)
    RecyclerView theItemRv;
    @BindView(R.id.theConfirmButton)
    TextView theConfirmButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();

        View view = inflater.inflate(R.layout.dialog_verify_goods, container, false);
        // Binding must happen before initList, because theItemRv is only assigned by the generated
        // binding class.
        unbinder = ButterKnife.bind(this, view);

        final Bundle b = getArguments();
        if (b != null) {
            // The callback is only read when arguments exist, so without a bundle mCompleteBlock
            // keeps whatever value the base class holds.
            mCompleteBlock = (AsyncCompleteBlockWithParcelable) b.getParcelable("completeBlock");

            mCompleteBlock = mCompleteBlock;
        }

        // A failed log write is swallowed, so it cannot stop the view from being built and
        // returned.
        try {
            DbLog.writeLog("出场核销", BillNoUtil.getBillNo(), "进入出场核销界面");
        } catch (Exception e) {
        }

        initList();

        return view;
    }

    private void initList(){
        // Each row is filled from one SaleFlow; a null item name falls back to a fixed
        // placeholder, and a non-null name is trimmed.
        RecyclerView.Adapter adapter = new CommonRecyclerAdapter<SaleFlow>(getActivity(), R.layout.item_verify_goods) {
            @Override
            protected void convert(CommonRecyclerAdapter.ViewHolder holder, SaleFlow saleFlow, int position) {
                holder.setText(R.id.name, saleFlow.item_name == null ? "未定义商品名称" : saleFlow.item_name.trim());

                // An empty or null unit gives no suffix; unit "kg" with sale price 8 gives "
                // ￥8/kg".
                final String unit = TextUtils.isEmpty(saleFlow.unit_no) ? "" : "/" + saleFlow.unit_no;
                holder.setText(R.id.price, String.format(" ￥%s", ExtFunc.formatDoubleValueEx(saleFlow.sale_price) + unit));

                final TextView tv_price1 = (TextView) holder.getView(R.id.price1);
                // The original price is hidden only when it equals the sale price and the sell way
                // is not "C"; source 10 with sale 8 shows "￥10" struck through.
                if (saleFlow.source_price == saleFlow.sale_price && !saleFlow.sell_way.equalsIgnoreCase("C")) {
                    tv_price1.setVisibility(View.GONE);
                    tv_price1.setText("");
                } else {
                    tv_price1.setVisibility(View.VISIBLE);
                    tv_price1.setText("￥" + ExtFunc.round(saleFlow.source_price, 2) + unit);
                    //这是中划线
                    tv_price1.getPaint().setFlags(tv_price1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                holder.setText(R.id.qty, ExtFunc.formatDoubleValue(saleFlow.sale_qnty));

                // The amount is rounded to two places, then printed with two decimals, e.g. 12.345
                // becomes "￥ 12.35" if round is half-up.
                holder.setText(R.id.amt, String.format("￥ %.2f", ExtFunc.round(saleFlow.sale_money, 2)));
            }
        };

        theItemRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        theItemRv.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Portrait 1080x1920 gives 860x1407; when width is at least height (a square screen counts
        // here), 1920x1080 gives 719x997.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7963);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7333);
        if (getResources().getDisplayMetrics().widthPixels >= getResources().getDisplayMetrics().heightPixels) {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.3748);
            height = (int) (getResources().getDisplayMetrics().heightPixels * 0.9232);
        }
        // Done in onResume, when the dialog window exists, and reapplied on each resume, so
        // rotation picks up the new ratios.
        getDialog().getWindow().setLayout(width, height);

        startWaitTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The binding throws if unbound twice, so this must run once per onCreateView.
        this.unbinder.unbind();
    }
}
