/*
 * Builds a configurable alert dialog whose mode comes from the int "type" argument set by
 * newInstance. Static helpers chain the fluent setters to store titles, message and listeners in
 * fields, then show the dialog. onCreateView reads the type, applies the stored values to the
 * bound views and chooses which buttons appear, and every button dismisses the dialog before
 * running its listener. In the two wait modes, onResume writes a seconds count into a button label
 * and starts a one-second Timer whose ticks post to the main-thread Handler, count mWaitSecond
 * down and fire the listeners at zero; onStop cancels that timer.
 */
package com.sylalin.ssposult.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.R;

import java.util.Timer;
import java.util.TimerTask;

public class SylalinAlertDialog extends BaseDialogFragment {
    @BindView(R.id.theSeparatorViewEx)
    View theSeparatorViewEx;
    @BindView(R.id.theConfirmButtonEx)
    Button theConfirmButtonEx;
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    @BindView(R.id.theEditMessageTextView)
    TextView theEditMessageTextView;
    @BindView(R.id.theCancelButton)
    Button theCancelButton;
    @BindView(R.id.theSeparatorView)
    View theSeparatorView;
    @BindView(R.id.theConfirmButton)
    Button theConfirmButton;
    Unbinder unbinder;

    /**
     * Default countdown length in seconds for the wait modes.
     */
    protected static final int MAX_WAIT_SECOND = 20;
    /**
     * Values stored under the "type" argument; onCreateView, onResume, onStop and the timer tick
     * branch on them. ASK_TYPE differs from the others only in turning the confirm text red.
     */
    public interface Type {
        public static final int NORMAL_TYPE = 0;
        public static final int ASK_TYPE = 1;
        public static final int WAIT_TYPE = 2;
        public static final int WAIT_TYPE1 = 3;
        public static final int EDIT_TYPE = 4;//可编辑
        public static final int THREE_TYPE = 5;//三个按钮

    }

    public interface ActionListener {
        void onClick();
    }

    /**
     * Used only in EDIT_TYPE, where the confirm button passes on the edited text.
     */
    public interface ActionListener1 {
        void onClick(String text);
    }

    private String mCancelTitle;

    private String mTitle;
    private String mMessage;
    private String mContent;
    private ActionListener1 mConfirmListener1;
    private ActionListener mConfirmListener;
    private ActionListener mCancelListener;
    /**
     * Initial confirm label; onCreateView falls back to R.string.confirm only if a caller sets
     * this to empty or null.
     */
    private String mConfirmTitle = "确定";
    /**
     * Initial label of the extra button; an empty or null value falls back to R.string.continue1.
     */
    private String mConfirmTitleEx = "继续";
    private int mType = Type.NORMAL_TYPE;
    private Timer mWaitTimer;
    private TimerTask mTimerTask;
    /**
     * Bound to the main looper so setter updates and timer ticks, which run on the Timer thread,
     * touch views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Countdown state that each tick decrements and nothing resets, so a dialog that is stopped
     * and resumed continues from the remaining count.
     */
    private int mWaitSecond = MAX_WAIT_SECOND;
    private ActionListener mConfirmListenerEx;

    /**
     * Only read by the wait modes, and it must be set before onResume draws the first label. A
     * value of 1 or less fires on the first tick, one second after start.
     */
    public SylalinAlertDialog setmWaitSecond(int mWaitSecond) {
        this.mWaitSecond = mWaitSecond;
        return this;
    }

