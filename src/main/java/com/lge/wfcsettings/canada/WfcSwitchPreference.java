/*
 * A two-state preference whose layout holds a switch and a text label, and either one toggles the
 * stored checked state. onBindView attaches one shared Listener to both views each time the row is
 * bound. The Listener asks callChangeListener for approval before calling setChecked, and
 * updateText keeps the label's wording and style matched to that state.
 */
package com.lge.wfcsettings.canada;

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

    private Switch mSwitch;
    private TextView mTextView;

    private Listener mListener = new Listener();

    public WfcSwitchPreference(Context context) {
        this(context, null);
    }

    public WfcSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WfcSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setLayoutResource(R.layout.switch_wfc_enabler);
    }

    @Override
    protected void onBindView(View view) {
        WfcLog.i("");

        super.onBindView(view);

        mSwitch = (Switch) view.findViewById(R.id.switch_widget);
        if (mSwitch != null) {
            // The listener is detached while the switch is synced. Otherwise this setChecked would
            // fire onCheckedChanged and ask the change listener about a state that is only being
            // restored.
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
        if (mTextView == null) {
            return;
        }

        // The label reads the preference's stored state, not the widget's. The method is called on
        // bind and after every accepted change, and it returns early when the layout has no label.
        mTextView.setText(isChecked() ? R.string.switch_on_text : R.string.switch_off_text);
        mTextView.setTextAppearance(isChecked() ? R.style.switchbar_on_style
                : R.style.switchbar_off_style);
    }

    private class Listener implements View.OnClickListener,
            CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // A vetoed change puts the switch back to its previous position. Because the listener
            // is still attached, this calls onCheckedChanged again with the previous value.
            if (!callChangeListener(isChecked)) {
                buttonView.setChecked(!isChecked);
                return;
            }

            WfcSwitchPreference.this.setChecked(isChecked);
            updateText();
        }

        @Override
        public void onClick(View view) {
            // Tapping the label toggles from the stored state; this handler never touches mSwitch
            // directly.
            final boolean newValue = !WfcSwitchPreference.this.isChecked();

            if (!callChangeListener(newValue)) {
                return;
            }

            WfcSwitchPreference.this.setChecked(newValue);
            updateText();
        }
    }
}
