package com.torvevio.cheb.hasni;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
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
import android.widget.ListAdapter;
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

/**
 * Activity that lists one playlist and drives playback through AudioService. It binds AudioService
 * and AudioCacheService and registers four receivers in onStart, and releases all of them in
 * onStop. Audio73842_PlaylistManager loads, saves and expands the playlist, and the results come
 * back as broadcasts.
 */
public class Audio73842 extends SherlockListActivity implements View.OnClickListener {

	/** Maximum age of the saved playlist when loading it (1 day). */
	private static final long DEFAULT_LOADDELAY = (1000 * 60 * 60) * 24;

	/** The current playlist, an instance of the Playlist class */
	Playlist playlist;

	/** Decides whether the home button of this activity acts as "up" */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	private static boolean flagInitial = true;

	/** Offset added to list positions to get playlist indexes */
	private int listOffset;

	/** Periodic task on the elapsed time view; stopping it shows the view again */
	PeriodicRunner timeBlinker = new PeriodicRunner(new BlinkRunnable3(this));

	/** Phase of the blinking elapsed time view: shown on the next tick when true */
	boolean blinkVisible;

	/** Reference to the refresh item in the options menu */
	private MenuItem refreshMenuItem;

	/** Flag indicating if the progress should be shown once the refresh item is ready */
	private boolean progressRequested;

	/** Flag indicating that the refresh action needs to be shown */
	private boolean needRefreshAction;

	/** Bundle key for the saved state of the List */
	private static final String BUNDLE_LISTSTATE = "listState";

	/** The saved state of the ListView */
	private Parcelable listState;

	/** Bundle key for the saved state of the Status Text */
	private static final String BUNDLE_STATUS = "StatusText";

	/** Bundle key for the flag indicating that the refresh action needs to be shown */
	private static final String BUNDLE_NEED_REFRESH_ACTION = "NeedRefreshAction";

	/** Bundle key for the flag indicating that progress was being shown */
	private static final String BUNDLE_PROGRESS_REQUESTED = "StartProgressWhenActionReady";

	/** Bundle key for the flag indicating that this playlist should be expanded automatically */
	private static final String BUNDLE_IS_EXPANDABLE = "PlaylistIsExpandable";

	/** Indicates that the playlist can be expanded with track files in directory */
	private boolean playlistExpandable;

	/** Bundle key for the AudioItem whose Track Info is being retrieved */
	private static final String BUNDLE_GETTING_TRACK_INFO = "GettingTrackInfo";

	/** Bundle key for the flag saying if the Track Info dialog is showing */
	private static final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";

	/** Bundle key for the saved Scroll Y position of the Track Info dialog's scrollview */
	private static final String BUNDLE_TRACK_INFO_SCROLLY = "TrackInfoScrollY";

	/** Bundle key for the saved Track Info Title */
	private static final String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";

	/** Bundle key for the saved Track Info Album */
	private static final String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";

	/** Bundle key for the saved Track Info Artist */
	private static final String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";

	/** Bundle key for the saved Track Info Year */
	private static final String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";

	/** Bundle key for the saved Track Info ShoutCast */
	private static final String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

	/** Bundle key for the saved Track Info description */
	private static final String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

	/** AudioItem getting/displaying Track Info */
	AudioItem trackInfoItem;

	/** Task that loads information about an audio track */
	InfoTask trackInfoTask;

	/** Title portion of the Track Info */
	String trackInfoTitle;

	/** Album name portion of the Track Info */
	String trackInfoAlbum;

	/** Artist name portion of the Track Info */
	String trackInfoArtist;

	/** Year portion of the Track Info */
	String trackInfoYear;

	/** ShoutCast server name portion of the Track Info */
	String trackInfoShoutcast;

	/** Description portion of the Track Info */
	String trackInfoDescription;

	/** Vertical scroll offset of the Track Info's scrollview */
	int trackInfoScrollY;

	/** Flag indicating that the Track Info dialog is showing */
	boolean showingTrackInfo;

	/** View in the Track Info dialog */
	private View trackInfoView;

	TrackLoader trackLoader;

	/** Background task that is cancelled when the activity stops */
	private CacheSyncTask5 backgroundTask;

	/** Flag indicating that onRetainNonConfigurationInstance has been called */
	private boolean retainingConfig;

	/** Flag indicating that playback may need to start from the first track once the list is shown */
	boolean needsPlaylistRefresh;

	/** Index used for the ActionBar title, or -1 until it is read */
	int currentListIndex = -1;

	/** AudioService instance that runs the audio player */
	AudioService audioService;

	/** Player type read from the preferences */
	private PlayerType playerType = PlayerType.STREAM;

	/** Receiver that gets notified from the player service when things change */
	private Audio73842_AudioServiceReceiver audioServiceReceiver;

	/** Receiver that gets notified from the SetRingtoneService when operations complete */
	private Audio73842_SetRingtoneReceiver ringtoneReceiver;

	/** Receiver that gets notified from the PlaylistManager when operations complete */
	private Audio73842_PlaylistManagerReceiver playlistManagerReceiver;

	/** Receiver that gets notified from the AudioCacheService when the cache changes */
	private Audio73842_AudioCacheServiceReceiver audioCacheServiceReceiver;

	/** Text shown as the title of the current track */
	String statusText;

	/** True if the service has been bound */
	boolean serviceBound = false;

	/** True if binding to the service has been requested */
	private boolean bindRequested = false;

	/** TextView on the Activity that shows the title of the currently playing track */
	private TextView trackTitleView;

	/** Button on the Activity that plays the track */
	private ImageButton playButton;

	/** Button on the Activity that pauses the track */
	private ImageButton pauseButton;

	/** SeekBar on the Activity that shows the position/duration of the track */
	SeekBar seekBar;

	/** TextView on the Activity that shows the elapsed time of the track */
	TextView timeCurrentView;

	/** TextView on the Activity that shows the total time of the track */
	private TextView timeTotalView;

	/** ImageView on the Activity that shows the background image */
	private ImageView backgroundImage;

	/**
	 * This is true while bound to AudioCacheService. It pairs the bind in onStart with the unbind
	 * in onStop.
	 */
	boolean cacheBound;

	/** Service that downloads and caches audio files */
	AudioCacheService audioCacheService;

	/** Toast that is reused for status messages */
	private Toast statusToast = null;

	/** Flag that controls the ringtone context menu item */
	private boolean ringtoneEnabled = true;

	/** Flag that controls the notification sound context menu item */
	private boolean notificationEnabled = true;

	/** Flag that controls the alarm sound context menu item */
	private boolean alarmEnabled = true;

	/** Flag that controls Share context menu item */
	private boolean shareEnabled = true;

	/** Flag that controls Share options menu item */
	private boolean shareMenuEnabled = true;

	boolean trackInfoRequested = false;

	/** Thread message handler */
	private final Handler handler = new Handler();

	/** Rotation of the screen at the time of onCreate */
	private int rotation = -1;

	/** Connection to the AudioService */
	private ServiceConnection playbackConnection = new PlaybackServiceConnection(this);

	/** Connection to the AudioCacheService */
	private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

	/** Updates the playback progress on the Activity */
	Runnable progressRunnable = new ProgressUpdaterV2(this);

