/*
 * Shows a preference row with a switch and a text label that both toggle one stored boolean.
 * Binding syncs the switch to the stored state. Either control asks callChangeListener first, then
 * stores the value with setChecked and refreshes the label's text and style.
 */
package com.lge.wfcsettings.att;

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
    private Switch mSwitch ;
    private TextView mTextView;
    /**
     * One listener instance serves both the switch's checked-change events and the label's clicks.
     */
    private Listener mListener = new Listener();

    public WfcSwitchPreference(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

    }

    public WfcSwitchPreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WfcSwitchPreference(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        mSwitch = (Switch) view.findViewById(R.id.switch_widget);
        if (mSwitch != null) {
            // The listener is detached while the switch is synced, so binding does not fire
            // onCheckedChanged and call the change listener again.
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

    /**
     * Without a bound label there is nothing to refresh; otherwise text and appearance are both
     * chosen from the stored state.
     */
    private void updateText() {
        if(mTextView == null) return;
        mTextView.setText(isChecked() ? R.string.switch_on_text : R.string.switch_off_text);
        mTextView.setTextAppearance(isChecked() ? R.style.switchbar_on_style : R.style.switchbar_off_style);
    }

    private class Listener implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A vetoed change flips the switch back so it keeps matching the unchanged stored
            // state.
            if (!callChangeListener(isChecked)) {
                buttonView.setChecked(!isChecked);
                return;
            }

            WfcSwitchPreference.this.setChecked(isChecked);
            updateText();
        }

        @Override
        public void onClick(View v) {
            // A label tap has no widget state of its own, so the new value is the inverse of the
            // stored preference value.
            final boolean isChecked = !WfcSwitchPreference.this.isChecked();
            if (!callChangeListener(isChecked)) {
                return;
            }

            WfcSwitchPreference.this.setChecked(isChecked);
            updateText();
        }
    }

}
