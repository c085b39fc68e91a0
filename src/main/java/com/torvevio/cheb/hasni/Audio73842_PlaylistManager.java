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

public class Audio73842_PlaylistManager extends IntentService {

	/**
	 * Broadcast action: Playlist loaded from storage.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED =
			"com.torvevio.cheb.hasni.Audio73842.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/**
	 * Broadcast action: Playlist not loaded from storage. 
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.torvevio.cheb.hasni.Audio73842.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * Broadcast action: Playlist expanded.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.torvevio.cheb.hasni.Audio73842.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * Broadcast action: Playlist saved to storage.
	 */
	public static final String BROADCAST_PLAYLIST_SAVED =
			"com.torvevio.cheb.hasni.Audio73842.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Broadcast action: PlaylistManager error or cancellation.
	 */
	public static final String BROADCAST_ERROR =
			"com.torvevio.cheb.hasni.Audio73842.PlaylistManager.broadcast.ERROR";

	/**
	 * Action to load a playlist from persistent storage. Requires an
	 * <code>EXTRA_FILENAME</code> parameter. The loaded playlist is
	 * kept by the service in <code>currentPlaylist</code> and is
	 * available through the service's <code>getCurrentPlaylist()</code>
	 * static method.
	 */
	public static final String ACTION_LOAD =
			"com.torvevio.cheb.hasni.Audio73842.PlaylistManager.action.LOAD";

	/**
	 * Action to expand the current playlist with the tracks listed
	 * in the string array resources passed as extras.
	 */
	public static final String ACTION_EXPAND =
			"com.torvevio.cheb.hasni.Audio73842.PlaylistManager.action.EXPAND";

	/**
	 * Action to save the current playlist to persistent storage. Requires an
	 * <code>EXTRA_FILENAME</code> parameter. When the playlist is saved,
	 * the service sends a <code>BROADCAST_PLAYLIST_SAVED</code> broadcast intent.
	 */
	public static final String ACTION_SAVE =
			"com.torvevio.cheb.hasni.Audio73842.PlaylistManager.action.SAVE";

	/**
	 * Action to cancel the load, expansion or save.
	 */
	public static final String ACTION_CANCEL =
			"com.torvevio.cheb.hasni.Audio73842.PlaylistManager.action.CANCEL";

	/**
	 * Extra parameter for the playlist name.
	 * Used in <code>ACTION_LOAD</code>, <code>ACTION_EXPAND</code> or <code>ACTION_SAVE</code>.
	 */
	public static final String EXTRA_FILENAME =
			"com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME";

	/**
	 * Extra parameter for the maximum age of the playlist that can be loaded.
	 * Used in <code>ACTION_LOAD</code>.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS =
			"com.torvevio.cheb.hasni.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Extra parameter for the resource id of the file names.
	 * Used in <code>ACTION_EXPAND</code>.
	 */
	public static final String EXTRA_FILES_RES_ID =
			"com.torvevio.cheb.hasni.PlaylistManager.extra.FILES_RES_ID";

	/**
	 * Extra parameter for the resource id of the track descriptions.
	 * Used in <code>ACTION_EXPAND</code>.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.torvevio.cheb.hasni.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/**
	 * Extra parameter for the resource id of the track titles.
	 * Used in <code>ACTION_EXPAND</code>.
	 */
	public static final String EXTRA_TITLES_RES_ID =
			"com.torvevio.cheb.hasni.PlaylistManager.extra.TITLES_RES_ID";

	/**
	 * Extra parameter for the resource id of the track types.
	 * Used in <code>ACTION_EXPAND</code>.
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.torvevio.cheb.hasni.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Extra parameter for the playlist Id.
	 * Used in <code>BROADCAST_PLAYLIST_EXPANDED</code> and <code>BROADCAST_ERROR</code>.
	 */
	public static final String EXTRA_PLAYLIST_ID =
			"com.torvevio.cheb.hasni.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Extra parameter for requesting that the expanded playlist be saved.
	 * Used in <code>ACTION_EXPAND</code>.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.torvevio.cheb.hasni.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Extra parameter used in error, cancelled and not-loaded broadcast intents
	 * to report further details on the status.
	 * Used in <code>BROADCAST_ERROR</code> and <code>BROADCAST_PLAYLIST_NOT_LOADED</code>.
	 */
	public static final String EXTRA_STATUS =
			"com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS";

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private volatile boolean cancelled;
	
	private volatile PlaylistStore store;

	private volatile PlaylistExpander expander;

	/** Playlist loaded in memory */
	private static Playlist currentPlaylist;

	/**
	 * Returns the playlist loaded in memory.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Sets a playlist in memory without persisting it to storage.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Reads the status from the preferences file for the
	 * PlaylistManager.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Must name the same preferences file as setStatus. Other components can read the status
		// here without binding to the service.
		SharedPreferences prefs =
				contextWrapper.getSharedPreferences(
						"com.torvevio.cheb.hasni.Audio73842.PlaylistManager",
						Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			// valueOf throws if the stored string is not the name of a PlaylistStatus constant.
			return PlaylistStatus.valueOf(prefs.getString("STATUS", 
					PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * Returns true if the playlist expansion is in progress.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true if the playlist loading or expansion is in progress.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true if the playlist saving or expansion is in progress.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Creates the PlaylistManager intent service.
	 */
	public Audio73842_PlaylistManager() {
		// Names the worker thread that runs onHandleIntent.
		super("Audio73842_PlaylistManager");
	}
	
