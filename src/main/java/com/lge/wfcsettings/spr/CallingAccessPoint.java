/*
 * One Wi-Fi network row of the Wi-Fi calling network lists: the network's name as title and a
 * check box. It is built from a stored row (name and MAC address), a saved configuration or a scan
 * result, follows the connection state and signal of its network, and sorts (Preference is
 * Comparable) connected first, then by signal, then by name. A change of the box is handed to the host's
 * CustomOnCheckedChangedListener from inside the box's own listener, so the host can set the box
 * back.
 */
package com.lge.wfcsettings.spr;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lge.os.Build;
import com.lge.wfcsettings.R;

public class CallingAccessPoint extends Preference {

    public interface CustomOnCheckedChangedListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked, String ssid);
    }

    /** The network's name without quotes. */
    String ssid;
    String bssid;
    private int mNetworkId = -1;
    private int mRssi = Integer.MAX_VALUE;
    private NetworkInfo.DetailedState mState;
    private boolean mChecked;
    private CustomOnCheckedChangedListener mCustomListener;
    private CheckBox mCheckBox;
    private int mForegroundRes = 33687111;

    public CallingAccessPoint(Context context, String apName, String bssid) {
        super(context);
        this.ssid = apName != null ? apName : "";
        this.bssid = bssid;
        init();
    }

    public CallingAccessPoint(Context context, WifiConfiguration config) {
        super(context);
        ssid = config.SSID == null ? "" : removeDoubleQuotes(config.SSID);
        bssid = config.BSSID;
        mNetworkId = config.networkId;
        init();
    }

    public CallingAccessPoint(Context context, ScanResult result) {
        super(context);
        ssid = result.SSID;
        bssid = result.BSSID;
        mRssi = result.level;
        init();
    }

    private void init() {
        setWidgetLayoutResource(R.layout.preference_widget_calling_ap);
        setPersistent(false);
        setTitle(ssid);
    }

    private static String removeDoubleQuotes(String string) {
        int length = string.length();
        if (length > 1 && string.charAt(0) == '"' && string.charAt(length - 1) == '"') {
            return string.substring(1, length - 1);
        }
        return string;
    }

    public void setOnCustomCheckedListener(CustomOnCheckedChangedListener listener) {
        mCustomListener = listener;
    }

    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            notifyChanged();
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setUx90Foreground(int drawable) {
        mForegroundRes = drawable;
    }

    /** Takes the connection state when the connection is to this network, else clears it. */
    public void update(WifiInfo info, NetworkInfo networkInfo) {
        NetworkInfo.DetailedState state = null;
        if (info != null && (mNetworkId != -1 ? mNetworkId == info.getNetworkId()
                : info.getSSID() != null && ssid.equals(removeDoubleQuotes(info.getSSID())))) {
            mRssi = info.getRssi();
            state = networkInfo != null ? networkInfo.getDetailedState() : mState;
        }
        if (state != mState) {
            mState = state;
            notifyChanged();
        }
    }

    /** Takes a scan result of the same network (same name), keeping the strongest signal. */
    public boolean update(ScanResult result) {
        if (result == null || !ssid.equals(result.SSID)) {
            return false;
        }
        if (mRssi == Integer.MAX_VALUE || WifiManager.compareSignalLevel(result.level, mRssi) > 0) {
            mRssi = result.level;
        }
        if (bssid == null) {
            bssid = result.BSSID;
        }
        return true;
    }

    @Override
    protected void onClick() {
        if (mCheckBox != null) {
            mCheckBox.toggle();
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mCheckBox = (CheckBox) view.findViewById(R.id.calling_ap_checkbox);
        mCheckBox.setOnCheckedChangeListener(null);
        mCheckBox.setChecked(mChecked);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCustomListener != null) {
                    mCustomListener.onCheckedChanged(buttonView, isChecked, ssid);
                }
                mChecked = buttonView.isChecked();
            }
        });
        if (Build.LGUI_VERSION.RELEASE >= Build.LGUI_VERSION_CODES.V9_0) {
            view.setForeground(getContext().getDrawable(mForegroundRes));
        }
    }

    @Override
    public int compareTo(Preference preference) {
        if (!(preference instanceof CallingAccessPoint)) {
            return 1;
        }
        CallingAccessPoint other = (CallingAccessPoint) preference;
        if (mState != null && other.mState == null) return -1;
        if (mState == null && other.mState != null) return 1;
        if (mRssi != Integer.MAX_VALUE && other.mRssi == Integer.MAX_VALUE) return -1;
        if (mRssi == Integer.MAX_VALUE && other.mRssi != Integer.MAX_VALUE) return 1;
        int difference = WifiManager.compareSignalLevel(other.mRssi, mRssi);
        if (difference != 0) return difference;
        return ssid.compareToIgnoreCase(other.ssid);
    }
}
