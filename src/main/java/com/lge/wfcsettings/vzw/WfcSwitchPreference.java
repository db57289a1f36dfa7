/*
 * Provides a switch preference with a custom layout whose switch and label are handed to a
 * WfcEnabler the first time the view is bound. A later bind pauses that enabler, hands it the new
 * switch and label, and every bind resumes it.
 * setPreferences must be called before the first bind, because the two preferences reach the
 * enabler only when it is created.
 */
package com.lge.wfcsettings.vzw;

import android.content.Context;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.wfcsettings.R;

public class WfcSwitchPreference extends SwitchPreference {
    private Context mContext;
    private Switch mSwitch;
    private TextView mTextView;
    private WfcEnabler mWfcEnabler;

    private Preference mUpdatePref = null;
    private Preference mRoamingPref = null;

    public WfcSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        setLayoutResource(R.layout.switch_wfc_enabler);
    }

    public WfcSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WfcSwitchPreference(Context context) {
        this(context, null, 0);
    }

    public void setPreferences(Preference updatePref, Preference roamingPref) {
        mUpdatePref = updatePref;
        mRoamingPref = roamingPref;
    }

    @Override
    protected void onBindView(View view) {

        Log.d("WFC_WfcSwitchPreference", "onBindView");

        super.onBindView(view);

        // The views are looked up again on every bind, since the custom layout turns off the row's
        // recycling; a built enabler is paused before it takes them, so its receiver stays single.
        mSwitch = (Switch) view.findViewById(R.id.switch_widget);
        mTextView = (TextView) view.findViewById(R.id.switch_text);

        if (mWfcEnabler == null) {
            mWfcEnabler = new WfcEnabler(mContext, mSwitch, mTextView);
            mWfcEnabler.setPreferences(mUpdatePref, mRoamingPref);
        } else {
            mWfcEnabler.pause();
            mWfcEnabler.setViews(mSwitch, mTextView);
        }
        mWfcEnabler.resume();
    }
}
