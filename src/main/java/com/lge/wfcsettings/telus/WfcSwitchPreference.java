/*
 * A two-state preference drawn with the switch_wfc_enabler layout, whose Switch and text label
 * both toggle the checked state. Each user change first goes through callChangeListener, so a
 * listener such as WfcEnabler can refuse it; only accepted changes are stored with setChecked and
 * reflected in the label text and style.
 */
package com.lge.wfcsettings.telus;

import android.content.Context;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.wfcsettings.R;

public class WfcSwitchPreference extends TwoStatePreference {
    private Context mContext;
    /**
     * One listener instance serves both the switch and the label.
     */
    private Listener mListener = new Listener();
    private Switch mSwitch;
    private TextView mTextView;

    public WfcSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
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
        if (mSwitch != null) {
            // The listener is detached while the switch is synced to the stored state so the sync
            // is not handled as a user change.
            mSwitch.setOnCheckedChangeListener(null);
            mSwitch.setChecked(isChecked());
            mSwitch.setOnCheckedChangeListener(mListener);
        }
        
        mTextView = (TextView) view.findViewById(R.id.switch_text);
        if (mTextView != null) {
            mTextView.setOnClickListener(mListener);
        }
        
        updateText();
    }

    private void updateText() {
        if (mTextView != null) {
            // Both text and appearance follow isChecked, so this must run after setChecked.
            mTextView.setText(isChecked() ? R.string.switch_on_text : R.string.switch_off_text);
            mTextView.setTextAppearance(isChecked()? R.style.switchbar_on_style : R.style.switchbar_off_style);
        }
    }

    private class Listener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A refusal flips the button back to its previous value and leaves the stored state
            // untouched.
            if (!callChangeListener(isChecked)) {
                //Not allow
                buttonView.setChecked(!isChecked);
                return;
            }
            
            setChecked(isChecked);
            updateText();
        }

        @Override
        public void onClick(View v) {
            // Tapping the label toggles from the stored state, not from the switch widget.
            boolean newState = !isChecked();
            if (!callChangeListener(newState)) {
                return;
            }
            
            setChecked(newState);
            updateText();
            return;
        }
        
    }
}
