/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and reports each outcome as a broadcast. The current playlist lives in a static field
 * that outlives any service instance: load and expand replace it, and expand and save read it.
 * Each phase goes through setStatus, which stores it in a field and in private SharedPreferences,
 * so the static helpers can read it without a service instance. Cancel intents are caught in
 * onStartCommand on the main thread before they are queued, and set flags the worker checks after
 * each step.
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

public class Audio73839_PlaylistManager extends IntentService
{

	/**
	 * Written on the main thread in onStartCommand and read on the worker thread, hence volatile;
	 * nothing in this class resets it once set.
	 */
	private volatile boolean                     cancelled = false;
	/**
	 * In-memory copy of the last status passed to setStatus; broadcasts send its name and
	 * onDestroy checks it.
	 */
	private volatile PlaylistStatus              status    = PlaylistStatus.UNKNOWN;

	/**
	 * Store of the latest load or save, kept in a field so onStartCommand and onDestroy can mark
	 * it cancelled from another thread.
	 */
	private volatile PlaylistStore               storage;
	/**
	 * Expander of the latest expand, kept in a field so it can be cancelled the same way.
	 */
	private volatile PlaylistExpander            expander;

	/**
	 * Shared by the worker thread and callers of the static accessors; it outlives this service
	 * instance.
	 */
	private static Playlist                      currentPlaylist;

