/*
 * Switch preference with a custom layout whose switch and label views are handed to a
 * WifiCallingEnabler when the view is bound, and which resumes that enabler on every bind; pause
 * releases it.
 */
package com.lge.wfcsettings.spr;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.wfcsettings.R;

public class WifiCallingSettingsSwitchPreference extends SwitchPreference {
	private WifiCallingEnabler mWifiCallingEnabler;
	private Switch mSwitch;
	private TextView mTextView;
	private Context mContext;
	
	public WifiCallingSettingsSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setLayoutResource(R.layout.switch_wfc_enabler);
	}
	
	public WifiCallingSettingsSwitchPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public WifiCallingSettingsSwitchPreference(Context context) {
		this(context, null, 0);
	}
	
	@Override
	protected void onBindView(View view) {
		Log.d("WifiCallingSettingsSP", "onBindView");
		super.onBindView(view);
		mSwitch = (Switch) view.findViewById(R.id.switch_widget);
		mTextView = (TextView) view.findViewById(R.id.switch_text);
		// The enabler is created only on the first bind; a later bind hands it the switch and label
		// found then, and every bind calls resume on that same enabler.
		if(mWifiCallingEnabler == null) {
			mWifiCallingEnabler = new WifiCallingEnabler(mContext, mSwitch, mTextView);
		} else {
			mWifiCallingEnabler.setViews(mSwitch, mTextView);
		}
		mWifiCallingEnabler.resume();
	}

	/** Releases what the enabler registered; the host calls it when it is destroyed. */
	public void pause() {
		if (mWifiCallingEnabler != null) {
			mWifiCallingEnabler.pause();
		}
	}
}