    /**
     * The type travels in the fragment arguments rather than a field, and onCreateView reads it
     * back from there.
     */
    public static SylalinAlertDialog newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        SylalinAlertDialog sylalinAlertDialog = new SylalinAlertDialog();
        sylalinAlertDialog.setArguments(bundle);
        return sylalinAlertDialog;
    }

    /**
     * No cancel title or listener is set, so onCreateView hides the cancel button and its
     * separator, leaving one confirm button.
     */
    public static void show(Activity activity, String title, String message) {
        SylalinAlertDialog.newInstance(Type.NORMAL_TYPE)
                .setTitle(title).setMessage(message).show(activity);
    }

    /**
     * message becomes the edit field's hint and content its initial text; on confirm the listener
     * receives the field's text.
     */
    public static void edit(Activity activity,
                           String title, String message,String content,
                           String cancelTitle, ActionListener cancelListener,
                           String confirmTitle, ActionListener1 confirmListener) {
        SylalinAlertDialog.newInstance(Type.EDIT_TYPE)
                .setTitle(title).setMessage(message).setContent(content)
                .setCancelTitle(cancelTitle).setCancelListener(cancelListener)
                .setConfirmTitle(confirmTitle).setConfirmListener(confirmListener)
                .show(activity);
    }

    /**
     * Its cancelTitle argument becomes the confirm label, and with no cancel listener the cancel
     * button stays hidden.
     */
    public static void confirm(Activity activity,
                               String title, String message,
                               String cancelTitle, ActionListener confirmListener) {
        SylalinAlertDialog.newInstance(Type.NORMAL_TYPE)
                .setTitle(title).setMessage(message)
                .setConfirmTitle(cancelTitle).setConfirmListener(confirmListener)
                .show(activity);
    }
    public static void choice(Activity activity,
                           String title, String message,
                           String cancelTitle, ActionListener cancelListener,
                           String confirmTitle, ActionListener confirmListener) {
        SylalinAlertDialog.newInstance(Type.NORMAL_TYPE)
                .setTitle(title).setMessage(message)
                .setCancelTitle(cancelTitle).setCancelListener(cancelListener)
                .setConfirmTitle(confirmTitle).setConfirmListener(confirmListener)
                .show(activity);
    }
    /**
     * Same buttons as choice, but ASK_TYPE colors the confirm label red.
     */
    public static void ask(Activity activity,
                           String title, String message,
                           String cancelTitle, ActionListener cancelListener,
                           String confirmTitle, ActionListener confirmListener) {
        SylalinAlertDialog.newInstance(Type.ASK_TYPE)
                .setTitle(title).setMessage(message)
                .setCancelTitle(cancelTitle).setCancelListener(cancelListener)
                .setConfirmTitle(confirmTitle).setConfirmListener(confirmListener)
                .show(activity);
    }

    /**
     * Counts down on the cancel button; when the count reaches zero the cancel listener and then
     * the confirm listener both run before the dialog closes.
     */
    public static void wait(Activity activity,
                            String title, String message,
                            String cancelTitle, ActionListener cancelListener,
                            String confirmTitle, ActionListener confirmListener) {
        SylalinAlertDialog.newInstance(Type.WAIT_TYPE)
                .setTitle(title).setMessage(message)
                .setCancelTitle(cancelTitle).setCancelListener(cancelListener)
                .setConfirmTitle(confirmTitle).setConfirmListener(confirmListener)
                .show(activity);
    }
    /**
     * Counts down second seconds on the confirm button. With no cancel title or listener the
     * cancel button is hidden, and on timeout only the confirm listener runs.
     */
    public static void wait(Activity activity,
                            String title, String message,
                            String confirmTitle, ActionListener confirmListener,
                            int second) {
        SylalinAlertDialog.newInstance(Type.WAIT_TYPE1)
                .setTitle(title).setMessage(message).setmWaitSecond(second)
                .setConfirmTitle(confirmTitle).setConfirmListener(confirmListener)
                .show(activity);
    }
    /**
     * Only THREE_TYPE makes the extra confirm button and its separator visible.
     */
    public static void three(Activity activity,
                            String title, String message,
                            String cancelTitle, ActionListener cancelListener,
                            String confirmTitle, ActionListener confirmListener,
                             String confirmTitleEx, ActionListener confirmListenerEx) {
        SylalinAlertDialog.newInstance(Type.THREE_TYPE)
                .setTitle(title).setMessage(message)
                .setCancelTitle(cancelTitle).setCancelListener(cancelListener)
                .setConfirmTitle(confirmTitle).setConfirmListener(confirmListener)
                .setConfirmTitleEx(confirmTitleEx).setConfirmListenerEx(confirmListenerEx)
                .show(activity);
    }


    /**
     * Before the view exists only the field is set, and onCreateView applies it later. While
     * visible, the update is posted to the main thread and reads mTitle when it runs, so the
     * latest value wins; empty or null hides the title.
     */
    public SylalinAlertDialog setTitle(String title) {
        mTitle = title;
        if (theTitleTextView != null && isVisible()) {
            mHandler.post(() -> {
                if (!TextUtils.isEmpty(mTitle)) {
                    theTitleTextView.setVisibility(View.VISIBLE);
                    theTitleTextView.setText(mTitle);
                } else {
                    theTitleTextView.setVisibility(View.GONE);
                }
            });
        }
        return this;
    }

    /**
     * Same rules as setTitle, for the message view.
     */
    public SylalinAlertDialog setMessage(String message) {
        mMessage = message;
        if (theMessageTextView != null && isVisible()) {
            mHandler.post(() -> {
                if (!TextUtils.isEmpty(mMessage)) {
                    theMessageTextView.setVisibility(View.VISIBLE);
                    theMessageTextView.setText(mMessage);
                } else {
                    theMessageTextView.setVisibility(View.GONE);
                }
            });
        }
        return this;
    }

    /**
     * Unlike setMessage, an update made while visible shows the edit field even when the content
     * is empty.
     */
    public SylalinAlertDialog setContent(String message) {
        mContent = message;
        if (theEditMessageTextView != null && isVisible()) {
            mHandler.post(() -> {
                    theEditMessageTextView.setVisibility(View.VISIBLE);
                    theEditMessageTextView.setText(mContent);
            });
        }
        return this;
    }

    public SylalinAlertDialog setCancelListener(ActionListener cancelListener) {
        mCancelListener = cancelListener;
        return this;
    }

    public SylalinAlertDialog setConfirmListener(ActionListener confirmListener) {
        mConfirmListener = confirmListener;
        return this;
    }
    public SylalinAlertDialog setConfirmListener(ActionListener1 confirmListener) {
        mConfirmListener1 = confirmListener;
        return this;
    }
    public SylalinAlertDialog setConfirmListenerEx(ActionListener confirmListener) {
        mConfirmListenerEx = confirmListener;
        return this;
    }

    public SylalinAlertDialog setCancelTitle(String cancelTitle) {
        mCancelTitle = cancelTitle;
        return this;
    }

    public SylalinAlertDialog setConfirmTitle(String confirmTitle) {
        mConfirmTitle = confirmTitle;
        return this;
    }
    public SylalinAlertDialog setConfirmTitleEx(String confirmTitle) {
        mConfirmTitleEx = confirmTitle;
        return this;
    }

    /**
     * Does nothing if the activity is null, finishing or destroyed. Any exception from showing is
     * printed and swallowed, so the caller gets no sign that nothing appeared.
     */
    public void show(Activity activity) {
        try {
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                show(activity.getFragmentManager(), null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View dialogView = inflater.inflate(R.layout.sylalin_alert_dialog, container, false);
        unbinder = ButterKnife.bind(this, dialogView);


        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments mType keeps its NORMAL_TYPE default.
            mType = bundle.getInt("type");
        }

        theCancelButton.setTextColor(getResources().getColor(R.color.black));
        if (mType == Type.NORMAL_TYPE|| mType == Type.WAIT_TYPE || mType == Type.WAIT_TYPE1 || mType == Type.EDIT_TYPE || mType == Type.THREE_TYPE) {
            theConfirmButton.setTextColor(getResources().getColor(R.color.sylalinBlue));
        } else if (mType == Type.ASK_TYPE) {
            theConfirmButton.setTextColor(getResources().getColor(R.color.lightRed));
        }
        theTitleTextView.setText(mTitle);
        if (TextUtils.isEmpty(mTitle)) {
            theTitleTextView.setVisibility(View.GONE);
        } else {
            theTitleTextView.setVisibility(View.VISIBLE);
        }
        // In EDIT_TYPE the plain message view is hidden and the message serves only as the hint;
        // this branch never shows the extra confirm button.
        if(mType == Type.EDIT_TYPE) {
            theEditMessageTextView.setVisibility(View.VISIBLE);
            theMessageTextView.setVisibility(View.GONE);
            theEditMessageTextView.setHint(mMessage);
            theEditMessageTextView.setText(mContent);
        }else{
            theMessageTextView.setText(mMessage);
            if (TextUtils.isEmpty(mMessage)) {
                theMessageTextView.setVisibility(View.GONE);
            } else {
                theMessageTextView.setVisibility(View.VISIBLE);
            }
            if(mType == Type.THREE_TYPE){
                theSeparatorViewEx.setVisibility(View.VISIBLE);
                theConfirmButtonEx.setVisibility(View.VISIBLE);
            }
        }

        // Each button requests the dismiss before calling its listener, so the listener runs with
        // the dismiss already under way.
        theCancelButton.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (mCancelListener != null) {
                mCancelListener.onClick();
            }
        });
        theConfirmButtonEx.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (mConfirmListenerEx != null) {
                mConfirmListenerEx.onClick();
            }
        });
        theConfirmButton.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            // The dismiss above has already run, so an empty edit field closes the dialog without
            // calling mConfirmListener1; mConfirmListener is never called in this mode.
            if(mType == Type.EDIT_TYPE) {
                if (mConfirmListener1 != null) {
                    if(TextUtils.isEmpty(theEditMessageTextView.getText()))
                        return;
                    mConfirmListener1.onClick(theEditMessageTextView.getText().toString());
                }
            }else{
                if (mConfirmListener != null) {
                    mConfirmListener.onClick();
                }
            }

        });

        // The cancel button stays when either a title or a listener was given; a listener alone
        // gets the R.string.cancel label.
        if (TextUtils.isEmpty(mCancelTitle) && mCancelListener == null) {
            theCancelButton.setVisibility(View.GONE);
            theSeparatorView.setVisibility(View.GONE);
        } else {
            theCancelButton.setText(TextUtils.isEmpty(mCancelTitle) ? getString(R.string.cancel) : mCancelTitle);
        }

        theConfirmButtonEx.setText(TextUtils.isEmpty(mConfirmTitleEx) ? getString(R.string.continue1) : mConfirmTitleEx);
        theConfirmButton.setText(TextUtils.isEmpty(mConfirmTitle) ? getString(R.string.confirm) : mConfirmTitle);
        // Lets long messages scroll inside the text view.
        theMessageTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        return dialogView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width is 80% of the screen width in pixels from ExtFunc.getWidthPixels, and height wraps
        // the content.
        int width = (int) (ExtFunc.getWidthPixels(getActivity()) * 0.8);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Draws the first label before the first tick; with the default 20 and a cancel title of
        // Cancel it reads Cancel(20s), then Cancel(19s) one second later.
        if (mType == Type.WAIT_TYPE) {
            theCancelButton.setText(String.format("%s(%ds)", mCancelTitle, mWaitSecond));
            startWaitTimer();
        }
        if(mType == Type.WAIT_TYPE1){
                theConfirmButton.setText( String.format("%s(%ds)", mConfirmTitle, mWaitSecond) );
                startWaitTimer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the wait modes start a timer in onResume, so other types skip the stop.
        if (mType == Type.WAIT_TYPE || mType == Type.WAIT_TYPE1) {
            stopWaitTimer();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Calls stopWaitTimer first, so at most one timer and task exist at a time. The task runs on
     * the Timer's own thread, first after 1000 ms and then every 1000 ms.
     */
    @Override
    public void startWaitTimer() {
        Log.debug(this.getClass().getSimpleName() + " startWaitTimer");
        try {
            stopWaitTimer();
            mWaitTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Once the dialog is no longer visible, the whole Timer is cancelled
                        // instead of ticking on.
                        if (isVisible()) {
                            mHandler.post(() -> {
                                // Pre-decrement: starting from 20, the 20th tick, about 20 seconds
                                // after start, reaches 0 and fires. Each listener that is set
                                // runs, cancel first, and then the dialog is dismissed.
                                if (--mWaitSecond <= 0) {
                                    if (mCancelListener != null) {
                                        mCancelListener.onClick();
                                    }
                                    if (mConfirmListener != null) {
                                        mConfirmListener.onClick();
                                    }
                                    dismissAllowingStateLoss();
                                } else {
                                    // WAIT_TYPE1 shows the count on the confirm button, and every
                                    // other type shows it on the cancel button.
                                    if(mType == Type.WAIT_TYPE1){
                                        theConfirmButton.setText(String.format("%s(%ds)", mConfirmTitle, mWaitSecond));
                                    }else{
                                        theCancelButton.setText(String.format("%s(%ds)", mCancelTitle, mWaitSecond));
                                    }

                                }
                            });
                        } else {
                            mWaitTimer.cancel();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            mWaitTimer.schedule(mTimerTask, 1000, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void stopWaitTimer() {
        Log.debug(this.getClass().getSimpleName() + " stopWaitTimer");
        try {
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if (mWaitTimer != null) {
                mWaitTimer.cancel();
                mWaitTimer.purge();
                mWaitTimer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
