package com.torvevio.cheb.hasni;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Activity that lists the audio files and allows the user to choose one to play.
 */

public class Audio73834 extends SherlockListActivity implements View.OnClickListener {

    /**
     * -1 until onCreate reads the style from ActionBarHelper.
     */
    int displayStyle = -1;

    /**
     * Null until onCreateOptionsMenu finds the refresh item, and whenever the refresh action is
     * removed.
     */
    private MenuItem refreshMenuItem;
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info text, saved and restored with the instance state.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
	
	/**
	 * At most one instance runs; updateCacheSymbol cancels the previous one.
	 */
	private CacheSyncTask4 cacheSyncTask;

	/*
	 * An explicit pointer to the current loader for manually canceling tasks.
	 */
	InfoTask trackInfoLoader;
	
	/*
	 * The playlist that will be played.
	 */
	Playlist playlist;

	/*
	 * Displays the title of the currently playing track.
	 */
	private TextView trackTitleView;

	/*
	 * The view that shows the current track's position.
	 */
	TextView timeCurrentView;

	/*
	 * The view that shows the current track's duration.
	 */
	private TextView timeTotalView;

	/*
	 * Messages the current status to the user.
	 */
	String statusText;

	private ImageButton playButton;
	private ImageButton pauseButton;

	/*
	 * The view that shows the current playback position in the track. The
	 * user can seek within the track using this view.
	 */
	SeekBar seekBar;
	
	/*
	 * AudioService instance that handles playback.
	 */
    AudioService audioService;
    
    /*
     * AudioCacheService instance that handles caching of audio streams.
     */
    AudioCacheService audioCacheService;

    /*
	 * Updates the seek bar while the track plays.
	 */
    Runnable seekUpdater = new SeekUpdater(this);

    /*
     * Blinks the current time view.
     */
    PeriodicRunner timeBlinker = new PeriodicRunner(new BlinkListener(this));

	private static boolean sDebugEnabled = true;

	/**
	 * Decides whether the home button of this activity acts as "up".
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	/**
	 * Handler for handling UI events.
	 */
	private final Handler handler = new Handler();

	/**
	 * The system rotation at the time this activity was created.
	 */
    private int rotation = -1;

    /*
     * Helper class that looks for broadcasts from the audio play service.
     */
	private Audio73834_AudioServiceReceiver audioServiceReceiver;

    /*
     * Helper class that looks for broadcasts from the ringtone setting service.
     */
	private Audio73834_SetRingtoneReceiver setRingtoneReceiver;
	
    /*
     * Helper class that looks for broadcasts from the playlist manager.
     */
	private Audio73834_PlaylistManagerReceiver playlistManagerReceiver;

    /*
     * Helper class that looks for broadcasts from the audio caching service.
     */
	private Audio73834_AudioCacheServiceReceiver audioCacheServiceReceiver;
	
	/*
	 * The stream type read from the podcast preferences.
	 */
    private PlayerType streamType = PlayerType.STREAM;
    
	/**
	 * The file we are currently retrieving info for.
	 */
    AudioItem pendingItem;
    
	/*
	 * A flag that indicates whether the playlist can be expanded on the device.
	 */
	private boolean playlistExpandable;
	
	/*
	 * Set when playback should be restarted once the list has been refreshed.
	 */
	boolean needsListRestore;

	/**
	 * Created on first use by showToast and reused after that.
	 */
	private Toast toast = null;

	/*
	 * True if the service is bound, false otherwise.
	 */
	boolean serviceBound = false;
	
	/**
	 * True if we are in the process of binding, false otherwise.
	 */
	private boolean serviceBinding = false;

	/**
	 * The connection to the playback service.
	 */
	private ServiceConnection playerConnection = new PlayerConnection(this);

	/**
	 * The connection to the audio caching service.
	 */
	private ServiceConnection cacheConnection = new CacheConnection(this);

	/**
	 * The last saved position of the list view.
	 */
	private Parcelable listState;

	/**
	 * Variable indicating that the refresh action item would be shown once the action item is ready.
	 */
	private boolean refreshPending;

	/**
	 * Variable indicating that we need to refresh the action bar.
	 */
	private boolean needRefreshAction;

	/**
	 * The view that shows the background image.
	 */
	private ImageView backgroundImage;

	/**
	 * The offset between list positions and playlist indexes.
	 */
	private int listOffset;

	/**
	 * True while the instance is being retained across a configuration change.
	 */
	private boolean retainingInstance;

	/**
	 * Enables the ringtone item in the context menu.
	 */
	private boolean ringtoneEnabled = true;

	/**
	 * Enables the notification sound item in the context menu.
	 */
	private boolean notificationEnabled = true;

	/**
	 * Enables the alarm sound item in the context menu.
	 */
	private boolean alarmEnabled = true;

	/**
	 * Enables the share item in the context menu.
	 */
	private boolean shareEnabled = true;

	/**
	 * Enables the share option in the options menu.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * True if the cache service is bound.
	 */
	boolean cacheServiceBound;

	boolean trackInfoDialogOpen = false;

	/**
	 * A flag that indicates that the media information dialog is
	 * showing.
	 */
	boolean showingTrackInfo;

