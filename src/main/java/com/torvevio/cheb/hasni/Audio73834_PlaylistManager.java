package com.torvevio.cheb.hasni;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 * Specific action requests are handled as parameters, as follows:
 * <ul>
 *     <li>com.torvevio.cheb.hasni.Audio73834.PlaylistManager.action.LOAD:
 *     Load a playlist from a file</li>
 *     <p>filename: The filename of the playlist to be loaded</p>
 *     <p>max_age: The maximum age, in milliseconds, for the file to be considered
 *     an acceptable source playlist. Default of 86400000 ms = 24 hours.
 *     Note: Any value < 1 disables playlist age checking.</p>
 *     <li>com.torvevio.cheb.hasni.Audio73834.PlaylistManager.action.EXPAND:
 *     Expand a playlist already loaded into memory using the string arrays
 *     given by resource id.</li>
 *     <p>The source playlist must have already been loaded in memory</p>
 *     <p>filename: The filename of the playlist to be saved</p>
 *     <p>files_res_id: Resource id of a String array of the track files</p>
 *     <p>titles_res_id: Resource id of a String array of the track titles</p>
 *     <p>descriptions_res_id: Resource id of a String array of the track
 *     descriptions</p>
 *     <p>track_types_res_id: Resource id of a String array of the track types</p>
 *     <p>save_after_expanding: true to save the playlist after expanding</p>
 *     <li>com.torvevio.cheb.hasni.Audio73834.PlaylistManager.action.SAVE:
 *     Save a playlist in memory to a file</li>
 *     <p>filename: The filename to be used in saving the playlist</p>
 *     <li>com.torvevio.cheb.hasni.Audio73834.PlaylistManager.action.CANCEL:
 *     Cancel loading or expanding a playlist</li>
 * </ul>
 */
public class Audio73834_PlaylistManager extends IntentService {
	
	/**
	 * Playlist last loaded or expanded
	 */
	private static Playlist sharedPlaylist = null;
	
	/**
	 * Playlist last loaded or expanded
	 */
	static Playlist getSharedPlaylist() {
		// Static, so it is shared by every instance in the process and lost when the process ends.
		// It is not persisted.
		return sharedPlaylist;
	}
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private volatile PlaylistStore storage;
	
	private volatile PlaylistExpander expander;
	
