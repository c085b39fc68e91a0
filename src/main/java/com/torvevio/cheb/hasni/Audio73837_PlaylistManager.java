/*
 * Runs load, expand and save requests for a single playlist kept in a static field, one at a time
 * on the IntentService worker thread. Each step records a status in private shared preferences, so
 * the static query methods can read it without starting the service, and reports its outcome as a
 * broadcast. LOAD reads a PlaylistStore and checks its age, EXPAND builds a larger playlist with a
 * PlaylistExpander from four string-array resources and may save it afterwards, and SAVE writes
 * the current playlist. CANCEL is handled on the main thread in onStartCommand, which sets flags
 * and cancels whichever store or expander is in use.
 */
package com.torvevio.cheb.hasni;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for managing the current {@link Playlist}, using a
 * {@link PlaylistStore} object to load and save it, and using a
 * {@link PlaylistExpander} object to expand it.
 * 
 * Requests are processed in a queue on a worker thread as opposed to parallel threads.
 */
public class Audio73837_PlaylistManager extends IntentService {

	/**
	 * Preferences file shared by setStatus and readStoredStatus; its "STATUS" key holds a
	 * PlaylistStatus constant name.
	 */
	private static final String PLAYLIST_MANAGER_PREFS_FILENAME = "com.torvevio.cheb.hasni.Audio73837.PlaylistManager";

	/**
	 * These fields are volatile because onHandleIntent writes them on the worker thread while
	 * onStartCommand and onDestroy read or change them on the main thread.
	 */
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Only ever set to true, by a CANCEL request, so later LOAD and EXPAND requests handled by the
	 * same instance also report cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status, used for the STATUS extra in broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it outlives any one service instance in the process and is shared with callers
	 * through getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;

	public Audio73837_PlaylistManager() {
		super("Audio73837_PlaylistManager");
	}

