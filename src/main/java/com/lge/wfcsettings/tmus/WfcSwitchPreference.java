/*
 * Switch preference with a custom layout that hands its bound views to a WfcEnabler, which then
 * drives the switch, the label and the error rows. The first onBindView creates the enabler and
 * resumes it. Later binds pass the new error and link views through setErrorViews, then the new
 * switch and label through setSwitchTextView, which redraws them. The owning screen forwards
 * resume and pause, which do nothing before the first bind.
 */
package com.lge.wfcsettings.tmus;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.wfcsettings.R;

public class WfcSwitchPreference extends SwitchPreference {
    private Context mContext;
    private Switch mSwitch;
    private TextView mTextView, mErrorTextView, mUrlTextView;

    private LinearLayout mErrorTextLinear, mUrlTextLinear;

    private WfcEnabler mWfcEnabler;

    public WfcSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        // Set in every constructor, since the two shorter ones chain to this one; onBindView looks
        // up view ids from this layout.
        setLayoutResource(R.layout.switch_wfc_enabler);
    }

    public WfcSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WfcSwitchPreference(Context context) {
        this(context, null);
    }


    @Override
    protected void onBindView(View view) {
        WfcLog.i("");

        super.onBindView(view);

        mSwitch = (Switch) view.findViewById(R.id.switch_widget);
        mTextView = (TextView) view.findViewById(R.id.switch_text);
        mErrorTextView = (TextView) view.findViewById(R.id.error_text);
        mUrlTextView = (TextView) view.findViewById(R.id.url_text);

        mErrorTextLinear = (LinearLayout) view.findViewById(R.id.error_text_linear);
        mUrlTextLinear = (LinearLayout) view.findViewById(R.id.url_text_linear);


        if (mWfcEnabler == null) {
            mWfcEnabler = new WfcEnabler(mContext, mSwitch, mTextView, mErrorTextView,
                    mUrlTextView, mErrorTextLinear, mUrlTextLinear);
            mWfcEnabler.resume();
        } else {
            mWfcEnabler.setErrorViews(mErrorTextView, mUrlTextView, mErrorTextLinear, mUrlTextLinear);
            mWfcEnabler.setSwitchTextView(mSwitch, mTextView);
        }
    }

    public void resume() {
        WfcLog.i("");
        if (mWfcEnabler != null) {
            mWfcEnabler.resume();
            // resume refreshes once with the enabler's stored switch; setSwitch then hands over
            // the switch from the latest bind and refreshes again.
            mWfcEnabler.setSwitch(mSwitch);
        }
    }

    public void pause() {
        WfcLog.i("");
        if (mWfcEnabler != null) {
            // Detaches the enabler's listeners and observer; the enabler and its views are kept
            // for the next resume.
            mWfcEnabler.pause();
        }
    }
}
