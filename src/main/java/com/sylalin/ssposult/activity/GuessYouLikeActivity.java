/*
 * Shows a grid of recommended items. onCreate loads the layout, binds the views, sets the shop
 * logo and a fixed title, and fills the grid from the item list passed in the launching Intent
 * under "RelaItemList". The cancel button closes the screen.
 */
package com.sylalin.ssposult.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.RelaItemAdapter;

import java.io.Serializable;
import java.util.List;

public class GuessYouLikeActivity extends BaseActivity {
    @BindView(R.id.theShopLogoImageView)
    ImageView theShopLogoImageView;
    @BindView(R.id.theNavigationTitleTextView)
    TextView theNavigationTitleTextView;
    @BindView(R.id.theRelaItemGridView)
    GridView theRelaItemGridView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guess_you_like);
        ButterKnife.bind(this);

        setLogImg(theShopLogoImageView);
        theNavigationTitleTextView.setVisibility(View.VISIBLE);
        theNavigationTitleTextView.setText("猜你喜欢");

        // The extra is read as Serializable and cast to a raw List, so a launch without this extra
        // hands the adapter null.
        Serializable relaItemList = getIntent().getSerializableExtra("RelaItemList");
        RelaItemAdapter adapter = new RelaItemAdapter(this, (List) relaItemList);
        theRelaItemGridView.setAdapter(adapter);
    }


    @OnClick(R.id.theCancelButton)
    public void onCancelButtonClicked() {
        // A click for which LimitClickUtil.isFastClick(500) returns true is ignored, so rapid taps
        // don't each reach finish.
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }

        finish();
    }

}
