/*
 * Runs an album screen that lists a playlist, shows the bound AudioService's state through
 * play/pause buttons, a seek bar and time labels, and offers per-track actions for ringtones,
 * sharing, track-info dialogs and the download cache. When the track arrays are expandable,
 * Audio73837_PlaylistManager loads, expands and saves the playlist in the background and reports
 * back by broadcast, exchanging it through its static current-playlist slot; otherwise the
 * playlist is built straight from resource arrays. onStart binds the player and cache services and
 * registers four receivers; onStop reverses these, saves the playlist and drops cached views so
 * the next start looks them up again. Repeat and shuffle modes are kept in shared preferences and
 * copied to both the local playlist and the player's.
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
import android.content.res.AssetFileDescriptor;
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

/** Album screen 73837: lists its tracks and plays them through AudioService, with track info,
 * ringtones, sharing, its PlaylistManager and the download cache (the same screen as Audio73836). */
public class Audio73837 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * -1 means not yet resolved. onCreate fills it from ActionBarHelper.getStyle, and it is then
	 * reused for action bar styling and for the share text's fallback title.
	 */
	int theme = -1;

	private static boolean firstRun = true;
	private PlayerType playerType = PlayerType.STREAM;
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	TrackLoader loadingTask;

	private ImageView backgroundImageView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Package-visible and set to null in onStop, so every reader must check for null;
	 * updateTrackInfo and resetSeekBar look it up again.
	 */
	SeekBar seekBar;
	private TextView timeTotalView;
	TextView timeCurrentView;
	private TextView trackTitleView;
	/**
	 * The last title shown. It is saved as StatusText in onSaveInstanceState and put back through
	 * setNowPlayingText in onCreate.
	 */
	String nowPlayingText;
	
	private Toast toast = null;
	
	/**
	 * The playlist shown in the list. isPlaylistActive compares it with the player's playlist
	 * through isSameAs to tell whether this screen is the one playing.
	 */
	Playlist playlist;
	/**
	 * True when the track list must be expanded by the playlist manager. It decides between
	 * loading the saved JSON file and building the playlist directly, and it gates the saving in
	 * onStop and the reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next updatePlaylistAdapter call with a bound service may start track 0. It is
	 * cleared only once that check has run with both a playlist and a service.
	 */
	boolean needsPlaylistSync;

	/**
	 * Added to list positions to get playlist indexes in click and context-menu handling; this
	 * class never assigns it, so list positions and playlist indexes coincide.
	 */
	private int listOffset;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume and dropped once applied,
	 * so it is restored only once.
	 */
	private Parcelable listState;

	AudioService audioService;
	private ServiceConnection playerConnection = new PlayerServiceConnection2(
			this);
	/**
	 * serviceBound is true while connected and serviceBinding while a bind is pending. onStart
	 * binds only when neither is set, and onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * onStop unbinds the cache connection only when this is true, then resets it.
	 */
	boolean cacheBound;

	AudioCacheService audioCacheService;
	private ServiceConnection audioCacheConnection = new CacheServiceConnection3(
			this);

	/**
	 * Each receiver is non-null exactly while registered. onStart creates and registers it only if
	 * it is null, and onStop unregisters it and sets it to null, so repeated starts never register
	 * twice.
	 */
	private Audio73837_AudioServiceReceiver audioServiceReceiver;
	private Audio73837_SetRingtoneReceiver setRingtoneReceiver;
	private Audio73837_PlaylistManagerReceiver playlistManagerReceiver;
	private Audio73837_AudioCacheServiceReceiver audioCacheServiceReceiver;

	private View trackInfoView;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	InfoTask trackInfoTask;
	/**
	 * True while the track-info dialog is up. It is saved across recreation and decides whether
	 * onPrepareDialog fills that dialog.
	 */
	boolean showingTrackInfo;
	boolean blinkVisible;

	/**
	 * All start true and are never changed in this class; they decide which context-menu entries
	 * are added and whether their handlers act.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;

	/**
	 * Remembers a request to show progress made before the refresh menu item existed;
	 * onCreateOptionsMenu replays it, and it is kept across recreation.
	 */
	private boolean progressPending;

	private MenuItem refreshMenuItem;
	/**
	 * Decides whether the refresh item stays in the options menu; it is set for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * Holds the CacheSyncTaskAlt started by refreshCacheStatus; the old task is cancelled when a
	 * new one replaces it and again in onStop.
	 */
	private CacheSyncTaskAlt playlistExpandTask;
	boolean pendingRefresh = false;
	private boolean configChanging;

	/**
	 * A Handler made with no arguments binds to the thread that builds the activity, so the
	 * info-dialog runnables posted through it run on that thread.
	 */
	private final Handler handler = new Handler();

	private int displayRotation = -1;
	
	/**
	 * Builds share text for one item: the title, then the non-empty album, genre and year in
	 * parentheses, then the URI if the item asks for it. With no title only the URI is used.
	 * Example: title "Song", album "A", no genre, year "1999" gives "Song (A, 1999)". A null item
	 * yields "".
	 */
	private String buildListeningToText(AudioItem current) {
		String listening = "";

		if (current != null) {
			listening = current.getTitle();

			if ((listening != null) && (listening.length() > 0)) {
				String album = current.getAlbum();
				String genre = current.getGenre();
				String year = current.getYear();

				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasGenre = ((genre != null) && (genre.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));

				// Commas go only between parts that are present. The first present part is added
				// bare, each later one after ", ", so album missing and genre "Pop" with year
				// "1999" gives "(Pop, 1999)".
				if (hasAlbum || hasGenre || hasYear) {
					listening += " (";

					if (hasAlbum) {
						listening += album;

						if (hasGenre) {
							listening += ", " + genre;
						}

						if (hasYear) {
							listening += ", " + year;
						}
					} else {
						if (hasGenre) {
							listening += genre;

							if (hasYear) {
								listening += ", " + year;
							}
						} else {
							if (hasYear) {
								listening += year;
							}
						}
					}

					listening += ")";
				}

				if (current.shouldShowUri()) {
					if (listening.length() > 0) {
						listening += " ";
					}

					listening += current.getUri();
				}
			} else {
				listening = current.getUri();

				if ((listening != null) && (listening.length() > 0)) {
					listening = current.getUri();
				} else {
					listening = "";
				}
			}
		}

		// Only non-empty text is wrapped in the listening_to format; both callers treat "" as the
		// cue to fall back to the screen title.
		return (listening.length() > 0) ? getString(R.string.listening_to, listening) : "";
	}

	/**
	 * Checks, in order, mounted external storage, a playlist, a valid item, that the item is not a
	 * live stream, and telephony for the plain ringtone type; each failure shows its own toast. On
	 * success the item, the playlist folder and the type go to SetRingtoneService as extras, and
	 * the outcome returns as broadcasts to setRingtoneReceiver.
	 */
	private void setRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem selected = null;

				if (playlist.isValidIndex(position)) {
					selected = playlist.getItem(position);
				}

				if (selected != null) {
					if (selected.getType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					}

					else {
						// Notification and alarm sounds may be set on devices without a phone
						// radio; only TYPE_RINGTONE needs telephony.
						if ((hasTelephony()) || (type != RingtoneManager.TYPE_RINGTONE)) {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra(
									"com.torvevio.cheb.hasni.SetRingtoneService.AUDIO_ITEM",
									selected);
							intent.putExtra(
									"com.torvevio.cheb.hasni.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.torvevio.cheb.hasni.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
						} else {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// The message names the sound type; getRingtoneTypeName accepts only the three
			// RingtoneManager types the context menu passes.
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the playlist manager service to LOAD the saved JSON playlist with the given maximum
	 * age. The result comes back asynchronously as a playlist manager broadcast to
	 * playlistManagerReceiver. onCreate passes one day unless track info is being restored, in
	 * which case it passes 0.
	 */
	private void loadPlaylistFromFile(long maxAgeMillis) {
		Intent intent = new Intent("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.action.LOAD",
				null, this, Audio73837_PlaylistManager.class);
		intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME",
				"Audio73837_playlist.json");
		intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Does nothing when the list view is null. The adapter is created on the first call; after
	 * that only its playlist is swapped, so the list keeps its adapter. The scroll position saved
	 * by savePlaybackPosition is then restored.
	 */
	void updatePlaylistAdapter(ListView l) {
		if (l != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio73837);

				setListAdapter(adapter);
			}

			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);

			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Example: with the flag set, a stopped player starts track 0; a player paused on
			// another playlist also starts track 0; a player paused on this playlist, or one
			// playing, is left as it is.
			if (needsPlaylistSync) {
				if ((playlist != null) && (audioService != null)) {
					Playlist remote = audioService.getPlaylist();
					boolean sync = playlist.isSameAs(remote);

					if (audioService.isStopped()) {
						playTrack(0);
					} else if (audioService.isPaused() && !sync) {
						playTrack(0);
					}

					// Cleared only when a playlist and a service both existed, so a call made
					// before the service connects leaves the request pending.
					needsPlaylistSync = false;
				}
			}
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon; if the indicator view is missing, nothing
	 * happens.
	 */
	private void updateShuffleIndicator(PlaybackOrder mode) {
		ImageView indicatorView = (ImageView) findViewById(R.id.indicator_shuffle);

		if (indicatorView != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicatorView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				indicatorView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				indicatorView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Puts the order on the local playlist and on the player's playlist, shuffling when the order
	 * is SHUFFLE. It then updates the icon, saves the mode name under PLAYLIST_MODE, and shows the
	 * message if there is one. Passing null or "" changes the mode silently, which the
	 * options-menu items use.
	 */
	private void setPlaylistMode(PlaybackOrder mode, String message) {
		if (playlist != null) {
			playlist.setPlaybackOrder(mode);

			if (mode == PlaybackOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist remote = null;

		if (audioService != null) {
			remote = audioService.getPlaylist();
		}

		if (remote != null) {
			remote.setPlaybackOrder(mode);

			if (mode == PlaybackOrder.SHUFFLE) {
				boolean reshuffle = true;

				// When the player's playlist matches the local one it is not reshuffled here; with
				// no local playlist it always is.
				if (playlist != null) {
					reshuffle = !remote.matches(playlist);
				}

				if (reshuffle) {
					remote.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);
		// Saved in the shared AudioActivity preferences that getPlaybackOrder reads back; commit
		// writes before returning, so a read right after sees the new mode.
		SharedPreferences settings = getSharedPreferences("com.torvevio.cheb.hasni.AudioActivity",
				MODE_PRIVATE);

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicatorView = (ImageView) findViewById(R.id.indicator_repeat);

		if (indicatorView != null) {
			switch (mode) {
			case OFF:
				indicatorView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				indicatorView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				indicatorView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;

			default:
				indicatorView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service itself rather than on the service's playlist, then on the local
	 * playlist. It saves the name under REPEAT_MODE, which getRepeatMode reads, and toasts a
	 * non-empty message.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);
		SharedPreferences settings = getSharedPreferences("com.torvevio.cheb.hasni.AudioActivity",
				MODE_PRIVATE);

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * One Toast is created lazily and reused, with its text replaced, so repeated mode changes
	 * update a single toast instead of queueing new ones.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "",
						Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Pause is shown only when playing is true and this screen's playlist is the player's;
	 * otherwise play is shown. When both buttons exist, exactly one is visible. Both are looked up
	 * lazily because they live in the inflated controls.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = ((playing) && (isPlaylistActive()));

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the cache service holds a downloaded copy of the given uri
	boolean isCached(String uri) {
		// A null or empty uri, or an unbound cache service, returns false without checking the
		// file system; otherwise the service's path for the uri is checked on disk.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Marks the position as current, gives this playlist to the player with auto-play off, and
	 * starts the play action with TRACK_INDEX. If the service is not connected, only the index is
	 * set.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(position);

		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.torvevio.cheb.hasni.extra.TRACK_INDEX", position);
				startService(intent);
				// Clearing the cached view makes updateTrackInfo fetch the service's now-playing
				// text, since it does so only while this is null.
				trackTitleView = null;

				// Not bound yet: the same play intent is used to bind, and serviceBinding stops
				// onStart from issuing a second bind.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, playerConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updateTrackInfo();
				}
			}
		}
	}

	// Hands a freshly loaded playlist to the service, keeping the service's current track selected
	void syncServicePlaylist(Playlist loaded) {
		// Nothing happens without a service or a loaded playlist. When the player has no playlist,
		// the loaded one is simply set and refreshed.
		if ((audioService != null) && (loaded != null)) {
			Playlist remote = audioService.getPlaylist();

			if (remote != null) {

				// When the player's playlist matches this screen's, the index search is skipped
				// and only the player state is copied.
				if (!remote.matches(playlist)) {
					// The player is on a different playlist that is not the same as the loaded
					// one, so the method returns without touching the player.
					if (!remote.isSameAs(loaded)) {
						return;
					}

					int index = remote.getCurrentIndex();

					// Example: if the player's index 3 still holds the service's current item, 3
					// is kept. If the index is -1 or holds another item, the loaded playlist is
					// searched by item and then by URI.
					if ((index == -1)
							|| !AudioItem.isSame(remote.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();

						if (current != null) {
							index = loaded.indexOf(current);

							if (index == -1) {
								index = loaded.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}

					// An index of -1 or one out of range leaves the loaded playlist's own current
					// index unchanged.
					if (loaded.isValidIndex(index)) {
						loaded.setCurrentIndex(index);
					}
				}

				// Copies the player's state so the loaded playlist reports the same playing,
				// paused or stopped state as the player.
				loaded.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(loaded);
			audioService.refreshPlaylist();
		}
	}

	private String getRingtoneTypeName(int type) {
		String name = null;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	private void setTotalTimeText(String total) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(total);
		}
	}

	void setTimeCurrentViewText(String current) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(current);
		}
	}

	/**
	 * Stores the title for onSaveInstanceState and shows it; the view is looked up lazily and can
	 * still be missing, in which case only the field changes.
	 */
	final void setNowPlayingText(String title) {
		nowPlayingText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a playlist shell with path, modes and owner but, unlike onCreate, without setTracks.
	 * It publishes the shell as the manager's current playlist and asks the manager to EXPAND it
	 * from the four track arrays and save it to the JSON file. The progress indicator stays until
	 * the expansion broadcast arrives.
	 */
	final void onPlaylistNotLoaded() {
		Intent intent = new Intent(
				"com.torvevio.cheb.hasni.Audio73837.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio73837_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist expanded = expander
				.setPath("Audio73837/playlist_501202_503402_73837")
				.setLoadMode(LoadMode.AUTOMATIC)
				.setPlaybackOrder(getPlaybackOrder())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
				.build();

		if (expanded != null) {
			Audio73837_PlaylistManager.setCurrentPlaylist(expanded);

			intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio73837_track_files);
			intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio73837_track_titles);
			intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio73837_track_descriptions);
			intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio73837_track_types);
			intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME",
					"Audio73837_playlist.json");
			intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		} else {
			// If the builder yields nothing, the expansion is not started and the list is redrawn
			// with the existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updatePlaylistAdapter(getListView());
		}
	}

	/**
	 * Reads REPEAT_MODE from the shared AudioActivity preferences, with OFF as the default.
	 * Because valueOf never returns null, the fallbacks to the playlist, the service and OFF run
	 * only when the preferences object is null. A stored name that is not a RepeatMode constant
	 * makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("com.torvevio.cheb.hasni.AudioActivity",
				MODE_PRIVATE);

		if (settings != null) {
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Reads PLAYLIST_MODE the same way, with SEQUENTIAL as the default; the playlist, service and
	 * SEQUENTIAL fallbacks run only when the preferences object is null.
	 */
	final PlaybackOrder getPlaybackOrder() {
		PlaybackOrder playlistMode = null;
		SharedPreferences settings = getSharedPreferences("com.torvevio.cheb.hasni.AudioActivity",
				MODE_PRIVATE);

		if (settings != null) {
			playlistMode = PlaybackOrder.valueOf(settings.getString(
					"PLAYLIST_MODE", PlaybackOrder.SEQUENTIAL.name()));
		}

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaybackOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlaybackOrder.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	/**
	 * Saves the first visible row and that row's pixel offset, which updatePlaylistAdapter
	 * restores with setSelectionFromTop, along with the playlist's player state and current index.
	 * Example: row 5 scrolled 20 pixels up is stored as listIndex 5 and listTop -20. An empty list
	 * stores top 0.
	 */
	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only with a bound service and a playlist that isSameAs the player's; it decides whether
	 * play/pause, the seek bar and prev/next act on the player or only on this list.
	 */
	final boolean isPlaylistActive() {
		boolean active = false;

		if ((audioService != null) && (playlist != null)) {
			Playlist remote = audioService.getPlaylist();
			active = playlist.isSameAs(remote);
		}

		return active;
	}

	/**
	 * Assumes a phone radio when no TelephonyManager is returned; PHONE_TYPE_NONE means there is
	 * none.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			hasTelephony = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}

		return hasTelephony;
	}

	/**
	 * Uses the player's now-playing text, unless it is the no-track string, plus the current URI
	 * when the item asks for it. Without a track it uses this playlist's current item. If all of
	 * these give nothing, it falls back to listening_to with the screen title.
	 */
	private Intent createShareIntent() {
		String listening = "";

		if ((audioService != null) && (audioService.hasTrack())) {
			String title = audioService.getNowPlayingText();

			if ((title != null) && (title.length() > 0)
					&& (!title.equals(getString(R.string.no_track)))) {
				listening = getString(R.string.listening_to, title);
			}

			AudioItem current = audioService.getCurrentItem();

			if ((current != null) && (current.shouldShowUri())) {
				if (listening.length() > 0) {
					listening += " ";
				}

				listening += current.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			listening = buildListeningToText(playlist.getCurrentItem());
		}

		if (listening.length() == 0) {
			listening = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this, theme));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, listening);

		return intent;
	}

	/**
	 * If the refresh item is not known yet, the request is held in progressPending and replayed in
	 * onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setTimeCurrentViewText("0:00");
	}

	/**
	 * Removes the spinner from the refresh item and drops any deferred request; onStop calls it so
	 * a later start shows no stale spinner.
	 */
	final void onExpansionFinished() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressPending = false;
	}

	final void updateTrackInfo() {
		// Looked up on every call because onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			// The seek bar is enabled only while this screen's playlist is the player's; otherwise
			// it is disabled and left alone.
			if ((audioService != null) && (isPlaylistActive())) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					int duration = audioService.getDuration();
					// Max is set before progress because the seek bar clamps progress to its max.
					seekBar.setMax(duration);

					if (trackTitleView == null) {
						setNowPlayingText(audioService.getNowPlayingText());
					}

					int progress = audioService.getPosition();

					// A position of -1 shows 0:00. The duration is read again for the total label,
					// where -1 likewise shows 0:00.
					if (progress != -1) {
						seekBar.setProgress(progress);
						setTimeCurrentViewText(TimeFormat.format(progress));
					} else {
						seekBar.setProgress(0);
						setTimeCurrentViewText("0:00");
					}

					duration = audioService.getDuration();

					if (duration != -1) {
						setTotalTimeText(TimeFormat.format(duration));
					} else {
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						// progressUpdater is posted one second later only while playing, so a
						// paused track shows a fixed position.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new seek listener is attached on every call and replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekListenerAlt(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Publishes this screen's playlist as the manager's current playlist and asks it to SAVE to
	 * the JSON file. onStop calls it for expandable playlists unless the manager is already saving
	 * or expanding.
	 */
	final void onPlaylistLoaded() {
		Intent intent = new Intent("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.action.SAVE",
				null, this, Audio73837_PlaylistManager.class);
		intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME",
				"Audio73837_playlist.json");
		Audio73837_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Does nothing until the elapsed-time view has been looked up; afterwards it leaves that view
	 * visible once the blinker stops.
	 */
	void stopBlinking() {
		if ((timeBlinker != null) && (timeCurrentView != null)) {
			timeBlinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getPlaybackOrder());
		updateRepeatIndicator(getRepeatMode());
	}

	// Restarts the cache-sync task, which brings the rows' cache states in line with the player
	void refreshCacheStatus() {
		// Any running task is cancelled first so only one sync is in flight; the new task gets
		// this activity as its player before execute.
		if (playlistExpandTask != null) {
			playlistExpandTask.cancel(true);
		}

		playlistExpandTask = new CacheSyncTaskAlt();
		playlistExpandTask.player = this;
		playlistExpandTask.execute();
	}

	/**
	 * Package-static so that code outside the activity can use the same time format as the seek
	 * bar labels.
	 */
	static String formatTime(int ms) {
		return TimeFormat.format(ms);
	}

	/**
	 * Field initialisers run when the activity is constructed, so the blinker and progressUpdater
	 * exist before onCreate and can be used from any lifecycle method; onDestroy stops the
	 * blinker.
	 */
	PeriodicRunner timeBlinker = new PeriodicRunner(new BlinkRunnable2(
			this));

	Runnable progressUpdater = new ProgressUpdater(this);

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
	public void onClick(View v) {
		if (v != null) {
			int itemId = v.getId();
			if (itemId == R.id.play) {
				// Play always gives this playlist to the player first, then starts at the current
				// index, or at 0 when there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.torvevio.cheb.hasni.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.torvevio.cheb.hasni.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (itemId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (itemId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (itemId == R.id.prev) {
				// If the player is on another playlist, prev and next only move this playlist's
				// cursor and redraw the list, without affecting playback.
				if (isPlaylistActive()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (itemId == R.id.next) {
				if (isPlaylistActive()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(NextTrigger.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (itemId == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE based on the stored order, not on the
				// local playlist's order.
				if (getPlaybackOrder() == PlaybackOrder.SEQUENTIAL) {
					setPlaylistMode(PlaybackOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaybackOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (itemId == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast for each step.
				RepeatMode mode = getRepeatMode();

				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = false;
		// The item id carries the list position and the group id carries the action; adding
		// listOffset turns the position into a playlist index. An id of -1 goes to the superclass.
		int index = item.getItemId();

		if (index != -1) {
			processed = true;
			index += listOffset;

			switch (item.getGroupId()) {
			// Groups 1 to 4 and 6 are added by onCreateContextMenu; each sound type still checks
			// its enabled flag here.
			case 1:
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}

				break;

			case 2:
				if (notificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}

				break;

			case 3:
				if (alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}

				break;

			case 4:
				if (shareEnabled) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem selected = playlist.getItem(index);

						if (selected != null) {
							String listening = buildListeningToText(selected);

							if (listening.length() == 0) {
								listening = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, theme));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, listening);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}

				break;

			case 6:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(index);

					if (selected != null) {
						selected.getType().isLiveStream();
						trackInfoItem = selected;
						// Dialog 3 is the progress dialog; onPrepareDialog starts the info task
						// for trackInfoItem.
						showDialog(3);
					}
				}

				break;

			// Groups 11 and 12 download a cacheable, non-live item, with AUTOPLAY true and false
			// respectively. With the cache service bound the call is made directly; otherwise a
			// DOWNLOAD intent starts the service with the URI.
			case 11:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(index);

					if ((selected != null)
							&& (selected.isCacheable())
							&& !(selected.getType().isLiveStream())) {
						if (audioCacheService != null) {
							audioCacheService.download(selected.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.torvevio.cheb.hasni.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.torvevio.cheb.hasni.extra.FROM_URI", selected.getUri());
							intent.putExtra("com.torvevio.cheb.hasni.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}

				break;

			case 12:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(index);

					if ((selected != null)
							&& (selected.isCacheable())
							&& !(selected.getType().isLiveStream())) {
						if (audioCacheService != null) {
							audioCacheService.download(selected.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.torvevio.cheb.hasni.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.torvevio.cheb.hasni.extra.FROM_URI", selected.getUri());
							intent.putExtra("com.torvevio.cheb.hasni.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}

				break;

			// Cancelling needs the bound cache service; without it nothing happens.
			case 13:
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem selected = playlist.getItem(index);

					if (selected != null) {
						audioCacheService.cancelDownload(selected.getUri());
					}
				}

				break;

			// Groups 14 and 15 both start the chosen track.
			case 14:
				playTrack(index);
				break;

			case 15:
				playTrack(index);
				break;

			case 16:
				// Pauses only when the chosen row is the current track of the playlist the player
				// is on; any other row is ignored.
				if ((audioService != null) && (playlist != null)) {
					boolean selectedIsCurrent = false;
					Playlist remote = audioService.getPlaylist();

					if (playlist.isSameAs(remote)) {
						selectedIsCurrent = playlist.isCurrentIndex(index);
					}

					if (selectedIsCurrent) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}

				break;

			case 17:
				// Stops under the same condition as the pause case: only when the chosen row is
				// the player's current track.
				if ((audioService != null) && (playlist != null)) {
					boolean selectedIsCurrent = false;
					Playlist remote = audioService.getPlaylist();

					if (playlist.isSameAs(remote)) {
						selectedIsCurrent = playlist.isCurrentIndex(index);
					}

					if (selectedIsCurrent) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}

				break;

			case 18:
				// For the playing track, this seeks to 0 and resets the stored cache progress. For
				// any other row only the stored progress is reset, which needs the cache service.
				// The list redraws only if something was reset.
				if ((audioService != null) && (playlist != null)) {
					boolean selectedIsCurrent = false;
					boolean saveProgress = false;

					Playlist remote = audioService.getPlaylist();

					if (playlist.isSameAs(remote)) {
						selectedIsCurrent = playlist.isCurrentIndex(index);
					}

					if (selectedIsCurrent) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						saveProgress = true;

						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getEntry(index), 0);
						}
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getEntry(index), 0);
						saveProgress = true;
					}

					if (saveProgress) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				break;

			case 19:
				// Deletes the cached copy, directly through the bound service or, if it is
				// unbound, with a DELETE intent carrying the URI.
				if (playlist != null) {
					AudioItem selected = playlist.getItem(index);

					if (selected != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(selected.getUri());
						} else {
							Intent intent = new Intent(
									"com.torvevio.cheb.hasni.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.torvevio.cheb.hasni.extra.FROM_URI", selected.getUri());
							startService(intent);
						}
					}
				}

				break;

			default:
				return super.onContextItemSelected(item);
			}
		}

		// Reached for matched groups and for index -1; a matched group always reports the item as
		// handled.
		return (processed) ? true : super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// inflate music controls view stub
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);

		// The controls come from a stub, so the buttons found below exist only if inflation
		// succeeded.
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated controls keep their own ids, which the findViewById calls
			// below depend on.
			viewStub.setInflatedId(ViewStub.NO_ID);
			View musicControls = viewStub.inflate();

			if (musicControls == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) musicControls
						.findViewById(R.id.track_title);

				if (textView != null) {
					// A parse failure leaves the layout's default title color.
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

		ImageButton button = (ImageButton) findViewById(R.id.prev);

		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);

		if (button != null) {
			button.setOnClickListener(this);
		}

		View indicatorView = findViewById(R.id.indicator_shuffle_box);

		if (indicatorView != null) {
			indicatorView.setOnClickListener(this);
		}

		indicatorView = findViewById(R.id.indicator_repeat_box);

		if (indicatorView != null) {
			indicatorView.setOnClickListener(this);
		}

		if (theme == -1) {
			theme = ActionBarHelper.getStyle(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper
					.setHomeOptions(actionBar, false,
							homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyStyle(this, actionBar, theme);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);
		backgroundImageView = (ImageView) findViewById(R.id.background_image);

		if (backgroundImageView != null) {
			ImageLoader.load(backgroundImageView, getResources(),
					R.drawable.audio73837_background_image);
		}

		View view = findViewById(R.id.background_frosting);

		if (view != null) {
			int frostingColor = 0x7f333333;

			view.setBackgroundColor(frostingColor);
		}

		boolean waitingForInfo = false;

		// Restores the track-info state. waitingForInfo is true when the dialog was showing or an
		// info lookup was pending, and it stops onCreate from accepting a day-old saved playlist.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			trackInfoItem = ((AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo"));
			waitingForInfo = showingTrackInfo;

			if (trackInfoItem != null) {
				waitingForInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			nowPlayingText = savedInstanceState.getString("StatusText");

			if (nowPlayingText != null) {
				setNowPlayingText(nowPlayingText);
			}

			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		needsPlaylistSync = false;

		// While the manager is idle, an expandable list is loaded from the saved JSON file and
		// shown later by broadcast; any other list is built at once from the resource arrays and
		// shown.
		if (!Audio73837_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist
					.isExpandable(this, R.array.Audio73837_track_types,
							R.array.Audio73837_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// a saved playlist up to one day old is accepted unless track info is being restored
				loadPlaylistFromFile((!showingTrackInfo && !waitingForInfo) ? DateUtils.DAY_IN_MILLIS
						: 0L);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
						.setPath("Audio73837/playlist_501202_503402_73837")
						.setTracks(this, R.array.Audio73837_track_files,
								R.array.Audio73837_track_titles,
								R.array.Audio73837_track_descriptions,
								R.array.Audio73837_track_types)
						.setLoadMode(LoadMode.AUTOMATIC)
						.setPlaybackOrder(getPlaybackOrder())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				updatePlaylistAdapter(lv);
			}
		}

		else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(this, R.array.Audio73837_track_types,
								R.array.Audio73837_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio73837_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.activityCreated(this);
		ServiceHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu item ids hold list positions, not playlist indexes; onContextItemSelected adds
		// listOffset back.
		int index = info.position + listOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem selected = playlist.getItem(index);

				// Track info is offered only for a non-null item. The ringtone entry also needs
				// telephony, matching the check setRingtone makes.
				if (selected != null) {
					menu.setHeaderTitle(selected.getTitle());
					menu.add(6, info.position, 0,
					R.string.audio_context_menu_track_info);
				}

				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if ((ringtoneEnabled) && (hasTelephony())) {
					menu.add(1, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}

				if (notificationEnabled) {
					menu.add(2, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}

				if (alarmEnabled) {
					menu.add(3, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}

				if (shareEnabled) {
					menu.add(4, info.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 0, 2 and 3 are the about dialog, the track-info dialog and the lookup progress
		// dialog; onPrepareDialog fills 2 and starts the lookup for 3.
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;

		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
			// views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info,
					null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener2(this))
					.setOnCancelListener(new DialogCancelListener2(this));
			dialog = builder.create();
			break;

		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener2(this));
			dialog = progressDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets its intent once, when the menu is built, so it reflects the
		// track playing at that moment.
		if (shareProviderEnabled) {
			MenuItem item = menu.findItem(R.id.share);

			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();

				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only if needRefreshAction is set. Any progress request deferred
		// before the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		// Stops the blinker and cancels any info lookup so neither runs against a destroyed
		// activity.
		timeBlinker.stop();
		AudioService service = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		if (backgroundImageView != null) {
			// Clears both drawables and the reference so the background image is detached from the
			// view.
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;

		// Plays the track at that playlist index; negative indexes are ignored.
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}

			processed = true;
			break;

		case R.id.refresh:
			// Refresh saves the scroll position first, because the expansion replaces the list,
			// and then starts a new expansion.
			savePlaybackPosition();
			onPlaylistNotLoaded();
			processed = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			processed = true;
			break;

		// The shuffle items leave processed false, so they also go to ActionBarHelper and then to
		// the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaybackOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
			break;

		// The repeat items act and count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				processed = true;
			}

			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				processed = true;
			}

			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				processed = true;
			}

			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}

			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			processed = true;
			break;
		}

		// Items not handled above are offered to ActionBarHelper before the superclass.
		if ((processed) || (ActionBarHelper.handleOptionsItem(this, item))) {
			processed = true;
		}

		return (processed) ? true : super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.activityPaused(this);
		super.onPause();
		// The scroll position is saved on every pause so a recreated screen can restore it.
		savePlaybackPosition();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each field below shows its heading, divider and text only when its value is non-empty;
		// an empty title shows the no-title string instead.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textView = (TextView) trackInfoView
							.findViewById(R.id.title_text);

					if (textView != null) {
						if ((trackInfoTitle != null)
								&& (trackInfoTitle.length() > 0)) {
							textView.setText(trackInfoTitle);
						} else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}

					textView = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);

					if ((trackInfoArtist != null)
							&& (trackInfoArtist.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}

						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}

						if (line != null) {
							line.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);

					if ((trackInfoAlbum != null)
							&& (trackInfoAlbum.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}

						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}

						if (line != null) {
							line.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);

					if ((trackInfoYear != null)
							&& (trackInfoYear.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}

						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}

						if (line != null) {
							line.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

					if ((trackInfoShoutcast != null)
							&& (trackInfoShoutcast.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}

						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}

						if (line != null) {
							line.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView
							.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView
							.findViewById(R.id.description_text);

					if ((trackInfoDescription != null)
							&& (trackInfoDescription.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}

						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);

							if (scrollView != null) {
								// Posted so the saved scroll offset is applied after the dialog's
								// views are laid out.
								scrollView.post(new ScrollToOffsetAlt(this,
										scrollView));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}

						if (line != null) {
							line.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		}

		else if (id == 3) {
			AudioItem selected = trackInfoItem;

			if (selected != null) {
				// Live streams are looked up remotely by URI. Assets are read through a file
				// descriptor; files are read by URI.
				if (selected.getType().isLiveStream()) {
					trackInfoItem = selected;
					StreamInfoDialogHandler listener = new StreamInfoDialogHandler(this,
							selected);
					RemoteLoadTask rt = new RemoteLoadTask(listener);
					trackInfoTask = rt;
					rt.execute(new String[] { selected.getUri() });
				} else {
					trackInfoItem = selected;
					TrackInfoListener listener = new TrackInfoDialogHandler(this,
							selected);

					if (selected.isAsset()) {
						AssetInfoTask at = new AssetInfoTask(listener);
						trackInfoTask = at;

						try {
							String trackFile = selected.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;

							// Example: folder "music" and URI "a.mp3" open "music/a.mp3"; a null
							// or empty folder opens "a.mp3".
							if ((folder != null) && (!"".equals(folder))) {
								trackFile = folder + "/" + trackFile;
							}

							AssetFileDescriptor afd = getAssets().openFd(
									trackFile);
							at.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new ShowInfoDialogRunnable(this,
										selected));
							}
						}
					}

					else {
						FileInfoTask ft = new FileInfoTask(listener);
						trackInfoTask = ft;
						ft.execute(new String[] { selected.getUri() });
					}
				}
			} else {
				// With no item to look up, an error runnable is posted instead of starting a task.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable2(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entry that matches the stored mode each time the menu opens, so it
		// follows changes made with the indicator buttons.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

		if (shuffleItem != null) {
			SubMenu sub = shuffleItem.getSubMenu();

			if (sub != null) {
				PlaybackOrder shuffleMode = getPlaybackOrder();
				int id = (shuffleMode == PlaybackOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem item = sub.findItem(id);

				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

		if (repeatItem != null) {
			SubMenu sub = repeatItem.getSubMenu();

			if (sub != null) {
				RepeatMode repeatMode = getRepeatMode();
				int id;

				switch (repeatMode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;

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

				MenuItem item = sub.findItem(id);

				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are checked. A stored EXPANDED status re-runs the expansion,
		// and SAVED reloads the saved file if it is at most a day old.
		if (playlistExpandable) {
			ActivityTracker.restarted();

			PlaylistStatus status = Audio73837_PlaylistManager
					.readStoredStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				onPlaylistNotLoaded();
			}

			else if (status == PlaylistStatus.SAVED) {
				// accept a saved playlist up to one day old
				loadPlaylistFromFile(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, where it is applied to the list once.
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
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause clears the flag again.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the same keys onCreate reads back. The track-info scroll offset is taken from the
		// live view only while the dialog is showing.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if ((showingTrackInfo) && (trackInfoView != null)) {
			View v = trackInfoView.findViewById(R.id.scrollview);

			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", nowPlayingText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.activityStarted(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.refreshStyle(actionBar, theme);

		// Read again on each start so a preference change made elsewhere is picked up.
		playerType = PodcastPreferences.getPlayerType(this);

		// Binds the player with its START action only if no connection exists or is pending.
		if (!serviceBound) {
			if (!serviceBinding) {
				serviceBinding = true;
				Intent intent = new Intent(
						"com.torvevio.cheb.hasni.audio.action.START", null, this,
						AudioService.class);
				intent.putExtra("com.torvevio.cheb.hasni.extra.PLAYER_TYPE", 0);
				bindService(intent, playerConnection,
						Context.BIND_AUTO_CREATE);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.torvevio.cheb.hasni.broadcast.STATE_CHANGED");
			filter.addAction("com.torvevio.cheb.hasni.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.torvevio.cheb.hasni.broadcast.POSITION_CHANGED");
			filter.addAction("com.torvevio.cheb.hasni.broadcast.TRACK_CHANGED");
			filter.addAction("com.torvevio.cheb.hasni.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio73837_AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.torvevio.cheb.hasni.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.torvevio.cheb.hasni.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio73837_SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.torvevio.cheb.hasni.Audio73837.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio73837_PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// The cache connection is bound on each start; the context-menu cache actions use
		// audioCacheService when it is present.
		bindService(new Intent(this, AudioCacheService.class), audioCacheConnection,
				Context.BIND_AUTO_CREATE);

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
			// owner is assigned before registerReceiver, so no broadcast can arrive while it is
			// unset.
			audioCacheServiceReceiver = new Audio73837_AudioCacheServiceReceiver();
			audioCacheServiceReceiver.owner = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		// Brings the seek bar, labels and buttons up to date on each start, since the service's
		// state may have changed while the screen was hidden.
		updateTrackInfo();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding it.
		if (playlistExpandable) {
			if (!Audio73837_PlaylistManager.isSavingOrExpanding(this)) {
				onPlaylistLoaded();
			}
		}

		if (playlistExpandTask != null) {
			playlistExpandTask.cancel(true);
			playlistExpandTask = null;
		}

		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if (cacheBound) {
			unbindService(audioCacheConnection);
			cacheBound = false;
		}

		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		// Views are dropped so the next start looks them up again, and the spinner is cleared
		// along with any deferred request.
		trackTitleView = null;
		seekBar = null;
		onExpansionFinished();
		ActivityTracker.activityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
