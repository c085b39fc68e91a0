/*
 * Handles load, expand, save and cancel requests sent as intents. The first three run one at a
 * time on the IntentService worker thread, while cancel is acted on in onStartCommand. A loaded or
 * expanded playlist is kept in a static field that other code reads through getCurrentPlaylist.
 * Each step records a PlaylistStatus both in a volatile field and in private shared preferences,
 * so other components can poll progress through getStatus and the is* helpers. Outcomes are
 * announced as broadcasts carrying filename, status or playlist id extras, and an expanded
 * playlist can be saved straight away.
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
 * A service that loads, expands and saves Playlist objects.
 */
public class Audio73830_PlaylistManager extends IntentService {
	
	/**
	 * Set when a cancel action is received. Loading and expanding requests handled
	 * afterwards are reported as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives any single service instance; it is replaced only after a successful
	 * load or expansion, or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Holds the store for whichever load or save is running; onStartCommand and onDestroy mark it
	 * cancelled by setting its state directly.
	 */
	private volatile PlaylistStore loader;
	private volatile PlaylistExpander expander;
	/**
	 * Always updated through setStatus, which also persists it; broadcastError copies its name
	 * into the STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	

	public Audio73830_PlaylistManager() {
		super("Audio73830_PlaylistManager");
	}
	
	/**
	 * Gets the Playlist object stored in memory for the current session.
	 * @return A Playlist object or null if not available.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Loads a playlist file.
	 * @param filename The name of the playlist file.
	 * @param maxAge The maximum age of the stored playlist in milliseconds.
	 * @return The loaded playlist or null if the playlist couldn't be loaded.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist ret = null;
		
		// Load playlist object from disk
		loader = new PlaylistStore();
		if (loader != null) {
			try {
				// The clock is read before loading, so time spent reading the file does not count
				// toward the playlist's age.
				long now = System.currentTimeMillis();
				
				loader.load(this, filename);
				
				// If playlist was loaded successfully from file
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Compute age of stored playlist in milliseconds
					long elapsed = now - loader.timestamp;
					
					// A maxAge of zero or less turns the age check off. With the one-day default,
					// a playlist stored two days ago gives elapsed = 172800000 > 86400000, so it
					// is STALE and null is returned. A negative elapsed value means the stored
					// timestamp is in the future, which is also treated as stale.
					if (maxAge > 0 && (elapsed < 0 || elapsed > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						ret = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to be told apart. If the store reports cancellation or failure without throwing,
				// the status is left unchanged and null is returned.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return ret;
	}
	
	/**
	 * Reads the persisted status, so any context can check progress without a service instance.
	 * valueOf throws IllegalArgumentException if the stored text is not an enum constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = context.getSharedPreferences(
				"com.torvevio.cheb.hasni.Audio73830.PlaylistManager", 
				Context.MODE_PRIVATE);
		if (preferences != null && 
				preferences.contains("STATUS")) {
			ret = PlaylistStatus.valueOf(
				preferences.getString(
						"STATUS", 
						PlaylistStatus.UNKNOWN.name()));
		}
		
		return ret;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audio73830_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Saves a playlist to the specified file.
	 * @param playlist The playlist object to be saved.
	 * @param filename The name of the playlist file.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null or empty filename, or an IOException all end at the ERROR_SAVING
		// path below. Only a successful save returns early.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistStore(playlist);
			
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					// Broadcast that playlist was saved
					Intent intent = new Intent();
					intent.setAction("com.torvevio.cheb.hasni.Audio73830.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
					
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * commit writes synchronously, so getStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences preferences = this.getSharedPreferences(
				"com.torvevio.cheb.hasni.Audio73830.PlaylistManager",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Call setStatus first, because the STATUS extra is read from the field. A null filename or id
	 * is simply left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast the error
		Intent intent = new Intent();
		intent.setAction("com.torvevio.cheb.hasni.Audio73830.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null) intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) intent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}
	
	/**
	 * These helpers all go through getStatus, so they reflect the last persisted step and not this
	 * instance's field.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running save is not interrupted; any pending or running load is marked cancelled. A
		// running expander is cancelled in every case.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
				loader.state = CancelState.CANCELLED;
			}
		}
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.torvevio.cheb.hasni.Audio73830.PlaylistManager.action.LOAD".equals(action)) {
				// maxAge defaults to one day when the extra is absent.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME");
				long maxAgeMillisec = intent.getLongExtra(
						"com.torvevio.cheb.hasni.PlaylistManager.extra.MAX_AGE_MILLISECS", 
						DateUtils.DAY_IN_MILLIS);
				
				// If filename specified
				if (filename != null && !"".equals(filename)) {
					// Load playlist from file
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisec);
					
					// If the service or the loading was cancelled
					if (this.cancelled || 
							(this.loader != null && this.loader.isCancelled()) || 
							(this.expander != null && this.expander.isCancelled())) 
					{
						// Cancellation wins even when a playlist was loaded: it is discarded and
						// currentPlaylist is kept as it was.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (playlist != null) {
							// Save the playlist object for access by activity
							currentPlaylist = playlist;
							
							if (currentPlaylist != null) {
								// Broadcast that playlist was loaded
								Intent broadcast = new Intent();
								broadcast.setAction("com.torvevio.cheb.hasni.Audio73830.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								broadcast.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", filename);
								this.sendBroadcast(broadcast);
							}
						}
						else {
							// Broadcast that playlist couldn't be loaded
							Intent broadcast = new Intent();
							broadcast.setAction("com.torvevio.cheb.hasni.Audio73830.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
							// ERROR_LOADING, or LOADING if the store failed without throwing.
							broadcast.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS", this.status.name());
							broadcast.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(broadcast);
						}
					}
				}
				else {
					// Reached when no filename, or an empty one, was supplied.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.torvevio.cheb.hasni.Audio73830.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Get the current playlist in memory									
				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.getId();
					// Each id defaults to 0, which is never a valid resource id, so getStringArray
					// throws Resources.NotFoundException unless all four ids are supplied.
					final int filesResourceId = intent.getIntExtra(
							"com.torvevio.cheb.hasni.PlaylistManager.extra.FILES_RES_ID",
							0);
					final int titlesResourceId = intent.getIntExtra(
							"com.torvevio.cheb.hasni.PlaylistManager.extra.TITLES_RES_ID",
							0);
					final int descriptionsResourceId = intent.getIntExtra(
							"com.torvevio.cheb.hasni.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							0);
					final int trackTypesResourceId = intent.getIntExtra(
							"com.torvevio.cheb.hasni.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
							0);
					final String filename = intent.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME");
					// The result is saved only when a non-empty filename is given and the flag is
					// true.
					final boolean saveAfterExpanding = filename != null && !"".equals(filename) && 
							intent.getBooleanExtra(
									"com.torvevio.cheb.hasni.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
									false);
					Playlist newPlaylist = null;
					
					// If the service was cancelled before expanding
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						// Clearing the expander keeps the cancellation check below from reporting
						// this case a second time.
						this.expander = null;
					}
					else {
						final Resources resources = this.getResources();
						// The expander starts from the current playlist's tracks, repeat mode,
						// playback order and index, then appends the four resource arrays, read in
						// parallel.
						if (resources != null) {
							// Create expander object
							this.expander = new PlaylistExpander(
									playlist.getId(),
									playlist.getName());
							
							// If expander created 
							if (this.expander != null) {
								// Load resources
								String[] locations = 
										resources.getStringArray(filesResourceId);
								String[] titles = 
										resources.getStringArray(
												titlesResourceId);
								String[] descriptions = 
										resources.getStringArray(
												descriptionsResourceId);
								String[] trackTypes = 
										resources.getStringArray(
												trackTypesResourceId);
								
								// Expand playlist
								newPlaylist = this.expander
									.withTracks(playlist.getTracks())
									.setRepeatMode(playlist.getRepeatMode())
									.setPlaybackOrder(playlist.getPlaybackOrder())
									.startingAt(playlist.getCurrentIndex())
									.addTracks(locations, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
					
					// If playlist expansion was cancelled
					if (this.expander != null && this.expander.isCancelled()) {
						// This check comes before the result check, so a playlist built by an
						// expander that was cancelled in the meantime is dropped.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					// If a new playlist was generated
					else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null) {
							// Save the playlist object for access by activity
							currentPlaylist = newPlaylist;
							
							if (currentPlaylist != null) {
								// Broadcast that playlist was expanded
								Intent broadcast = new Intent();
								broadcast.setAction("com.torvevio.cheb.hasni.Audio73830.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								broadcast.putExtra(
										"com.torvevio.cheb.hasni.PlaylistManager.extra.PLAYLIST_ID", 
										newPlaylist.getId());
								this.sendBroadcast(broadcast);
							}
						}
						
						// savePlaylist then moves the status on to SAVING and then to SAVED or
						// ERROR_SAVING, and sends its own broadcast.
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, filename);
						}
					}
					else if (!this.cancelled) {
						// Skipped when cancelled, because that case was already reported before
						// expansion.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// Reached when nothing has been loaded yet, so there is no playlist id to
					// report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.torvevio.cheb.hasni.Audio73830.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever playlist is in memory; a null playlist or filename ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(
						currentPlaylist, 
						intent.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.torvevio.cheb.hasni.Audio73830.PlaylistManager.action.CANCEL".equals(action)) {
				
			}
		}
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so cancel takes
			// effect even while the worker is busy with another intent. The intent still goes to
			// super and later reaches onHandleIntent, where the CANCEL branch does nothing.
			if ("com.torvevio.cheb.hasni.Audio73830.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;
				
				if (this.loader != null) {
					this.loader.state = CancelState.CANCELLED;
				}
				
				if (this.expander != null) {
					this.expander.cancel();
				}
				
				// Stopping the service leads to onDestroy, which repeats the loader and expander
				// cancellation.
				this.stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