	/**
	 * Replace the playlist held in memory
	 */
	static void setSharedPlaylist(Playlist p) {
		sharedPlaylist = p;
	}
	
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
	 * Nothing in this class clears it, so once set, later LOAD and EXPAND intents in this instance
	 * report cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Load a playlist from a file
	 * <p>Optionally apply maximum object age
	 * @param filename filename of existing playlist file.
	 * @param maxAgeMillis maximum allowable age of playlist file in milliseconds.
	 * Ignore by passing zero or a negative value.
	 * Default: 86400000 (24 hours)
	 * @return A playlist read from a playlist file. Null if load failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis){
		Playlist result = null;
		// A new store per load replaces the previous reference, so onDestroy and CANCEL reach the
		// current one.
		this.storage = new PlaylistStore();
		
		if (this.storage != null) {
			try {
				long now = System.currentTimeMillis();
				this.storage.load(this, filename);
				// A cancelled or failed load returns null without changing status, so status is
				// still LOADING when the caller reports it.
				if (this.storage.isCancelled() || this.storage.hasFailed()) {
					// cancelled or invalid
				} else {
					// Age is measured from a time taken before the load, so time spent reading the
					// file does not count. A negative age means the file timestamp lies in the
					// future, and that is also treated as stale. Example with the default limit of
					// 86400000: now 100000000 and timestamp 10000000 give an age of 90000000,
					// which is stale.
					final long age = now - this.storage.timestamp;
					if (maxAgeMillis > 0
							&& (age < 0 || age > maxAgeMillis)) {
						// Resource is stale
						this.updateStatus(PlaylistStatus.STALE);
					} else {
						result = this.storage.getPlaylist(this);
						this.updateStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Must stay ahead of the IOException catch, since FileNotFoundException is its
				// subclass.
				this.updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	/**
	 * Read status from shared preferences
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		// The preference file name and key must match those used in updateStatus.
		SharedPreferences prefs = context.getSharedPreferences(
				"com.torvevio.cheb.hasni.Audio73834.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// valueOf throws IllegalArgumentException if the stored text is not a current
				// constant name, for example after a constant is renamed.
				result = PlaylistStatus.valueOf(prefs.getString(
						"STATUS",
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return result;
	}
	
	/**
	 * Save a completed or partially completed playlist to a file
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null
				|| "".equals(filename)) {
			// Error saving
		} else {
			// SAVING is set before the store exists, so onDestroy leaves this save running.
			updateStatus(PlaylistStatus.SAVING);
			
			this.storage = new PlaylistStore(playlist);
			if (this.storage == null) {
				// Failed to instantiate storage helper
				return;
			} else {
				try {
					// Try to save the file
					this.storage.save(this, filename);
					// Saved successfully
					updateStatus(PlaylistStatus.SAVED);
					Intent saveBroadcast = new Intent();
					saveBroadcast.setAction(
							"com.torvevio.cheb.hasni.Audio73834.PlaylistManager.broadcast.PLAYLIST_SAVED");
					saveBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
					saveBroadcast.putExtra(
							"com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(saveBroadcast);
					
					// Returning here skips the error status and broadcast below.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Error saving
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		return;
	}
	
	/**
	 * Update shared status value and persist status to shared preferences
	 * to be accessible elsewhere in the application
	 * @param status the playlist status to be stored
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences prefs = getSharedPreferences(
				"com.torvevio.cheb.hasni.Audio73834.PlaylistManager",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so readStatus from another component sees the new
				// value as soon as this returns. Callers run on the worker thread, so the main
				// thread is not blocked.
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcast an error during playlist loading, expanding or saving
	 * @param filename playlist filename (optional)
	 * @param playlistId playlist id (optional)
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorBroadcast = new Intent();
		errorBroadcast.setAction(
				"com.torvevio.cheb.hasni.Audio73834.PlaylistManager.broadcast.ERROR");
		errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status was last set, so callers set the error status before calling
		// this.
		errorBroadcast.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS",
				this.status.name());
		if (filename != null) {
			errorBroadcast.putExtra(
					"com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			errorBroadcast.putExtra(
					"com.torvevio.cheb.hasni.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(errorBroadcast);
	}
	
	/**
	 * Convenience method: true if expanding
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Convenience method: true if load or expand in progress
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Convenience method: true if save or expand in progress
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Zero-argument constructor required
	 */
	public Audio73834_PlaylistManager() {
		// The name is given to the worker thread.
		super("Audio73834_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		if (this.status == PlaylistStatus.SAVING) {
			// Don't interrupt saving
		} else if (this.storage == null) {
			// Nothing to cancel
		} else if (this.storage.isRunning() || this.storage.isPending()) {
			this.storage.state = CancelState.CANCELLED;
		}
		if (this.expander == null) {
			// Nothing to cancel
		} else if (this.expander.isRunning() || this.expander.isPending()) {
			this.expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.torvevio.cheb.hasni.Audio73834.PlaylistManager.action.LOAD".equals(action)) {
				// Load a playlist from a file
				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME");
				final long maxAgeMillis = intent.getLongExtra(
						"com.torvevio.cheb.hasni.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					// Error loading
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// Try to load the file
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation wins over a successful load: the loaded playlist is dropped and
					// the shared reference is left unchanged.
					if (this.cancelled
							|| (this.storage != null && this.storage.isCancelled())
							|| (this.expander != null && this.expander.isCancelled())) {
						// Canceled loading
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loadedPlaylist != null) {
						// Loaded successfully
						if (loadedPlaylist != null) {
							// The shared reference is set before sending, so receivers can read it
							// through getSharedPlaylist. Status is already FRESH from
							// loadPlaylist.
							Intent loadBroadcast = new Intent();
							loadBroadcast.setAction(
									"com.torvevio.cheb.hasni.Audio73834.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loadBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Save shared reference to loaded playlist
							sharedPlaylist = loadedPlaylist;
							loadBroadcast.putExtra(
									"com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(loadBroadcast);
						}
					} else {
						// Playlist not loaded
						Intent notLoadedBroadcast = new Intent();
						notLoadedBroadcast.setAction(
								"com.torvevio.cheb.hasni.Audio73834.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or LOADING
						// when the store failed or was cancelled.
						notLoadedBroadcast.putExtra(
								"com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS", this.status.name());
						notLoadedBroadcast.putExtra(
								"com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notLoadedBroadcast);
					}
				}
			} else if ("com.torvevio.cheb.hasni.Audio73834.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand the playlist held in memory with the string arrays given
				// by resource id, optionally saving it afterwards
				updateStatus(PlaylistStatus.EXPANDING);
				
				// Pick up playlist from static reference
				final Playlist playlist = Audio73834_PlaylistManager.sharedPlaylist;
				if (playlist == null) {
					// Nothing to expand
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String id = playlist.getId();
					// A missing extra defaults to 0, which is never a valid resource id, so all
					// four ids must be given for getStringArray to succeed.
					final int files_id = intent.getIntExtra(
							"com.torvevio.cheb.hasni.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titles_id = intent.getIntExtra(
							"com.torvevio.cheb.hasni.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptions_id = intent.getIntExtra(
							"com.torvevio.cheb.hasni.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int track_types_id = intent.getIntExtra(
							"com.torvevio.cheb.hasni.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;
					// SAVE_AFTER_EXPANDING is read only when a non-empty filename is present.
					// Otherwise the expanded playlist stays in memory only.
					if (filename == null || "".equals(filename)) {
						// No file to save to
					} else {
						saveAfterExpanding = intent.getBooleanExtra(
								"com.torvevio.cheb.hasni.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					Playlist expandedPlaylist = null;
					// The expander is cleared so the cancellation check below does not broadcast a
					// second time, and the failure branch is skipped.
					if (cancelled) {
						// Cancelled earlier
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						this.expander = null;
					} else if (playlist != null) {
						Resources resources = this.getResources();
						if (resources == null) {
							// Failed to access resources
						} else {
							this.expander = new PlaylistExpander(
									playlist.getId(), playlist.getName());
							if (this.expander == null) {
								// Failed to instantiate expander helper
							} else {
								// Load temporary string arrays from resources
								String[] files = resources.getStringArray(files_id);
								String[] titles = resources.getStringArray(titles_id);
								String[] descriptions = resources.getStringArray(descriptions_id);
								String[] trackTypes = resources.getStringArray(track_types_id);
								expandedPlaylist = this.expander.setTitle(
										playlist.getTitle())
										.setRepeatMode(playlist.getRepeatMode())
										.setPlaybackOrder(playlist.getPlaybackOrder())
										.withTracks(playlist.getTracks())
										.addTracks(files,
												titles,
												descriptions,
												trackTypes)
										.build();
							}
						}
					}
					
					// Checked even when build returned a playlist, so a cancelled expansion never
					// replaces the shared playlist. Failure is reported only when no cancellation
					// happened.
					if (this.expander != null && this.expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (expandedPlaylist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						
						// The shared reference is replaced before broadcasting, so receivers see
						// the expanded playlist.
						Intent expandBroadcast = new Intent();
						expandBroadcast.setAction(
								"com.torvevio.cheb.hasni.Audio73834.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						expandBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Save expanded playlist reference
						Audio73834_PlaylistManager.sharedPlaylist = expandedPlaylist;
						expandBroadcast.putExtra(
								"com.torvevio.cheb.hasni.PlaylistManager.extra.PLAYLIST_ID",
								expandedPlaylist.getId());
						// Broadcast
						sendBroadcast(expandBroadcast);
						
						// Saving follows the EXPANDED broadcast, so status moves on to SAVING and
						// then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							// Save expanded playlist for future use
							savePlaylist(expandedPlaylist, filename);
						}
					} else if (!cancelled) {
						// Expansion failed
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
			} else if ("com.torvevio.cheb.hasni.Audio73834.PlaylistManager.action.SAVE".equals(action)) {
				// Save the playlist held in memory
				updateStatus(PlaylistStatus.SAVING);
				// A null shared playlist or a missing filename ends in ERROR_SAVING through
				// savePlaylist.
				final Playlist playlist = Audio73834_PlaylistManager.sharedPlaylist;
				final String filename = intent.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME");
				
				savePlaylist(playlist, filename);
			} else if ("com.torvevio.cheb.hasni.Audio73834.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled in onStartCommand
			} else {
				// Unrecognized action
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// CANCEL is handled here, on the main thread, because onHandleIntent runs queued
			// intents one at a time on the worker thread and would only see it after the current
			// load or expand finished. Setting the flag and cancelling the helpers reaches the
			// task already running.
			if ("com.torvevio.cheb.hasni.Audio73834.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				this.cancelled = true;
				if (this.storage != null) {
					this.storage.state = CancelState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				
				// destroy
				this.stopSelf();
			}
		}
		
		// The super call still queues every intent, CANCEL included, and onHandleIntent ignores a
		// queued CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
}
