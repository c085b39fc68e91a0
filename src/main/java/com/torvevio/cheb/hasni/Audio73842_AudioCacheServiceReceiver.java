/*
 * Refreshes the Audio73842 screen's cache status on every broadcast; activity must be set before
 * one arrives.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73842_AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio73842 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    activity.refreshCacheStatus();
  }
}
