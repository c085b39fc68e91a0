package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the results of setting a ringtone
 *
 */
public class Audio73828_SetRingtoneReceiver extends BroadcastReceiver {
    // The screen this receiver reports to
    final Audio73828 owner;
    
    /**
     * Constructor
     */
    public Audio73828_SetRingtoneReceiver(Audio73828 audio) {
        owner = audio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Receives the ringtone service's success and error results. Both are matched, neither
        // changes the screen, and other actions are ignored.
        String action = intent.getAction();
        
        if ("com.torvevio.cheb.hasni.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.torvevio.cheb.hasni.SetRingtoneService.ERROR".equals(action)) {
            
        }
    }

}
