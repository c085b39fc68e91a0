/*
 * Keeps one in-memory audio cache and hands the actual work to other services: AudioCacheSaver,
 * AudioCacheLoader and FileDownloader, plus a FileDeleteTask for deletes. Three broadcast
 * receivers registered in onCreate report the results back; each checks the result against the
 * file or URI being tracked, updates the cache and sends an AudioCache broadcast to the app.
 * Switching caches takes two steps: switchCache records pendingFile and saves the current cache,
 * and when the saver reports back, its receiver loads the pending file. The TrackLoader methods
 * delegate to the cache and return neutral values once onDestroy has cleared it.
 */
package com.torvevio.cheb.hasni;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements TrackLoader {
    /**
     * The current cache map. It is replaced outright when a load completes and set to null in
     * onDestroy, which is why every delegating method checks it for null.
     */
    TrackLoader cache = new AudioCacheMap();
    /**
     * File the current cache was loaded from, or empty until a load completes. switchCache and
     * onDestroy save back to this name.
     */
    String loadedFile = "";
    boolean loading, saving;
    CacheListener listener;
    /**
     * savingFile and loadingFile hold the name of the save or load in progress, and the receivers
     * ignore results for any other name. pendingFile is the cache to load once the current save
     * finishes.
     */
    String loadingFile, savingFile, pendingFile = "";
    private final Handler handler = new Handler();
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    /*
     * Returns a binder giving clients access to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    /**
     * Returning true makes the system call onRebind, rather than onBind, when clients bind again
     * after all have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public void onCreate() {
        // A real map replaces a missing or shared EMPTY cache, so that the listener below is
        // attached to a map this service owns.
        if(cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        // Cache changes are routed through ServiceCacheListener to this service.
        cache.setListener(new ServiceCacheListener(this));
        if(downloaderReceiver == null) {
            // The downloader receiver listens for all four FileDownloader outcomes. The receivers
            // below do the same for the saver and the loader.
            IntentFilter intentFilter = new IntentFilter("com.torvevio.cheb.hasni.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.torvevio.cheb.hasni.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.torvevio.cheb.hasni.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.torvevio.cheb.hasni.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if(downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, intentFilter);
            }
        }
        if(saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.torvevio.cheb.hasni.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.torvevio.cheb.hasni.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.torvevio.cheb.hasni.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if(saverReceiver != null) {
                registerAppReceiver(saverReceiver, intentFilter);
                // Clearing savingFile on registration means a stale name cannot make saveCache
                // skip a new save of the same file.
                saving = false;
                savingFile = "";
            }
        }
        if(loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.torvevio.cheb.hasni.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.torvevio.cheb.hasni.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.torvevio.cheb.hasni.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if(loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, intentFilter);
                // Clearing loadingFile likewise stops a stale name from blocking loadCache.
                loading = false;
                loadingFile = "";
            }
        }
    }

    /**
     * On API 33 and later the receiver is registered as not exported, so broadcasts from other
     * apps do not reach it. Older versions use the plain overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered and the in-progress names cleared before the final save, so
        // the savingFile check in saveCache cannot skip that save.
        if(downloaderReceiver != null) {
            this.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if(saverReceiver != null) {
            this.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if(loaderReceiver != null) {
            this.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        // Nothing happens when no cache was ever loaded, because loadedFile is empty. The saver's
        // result broadcast cannot reach this service, since saverReceiver is already unregistered.
        saveCache(loadedFile);
        // The listener is detached before the reference is dropped. After this, every delegate
        // returns its neutral value.
        if(cache != null) {
            cache.setListener(null);
        }
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // START only makes sure the service is running; onCreate runs on the first start.
        if (action.equals("com.torvevio.cheb.hasni.AudioCache.action.START") == true) {
            //do nothing
        } else if (action.equals("com.torvevio.cheb.hasni.AudioCache.action.SAVE_CACHE") == true) {
            String filename = intent.getStringExtra("com.torvevio.cheb.hasni.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                // A missing or empty FILENAME extra falls back to the default cache file name.
                // LOAD_CACHE below does the same.
                filename = "com.torvevio.cheb.hasni_cache.dat";
            }
            this.saveCache(filename);
        } else if (action.equals("com.torvevio.cheb.hasni.AudioCache.action.LOAD_CACHE") == true) {
            String filename = intent.getStringExtra("com.torvevio.cheb.hasni.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.torvevio.cheb.hasni_cache.dat";
            }
            this.loadCache(filename);
        } else if (action.equals("com.torvevio.cheb.hasni.AudioCache.action.SET_ITEM") == true) {

        } else if (action.equals("com.torvevio.cheb.hasni.AudioCache.action.DOWNLOAD") == true) {
            // OVERWRITE and AUTOPLAY default to false when the extras are missing.
            download(intent.getStringExtra("com.torvevio.cheb.hasni.extra.FROM_URI"),
                    intent.getBooleanExtra("com.torvevio.cheb.hasni.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.torvevio.cheb.hasni.extra.AUTOPLAY", false));
        } else if (action.equals("com.torvevio.cheb.hasni.AudioCache.action.DELETE") == true) {
            deleteItem(intent.getStringExtra("com.torvevio.cheb.hasni.extra.FROM_URI"));
        }
        // NOT_STICKY: if the system kills the service, it is not recreated unless new start
        // intents are pending.
        return START_NOT_STICKY;
    }


    /**
     * Sends the whole cache, cast to AudioCacheMap as a parcelable, to AudioCacheSaver. A repeat
     * request for the name already being saved is skipped. For example, two calls with "a.dat"
     * before SAVED arrives start only one saver.
     */
    private void saveCache(String filename) {
        if (filename != null && filename.length() > 0 && cache != null) {
            if (filename.equals(savingFile) == false) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                intent.putExtra("com.torvevio.cheb.hasni.extra.AUDIO_CACHE", (AudioCacheMap) cache);
                intent.putExtra("com.torvevio.cheb.hasni.extra.FILENAME", filename);
                saving = true;
                savingFile = filename;
                this.startService(intent);
            }
        }
    }

    /**
     * Load cache from file - Note the cache itself is not returned, instead a message
     * is broadcast saying it has loaded, and containing the filename.
     */
    final void loadCache(String filename) {
        // Ignores empty names, a destroyed cache, and a load of the file that is already loading.
        if (filename != null && filename.length() > 0 && cache != null) {
            if (filename.equals(loadingFile) == false) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.torvevio.cheb.hasni.extra.FILENAME", filename);
                loading = true;
                loadingFile = filename;
                this.startService(intent);
                // Clearing pendingFile once its load has started stops the saver receiver from
                // loading it a second time.
                if(filename.equals(pendingFile)) {
                    pendingFile = "";
                }
            }
        }
    }

    /**
     * Switches to the cache stored in the given file, saving the currently loaded
     * cache first if there is one.
     */
    public final void switchCache(String filename) {
        // Example: if loadedFile is empty, "b.dat" loads at once. If loadedFile is "a.dat",
        // pendingFile becomes "b.dat" and "a.dat" is saved; AudioCacheSaverReceiver then loads
        // "b.dat" when the save ends.
        if (filename != null && filename.length() > 0) {
            if (loadedFile == null || loadedFile.length() == 0) {
                this.loadCache(filename);
            } else if (filename.equals(loadedFile) == false) {
                pendingFile = filename;
                this.saveCache(loadedFile);
            } else {
                // requested cache is already loaded, drop any pending switch
                pendingFile = "";
            }
        }
    }


    /**
     * Cancels downloading of named file.
     * @param fromuri the file URI
     */
    public final void cancelDownload(String fromuri) {
        // A CANCEL request goes to FileDownloader only for a URI whose state is DOWNLOADING. The
        // outcome comes back as a CANCELLED broadcast, handled in FileDownloaderReceiver.
        if (cache != null && fromuri != null && fromuri.length() > 0) {
            CacheState status = cache.getStatus(fromuri);
            if(status == CacheState.QUEUED) {

            } else if (status == CacheState.DOWNLOADING) {
                Intent intent = new Intent("com.torvevio.cheb.hasni.FileDownloader.action.CANCEL", null,
                        this.getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.torvevio.cheb.hasni.extra.FROM_URI", fromuri);
                startService(intent);
            }
        }
    }

    /**
     * Download the file indicated and store in local cache only.
     * @param fromuri the file URI
     * @param overwrite whether to download again when the file is already cached
     * @param autoplay passed on with the resulting broadcast
     * @return true if the file is already cached or its download was started
     */
    public final boolean download(final String fromuri, boolean overwrite, boolean autoplay) {
        if (cache == null || fromuri == null || fromuri.length() == 0) {
            return false;
        }
        // The cached shortcut applies only when overwrite is false. If the entry says cached but
        // its file is gone, control falls through to a fresh download.
        if(overwrite == false && cache.isCached(fromuri)) {
            String topath = cache.getPath(fromuri);
            File file = new File(topath);
            // this allows us to detect case when an item exists in the cache but
            // the file has been deleted
            if (file.exists() == true) {
                // The entry is marked READY and the app is told the path at once, with autoplay
                // passed along so a listener can start playback without downloading.
                cache.setStatus(fromuri, CacheState.READY);
                Intent intent = new Intent();
                intent.setAction("com.torvevio.cheb.hasni.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.torvevio.cheb.hasni.extra.FROM_URI", fromuri);
                intent.putExtra("com.torvevio.cheb.hasni.extra.TO_PATH", topath);
                intent.putExtra("com.torvevio.cheb.hasni.extra.AUTOPLAY", autoplay);
                sendBroadcast(intent);
                return true;
            }
        }
        // When offline, returns false without touching the cache state.
        if(ConnectivityChecks.isOnline() == false) {
            return false;
        }

        // set queued status - create a directory if not already existing
        cache.setStatus(fromuri, CacheState.QUEUED);
        File dir = new File(cache.getCacheDirPath());
        // Creates the cache directory and any missing parents; does nothing when it already
        // exists.
        dir.mkdirs();
        // The new path is stored in the cache first, and TO_PATH is then read back from the cache.
        String topath = cache.createFilePath(fromuri);
        cache.setPath(fromuri, topath);
        //
        // filter by MIME type
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.torvevio.cheb.hasni.extra.FROM_URI", fromuri);
        intent.putExtra("com.torvevio.cheb.hasni.extra.TO_PATH", cache.getPath(fromuri));
        intent.putExtra("com.torvevio.cheb.hasni.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.torvevio.cheb.hasni.extra.AUTOPLAY", autoplay);
        // The downloader always gets OVERWRITE false. The overwrite argument only decides whether
        // the cached shortcut above is used.
        intent.putExtra("com.torvevio.cheb.hasni.extra.OVERWRITE", false);
        // hard-coded here
        ArrayList<String> unacceptables = new ArrayList<String>();
        unacceptables.add("text/html");
        intent.putStringArrayListExtra("com.torvevio.cheb.hasni.extra.UNACCEPTABLE_MIME_TYPES", unacceptables);
        this.startService(intent);
        return true;
    }

    /**
     * Needs a live cache, a non-empty URI, an online check and a cached entry; if any is missing
     * it returns false. If the file exists, DeleteCallback receives the URI and path when the
     * background delete finishes. If the file is already gone, the entry is marked uncached and
     * READY straight away. Returns true even when the stored path is empty.
     */
    public final boolean deleteItem(final String fromuri) {
        if (cache == null || fromuri == null || fromuri.length() == 0) {
            return false;
        }
        if(ConnectivityChecks.isOnline() == false) {
            return false;
        }
        if(cache.isCached(fromuri) == false) {
            return false;
        }
        String path = cache.getPath(fromuri);
        if(path != null && path.length() > 0) {
            File file = new File(path);
            if(file.exists() == true) {
                FileDeleteTask task = new FileDeleteTask(new DeleteCallback(this, fromuri, path));
                task.execute(path);
            } else {
                cache.setCached(fromuri, false);
                cache.setStatus(fromuri, CacheState.READY);
            }
        }
        return true;
    }


    @Override
    public final CacheState getStatus(String fromuri) {
        // After onDestroy these delegates return NONE, an empty item, false or "", so callers
        // never reach a null cache.
        return (cache != null) ? cache.getStatus(fromuri) : CacheState.NONE;
    }

    @Override
    public final void setStatus(String fromuri, CacheState status) {
        if (cache != null) {
            cache.setStatus(fromuri, status);
        }
    }

    @Override
    public final void setProgress(String fromuri, int progress) {
        if (cache != null) {
            cache.setProgress(fromuri, progress);
        }
    }

    @Override
    public final void setProgressStatus(String fromuri, int progress, CacheState status) {
        if (cache != null) {
            cache.setProgressStatus(fromuri, progress, status);
        }
    }

    @Override
    public final void setPath(String fromuri, String filepath) {
        if (cache != null) {
            cache.setPath(fromuri, filepath);
        }
    }

    @Override
    public final void setCached(String fromuri, boolean cached) {
        if (cache != null) {
            cache.setCached(fromuri, cached);
        }
    }

    @Override
    public final CacheItem getItem(String fromuri) {
        return (cache != null) ? cache.getItem(fromuri) : CacheItem.empty();
    }

    @Override
    public final boolean contains(String fromuri) {
        return (cache != null) ? cache.contains(fromuri) : false;
    }

    @Override
    public final boolean isCached(String fromuri) {
        return (cache != null) ? cache.isCached(fromuri) : false;
    }

    @Override
    public final String getName(String fromuri) {
        return (cache != null) ? cache.getName(fromuri) : "";
    }

    /**
     * Returns the path for the cache used to store downloaded tracks.
     */
    @Override
    public final String getCacheDirPath() {
        return (cache != null) ? cache.getCacheDirPath() : "";
    }

    /**
     * Returns the full path to the file used to store audio from uri.
     */
    @Override
    public final String getPath(String fromUri) {
        return (cache != null) ? cache.getPath(fromUri) : "";
    }

    /**
     * Creates the full path to the file used to store audio from the url.
     */
    @Override
    public final String createFilePath(String fromUri) {
        return (cache != null) ? cache.createFilePath(fromUri) : "";
    }

    @Override
    public final void setListener(CacheListener listener) {
        // The listener is stored only on the service. The cache keeps the listener that onCreate
        // or the loader receiver gave it.
        this.listener = listener;
    }

    /**
     * All three error broadcasts share one action. This variant sends an empty FILE extra, so
     * receivers cannot tell which item failed.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.torvevio.cheb.hasni.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.torvevio.cheb.hasni.extra.FILE", "");
        this.sendBroadcast(intent);
    }

    final void broadcastErrorFile(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.torvevio.cheb.hasni.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.torvevio.cheb.hasni.extra.FILE", filename);
        this.sendBroadcast(intent);
    }

    /**
     * Carries the failing URI or file name in FILE and the text from the downloader in
     * ERROR_MESSAGE.
     */
    final void broadcastErrorMessage(String filename, String error_msg) {
        Intent intent = new Intent();
        intent.setAction("com.torvevio.cheb.hasni.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.torvevio.cheb.hasni.extra.ERROR_MESSAGE", error_msg);
        intent.putExtra("com.torvevio.cheb.hasni.extra.FILE", filename);
        this.sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromuri, String topath) {
    	Intent intent = new Intent();
        intent.setAction("com.torvevio.cheb.hasni.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.torvevio.cheb.hasni.extra.FROM_URI", fromuri);
        intent.putExtra("com.torvevio.cheb.hasni.extra.TO_PATH", topath);
        this.sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromuri, String topath) {
    	Intent intent = new Intent();
        intent.setAction("com.torvevio.cheb.hasni.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.torvevio.cheb.hasni.extra.FROM_URI", fromuri);
        intent.putExtra("com.torvevio.cheb.hasni.extra.TO_PATH", topath);
        this.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromuri, String topath, boolean autoplay) {
    	Intent intent = new Intent();
        intent.setAction("com.torvevio.cheb.hasni.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.torvevio.cheb.hasni.extra.FROM_URI", fromuri);
        intent.putExtra("com.torvevio.cheb.hasni.extra.TO_PATH", topath);
        intent.putExtra("com.torvevio.cheb.hasni.extra.AUTOPLAY", autoplay);
        this.sendBroadcast(intent);
    }

    /**
     * The status is sent as the enum's name string, so a receiver can turn it back with
     * CacheState.valueOf.
     */
    final void broadcastStatusChange(String fromuri, CacheState status) {
    	Intent intent = new Intent();
        intent.setAction("com.torvevio.cheb.hasni.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.torvevio.cheb.hasni.extra.STATUS", status.name());
        intent.putExtra("com.torvevio.cheb.hasni.extra.FILE", fromuri);
        this.sendBroadcast(intent);
    }


    final void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.torvevio.cheb.hasni.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.torvevio.cheb.hasni.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.torvevio.cheb.hasni.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.torvevio.cheb.hasni.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.torvevio.cheb.hasni.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.torvevio.cheb.hasni.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }


    /**
     * Each of the three saver outcomes ends the same way: re-broadcast it, clear the save state,
     * then load any pending file. This finishes the second step of switchCache whether or not the
     * save succeeded.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService svc) {
            super();
            this.service = svc;
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if("com.torvevio.cheb.hasni.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.torvevio.cheb.hasni.extra.FILENAME");
                // Results for another name are ignored. An example is a late SAVED for "old.dat"
                // that arrives after a save of "new.dat" has started.
                if(filename != null && filename.equals(service.savingFile)) {
                    broadcastSaved(filename);
                    // we have to unload the cache here - how?
                    saving = false;
                    savingFile = "";
                    if(pendingFile != null && pendingFile.length() > 0) {
                        // loadCache clears pendingFile itself when the names match; the assignment
                        // after it also covers the case where loadCache returned early.
                        loadCache(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if("com.torvevio.cheb.hasni.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.torvevio.cheb.hasni.extra.FILENAME");
                if(filename != null && filename.equals(service.savingFile)) {
                    broadcastCancelled(filename);
                    saving = false;
                    savingFile = "";
                    if(pendingFile != null && pendingFile.length() > 0) {
                        loadCache(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if("com.torvevio.cheb.hasni.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.torvevio.cheb.hasni.extra.FILENAME");
                if(filename != null && filename.equals(service.savingFile)) {
                    broadcastError();
                    saving = false;
                    savingFile = "";
                    if(pendingFile != null && pendingFile.length() > 0) {
                        loadCache(pendingFile);
                        pendingFile = "";
                    }
                }
            }
        }
    }

    /**
     * Applies the loader's result only when its filename matches loadingFile. Only LOADED changes
     * which cache is active.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService svc) {
            super();
            this.service = svc;
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if("com.torvevio.cheb.hasni.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.torvevio.cheb.hasni.extra.FILENAME");
                if(filename != null && filename.equals(service.loadingFile)) {
                    // loadedFile and cache are replaced before LOADED is broadcast, so a listener
                    // that queries this service sees the new cache.
                    loadedFile = filename;
                    // The parcel replaces the whole cache map, dropping the old map together with
                    // its listener.
                    service.cache = (AudioCacheMap) intent.getParcelableExtra("com.torvevio.cheb.hasni.extra.AUDIO_CACHE");
                    if(filename.equals(pendingFile)) {
                        pendingFile = "";
                    }
                    // The new map gets a LoaderCacheListener built from this receiver, not the
                    // ServiceCacheListener attached in onCreate.
                    service.cache.setListener(new LoaderCacheListener(this));
                    broadcastLoaded(filename);
                    loading = false;
                    loadingFile = "";
                }
            } else if("com.torvevio.cheb.hasni.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.torvevio.cheb.hasni.extra.FILENAME");
                if(filename != null && filename.equals(service.loadingFile)) {
                    // A cancelled or failed load leaves the previous cache and loadedFile in
                    // place.
                    broadcastCancelled(filename);
                    loading = false;
                    loadingFile = "";
                }
            } else if("com.torvevio.cheb.hasni.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.torvevio.cheb.hasni.extra.FILENAME");
                if(filename != null && filename.equals(service.loadingFile)) {
                    broadcastError();
                    loading = false;
                    loadingFile = "";
                }
            }
        }
    }

    /**
     * Turns FileDownloader events into cache state changes and AudioCache broadcasts.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService svc) {
            super();
            this.service = svc;
        }

        /**
         * Updates the cache for download events from FileDownloader and
         * passes them on as cache broadcasts.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.torvevio.cheb.hasni.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromuri = intent.getStringExtra("com.torvevio.cheb.hasni.extra.FROM_URI");
                // Events for URIs missing from the current cache are dropped, for example after a
                // different cache file has been loaded.
                if (fromuri != null && fromuri.length() > 0 && cache.contains(fromuri) == true) {
                    String topath = intent.getStringExtra("com.torvevio.cheb.hasni.extra.TO_PATH");
                    cache.setStatus(fromuri, CacheState.DOWNLOADING);
                    broadcastDownloading(fromuri, topath);
                }
            }
            if ("com.torvevio.cheb.hasni.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromuri = intent.getStringExtra("com.torvevio.cheb.hasni.extra.FROM_URI");
                if (fromuri != null && fromuri.length() > 0 && cache.contains(fromuri) == true) {
                    String topath = intent.getStringExtra("com.torvevio.cheb.hasni.extra.TO_PATH");
                    // The cached flag is set before the status, and autoplay from the download
                    // request is forwarded to the app.
                    cache.setCached(fromuri, true);
                    cache.setStatus(fromuri, CacheState.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.torvevio.cheb.hasni.extra.AUTOPLAY", false);
                    broadcastDownloaded(fromuri, topath, autoplay);
                }
            } else if ("com.torvevio.cheb.hasni.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromuri = intent.getStringExtra("com.torvevio.cheb.hasni.extra.FROM_URI");
                if (fromuri != null && fromuri.length() > 0 && cache.contains(fromuri) == true) {
                    // A cancelled download only updates the status; no AudioCache broadcast is
                    // sent.
                    cache.setStatus(fromuri, CacheState.CANCELLED);
                }
            } else if ("com.torvevio.cheb.hasni.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromuri = intent.getStringExtra("com.torvevio.cheb.hasni.extra.FROM_URI");
                if (fromuri != null && fromuri.length() > 0 && cache.contains(fromuri) == true) {
                    cache.setStatus(fromuri, CacheState.ERROR);
                    // The downloader's message, if any, goes out with the URI in the FILE extra.
                    // Otherwise the generic error is sent with an empty FILE.
                    String errorMessage = intent.getStringExtra("com.torvevio.cheb.hasni.extra.ERROR_MESSAGE");
                    if(errorMessage != null && errorMessage.length() > 0) {
                        broadcastErrorMessage(fromuri, errorMessage);
                    } else {
                        broadcastError();
                    }
                }
            }
        }
    }
}
