/*
 * Shows one album's track list with play controls and routes playback through AudioService. It
 * loads or builds its own playlist, binds to AudioService and AudioCacheService while started, and
 * registers four receivers that feed service and playlist-manager broadcasts back into its fields.
 * The playlist field is the screen's own list; the service may be playing it or another one, and
 * isPlayingPlaylist compares the two before the controls or seek bar act. Commands reach the
 * service as start-service intents carrying its action strings. Shuffle and repeat modes live in a
 * shared preferences file and are reapplied to both lists on every change.
 */
package com.torvevio.cheb.hasni;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/** Screen 73832: plays its album's track list through AudioService (copy of the Audio73830 screen with its own satellites and resources). */
public class Audio73832 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Preferences file holding the shuffle and repeat modes, read by loadPlaylistMode and
     * loadRepeatMode. The list scroll position goes instead to getPreferences, which is private to
     * this activity.
     */
    private static final String PREFERENCES_FILE = "com.torvevio.cheb.hasni.AudioActivity";
    /**
     * Keys in the activity's own preferences, written by saveListPosition and read back by
     * updateListAdapter.
     */
    private static final String PREF_SAVED_LIST_POSITION = "listIndex";
    private static final String PREF_SAVED_LIST_TOP = "listTop";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Keys of the instance-state bundle, written in onSaveInstanceState and read back in onCreate
     * so the track-info dialog, status text and progress flags survive recreation.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String START_PROGRESS = "StartProgressWhenActionReady";
    private static final String EXPANDABLE_PLAYLIST = "PlaylistIsExpandable";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATUS_TEXT = "StatusText";
    /**
     * Static, so it is shared by every instance of this screen and lives as long as the class.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();
    private static boolean firstRun = true;
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and it is reused for the
     * action bar style and the fallback share title.
     */
    int themeStyle = -1;
    /**
     * Metadata task feeding the track-info dialog; cancelled and cleared in onDestroy.
     */
    InfoTask pendingTask;
    TrackLoader trackLoader;
    Playlist playlist;
    /**
     * Item whose details are being fetched for dialog 3. It is kept in the saved bundle, and while
     * it is non-null onCreate asks the playlist manager for a load with a maximum age of 0.
     */
    AudioItem pendingItem;
    /**
     * When true, the next updateListAdapter call with a bound service may start track 0 and then
     * resets the flag; onCreate clears it.
     */
    boolean needsReload;
    private final Handler handler = new Handler();
    private MenuItem refreshItem;
    /**
     * Set when a refresh spinner is requested before the refresh menu item exists;
     * onCreateOptionsMenu shows the spinner once the item is created.
     */
    private boolean progressPending;
    /**
     * Decides whether the refresh menu item is kept. It follows whether the playlist is expandable
     * and is carried through the saved bundle.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    int trackInfoScrollY;
    private CacheSyncTask3 cacheSyncTask;
    /**
     * True while the track-info dialog is showing; onSaveInstanceState only captures the dialog's
     * scroll position when it is set.
     */
    boolean showingTrackInfo;
    private Toast toast = null;
    /**
     * Last text passed to setTrackTitle. It is saved in the bundle and compared with the no-track
     * string by the receivers to decide whether to clear it.
     */
    String statusText;
    /**
     * serviceBound is true once the player connection is up. bindRequested keeps onStart from
     * binding a second time while a bind is pending, and onStop resets both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Gate both the context-menu entries and their handlers for ringtone, notification, alarm and
     * share.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    boolean blinkVisible = false;
    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int rotationIndex = -1;

    private ServiceConnection playerConnection = new AltPlaylistServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection6(this);

    /**
     * Offset added to list positions to get playlist indices. It is private and never assigned
     * here, so it stays 0.
     */
    private int listOffset;
    private ImageView backgroundImage;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private boolean showShareAction = true;

    AudioService audioService;
    AudioCacheService cacheService;
    SeekBar seekBar;
    /**
     * Restarted on pause and stopped on other states; stopBlinking also forces the current-time
     * label visible again.
     */
    PeriodicRunner timeBlinker = new PeriodicRunner(new BlinkRunnable4(this));
    private Audio73832_AudioServiceReceiver audioReceiver;
    private Audio73832_SetRingtoneReceiver ringtoneReceiver;
    private Audio73832_PlaylistManagerReceiver playlistReceiver;
    private Audio73832_AudioCacheServiceReceiver cacheReceiver;
    boolean cacheBound;

    /**
     * List scroll state taken from the restored bundle; onResume applies it once and drops it, so
     * later resumes leave the scroll alone.
     */
    private Parcelable listState;
    /**
     * Posted from updateSeekBar one second ahead while the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable2(this);

    /**
     * Builds the share text for an item: its title, then in parentheses the non-empty artist,
     * album and genre joined by ", ", then the URI when the item asks for it. An item without a
     * title uses its URI alone. Example: title "Song", artist "A", no album, genre "Pop" gives
     * "Song (A, Pop)" inside the listening_to string. A null item or all-empty fields return "",
     * so callers can substitute their own text.
     */
    private String buildTitle(AudioItem item) {
        String title = "";
        boolean artist = false;
        boolean album = false;
        boolean genre = false;
        if (item != null) {
            title = item.getTitle();
            if ((title != null) && (title.length() > 0)) {
                String artistText = item.getArtist();
                if ((artistText != null) && (artistText.length() > 0)) {
                    artist = true;
                }
                String albumText = item.getAlbum();
                if ((albumText != null) && (albumText.length() > 0)) {
                    album = true;
                }
                String genreText = item.getGenre();
                if ((genreText != null) && (genreText.length() > 0)) {
                    genre = true;
                }
                // The parentheses appear only when at least one of the three fields is non-empty,
                // and fields are joined in the fixed order artist, album, genre.
                if (artist || album || genre) {
                    title += " (";
                    if (artist) {
                        title += artistText;
                        if (album) {
                            title += ", " + albumText;
                        }
                        if (genre) {
                            title += ", " + genreText;
                        }
                    } else if (album) {
                        title += albumText;
                        if (genre) {
                            title += ", " + genreText;
                        }
                    } else if (genre) {
                        title += genreText;
                    }
                    title += ")";
                }
                if (item.shouldShowUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
            } else {
                // Without a title the URI is used whether or not shouldShowUri is set.
                String streamName = item.getUri();
                if ((streamName != null) && (streamName.length() > 0)) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            }
        }
        return (title.length() > 0) ? getString(R.string.listening_to, title) : "";
    }

    /**
     * Binds the playlist to the list. The first call creates a PlaylistAdapter with this screen's
     * row layout; later calls swap the list into the existing adapter so the list keeps one
     * adapter object. It then restores the saved scroll position and, when needsReload is set, may
     * start playback.
     */
    void updateListAdapter(final ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio73832);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int position = preferences.getInt(PREF_SAVED_LIST_POSITION, 0);
                int top = preferences.getInt(PREF_SAVED_LIST_TOP, 0);
                // Uses the activity's list view rather than the argument, and defaults to the top
                // row with offset 0 when nothing was saved.
                getListView().setSelectionFromTop(position, top);
            }
            // restored tells whether the service already holds this screen's list. Track 0 starts
            // when the service is stopped, or paused on a different list; a service paused on this
            // same list keeps its place. The flag is cleared only after a check with both list and
            // service present, so an early call without a service leaves it set for the next one.
            if (needsReload && (playlist != null) && (audioService != null)) {
                boolean restored = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !restored)) {
                    playTrack(0);
                }
                needsReload = false;
            }
        }
    }

    /**
     * Only SHUFFLE shows the "on" icon; SEQUENTIAL and any other order show "off".
     */
    private void updateShuffleIndicator(PlaybackOrder mode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the screen's list and to the service's list, then updates the
     * indicator, saves the choice and optionally shows a toast. Choosing SHUFFLE always reshuffles
     * the screen's list.
     */
    private void setPlaylistMode(PlaybackOrder mode, String text) {
        if (playlist != null) {
            playlist.setPlaybackOrder(mode);
            if (mode == PlaybackOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }
        if (p != null) {
            p.setPlaybackOrder(mode);
            // The service's list is reshuffled only when matches reports that it differs from the
            // screen's list, so a list matching the one just shuffled is not shuffled a second
            // time.
            if (mode == PlaybackOrder.SHUFFLE) {
                boolean sync = false;
                if (playlist != null) {
                    sync = p.matches(playlist);
                } else {
                    sync = false;
                }
                if (!sync) {
                    p.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // commit writes synchronously, so loadPlaylistMode and onPrepareOptionsMenu see the new
        // mode right away.
        SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(Audio73832.PREF_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        // Menu callers pass null to change the mode without a toast; the tap on the indicator
        // passes a message.
        if ((text != null) && (text.length() > 0)) {
            showToast(text);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Same pattern as setPlaylistMode, but the service receives the mode directly through
     * setRepeatMode rather than through its playlist.
     */
    private void setRepeatMode(RepeatMode mode, String text) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(Audio73832.PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if ((text != null) && (text.length() > 0)) {
            showToast(text);
        }
    }

    /**
     * One Toast instance is created lazily and reused, so rapid taps change its text rather than
     * creating a new toast each time.
     */
    private void showToast(String text) {
        if ((text != null) && (text.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only when playing is true and the service is on this screen's list;
     * otherwise the play button shows. Example: another screen's list is playing, so playing
     * becomes false and play stays visible. Both views are looked up once and cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        playing = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super.onBackPressed, which may finish the activity.
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play hands the screen's list to the service and refreshes it before sending the play
            // intent, so the service plays this list from its current index, or from 0 when there
            // is no list.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.torvevio.cheb.hasni.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.torvevio.cheb.hasni.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only when it plays this list. Otherwise
                // only the screen's own selection moves and the rows redraw, and without a list a
                // toast is shown.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(NextTrigger.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The toggle reads the saved preference rather than the playlist field, so it
                // follows what the indicator shows even before a list exists.
                PlaybackOrder mode = loadPlaylistMode();
                if (mode == PlaybackOrder.SEQUENTIAL) {
                    setPlaylistMode(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its
                // own toast.
                RepeatMode mode = loadRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The menu item id carries the row position, set when the entry is added, and the group id
     * selects the action. An id of -1 goes straight to super. Groups 1 to 4 and 6 come from
     * onCreateContextMenu, and groups 11 to 19 are also handled here. Any handled group returns
     * true, and an unknown group falls through to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            AudioItem audioItem = null;
            switch (item.getGroupId()) {
                case 1:
                    // Each action is skipped when its enabled flag is off, yet the item still
                    // counts as handled.
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String title = buildTitle(audioItem);
                                // An item with no usable text is shared as "listening to" plus the
                                // action bar title.
                                if (title.length() == 0) {
                                    title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, title);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // Only records the item and opens dialog 3; onPrepareDialog starts the
                            // actual fetch for pendingItem.
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Downloads only cacheable items that are not live streams. A bound
                            // cache service is called directly; otherwise a DOWNLOAD intent starts
                            // the service. Group 11 asks for autoplay after download and group 12
                            // does not.
                            if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.torvevio.cheb.hasni.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.torvevio.cheb.hasni.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.torvevio.cheb.hasni.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.torvevio.cheb.hasni.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.torvevio.cheb.hasni.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.torvevio.cheb.hasni.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; without one the selection does
                    // nothing.
                    if ((playlist != null) && (cacheService != null)) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16:
                    if ((audioService != null) && (playlist != null)) {
                        // Pause and stop act only when the service is playing this list and the
                        // chosen row is the current track, so they never touch another list's
                        // playback. Auto-play is switched off before the command.
                        if ((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null)) {
                        if ((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean cleared = false;
                        // Rewind: for the current track of the playing list, the service seeks to
                        // 0 and the stored progress resets when the cache service is bound. For
                        // any other row only the stored progress resets, which needs the cache
                        // service. The rows redraw only when something was reset.
                        if ((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getEntry(position), 0);
                            }
                            cleared = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getEntry(position), 0);
                            cleared = true;
                        }
                        if (cleared) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                // Deletion goes through the bound cache service when available,
                                // otherwise through a DELETE intent.
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.torvevio.cheb.hasni.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.torvevio.cheb.hasni.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The controls layout is inflated into the stub. NO_ID lets the inflated root keep its own
        // id, and the stub is hidden when inflation yields no view.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View view = controlsStub.inflate();
            if (view == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) view.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        textView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // Resolved only once per instance, so a style already set is kept.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getStyle(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeOptions(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyStyle(this, actionBar, themeStyle);
        }
        ListView list = getListView();
        // Long-pressing a row now calls onCreateContextMenu.
        registerForContextMenu(list);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio73832_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB colour with alpha 0x7F, roughly half-opaque, over the background image.
            frosting.setBackgroundColor(0x7F333333);
        }

        // RECOVER SAVED STATE
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            // The title view is filled only when a status text was saved; otherwise it stays as
            // inflated.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(START_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(EXPANDABLE_PLAYLIST);
        }
        needsReload = false;
        // When the manager is idle, an expandable list is requested from it asynchronously and
        // arrives through playlistReceiver. A saved list up to a day old is accepted, but when the
        // info dialog was open or an item was pending, the maximum age is 0. A non-expandable list
        // is built right away from resource arrays with the saved modes, and the adapter is set at
        // once.
        if (!Audio73832_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio73832_track_types, R.array.Audio73832_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long timeout = (!showingTrackInfo && pendingItem == null) ? DateUtils.DAY_IN_MILLIS : 0;
                loadPlaylist(timeout);
            } else {
                playlist = new PlaylistExpander(this).setPath("Audio73832/playlist_501202_503402_73832").setTracks(this, R.array.Audio73832_track_files, R.array.Audio73832_track_titles,
                        R.array.Audio73832_track_descriptions, R.array.Audio73832_track_types).setLoadMode(LoadMode.AUTOMATIC).setPlaybackOrder(loadPlaylistMode()).setRepeatMode(loadRepeatMode()).setOwner(
                        getClass().getName()).build();
                updateListAdapter(list);
            }
        } else {
            // The manager is already busy. On a fresh start the refresh action follows
            // expandability; after recreation the bundle values stand. A spinner is shown while
            // expanding, and the playlist receiver ends it.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio73832_track_types, R.array.Audio73832_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio73832_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.activityCreated(this);
        ServiceHelper.init(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotationIndex = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Rows map to playlist indices through listOffset, and each entry stores info.position as
        // its item id for onContextItemSelected to read back.
        int index = info.position + listOffset;
        if (playlist != null) {
            // An invalid index adds no entries, so the menu has neither title nor items.
            if (playlist.isValidIndex(index)) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    // Track info is offered only when the item exists; otherwise the header falls
                    // back to the generic title.
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // Ringtones are only offered on devices that have a phone
                if (ringtoneEnabled && canSetRingtone()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog 2 keeps its inflated view in trackInfoView so onPrepareDialog can fill it. Dialog 3
     * is an indeterminate progress dialog whose cancel goes to CancelTaskListener3. Id 0 builds
     * the about dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok,
                        new DialogClickListener3(this)).setOnCancelListener(new DialogCancelListener4(this)).create();
                break;
            case 3:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new CancelTaskListener3(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share intent is built when the menu is created, from the track current at that
        // moment.
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable lists, and a spinner requested before the
        // menu existed is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();
        timeBlinker.stop();
        AudioService service = audioService;
        // The running metadata task is cancelled so its result is not delivered to a destroyed
        // screen.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        // Drawables are cleared from the background view before the reference is dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        // A tapped row always plays its track, even when the service was playing another list.
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            // The scroll position is saved before expanding so updateListAdapter can restore it
            // when the expanded list arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                Intent intent = buildShareIntent();
                startActivity(intent);
                result = true;
                break;
            // Shuffle items leave result false, so after the mode changes the item is still
            // offered to ActionBarHelper and super.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaybackOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items act only when a list exists; otherwise they fall through to the
                // helpers.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }
        // Handlers are tried in order with short-circuiting: this method, then ActionBarHelper,
        // then super. The result is true if any of them handled the item.
        if (!(result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onPause() {
        ActivityTracker.activityPaused(this);
        super.onPause();
        // The scroll position is stored on every pause so a later updateListAdapter returns to it.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each section (artist, album, year, shoutcast, description) shows its heading, line and
        // text only when the value is non-empty and is hidden otherwise. The title falls back to
        // track_has_no_title.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Posted rather than run directly, so the scroll happens after the
                            // dialog has laid out the text.
                            scroller.post(new ScrollToRunnable2(this, scroller));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts a background fetch for pendingItem. Live streams use RemoteLoadTask,
            // assets open a file descriptor, and other items use FileInfoTask on the URI. The task
            // is stored in pendingTask so cancel and onDestroy can stop it.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    pendingItem = item;
                    AltMetadataResultHandler listener = new AltMetadataResultHandler(this, item);
                    RemoteLoadTask task = new RemoteLoadTask(listener);
                    pendingTask = task;
                    task.execute(item.getUri());
                } else {
                    pendingItem = item;
                    final TrackInfoResultHandler2 listener = new TrackInfoResultHandler2(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        pendingTask = task;
                        try {
                            String path = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // Assets are resolved under the playlist's folder. Example: folder
                            // "music" and URI "a.mp3" open "music/a.mp3"; an empty or null folder
                            // uses the URI as is.
                            if ((folder != null) && (!"".equals(folder))) {
                                path = folder + "/" + path;
                            }
                            task.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            // When the asset cannot be opened, the pending state is cleared and an
                            // empty-info result is posted, so the dialog still completes.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new EmptyInfoRunnable3(this, item));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(listener);
                        pendingTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // No pending item, for example after it was cleared, posts the error runnable
                // instead of starting a fetch.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable4(this));
                }
            }
        }
    }

    /**
     * Each time the menu is shown, the radio items checked are those matching the saved modes
     * rather than the playlist fields.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                PlaybackOrder order = loadPlaylistMode();
                // Any order other than SEQUENTIAL checks the "on" item.
                int id = order == PlaybackOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                item = sub.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        boolean result;
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                RepeatMode mode = loadRepeatMode();
                int id;
                switch (mode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                item = sub.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable lists react. An EXPANDED status re-runs the expansion, SAVED reloads
        // with a one-day maximum age, and other statuses do nothing.
        if (playlistExpandable) {
            ActivityTracker.restarted();
            PlaylistStatus pending = Audio73832_PlaylistManager.getStatus(this);
            if (pending == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (pending == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance(){
        // Flags the restart as a configuration change; onPause clears the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The list state is also kept in the field, so onResume reapplies it if the activity
        // resumes without being recreated.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        // Save status of track info dialog.
        if (pendingItem != null) {
            savedInstanceState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }
        savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read only while the dialog is showing; otherwise any earlier value
        // is not written.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollerView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollerView != null) {
                trackInfoScrollY = scrollerView.getScrollY();
                savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedInstanceState.putBoolean(START_PROGRESS, progressPending);
        savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(EXPANDABLE_PLAYLIST, playlistExpandable);
        savedInstanceState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.activityStarted(this);
        ActionBarHelper.refreshStyle(getSupportActionBar(), themeStyle);
        // Read again on each start so a preference changed elsewhere takes effect.
        streamType = PodcastPreferences.getPlayerType(this);
        // Binds with a START intent only when neither bound nor already requested, so repeated
        // onStart calls do not stack bindings.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent playIntent = new Intent("com.torvevio.cheb.hasni.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.torvevio.cheb.hasni.extra.PLAYER_TYPE", 0);
            bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null; onStop unregisters and nulls
        // it, so every start-stop pair registers it once.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.torvevio.cheb.hasni.broadcast.STATE_CHANGED");
            filter.addAction("com.torvevio.cheb.hasni.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.torvevio.cheb.hasni.broadcast.POSITION_CHANGED");
            filter.addAction("com.torvevio.cheb.hasni.broadcast.TRACK_CHANGED");
            filter.addAction("com.torvevio.cheb.hasni.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio73832_AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.torvevio.cheb.hasni.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.torvevio.cheb.hasni.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio73832_SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.torvevio.cheb.hasni.Audio73832.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.torvevio.cheb.hasni.Audio73832.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.torvevio.cheb.hasni.Audio73832.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.torvevio.cheb.hasni.Audio73832.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.torvevio.cheb.hasni.Audio73832.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio73832_PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.torvevio.cheb.hasni.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.ERROR");
            filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.DELETED");
            filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.SAVED");
            filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.LOADED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Audio73832_AudioCacheServiceReceiver();
            // The screen is assigned before registration because the receiver reads it on every
            // broadcast.
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, filter);
        }
        // Runs last, after binding has been requested; with no service yet it only disables the
        // bar.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // An expandable list is saved on stop unless the manager is already saving or
            // expanding it.
            if (!Audio73832_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding only when bound, then resetting bindRequested so the next onStart binds again.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // Cached views are dropped so the next lookups find them afresh; a null trackTitleView
        // also makes updateSeekBar refill the title.
        trackTitleView = null;
        seekBar = null;
        hideProgressAction();
        ActivityTracker.activityStopped(this);
    }

    @Override
    protected void onUserLeaveHint(){
        AudioService service = audioService;
    }

    /**
     * Without the refresh item the request is remembered in progressPending and honoured when the
     * menu is created.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideProgressAction() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * The manager loads the named JSON file and accepts it only if it is newer than cacheTimeout.
     * The outcome arrives as a broadcast to playlistReceiver.
     */
    private void loadPlaylist(long cacheTimeout) {
        Intent intent = new Intent("com.torvevio.cheb.hasni.Audio73832.PlaylistManager.action.LOAD", null, this, Audio73832_PlaylistManager.class);
        intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", "Audio73832_playlist.json");
        intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheTimeout);
        startService(intent);
    }

    final boolean isPlayingPlaylist() {
        return ((audioService != null) && (playlist != null)) && playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean canSetRingtone() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // True when no TelephonyManager is available or the phone type is anything but NONE.
        return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Selects the track in the screen's list, then plays it through the service from that index
     * with auto-play off. The item is read from the adapter at the same position, so position must
     * be a valid row. Nothing is sent when the item or the service is missing.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.torvevio.cheb.hasni.extra.TRACK_INDEX", position);
            startService(intent);

            // Clearing the cached view makes updateSeekBar reload the title for the new track.
            trackTitleView = null;
            // If the service is not yet bound, the play intent also binds it; otherwise the seek
            // bar is refreshed right away.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Places a track-less starting list, with this screen's path, modes and owner, in the
     * manager's static slot. The manager then fills it from the resource arrays and saves it after
     * expanding. The result comes back as PLAYLIST_EXPANDED, which ends the spinner.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.torvevio.cheb.hasni.Audio73832.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio73832_PlaylistManager.class);
        Playlist initialList = new PlaylistExpander(this).setPath("Audio73832/playlist_501202_503402_73832").setLoadMode(LoadMode.AUTOMATIC).setPlaybackOrder(loadPlaylistMode()).setRepeatMode(loadRepeatMode()).setOwner(
                getClass().getName()).build();
        if (initialList != null) {
            Audio73832_PlaylistManager.setCurrentPlaylist(initialList);
            intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILES_RES_ID", R.array.Audio73832_track_files);
            intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio73832_track_titles);
            intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio73832_track_descriptions);
            intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio73832_track_types);
            intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", "Audio73832_playlist.json");
            intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    private Intent buildShareIntent() {
        String title = "";
        // Prefers the service's now-playing text, skipping the no-track string and appending the
        // URI when the item asks for it. This uses the service's track even when the service plays
        // another list.
        if ((audioService != null) && audioService.hasTrack()) {
            String base = audioService.getNowPlayingText();
            if ((base != null) && (base.length() > 0) && (!base.equals(getString(R.string.no_track)))) {
                title = getString(R.string.listening_to, base);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.shouldShowUri()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            title = buildTitle(playlist.getCurrentItem());
        }
        if (title.length() == 0) {
            title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, title);
        return intent;
    }

    /**
     * The list must be in the manager's slot before the SAVE intent starts, since the save uses
     * that slot.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.torvevio.cheb.hasni.Audio73832.PlaylistManager.action.SAVE", null, this, Audio73832_PlaylistManager.class);
        intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", "Audio73832_playlist.json");
        Audio73832_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void updateSeekBar() {
        // Looked up on every call, since onStop drops the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only when the service plays this screen's list; otherwise it is
            // disabled and the buttons are left alone.
            if ((audioService != null) && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The bar's range is the track duration, and the progress is the service
                    // position in the same unit. A position of -1 shows 0 and "0:00", and a
                    // duration of -1 shows a total of "0:00".
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormat.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // While playing, progressRunnable is posted one second ahead to keep the
                        // bar moving.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new seek listener is attached on every call.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    final PlaybackOrder loadPlaylistMode() {
        PlaybackOrder mode = null;
        SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        if (settings != null) {
            // Defaults to SEQUENTIAL when nothing is stored; valueOf throws if the stored name is
            // not a PlaybackOrder.
            String modeName = settings.getString(Audio73832.PREF_PLAYLIST_MODE, PlaybackOrder.SEQUENTIAL.name());
            mode = PlaybackOrder.valueOf(modeName);
        }
        // mode stays null only when no preferences object is returned; then the screen's list, the
        // service and SEQUENTIAL are tried in that order.
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaybackOrder();
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                mode = PlaybackOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    final RepeatMode loadRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        if (settings != null) {
            // Defaults to OFF when nothing is stored; an unknown stored name makes valueOf throw.
            String modeName = settings.getString(Audio73832.PREF_REPEAT_MODE, RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    private void saveListPosition() {
        // Records the first visible row and its pixel offset from the top, which
        // setSelectionFromTop later restores. Example: row 12 scrolled 30 px up is stored as 12
        // and -30.
        int position = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt(PREF_SAVED_LIST_POSITION, position);
                editor.putInt(PREF_SAVED_LIST_TOP, top);
                // The player state and current index are stored with the position only when a list
                // exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the saved state and the
        // receivers still see the latest text.
        this.statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    void setTimeCurrent(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private void setTimeTotal(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    private void setRingtone(int position, int ringtoneType) {
        // Requires mounted external storage. Live streams are refused, and the ringtone type is
        // refused on devices with no phone radio. Otherwise SetRingtoneService gets the item, its
        // folder and the type, and reports back through ringtoneReceiver.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {

                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!canSetRingtone() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.torvevio.cheb.hasni.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.torvevio.cheb.hasni.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.torvevio.cheb.hasni.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    private String getRingtoneTypeName(int type) {
        String name = "";
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            default:
                // Types other than alarm, notification and ringtone throw; the callers here pass
                // only those three.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    static String formatTime(int time) {
        return TimeFormat.format(time);
    }

    boolean isCachedLocally(String uri) {
        // True only with a bound cache service, a non-empty URI and an existing file at the cache
        // path for it.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
    }

    // Hands a reloaded playlist to the service, keeping the track the service is on selected.
    void updateServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a bound service or a new list.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                // When the service's list matches the screen's old list, the new list is installed
                // directly. Otherwise the service's list must be the same list as newPlaylist, or
                // the method returns and the service keeps its own.
                if (!current.matches(playlist)) {
                    if (!current.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only if the item there is the service's
                    // current item. Otherwise the item is searched in the new list, first as an
                    // item and then by URI. Example: service at index 3 holding item X, and X now
                    // sits at 5 in the new list, so index becomes 5.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new list's own current index
                    // in place.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's state is copied onto the new list whenever the service had a list,
                // before the list is handed over and refreshed.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    void stopBlinking() {
        // Does nothing until setTimeCurrent has looked up the time view; once found, the view is
        // forced visible after stopping so a blink never leaves it hidden.
        if (timeBlinker != null && timeCurrentView != null) {
            timeBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the bar and label to zero without checking which list the service plays.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    void startBlinking() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    void updateModeIndicators() {
        // Both indicators are driven by the saved preferences, not by the playlist fields.
        updateShuffleIndicator(loadPlaylistMode());
        updateRepeatIndicator(loadRepeatMode());
    }

    // Restarts the cache-sync task, which brings the tracks' cache states up to date and refreshes the rows.
    void refreshPlaylistDisplay() {
        // Any previous sync task is cancelled first, so only one runs at a time. The screen is
        // assigned before execute because the task reads it.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask3();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }
}