	/**
	 * The blink phase of the current time view: true when it is to be shown next.
	 */
	boolean blinkVisible;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        /*
         * Inflate the playback controls.
         */
        final ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
        	viewStub.setLayoutResource(R.layout.music_controls);
        	// NO_ID keeps the id set in the music_controls layout on the inflated view.
        	viewStub.setInflatedId(ViewStub.NO_ID);
        	final View view = viewStub.inflate();
        	if (view == null) {
        		viewStub.setVisibility(View.GONE);
        	}
        	else {
        		TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
        		if (trackTitle != null) {
        			try {
                		trackTitle.setTextColor(Color.parseColor("#bebebe"));
        			}
        			catch (IllegalArgumentException e) {
                    	// If the color is mangled, we will skip this and use the default value.
            		}
        		}
        	}
        }
        
		// Buttons are looked up lazily; updatePlayPauseButtons uses the same null check.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		
		// -1 means not yet determined; a value already set is kept.
		if (displayStyle == -1) {
	        /*
	         * Determine which display style to use.
	         */
	        displayStyle = ActionBarHelper.getStyle(this);
		}
        
        /*
         * Show a title for this activity.
         */
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			/*
			 * Apply theme colors to the action bar as appropriate
			 */
			ActionBarHelper.setHomeOptions(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
	
			/*
			 * Set the title bar style
			 */
			ActionBarHelper.applyStyle(this, actionBar, displayStyle);
		}

		/*
		 * Register for context menu events.
		 */
		ListView list = getListView();
		registerForContextMenu(list);

        /*
         * Load the background image.
         */
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio73834_background_image);
		}
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB: alpha 0x7f (127 of 255, about half opaque) over gray 0x333333.
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean needsToDownloadTracks = false;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// Restoring the dialog or a pending info request changes the maximum age passed to
			// loadPlaylist below.
			needsToDownloadTracks = (showingTrackInfo == true);
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				needsToDownloadTracks = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	        trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	        trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	        trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Get the current message
				setTrackTitle(statusText);
			}
			
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		needsListRestore = false;
		/*
		 * Check whether the playlist manager is already running.
		 */
		if (!Audio73834_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio73834_track_types, R.array.Audio73834_track_files);
			
			if (playlistExpandable) {
				/*
				 * Load the saved playlist.
				 */
				needRefreshAction = true;
				// A saved playlist up to one day old (86,400,000 ms) is accepted on a normal
				// start. 0 is passed when the track info dialog was showing, or an item's info was
				// being fetched, before recreation.
				loadPlaylist((!showingTrackInfo && !needsToDownloadTracks) ? DateUtils.DAY_IN_MILLIS : (long)0);
			}
			else {
				/*
				 * Build the playlist directly from the resources.
				 */
				playlist = new PlaylistExpander(this)
					.setPath("Audio73834/playlist_501202_503402_73834")
					.setTracks(this, R.array.Audio73834_track_files, R.array.Audio73834_track_titles, R.array.Audio73834_track_descriptions, R.array.Audio73834_track_types)
					.setLoadMode(LoadMode.AUTOMATIC).setPlaybackOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				
				// Without expansion the playlist is complete now, so the list can be filled at
				// once.
				refreshList(list);
			}
		}
		else {
			// With the playlist manager busy, expandability is computed only on a fresh start.
			// After recreation, the value restored from the bundle is kept.
			if (savedInstanceState == null) {
				/*
				 * Determine whether the playlist can be expanded.
				 */
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio73834_track_types, R.array.Audio73834_track_files);
			}
			
			/*
			 * Start showing the activity indicator in the action bar.
			 */
			if (Audio73834_PlaylistManager.isExpanding(this)) {
				// If the refresh item does not exist yet, showRefreshProgress only sets
				// refreshPending, and onCreateOptionsMenu shows the spinner later.
				showRefreshProgress();
			}
		}

		/*
		 * Allow the volume hardware buttons to control the music playback volume.
		 */
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		/*
		 * Activate the ActivityTracker.
		 */
		ActivityTracker.activityCreated(this);
		
		ServiceHelper.init(this);

        /*
         * Determine the system orientation at the time this activity is created.
         */
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // rotation stays -1 if no default display is returned.
        if (display != null) {
            rotation = display.getRotation();
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		/*
		 * Position within the list (0, 1, 2...), not the file
		 * number (1, 2, 3...).
		 */
		final int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		// Example: with listOffset 1, the first row (position 0) refers to playlist index 1.
		int index = position + listOffset;
		
		// Group ids 1, 2, 3, 4 and 6 below are the action codes that onContextItemSelected
		// switches on. Each item's id is the list position, so the selected row travels with the
		// menu item. Changing either side means changing both.
		if ((playlist != null) && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
	
			/*
			 * Add the items for setting the ringtone and notification sound.
			 */
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			
	        if (alarmEnabled) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
	        }
			
			if (shareEnabled) {
					menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
    	final LayoutInflater factory;

    	// Dialog ids: 0 is the about dialog, 2 the track info, and 3 the progress shown while info
    	// is fetched. Other ids go to the superclass.
    	switch (id) {
		default:
			dialog = super.onCreateDialog(id);
			break;

		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;

		case 3:
			/*
			 * Show an indeterminate progress dialog while the track info is retrieved.
			 */
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new FileInfoCancelListener(this));
			break;

		case 2:
			factory = LayoutInflater.from(this);
			// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can find its child
			// views.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);

			AlertDialog.Builder trackInfoDialogBuilder = new AlertDialog.Builder(this);
			trackInfoDialogBuilder.setTitle(R.string.track_info_dialog_title);
			trackInfoDialogBuilder.setView(trackInfoView);
			trackInfoDialogBuilder.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this));
			trackInfoDialogBuilder.setOnCancelListener(new TrackInfoCancelListener(this));
			dialog = trackInfoDialogBuilder.create();
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2:
			// Fields are filled only while the dialog is meant to be shown and onCreateDialog has
			// inflated its view.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView trackTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackTitle != null) {
					// A missing or empty title shows the placeholder string instead.
					if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
						trackTitle.setText(getString(R.string.track_has_no_title));
					}
					else {
						trackTitle.setText(trackInfoTitle);
					}
				}

				/*
				 * Add handling for artist which might be hidden if no data exists.
				 */
				View trackArtistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View trackArtistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView trackArtist = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Heading, line and text are shown or hidden together, so an empty field leaves no
				// gap. The album, year, shoutcast and description blocks follow the same rule.
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (trackArtistHeading != null) {
						trackArtistHeading.setVisibility(View.VISIBLE);
					}
					if (trackArtistLine != null) {
						trackArtistLine.setVisibility(View.VISIBLE);
					}
					if (trackArtist != null) {
						trackArtist.setText(trackInfoArtist);
						trackArtist.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackArtistHeading != null) {
						trackArtistHeading.setVisibility(View.GONE);
					}
					if (trackArtistLine != null) {
						trackArtistLine.setVisibility(View.GONE);
					}
					if (trackArtist != null) {
						trackArtist.setVisibility(View.GONE);
					}
				}

				/*
				 * Add handling for album which might be hidden if no data exists.
				 */
				View trackAlbumHeading = trackInfoView.findViewById(R.id.album_heading);
				View trackAlbumLine = trackInfoView.findViewById(R.id.album_line);
				TextView trackAlbum = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (trackAlbumHeading != null) {
						trackAlbumHeading.setVisibility(View.VISIBLE);
					}
					if (trackAlbumLine != null) {
						trackAlbumLine.setVisibility(View.VISIBLE);
					}
					if (trackAlbum != null) {
						trackAlbum.setText(trackInfoAlbum);
						trackAlbum.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackAlbumHeading != null) {
						trackAlbumHeading.setVisibility(View.GONE);
					}
					if (trackAlbumLine != null) {
						trackAlbumLine.setVisibility(View.GONE);
					}
					if (trackAlbum != null) {
						trackAlbum.setVisibility(View.GONE);
					}
				}

				/*
				 * Add handling for year which might be hidden if no data exists.
				 */
				View trackYearHeading = trackInfoView.findViewById(R.id.year_heading);
				View trackYearLine = trackInfoView.findViewById(R.id.year_line);
				TextView trackYear = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (trackYearHeading != null) {
						trackYearHeading.setVisibility(View.VISIBLE);
					}
					if (trackYearLine != null) {
						trackYearLine.setVisibility(View.VISIBLE);
					}
					if (trackYear != null) {
						trackYear.setText(trackInfoYear);
						trackYear.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackYearHeading != null) {
						trackYearHeading.setVisibility(View.GONE);
					}
					if (trackYearLine != null) {
						trackYearLine.setVisibility(View.GONE);
					}
					if (trackYear != null) {
						trackYear.setVisibility(View.GONE);
					}
				}

				/*
				 * Add handling for shoutcast which might be hidden if no data exists.
				 */
				View trackShoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View trackShoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView trackShoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (trackShoutcastHeading != null) {
						trackShoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (trackShoutcastLine != null) {
						trackShoutcastLine.setVisibility(View.VISIBLE);
					}
					if (trackShoutcast != null) {
						trackShoutcast.setText(trackInfoShoutcast);
						trackShoutcast.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackShoutcastHeading != null) {
						trackShoutcastHeading.setVisibility(View.GONE);
					}
					if (trackShoutcastLine != null) {
						trackShoutcastLine.setVisibility(View.GONE);
					}
					if (trackShoutcast != null) {
						trackShoutcast.setVisibility(View.GONE);
					}
				}

				/*
				 * Add handling for description which might be hidden if no data exists.
				 */
				View trackDescriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View trackDescriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView trackDescription = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (trackDescriptionHeading != null) {
						trackDescriptionHeading.setVisibility(View.VISIBLE);
					}
					if (trackDescriptionLine != null) {
						trackDescriptionLine.setVisibility(View.VISIBLE);
					}
					if (trackDescription != null) {
						trackDescription.setText(trackInfoDescription);
						trackDescription.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so it runs after this pass, once the description text has
							// been set. trackInfoScrollY comes from the saved instance state.
							scrollView.post(new ScrollRestorer(this, scrollView));
						}
					}
				}
				else {
					if (trackDescriptionHeading != null) {
						trackDescriptionHeading.setVisibility(View.GONE);
					}
					if (trackDescriptionLine != null) {
						trackDescriptionLine.setVisibility(View.GONE);
					}
					if (trackDescription != null) {
						trackDescription.setVisibility(View.GONE);
					}
				}	
			}
			break;
		case 3:
			// Each time the progress dialog is shown, a new loader starts for pendingItem.
			// trackInfoLoader keeps it so onDestroy can cancel it.
			AudioItem item = pendingItem;
			if (item != null) {
				// Live streams go through RemoteLoadTask with the stream URI; files use a
				// TrackInfoCallback.
				if (item.getType().isLiveStream()) {
					pendingItem = item;
					StreamCallback callback = new StreamCallback(this, item);
					RemoteLoadTask task = new RemoteLoadTask(callback);
					trackInfoLoader = task;
					task.execute(new String[] { item.getUri() });
				}
				else {
					pendingItem = item;
					TrackInfoCallback callback = new TrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoLoader = task;
						try {
				    		String path = item.getUri();
				    		// Assets are opened relative to the playlist's folder. Example: folder
				    		// music and URI a.mp3 give music/a.mp3. A null or empty folder leaves
				    		// the URI as the path.
				    		String containingFolder = (playlist != null) ? playlist.getFolder() : null;
				    		if ((containingFolder != null) && !"".equals(containingFolder)) {
				    			// Use the folder declared in the playlist.
				    			path = containingFolder + "/" + path;
				    		}
							AssetFileDescriptor afd = getAssets().openFd(path);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// On a missing asset the request is dropped, and EmptyInfoRunnable4 is
							// posted so it runs after onPrepareDialog returns.
							e.printStackTrace();
							trackInfoLoader = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new EmptyInfoRunnable4(this, item));
							}
						}
					}
					else {
						FileInfoTask task = new FileInfoTask(callback);
						trackInfoLoader = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else {
				// With no pending item, NoItemRunnable is posted instead of starting a loader.
				if (handler != null) {
					handler.post(new NoItemRunnable(this));
				}
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater menuInflater = getSupportMenuInflater();
		// The share item comes from this first menu; default_options_menu is added after it.
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		
        if (shareMenuEnabled) {
    		final MenuItem shareItem = menu.findItem(R.id.share);
    		if (shareItem != null) {
	            final ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
	            if (actionProvider != null) {
	            	actionProvider.setShareHistoryFileName("share_history.xml");
	                actionProvider.setShareIntent(createShareIntent());
	            }
    		}
        }
        else {
    		// Remove the Share menu option if share is disabled.
			menu.removeItem(R.id.share);
        }

		/*
		 * Process the default options.
		 */
		menuInflater.inflate(R.menu.default_options_menu, menu);

		/*
		 * If playlist can be expanded, keep the refresh item in the options menu.
		 */
		if (needRefreshAction) {
			// refreshPending records a spinner requested before this item existed; it is shown
			// now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		}
		else {
			/*
			 * If we don't need a refresh button, remove it.
			 */
			refreshMenuItem = null;
			// With refreshMenuItem null, later showRefreshProgress calls only set refreshPending.
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
    		final SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
    		if (shuffleSubMenu != null) {
    			int shuffleMenuId = R.id.shuffle_mode_off;
    			PlaybackOrder mode = getPlaylistMode();
    			// Any order other than SEQUENTIAL checks the shuffle-on item.
    			if (mode == PlaybackOrder.SEQUENTIAL) {
    				shuffleMenuId = R.id.shuffle_mode_off;
    			}
    			else {
    				shuffleMenuId = R.id.shuffle_mode_on;
    			}
    			final MenuItem shuffleMenuItem = shuffleSubMenu.findItem(shuffleMenuId);
    			if (shuffleMenuItem != null) {
    				shuffleMenuItem.setChecked(true);
    			}
    		}
		}

		final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
    		final SubMenu repeatSubMenu = repeatItem.getSubMenu();
    		if (repeatSubMenu != null) {
    			int repeatMenuId = R.id.repeat_mode_off;
    			RepeatMode mode = getRepeatMode();
    			// Unknown modes fall back to the off item.
    			switch (mode) {
    			default:
    			case OFF:
    				repeatMenuId = R.id.repeat_mode_off;
    				break;
    			case ONE_TRACK:
    				repeatMenuId = R.id.repeat_mode_single;
    				break;
    			case ALL_TRACKS:
    				repeatMenuId = R.id.repeat_mode_all;
    				break;
    			}
    			final MenuItem repeatMenuItem = repeatSubMenu.findItem(repeatMenuId);
    			if (repeatMenuItem != null) {
    				repeatMenuItem.setChecked(true);
    			}
    		}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved before expanding, so refreshList can restore it
			// afterwards.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaybackOrder.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaybackOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		// Items not handled here are offered to ActionBarHelper, then to the superclass.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}

	final void expandPlaylist() {
		/*
		 * Start the service that will expand the playlist in the background.
		 */
		final Intent expandIntent = new Intent("com.torvevio.cheb.hasni.Audio73834.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio73834_PlaylistManager.class);
		// No tracks are set on this builder. The track, title, description and type resource ids
		// go to the service as extras instead.
		PlaylistExpander expandedPlaylistBuilder = new PlaylistExpander(this).setPath("Audio73834/playlist_501202_503402_73834")
			.setLoadMode(LoadMode.AUTOMATIC).setPlaybackOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName());
		Playlist expandedPlaylist = expandedPlaylistBuilder.build();
		// The built playlist reaches the service through a static field, not the intent, so it
		// must be set before startService.
		if (expandedPlaylist != null) {
			// Used by the PlaylistManager service to expand the tracks.
			Audio73834_PlaylistManager.setSharedPlaylist(expandedPlaylist);
			
			expandIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILES_RES_ID", R.array.Audio73834_track_files);
			expandIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio73834_track_titles);
			expandIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio73834_track_descriptions);
			expandIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio73834_track_types);
			expandIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", "Audio73834_playlist.json");
		
			/*
			 * Ask the PlaylistManager service to persist the playlist.
			 */
			expandIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(expandIntent);

			/*
			 * Start showing the activity indicator in the action bar.
			 */
			showRefreshProgress();
		}
		else {
			// If the builder returns null, the current playlist is shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
    
	/*
	 * Starts a task to load the play list.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// maxAgeMillis is passed through as MAX_AGE_MILLISECS, together with the file name that
		// savePlaylist and expandPlaylist write.
		final Intent loadIntent = new Intent("com.torvevio.cheb.hasni.Audio73834.PlaylistManager.action.LOAD", null, this, Audio73834_PlaylistManager.class);
		loadIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", "Audio73834_playlist.json");
		loadIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * Refreshes the playlist in the UI.
	 * 
	 * @param list the view that will contain the playlist
	 */
	void refreshList(ListView list) {
		if (list != null) {
			// The adapter is created once. Later calls only swap the playlist, so the list view
			// keeps its adapter.
			if (getListAdapter() == null) {
				final PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio73834);
				setListAdapter(adapter);
			}
			else {
				/*
				 * Hand the current playlist to the adapter.
				 */
				final PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			/*
			 * Restore the saved list position.
			 */
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			// The position was written by saveListPosition under listIndex and listTop in this
			// activity's preferences. On first use, 0 and 0 scroll to the top.
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			/*
			 * Start playback from the first track if the service is not playing this playlist.
			 */
			if ((needsListRestore) && (playlist != null) && (audioService != null)) {
				boolean playingPlaylist = playlist.isSameAs(audioService.getPlaylist());
				// Play from track 0 only when the service is stopped, or paused on a different
				// playlist. A service playing or paused on this list is left alone.
				if (audioService.isStopped() || (audioService.isPaused() && !playingPlaylist)) {
					playTrack(0);
				}
				// The flag is cleared only when both playlist and service exist, so a call made
				// before binding keeps it set.
				needsListRestore = false;
			}
		}
	}

	/**
	 * Sets the Shuffle icon in the indicators area based on the current
	 * state of the playlist shuffle mode.
	 * 
	 * @param mode the mode to display
	 */
	private void updateShuffleIcon(PlaybackOrder mode) {
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the Shuffle Mode, then displays a toast message to indicate which mode is in use.
	 */
	private void setShuffleMode(PlaybackOrder mode, String message) {
		/*
		 * Shuffle the playlist in the UI if requested.
		 */
		if (playlist != null) {
			playlist.setPlaybackOrder(mode);
			// Switching to sequential does not reorder the playlist; only SHUFFLE reshuffles it.
			if (mode == PlaybackOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		/*
		 * Notify the audio service about the new shuffle mode.
		 */
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null) {
			servicePlaylist.setPlaybackOrder(mode);
			if (mode == PlaybackOrder.SHUFFLE) {
				// The service's playlist is shuffled only when it does not match this activity's
				// playlist, or when this activity has none.
				if ((playlist != null) ? !servicePlaylist.matches(playlist) : true) {
					servicePlaylist.shuffle();
				}
			}
		}

		/*
		 * Update the indicator with the new shuffle status.
		 */
		updateShuffleIcon(mode);

		/*
		 * Persist this setting.
		 */
		SharedPreferences sharedPrefs = getSharedPreferences("com.torvevio.cheb.hasni.AudioActivity", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				// Stored as the enum name and read back with valueOf, so renaming a PlaybackOrder
				// constant makes a saved value unreadable.
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes to disk before returning.
				editor.commit();
			}
		}

		/*
		 * Show a toast message.
		 */
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Sets the Repeat icon in the indicators area based on the current
	 * state of the playlist repeat mode.
	 * 
	 * @param mode the mode to display
	 */
	private void updateRepeatIcon(RepeatMode mode) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (mode) {
			case OFF:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the Repeat Mode, then displays a toast message to indicate which mode is in use.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		/*
		 * Update the repeat mode in the service.
		 */
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		/*
		 * Update the repeat mode in the UI.
		 */
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		/*
		 * Update the repeat indicator with the new status.
		 */
		updateRepeatIcon(mode);
		
		/*
		 * Persist this setting.
		 */
		SharedPreferences sharedPrefs = getSharedPreferences("com.torvevio.cheb.hasni.AudioActivity", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				// Stored as the enum name and read back with valueOf in getRepeatMode, so
				// RepeatMode constants must keep their names.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		/*
		 * Show a toast message.
		 */
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}
	
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			// One Toast instance is kept, and its text is replaced for each message.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/*
	 * Updates the play and pause images.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Pause shows only while the service is playing this activity's playlist; otherwise play
		// shows. Exactly one of the two buttons is visible.
		boolean showingPlayer = (playing && isPlayingPlaylist());

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showingPlayer) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showingPlayer) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true if the audio service is playing this activity's playlist.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Returns true if the cached file for the given URI exists.
	 */
	boolean isCached(String uri) {
		// Returns false for a null or empty URI, or when the cache service is not bound.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the current track if the
	 * service is playing the same playlist.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		// Nothing happens unless both the service and the new playlist exist. When the service
		// holds no playlist yet, the new one is handed over as is, without copying the player
		// state.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// A service playlist that matches this activity's playlist skips the index
				// carry-over and only passes its player state on.
				if (!servicePlaylist.matches(playlist)) {
					// The service is playing some other list, so it is left untouched and keeps
					// its own playlist.
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's index is reused if the service's current item still sits at
					// that index. Otherwise the new playlist is searched by item, then by URI.
					// Example: the service is at index 4 with a different item there, and its
					// current item is found at index 2 of the new list, so index 2 is used.
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1) || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's current index as it
					// was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes over the service's player state before it replaces the
				// service's playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Stops blinking the current time and shows it again.
	 */
	void stopBlinking() {
		if ((timeBlinker != null) && (timeCurrentView != null)) {
			timeBlinker.stop();
			// Blinking may have left the view hidden, so it is made visible after stopping.
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts blinking the current time.
	 */
	void startBlinking() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Updates the cache symbols of the tracks: restarts the task that syncs the
	 * cache state of the playlist's tracks.
	 */
	void updateCacheSymbol() {
		// Only one sync task runs at a time: the previous one is cancelled, with interruption,
		// before a new one starts.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
		}
		cacheSyncTask = new CacheSyncTask4();
		// The task gets a reference to this activity; onStop cancels and drops it.
		cacheSyncTask.activity = this;
		cacheSyncTask.execute();
	}

	/**
	 * Formats a time in milliseconds as "m:ss".
	 */
	static String formatTime(int ms) {
		return TimeFormat.format(ms);
	}

	/**
	 * Resets the seek bar and the current time to the start.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Shows the saved shuffle and repeat modes in the indicators.
	 */
	void updateModeIcons() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Plays the track in the indicated position.
	 * 
	 * @param position the position of the track to play
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			// The playlist's current index is set before the playlist is handed to the service,
			// and the same position goes out as TRACK_INDEX.
			playlist.setCurrentIndex(position);
		}

		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if ((audioItem != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();

			// Autoplay is turned off before the play intent is sent.
			audioService.setAutoPlay(false);
			
			final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.torvevio.cheb.hasni.extra.TRACK_INDEX", position);
			startService(playIntent);

			// Clearing the title view makes updateSeekBar fetch the now-playing text again.
			trackTitleView = null;

			// If not yet bound, bind with the play intent; serviceBinding keeps onStart from
			// binding again. If already bound, refresh the seek bar now.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Sets the view that displays total time.
	 * 
	 * @param timeString
	 */
	private void setTotalTimeText(String timeString) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeString);
		}
	}

	/**
	 * Set the text in the current time view.
	 * 
	 * @param timeString
	 */
	void setCurrentTimeText(String timeString) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeString);
		}
	}

	/**
	 * Displays information on the currently playing track.
	 * 
	 * @param trackTitle
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Returns the saved repeat setting.
	 * 
	 * @return the repeat setting
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences sharedPrefs = getSharedPreferences("com.torvevio.cheb.hasni.AudioActivity", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			// OFF when no mode has been saved yet.
			mode = RepeatMode.valueOf(sharedPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Returns the saved shuffle setting.
	 * 
	 * @return the shuffle setting
	 */
	final PlaybackOrder getPlaylistMode() {
		PlaybackOrder mode = null;
		SharedPreferences sharedPrefs = getSharedPreferences("com.torvevio.cheb.hasni.AudioActivity", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			// SEQUENTIAL when nothing has been saved yet.
			mode = PlaybackOrder.valueOf(sharedPrefs.getString("PLAYLIST_MODE", PlaybackOrder.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaybackOrder();
			}
			else if (audioService != null) {
				mode = audioService.getPlayOrder();
			}
			else {
				mode = PlaybackOrder.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Saves the position in the player list.
	 */
	private void saveListPosition() {
		// Stores the first visible row and the pixel offset of its top edge. Example: with row 5
		// first and scrolled 12 px up, this stores listIndex 5 and listTop -12, which
		// setSelectionFromTop in refreshList restores. An empty list stores 0 for both.
		final int index = getListView().getFirstVisiblePosition();

		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// Player state and current track are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			/*
			 * Check the ID of each button to see if it is one of the music controls. If so, handle
			 * the user event in that section.
			 */
			switch (v.getId()) {
			case R.id.play:
				// Nothing happens before the service is bound.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					
					final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play from the playlist's current index, or from 0 without a playlist.
					playIntent.putExtra("com.torvevio.cheb.hasni.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.torvevio.cheb.hasni.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
				break;

			case R.id.pause:
				if (audioService != null) {
					final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

					startService(pauseIntent);
				}
				break;

			case R.id.stop:
				if (audioService != null) {
					final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	
					startService(stopIntent);
				}
				break;

			case R.id.prev:
				// When the service plays this playlist, previous goes to the service. Otherwise
				// only the activity's playlist moves, and the rows are redrawn.
				if (isPlayingPlaylist()) {
					final Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
										
					startService(prevIntent);
				}
				else {
					if (playlist != null) {
						// Only going to previous item in list when not playing service.
						playlist.previous();
						
						BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;

			case R.id.next:
				if (isPlayingPlaylist()) {
					final Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
										
					startService(nextIntent);
				}
				else {
					if (playlist != null) {
						playlist.next(NextTrigger.MANUAL);
						
						BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;

			case R.id.indicator_shuffle_box:
				// Any order other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaybackOrder.SEQUENTIAL) {
					setShuffleMode(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;

			case R.id.indicator_repeat_box:
			{
				RepeatMode mode = getRepeatMode();
				// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
			break;
			}
		}

	}

	/**
	 * Returns true unless the device reports that it has no phone type.
	 * 
	 * @return false only if the telephony service reports no phone type
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		return (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private Intent createShareIntent() {
		String subject = "";

		// The share text comes first from the service's now-playing text, then from the playlist's
		// current item, then from the activity title.
		if ((audioService != null) && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			// The no_track placeholder is not shared as a title.
			if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
				subject = getString(R.string.listening_to, trackTitle);
			}
			
			/*
			 * Append the URI to the subject if the item asks for it.
			 */
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.shouldShowUri()) {
				if (subject.length() > 0) {
					subject += " ";
				}
				subject += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem item = playlist.getCurrentItem();
			subject = describeItem(item);
		}
		
		// An empty text at this point falls back to the activity title.
		if (subject.length() == 0) {
			subject = getString(R.string.listening_to, ActionBarHelper.getTitle(this, displayStyle));
		}

		/*
		 * Create the share intent and set the payload.
		 */
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, subject);

		return sendIntent;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		// Negative indexes can occur only with a negative offset and are ignored.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		/*
		 * Process the context menu selection.
		 */
		int itemId = item.getItemId();
		
		// The item id is the list position stored by onCreateContextMenu. An id of -1 is passed
		// straight to the superclass.
		if (itemId != -1) {
			/*
			 * Handle the action either in the switch statement or pass it back
			 * to the superclass.
			 */
			boolean result = true;
	
			/*
			 * Position within the list (0, 1, 2...), not the file number (1, 2, 3...).
			 */
			final int position = itemId;
			boolean isPlaying = false;
			
			int index = position + listOffset;
	
			// Group ids are the action codes; 1, 2, 3, 4 and 6 are the ones added by
			// onCreateContextMenu. Any unknown group goes to the superclass.
			switch (item.getGroupId()) {
			case 1:
				// The enabled flags are checked again here, so a disabled action does nothing even
				// if its item is selected.
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
	
			case 2:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4: // share
				if (shareEnabled) {
					Intent shareIntent;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String subject = describeItem(audioItem);
							if (subject.length() == 0) {
								subject = getString(R.string.listening_to, ActionBarHelper.getTitle(this, displayStyle));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
	
			case 11: // download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Only cacheable, non-live items are downloaded. Without a bound cache
						// service, the same request goes out as an intent with the AUTOPLAY extra
						// set to true.
						if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							/*
							 * Start the download and play the file once it has been downloaded.
							 */
							AudioCacheService cacheService = audioCacheService;
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, true /* autoplay */);
							}
							else {
								final Context context = getApplicationContext();
								final Intent cacheIntent = new Intent("com.torvevio.cheb.hasni.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class);
								cacheIntent.putExtra("com.torvevio.cheb.hasni.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.torvevio.cheb.hasni.extra.AUTOPLAY", true);
								
								startService(cacheIntent);
							}
		        		}
		        	}
				}
				break;
	
			case 12: // download file
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Same as the download-and-play case, but with autoplay off in both the
						// bound call and the intent.
						if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							/*
							 * Start the download, but don't open the file after it has been downloaded.
							 */
							AudioCacheService cacheService = audioCacheService;
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false /* autoplay */);
							}
							else {
								final Context context = getApplicationContext();
								final Intent cacheIntent = new Intent("com.torvevio.cheb.hasni.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class);
								cacheIntent.putExtra("com.torvevio.cheb.hasni.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.torvevio.cheb.hasni.extra.AUTOPLAY", false);
								
								startService(cacheIntent);
							}
		        		}
		        	}
				}
				break;
	
			case 13: // remove file
				if (playlist != null) {
					AudioCacheService cacheService = audioCacheService;
					if (cacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
	
			case 14: // play
				playTrack(index);
				break;
	
			case 15: // play
				playTrack(index);
				break;
	
			case 16: // pause
			{
				if (audioService != null) {
					/*
					 * Only pause if the service is playing this track of the same list.
					 */
					if (playlist != null) {
						// Pause only when the service holds this same playlist and the chosen row
						// is its current track; otherwise nothing is sent.
						isPlaying = playlist.isSameAs(audioService.getPlaylist());
						if (isPlaying) {
							isPlaying = playlist.isCurrentIndex(index);
						}
					}
					if (isPlaying) {
				    	audioService.refreshPlaylist();
	
						audioService.setAutoPlay(false);
						
						final Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	
						startService(serviceIntent);
					}
				}
			}
			break;
	
			case 17: // stop
			{
				if (audioService != null) {
					/*
					 * If the service is playing the same list, stop it.
					 */
					if (playlist != null) {
						isPlaying = playlist.isSameAs(audioService.getPlaylist());
						if (isPlaying) {
							isPlaying = playlist.isCurrentIndex(index);
						}
					}
					if (isPlaying) {
				    	audioService.refreshPlaylist();
	
						audioService.setAutoPlay(false);
						
						final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	
						startService(serviceIntent);
					}
				}
				break;
			}
	
			case 18: // start from the beginning
				if ((audioService != null) && (playlist != null)) {
					boolean needsUpdate;
					// For the current track of the playing list, the service seeks to 0 and the
					// stored resume position is cleared. For any other row, only the stored
					// position in the cache service is reset.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						
						audioService.setAutoPlay(false);

						audioService.seekTo(0);
						
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getEntry(index), 0);
						}
						needsUpdate = true;
					}
					else if (audioCacheService != null) {
						/*
						 * Reset the resume position in the cache.
						 */
						audioCacheService.setProgress(playlist.getEntry(index), 0);
						needsUpdate = true;
					}
					else {
						needsUpdate = false;
					}
					
					// Redraw the rows so the reset position shows.
					if (needsUpdate) {
						/*
						 * Update the list.
						 */
						BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 6: // show track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
			    		// if the item is a live stream
			    		if (audioItem.getType().isLiveStream()) {
			    			pendingItem = audioItem;
							showDialog(3);
			    		}
			    		else {
			    			pendingItem = audioItem;
			    			showDialog(3);
			    		}
	
					}
				}
				break;
				
			case 19: // delete cached/downloaded file
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						AudioCacheService cacheService = audioCacheService;
						// Deletion goes through the bound service when available, otherwise
						// through a DELETE intent carrying the URI.
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());
						}
						else {
							/*
							 * Remove the file from the cache.
							 */
							Context context = getApplicationContext();
							final Intent cacheIntent = new Intent("com.torvevio.cheb.hasni.AudioCache.action.DELETE", null, context, AudioCacheService.class);
							cacheIntent.putExtra("com.torvevio.cheb.hasni.extra.FROM_URI", audioItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			
			default:
				result = super.onContextItemSelected(item);
				break;
			}
			return result;
		}

		return super.onContextItemSelected(item);
	}

	private void setAsRingtone(int position, int type) {
		/*
		 * Start the service that sets the selected file as a ringtone
		 * in the background.
		 */
		String state = Environment.getExternalStorageState();
		// Setting a sound requires mounted external storage; otherwise only a toast is shown.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams cannot be set. A plain ringtone also needs telephony, while
					// notification and alarm sounds do not.
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// Item, playlist folder and type go to SetRingtoneService. The receiver
						// registered in onStart listens for its RINGTONE_SET and ERROR broadcasts.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.torvevio.cheb.hasni.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.torvevio.cheb.hasni.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.torvevio.cheb.hasni.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	private String getRingtoneTypeName(int type) {
		String name;

		switch (type) {
		// Only the three RingtoneManager types used in this class are known; any other value
		// throws IllegalArgumentException.
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
		}

		return name;
	}

	private String describeItem(AudioItem item) {
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if ((description != null) && (description.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				// Example: title Song, artist A, no album, year 1999 gives "Song (A, 1999)". With
				// only an album, it gives "Song (Album)".
				if (hasArtist || hasAlbum || hasYear) {
					description += " (";
					if (hasArtist) {
						description += artist;
						if (hasAlbum) {
							description += ", " + album;
						}
						if (hasYear) {
							description += ", " + year;
						}
					}
					else if (hasAlbum) {
						description += album;
						if (hasYear) {
							description += ", " + year;
						}
					}
					else if (hasYear) {
						description += year;
					}

					description += ")";
				}

				if (item.shouldShowUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			}
			else {
				// Without a title, the URI alone is used, and artist, album and year are not
				// added.
				String filename = item.getUri();
				if ((filename != null) && (filename.length() > 0)) {
					description = item.getUri();
				}
				else {
					description = "";
				}
			}
		}
		// An empty description returns an empty string, so callers can fall back to the activity
		// title.
		return (description.length() > 0) ? getString(R.string.listening_to, description) : "";
	}

	/*
     * Show an indeterminate progress icon in the action bar.
     */
	private void showRefreshProgress() {
		// Before the options menu exists, the request is recorded in refreshPending and replayed
		// by onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
		else {
			refreshPending = true;
		}
	}

	/*
     * Hide the indeterminate progress icon in the action bar.
     */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared in every case, so a spinner requested earlier is not shown later.
		refreshPending = false;
	}

	/*
	 * Updates the seekbar as the audio track plays.
	 */
	final void updateSeekBar() {
		// Looked up on every call because onStop clears seekBar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			// The bar is enabled only while the service plays this activity's playlist.
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int maxValue = audioService.getDuration();
					// Max and progress are both in milliseconds from the service, so the thumb
					// sits at position over duration.
					seekBar.setMax(maxValue);

					/*
					 * Check whether we have displayed the track title yet, and
					 * if not we'll get it.
					 */
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					/*
					 * Update the current position.
					 */
					int position = audioService.getPosition();
					// A position of -1 shows as 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormat.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormat.format(duration));
					}
					else {
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						// Rescheduled one second later only while playing; a paused track leaves
						// the bar where it is.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekListener3(this));
				
				/*
				 * Update the play and pause controls based on whether or not we are playing.
				 */
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		/*
		 * Start the service that will save the playlist in the background.
		 */
		final Intent saveIntent = new Intent("com.torvevio.cheb.hasni.Audio73834.PlaylistManager.action.SAVE", null, this, Audio73834_PlaylistManager.class);
		saveIntent.putExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.FILENAME", "Audio73834_playlist.json");
		
		// The playlist goes through the static shared field; the intent only names the file.
		Audio73834_PlaylistManager.setSharedPlaylist(playlist);
		startService(saveIntent);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		timeBlinker.stop();
		AudioService service = audioService;
		// Cancelling stops a running track info request; pendingItem is dropped too.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			// Drawables are detached from the background view.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.activityPaused(this);
		super.onPause();

		// Saved on every pause, so refreshList can restore the scroll position later.
		saveListPosition();

		retainingInstance = false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.restarted();
			// A status of EXPANDED starts expansion again; SAVED reloads the saved file with a
			// one-day maximum age.
			PlaylistStatus error = Audio73834_PlaylistManager.readStatus(this);
			if (error == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (error == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

        // The state taken from onRestoreInstanceState is applied once, then cleared.
        if (listState != null) {
	        getListView().onRestoreInstanceState(listState);
	        listState = null;
		}

		ActivityTracker.activityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// onPause resets this flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		/*
		 * Save the current position.
		 */
		listState = getListView().onSaveInstanceState();
        // Keys here must match the reads in onCreate and onRestoreInstanceState.
        outState.putParcelable("listState", listState);

		if (pendingItem != null) {
	        outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is updated only while the track info dialog is showing; otherwise it
		// is not written.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

        String tmpString = trackInfoTitle;
        outState.putString("TrackInfoTitle", tmpString);
		tmpString = trackInfoAlbum;
        outState.putString("TrackInfoAlbum", tmpString);
		tmpString = trackInfoArtist;
        outState.putString("TrackInfoArtist", tmpString);
		tmpString = trackInfoYear;
        outState.putString("TrackInfoYear", tmpString);
		tmpString = trackInfoShoutcast;
        outState.putString("TrackInfoShoutcast", tmpString);
		tmpString = trackInfoDescription;
        outState.putString("TrackInfoDescription", tmpString);
        
        // refreshPending is stored under StartProgressWhenActionReady.
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.activityStarted(this);

		ActionBarHelper.refreshStyle(getSupportActionBar(), displayStyle);

		streamType = PodcastPreferences.getPlayerType(this);

		/*
		 * Bind to the audio service.
		 */
		if (!serviceBound && !serviceBinding) {
			// serviceBinding is set before bindService, so a repeated onStart does not bind a
			// second time. onStop clears both flags.
			serviceBinding = true;
			final Intent playIntent = new Intent("com.torvevio.cheb.hasni.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("com.torvevio.cheb.hasni.extra.PLAYER_TYPE", 0);

			bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}

        /*
         * Watch for broadcasts from the audio playback service.
         */
		if (audioServiceReceiver == null) {
			// Each receiver is registered once here and unregistered in onStop. The null checks
			// keep a second onStart from registering it twice.
			IntentFilter filter = new IntentFilter("com.torvevio.cheb.hasni.broadcast.STATE_CHANGED");
			filter.addAction("com.torvevio.cheb.hasni.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.torvevio.cheb.hasni.broadcast.POSITION_CHANGED");
			filter.addAction("com.torvevio.cheb.hasni.broadcast.TRACK_CHANGED");
			filter.addAction("com.torvevio.cheb.hasni.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio73834_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		/*
		 * Watch for broadcasts from the ringtone service.
		 */
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.torvevio.cheb.hasni.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.torvevio.cheb.hasni.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio73834_SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		/*
		 * Watch for broadcasts from the playlist manager service.
		 */
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.torvevio.cheb.hasni.Audio73834.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.torvevio.cheb.hasni.Audio73834.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.torvevio.cheb.hasni.Audio73834.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.torvevio.cheb.hasni.Audio73834.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.torvevio.cheb.hasni.Audio73834.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio73834_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		/*
		 * Bind to the audio caching service.
		 */
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		/*
		 * Watch for broadcasts from the audio caching service.
		 */
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.torvevio.cheb.hasni.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.ERROR");
			filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.DELETED");
			filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.SAVED");
			filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.torvevio.cheb.hasni.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio73834_AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		// With no service bound yet, this only disables the bar.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();


		// Only expandable playlists are persisted, and not while the manager is saving or
		// expanding.
		if (playlistExpandable) {
			/*
			 * Persist the playlist unless the playlist manager is busy.
			 */
			if (!Audio73834_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		if (cacheSyncTask != null) {
			// cancel(true) interrupts the running sync, and the field is cleared so
			// updateCacheSymbol starts fresh.
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		/*
		 * Disconnect from the audio service.
		 */
		if (serviceBound) {
			unbindService(playerConnection);
			
			serviceBound = false;
			serviceBinding = false;
		}

		/*
		 * Disconnect from the audio caching service.
		 */
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

	    /*
	     * Stop listening for broadcasts from the audio player service.
	     */
	    if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
	        audioServiceReceiver = null;
	    }

	    /*
	     * Stop listening for broadcasts from the ringtone service.
	     */
	    if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
	        setRingtoneReceiver = null;
	    }
	    
	    /*
	     * Stop listening for broadcasts from the playlist manager service.
	     */
	    if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
	        playlistManagerReceiver = null;
	    }

	    /*
	     * Stop listening for broadcasts from the audio caching service.
	     */
	    if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
	        audioCacheServiceReceiver = null;
	    }
	    
	    // Cached view references are dropped; setTrackTitle and updateSeekBar look them up again.
	    trackTitleView = null;
	    seekBar = null;
	    
	    // Also clears refreshPending, so no spinner is replayed by the next onCreateOptionsMenu.
	    hideRefreshProgress();
	    
	    ActivityTracker.activityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