	/**
	 * Returns the playlist currently shared by this service.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Load a playlist from the given file. Returns null if the file is missing,
	 * stale, unreadable or the load was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long playlistMaxAge) {
		Playlist playlist = null;
		// Kept in the field so a CANCEL or onDestroy can mark this store cancelled during the
		// load.
		playlistFile = new PlaylistStore();
		long now, age;
		if (playlistFile != null) {
			try {
				// The time is taken before loading, so age is measured from the start of the load.
				now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// If the store was cancelled or failed, no status is set here and null is
				// returned, leaving the caller's LOADING status in place.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					age = now - playlistFile.timestamp;
					// A max age of zero or less turns off the age check; a negative age, from a
					// timestamp in the future, also counts as stale. With the one-day default of
					// 86,400,000 ms, a file saved 25 hours earlier has age 90,000,000, so it is
					// STALE and null is returned.
					if ((playlistMaxAge > 0) && (age < 0 || age > playlistMaxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Read the status saved for the service, without starting it up.
	 */
	static PlaylistStatus readStoredStatus(ContextWrapper contextWrapper) {
		// Returns UNKNOWN when nothing has been stored yet; valueOf throws
		// IllegalArgumentException if the stored text is not a constant name.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS_FILENAME,
			Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	/**
	 * Set a playlist as the current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Save a playlist to a specified file.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, for example a SAVE before anything was loaded, is reported as
		// ERROR_SAVING, and the filename goes into the broadcast only if it is not null.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the field, where onDestroy leaves it uncancelled while the status is
			// SAVING.
			playlistFile = new PlaylistStore(playlist);
			if (playlistFile == null)
				return;
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent successfulSaveIntent = new Intent();
				successfulSaveIntent.setAction("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.broadcast.PLAYLIST_SAVED");
				successfulSaveIntent.addCategory(Intent.CATEGORY_DEFAULT);
				successfulSaveIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(successfulSaveIntent);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Updates the field and then commits the preference synchronously, so a readStoredStatus call
	 * made after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_FILENAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Send a broadcast {Intent} on error.
	 */
	private void broadcastError(String filename, String playlistId) {
		// The STATUS extra comes from the status field, so callers set the error status before
		// calling this.
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			errorIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			errorIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(errorIntent);
	}

	/**
	 * Check whether the service is busy expanding a playlist.
	 * This checks the stored status, and does not attempt to start the service.
	 * If the service is not running, this will return the last status when it stopped.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Check whether the service is busy loading or expanding a playlist.
	 * This checks the stored status, and does not attempt to start the service.
	 * If the service is not running, this will return the last status when it stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus storedStatus = readStoredStatus(contextWrapper);
		return (storedStatus == PlaylistStatus.LOADING || storedStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * Check whether the service is busy saving or expanding a playlist.
	 * This checks the stored status, and does not attempt to start the service.
	 * If the service is not running, this will return the last status when it stopped.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus storedStatus = readStoredStatus(contextWrapper);
		return (storedStatus == PlaylistStatus.SAVING || storedStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store is marked cancelled here only when no save is in progress; the expander is
		// cancelled whenever it is running or pending.
		if (status != PlaylistStatus.SAVING)
			if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending()))
				playlistFile.state = CancelState.CANCELLED;
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME");
				// With no MAX_AGE_MILLISECS extra, the load accepts files up to one day old.
				long maxAgeMilliseconds = intent.getLongExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.MAX_AGE_MILLISECS",
					DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist newPlaylist = loadPlaylist(filename, maxAgeMilliseconds);
					// Cancellation is checked after the load returns and also looks at an expander
					// left over from an earlier EXPAND.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled())
						|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (newPlaylist != null) {
							if (newPlaylist != null) {
								Intent successfulLoadIntent = new Intent();
								successfulLoadIntent.setAction("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.broadcast.PLAYLIST_LOADED");
								successfulLoadIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced only when a load succeeds and
								// was not cancelled.
								currentPlaylist = newPlaylist;
								successfulLoadIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(successfulLoadIntent);
							}
						} else {
							Intent playlistNotLoadedIntent = new Intent();
							playlistNotLoadedIntent.setAction("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The STATUS extra tells receivers which outcome of loadPlaylist left
							// the playlist unloaded.
							playlistNotLoadedIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS", status.name());
							playlistNotLoadedIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(playlistNotLoadedIntent);
						}
					}
				}
			} else if ("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null, newPlaylist = null;
				// Expansion always starts from the shared playlist, not from anything carried in
				// the intent.
				playlist = currentPlaylist;
				if (playlist != null) {
					String currentPlaylistId = playlist.getId();
					int referenceFileResourceID = intent.getIntExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILES_RES_ID", 0);
					int titleResourceID = intent.getIntExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionResourceID = intent.getIntExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResourceID = intent.getIntExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String outputFilename = intent.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME");
					// Saving after expansion needs both a non-empty FILENAME and
					// SAVE_AFTER_EXPANDING set to true.
					boolean saveAfterExpanding = (outputFilename == null || "".equals(outputFilename)) ? false : intent
						.getBooleanExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						// Clearing the expander and leaving newPlaylist null means none of the
						// branches below broadcast a second time.
						expander = null;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Stored in the field so a CANCEL or onDestroy can cancel it while
							// build runs.
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								String[] playlistFileNames = resources.getStringArray(referenceFileResourceID);
								String[] playlistTitles = resources.getStringArray(titleResourceID);
								String[] playlistDescriptions = resources.getStringArray(descriptionResourceID);
								String[] playlistTrackTypes = resources.getStringArray(trackTypesResourceID);
								// The new playlist keeps the old position, repeat mode, playback
								// order and tracks, then the tracks from the four resource arrays
								// are appended.
								newPlaylist = expander
									.startingAt(playlist.getCurrentIndex())
									.setRepeatMode(playlist.getRepeatMode())
									.setPlaybackOrder(playlist.getPlaybackOrder())
									.withTracks(playlist.getTracks())
									.addTracks(playlistFileNames, playlistTitles, playlistDescriptions, playlistTrackTypes)
									.build();
							}
						}
					}
					// Catches a cancellation that arrived while the expander was building.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null) {
							Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent.setAction("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is swapped in before the broadcast, so receivers
							// that call getCurrentPlaylist see the expanded one.
							currentPlaylist = newPlaylist;
							playlistExpandedIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
							sendBroadcast(playlistExpandedIntent);
						}
						if (saveAfterExpanding) {
							// Runs on the same worker thread, so the status moves on to SAVING,
							// then to SAVED or ERROR_SAVING.
							savePlaylist(newPlaylist, outputFilename);
						}
					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
				} else {
					// There is no current playlist to expand, so there is no playlist ID to
					// report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// The status is set to SAVING here as well as inside savePlaylist, unless the
				// playlist or filename is invalid, in which case savePlaylist records
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME"));
			} else if ("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancel requests are handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// This runs on the main thread before the intent is queued, so a cancel reaches the
			// request being processed instead of waiting behind it.
			if ("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistFile != null)
					playlistFile.state = CancelState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// The CANCEL intent still goes to super below and is queued, but onHandleIntent
				// does nothing with it.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
