/*
 * Shows a web page whose address arrives in the launching Intent's "url" extra, under a title bar
 * that carries the shop logo read from the data directory. The WebViewClient keeps at most one
 * progress dialog for the page being loaded: each page start replaces it, and each page finish
 * dismisses it. Load errors and SSL errors each raise an alert. On self-checkout terminals a
 * go-to-pay button opens the sale screen, or the sale selection screen, and then has the printer
 * closed through PrinterUtils. The cancel button just finishes the activity.
 */
package com.sylalin.ssposult.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.fragment.ProgressFragment;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;
import com.sylalin.ssposult.printer.PrinterUtils;

/**
 * Views are injected by ButterKnife.bind in onCreate, so these fields stay null until after
 * setContentView.
 */
public class IntegralDrawActivity extends BaseActivity {

    @BindView(R.id.theShopLogoImageView)
    ImageView theShopLogoImageView;
    @BindView(R.id.theIntegralDraw)
    WebView theIntegralDraw;
    @BindView(R.id.theGotoPay)
    LinearLayout theGotoPay;
    @BindView(R.id.theNavigationTitleTextView)
    TextView theNavigationTitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_draw);
        ButterKnife.bind(this);

        // The go-to-pay button is visible only on self-checkout terminals, and gotoSaleActivity
        // repeats the same check.
        if (GCFunc.selfPosType() != GCFunc.SelfPosType.SELF_CHECKOUT)
            theGotoPay.setVisibility(View.GONE);
        else
            theGotoPay.setVisibility(View.VISIBLE);

        //企业LOG
        Bitmap bitmap = ExtFunc.readBitmapFromDataDir("shopLogo.png");
        // Without a saved logo file, the image view keeps whatever the layout gives it.
        if (bitmap != null) {
            // Scales the logo into a box one third of the screen width wide and one navigation bar
            // high; for example, a 1080 px wide screen gives a 360 px width.
            bitmap = ExtFunc.scaleBitmap(bitmap, ExtFunc.getWidthPixels(this) / 3, getResources().getDimensionPixelSize(R.dimen.navigationBarHeight));
            theShopLogoImageView.setImageBitmap(bitmap);
        }

        theNavigationTitleTextView.setVisibility(View.VISIBLE);
        theNavigationTitleTextView.setText("积分抽奖");

        Intent intent = getIntent();
        // The launcher is expected to supply the "url" extra; the value is logged and passed
        // straight to loadUrl.
        String urlStr = intent.getStringExtra("url");
        DbLog.writeLog("大屏抽奖地址", "url",urlStr);
        // Settings are applied before loadUrl, so the first load already runs with JavaScript and
        // DOM storage on.
        initWebViewSetting(theIntegralDraw);
        theIntegralDraw.loadUrl(urlStr);
        theIntegralDraw.setWebViewClient(new WebViewClient() {

            // Shared between the callbacks below and null whenever no page load is in progress.
            ProgressFragment fragment;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new progress dialog is shown on each page start. Any dialog from an earlier
                // start is dismissed first, so onPageFinished has only the latest one to dismiss.
                if (fragment != null)
                    fragment.dismiss();
                fragment = ProgressFragment.newInstance(getString(R.string.loading_please_waiting));
                fragment.show(getFragmentManager(), null);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(fragment!=null)
                    fragment.dismiss();
                // Cleared so that a later onPageStarted does not dismiss a dialog that is already
                // gone.
                fragment = null;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Shows a retry notice; the progress dialog is not touched here.
                SylalinAlertDialog.show(IntegralDrawActivity.this, getString(R.string.notice), "页面加载失败，请重试！");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The super call keeps WebViewClient's default handling, which cancels the load on
                // an SSL error; the alert only tells the user.
                super.onReceivedSslError(view, handler, error);
                SylalinAlertDialog.show(IntegralDrawActivity.this, getString(R.string.notice), "页面加载失败，请重试！");
            }
        });
    }

    //去结算
    @OnClick(R.id.theGotoPay)
    public void gotoPayLayout() {
        // Taps that LimitClickUtil.isFastClick(500) flags are dropped, so a quick double tap
        // cannot open the sale screen twice.
        if (LimitClickUtil.isFastClick(500)) return;

        gotoSaleActivity();
    }


    //如果是自助收银,进入收银界面
    private void gotoSaleActivity()
    {
        // Guards the method itself, not only the button's visibility.
        if (GCFunc.selfPosType() != GCFunc.SelfPosType.SELF_CHECKOUT)
            return;

        // Only a hint to the runtime, which may ignore it.
        System.gc();

        //如果开启了零售开单模式,进入选择零售单页面
        Intent intent;
        if (GCFunc.isSelectSale())
            intent = new Intent(this, SelectSaleActivity.class);
        else
            intent = new Intent(this, SaleActivity.class);
        startActivity(intent);

        // The printer is fetched asynchronously after the sale screen has been started, and it is
        // closed in the callback; on failure or a null printer nothing happens.
        PrinterUtils.getPrinter(this, (success, printer, message)->{
            if(success) {
                if (printer != null)
                    printer.Close();
            }
        });
    }
    @OnClick(R.id.theCancelButton)
    public void onCancelButtonClicked() {
        if (LimitClickUtil.isFastClick(500)) return;

        // Finishing returns to whichever activity launched this one.
        finish();
    }

    /**
     * Where a setting is called twice with different values, the later call wins: zoom ends up off
     * with no zoom controls, and multiple windows end up on, since supportMultipleWindows() only
     * reads the flag.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSetting(WebView webView) {

        WebSettings webSettings = webView.getSettings();

        webView.requestFocusFromTouch();//支持获取手势焦点
        webView.setHorizontalFadingEdgeEnabled(true);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // 支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();

        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);

        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
    }
}
