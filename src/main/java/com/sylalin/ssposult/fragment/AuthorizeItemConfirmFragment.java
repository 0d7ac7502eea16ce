/*
 * Asks for an authorization scan with a caller-supplied message, using the same layout and scan
 * check as the plain authorize dialog. The callback and message arrive through arguments and are
 * applied in onCreateView. The cancel button is hidden, so its handler cannot be reached by
 * tapping. A matching scan dismisses the dialog and reports true.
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
import android.widget.TextView;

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

public class AuthorizeItemConfirmFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener {
  @BindView(R.id.authorCancelButton)
  Button authorCancelButton;
  @BindView(R.id.msg)
  TextView msg;
  Unbinder unbinder;
  private AsyncCompleteBlockWithParcelable<?> mCompleteBlock;
  private String mMsg;
  private ScannerKeyEventHelper scannerKeyEventHelper = new ScannerKeyEventHelper(this::settleCode);

  /**
   * The message is stored beside the callback so it is restored along with the arguments.
   */
  public static AuthorizeItemConfirmFragment newInstance(AsyncCompleteBlockWithParcelable<?> _block, String msg) {
    Bundle args = new Bundle();
    args.putParcelable("completeBlock", _block);
    args.putString("msg", msg);
    AuthorizeItemConfirmFragment fragment = new AuthorizeItemConfirmFragment();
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
      mMsg = bundle.getString("msg");
    }
    unbinder = ButterKnife.bind(this, view);
    // An empty or missing message leaves the layout's own text in place.
    if (!TextUtils.isEmpty(mMsg)) {
      msg.setText(mMsg);
    }
    // Hides the cancel button, so the onAuthorCancelButtonClicked path cannot be reached by
    // tapping.
    authorCancelButton.setVisibility(View.GONE);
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
    int dialogWidth = (int) (ExtFunc.getWidthPixels(getActivity()) * 0.8);
    // Uses 40% of the height instead of 30%, leaving room for the message; for example, 600 pixels
    // gives 240.
    int dialogHeight = (int) (ExtFunc.getHeightPixels(getActivity()) * 0.4);
    getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    startWaitTimer();
  }

  @OnClick(R.id.authorCancelButton)
  public void onAuthorCancelButtonClicked() {
    if (LimitClickUtil.isFastClick(500L)) return;
    dismissAllowingStateLoss();
    if (null != mCompleteBlock) {
      mCompleteBlock.onComplete(false, null, null);
    }
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    scannerKeyEventHelper.analysisKeyEvent(event);
    return false;
  }

  @Override
  public void settleCode(String _strBarCodeIn) {
    // Same check as the plain authorize dialog: the counter is reset, then four "[]"-separated
    // parts are required and the fourth is matched against rm_authorcode, ignoring case.
    mWaitSecond = MAX_WAIT_SECOND;
    String isOK;
    if (TextUtils.isEmpty(_strBarCodeIn.trim())) return;
    if (_strBarCodeIn.contains("[]setting[]selfpos[]")) {
      try {
        final String[] words = _strBarCodeIn.split("\\[]");
        if (words.length == 4) {
          isOK = words[3];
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
