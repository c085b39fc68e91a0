/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: LOAD reads a stored
 * playlist and keeps it only if it is young enough, EXPAND rebuilds the current playlist with
 * tracks from string-array resources and can then save it, and SAVE writes the current playlist to
 * a file. Each step records its progress through setStatus, which updates the volatile field and
 * also persists the status name in shared preferences, so the static query helpers can report it
 * without a service instance. Results leave through broadcasts, and on success the playlist itself
 * is placed in the static currentPlaylist before the broadcast is sent. A CANCEL intent is caught
 * in onStartCommand on the main thread, where it raises the cancelled flag, marks the store and
 * expander cancelled and stops the service, while onHandleIntent checks those flags after each
 * long step.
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

/**
 * Used to load and expand playlist data in background
 */
public class Audio73826_PlaylistManager extends IntentService {
    
    // Stores the current playlist
    private static Playlist currentPlaylist = null;
 
    // These variables will have their contents accessed by different threads. They should be
    //   declared volatile.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent in onStartCommand and never cleared here, so once set, every
     * later LOAD and EXPAND handled by this instance is reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Holds the expander from the latest EXPAND so the main thread can cancel it; LOAD also checks
     * it for a cancelled state.
     */
    private volatile PlaylistExpander expander;
    /**
     * Replaced by each load or save; the main thread marks it cancelled through its state field.
     */
    private volatile PlaylistStore store;

    /**
     * Constructor
     */
    public Audio73826_PlaylistManager() {
        // The string names the worker thread that IntentService creates.
        super("Audio73826_PlaylistManager");
    }
    