	/**  Loads a persisted playlist. */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;

		store = new PlaylistStore();
		if (store != null) {
			try {
				boolean stale = false;
				// The time is taken before loading, so the age is measured from the start of the
				// request.
				long now = System.currentTimeMillis();
				store.load(this, filename); // can cause an exception
				// On cancel or failure the status is left as LOADING; the caller decides what to
				// broadcast.
				if (store.isCancelled() || store.hasFailed()) return null;
				else {
					long age = now - store.timestamp;
					// A non-positive maximum age turns the check off. A timestamp in the future
					// (negative age) counts as stale. With the default of one day (86,400,000 ms),
					// a playlist saved 25 hours earlier has age 90,000,000 and is stale.
					if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
						stale = true;
						setStatus(PlaylistStatus.STALE);
					}
				}
				// A stale playlist is not returned; the caller then broadcasts NOT_LOADED with
				// status STALE.
				if (!stale) {
					playlist = store.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	
	/** Persists a playlist. */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or an empty or null filename falls through to ERROR_SAVING, and the
		// error broadcast is sent without a filename if none was given.
		if (playlist != null && filename != null && !"".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Updates the status in memory and in storage.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = 
				getSharedPreferences(
						"com.torvevio.cheb.hasni.Audio73842.PlaylistManager",
						Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("STATUS", status.name());
				// commit writes synchronously, so a readStatus call made right after sees the new
				// value.
				edit.commit();
			}
		}
	}

	/**
	 * Sends an error broadcast.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the in-memory status, so setStatus must be called before this.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While saving, the store is not cancelled, so a save in progress is left to finish.
		if (status != PlaylistStatus.SAVING)
			if (store != null && (store.isPending() || store.isRunning())) {
				store.state = CancelState.CANCELLED;
			}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent == null) 
			return;

		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {

			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day when the extra is absent.
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
			Playlist playlist = null;

			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else {
				playlist = loadPlaylist(filename, maxAgeMillis);
				// Checked after the load returns, because a cancel may arrive while it runs.
				if (cancelled || (store != null && store.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {
					if (playlist != null) {
						if (playlist != null) {
							Intent intnt = new Intent();
							intnt.setAction(BROADCAST_PLAYLIST_LOADED);
							intnt.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting, so receivers calling getCurrentPlaylist see
							// the new list.
							setCurrentPlaylist(playlist);
							intnt.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(intnt);
						}
					} else {
						Intent intnt = new Intent();
						intnt.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						intnt.addCategory(Intent.CATEGORY_DEFAULT);
						intnt.putExtra(EXTRA_STATUS, status.name());
						intnt.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(intnt);
					}
				}
			}

		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			final Playlist currplaylist = getCurrentPlaylist();
			Playlist expandedList = null;
			String playlistId = null;
			boolean saveAfterExpanding = false;
			String filename = null;

			if (currplaylist != null) {
				playlistId = currplaylist.getId();
				// All four resource ids default to 0. getStringArray throws
				// Resources.NotFoundException for an id that does not exist, so callers must
				// supply all four.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				filename = intent.getStringExtra(EXTRA_FILENAME);

				// Saving after expanding is honoured only when a non-empty filename was given.
				if (filename != null && !"".equals(filename))
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currplaylist.getId());
					expander = null;
					expandedList = null;
				} else {
					if (currplaylist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(
									currplaylist.getId(), currplaylist.getName());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descrResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								expandedList = expander
										.withTracks(currplaylist.getTracks())
										.setTitle(currplaylist.getTitle())
										.setDescription(currplaylist.getDescription())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
				}
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedList != null) {
					setStatus(PlaylistStatus.EXPANDED);

					if (expandedList != null) {
						Intent intnt = new Intent();
						intnt.setAction(BROADCAST_PLAYLIST_EXPANDED);
						intnt.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before broadcasting, so receivers calling getCurrentPlaylist see the
						// expanded list.
						setCurrentPlaylist(expandedList);
						intnt.putExtra(EXTRA_PLAYLIST_ID, expandedList.getId());
						sendBroadcast(intnt);
					}

					if (saveAfterExpanding) {
						savePlaylist(expandedList, filename);
					}

				} else if (!cancelled) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}

			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}

		} else if (ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again; status readers see SAVING from this point.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			
		} else if (ACTION_CANCEL.equals(action)) {
			// cancellation is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// This runs on the main thread before the intent is queued, so a cancel reaches a load
			// or expansion already running on the worker thread. That cross-thread access is why
			// these fields are volatile. The flag is never cleared, so later intents handled by
			// this instance also see it set.
			cancelled = true;

			if (store != null) {
				store.state = CancelState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}

		// The cancel intent is still queued; onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
