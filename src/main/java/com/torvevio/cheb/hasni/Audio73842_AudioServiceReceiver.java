/*
 * Mirrors audio service playback broadcasts onto the Audio73842 screen, but only while that
 * screen's current playlist is the one playing. A state change updates the play/pause buttons,
 * blinking, seek bar, time label and track title, and then has the list redraw. Position
 * broadcasts move the seek bar and time label. Text and error broadcasts set the track title, and
 * empty text is shown as the no-track string.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Catches the intents of other classes.
 */
public class Audio73842_AudioServiceReceiver extends BroadcastReceiver {

  final Audio73842 activity;

  public Audio73842_AudioServiceReceiver(final Audio73842 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();

    if (activity.isPlayingCurrentPlaylist()) {
      if ("com.torvevio.cheb.hasni.broadcast.STATE_CHANGED".equals(action)) {
        final String stateName = intent.getStringExtra("com.torvevio.cheb.hasni.extra.STATE");
        intent.getIntExtra("com.torvevio.cheb.hasni.extra.PLAYER_TYPE", 0);
        // Enum.valueOf throws NullPointerException for a missing STATE extra and
        // IllegalArgumentException for an unknown name.
        switch (PlayerState.valueOf(stateName)) {
          case Preparing:
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService.getNowPlayingText());
            }
            activity.updatePlayPauseButtons(true);
            activity.stopBlinking();
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTime("0:00");
            break;
          case Stopped:
            activity.resetSeekBar();
            activity.updatePlayPauseButtons(false);
            activity.stopBlinking();
            // statusText is compared with the no-track string, so that placeholder is left in
            // place after a stop while any other title is blanked.
            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
              activity.setTrackTitle("");
            break;
          case Playing:
            activity.updateSeekBar();
            activity.updatePlayPauseButtons(true);
            activity.stopBlinking();
            break;
          case Paused:
            activity.updatePlayPauseButtons(false);
            activity.startBlinking();
            break;
          default:
            break;
        }
        final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.torvevio.cheb.hasni.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          final int seekPosition = intent.getIntExtra("com.torvevio.cheb.hasni.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(seekPosition);
          // The same int sets the seek bar progress and, through formatTime, the time label.
          activity.setCurrentTime(Audio73842.formatTime(seekPosition));
        } else {
        }
      } else if ("com.torvevio.cheb.hasni.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String s = intent.getStringExtra("com.torvevio.cheb.hasni.extra.NOW_PLAYING_TEXT");
        // Missing or empty text shows the no-track string; real text is blanked while the service
        // is stopped and the label is not already that string.
        if (s == null || s.length() == 0)
          s = activity.getString(R.string.no_track);
        else if (activity.audioService != null &&
            activity.audioService.getState() == PlayerState.Stopped &&
            activity.statusText != null &&
            !activity.statusText.equals(activity.getString(R.string.no_track)))
          s = "";
        activity.setTrackTitle(s);
      } else if ("com.torvevio.cheb.hasni.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.torvevio.cheb.hasni.broadcast.ERROR".equals(action)) {
        final String errMsg = intent.getStringExtra("com.torvevio.cheb.hasni.extra.ERROR_MESSAGE");
        // An error broadcast without a message leaves the title as it is.
        if (errMsg != null) {
          activity.setTrackTitle(errMsg);
        }
      }
    }
  }
}
