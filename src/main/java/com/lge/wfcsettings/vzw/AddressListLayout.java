/*
 * A LinearLayout row that acts as a Checkable by passing setChecked, isChecked and toggle on to a
 * child view. The child's id comes from a layout attribute read once in the constructor. Each call
 * looks the child up again and does nothing, or reports unchecked, when the child is absent.
 */
package com.lge.wfcsettings.vzw;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class AddressListLayout extends LinearLayout implements Checkable {
	final String NS = "http://schemas.android.com/apk/res/com.lge.wfcsettings";
	final String ATTR = "radiobtn";

	int radioBtnResId;
	Checkable radioBtn;

	public AddressListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// When the attribute is absent this falls back to 0.
		radioBtnResId = attrs.getAttributeResourceValue(NS, ATTR, 0);
	}
	
	@Override
	public void setChecked(boolean checked) {
		// The child must implement Checkable, or this cast throws. The result is cached in
		// radioBtn, but it is looked up again on every call.
		radioBtn = (Checkable) findViewById(radioBtnResId);
		if (radioBtn == null) {
			return;
		}
		radioBtn.setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		radioBtn = (Checkable) findViewById(radioBtnResId);
		if (radioBtn == null) {
			return false;
		}
		return radioBtn.isChecked();
	}

	@Override
	public void toggle() {
		radioBtn = (Checkable) findViewById(radioBtnResId);
		if (radioBtn == null) {
			return;
		}
		radioBtn.toggle(); 
	}

}
