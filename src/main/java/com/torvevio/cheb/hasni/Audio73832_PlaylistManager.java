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
 * Service that loads, expands and saves playlists in the background. 
 * 
 * It stores a copy of the current playlist statically, 
 * so is access to it using getCurrentPlaylist()
 */
public class Audio73832_PlaylistManager extends IntentService {

    /* 
     * Static variables 
     */

    /** This is the current playlist, as maintained by the PlaylistManager service */
    private static Playlist currentPlaylist = null;

    /* 
     * Actions
     */

    /** Load a playlist from a specified file. */
    private static final String ACTION_LOAD 
    = "com.torvevio.cheb.hasni.Audio73832.PlaylistManager.action.LOAD";

    /** Expand the current playlist. */
    private static final String ACTION_EXPAND 
    = "com.torvevio.cheb.hasni.Audio73832.PlaylistManager.action.EXPAND";

    /** Save the playlist to a file. */
    private static final String ACTION_SAVE 
    = "com.torvevio.cheb.hasni.Audio73832.PlaylistManager.action.SAVE";

    /** Cancel loading or expanding a playlist. */
    private static final String ACTION_CANCEL 
    = "com.torvevio.cheb.hasni.Audio73832.PlaylistManager.action.CANCEL";

    /* 
     * Extras
     */

    /** The name of the file containing the playlist - used by ACTION_LOAD, ACTION_EXPAND, ACTION_SAVE. */
    private static final String EXTRA_FILENAME 
    = "com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME";

    /** The maximum age of the file containing the playlist in milliseconds - 
     * used by ACTION_LOAD. */
    private static final String EXTRA_MAX_AGE_MILLISECS 
    = "com.torvevio.cheb.hasni.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /** The identifier of a playlist - used by the PLAYLIST_EXPANDED and ERROR broadcasts. */
    private static final String EXTRA_PLAYLIST_ID 
    = "com.torvevio.cheb.hasni.PlaylistManager.extra.PLAYLIST_ID";

    /** The resource ID of an array of names of files containing the playlist's tracks - 
     * used by ACTION_EXPAND. */
    private static final String EXTRA_FILES_RES_ID 
    = "com.torvevio.cheb.hasni.PlaylistManager.extra.FILES_RES_ID";

    /** The resource ID of an array of titles of the corresponding tracks - 
     * used by ACTION_EXPAND. */
    private static final String EXTRA_TITLES_RES_ID 
    = "com.torvevio.cheb.hasni.PlaylistManager.extra.TITLES_RES_ID";

    /** The resource ID of an array of descriptions of the corresponding tracks - 
     * used by ACTION_EXPAND. */
    private static final String EXTRA_DESCRIPTIONS_RES_ID 
    = "com.torvevio.cheb.hasni.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /** The resource ID of an array of the corresponding track types - 
     * used by ACTION_EXPAND. */
    private static final String EXTRA_TRACK_TYPES_RES_ID 
    = "com.torvevio.cheb.hasni.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /** A boolean extra flag indicating whether to save the playlist after it has been expanded 
     * (default if not specified is false)  - used by ACTION_EXPAND. */
    private static final String EXTRA_SAVE_AFTER_EXPANDING 
    = "com.torvevio.cheb.hasni.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** The status of the PlaylistManager - 
     * used by the PLAYLIST_NOT_LOADED and ERROR broadcasts. */
    private static final String EXTRA_STATUS 
    = "com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS";

    /* 
     * Broadcasts
     */

    /** The PlaylistManager broadcasts this when it has successfully loaded a playlist. */
    private static final String BROADCAST_PLAYLIST_LOADED 
    = "com.torvevio.cheb.hasni.Audio73832.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /** The PlaylistManager broadcasts this when it has tried to load a playlist 
     * but did not load it. */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED 
    = "com.torvevio.cheb.hasni.Audio73832.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /** The PlaylistManager broadcasts this when it has expanded the playlist successfully. */
    private static final String BROADCAST_PLAYLIST_EXPANDED 
    = "com.torvevio.cheb.hasni.Audio73832.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /** The PlaylistManager broadcasts this when it has saved the playlist successfully. */
    private static final String BROADCAST_PLAYLIST_SAVED 
    = "com.torvevio.cheb.hasni.Audio73832.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /** This is the response when the PlaylistManager detects an error loading, expanding 
     * or saving the playlist. */
    private static final String BROADCAST_ERROR
    = "com.torvevio.cheb.hasni.Audio73832.PlaylistManager.broadcast.ERROR";

