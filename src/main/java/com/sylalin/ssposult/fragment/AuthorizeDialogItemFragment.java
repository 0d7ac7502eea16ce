/*
 * Waits for an authorization code from a scanner and reports the outcome through a Parcelable
 * callback passed in the arguments. Key events reaching the dialog go to a ScannerKeyEventHelper,
 * which hands the assembled code to settleCode. A code whose fourth "[]"-separated field matches
 * the rm_authorcode system parameter closes the dialog and reports true. The cancel button closes
 * it and reports false.
 */
package com.sylalin.ssposult.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.common.ScannerKeyEventHelper;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.R;

public class AuthorizeDialogItemFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener {
  @BindView(R.id.authorCancelButton)
  Button authorCancelButton;
  Unbinder unbinder;
  private AsyncCompleteBlockWithParcelable<?> mCompleteBlock;
  /**
   * The helper calls back into settleCode with each code it assembles from key events.
   */
  private ScannerKeyEventHelper scannerKeyEventHelper = new ScannerKeyEventHelper(this::settleCode);

  public static AuthorizeDialogItemFragment newInstance(AsyncCompleteBlockWithParcelable<?> _block) {
    Bundle args = new Bundle();
    args.putParcelable("completeBlock", _block);
    AuthorizeDialogItemFragment fragment = new AuthorizeDialogItemFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    setupTheme();
    View view = inflater.inflate(R.layout.authorize_item_dialog_fragment, container, false);
    Bundle bundle = getArguments();
    if (bundle != null) {
      mCompleteBlock = bundle.getParcelable("completeBlock");
    }
    unbinder = ButterKnife.bind(this, view);
    // Routes the dialog's key events to onKey so scanner input reaches the helper.
    this.getDialog().setOnKeyListener(this);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
    stopWaitTimer();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Sizes the window to 80% of the width and 30% of the height that ExtFunc reports; for a
    // 1000×600 result that is 800×180.
    int dialogWidth = (int) (ExtFunc.getWidthPixels(getActivity()) * 0.8);
    int dialogHeight = (int) (ExtFunc.getHeightPixels(getActivity()) * 0.3);
    getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    startWaitTimer();
  }

  @OnClick(R.id.authorCancelButton)
  public void onAuthorCancelButtonClicked() {
    // Returns early when LimitClickUtil reports a fast click within 500 ms, so a double tap does
    // not report cancellation twice.
    if (LimitClickUtil.isFastClick(500L)) return;
    dismissAllowingStateLoss();
    if (null != mCompleteBlock) {
      mCompleteBlock.onComplete(false, null, null);
    }
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    scannerKeyEventHelper.analysisKeyEvent(event);
    // Returning false leaves the event unconsumed, so the dialog's normal key handling still runs.
    return false;
  }

  @Override
  public void settleCode(String _strBarCodeIn) {
    // The wait counter is reset to MAX_WAIT_SECOND on every incoming code, before any check, so
    // even rejected scans reset it.
    mWaitSecond = MAX_WAIT_SECOND;
    String isOK;
    if (TextUtils.isEmpty(_strBarCodeIn.trim())) return;
    // Codes without the marker are ignored with no message. Splitting "[]setting[]selfpos[]ABC" on
    // "[]" gives "", "setting", "selfpos", "ABC" (four parts), and "ABC" is compared with the
    // stored code, ignoring case. "[]setting[]selfpos[]" gives only three parts because trailing
    // empty strings are dropped, so it is rejected.
    if (_strBarCodeIn.contains("[]setting[]selfpos[]")) {
      try {
        final String[] words = _strBarCodeIn.split("\\[]");
        if (words.length == 4) {
          isOK = words[3];
          // "N" is passed as the default when reading rm_authorcode.
          String lcrm_authorcode = DbDao.getSysParam("rm_authorcode", "N");
          if (isOK.equalsIgnoreCase(lcrm_authorcode)) {
            dismissAllowingStateLoss();
            if (null != mCompleteBlock) {
              mCompleteBlock.onComplete(true, null, null);
            }
          } else {
            SylalinAlertDialog.show(getActivity(), null, "请扫描正确的授权二维码");
          }
        } else {
          SylalinAlertDialog.show(getActivity(), null, "请扫描正确的授权二维码");
        }
      } catch (Exception e) {
        e.printStackTrace();
        SylalinAlertDialog.show(getActivity(), null, "扫描结果解析异常\n\n请扫描正确的授权二维码");
      }
    }
  }
}