	/**
	 * Returns the status text that shows the title and details of a track
	 * 
	 * @param aItem AudioItem to describe
	 * @return Status text to be shown
	 */
	private String buildStatusText(AudioItem aItem) {

		// The result is "" for a null item or for an item with neither title nor URI.
		String statusText = "";
		AudioItem audioItem = aItem;
		if (audioItem != null) {

			// Show title of track
			statusText = audioItem.getTitle();
			if (statusText != null && statusText.length() > 0) {

				// Show text between parentheses
				String trackArtist = audioItem.getArtist();
				String trackAlbum = audioItem.getAlbum();
				String trackYear = audioItem.getYear();
				boolean haveArtist = (trackArtist != null && trackArtist.length() > 0);
				boolean haveAlbum = (trackAlbum != null && trackAlbum.length() > 0);
				boolean haveYear = (trackYear != null && trackYear.length() > 0);
				// The bracketed part joins whichever of artist, album and year are non-empty,
				// separated by commas. For example, title "Song", artist "Band", no album and year
				// "1999" give "Song (Band, 1999)".
				if (haveArtist || haveAlbum || haveYear) {
					statusText = statusText + " (";
					if (haveArtist) {
						statusText = statusText + trackArtist;
						if (haveAlbum) {
							statusText = statusText + ", " + trackAlbum;
						}
						if (haveYear) {
							statusText = statusText + ", " + trackYear;
						}
					} else if (haveAlbum) {
						statusText = statusText + trackAlbum;
						if (haveYear) {
							statusText = statusText + ", " + trackYear;
						}
					} else if (haveYear) {
						statusText = statusText + trackYear;
					}
					statusText = statusText + ")";
				}

				// Append the URI of the track if the item asks for it
				if (audioItem.shouldShowUri()) {
					// The URI is appended only for titled items, because untitled items already
					// show the URI alone.
					if (statusText.length() > 0) {
						statusText = statusText + " ";
					}
					statusText = statusText + audioItem.getUri();
				}
			} else {

				// Track will have no title, show the URL of the track
				String trackURL = audioItem.getUri();
				if (trackURL != null && trackURL.length() > 0) {
					statusText = audioItem.getUri();
				} else {
					statusText = "";
				}
			}
		}
		// An empty result stays empty instead of becoming the "listening to" text, so callers can
		// test length() == 0 and fall back.
		String listeningTo = (statusText.length() > 0) ? this.getString(
			R.string.listening_to, statusText) : "";

		return listeningTo;
	}

