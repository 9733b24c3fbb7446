package com.brilelin.adblockerforbrowser.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When device boot is completed, just call
 * {@link AdVpnService#checkStartVpnOnBoot(Context)}.
 */
public class BootComplete extends BroadcastReceiver {
    /**
     * The intent is not inspected, so any broadcast reaching this receiver runs the check.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AdVpnService.checkStartVpnOnBoot(context);
    }
}