	public Audio73839_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super("Audio73839_PlaylistManager");
	}

	//---------------------------------------------------------------------------------------------
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// one day by default
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

				Playlist loadedPlaylist = null;
				// A missing or empty file name skips loading and reports ERROR_LOADING.
				if (fileName != null && !"".equals(fileName))
				{
					// Returns null unless the file was read and was fresh enough; loadPlaylist
					// sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself.
					loadedPlaylist = loadPlaylist(fileName, maxAge);
					// Cancellation is checked first, so an interrupted load reports an error even
					// if loadPlaylist returned a playlist.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (loadedPlaylist == null)
					{
						// The status in this broadcast, for example STALE or NOT_FOUND, tells
						// receivers why nothing was loaded.
						broadcastPlaylistNotLoaded(fileName);
					}
					else
					{
						broadcastPlaylistLoaded(fileName, loadedPlaylist);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			}

			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Expand works on whatever playlist is current when the intent is handled; the
				// local copy keeps this run on one playlist.
				final Playlist playlistToExpand      = currentPlaylist;
				// Captured up front so the error broadcasts below can name the playlist.
				final String playlistIdToExpand      = playlistToExpand != null ? playlistToExpand.getId() : null;

				Playlist expandedPlaylist            = null;

				if (playlistToExpand != null)
				{
					final int filesResId             = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId            = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId      = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId        = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String fileName            = intent.getStringExtra(EXTRA_FILENAME);
					// The save flag counts only when a non-empty file name is supplied.
					final boolean saveAfterExpanding = fileName == null || "".equals(fileName) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						// With expander cleared and expandedPlaylist null, none of the checks
						// below sends a second error broadcast.
						expander = null;
					}
					else if (playlistToExpand != null)
					{
						final Resources res = getResources();
						if (res != null)
						{
							final String[] files;
							final String[] titles;
							final String[] descriptions;
							final String[] trackTypes;

							// Stored in the field before building so a concurrent cancel or
							// onDestroy can reach it mid-build.
							expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
							if (expander != null)
							{
								files        = res.getStringArray(filesResId);
								titles       = res.getStringArray(titlesResId);
								descriptions = res.getStringArray(descriptionsResId);
								trackTypes   = res.getStringArray(trackTypesResId);
								// The builder takes the current playlist's description, repeat
								// mode, order and tracks, then appends tracks from the four
								// resource arrays.
								expandedPlaylist = expander
										.setDescription(playlistToExpand.getDescription())
										.setRepeatMode(playlistToExpand.getRepeatMode())
										.setPlaybackOrder(playlistToExpand.getPlaybackOrder())
										.withTracks(playlistToExpand.getTracks())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// A cancel during the build takes precedence over any playlist the build
					// returned.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistIdToExpand);
					}
					else if (expandedPlaylist == null && !cancelled)
					{
						// Reached when nothing was built and no cancel flag was seen.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistIdToExpand);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						broadcastPlaylistExpanded(expandedPlaylist);
						// Saving comes after the expanded broadcast, which has already made
						// expandedPlaylist the current playlist.
						if (saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, fileName);
						}
					}
				}
				else
				{
					// No current playlist, so the error carries neither file name nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}

			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlistToSave = currentPlaylist;
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// savePlaylist reports ERROR_SAVING if currentPlaylist is null or the name is
				// missing or empty.
				savePlaylist(playlistToSave, fileName);
			}

			else if (ACTION_CANCEL.equals(action))
			{
			}
		}
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread, so a cancel takes effect at once instead of waiting in the
		// queue behind the running job.
		if (intent != null)
		{
			if (ACTION_CANCEL.equals(intent.getAction()))
			{
				// These flags are what the worker's cancellation checks read.
				cancelled = true;
				if (storage != null)
				{
					storage.state = CancelState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}
		// Every intent, cancel included, is still queued; a cancel then reaches the empty branch
		// in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void onDestroy()
	{
		// A store that is saving is not cancelled here, so stopping the service does not cut a
		// save short.
		if (status != PlaylistStatus.SAVING)
		{
			if (storage != null)
			{
				if (storage.isRunning() || storage.isPending())
					storage.state = CancelState.CANCELLED;
			}
		}
		if (expander != null)
		{
			if (expander.isRunning() || expander.isPending())
				expander.cancel();
		}
		super.onDestroy();
	}

	//---------------------------------------------------------------------------------------------
	static boolean isExpanding(ContextWrapper cw)
	{
		// The static helpers read the persisted status rather than the field, so they need no
		// service instance.
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	//---------------------------------------------------------------------------------------------
	static boolean isLoadingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	//---------------------------------------------------------------------------------------------
	static boolean isSavingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	//---------------------------------------------------------------------------------------------
	static PlaylistStatus readStatus(ContextWrapper cw)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Same preferences file and key that setStatus writes.
		SharedPreferences prefs = cw.getSharedPreferences(PLAYLIST_MANAGER_PACKAGE, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains(KEY_STATUS))
			{
				// Enum.valueOf throws IllegalArgumentException if the stored string is not a
				// PlaylistStatus name.
				status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	//---------------------------------------------------------------------------------------------
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	//---------------------------------------------------------------------------------------------
	static void setCurrentPlaylist(Playlist playlist)
	{
		// Sets the playlist that later EXPAND and SAVE intents act on; the next successful load or
		// expand replaces it.
		currentPlaylist = playlist;
	}

	//---------------------------------------------------------------------------------------------
	private void setStatus(PlaylistStatus newStatus)
	{
		// The field is set first so broadcasts sent after this call carry the new name.
		status = newStatus;

		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PACKAGE, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null)
			{
				prefsEdit.putString(KEY_STATUS, status.name());
				// commit writes synchronously, so the status is stored before any following
				// broadcast and readStatus in a receiver sees it.
				prefsEdit.commit();
			}
		}
	}

	//---------------------------------------------------------------------------------------------
	private Playlist loadPlaylist(String filename, long maxAgeMS)
	{
		Playlist playlist = null;
		storage = new PlaylistStore();
		if (storage != null)
		{
			try
			{
				// Time is taken before the load, so the load's own duration never counts toward
				// age.
				long current = System.currentTimeMillis();

				storage.load(this, filename);
				// If the store was cancelled or failed, status stays LOADING and null is returned.
				if (!storage.isCancelled() && !storage.hasFailed())
				{
					long age = current - storage.timestamp;
					// Age is measured from the store's timestamp. With the default maxAge of
					// 86,400,000 ms, a file written 90,000,000 ms ago is STALE; a timestamp in the
					// future, giving a negative age, is STALE too; a maxAge of 0 or less turns the
					// check off.
					if (maxAgeMS > 0L && (age  < 0L || age > maxAgeMS))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException is caught before IOException because it is a subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	//---------------------------------------------------------------------------------------------
	private void broadcastPlaylistLoaded(String fileName, Playlist playlist)
	{
		if (playlist != null)
		{
			Intent broadcast = new Intent();
			broadcast.setAction(ACTION_PLAYLIST_LOADED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// The playlist is not put in the broadcast; it is stored first so receivers can fetch
			// it with getCurrentPlaylist.
			currentPlaylist = playlist;
			broadcast.putExtra(EXTRA_FILENAME, fileName);
			sendBroadcast(broadcast);
		}
	}

	//---------------------------------------------------------------------------------------------
	private void broadcastPlaylistNotLoaded(String fileName)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		broadcast.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(broadcast);
	}

	//---------------------------------------------------------------------------------------------
	private void broadcastError(String fileName, String playlistId)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		// File name and id are added only when known, so receivers must handle either one being
		// absent.
		if (fileName != null)
		{
			broadcast.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null)
		{
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcast);
	}

	//---------------------------------------------------------------------------------------------
	private void savePlaylist(final Playlist playlist, String fileName)
	{
		if (playlist != null && fileName != null && !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);
			// A store wrapping this playlist, kept in the field so cancel and onDestroy can reach
			// it.
			storage = new PlaylistStore(playlist);
			if (storage == null)
			{
				return;
			}
			try
			{
				storage.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);

				Intent broadcast = new Intent();
				broadcast.setAction(ACTION_PLAYLIST_SAVED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_FILENAME, fileName);
				sendBroadcast(broadcast);
				// Returning here skips the error reporting at the end.
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// Reached on a null playlist, a missing or empty file name, or an IOException from save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	//---------------------------------------------------------------------------------------------
	private void broadcastPlaylistExpanded(Playlist newPlaylist)
	{
		if (newPlaylist != null)
		{
			Intent broadcast = new Intent();
			broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// As with loading, the playlist is stored before the broadcast and only its id is
			// sent.
			currentPlaylist = newPlaylist;
			broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
			sendBroadcast(broadcast);
		}
	}

	//---------------------------------------------------------------------------------------------
	public static final String PACKAGE                       = "com.torvevio.cheb.hasni";
	/**
	 * Also the name of the SharedPreferences file that holds the status.
	 */
	public static final String PLAYLIST_MANAGER_PACKAGE      = PACKAGE + ".Audio73839.PlaylistManager";

	public static final String ACTION_LOAD                   = PLAYLIST_MANAGER_PACKAGE + ".action.LOAD";
	public static final String ACTION_EXPAND                 = PLAYLIST_MANAGER_PACKAGE + ".action.EXPAND";
	public static final String ACTION_SAVE                   = PLAYLIST_MANAGER_PACKAGE + ".action.SAVE";
	public static final String ACTION_CANCEL                 = PLAYLIST_MANAGER_PACKAGE + ".action.CANCEL";

	public static final String ACTION_PLAYLIST_LOADED        = PLAYLIST_MANAGER_PACKAGE + ".broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED    = PLAYLIST_MANAGER_PACKAGE + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED      = PLAYLIST_MANAGER_PACKAGE + ".broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED         = PLAYLIST_MANAGER_PACKAGE + ".broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR 				 = PLAYLIST_MANAGER_PACKAGE + ".broadcast.ERROR";

	/**
	 * Extra keys use a different prefix from the action strings.
	 */
	public static final String EXTRA_FILENAME				 = PACKAGE + ".PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID			 = PACKAGE + ".PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS                  = PACKAGE + ".PlaylistManager.extra.STATUS";

	public static final String EXTRA_MAX_AGE_MILLISECS       = PACKAGE + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING    = PACKAGE + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_FILES_RES_ID            = PACKAGE + ".PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID           = PACKAGE + ".PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID     = PACKAGE + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID      = PACKAGE + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Preference key under which setStatus stores the status enum name.
	 */
	static final String        KEY_STATUS                    = "STATUS";

}
