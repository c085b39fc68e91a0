package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver used to update play buttons when caching files
 *
 */
public class Audio73828_AudioCacheServiceReceiver extends BroadcastReceiver {
    // The screen this receiver reports to
    Audio73828 owner;
    
    /**
     * owner must be assigned before registration, or every broadcast throws a
     * NullPointerException.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Update current track play buttons 
        owner.refreshCacheStatus();
    }

}
