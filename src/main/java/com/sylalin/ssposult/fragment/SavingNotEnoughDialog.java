/*
 * Shows a dialog with an optional title that offers two choices and reports the choice through a
 * callback given at creation. newInstance stores the title and the callback in the fragment
 * arguments, and onCreateView reads them back and binds the views. Each click handler dismisses
 * the dialog and then calls onComplete with true for recharge or false for change. The recharge
 * button is hidden unless the system parameter SelfPosVipRecharge is "1".
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.R;

public class SavingNotEnoughDialog extends BaseDialogFragment {
  @BindView(R.id.theRechargeButton)
  Button theRechargeButton;
  @BindView(R.id.theTitleTextView)
  TextView theTitleTextView;

  /**
   * Null when no arguments were set; in that case both buttons only dismiss the dialog.
   */
  private AsyncCompleteBlockWithParcelable<?> mCompleteBlock;
  Unbinder unbinder;
  private String title = "";

  /**
   * Android recreates fragments through this no-argument constructor, so state travels in the
   * arguments Bundle and not in constructor parameters.
   */
  public SavingNotEnoughDialog() {
  }

  /**
   * @param mCompleteBlock 异步函数指针
   */
  public static SavingNotEnoughDialog newInstance(String title, AsyncCompleteBlockWithParcelable<?> mCompleteBlock) {
    Bundle args = new Bundle();
    args.putParcelable("completeBlock", mCompleteBlock);
    args.putString("title", title);
    SavingNotEnoughDialog fragment = new SavingNotEnoughDialog();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setupTheme();

    View view = inflater.inflate(R.layout.dialog_saving_not_enough, container, false);

    // Reading the values here means a recreated fragment gets them back from its restored
    // arguments.
    Bundle bundle = getArguments();

    if (bundle != null) {
      mCompleteBlock = bundle.getParcelable("completeBlock");
      title = bundle.getString("title");
    }

    unbinder = ButterKnife.bind(this, view);

    // The comparison ignores case, so "1" is the only value that keeps the button; any other value
    // hides it with GONE, which also frees its layout space.
    if (!DbDao.getSysParam("SelfPosVipRecharge").equalsIgnoreCase("1")) {
      theRechargeButton.setVisibility(View.GONE);
    }
    // A null or empty title leaves the title view with the text the layout gives it.
    if (!TextUtils.isEmpty(title)) {
      theTitleTextView.setText(title);
    }

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // unbind throws if called twice, so this relies on onDestroyView running once per
    // onCreateView.
    unbinder.unbind();

    stopWaitTimer();
  }

  @Override
  public void onResume() {
    super.onResume();

    // The size is applied on every resume, before the wait timer starts; onDestroyView stops that
    // timer.
    setWh(0.7222, 0.2208, 0.3309, 0.3516);

    startWaitTimer();
  }

  @OnClick(R.id.theChangeButton)
  public void onTheChangeButtonClicked() {
    if (LimitClickUtil.isFastClick(500)) return;

    // Dismissing first closes the dialog before the callback runs. The state-loss variant avoids
    // the exception a plain dismiss throws after the host has saved its state.
    dismissAllowingStateLoss();

    if (mCompleteBlock != null) {
      mCompleteBlock.onComplete(false, null, null);
    }
  }

  @OnClick(R.id.theRechargeButton)
  public void onTheRechargeButtonClicked() {
    if (LimitClickUtil.isFastClick(500)) return;

    dismissAllowingStateLoss();

    if (mCompleteBlock != null) {
      mCompleteBlock.onComplete(true, null, null);
    }
  }
}
