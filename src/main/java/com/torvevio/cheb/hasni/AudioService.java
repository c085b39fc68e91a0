package com.torvevio.cheb.hasni;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

/** Plays the playlist a screen hands it with one MediaPlayer: asset tracks from the playlist's asset folder,
 * files, URLs and live streams. The screens bind it to hand over the playlist and to query it, and start it
 * with its play, pause, stop, previous and next actions. It broadcasts its state, the position while playing,
 * the now-playing text, track changes and errors (category DEFAULT). At the end of a track it moves on by the
 * playlist's repeat mode and play order. */
public class AudioService extends Service
		implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	private static final String ACTION = "com.torvevio.cheb.hasni.audio.action.";
	private static final String EXTRA = "com.torvevio.cheb.hasni.extra.";

	/**
	 * The main looper runs the position ticker on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** broadcasts the position every second while playing */
	private final Runnable positionTicker = new Runnable()
	{
		@Override
		public void run()
		{
			// The ticker runs only while Playing: setState posts it on Playing and removes it on
			// every other state.
			sendBroadcast(broadcast("POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", getPosition()));
			handler.postDelayed(this, 1000);
		}
	};
	private MediaPlayer player;
	private Playlist playlist;
	/** the playlist the loaded track was taken from */
	private Playlist source;
	private AudioItem currentItem;
	private PlayerState state = PlayerState.Stopped;
	/** the loaded track is prepared, so duration and position are valid */
	private boolean prepared;
	/** start the track by itself once it is prepared */
	private boolean autoPlay;
	private int playerType;

	@Override
	public void onCreate()
	{
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
	}

	@Override
	public void onDestroy()
	{
		handler.removeCallbacks(positionTicker);
		player.release();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent.getAction();
		// When the extra is missing, the last player type is kept; it goes out with every state
		// broadcast.
		playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
		// Pause and stop work without a playlist. Play, previous and next are ignored until one is
		// set.
		if (getPauseAction().equals(action))
		{
			pause();
		}
		else if (getStopAction().equals(action))
		{
			stop();
		}
		else if (playlist != null && getPlayAction().equals(action))
		{
			// A missing TRACK_INDEX keeps the current index; -1 means no track is chosen.
			playlist.setCurrentIndex(intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex()));
			if (playlist.getCurrentIndex() == -1)
			{
				playlist.next(NextTrigger.MANUAL);	// no track chosen: the first of the play order
			}
			play();
		}
		else if (playlist != null && getPreviousAction().equals(action))
		{
			// Previous and next always load, even when paused, and load sets autoPlay, so the new
			// track starts.
			playlist.previous();
			load();
		}
		else if (playlist != null && getNextAction().equals(action))
		{
			playlist.next(NextTrigger.MANUAL);
			load();
		}
		// The system does not restart the service after killing it; screens start it again by
		// action.
		return START_NOT_STICKY;
	}

	public String getPlayAction()
	{
		return ACTION + "PLAY";
	}

	public String getPauseAction()
	{
		return ACTION + "PAUSE";
	}

	public String getStopAction()
	{
		return ACTION + "STOP";
	}

	public String getPreviousAction()
	{
		return ACTION + "PREVIOUS";
	}

	public String getNextAction()
	{
		return ACTION + "NEXT";
	}

	/** @return the playlist the service plays, or null */
	public Playlist getPlaylist()
	{
		return playlist;
	}

	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/** Takes up the playlist just handed over: the track loaded from it stays its current one,
	 * and it remembers the player's state. */
	public void refreshPlaylist()
	{
		if (playlist != null)
		{
			// The loaded track stays current only while not stopped and only if this playlist is
			// the same as the one it was loaded from.
			if (loadedIndex() != -1)
			{
				playlist.setCurrentIndex(loadedIndex());
			}
			playlist.setPlayerState(state);
		}
	}

	public void setCurrentIndex(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
	}

	/** Whether the service starts the track by itself once it is prepared; a track prepared
	 * without it waits paused. Play, previous and next set it, pause clears it. */
	public void setAutoPlay(boolean autoPlay)
	{
		this.autoPlay = autoPlay;
	}

	public PlayerState getState()
	{
		return state;
	}

	public boolean isPlaying()
	{
		return state == PlayerState.Playing;
	}

	public boolean isPaused()
	{
		return state == PlayerState.Paused;
	}

	public boolean isStopped()
	{
		return state == PlayerState.Stopped;
	}

	/** @return true when the current track is played from the network (a remote file or a live stream) */
	public boolean isStreaming()
	{
		return currentItem != null && (currentItem.getType() == TrackType.REMOTE || currentItem.getType().isLiveStream());
	}

	/** @return true when a track is loaded and prepared, so duration and position are valid */
	public boolean hasTrack()
	{
		return prepared;
	}

	/** @return the item being played, or null */
	public AudioItem getCurrentItem()
	{
		return currentItem;
	}

	/** @return the title of the current track, "" when there is none */
	public String getNowPlayingText()
	{
		return currentItem != null ? currentItem.getTitle() : "";
	}

	/** @return the duration in ms, -1 if unknown */
	public int getDuration()
	{
		return prepared ? player.getDuration() : -1;
	}

	/** @return the position in ms, -1 if unknown */
	public int getPosition()
	{
		return prepared ? player.getCurrentPosition() : -1;
	}

	public void seekTo(int ms)
	{
		if (prepared)
		{
			player.seekTo(ms);
		}
	}

	public RepeatMode getRepeatMode()
	{
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public void setRepeatMode(RepeatMode mode)
	{
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
	}

	public PlaybackOrder getPlayOrder()
	{
		return playlist != null ? playlist.getPlaybackOrder() : PlaybackOrder.SEQUENTIAL;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// This is set before start, so duration and position are valid once Playing is broadcast.
		prepared = true;
		if (autoPlay)
		{
			start();
		}
		else
		{
			// A track prepared after a pause waits paused at its start.
			setState(PlayerState.Paused);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (playlist != null)
		{
			// The playlist moves on by its repeat mode and play order; -1 afterwards means there
			// is no next track.
			playlist.next(NextTrigger.AUTOMATIC);
		}
		if (playlist == null || playlist.getCurrentIndex() == -1)
		{
			stop();	// the end of the playlist, or none held
		}
		else
		{
			load();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		fail();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	/** @return the index of the loaded track in the playlist held, -1 when none is loaded from it */
	private int loadedIndex()
	{
		// Returns -1 while stopped, when the held playlist is not the source, or when the track is
		// not in it. The playlist must be non-null.
		return state != PlayerState.Stopped && playlist.isSameAs(source) ? playlist.indexOf(currentItem) : -1;
	}

	/** Plays the playlist's current track: goes on with it when it is the one loaded, else loads it. */
	private void play()
	{
		// The loaded track is resumed rather than reloaded. While it is still Preparing, autoPlay
		// makes it start once prepared.
		if (loadedIndex() != -1 && loadedIndex() == playlist.getCurrentIndex())
		{
			autoPlay = true;
			if (state == PlayerState.Paused)
			{
				start();
			}
		}
		else
		{
			load();
		}
	}

	/** Loads the playlist's current track and prepares it; it starts once prepared unless paused meanwhile. */
	private void load()
	{
		AudioItem item = playlist.getCurrentItem();
		if (item == null)
		{
			return;
		}
		currentItem = item;
		source = playlist;
		// prepared is cleared before the Preparing broadcast, so position and duration read -1
		// until onPrepared.
		prepared = false;
		autoPlay = true;
		// reset allows a new data source whatever state the player was in.
		player.reset();
		setState(PlayerState.Preparing);
		sendBroadcast(broadcast("TRACK_CHANGED"));
		sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
		try
		{
			if (item.isAsset())
			{
				// For example, folder "music" and uri "a.mp3" give the asset "music/a.mp3".
				AssetFileDescriptor fd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
				try
				{
					// The offset and length select the asset's bytes within the descriptor.
					player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				}
				finally
				{
					// The descriptor is closed even when setDataSource throws.
					fd.close();
				}
			}
			else
			{
				player.setDataSource(item.getUri());
			}
			// Preparation is asynchronous: onPrepared or onError follows.
			player.prepareAsync();
		}
		catch (IOException e)
		{
			// An unreadable asset or path stops playback and broadcasts ERROR.
			fail();
		}
	}

	private void start()
	{
		player.start();
		setState(PlayerState.Playing);
	}

	private void pause()
	{
		autoPlay = false;
		// Only a playing track is paused. During preparation, clearing autoPlay makes the track
		// wait paused.
		if (state == PlayerState.Playing)
		{
			player.pause();
			setState(PlayerState.Paused);
		}
	}

	private void stop()
	{
		player.reset();
		prepared = false;
		setState(PlayerState.Stopped);
		// Every stop, including the end of the playlist and errors, stops the service; it stays
		// alive only while a screen is bound.
		stopSelf();
	}

	/** Stops and tells the screens that the current track cannot be played. */
	private void fail()
	{
		// Stop comes first, so ERROR arrives after Stopped. currentItem survives stop, so the
		// message still names the track.
		stop();
		sendBroadcast(broadcast("ERROR").putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.unable_to_play, getNowPlayingText())));
	}

	private void setState(PlayerState state)
	{
		this.state = state;
		if (playlist != null)
		{
			playlist.setPlayerState(state);
		}
		// The ticker is always removed first, so at most one runs.
		handler.removeCallbacks(positionTicker);
		if (state == PlayerState.Playing)
		{
			handler.post(positionTicker);
		}
		sendBroadcast(broadcast("STATE_CHANGED").putExtra(EXTRA + "STATE", state.name()).putExtra(EXTRA + "PLAYER_TYPE", playerType));
	}

	private static Intent broadcast(String name)
	{
		// The DEFAULT category is added so that receivers filtering on it match.
		return new Intent("com.torvevio.cheb.hasni.broadcast." + name).addCategory(Intent.CATEGORY_DEFAULT);
	}
}
