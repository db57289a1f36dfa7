/*
 * A switch preference whose row click does nothing, so only its switch widget drives changes.
 * Toggling the widget asks the change listener first, flips the widget back if the listener
 * refuses, and otherwise stores the new state with setChecked. Binding also shows the row's
 * divider and bullet images and pads the bullet from a dimension resource.
 */
package com.lge.wfcsettings.spr;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.lge.wfcsettings.R;

public class WiFiCallingSwitchPreference extends SwitchPreference {

    private static final String TAG = WiFiCallingSwitchPreference.class.getSimpleName();

    private final int WIFICALLING_STATE_UNKNOWN = 0;
    private final int WIFICALLING_STATE_ENABLED = 1;
    private final int WIFICALLING_STATE_DISABLED = 2;

    private Context sContext;
    private ContentResolver sResolver;

    /**
     * One listener instance is reused for every bind, so rebinding never accumulates listeners.
     */
    private final Listener mListener = new Listener();
    private Switch mSwitchView;

    private class Listener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!callChangeListener(isChecked)) {
                // Listener didn't like it, change it back.
                // CompoundButton will make sure we don't recurse.
                buttonView.setChecked(!isChecked);
                return;
            }

            // Accepted changes are persisted so isChecked matches the widget on the next bind.
            setChecked(isChecked);
        }
    }

    /**
     * Both constructors read the context and resolver from getContext, so the fields hold the same
     * values whichever one is used.
     */
    public WiFiCallingSwitchPreference(Context context) {
        this(context, null);
        sContext = getContext();
        sResolver = sContext.getContentResolver();
    }

    public WiFiCallingSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        sContext = getContext();
        sResolver = sContext.getContentResolver();
    }

    /**
     * Left empty so tapping the row never toggles the value; the owning screen handles row taps in
     * onPreferenceTreeClick.
     */
    @Override
    protected void onClick() {
        //disabled
    }

    private static void releaseSwitchListeners(Switch switchWidget) {
        if (switchWidget != null) {
            switchWidget.setOnCheckedChangeListener(null);
            switchWidget.setOnClickListener(null);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView divider = (ImageView) view.findViewById(R.id.divider);
        ImageView bullet = (ImageView) view.findViewById(R.id.bullet);
        if (divider != null) {
            divider.setVisibility(View.VISIBLE);
        }
        if (bullet != null) {
            Resources resource = getContext().getResources();
            if (resource != null) {
                // The left padding comes from R.dimen.bullet_padding_left and is applied only when
                // resources are available.
                int bulletPaddingLeft = resource.getDimensionPixelSize(R.dimen.bullet_padding_left);
                bullet.setPadding(bulletPaddingLeft, 0, 0, 0);
                bullet.setVisibility(View.VISIBLE);
            }
        }

        View checkableView = view.findViewById(R.id.switchWidget);
        if (checkableView != null && checkableView instanceof Switch) {

            // Listeners are cleared before the widget is set to the stored value, so a recycled
            // view does not report that change through an old listener.
            releaseSwitchListeners((Switch) checkableView);

            ((Switch) checkableView).setChecked(super.isChecked());
            mSwitchView = ((Switch) checkableView);
            mSwitchView.setOnCheckedChangeListener(mListener);
            checkableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    //disabled
                }
            });
        }
    }

}