    /**
     * @return Static variable whose value may change from one thread to the next
     */
    static Playlist getCurrentPlaylist() {
        // Returns whatever LOAD, EXPAND or setCurrentPlaylist last stored, or null before any of
        // them has.
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when it is fresh, otherwise null. On a null result the
     * status is STALE, NOT_FOUND or ERROR_LOADING, or stays LOADING when the store reports
     * cancellation or failure. A maxAgeMillisecs of zero or less accepts a file of any age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Load the playlist from local storage only if it is not stale. Get current time
                //   to determine non-stale files
                long currentTime = System.currentTimeMillis();
                
                // currentTime is read before the load, so the time spent loading does not count
                // toward the file's age.
                store.load(this, filename);
                
                // Nothing to return if the store was cancelled or failed
                if (store.isCancelled() || store.hasFailed()) {
                    return playlist;
                }

                // Example: with the default one-day limit of 86,400,000 ms, a file saved two hours
                // earlier has an age of 7,200,000 and is FRESH. A timestamp later than currentTime
                // gives a negative age and is STALE unless the limit is zero or less.
                long fileAge = currentTime - store.timestamp;
                if (maxAgeMillisecs <= 0 ||
                        fileAge >= 0 && fileAge <= maxAgeMillisecs) {
                    playlist = store.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException e) {
                // Java requires the subclass FileNotFoundException to be caught before
                // IOException; catching it first gives a missing file its own NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }
    
    /**
     * @return Retrieve status stored in shared preferences
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // Reads the same preferences file and key that setStatus writes, so any component with a
        // context can query it; UNKNOWN is returned when nothing has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                contextWrapper.getSharedPreferences(
                        "com.torvevio.cheb.hasni.Audio73826.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // setStatus stores name(), which valueOf maps back to the same constant.
            status = PlaylistStatus.valueOf(
                    prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        
        return status;
    }
    
    /**
     * Use to update current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Changes neither the persisted status nor sends any broadcast.
        currentPlaylist = playlist;
    }
    
    /**
     * Writes the playlist and broadcasts PLAYLIST_SAVED with the filename. A null playlist, a null
     * or empty filename, or an IOException falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            
            store = new PlaylistStore(playlist);
            if (store == null) {
                return;
            }
            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                
                // Send an intent after saving the playlist, to be accessed by other Activities.
                Intent response = new Intent();
                response.setAction("com.torvevio.cheb.hasni.Audio73826.PlaylistManager.broadcast.PLAYLIST_SAVED");
                response.addCategory(Intent.CATEGORY_DEFAULT);
                response.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(response);
                return; // If successful, go no further
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // If any error occurs
        setStatus(PlaylistStatus.ERROR_SAVING);
        // broadcastError reads the status field, so ERROR_SAVING must be set first for the
        // broadcast to carry it.
        broadcastError(filename, null);
    }
        
    /**
     * Set status field in shared prefs
     */
    private void setStatus(PlaylistStatus newStatus) {
        // broadcastError and onDestroy read the field, while the static query methods read the
        // preference copy.
        status = newStatus;
        
        // Also update status stored in shared prefs

        SharedPreferences prefs =
                getSharedPreferences(
                        "com.torvevio.cheb.hasni.Audio73826.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit writes synchronously on the calling thread, unlike apply, so the stored
                // value is current before the next step runs.
                editor.commit();
            }
        }
    }
    
    /**
     * Sends a broadcast containing the status string
     */
    private void broadcastError(String filename, String playlistId) {
        // Send an intent indicating there was an error
        Intent response = new Intent();
        // STATUS carries the current field value, so callers set the failing status before
        // calling. Filename and playlist id are added only when non-null, which lets LOAD and SAVE
        // errors name the file and EXPAND errors name the playlist.
        response.setAction("com.torvevio.cheb.hasni.Audio73826.PlaylistManager.broadcast.ERROR");
        response.addCategory(Intent.CATEGORY_DEFAULT);
        response.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            response.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            response.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(response);
    }
    
    /**
     * @param contextWrapper
     * @return Retrieves the current status and determines whether the service is expanding
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Works from the persisted value, so any component can call it without binding to the
        // service.
        PlaylistStatus status = getStatus(contextWrapper);
        
        return (status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * @param contextWrapper
     * @return Retrieves the current status and determines whether the service is loading
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        
        // SAVING does not count here.
        return (status == PlaylistStatus.LOADING 
                || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * @return Retrieves the current status and determines whether the service is saving or expanding
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        
        // LOADING does not count here.
        return (status == PlaylistStatus.SAVING 
                || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store whose status is SAVING is not asked to cancel, so a write in progress is not
        // interrupted.
        if (status != PlaylistStatus.SAVING
                && store != null && (store.isRunning() || store.isPending())) {
            // If cancelling a store load/save, only request cancellation if status is not SAVING.
            store.state = CancelState.CANCELLED;
        }
        
        // Cancel a running playlist expansion
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            // Runs on the main thread while build may still be running on the worker thread; the
            // EXPAND branch checks isCancelled afterwards and reports CANCELLED_EXPANDING.
            expander.cancel();
        }
        
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time in arrival order, so LOAD,
        // EXPAND and SAVE never overlap each other.
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.torvevio.cheb.hasni.Audio73826.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before any validation, so isLoadingOrExpanding reports true
                // for the whole request.
                setStatus(PlaylistStatus.LOADING);
                
                final String filename = intent.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME");
                // The default of 60*60*24*1000 is 86,400,000 ms, one day.
                final long maxAgeMillisecs = intent.getLongExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        60 * 60 * 24 * 1000);

                // Immediately return if name of file is invalid
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                // Load playlist
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Cancellation is detected three ways: the CANCEL flag, a store marked cancelled
                // by onStartCommand, or an expander left cancelled by an earlier EXPAND.
                if (cancelled || (store != null && store.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {    // Not cancelled
                
                    if (playlist != null) {
                        if (playlist != null) {
                            // Send a loaded message with filename; receivers retrieve the
                            //   associated Playlist from currentPlaylist
                            Intent response = new Intent();
                            response.setAction("com.torvevio.cheb.hasni.Audio73826.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            response.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is published before sendBroadcast, so a receiver
                            // calling getCurrentPlaylist already sees it.
                            currentPlaylist = playlist;
                            response.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(response);
                        }
                    } else {
                        Intent response = new Intent();
                        response.setAction("com.torvevio.cheb.hasni.Audio73826.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        response.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS tells receivers why nothing was returned, such as STALE,
                        // NOT_FOUND or ERROR_LOADING, or LOADING when the store reported failure.
                        response.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS", status.name());
                        response.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(response);
                    }
                }
            } else if ("com.torvevio.cheb.hasni.Audio73826.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                
                String playlistId = null;
                Playlist expandedPlaylist = null;
                // Read once into a local, so the whole expansion works on one playlist even if the
                // static is replaced meanwhile.
                Playlist current = currentPlaylist;
                if (current != null) {
                    playlistId = current.getId();
                    // Each id must name a string-array resource. The default 0 names none, and
                    // getStringArray throws Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME");
                    // A save after expanding needs both a non-empty filename and
                    // SAVE_AFTER_EXPANDING set to true.
                    boolean savePlaylist = (intent != null
                            && filename != null && !"".equals(filename)
                            && intent.getBooleanExtra(
                                                    "com.torvevio.cheb.hasni.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                                    false));
                    // The field is read once here. A CANCEL that arrives after this point is seen
                    // only through the expander's own cancelled state.
                    boolean cancelled = this.cancelled;

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                        expander = null;
                    } else if (current != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(current.getId(),
                                                            current.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The builder takes the current playlist's description, repeat
                                // mode, playback order and current index, then the four parallel
                                // arrays, and build returns the expanded playlist.
                                expandedPlaylist = expander
                                        .setDescription(current.getDescription())
                                        .setRepeatMode(current.getRepeatMode())
                                        .setPlaybackOrder(current.getPlaybackOrder())
                                        .startingAt(current.getCurrentIndex())
                                        .addTracks(files,
                                            titles,
                                            descriptions,
                                            trackTypes)
                                        .build();
                            }
                        }
                    }
    
                    // Checked before the result, so a cancel that lands during build reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            
                            // Send an intent after expanding the playlist, to be accessed by other Activities.
                            if (expandedPlaylist != null) {
                                Intent response = new Intent();
                                response.setAction("com.torvevio.cheb.hasni.Audio73826.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                response.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaces the current playlist before broadcasting, so receivers
                                // given PLAYLIST_ID read the expanded one.
                                currentPlaylist = expandedPlaylist;
                                response.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                                sendBroadcast(response);
                            }

                            // Save the expanded playlist if requested
                            if (savePlaylist) {
                                // savePlaylist then moves the status from EXPANDED to SAVING and
                                // on to SAVED or ERROR_SAVING, and sends its own broadcast.
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else if (!cancelled) {
                            // Reached when resources were unavailable or build returned null
                            // without any cancel.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {    // currentPlaylist == null
                    // Expansion needs a playlist already published by LOAD or setCurrentPlaylist.
                    // playlistId is still null here, so the broadcast carries no id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
                
            } else if ("com.torvevio.cheb.hasni.Audio73826.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set here and again inside savePlaylist; with no current playlist or no
                // filename the request ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                
                final String filename = intent.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME");
                
                // Save the current playlist
                savePlaylist(currentPlaylist, filename);
            } else if ("com.torvevio.cheb.hasni.Audio73826.PlaylistManager.action.CANCEL".equals(action)) {
                
            }
        }

    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL acts at once instead of
        // waiting behind the intent the worker is processing.
        if (intent != null && "com.torvevio.cheb.hasni.Audio73826.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (store != null) {
                store.state = CancelState.CANCELLED; 
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf(); // Calls onDestroy()
        }
        
        // The CANCEL intent still goes to the superclass, which queues it like any other;
        // onHandleIntent does no work for that action.
        return super.onStartCommand(intent, flags, startId);
    }
}
