/*
 * Shows a modal progress dialog in one of three styles, chosen by the "displayProgressBarType"
 * argument: 1 (the default) is a spinner, 2 is a horizontal numbered bar, and 3 is a round bar
 * with a cancel image. The static show() keeps the dialog it opened in sProgressFragment and
 * dismisses the previous one first, and both dismiss overrides clear that reference. Arguments are
 * read in onCreateView, the window is sized in onResume (through reSize for style 3), and
 * setProgress posts its updates to the main thread. ButterKnife binds the views in onCreateView
 * and releases them in onDestroyView.
 */
package com.sylalin.ssposult.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.util.RoundProgressBarWithProgress;

public class ProgressFragment extends BaseDialogFragment {

    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    Unbinder unbinder;
    @BindView(R.id.theNumberProgressBar)
    NumberProgressBar theNumberProgressBar;
    @BindView(R.id.theLoadingLayout)
    RelativeLayout theLoadingLayout;

    private String mMessage;
    private int mDisplayProgressBarType = 1; // 默认普通转圈
    /**
     * Tied to the main looper, so setProgress may be called from a worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.theRoundProgressBarWithProgress)
    RoundProgressBarWithProgress theRoundProgressBarWithProgress;

    /**
     * The last dialog created by show(). It is volatile so a write on one thread is seen by the
     * others. Fragments made directly with newInstance are never stored here.
     */
    private volatile static ProgressFragment sProgressFragment;

