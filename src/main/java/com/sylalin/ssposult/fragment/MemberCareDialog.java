/*
 * Shows a member greeting for either a birthday or an anniversary, chosen by an int type passed in
 * the arguments together with the member's VipInfo. Type 0 fills the birthday layout and type 1
 * fills the anniversary layout with the member's name and, when present, their vip_desc text. The
 * single button closes the dialog, and the base wait timer runs between onResume and onStop.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;

public class MemberCareDialog extends BaseDialogFragment {
    /**
     * 0 selects the birthday layout and 1 the anniversary layout. Other values show the birthday
     * layout with none of its text set.
     */
    private int mType;

    private VipInfo mVipInfo;

    LinearLayout theBirthLayout;
    LinearLayout theExtraBirthLayout;
    TextView theBirthNameTextView;
    TextView theBirthTextView;

    LinearLayout theAnniversaryLayout;
    TextView theAnniversaryNameTextView;
    TextView theAnniversaryTextView;

    Button theIKnownButton;

    public static MemberCareDialog getInstance(int type, VipInfo vipInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("vipInfo", vipInfo);
        bundle.putInt("type", type);

        MemberCareDialog newInstance = new MemberCareDialog();
        newInstance.setArguments(bundle);

        return newInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        Bundle mArgs = getArguments();
        if (mArgs != null) {
            mVipInfo = mArgs.getParcelable("vipInfo");
            mType = mArgs.getInt("type");
        }

        // The birthday layout is always inflated first and is replaced when the type is 1, so type
        // 1 inflates two layouts but returns only the second.
        View view = inflater.inflate(R.layout.dialog_birth_care, container, false);

        if (mType == 1) {
            view = inflater.inflate(R.layout.dialog_anniversary_care, container, false);
        }

        // Both layouts' view ids are looked up whichever layout was inflated. Ids missing from
        // that layout come back null, and only the views of the matching type are used below.
        theBirthLayout = view.findViewById(R.id.theBirthLayout);
        theExtraBirthLayout = view.findViewById(R.id.theExtraBirthLayout);
        theBirthNameTextView = view.findViewById(R.id.theBirthNameTextView);
        theBirthTextView = view.findViewById(R.id.theBirthTextView);

        theAnniversaryLayout = view.findViewById(R.id.theAnniversaryLayout);
        theAnniversaryNameTextView = view.findViewById(R.id.theAnniversaryNameTextView);
        theAnniversaryTextView = view.findViewById(R.id.theAnniversaryTextView);

        theIKnownButton = view.findViewById(R.id.theIKnownButton);

        theIKnownButton.setOnClickListener(view1 -> dismiss());

        if (mType == 0) {
            // The name is passed through ExtFunc.flatStrCenter2Start1 before being prefixed with
            // the greeting.
            theBirthNameTextView.setText("亲爱的" + ExtFunc.flatStrCenter2Start1(mVipInfo.vip_name));
            // When vip_desc is empty the layout's default message text is kept.
            if (!TextUtils.isEmpty(mVipInfo.vip_desc) && mVipInfo.vip_desc.length() > 0) {
                theBirthTextView.setText(mVipInfo.vip_desc);
            }
        } else if (mType == 1) {
            theAnniversaryNameTextView.setText("亲爱的" + ExtFunc.flatStrCenter2Start1(mVipInfo.vip_name));

            if (!TextUtils.isEmpty(mVipInfo.vip_desc) && mVipInfo.vip_desc.length() > 0) {
                theAnniversaryTextView.setText(mVipInfo.vip_desc);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The four size ratios given here differ from the cashier dialog only in the last value.
        setWh(0.7963, 0.7333, 0.7291, 0.7591);
        startWaitTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
    }
}
