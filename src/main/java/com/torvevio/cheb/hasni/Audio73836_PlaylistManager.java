/*
 * Runs playlist work on the IntentService worker thread. A load request reads a stored playlist
 * through PlaylistStore and checks its age. An expand request appends tracks from string-array
 * resources to the shared current playlist through PlaylistExpander. A save request writes the
 * current playlist to a file. Each step records a PlaylistStatus in a field and in
 * SharedPreferences, so other components can poll it through the static helpers, and results go
 * out as broadcasts. Cancel intents act in onStartCommand on the main thread, where they flag the
 * running store or expander.
 */
package com.torvevio.cheb.hasni;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

// An IntentService that loads, expands and saves playlists.
// It also temporarily stores the current playlist for other components to use.
public class Audio73836_PlaylistManager extends IntentService {
	
	/**
	 * onHandleIntent and onStartCommand match these action strings by equality against the
	 * intent's action.
	 */
	public static final String ACTION_PREFIX			= "com.torvevio.cheb.hasni.Audio73836.PlaylistManager.action.";
	public static final String ACTION_LOAD				= ACTION_PREFIX + "LOAD";
	public static final String ACTION_EXPAND			= ACTION_PREFIX + "EXPAND";
	public static final String ACTION_SAVE				= ACTION_PREFIX + "SAVE";
	public static final String ACTION_CANCEL			= ACTION_PREFIX + "CANCEL";
	
	public static final String BROADCAST_PREFIX			= "com.torvevio.cheb.hasni.Audio73836.PlaylistManager.broadcast.";
	/**
	 * Receivers tell outcomes apart by action; every failure and cancellation uses
	 * BROADCAST_ERROR, with the status name in EXTRA_STATUS.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED			= BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED	 	= BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED			= BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED				= BROADCAST_PREFIX + "PLAYLIST_SAVED";
	
	public static final String BROADCAST_ERROR						= BROADCAST_PREFIX + "ERROR";
	
	public static final String EXTRA_PREFIX								= "com.torvevio.cheb.hasni.PlaylistManager.extra.";
	public static final String EXTRA_FILENAME 				 			= EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS 					= EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS								= EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_FILES_RES_ID 						= EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID 						= EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID   				= EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID					= EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING				= EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID						= EXTRA_PREFIX + "PLAYLIST_ID";
	
	/**
	 * Name of the SharedPreferences file; the status is kept there under SP_KEY_STATUS as a
	 * PlaylistStatus constant name.
	 */
	public static final String SP_KEY_PREFIX				= "com.torvevio.cheb.hasni.Audio73836.PlaylistManager";
	public static final String SP_KEY_STATUS						= "STATUS";
	
	/**
	 * Static, so it outlives this service instance and stays readable by other components in the
	 * process; a successful load or expand sets it, and expand and save read it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because the worker thread writes it while onDestroy on the main thread reads it.
	 */
	private volatile PlaylistStatus	status				= PlaylistStatus.UNKNOWN;
		
	/**
	 * Volatile because onStartCommand on the main thread reads these to cancel them while
	 * onHandleIntent assigns them on the worker thread.
	 */
	private volatile PlaylistStore		playlistFile;
	private volatile PlaylistExpander	playlistExpander;
	