	/**
	 * Sets a track as the device's ringtone, notification sound, or alarm sound
	 * 
	 * @param listIndex Index of the track in the playlist
	 * @param type RingtoneManager type
	 */
	private void setRingtone(int listIndex, int type) {

		// Make sure external storage is mounted
		String state = Environment.getExternalStorageState();
		// The checks run in this order: storage, playlist, index, live stream, phone. The first
		// check that fails shows its own toast, and nothing is started.
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			// Make sure there's a playlist
			if (playlist != null) {

				// Make sure index is valid
				AudioItem audioItem = null;
				boolean validIndex = playlist.isValidIndex(listIndex);
				if (validIndex) {

					// Get audioItem from playlist
					audioItem = playlist.getItem(listIndex);
				}
				if (audioItem != null) {

					// Make sure the audio item is not live streaming
					if (audioItem.getType().isLiveStream()) {

						String msg = this.getString(
							R.string.unable_to_set_live_stream, ringtoneTypeName(type));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else {

						// Make sure phone is available when setting a ringtone 
						boolean hasPhoneService = this.hasPhoneService();
						// Without telephony only TYPE_RINGTONE is refused; notification and alarm
						// sounds can still be set.
						if (!hasPhoneService && type == RingtoneManager.TYPE_RINGTONE) {

							// Show error message about rings not being supported
							Toast.makeText(
								this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {

							// Set ringtone as a background operation
							Intent setRingtoneIntent = new Intent(
								this, SetRingtoneService.class);
							// The item, its playlist folder and the type go to SetRingtoneService.
							// Its results come back as broadcasts that ringtoneReceiver listens
							// for.
							setRingtoneIntent.putExtra(
								"com.torvevio.cheb.hasni.SetRingtoneService.AUDIO_ITEM", audioItem);
							setRingtoneIntent.putExtra(
								"com.torvevio.cheb.hasni.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtoneIntent.putExtra(
								"com.torvevio.cheb.hasni.SetRingtoneService.RINGTONE_TYPE", type);
							this.startService(setRingtoneIntent);
						}
					}
				} else {

					// Show error message because the current item could not be retrieved
					Toast.makeText(
						this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {

				// Show error message because there's no playlist
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {

			// Show error message that ringtone could not be set
			String msg = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads the saved playlist as a background operation
	 * 
	 * @param maxAge Maximum age in milliseconds for the saved playlist
	 */
	private void loadPlaylist(long maxAge) {

		// Load the playlist as a background operation
		Intent loadIntent = new Intent(
			"com.torvevio.cheb.hasni.Audio73842.PlaylistManager.action.LOAD", null, this,
			Audio73842_PlaylistManager.class);
		// The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
		// playlistManagerReceiver. The file name is the same one used by savePlaylist and
		// expandPlaylist.
		loadIntent.putExtra(
			"com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", "Audio73842_playlist.json");
		// maxAge is in milliseconds. onRestart passes DEFAULT_LOADDELAY, and onCreate passes
		// either that value or 0.
		loadIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		this.startService(loadIntent);
	}

	/**
	 * Creates or updates the ListAdapter for this Activity
	 * 
	 * @param listView ListView that is bound to the adapter
	 */
	void refreshList(ListView listView) {

		if (listView != null) {

			if (this.getListAdapter() == null) {

				// Create adapter for playlist list
				this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio73842));
			} else {

				// The only adapter this class sets is a PlaylistAdapter, and this cast relies on
				// that.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				// Update the playlist object in the adapter
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore position on the list
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {

				// Get the first visible position of the list
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				// This restores the scroll written by savePosition. listIndex is the first visible
				// row and listTop is its pixel offset; for example, 5 and -20 put row 5 twenty
				// pixels above the top edge.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Start playlist from first track if the service asks for it
			if (needsPlaylistRefresh && playlist != null && audioService != null) {

				// Get the currently saved service playlist
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean samePlaylist = playlist.isSameAs(servicePlaylist);
				// Playback starts from the first track only if the service is stopped, or paused
				// on a different playlist. A paused session of this same playlist is left to
				// resume.
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
				// The flag is cleared only once the service and playlist both exist, so a call
				// made before binding keeps the request for the next refresh.
				needsPlaylistRefresh = false;
			}
		}
	}

	/**
	 * Activates the appropriate shuffle indicator depending on the playback order
	 * 
	 * @param playbackOrder one of the PlaybackOrder constants
	 */
	private void updateShuffleIndicator(PlaybackOrder playbackOrder) {

		// Find view in main layout
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {

			// Determine which icon to show
			switch (playbackOrder) {

				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Sets the playback order to either sequential or shuffle and shows a confirmation
	 * message
	 * 
	 * @param playbackOrder One of the PlaybackOrder constants to use in the playlist
	 * @param statusText Text that is shown in a Toast notification
	 */
	private void setPlaylistMode(PlaybackOrder playbackOrder, String statusText) {

		// Set the order on the playlist and randomize it if needed
		if (playlist != null) {
			playlist.setPlaybackOrder(playbackOrder);
			// Shuffling happens only after the order is set, so switching back to SEQUENTIAL never
			// reshuffles.
			if (playbackOrder == PlaybackOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		// Set the order on the playlist in the service
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaybackOrder(playbackOrder);

			// Randomize playlist if its different from the one in the Activity
			boolean shouldRandomize = true;
			// A service playlist that matches the activity's playlist is not shuffled a second
			// time here. Only a different playlist gets its own shuffle.
			if (playlist != null) {
				boolean samePlaylist = servicePlaylist.matches(playlist);
				if (samePlaylist) {
					shouldRandomize = false;
				}
			}
			if (playbackOrder == PlaybackOrder.SHUFFLE && shouldRandomize) {
				servicePlaylist.shuffle();
			}
		}

		// Update shuffle indicator to reflect the new state
		updateShuffleIndicator(playbackOrder);

		// Save the playlist mode to the Activity's preferences
		SharedPreferences activityPrefs = getSharedPreferences("com.torvevio.cheb.hasni.AudioActivity", 0);
		if (activityPrefs != null) {
			SharedPreferences.Editor prefsEditor = activityPrefs.edit();
			if (prefsEditor != null) {
				String playlistOrderName = playbackOrder.name();
				// The mode is stored as the enum name and getPlaylistMode reads it back with
				// valueOf. Renaming a PlaybackOrder constant makes old saved values throw
				// IllegalArgumentException.
				prefsEditor.putString("PLAYLIST_MODE", playlistOrderName);
				prefsEditor.commit();
			}
		}

		// Show a confirmation Toast
		if (statusText != null && statusText.length() > 0) {
			showStatusToast(statusText);
		}
	}

	/**
	 * Changes the Repeat mode/state icon depending on which repeat mode that is passed in
	 * 
	 * @param repeatMode One of the RepeatMode constants
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {

		// Find repeat icon on main layout
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {

			// Determine which icon to show
			switch (repeatMode) {

				case OFF:
					repeatIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets a repeat mode on a playlist, shows a confirmation message, and updates the repeat
	 * mode icon
	 * 
	 * @param repeatMode One of the RepeatMode constants
	 * @param statusText Text that is shown in a Toast notification
	 */
	private void setRepeatMode(RepeatMode repeatMode, String statusText) {

		// Set the repeat mode in the service, if there is one
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		// Set repeat mode on the current playlist, if there is one
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		// Update repeat indicator to reflect the new state
		updateRepeatIndicator(repeatMode);

		// Save the repeat mode onto the Activity preferences
		SharedPreferences activityPrefs = getSharedPreferences("com.torvevio.cheb.hasni.AudioActivity", 0);
		if (activityPrefs != null) {
			SharedPreferences.Editor prefsEditor = activityPrefs.edit();
			if (prefsEditor != null) {
				String repeatModeName = repeatMode.name();
				// The mode is stored as the enum name and getRepeatMode reads it back with
				// valueOf. Renaming a RepeatMode constant makes old saved values throw
				// IllegalArgumentException.
				prefsEditor.putString("REPEAT_MODE", repeatModeName);
				prefsEditor.commit();
			}
		}

		// Show a confirmation Toast
		if (statusText != null && statusText.length() > 0) {
			showStatusToast(statusText);
		}
	}

	/**
	 * Shows a status message in a Toast notification
	 * 
	 * @param statusText Text that is shown in the status toast
	 */
	private void showStatusToast(String statusText) {
		if (statusText != null && statusText.length() > 0) {

			// One Toast is created lazily and reused, so quick successive toggles update its text
			// instead of creating a new toast each time.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(statusText);
				statusToast.show();
			}
		}
	}

	/**
	 * Updates the Play/Pause buttons on the Activity
	 * 
	 * @param isPlaying True if playback is active
	 */
	void updatePlayPauseButtons(boolean isPlaying) {

		// Pause is shown only when the service is playing this activity's playlist. Playback of
		// another playlist leaves Play visible.
		boolean showPause = isPlaying && isPlayingCurrentPlaylist();

		// Update play button
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		// Update pause button
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true if the given track has been downloaded to the cache
	 * 
	 * @param uri URI of the track
	 * @return True if the cached file exists
	 */
	/* default */ boolean isCached(String uri) {
		// The result is false when the cache service is unbound or the URI is null or empty.
		// Otherwise it checks for a file at the cache path of that URI.
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getPath(uri)).exists();
	}

	/** Restarts the task that brings the cache state of the tracks up to date */
	/* default */ void refreshCacheStatus() {
		// The running task is cancelled first so that at most one cache sync runs at a time.
		// onStop cancels it as well.
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
		}
		backgroundTask = new CacheSyncTask5();
		backgroundTask.activity = this;
		backgroundTask.execute();
	}

	/**
	 * Sets the current track in the playlist and starts playing it
	 * 
	 * @param index Index of the current track
	 */
	private void playTrack(int index) {

		// Set the index of the track in the playlist and start playing it
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The adapter must already be set by refreshList. The item is looked up by the same index
		// that goes to the playlist and to the service.
		ListAdapter listAdapter = this.getListAdapter();
		AudioItem audioItem = (AudioItem)listAdapter.getItem(index);
		if (audioItem != null) {
			if (audioService != null) {

				// Set the playlist in the service
				audioService.setPlaylist(playlist);

				// Reset track so it starts from zero time
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);

				// Play the selected track
				Intent audioServiceIntent = new Intent(
					audioService.getPlayAction(), null, this, audioService.getClass());
				audioServiceIntent.putExtra(
					"com.torvevio.cheb.hasni.extra.TRACK_INDEX", index);
				this.startService(audioServiceIntent);

				// Force retrieval of track info
				trackTitleView = null;

				// Bind to the service if needed
				if (!serviceBound) {
					// The bind reuses the play intent. bindRequested stops onStart from binding a
					// second time while this connection is still pending.
					bindRequested = true;
					this.bindService(audioServiceIntent, playbackConnection, BIND_AUTO_CREATE);
				} else {

					// Update view data for the current track
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Hands a playlist to the service, keeping the service's current track selected
	 * 
	 * @param newPlaylist Playlist to use in the service
	 */
	/* default */ void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// If the service already holds a playlist that matches this activity's playlist,
				// no index search is needed and only the player state is copied.
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						// The service holds some other playlist, so it is left alone and not
						// replaced.
						return;
					}

					// Find the service's current track in the new playlist
					int trackIndex = servicePlaylist.getCurrentIndex();
					// The service's own index is used only while the item at that index is still
					// the service's current item. Otherwise the track is searched in the new
					// playlist, first by item and then by URI.
					if (trackIndex == -1 || !AudioItem.isSame(
							servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// A result of -1 or an out-of-range index leaves the new playlist's current
					// index unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copying the service state lets the new playlist show whether it is playing,
				// paused or stopped.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Sets the total time for the current track on the Activity
	 * 
	 * @param totalTime Total time in hh:mm:ss format
	 */
	private void setTotalTime(String totalTime) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(totalTime);
		}
	}

	/**
	 * Returns the string name for the given RingtoneManager type constant
	 * 
	 * @param type One of the RingtoneManager TYPE_* constants
	 * @return String name of the RingtoneManager type
	 */
	private String ringtoneTypeName(int type) {
		// Only the three RingtoneManager types have names, and any other value throws
		// IllegalArgumentException. This is also reached from the error toasts in setRingtone.
		String typeName = null;

		// Determine name for RingtoneManager type constant
		switch (type) {

			case RingtoneManager.TYPE_RINGTONE:
				typeName = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = this.getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException(
					"Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Sets the time elapsed for the current track on the Activity
	 * 
	 * @param currentTime Elapsed time in hh:mm:ss format
	 */
	void setCurrentTime(String currentTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(currentTime);
		}
	}

	/**
	 * Formats a time for the elapsed/total time views
	 * 
	 * @param ms Time in milliseconds
	 * @return Time in m:ss format
	 */
	/* default */ static String formatTime(int ms) {
		return TimeFormat.format(ms);
	}

	/** Forgets the item whose Track Info is being retrieved */
	/* default */ void clearTrackInfoFields() {
		trackInfoItem = null;
	}

	/** Forgets the task that retrieves the Track Info */
	/* default */ void resetTrackInfoState() {
		trackInfoTask = null;
	}

	/** Makes a freshly filled Track Info dialog start at the top */
	/* default */ void prepareTrackInfoDialog() {
		trackInfoScrollY = 0;
	}

	/**
	 * Returns true if the device can make phone calls and receive calls
	 * @return A boolean: True if the device can make phone calls and receive calls. 
	 */
	private boolean hasPhoneService() {

		// Get the phone service
		String serviceName = Context.TELEPHONY_SERVICE;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(serviceName);

		// Default to true if phone service does not exist
		boolean hasService = (telephonyManager == null);
		// A missing TelephonyManager counts as having phone service, so the ringtone option stays
		// available.
		if (!hasService) {

			// Determine if this device has phone capability
			int phoneType = telephonyManager.getPhoneType();
			hasService = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
		}
		return hasService;
	}

	/**
	 * Sets output view of the current track's title
	 * 
	 * @param trackTitle Title of the current track as a String
	 */
	/* default */ final void setTrackTitle(String trackTitle) {

		// Set status text to the current track
		statusText = trackTitle;

		// Get TextView for showing track title
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Requests the PlaylistManager object to expand playlist. Called on restart and when the user
	 * presses the Refresh action button.
	 */
	/* default */ final void expandPlaylist() {

		// Expand playlist as a background operation
		Intent expandIntent = new Intent(
			"com.torvevio.cheb.hasni.Audio73842.PlaylistManager.action.EXPAND", null, 
			getApplicationContext(), Audio73842_PlaylistManager.class);

		// Build an empty playlist that the PlaylistManager expands
		PlaylistExpander builder = new PlaylistExpander(this);
		// Order and repeat mode come from the saved preferences, so an expanded list keeps the
		// user's modes.
		Playlist newPlaylist = builder.setPath("Audio73842/playlist_501202_503402_73842")
			.setLoadMode(LoadMode.AUTOMATIC).setPlaybackOrder(this.getPlaylistMode())
			.setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
		if (newPlaylist != null) {

			// Set the new playlist on the PlaylistManager object
			Audio73842_PlaylistManager.setCurrentPlaylist(newPlaylist);

			expandIntent.putExtra(
				"com.torvevio.cheb.hasni.PlaylistManager.extra.FILES_RES_ID", R.array.Audio73842_track_files);
			expandIntent.putExtra(
				"com.torvevio.cheb.hasni.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio73842_track_titles);
			expandIntent.putExtra(
				"com.torvevio.cheb.hasni.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio73842_track_descriptions);
			expandIntent.putExtra(
				"com.torvevio.cheb.hasni.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio73842_track_types);
			// This is the same file name as in loadPlaylist and savePlaylist. SAVE_AFTER_EXPANDING
			// writes the expanded result there.
			expandIntent.putExtra(
				"com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", "Audio73842_playlist.json");
			expandIntent.putExtra(
				"com.torvevio.cheb.hasni.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(expandIntent);
			this.showProgress();
		} else {

			// Show a standard error message
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			// Show the list even though it may be empty
			refreshList(getListView());
		}
	}

	/**
	 * Returns the repeat mode for the current playlist
	 * 
	 * @return Current RepeatMode
	 */
	/* default */ final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		// Initialize repeat mode from preferences
		SharedPreferences activityPrefs = getSharedPreferences("com.torvevio.cheb.hasni.AudioActivity", 0);
		if (activityPrefs != null) {
			String repeatModeName = activityPrefs.getString(
				"REPEAT_MODE", RepeatMode.OFF.name());
			// The default is OFF and valueOf never returns null, so the playlist and service
			// fallback below runs only when preferences are unavailable. An unknown saved name
			// throws.
			repeatMode = RepeatMode.valueOf(repeatModeName);
		}
		if (repeatMode == null) {

			// Initialize repeat mode from the playlist
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {

				// Initialize repeat mode from the audio service
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Returns the playback order for the current playlist
	 * 
	 * @return PlaybackOrder One of the PlaybackOrder constants
	 */
	/* default */ final PlaybackOrder getPlaylistMode() {
		PlaybackOrder playbackOrder = null;

		// Initialize playback order from preferences
		SharedPreferences activityPrefs = getSharedPreferences("com.torvevio.cheb.hasni.AudioActivity", 0);
		if (activityPrefs != null) {
			String playlistModeName = activityPrefs.getString(
				"PLAYLIST_MODE", PlaybackOrder.SEQUENTIAL.name());
			// The default is SEQUENTIAL and valueOf never returns null, so the fallback below runs
			// only when preferences are unavailable. An unknown saved name throws.
			playbackOrder = PlaybackOrder.valueOf(playlistModeName);
		}
		if (playbackOrder == null) {

			// Initialize playback order from the playlist
			if (playlist != null) {
				playbackOrder = playlist.getPlaybackOrder();
			} else if (audioService != null) {

				// Initialize playback order from the audio service
				playbackOrder = audioService.getPlayOrder();
			} else {
				playbackOrder = PlaybackOrder.SEQUENTIAL;
			}
		}
		return playbackOrder;
	}

	/**
	 * Saves the current position on the list and the state of the current playlist onto
	 * the activity's preferences
	 */
	private void savePosition() {

		// Get the first visible position of the list
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = 0;
		// getChildAt(0) is the first visible row. Its top is zero or negative when the list is
		// scrolled part-way, and 0 is kept when the list has no rows.
		View firstChild = getListView().getChildAt(0);
		if (firstChild != null) {

			// Get the y position of the first visible item
			listTop = firstChild.getTop();
		}

		// Get the preferences object for this Activity
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {

				// Write the first visible position of the list
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				// Write the current playlist object state
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					int currentTrack = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrack);
				}

				// Save preferences
				editor.commit();
			}
		}
	}

	/**
	 * Indicates if this Activity's playlist is the one playing in the service
	 * 
	 * @return True if this playlist is the one playing in the service
	 */
	/* default */ final boolean isPlayingCurrentPlaylist() {
		// This stays false whenever the service is unbound or there is no playlist. A true result
		// therefore also means audioService is non-null.
		boolean samePlaylist = false;

		// Get the currently saved service playlist
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			samePlaylist = playlist.isSameAs(servicePlaylist);
		}
		return samePlaylist;
	}

	/** Stops the periodic task and shows the elapsed time view */
	/* default */ void stopBlinking() {
		if (timeBlinker != null && timeCurrentView != null) {
			timeBlinker.stop();
			// The view is made visible after stopping, because the blink may have left it hidden.
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds an Intent that shares what is currently being listened to
	 * 
	 * @return ACTION_SEND Intent with the text to share
	 */
	private Intent buildShareIntent() {

		// Build string representation of the current track's status
		String trackInfo = "";
		if (audioService != null && audioService.hasTrack()) {

			// Show title of the current track
			String streamTitle = audioService.getNowPlayingText();
			// The no_track placeholder counts as no title, so it never ends up in the shared text.
			if (streamTitle != null && streamTitle.length() > 0
					&& !streamTitle.equals(getString(R.string.no_track))) {
				trackInfo = getString(R.string.listening_to, streamTitle);
			}

			// Append the URI of the track if the item asks for it
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.shouldShowUri()) {
				if (trackInfo.length() > 0) {
					trackInfo = trackInfo + " ";
				}
				trackInfo = trackInfo + currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// When the service has no track, the playlist's current item is described instead; an
			// index of -1 means there is no current item.
			trackInfo = buildStatusText(playlist.getCurrentItem());
		}

		// Fall back to the name of the current list
		String shareText = trackInfo.length() == 0
			? getString(R.string.listening_to, ActionBarHelper.getTitle(this, currentListIndex))
			: trackInfo;

		// Create intent with information about the current stream
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/** Resets the seek bar and the elapsed time */
	/* default */ void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// "0:00" matches what updateSeekBar shows when the position is unknown.
		setCurrentTime("0:00");
	}

	/** Shows the progress spinner in the refresh item */
	private void showProgress() {

		// Show the progress icon animation in the options menu item
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRequested = false;
		} else {
			// Without a refresh item the request is remembered. onCreateOptionsMenu replays it,
			// and onSaveInstanceState keeps it across rotation.
			progressRequested = true;
		}
	}

	/** Hides the progress spinner from the ActionBar */
	final void hideProgress() {

		// Hide the progress animation
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// The flag is cleared even when there is no item, so a pending request is dropped and not
		// shown later.
		progressRequested = false;
	}

	/** Refreshes the track title and the elapsed/total times under it */
	final void updateSeekBar() {

		// The seek bar is looked up on every call because onStop clears seekBar.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {

			// Get the current track and position from the service
			if (audioService != null && isPlayingCurrentPlaylist()) {
				// The bar is disabled when the service is playing a different playlist, so seeking
				// cannot move another playlist's track.
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// Get track title from the service
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					// Show track position and time elapsed
					int trackPosition = audioService.getPosition();
					// A value of -1 from the service means no position, and 0 with "0:00" is shown
					// instead. The same holds for the duration below.
					if (trackPosition != -1) {
						seekBar.setProgress(trackPosition);
						String timeString =
							TimeFormat.format(trackPosition);
						setCurrentTime(timeString);
					} else {
						seekBar.setProgress(0);
						String timeString = "0:00";
						setCurrentTime(timeString);
					}
					int trackDuration = audioService.getDuration();
					if (trackDuration != -1) {
						String timeString =
							TimeFormat.format(trackDuration);
						setTotalTime(timeString);
					} else {
						String timeString = "0:00";
						setTotalTime(timeString);
					}
					if (audioService.isPlaying()) {
						// The update is posted one second later only while playing, so a paused or
						// stopped track ends the refresh cycle.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// The listener is replaced on each call.
				seekBar.setOnSeekBarChangeListener(new SeekListenerV2(this));
				boolean isPlaying = audioService.isPlaying();
				updatePlayPauseButtons(isPlaying);
			} else {
				seekBar.setEnabled(false);
			}
		}		
	}

	/** Saves the current playlist's status to persistent storage */
	final void savePlaylist() {

		// Save playlist as a background operation
		Intent saveIntent = new Intent(
			"com.torvevio.cheb.hasni.Audio73842.PlaylistManager.action.SAVE", null, this,
			Audio73842_PlaylistManager.class);
		saveIntent.putExtra(
			"com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", "Audio73842_playlist.json");

		// Hand the playlist object to the PlaylistManager
		Audio73842_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(saveIntent);
	}

	/** Starts the periodic task */
	/* default */ void startBlinking() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/** Updates the shuffle and repeat indicators from the saved modes */
	/* default */ void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();

			if (viewId == R.id.play) {

				// Start the service playing the current track
				if (audioService != null) {
					// The activity's playlist replaces the service's playlist before the play
					// request, so Play always plays this list.
					audioService.setPlaylist(playlist);

					// Reset track so it starts from zero time
					audioService.refreshPlaylist();

					// Get an Intent to the AudioService object
					Intent audioServiceIntent = new Intent(
						audioService.getPlayAction(), null, this, audioService.getClass());
					// The index is 0 without a playlist. Otherwise the playlist's current index is
					// sent, and that can be -1.
					int listIndex = 0;
					if (playlist != null) {
						listIndex = playlist.getCurrentIndex();
					}
					audioServiceIntent.putExtra(
						"com.torvevio.cheb.hasni.extra.TRACK_INDEX", listIndex);
					audioServiceIntent.putExtra(
						"com.torvevio.cheb.hasni.extra.PLAYER_TYPE", 0);

					// Start the service
					this.startService(audioServiceIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {

					// Pause playback of the current track in the service
					startService(new Intent(audioService.getPauseAction(), null, this,
						audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {

					// Stop playback of the current track in the service
					startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				// A true result here guarantees audioService is non-null. Otherwise only the
				// activity's playlist cursor moves and the list is redrawn; nothing is played.
				if (isPlayingCurrentPlaylist()) {

					// Go to the previous track
					startService(new Intent(audioService.getPreviousAction(), null, this,
						audioService.getClass()));
				} else if (playlist != null) {

					// Change the state of the playlist and update the adapter
					playlist.previous();
					BaseAdapter adapter =
						(BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingCurrentPlaylist()) {

					// Go to the next track
					startService(new Intent(audioService.getNextAction(), null, this,
						audioService.getClass()));
				} else if (playlist != null) {

					// Change the state of the playlist and update the adapter
					playlist.next(NextTrigger.MANUAL);
					BaseAdapter adapter =
						(BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {

				// Toggle the playback order
				if (this.getPlaylistMode() == PlaybackOrder.SEQUENTIAL) {
					setPlaylistMode(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {

				// Toggle the repeat mode
				RepeatMode repeatMode = this.getRepeatMode();
				// The box cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				switch (repeatMode) {

					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handledCommand;

		// Get position of the item in the list
		int selectIndex = item.getItemId();
		// The item id carries the adapter position set in onCreateContextMenu. A value of -1 means
		// there is no position, so the item goes to the superclass unhandled.
		if (selectIndex != -1) {

			// Set selectIndex using the playlist index, not the Adapter index
			selectIndex = listOffset + selectIndex;

			// Switch depending on the menu group
			switch (item.getGroupId()) {

				// Groups 1, 2, 3, 4 and 6 must match the groups added in onCreateContextMenu. The
				// other group ids are handled here but are not added there.
				case 1:

					// Set ringtone
					if (ringtoneEnabled) {
						setRingtone(selectIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:

					// Set notification sound
					if (notificationEnabled) {
						setRingtone(selectIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:

					// Set alarm sound
					if (alarmEnabled) {
						setRingtone(selectIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:

					// Share the selected track
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(selectIndex);
							if (audioItem != null) {
								String trackInfo = buildStatusText(audioItem);
								if (trackInfo.length() == 0) {
									String currentListItem = 
										ActionBarHelper.getTitle(this, currentListIndex);
									trackInfo = this.getString(R.string.listening_to, currentListItem);
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
							} else {

								// Show error message
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {

							// Show error message
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							this.startActivity(shareIntent);
						}
					}
					break;
				case 6:

					// Display track info for this track
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectIndex);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							trackInfoItem = audioItem;
							// Dialog 3 is the retrieval progress dialog. Its onPrepareDialog
							// starts loading info for trackInfoItem, so the item must be set
							// before showDialog.
							showDialog(3);
						}
					}
					break;
				case 11:

					// Download and play file
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectIndex);
						// Only cacheable items that are not live streams are downloaded; others
						// are ignored without a message.
						if (audioItem != null && audioItem.isCacheable()
								&& !audioItem.getType().isLiveStream()) {
							// With the cache service bound, the download is called directly.
							// Otherwise the service is started with an intent whose AUTOPLAY is
							// true here and false for group 12.
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {

								// Start service if it isn't running
								Intent downloadIntent = new Intent(
									"com.torvevio.cheb.hasni.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra(
									"com.torvevio.cheb.hasni.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra(
									"com.torvevio.cheb.hasni.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					break;
				case 12:

					// Download file
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectIndex);
						if (audioItem != null && audioItem.isCacheable()
								&& !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {

								// Start service if it isn't running
								Intent downloadIntent = new Intent(
									"com.torvevio.cheb.hasni.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra(
									"com.torvevio.cheb.hasni.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra(
									"com.torvevio.cheb.hasni.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					break;
				case 13:

					// Play downloaded file
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(selectIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(selectIndex);
					break;
				case 15:
					playTrack(selectIndex);
					break;
				case 16:

					// Pause the track if it is the one playing in the service
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectIndex)) {
						// This is reached only when this playlist is the service's playlist and
						// the chosen row is its current track. Other rows are ignored.
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
					}
					break;
				case 17:

					// Stop the track if it is the one playing in the service
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectIndex)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
					}
					break;
				case 18:

					// Reset the download progress
					if (audioService != null && playlist != null) {
						boolean viewChanged;
						// For the current track the service also seeks to 0. For any other row
						// only the cache progress is reset, and only while the cache service is
						// bound.
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectIndex)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getEntry(selectIndex), 0);
							}
							viewChanged = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getEntry(selectIndex), 0);
							viewChanged = true;
						} else {
							viewChanged = false;
						}
						// The list is redrawn only when something was actually reset.
						if (viewChanged) {
							BaseAdapter adapter =
								(BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:

					// Remove the audio file
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectIndex);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							} else {

								// Start service if it isn't running
								Intent deleteIntent = new Intent(
									"com.torvevio.cheb.hasni.AudioCache.action.DELETE", null, 
									getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra(
									"com.torvevio.cheb.hasni.extra.FROM_URI", audioItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					// Unknown groups return the superclass result directly, without passing
					// through handledCommand.
					return super.onContextItemSelected(item);
			}
			handledCommand = true;
		} else {
			handledCommand = super.onContextItemSelected(item);
		}
		return handledCommand;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Show the Activity
		setContentView(R.layout.audio_list);

		// Initialize playback buttons in music_controls.xml
		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsStub != null) {

			// Load the music_controls.xml layout
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the ids declared in music_controls.xml on the inflated views, so the
			// findViewById calls for play, pause and the other buttons below can find them.
			musicControlsStub.setInflatedId(ViewStub.NO_ID);
			View musicControlsView = musicControlsStub.inflate();
			if (musicControlsView == null) {
				musicControlsStub.setVisibility(View.GONE);
			} else {

				// Initialize the configured title text color
				TextView trackTitle = (TextView)musicControlsView.findViewById(
					R.id.track_title);
				if (trackTitle != null) {
					try {
						// parseColor throws IllegalArgumentException on a malformed string. The
						// exception is ignored and the layout's own color stays.
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {}
				}
			}
		}

		// Set a listener for the play button
		if (playButton == null) {
			// The buttons are looked up only after the stub has been inflated, because before that
			// they are not in the view tree.
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		// Set a listener for the pause button
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		// Set a listener for the Previous button
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		// Set a listener for the Next button
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		// Set listeners for the indicator boxes
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		// Initialize the local copy of the current list item
		if (currentListIndex == -1) {
			// The index is read only while it is still -1. It selects the ActionBar title and
			// style.
			currentListIndex = ActionBarHelper.getStyle(
				this);
		}

		// Set up the ActionBar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeOptions(
				actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyStyle(
				this, actionBar, currentListIndex);
		}

		// Get the ListView and register its context menu
		ListView listView = getListView();
		registerForContextMenu(listView);

		// Load background image
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio73842_background_image);
		}

		// Set dim solid color background
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// The color is ARGB: alpha 0x7F (127 of 255, about half opacity) over grey 0x333333,
			// which dims the background image behind the list.
			frostingView.setBackgroundColor(0x7F333333);
		}

		// Restore state if there is saved instance data
		if (savedInstanceState != null) {
			// Track Info state is restored before the playlist load below, because the load picks
			// its max age from showingTrackInfo and trackInfoItem.
			showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable(BUNDLE_GETTING_TRACK_INFO);
			trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLLY, 0);

			// Get the status text
			statusText = savedInstanceState.getString(BUNDLE_STATUS);
			if (statusText != null) {

				// Put saved text on the view
				setTrackTitle(statusText);
			}

			// Show progress after re-orientation
			progressRequested = savedInstanceState.getBoolean(
				BUNDLE_PROGRESS_REQUESTED);

			// Flag indicating that the refresh action should be shown
			needRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_ACTION);

			playlistExpandable = savedInstanceState.getBoolean(BUNDLE_IS_EXPANDABLE);
		}
		needsPlaylistRefresh = false;

		// Load the playlist. This must be done before rendering the list.
		if (!Audio73842_PlaylistManager.isLoadingOrExpanding(this)) {

			// Check playlist files
			playlistExpandable = Playlist.isExpandable(
				this, R.array.Audio73842_track_types, R.array.Audio73842_track_files);
			// Expandable lists are loaded from the saved file and get the refresh action. Fixed
			// lists are built from the resource arrays at once and shown.
			if (playlistExpandable) {
				this.needRefreshAction = true;

				// Load the saved playlist; any age is accepted while Track Info is being restored
				long maxAge = 0;
				if (!showingTrackInfo && trackInfoItem == null) {
					// DEFAULT_LOADDELAY is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. That
					// product still fits in the int arithmetic of the constant.
					maxAge = DEFAULT_LOADDELAY;
				}
				loadPlaylist(maxAge);
			} else {

				// Build playlist from the Items in res/values/arrays.xml
				PlaylistExpander playlistBuilder = new PlaylistExpander(this);
				playlist = playlistBuilder.setPath("Audio73842/playlist_501202_503402_73842").setTracks(
						this, R.array.Audio73842_track_files, R.array.Audio73842_track_titles,
						R.array.Audio73842_track_descriptions, R.array.Audio73842_track_types)
						.setLoadMode(LoadMode.AUTOMATIC).setPlaybackOrder(this.getPlaylistMode())
						.setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();

				// Show the list
				refreshList(listView);
			}
		} else {

			// After a rotation the restored flags are kept. Only a fresh start recomputes whether
			// the list is expandable.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
					this, R.array.Audio73842_track_types, R.array.Audio73842_track_files);
				this.needRefreshAction = playlistExpandable;
			}

			// Show progress if the PlaylistManager is busy
			if (Audio73842_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// Set volume for music
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.activityCreated(this);
		ServiceHelper.init(this);

		// Get the current screen rotation at the time of this onCreate
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Get ListItem and current position in the list
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The cast assumes the menu was opened from the ListView registered in onCreate.
		int selectPosition = info.position;

		// Add offset to the position in the list
		selectPosition = listOffset + selectPosition;

		if (playlist != null && playlist.isValidIndex(selectPosition)) {

			// Get audio track from the playlist
			AudioItem audioItem = playlist.getItem(selectPosition);
			if (audioItem != null) {

				// Set the title on the context menu as the title of the track
				String trackTitle = audioItem.getTitle();
				menu.setHeaderTitle(trackTitle);
				// The item id is the raw adapter position, not the playlist index.
				// onContextItemSelected adds listOffset itself, so adding it here as well would
				// shift the index by twice the offset.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Add the enabled context menu items
			if (ringtoneEnabled) {
				if (hasPhoneService()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Dialog ids are 0 for About, 2 for Track Info and 3 for the retrieval progress. Contents
		// are filled in onPrepareDialog, which runs before every show.
		switch(id) {

			case 0:

				// Show the About dialog
				dialog = AboutDialogs.createAboutDialog(
					this);
				break;
			case 2:

				// Track Info dialog
				trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogDismissListenerV2(this))
					.setOnCancelListener(new DialogCancelListenerV2(this))
					.create();
				break;
			case 3:

				// Progress dialog while the Track Info is retrieved
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(
					getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(
					new CancelLoadListenerV2(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Create the Options menu from XML
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Create Share menu item
		if (shareMenuEnabled) {

			// Set up the ShareActionProvider
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();

				if (shareActionProvider != null) {

					// Set the filename to store the share history
					String historyFileName = "share_history.xml";
					shareActionProvider.setShareHistoryFileName(historyFileName);

					// Set the default share intent
					Intent shareIntent = buildShareIntent();
					// The share intent is built from the state at the time the menu is created.
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Show common menu items
		inflater.inflate(R.menu.default_options_menu, menu);

		// Show the refresh action if needed
		if (needRefreshAction) {
			// refreshMenuItem must be set before showProgress; without it, showProgress would only
			// store the request again.
			refreshMenuItem = menu.findItem(R.id.refresh);

			// Show progress if it was requested before the menu existed
			if (progressRequested) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			// With the item removed, refreshMenuItem stays null and showProgress only records the
			// request.
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		timeBlinker.stop();
		AudioService mAudioService = this.audioService;

		// Cancel the Track Info task
		if (trackInfoTask != null) {
			// The task is cancelled with interruption so it does not keep running for a destroyed
			// activity.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		// Clear member variables
		audioService = null;
		if (backgroundImage != null) {

			// Remove reference to the bitmap
			backgroundImage.setImageDrawable(null);
			// Both drawables are cleared so the view no longer holds the background bitmap.
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Adapter position plus listOffset gives the playlist index; a negative result is skipped.
		int playlistIndex = listOffset + position;
		if (playlistIndex >= 0) {

			// Play the track in a background service
			playTrack(playlistIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handledCommand;

		// Handle item selection
		switch (item.getItemId()) {

			case R.id.stop:

				// Stop playback in the service
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
				}
				handledCommand = true;
				break;
			case R.id.refresh:

				// Save the current position onto the activity's preferences
				savePosition();

				// Expand playlist entries to entries in the local folder structure
				expandPlaylist();
				handledCommand = true;
				break;
			case R.id.share:
				this.startActivity(buildShareIntent());
				handledCommand = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaybackOrder.SHUFFLE, null);
				// The method returns false after changing the mode, so the item also goes on to
				// ActionBarHelper and the superclass.
				handledCommand = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
				handledCommand = false;
				break;
			case R.id.repeat_mode_off:

				// Turn off repeat mode
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handledCommand = true;
					break;
				}
				// Without a playlist the repeat items are not handled here and are passed on.
				handledCommand = false;
				break;
			case R.id.repeat_mode_single:

				// Turn on repeat single song mode
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handledCommand = true;
					break;
				}
				handledCommand = false;
				break;
			case R.id.repeat_mode_all:

				// Turn on repeat all songs mode
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handledCommand = true;
					break;
				}
				handledCommand = false;
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = this.audioService;
				}

				// Show a toast that there is no current track
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handledCommand = true;
				break;
			default:
				handledCommand = false;
				break;
		}
		// Items not handled here go to ActionBarHelper first, then to the superclass.
		return handledCommand || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.activityPaused(this);
		super.onPause();

		// Save the current position onto the activity's preferences
		savePosition();
		// retainingConfig is true only between onRetainNonConfigurationInstance and the next
		// onPause.
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Fill in the Track Info dialog
		if (id == 2) {
			// The dialog is filled only while showingTrackInfo is set; otherwise it keeps its
			// previous contents.
			if (showingTrackInfo && trackInfoView != null) {

				// Set values on the custom layout in the dialog
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						// An empty title shows the track_has_no_title text instead of a blank.
						String notitle = getString(R.string.track_has_no_title);
						titleText.setText(notitle);
					}
				}

				// Show/hide the artist row
				View artistHead = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// Each row's heading, line and text are shown or hidden together, and an empty
				// value hides the whole row.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {

					// Show the artist row
					if (artistHead != null) {
						artistHead.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {

					// Hide the artist row
					if (artistHead != null) {
						artistHead.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				// Show/hide the album row
				View albumHead = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {

					// Show the album row
					if (albumHead != null) {
						albumHead.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {

					// Hide the album row
					if (albumHead != null) {
						albumHead.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				// Show/hide the year row
				View yearHead = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {

					// Show the year row
					if (yearHead != null) {
						yearHead.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {

					// Hide the year row
					if (yearHead != null) {
						yearHead.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				// Show/hide the ShoutCast row
				View loggingHead = trackInfoView.findViewById(R.id.shoutcast_heading);
				View loggingLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView loggingText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {

					// Show the ShoutCast row
					if (loggingHead != null) {
						loggingHead.setVisibility(View.VISIBLE);
					}
					if (loggingLine != null) {
						loggingLine.setVisibility(View.VISIBLE);
					}
					if (loggingText != null) {
						loggingText.setText(trackInfoShoutcast);
						loggingText.setVisibility(View.VISIBLE);
					}
				} else {

					// Hide the ShoutCast row
					if (loggingHead != null) {
						loggingHead.setVisibility(View.GONE);
					}
					if (loggingLine != null) {
						loggingLine.setVisibility(View.GONE);
					}
					if (loggingText != null) {
						loggingText.setVisibility(View.GONE);
					}
				}

				// Show/hide the description row
				View descHead = trackInfoView.findViewById(R.id.description_heading);
				View descLine = trackInfoView.findViewById(R.id.description_line);
				TextView descText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {

					// Show the description row
					if (descHead != null) {
						descHead.setVisibility(View.VISIBLE);
					}
					if (descLine != null) {
						descLine.setVisibility(View.VISIBLE);
					}
					if (descText != null) {
						descText.setText(trackInfoDescription);
						descText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it applies after this fill-in pass. It is
							// restored only when a description is present.
							scrollView.post(
								new ScrollToPositionRunnableV2(this, scrollView));
						}
					}
				} else {

					// Hide the description row
					if (descHead != null) {
						descHead.setVisibility(View.GONE);
					}
					if (descLine != null) {
						descLine.setVisibility(View.GONE);
					}
					if (descText != null) {
						descText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {

			// Check if there's an item being retrieved
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {

				// Check if source is a live stream
				if (audioItem.getType().isLiveStream()) {

					// Get track info from a remote source
					trackInfoItem = audioItem;
					MetadataCallback callback =
						new MetadataCallback(this, audioItem);
					RemoteLoadTask remoteLoadTask = new RemoteLoadTask(callback);
					trackInfoTask = remoteLoadTask;
					remoteLoadTask.execute(new String[]{audioItem.getUri()});
				} else {
					trackInfoItem = audioItem;
					TrackInfoLoadedCallbackV2 callback =
						new TrackInfoLoadedCallbackV2(this, audioItem);

					// Check if local source is in the asset directory
					if (audioItem.isAsset()) {

						// Get track info from the assets directory in the APK
						AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						trackInfoTask = assetInfoTask;
						try {
							String fileName = audioItem.getUri();
							String baseFolder = (playlist != null) ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder. For example, folder
							// "music" and URI "a.mp3" give "music/a.mp3", while a null or empty
							// folder uses the URI alone.
							String fullPath = baseFolder != null && !"".equals(baseFolder)
								? baseFolder + "/" + fileName : fileName;
							assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fullPath)});
						} catch (IOException e) {
							e.printStackTrace();	
							// On failure both fields are cleared, and the fallback is posted
							// instead of being run during dialog preparation.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFallbackV2(this, audioItem));
							}
						}
					} else {

						// Get track info from the file system
						FileInfoTask fileInfoTask = new FileInfoTask(callback);
						trackInfoTask = fileInfoTask;
						fileInfoTask.execute(new String[]{audioItem.getUri()});
					}
				}
			} else if (handler != null) {

				// Show an error message
				handler.post(new TrackInfoErrorRunnableV2(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Update radio buttons
		MenuItem shufflePlaylist = menu.findItem(R.id.shuffle_mode);
		if (shufflePlaylist != null) {
			SubMenu shuffleSubMenu = shufflePlaylist.getSubMenu();
			if (shuffleSubMenu != null) {
				PlaybackOrder playlistMode = this.getPlaylistMode();
				int shuffleMode;
				if (playlistMode == PlaybackOrder.SEQUENTIAL) {
					shuffleMode = R.id.shuffle_mode_off;
				} else {
					shuffleMode = R.id.shuffle_mode_on;
				}
				MenuItem shuffleMenuItem = shuffleSubMenu.findItem(shuffleMode);
				if (shuffleMenuItem != null) {

					// Make the correct item checked
					shuffleMenuItem.setChecked(true);
				}
			}
		}

		// Show repeat submenu items
		MenuItem repeatPlaylist = menu.findItem(R.id.repeat_mode);
		if (repeatPlaylist != null) {
			SubMenu repeatSubMenu = repeatPlaylist.getSubMenu();
			if (repeatSubMenu != null) {
				RepeatMode repeatMode = this.getRepeatMode();
				int repeatItem;
				switch (repeatMode) {

					case OFF:
						repeatItem = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatItem = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatItem = R.id.repeat_mode_all;
						break;
					default:
						repeatItem = R.id.repeat_mode_off;
						break;
				}
				MenuItem repeatModeItem = repeatSubMenu.findItem(repeatItem);
				if (repeatModeItem != null) {

					// Make the correct item checked
					repeatModeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {	
		super.onRestart();

		// Expand or reload the playlist depending on the PlaylistManager's status
		if (playlistExpandable) {
			ActivityTracker.restarted();
			PlaylistStatus status = Audio73842_PlaylistManager.readStatus(this);
			// EXPANDED expands again from the files, and SAVED reloads the saved file up to a day
			// old. Any other status leaves the playlist untouched.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DEFAULT_LOADDELAY);
			} 
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(BUNDLE_LISTSTATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			ListView listView = getListView();
			// The saved state is applied once and then cleared, so later resumes do not jump back
			// to the old scroll.
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.activityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the list state
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(BUNDLE_LISTSTATE, listState);		

		// Keep the item whose Track Info is being retrieved
		if (trackInfoItem != null) {
			// The key is absent when the item is null, and getParcelable then gives null on
			// restore.
			outState.putParcelable(BUNDLE_GETTING_TRACK_INFO, trackInfoItem);
		}

		// Keep the flag that says we're showing the track info
		outState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);

		// Keep the scroll position of the scrollview
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll is read only while the dialog shows. Otherwise the key is absent and
				// onCreate falls back to 0.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(BUNDLE_TRACK_INFO_SCROLLY, trackInfoScrollY);
			}
		}

		// Keep the Track Info details so we can show it again later
		outState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

		// Keep the progress indicator across rotations
		outState.putBoolean(BUNDLE_PROGRESS_REQUESTED, progressRequested);

		// Keep the flag indicating that the refresh action should be shown
		outState.putBoolean(BUNDLE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(BUNDLE_IS_EXPANDABLE, playlistExpandable);

		// Save the status text
		outState.putString(BUNDLE_STATUS, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.activityStarted(this);
		ActionBarHelper.refreshStyle(getSupportActionBar(), currentListIndex);

		// Read the player type from the preferences
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the player service if it isn't bound or requested yet
		if (!serviceBound && !bindRequested) {
			// bindRequested blocks a second bind while one is pending. onStop resets both flags
			// once unbound.
			bindRequested = true;
			Intent audioServiceIntent = new Intent(
				"com.torvevio.cheb.hasni.audio.action.START", null, this, AudioService.class);
			audioServiceIntent.putExtra(
				"com.torvevio.cheb.hasni.extra.PLAYER_TYPE", 0);
			bindService(audioServiceIntent, playbackConnection, BIND_AUTO_CREATE);
		}

		// Register a BroadcastReceiver to receive status updates from the audio service
		if (audioServiceReceiver == null) {
			// Each receiver is registered only when its field is null. onStop unregisters it and
			// nulls the field, which keeps register and unregister paired.
			IntentFilter filter = new IntentFilter(
				"com.torvevio.cheb.hasni.broadcast.STATE_CHANGED");
			filter.addAction(
				"com.torvevio.cheb.hasni.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction(
				"com.torvevio.cheb.hasni.broadcast.POSITION_CHANGED");
			filter.addAction(
				"com.torvevio.cheb.hasni.broadcast.TRACK_CHANGED");
			filter.addAction(
				"com.torvevio.cheb.hasni.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio73842_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Register a BroadcastReceiver to receive status updates from the SetRingtoneService
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.torvevio.cheb.hasni.SetRingtoneService.RINGTONE_SET");
			filter.addAction(
				"com.torvevio.cheb.hasni.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio73842_SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				this.registerReceiver(ringtoneReceiver, filter);
			}
		}

		// Register a BroadcastReceiver to receive status updates from the PlaylistManager
		// that loads/saves/expands the playlist object
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.torvevio.cheb.hasni.Audio73842.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
				"com.torvevio.cheb.hasni.Audio73842.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
				"com.torvevio.cheb.hasni.Audio73842.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
				"com.torvevio.cheb.hasni.Audio73842.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
				"com.torvevio.cheb.hasni.Audio73842.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio73842_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Bind to the cache service
		if (!cacheBound) {
			// cacheBound guards both this bind and the matching unbindService in onStop.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// Register a BroadcastReceiver to receive status updates from the AudioCacheService
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.torvevio.cheb.hasni.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.ERROR");
			filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.DELETED");
			filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.SAVED");
			filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio73842_AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			this.registerReceiver(audioCacheServiceReceiver, filter);
		}

		// Update info on this activity's visible controls
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist to persistent storage
		if (playlistExpandable) {
			// Saving is skipped while the manager is already saving or expanding. An expand
			// started with SAVE_AFTER_EXPANDING writes its own result.
			if (!Audio73842_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		// Cancel the background task
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		// Unbind from the service
		if (serviceBound) {
			// The service is unbound only when the connection was completed. Both flags are reset
			// so the next onStart binds again.
			this.unbindService(playbackConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// Unregister audio service receiver
		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		// Unregister ringtone setter receiver
		if (ringtoneReceiver != null) {
			this.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		// Unregister playlist manager receiver
		if (playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Unbind from the cache service
		if (cacheBound) {
			this.unbindService(cacheConnection);
			cacheBound = false;
		}

		// Unregister cache service receiver
		if (audioCacheServiceReceiver != null) {
			this.unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		// Clear cached views
		trackTitleView = null;
		// The views are dropped so setTrackTitle and updateSeekBar look them up again. A null
		// trackTitleView also makes updateSeekBar re-read the title.
		seekBar = null;

		// Turn off indeterminate progress if it's being shown
		hideProgress();

		ActivityTracker.activityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}
}
