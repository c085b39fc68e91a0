/*
 * Receives ringtone-setting result broadcasts for the Audio73842 screen; the success and error
 * actions are both matched and neither changes anything.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the result of setting a ringtone.
 */
public class Audio73842_SetRingtoneReceiver extends BroadcastReceiver {

  final Audio73842 activity;

  public Audio73842_SetRingtoneReceiver(final Audio73842 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();

    if ("com.torvevio.cheb.hasni.SetRingtoneService.RINGTONE_SET".equals(action)) {
    } else if ("com.torvevio.cheb.hasni.SetRingtoneService.ERROR".equals(action)) {

    }
  }
}
