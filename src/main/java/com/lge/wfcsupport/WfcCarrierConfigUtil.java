/*
 * Reads the SIM's carrier configuration (CarrierConfigManager) of the default subscription; a key
 * that the SIM's configuration lacks takes the platform's default.
 */
package com.lge.wfcsupport;

import android.content.Context;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;

public class WfcCarrierConfigUtil {
    public static int getIntCarrierConfig(Context context, String key) {
        CarrierConfigManager manager = context.getSystemService(CarrierConfigManager.class);
        PersistableBundle config = manager == null ? null : manager.getConfig();
        return config != null && config.containsKey(key) ? config.getInt(key)
                : CarrierConfigManager.getDefaultConfig().getInt(key);
    }
}
