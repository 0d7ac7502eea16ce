/*
 * Shows a grid of goods fetched from the server: promotional items when the intent's "flag" extra
 * is 0 or absent, new items for any other value. onCreate binds views, reads flag, sets the title
 * and grid layout, then calls showNewGoods, whose asynchronous callback parses the returned items
 * and installs the matching adapter. On self-checkout terminals a pay area leads to a sale screen.
 * A wait timer from BaseActivity runs between onResume and onStop, and its ticks update the cancel
 * button or close the screen.
 */
package com.sylalin.ssposult.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.NewGoodsAdapter;
import com.sylalin.ssposult.adapter.PromotionAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

public class PromotionPreferentialActivity extends BaseActivity implements BaseActivity.TimeCountDownListener {
//region Views
  @BindView(R.id.theNavigationTitleTextView)
  TextView theNavigationTitleTextView;

  @BindView(R.id.theShopLogoImageView)
  ImageView theShopLogoImageView;

  @BindView(R.id.thePromotionGoods)
  GridView thePromotionGoods;

  @BindView(R.id.theGotoPay)
  LinearLayout theGotoPay;

  @BindView(R.id.theCancelButton)
  Button theCancelButton;
//endregion

  private PromotionAdapter mPromotionAdapter;

  private ArrayList<ItemInfo> mItemInfos = new ArrayList<>();

  /**
   * Set once in onCreate from the intent, where 0 means promotions and any other value means new
   * goods; the query callback reads it again to pick the adapter.
   */
  private int flag;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_promotion_preferential);
    ButterKnife.bind(this);
    flag = getIntent().getIntExtra("flag",0);
    if (GCFunc.selfPosType() != GCFunc.SelfPosType.SELF_CHECKOUT) {
      theGotoPay.setVisibility(View.GONE);
    } else {
      theGotoPay.setVisibility(View.VISIBLE);
    }
    setLogImg(theShopLogoImageView);
    theNavigationTitleTextView.setVisibility(View.VISIBLE);
    theNavigationTitleTextView.setText(flag == 0 ? "促销商品" : "新品推荐");
    // flag must already be assigned here, since the network callback branches on it. For flag 0
    // the grid keeps its layout-defined columns; otherwise it gets 4 columns with spacing 16 when
    // ExtFunc.isHp is true, else 2 columns with spacing 30.
    if (flag == 0) {
      showNewGoods("QuerySpecItemInfo");
    } else {
      if (ExtFunc.isHp(this)) {
        thePromotionGoods.setHorizontalSpacing(16);
        thePromotionGoods.setNumColumns(4);
      } else {
        thePromotionGoods.setHorizontalSpacing(30);
        thePromotionGoods.setNumColumns(2);
      }
      showNewGoods("QueryNewItemInfo");
    }
  }

  private void showNewGoods(String queryName) {
    try {
      GeneralQueryRequest queryRequest = new GeneralQueryRequest(queryName,
              new GeneralQueryParam("BranchNo", GCFunc.getBranchNo()));
      queryRequest.addParam(new GeneralQueryParam("PosId", GCFunc.getPosID()));
      // The request carries the query name plus BranchNo and PosId parameters and is posted with
      // encryption; only a SUCCESS code is handled, so any other result leaves the grid unchanged.
      Http.asyncPostWithEncryption(this, WebApi.fullApi("call/GeneralQuery/Request"), queryRequest.toJson(), true, (code, jsonObject, message) -> {
        if (code == HttpResultCode.SUCCESS) {
          try {
            JSONArray jsonArray = jsonObject.getJSONArray("Data");
            // Gson parses the "Data" array as a List<ItemInfo>, which is copied into a new
            // ArrayList; a missing array or a parse error is caught below and only printed.
            mItemInfos = new ArrayList<>((Collection<ItemInfo>) new Gson().fromJson(jsonArray.toString(), new TypeToken<List<ItemInfo>>() {
            }.getType()));
            if (flag == 0) {
              //促销特惠
              mPromotionAdapter = new PromotionAdapter(this, mItemInfos);
              thePromotionGoods.setAdapter(mPromotionAdapter);
            } else {
              //新品推荐
              NewGoodsAdapter newGoodsAdapter = new NewGoodsAdapter(this, mItemInfos);
              thePromotionGoods.setAdapter(newGoodsAdapter);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @OnClick(R.id.theCancelButton)
  public void onCancelButtonClicked() {
    // A click that isFastClick(500) flags is dropped.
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
    // Checked again here, so the sale screen opens only on self-checkout terminals, even though
    // the pay area is already hidden on other terminals.
    if (GCFunc.selfPosType() != GCFunc.SelfPosType.SELF_CHECKOUT) {
      return;
    }
    System.gc();
    Intent intent;
    // GCFunc.isSelectSale chooses between SelectSaleActivity and SaleActivity.
    if (GCFunc.isSelectSale())
    {
        intent = new Intent(this, SelectSaleActivity.class);
    }
    else
    {
        intent = new Intent(this, SaleActivity.class);
    }
    startActivity(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Started with 30 on each resume and paired with stopWaitTimer in onStop; this activity
    // receives the ticks through didRemainSecondChanged.
    startWaitTimer(30, this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    stopWaitTimer();
  }

  @Override
  public void didRemainSecondChanged(int remainSecond) {
    // Values above 1 update the cancel button's label and anything lower closes the screen; for
    // example, 2 updates the label and 1 finishes.
    if (remainSecond > 1) {
      String titleText = String.format("返回(%ds)", mWaitSecond);
      theCancelButton.setText(titleText);
    } else {
      finish();
    }
  }
}
