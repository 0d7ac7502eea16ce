/*
 * Displays the bitmap that ExtFunc.readBitmapFromDataDir returns for "shopQRcode.png" and offers
 * only a cancel action. Cancel reports failure through the callback passed in the arguments and
 * then dismisses. The inherited wait timer runs between onResume and onStop, and the view bindings
 * are released in onDestroyView.
 */
package com.sylalin.ssposult.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;

public class VipRegisterWayQrCodeDialog extends BaseDialogFragment {
    /**
     * Typed as Integer like VipRegisterWayDialog's callback, though this dialog only reports
     * failure with a null value.
     */
    private AsyncCompleteBlockWithParcelable<Integer> mCompleteBlock;
    @BindView(R.id.theImageViewQrCode)
    ImageView theImageViewQrCode;
    Unbinder unbinder;

    /**
     * Stores the callback in the arguments so onCreateView can read it back.
     */
    public static VipRegisterWayQrCodeDialog getInstance(AsyncCompleteBlockWithParcelable<Integer> completeBlock) {
        Bundle args = new Bundle();
        args.putParcelable("completeBlock", completeBlock);
        VipRegisterWayQrCodeDialog fragment = new VipRegisterWayQrCodeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View contentView = inflater.inflate(R.layout.dialog_register_way_qr_code, container, false);
        unbinder = ButterKnife.bind(this, contentView);

        Bundle args = getArguments();
        if (args != null) {
            mCompleteBlock = args.getParcelable("completeBlock");
        }

        // When no bitmap comes back, the image view is left as the layout defines it and the
        // dialog still opens.
        Bitmap bitmap = ExtFunc.readBitmapFromDataDir("shopQRcode.png");
        if (bitmap != null) {
            theImageViewQrCode.setImageBitmap(bitmap);
        }

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setWh(0.7222, 0.4255, 0.3331, 0.7409);
        startWaitTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.theImageViewCancel)
    public void onTheImageViewCancelClicked() {
        // Called without a null check and before the dialog dismisses itself, so a callback must
        // be passed in.
        mCompleteBlock.onComplete(false, null, null);
        dismissAllowingStateLoss();
    }
}