    /*
     * Attributes
     */

    private volatile PlaylistStore playlistStore;
    /**
     * Written by the worker thread and read or cancelled from the main thread in onStartCommand
     * and onDestroy.
     */
    private volatile PlaylistExpander playlistExpander;

    private volatile PlaylistStatus status 
    = PlaylistStatus.UNKNOWN;

    /**
     * Set on the main thread and read on the worker thread. Nothing here sets it back to false, so
     * once set it stays true for every later intent this instance handles.
     */
    private volatile boolean cancelled;

    /*
     * Methods
     */

    /**
     * Construct the service
     */
    public Audio73832_PlaylistManager()
    {
        // Names the worker thread that runs onHandleIntent. Intents are handled one at a time in
        // the order they arrive.
        super("Audio73832_PlaylistManager");

    }

    /**
     * Return the current playlist
     * 
     * @return The current playlist
     */
    static Playlist getCurrentPlaylist() {

        return currentPlaylist;

    }

    /**
     * Returns the loaded playlist only if the load was not cancelled or failed and the file is
     * fresh enough. Otherwise it returns null, and any status it set explains why.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        Playlist playlist = null;

        playlistStore = new PlaylistStore();

        if (playlistStore != null) {

            try {

                // Now is read before the load, so the time spent loading does not add to the age.
                long now = System.currentTimeMillis();

                playlistStore.load(Audio73832_PlaylistManager.this, filename);

                // When the store is cancelled or failed without an exception, no status is set
                // here, so it stays LOADING and null is returned.
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {

                    long age = now - playlistStore.timestamp;

                    // A maxAgeMillis of 0 or less turns off the age check. A negative age
                    // (timestamp after now) counts as stale. For example, with the one-day default
                    // 86400000 and an age of 90000000, the status is STALE and null is returned.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {

                        setStatus(PlaylistStatus.STALE);

                    } else {

                        playlist = playlistStore.getPlaylist(Audio73832_PlaylistManager.this);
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
     * Return the playlist manager status, read from the shared preferences.
     * 
     * @return The status
     */
    static PlaylistStatus getStatus(ContextWrapper context) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The static callers cannot see the instance field, so they read the status that setStatus
        // commits to this same preferences file.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.torvevio.cheb.hasni.Audio73832." + "PlaylistManager", MODE_PRIVATE);

        if (prefs != null) {

            if (prefs.contains("STATUS")) {

                // valueOf throws if the stored string is not a PlaylistStatus name, so only
                // setStatus should write this key.
                status = PlaylistStatus.valueOf(
                        prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

            }

        }

        return status;

    }

    /**
     * Set the current playlist
     * 
     * @param playlist The current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {

        currentPlaylist = playlist;

    }

    /**
     * Return wether the PlaylistManager is expanding the playlist, by reading status 
     * from the shared preferences
     * 
     * @param context
     * @return Whether it is expanding
     */
    static boolean isExpanding(ContextWrapper context) {

        return getStatus(context) 
                == PlaylistStatus.EXPANDING;

    }

