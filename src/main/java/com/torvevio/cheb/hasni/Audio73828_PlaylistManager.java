/*
 * An IntentService that loads, expands and saves a playlist on its worker thread and reports each
 * outcome twice: as a status name persisted in private SharedPreferences and as a broadcast.
 * Loading reads a stored copy through PlaylistStore and rejects it when it is older than a maximum
 * age. Expanding appends tracks from four string-array resources to the current playlist through
 * PlaylistExpander, and may then save the result. The static currentPlaylist is the hand-off
 * between these requests. Cancel requests are handled in onStartCommand, so they take effect while
 * another request is still running.
 */
package com.torvevio.cheb.hasni;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio73828_PlaylistManager extends IntentService {

	// Playlist most recently loaded or expanded.
	private static Playlist currentPlaylist;

	/**
	 * Store used by the most recent load or save; onDestroy and a cancel request mark it cancelled
	 * while it is running. It is volatile because cancellation writes it from the main thread
	 * while onHandleIntent uses it on the worker thread.
	 */
	private volatile PlaylistStore cache;

	/**
	 * Set by a CANCEL request and never reset here, so every later load or expand handled by this
	 * instance reports cancellation.
	 */
	private volatile boolean cancelled;

	private volatile PlaylistExpander expander;

	/**
	 * Mirrors the last value passed to setStatus; error and not-loaded broadcasts read it for
	 * their STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio73828_PlaylistManager() {
		super("Audio73828_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only when the load was neither cancelled nor failed and the copy
	 * is fresh; otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING. A
	 * cancelled or failed load that throws nothing leaves the caller's LOADING status in place.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMS) {
		Playlist playlist = null;
		cache = new PlaylistStore();
		if (cache != null) {
			try {
				// Captured before the load, so the time the load itself takes does not count
				// toward the age.
				long now = System.currentTimeMillis();
				cache.load(this, filename);
				if (!cache.isCancelled() && !cache.hasFailed()) {
					// Example: with a maximum of 86,400,000 ms and a copy stamped 90,000,000 ms
					// before now, age exceeds the maximum and the result is STALE. A timestamp in
					// the future gives a negative age, which is also STALE.
					long age = now - cache.timestamp;
					// A non-positive maximum age means the stored copy never goes stale.
					if (maxAgeMS > 0
							&& (age < 0 || age > maxAgeMS))
						setStatus(PlaylistStatus.STALE);
					else {
						playlist = cache.getPlaylist(this);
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
	 * Reads the persisted status, so other components can see progress without a reference to the
	 * service; with no stored value the result is UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.torvevio.cheb.hasni.Audio73828.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs == null)
			return PlaylistStatus.UNKNOWN;
		else
			return prefs
					.contains("STATUS") ? PlaylistStatus
					.valueOf(prefs.getString(
							"STATUS",
							PlaylistStatus.UNKNOWN.name())) : status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * On success it broadcasts PLAYLIST_SAVED and returns early. A null playlist, a null or empty
	 * filename, or an IOException all fall through to ERROR_SAVING and an error broadcast that
	 * carries the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		try {
			if (playlist != null && filename != null
					&& !"".equals(filename)) {
				setStatus(PlaylistStatus.SAVING);
				cache = new PlaylistStore(playlist);
				if (cache == null)
					return;
				else {
					cache.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction("com.torvevio.cheb.hasni.Audio73828.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
					return;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	// Updates the current (volatile) status value and writes it to persistent
	// storage.
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(
				"com.torvevio.cheb.hasni.Audio73828.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS",
						newStatus.name());
				// commit writes synchronously, so a readStatus call made right afterwards sees the
				// new value.
				editor.commit();
			}
		}
	}

	// Helper to broadcast an error and accompanying parameters/identifiers.
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.torvevio.cheb.hasni.Audio73828.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status extra comes from the field, so callers set the status before calling this.
		intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME",
					filename);
		if (playlistId != null)
			intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}

	// Checks the persisted status to tell whether an expansion is in progress.
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store that is saving is left alone so its write is not interrupted; a load or
		// expansion still running is cancelled.
		if (status != PlaylistStatus.SAVING && cache != null
				&& (cache.isRunning() || cache.isPending())) {
			cache.state = CancelState.CANCELLED;
		}
		if (expander != null
				&& (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent == null)
			return;

		final String action = intent.getAction();
		if ("com.torvevio.cheb.hasni.Audio73828.PlaylistManager.action.LOAD".equals(action)) {
			final String filename;

			setStatus(PlaylistStatus.LOADING);
			filename = intent.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME");
			// The default maximum age is one day: 1000 × 60 × 60 × 24 = 86,400,000 ms.
			long maxAge = intent.getLongExtra(
					"com.torvevio.cheb.hasni.PlaylistManager.extra.MAX_AGE_MILLISECS",
					1000L * 60L * 60L * 24L);
			Playlist playlist = null;

			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			playlist = loadPlaylist(filename, maxAge);

			// Cancellation is checked after the load, so a cancel that arrives during loading is
			// reported as CANCELLED_LOADING even if a playlist was read, and that playlist is not
			// published.
			if (cancelled
					|| (cache != null && cache.isCancelled())
					|| (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			}

			else if (playlist != null) {
				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent
							.setAction("com.torvevio.cheb.hasni.Audio73828.PlaylistManager.broadcast.PLAYLIST_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Later EXPAND and SAVE requests operate on whatever is published here.
					currentPlaylist = playlist;
					broadcastIntent
							.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME",
									filename);
					sendBroadcast(broadcastIntent);
				}
			} else {
				// The broadcast carries the status left by loadPlaylist: STALE, NOT_FOUND,
				// ERROR_LOADING, or LOADING.
				Intent broadcastIntent = new Intent();
				broadcastIntent
						.setAction("com.torvevio.cheb.hasni.Audio73828.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS",
						status.name());
				broadcastIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME",
						filename);
				sendBroadcast(broadcastIntent);
			}
		}

		else if ("com.torvevio.cheb.hasni.Audio73828.PlaylistManager.action.EXPAND".equals(action)) {

			Resources resources;
			setStatus(PlaylistStatus.EXPANDING);

			// Expansion needs a playlist that was loaded earlier or passed to setCurrentPlaylist;
			// without one it fails at once and the error carries no id.
			Playlist playlist = currentPlaylist;
			String playlistId = null;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			playlistId = playlist.getId();

			int filesResId = intent
					.getIntExtra(
							"com.torvevio.cheb.hasni.PlaylistManager.extra.FILES_RES_ID",
							0);
			int titlesResId = intent
					.getIntExtra(
							"com.torvevio.cheb.hasni.PlaylistManager.extra.TITLES_RES_ID",
							0);
			int descriptionsResId = intent
					.getIntExtra(
							"com.torvevio.cheb.hasni.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							0);
			int trackTypesResId = intent
					.getIntExtra(
							"com.torvevio.cheb.hasni.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							0);
			String filename = intent
					.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME");
			boolean resave = false;
			// Resaving is considered only when a filename is given; otherwise resave stays false
			// whatever the flag says.
			if (filename != null && !"".equals(filename))
				resave = intent
						.getBooleanExtra(
								"com.torvevio.cheb.hasni.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
								false);

			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.getId());
				expander = null;
				playlist = null;
			}

			else if (playlist != null
					&& (resources = getResources()) != null) {

				// The builder receives the playlist's description, repeat mode, playback order and
				// existing tracks before the resource tracks are added, and build() yields the
				// expanded playlist.
				expander = new PlaylistExpander(playlist.getId(),
						playlist.getName());

				if (expander != null) {
					String[] files = resources.getStringArray(filesResId);
					String[] titles = resources.getStringArray(titlesResId);
					String[] descriptions = resources
							.getStringArray(descriptionsResId);
					String[] trackTypes = resources
							.getStringArray(trackTypesResId);
					playlist = expander
							.setDescription(playlist.getDescription())
							.setRepeatMode(playlist.getRepeatMode())
							.setPlaybackOrder(playlist.getPlaybackOrder())
							.withTracks(playlist.getTracks())
							.addTracks(files, titles, descriptions, trackTypes).build();
				} else
					playlist = null;
			}

			else {
				playlist = null;
			}

			// Expander cancellation takes precedence over a built playlist, because onStartCommand
			// or onDestroy can cancel the expander while it is building.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			}

			else if (playlist != null) {

				setStatus(PlaylistStatus.EXPANDED);

				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent
							.setAction("com.torvevio.cheb.hasni.Audio73828.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					broadcastIntent.putExtra(
							"com.torvevio.cheb.hasni.PlaylistManager.extra.PLAYLIST_ID",
							playlist.getId());
					sendBroadcast(broadcastIntent);
				}

				// Saving goes through savePlaylist, so its SAVED or ERROR_SAVING status replaces
				// EXPANDED.
				if (resave)
					savePlaylist(playlist, filename);

			}

			else if (!cancelled) {
				// This is reached when building yields null without cancellation. When cancelled
				// is true, its error broadcast was already sent above, so no second one goes out.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}

		}

		else if ("com.torvevio.cheb.hasni.Audio73828.PlaylistManager.action.SAVE".equals(action)) {
			final String filename;

			// savePlaylist sets SAVING again only when the playlist and filename are valid;
			// otherwise it moves straight to ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = currentPlaylist;
			filename = intent
					.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME");
			savePlaylist(playlist, filename);

		}

		else if ("com.torvevio.cheb.hasni.Audio73828.PlaylistManager.action.CANCEL".equals(action)) {

		}

		return;

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a cancel acts
			// at once instead of waiting behind the running request. The same intent later reaches
			// onHandleIntent, where the CANCEL branch does nothing.
			if ("com.torvevio.cheb.hasni.Audio73828.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (cache != null)
					cache.state = CancelState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