    /**
     * Dismisses the stored dialog, creates a new one, and shows it only if the activity is
     * non-null and not destroyed. With a null or destroyed activity, the unshown fragment is still
     * stored and returned. Any exception is printed and the current static value is returned.
     * Because the one-argument newInstance is used, dialogs from show() always have style 1.
     */
    public static ProgressFragment show(Activity activity, String message) {
        try {
            if (sProgressFragment != null) {
                sProgressFragment.dismiss();
            }
            sProgressFragment = newInstance(message);
            if (sProgressFragment != null && activity != null
                    && !activity.isDestroyed()) {
                sProgressFragment.show(activity.getFragmentManager(), null);
            }

            return sProgressFragment;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sProgressFragment;
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();

        // Both dismiss paths clear the static instance when it is this one, so show() never
        // dismisses a dialog that is already gone, nor loses a newer one.
        if (sProgressFragment == this) {
            sProgressFragment = null;
        }
    }

    /**
     * Any exception from super.dismiss is printed and swallowed, so the static reference below is
     * still cleared.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sProgressFragment == this) {
            sProgressFragment = null;
        }
    }

    /**
     * No style key is stored, so onCreateView falls back to style 1.
     */
    public static ProgressFragment newInstance(String message) {

        Bundle args = new Bundle();
        args.putString("message", message);
        ProgressFragment fragment = new ProgressFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Only displayType 2 or 3 selects a bar. Any other value leaves the spinner showing, because
     * onCreateView branches only on 2 and 3.
     */
    public static ProgressFragment newInstance(String message, int displayType) {
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("displayProgressBarType", displayType);
        ProgressFragment fragment = new ProgressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The text is stored even while theMessageTextView is null, that is, before creation or after
     * unbinding. onCreateView reloads mMessage from the arguments, though, so text set before
     * creation is replaced whenever arguments exist.
     */
    public void setMessage(String message) {
        mMessage = message;
        if (theMessageTextView != null) {
            theMessageTextView.setText(mMessage);
        }
    }

    /**
     * The update runs on the main thread and reaches a bar only in style 2 or 3 while the dialog
     * is visible. Otherwise the value is dropped, not kept for later. The style is read when the
     * task runs, so calls made before onCreateView see the default of 1 and do nothing.
     */
    public void setProgress(int progress) {
        mHandler.post(() -> {
            if (mDisplayProgressBarType == 2) { // 进度条模式
                if (isVisible()) {
                    if (theNumberProgressBar != null) {
                        theNumberProgressBar.setProgress(progress);
                    }
                }
            } else if (mDisplayProgressBarType == 3) { //环形进度条模式
                if (isVisible()) {
                    if (theRoundProgressBarWithProgress != null) {
                        theRoundProgressBarWithProgress.setProgress(progress);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();

        View rootView = inflater.inflate(R.layout.progress_fragment, container,
                false);
        unbinder = ButterKnife.bind(this, rootView);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mMessage = bundle.getString("message");
            mDisplayProgressBarType = bundle.getInt("displayProgressBarType", 1);
            // The bundle is null only if no arguments were set. In that case the default style 1
            // and the layout's own text remain.
            theMessageTextView.setText(mMessage);
        }

        // Both bars start at 0 and replace the spinner. Style 3 also shows the cancel image, which
        // dismisses the dialog through ontheImageViewCancelClicked.
        if (mDisplayProgressBarType == 2) {
            theNumberProgressBar.setVisibility(View.VISIBLE);
            theNumberProgressBar.setProgress(0);
            theProgressBar.setVisibility(View.GONE);
        } else if (mDisplayProgressBarType == 3) {
            theRoundProgressBarWithProgress.setVisibility(View.VISIBLE);
            theRoundProgressBarWithProgress.setProgress(0);
            theProgressBar.setVisibility(View.GONE);
            theImageViewCancel.setVisibility(View.VISIBLE);
        }


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The width is 75% of ExtFunc.getWidthPixels, truncated to an int: a value of 1080 gives
        // 810 px. The height wraps the content. The window exists only once the dialog does, which
        // is why both null checks are made.
        int dialogWidth = (int) (ExtFunc.getWidthPixels(getActivity()) * 0.75);

        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setLayout(dialogWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        // For style 3, reSize then overrides this size.
        if (mDisplayProgressBarType == 3) {
            reSize();
        }

    }

    /**
     * Sets a fixed window size as fractions of the values from getWidthPixels and getHeightPixels,
     * truncated to int. With 1920 and 1080 the size is 853 × 202, or 505 × 433 when ExtFunc.isHp
     * is true. It reads bound views, so it must run between onCreateView and onDestroyView.
     */
    public void reSize() {
        theLoadingLayout.setGravity(Gravity.CENTER);
        int dialogWidth = (int) (ExtFunc.getWidthPixels(getActivity()) * 0.4444);
        int dialogHeight = (int) (ExtFunc.getHeightPixels(getActivity()) * 0.1875);

        // The message text is 36 sp with a 50 dp top margin. The isHp branch reuses the same
        // params object and lowers these to a 30 dp margin and 24 sp text.
        theMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        //动态修正
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, ExtFunc.dip2px(getActivity(), 50), 0, 0);
        theMessageTextView.setLayoutParams(params);

        if (ExtFunc.isHp(getActivity())) {
            dialogWidth = (int) (ExtFunc.getWidthPixels(getActivity()) * 0.2635);
            dialogHeight = (int) (ExtFunc.getHeightPixels(getActivity()) * 0.4016);
            theMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

            //调整大小
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) theRoundProgressBarWithProgress.getLayoutParams();
            // This cast requires the round bar's parent to be a LinearLayout. The bar becomes a
            // 115 dp square.
            layoutParams.height = ExtFunc.dip2px(getActivity(), 115);
            layoutParams.width = ExtFunc.dip2px(getActivity(), 115);
            theRoundProgressBarWithProgress.setLayoutParams(layoutParams);

            params.setMargins(0, ExtFunc.dip2px(getActivity(), 30), 0, 0);
            theMessageTextView.setLayoutParams(params);

            //圈内文字大小
            theRoundProgressBarWithProgress.setTextSize(ExtFunc.sp2px(getActivity(), 24));

            //圈线粗细
            theRoundProgressBarWithProgress.setRoundWidth(ExtFunc.dip2px(getActivity(), 8));
        }

        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setLayout(dialogWidth,
                        dialogHeight);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls every bound field and throws if it is called twice. The null checks in
        // setMessage and setProgress cover calls made after this point.
        unbinder.unbind();
    }

    /**
     * Dismisses through dismissAllowingStateLoss, so the static reference is cleared as well.
     */
    @OnClick(R.id.theImageViewCancel)
    public void ontheImageViewCancelClicked() {
        dismissAllowingStateLoss();
    }
}