	/**
	 * Set only by a cancel intent and never cleared here, so every later request handled by the
	 * same instance takes its cancelled path.
	 */
	private volatile boolean			cancelled;
	
	
	public Audio73836_PlaylistManager() {
		super("Audio73836_PlaylistManager");
	}
	
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	/**
	 * Returns the playlist only when the load was neither cancelled nor failed and the data is not
	 * older than maxAge; otherwise returns null with status STALE, NOT_FOUND or ERROR_LOADING. If
	 * the load is cancelled or fails without an exception, the status stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		
		playlistFile = new PlaylistStore();
        if (playlistFile != null) {
			try {
				// Taken before loading, so the time spent reading does not count toward the age.
				long now = System.currentTimeMillis();

				playlistFile.load(this, filename);

				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					long age = now - playlistFile.timestamp;

					// A maxAge of zero or less turns the age check off. With the default of one
					// day, 86,400,000 ms, data saved 25 hours earlier has an age of 90,000,000 ms
					// and is stale. A negative age means a timestamp in the future and is also
					// stale.
					if (maxAge > 0) {
						if (age < 0 || age > maxAge) {
							saveStatus(PlaylistStatus.STALE);
							
				        	// Clearing filename is what makes the stale case skip getPlaylist
				        	// below.
				        	filename = null;
						}
					}
					
					if (filename != null) {
						playlist = playlistFile.getPlaylist(this);
						saveStatus(PlaylistStatus.FRESH);
					}
				}
		    }

			catch (FileNotFoundException fnfe) {
				saveStatus(PlaylistStatus.NOT_FOUND);
			}
			
			catch (IOException ioe) {
				ioe.printStackTrace();
	    		saveStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
        
        return playlist;
	}
	
	
	/**
	 * Returns UNKNOWN when nothing has been stored. valueOf throws IllegalArgumentException if the
	 * stored string does not name a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sp = contextWrapper.getSharedPreferences(Audio73836_PlaylistManager.SP_KEY_PREFIX, Context.MODE_PRIVATE);
        if (sp != null) {
			if (sp.contains(Audio73836_PlaylistManager.SP_KEY_STATUS)) {
				status = PlaylistStatus.valueOf(sp.getString(Audio73836_PlaylistManager.SP_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
        return status;
	}

	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	
	/**
	 * A null playlist, or a null or empty filename, skips writing and falls through to
	 * ERROR_SAVING and an error broadcast, the same path an IOException takes.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = false;
		
		if (playlist == null) {
			error = true;
		}
		else if (filename == null || "".equals(filename)) {
			error = true;
		}
		
		if (!error) {
			saveStatus(PlaylistStatus.SAVING);
			
			playlistFile = new PlaylistStore(playlist);
	        if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					
					saveStatus(PlaylistStatus.SAVED);
	
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					
					sendBroadcast(broadcastIntent);
				}
				
				catch (IOException ioe) {
					error = true;
					
					ioe.printStackTrace();
				}
			}
		}
		
		
		if (error) {
			saveStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(filename, null);
		}
	}
	
	
	/**
	 * The field is set first so that broadcastError reads the new status. commit is synchronous,
	 * so a readStatus call made right after sees the value; blocking is acceptable on the worker
	 * thread.
	 */
	private void saveStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences sp = getSharedPreferences(SP_KEY_PREFIX, Context.MODE_PRIVATE);
        if (sp != null) {
			Editor ed = sp.edit();
			if (ed != null) {
	            ed.putString(SP_KEY_STATUS, status.name());
	            ed.commit();
			}
		}
	}

	
	/**
	 * EXTRA_STATUS comes from the status field, so callers record the failing status with
	 * saveStatus before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}	
		
		sendBroadcast(broadcastIntent);
	}
	
	
	/**
	 * These helpers read the persisted status, so they report the last recorded step even after
	 * the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
	}


	/**
	 * A playlist store is not cancelled while status is SAVING, which lets a write in progress
	 * finish; the expander is cancelled whatever the status.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
	        if (playlistFile != null) {
	        	if (playlistFile.isRunning() || playlistFile.isPending()) {
	        		playlistFile.state = CancelState.CANCELLED;
				}
			}
		}
        
        if (playlistExpander != null) {
        	if (playlistExpander.isRunning() || playlistExpander.isPending()) {
        		playlistExpander.cancel();
        	}
        }
    	
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				saveStatus(PlaylistStatus.LOADING);
				
		        String filename = intent.getStringExtra(EXTRA_FILENAME);
		        // Without the extra, maxAge defaults to one day.
		        long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				
				boolean error = false;
				
				if (filename != null && ! "".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					
					if (!cancelled) {
						// Cancellation can arrive during the load, so both the flag and the
						// store's own cancelled state are checked before the result is published.
						if ((playlistFile == null || !playlistFile.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
							if (playlist != null) {
								if (playlist != null) {
									Intent broadcastIntent = new Intent();
									broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
									broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
									setCurrentPlaylist(playlist);
									
									broadcastIntent.putExtra(EXTRA_FILENAME, filename);
									
									sendBroadcast(broadcastIntent);
								}
							}
							else {
								// A null playlist that was not cancelled is reported as not
								// loaded, not as an error; EXTRA_STATUS carries the reason, such
								// as STALE or NOT_FOUND.
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
								broadcastIntent.putExtra(EXTRA_STATUS, status.name());
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								
								sendBroadcast(broadcastIntent);
							}				
						}
						else {
							saveStatus(PlaylistStatus.CANCELLED_LOADING);
							
							broadcastError(filename, null);
						}
					}
					else {
						saveStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
					}
				}
				
				else {
					// A missing or empty filename is an error without any attempt to load.
					error = true;
				}
				
				if (error) {
					saveStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
				}
			}
			
			else if (ACTION_EXPAND.equals(action)) {
				// Set before any check, so isExpanding reports true during the whole expansion.
				saveStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = getCurrentPlaylist();
				boolean error = false;
				String playlistId = null;
				
		        if (playlist != null) {
		        	playlistId = playlist.getId();
		        	
		        	// All four ids must be supplied: 0 is not a valid resource id, and
		        	// getStringArray would throw Resources.NotFoundException.
		        	int filesResId = intent.getIntExtra(Audio73836_PlaylistManager.EXTRA_FILES_RES_ID, 0);
		        	int titlesResId = intent.getIntExtra(Audio73836_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
		        	int descResId = intent.getIntExtra(Audio73836_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
		        	int typesResId = intent.getIntExtra(Audio73836_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
		        	String filename = intent.getStringExtra(Audio73836_PlaylistManager.EXTRA_FILENAME);
		        	// Saving after expansion is honoured only when a non-empty filename is given.
		        	boolean saveAfterExpanding = (filename != null && !"".equals(filename)) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
		        	
		        	
		    		if (!cancelled) {
						if (playlist != null) {
							Resources res = getResources();
					        if (res != null) {
					    		playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
						        	
						        if (playlistExpander != null) {
						    		String[] files = res.getStringArray(filesResId);
						    		String[] titles = res.getStringArray(titlesResId);
						    		String[] descriptions = res.getStringArray(descResId);
						    		String[] trackTypes = res.getStringArray(typesResId);
						    		
						    		// The builder starts from the existing playlist's description,
						    		// repeat mode, playback order and tracks, then appends the
						    		// four parallel arrays. The result replaces the current
						    		// playlist only in the success branch below.
						    		playlist = playlistExpander.setDescription(playlist.getDescription())
						    									.setRepeatMode(playlist.getRepeatMode())
						    									.setPlaybackOrder(playlist.getPlaybackOrder())
						    									.withTracks(playlist.getTracks())
						    									.addTracks(files, titles, descriptions, trackTypes)
						    									.build();
						    	}
						    	else {
						    		playlist = null;
							    }
					        }
					        else {
					        	playlist = null;
					        }
						}
			        	else {
			        		playlist = null;
			        	}
		    		}
					else {
						saveStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlistId);
						playlistExpander = null;
						
						playlist = null;
					}
		    		
			        // A cancel that arrives during build leaves the expander cancelled; the
			        // expanded result is then dropped and the current playlist stays unchanged.
			        if (playlistExpander != null && playlistExpander.isCancelled()) {
						saveStatus(PlaylistStatus.CANCELLED_EXPANDING);
				
						broadcastError(null, playlistId);
			        }
			        else if (playlist != null) {
						saveStatus(PlaylistStatus.EXPANDED);
						
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				
							setCurrentPlaylist(playlist);
							
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							
							sendBroadcast(broadcastIntent);
						}
						
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
	        		}
	        		else if (!cancelled) {
						error = true;
			        }			     
				}
		        else {
					error = true;
		        }
		        
		        if (error) {
					saveStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, playlistId);
				}
			}
			
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again; setting it here first makes isSavingOrExpanding
				// true before any checks run.
				saveStatus(PlaylistStatus.SAVING);

				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			}
			
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	
	/**
	 * Runs on the main thread when the intent is delivered, before it is queued for the worker. A
	 * cancel therefore reaches a job that is already running by setting the flags, and the queued
	 * cancel intent then does nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				
		        if (playlistFile != null) {
		    		playlistFile.state = CancelState.CANCELLED;
				}
		        
		        if (playlistExpander != null) {
		        	playlistExpander.cancel();
		        }
				
				// Then tell this IntentService to stop. Once it's done with any
				// current work, it'll be torn down.
	            stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

}