    /**
     * Return wether the service is loading or expanding the playlist
     * 
     * @param context
     * @return Whether playlist manager is loading or expanding the playlist
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {

        final PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.LOADING 
                || status == PlaylistStatus.EXPANDING;

    }

    /**
     * Return wether the service is saving or expanding the playlist
     * 
     * @param context
     * @return Whether playlist manager is saving or expanding the playlist
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {

        final PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.SAVING 
                || status == PlaylistStatus.EXPANDING;

    }


    @Override
    public void onCreate() {

        super.onCreate();

    }

    @Override
    public void onDestroy() {

        // While the status is SAVING the store is left as it is, so only a load in progress is
        // marked cancelled here.
        if (status != PlaylistStatus.SAVING && playlistStore != null) {

            if (playlistStore.isRunning() || playlistStore.isPending()) {

                playlistStore.state = CancelState.CANCELLED;

            }

        }


        if (playlistExpander != null) {

            if (playlistExpander.isRunning() 
                    || playlistExpander.isPending()) {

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

                Playlist playlist;

                setStatus(PlaylistStatus.LOADING);

                final String filename 
                = intent.getStringExtra(EXTRA_FILENAME);
                /* Defaults to one day */
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
                        DateUtils.DAY_IN_MILLIS);

                // A missing or empty filename sends an error with no filename extra, since
                // broadcastError leaves out null arguments.
                if (filename == null || "".equals(filename)) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                } else {

                    playlist = loadPlaylist(
                            filename, maxAgeMillis);

                    // The expander is checked too, because the field keeps the expander of an
                    // earlier EXPAND intent on this instance.
                    if (cancelled 
                            || (playlistStore != null && playlistStore.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else {

                        if (playlist != null) {

                            /* Broadcast that the playlist has loaded */

                            if (playlist != null) {

                                final Intent loadedBroadcastIntent = new Intent();

                                loadedBroadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // The static playlist is replaced before the broadcast, so
                                // receivers calling getCurrentPlaylist get the new one.
                                currentPlaylist 
                                = playlist;
                                loadedBroadcastIntent.putExtra(EXTRA_FILENAME, filename);

                                this.sendBroadcast(loadedBroadcastIntent);

                            }

                        } else {

                            /* The playlist was not loaded */

                            final Intent errorIntent = new Intent();

                            errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries why nothing was loaded: STALE, NOT_FOUND, ERROR_LOADING, or
                            // still LOADING if the store failed without an exception.
                            errorIntent.putExtra(EXTRA_STATUS, status.name());
                            errorIntent.putExtra(EXTRA_FILENAME, filename);

                            this.sendBroadcast(errorIntent);

                        }

                    }

                }

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Expanding works on the static current playlist. If there is none,
                // ERROR_EXPANDING is broadcast with no filename or ID.
                final Playlist playlist = getCurrentPlaylist();  

                Playlist expandedPlaylist = null;

                boolean saveAfterExpanding = false;

                if (playlist != null) {

                    final String playlistId = playlist.getId();

                    // All four IDs must be supplied. The default 0 names no resource, so
                    // getStringArray would throw.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs both a non-empty filename and the flag set to true.
                    saveAfterExpanding = (filename != null && !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        // Cleared so the check below does not see the expander from an earlier
                        // intent. The result is that only this one error is broadcast.
                        playlistExpander = null;

                    } else {

                        if (playlist != null) {

                            Resources resources = getResources();

                            if (resources != null) {

                                playlistExpander 
                                = new PlaylistExpander(
                                        playlist.getId(), playlist.getName());

                                if (playlistExpander != null) {

                                    /* Expand the playlist */

                                    final String[] files 
                                    = resources.getStringArray(filesResId);
                                    final String[] titles 
                                    = resources.getStringArray(titlesResId);
                                    final String[] descriptions 
                                    = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes 
                                    = resources.getStringArray(trackTypesResId);

                                    // The expanded playlist keeps the title, repeat mode, playback
                                    // order and current index of the playlist it replaces.
                                    expandedPlaylist 
                                    = playlistExpander.setTitle(
                                            playlist.getTitle()).setRepeatMode(playlist.getRepeatMode()).setPlaybackOrder(
                                                    playlist.getPlaybackOrder()).startingAt(playlist.getCurrentIndex()).addTracks(files, 
                                                            titles, descriptions, trackTypes).build();
                                }

                            }

                        }

                    }

                    if (playlistExpander != null && playlistExpander.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (expandedPlaylist != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        /* Broadcast the expanded playlist */

                        if (expandedPlaylist != null) {

                            final Intent expandedBroadcastIntent = new Intent();

                            expandedBroadcastIntent.setAction(
                                    BROADCAST_PLAYLIST_EXPANDED);
                            expandedBroadcastIntent.addCategory(
                                    Intent.CATEGORY_DEFAULT);

                            // Replaced before the broadcast for the same reason as on load.
                            currentPlaylist 
                            = expandedPlaylist;
                            expandedBroadcastIntent.putExtra(
                                    EXTRA_PLAYLIST_ID, expandedPlaylist.getId());

                            this.sendBroadcast(expandedBroadcastIntent);

                        }

                        // The save runs after EXPANDED is broadcast, so the final status is SAVED
                        // or ERROR_SAVING rather than EXPANDED.
                        if (saveAfterExpanding) {

                            savePlaylist(expandedPlaylist, filename);

                        }

                    } else if (!cancelled) {

                        // Skipped when cancelled, so a cancel before expansion sends only the one
                        // error already broadcast.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);

                    }

                } else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                }

            } else if (ACTION_SAVE.equals(action)) {

                // savePlaylist sets SAVING again. A null current playlist or an empty filename
                // ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = 
                        Audio73832_PlaylistManager.getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {

                /* Nothing to do, cancelling is handled in onStartCommand */

            }

        }

    }

    /**
     * Saves the playlist and broadcasts SAVED. A null playlist, a missing or empty filename, or an
     * IOException gives ERROR_SAVING and an error broadcast instead.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            playlistStore = new PlaylistStore(playlist);

            if (playlistStore != null) {

                try {

                    /* Save the current playlist to the file */

                    playlistStore.save(Audio73832_PlaylistManager.this, 
                            filename);

                    setStatus(PlaylistStatus.SAVED);

                    final Intent savedBroadcastIntent = new Intent();

                    savedBroadcastIntent.setAction(
                            BROADCAST_PLAYLIST_SAVED);
                    savedBroadcastIntent.addCategory(
                            Intent.CATEGORY_DEFAULT);
                    savedBroadcastIntent.putExtra(EXTRA_FILENAME, filename);

                    this.sendBroadcast(savedBroadcastIntent);

                    // Returning here skips the error path below, which every failed or skipped
                    // save reaches.
                    return;

                } catch (IOException e) {

                    // An IOException falls through to ERROR_SAVING and an error broadcast.
                    e.printStackTrace();

                }

            }

        }

        /* Fall-through to here means there was a problem saving the file */

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            /* Check for ACTION_CANCEL */

            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {

                // onStartCommand runs on the main thread before the intent is queued, so a cancel
                // takes effect while onHandleIntent is still busy with an earlier intent. Handled
                // only in onHandleIntent, it would wait behind that intent.
                cancelled = true;

                if (playlistStore != null) {

                    playlistStore.state = CancelState.CANCELLED;

                }

                if (playlistExpander != null) {

                    playlistExpander.cancel();

                }

                // stopSelf() without a start ID stops the service even if other intents are
                // queued.
                stopSelf();

            }

        }

        // The super call queues every intent for onHandleIntent, including CANCEL, which does
        // nothing there.
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Keeps the status in the field for broadcasts and in the preferences for the static getters.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        /* Store the status in shared preferences */

        SharedPreferences prefs 
        = getSharedPreferences("com.torvevio.cheb.hasni.Audio73832." 
                + "PlaylistManager", MODE_PRIVATE);

        if (prefs != null) {

            SharedPreferences.Editor edit = prefs.edit();

            if (edit != null) {

                edit.putString(
                        "STATUS", status.name());

                // commit() writes synchronously on the worker thread, so a status read right after
                // this call already sees the new value.
                edit.commit();

            }

        }

    }

    /**
     * Sends the status set just before the call. A null filename or ID is left out of the
     * broadcast.
     */
    private void broadcastError(String filename, String playlistId) {

        final Intent errorBroadcastIntent = new Intent();

        /* Broadcast the error together with the current status */

        errorBroadcastIntent.setAction(
                BROADCAST_ERROR);
        errorBroadcastIntent.addCategory(
                Intent.CATEGORY_DEFAULT);
        errorBroadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {

            errorBroadcastIntent.putExtra(EXTRA_FILENAME, filename);

        }

        if (playlistId != null) {

            errorBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        }

        this.sendBroadcast(errorBroadcastIntent);

    }

}
